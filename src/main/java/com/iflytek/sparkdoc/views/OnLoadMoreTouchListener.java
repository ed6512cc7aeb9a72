/*
 * Touch listener that watches a RecyclerView for an upward swipe released while the list cannot
 * scroll further down, and then calls onLoadMore. It records the start point on DOWN, or on the
 * first MOVE if none was recorded. It measures the movement on UP or CANCEL and consumes that
 * final event only when a load was triggered.
 */
package com.iflytek.sparkdoc.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class OnLoadMoreTouchListener implements View.OnTouchListener {
    public RecyclerView recyclerView;
    public OnLoadMoreListener onLoadMoreListener;
    public Context context;
    /**
     * Zero until the first DOWN, when it is filled with the system touch slop for this context.
     */
    public int mSlop = 0;

    public OnLoadMoreTouchListener(Context context, RecyclerView rv, OnLoadMoreListener listener) {
        this.context = context;
        recyclerView = rv;
        onLoadMoreListener = listener;
    }


    private int mDownX = 0;
    private int mDownY = 0;
    private boolean isShowLoadMoreOver = true;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean isIntercept = false;
                // A positive deltaY means the finger moved up. Example: down at y=900 and up at
                // y=600 gives deltaY 300, and with deltaX 40 and a slop below 300 the swipe
                // qualifies.
                int deltaY = mDownY - (int) event.getY();
                int deltaX = mDownX - (int) event.getX();
                // Reset so that the next MOVE without a DOWN can record a fresh start point.
                mDownX = 0;
                mDownY = 0;
                if ((deltaY > mSlop) && (deltaY > Math.abs(deltaX))) {
                    if (isShowLoadMoreOver) {
                        // A false canScrollVertically(1) means the list is already at its bottom.
                        if (!recyclerView.canScrollVertically(1)) {
                            if (null != onLoadMoreListener) {
                                onLoadMoreListener.onLoadMore();
                            }
                            isIntercept = true;
                        }
                    }
                }
                if (isIntercept) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A zero start point means no DOWN was recorded for this gesture, so the first
                // MOVE stands in as the start.
                if (mDownY == 0) {
                    mDownX = (int) event.getX();
                    mDownY = (int) event.getY();
                }
                // Moves are never consumed, so the RecyclerView still scrolls normally.
                return false;
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                if (mSlop == 0) {
                    mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                }
                break;
        }
        return false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
