/*
 * Shows an 80dp floating overlay button above other apps for as long as the service exists: it is
 * added in onCreate and removed in onDestroy. Binding reads a "record_status" boolean and switches
 * a rotate animator on the button text. onTouch moves the window by the finger's deltas and, on
 * release, snaps it to the left or right screen edge. A tap on the inner container opens
 * MeetNoteRecordMp3Activity in a new task. The returned binder has no methods, so clients only
 * control the service's lifetime.
 */
package com.iflytek.sparkdoc.function.meet_note.services;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetNoteRecordMp3Activity;

import app.util.ActivityTransitionUtils;
import app.util.CommonUtils;

import java.util.Arrays;

import com.blankj.utilcode.util.ScreenUtils;

import app.log.Logger2;

public class RecordService extends Service implements View.OnTouchListener {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    /**
     * All touch coordinates are raw screen pixels, so moving the window does not shift the
     * reference frame.
     */
    public int lastTouchX;
    public int lastTouchY;
    public int upX;
    public int upY;
    public int downX;
    public int downY;
    public int currentX;
    public int currentY;

    /**
     * Taken from each bind intent; it defaults to false when the extra is absent.
     */
    public boolean recordStatus;

    /**
     * 本次触摸是否为拖动
     */
    public boolean dragging;

    /**
     * Read once when the view is created and not refreshed afterwards.
     */
    public int screenWidth;

    public View floatView;

    public TextView recordText;

    @Override
    public IBinder onBind(Intent intent) {
        logEvent("service start ", intent);
        recordStatus = intent.getBooleanExtra("record_status", false);
        // onCreate has already run before onBind, so recordText exists at this point.
        setRotating(recordStatus);
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatView != null) {
            setRotating(false);
            // The view must be removed from the WindowManager explicitly, otherwise the overlay
            // outlives the service.
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    public class RecordBinder extends Binder {

    }

    /**
     * 重写触摸监听事件
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN lets the click listener keep receiving the gesture.
                dragging = false;
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                downX = lastTouchX;
                downY = lastTouchY;
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getRawX();
                currentY = (int) event.getRawY();
                // 更新坐标
                layoutParams.x += currentX - lastTouchX;
                layoutParams.y += currentY - lastTouchY;
                windowManager.updateViewLayout(floatView, layoutParams);
                lastTouchX = currentX;
                lastTouchY = currentY;
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getRawX();
                upY = (int) event.getRawY();
                int offsetX = downX - upX;
                int offsetY = downY - upY;
                // A single pixel of net movement counts as a drag; down (200,300) and up (200,301)
                // gives offsetY -1, which is a drag.
                if (Math.abs(offsetX) >= 1 || Math.abs(offsetY) >= 1) {
                    dragging = true;
                    // x is the window's left edge because gravity is START. With screenWidth 1080,
                    // x 500 snaps to 0 and x 600 is set to 1080.
                    if (layoutParams.x < screenWidth / 2) {
                        layoutParams.x = 0;
                    } else {
                        layoutParams.x = screenWidth;
                    }
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
                break;
        }
        // true after a drag consumes the UP, which keeps the container's click from firing; a
        // plain tap returns false.
        return dragging;
    }

    /**
     * 单击事件
     */
    private void onRecordClick(View view) {
        Intent intent = new Intent(this, MeetNoteRecordMp3Activity.class);
        // NEW_TASK is required to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityTransitionUtils.startActivityWithAnimation(this, intent);
    }

    /**
     * 创建布局参数
     *
     * @return LayoutParams
     */
    public final WindowManager.LayoutParams createLayoutParams() {
        // Also stores the object in the field, so the caller's assignment refers to the same
        // instance.
        layoutParams = new WindowManager.LayoutParams();
        // 设置window type
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // 设置Window flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // 设置悬浮窗口长宽数据
        layoutParams.format = PixelFormat.RGBA_8888;
        // The dp value is converted to pixels so the button is the same physical size on every
        // density.
        layoutParams.width = CommonUtils.dpToPx(80.0F);
        layoutParams.height = CommonUtils.dpToPx(80.0F);
        return layoutParams;
    }

    /**
     * 创建悬浮展示
     */
    @SuppressLint("InflateParams")
    public final void createFloatView() {
        // The application context is used so the window is not tied to any activity.
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // 初始化一些布局参数
        layoutParams = createLayoutParams();

        // 浮动窗口按钮
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        // Initial offset in pixels from the top-left corner.
        layoutParams.x = 10;
        layoutParams.y = 120;

        // 浮动窗口按钮布局文件
        floatView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_float_record_view, null);

        // TYPE_APPLICATION_OVERLAY windows require the draw-over-other-apps permission; addView
        // fails without it.
        windowManager.addView(floatView, layoutParams);

        screenWidth = ScreenUtils.getScreenWidth();
        recordText = floatView.findViewById(R.id.tv_float_record);
        floatView.setOnTouchListener(this);

        // Touch goes to the root view and clicks go to the inner container, so dragging and
        // tapping are handled separately.
        floatView.findViewById(R.id.sl_play_container)
                .setOnClickListener(this::onRecordClick);
    }

    public void logEvent(Object... events) {
        Logger2.log("RecordService", Arrays.toString(events));
    }

    public final void setRotating(boolean status) {
        StateListAnimator stateListAnimator = null;
        // A fresh empty StateListAnimator replaces the rotate animator, which stops the rotation.
        if (status) {
            stateListAnimator = AnimatorInflater.loadStateListAnimator(this, R.animator.animator_rotate);
        } else {
            stateListAnimator = new StateListAnimator();
        }
        recordText.setStateListAnimator(stateListAnimator);
    }
}
