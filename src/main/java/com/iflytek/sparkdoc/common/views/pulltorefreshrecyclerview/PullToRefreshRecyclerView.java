/*
 * Turns finger moves at the top of a list into the height of a refresh header and a refresh
 * request. onTouchEvent halves each move and feeds it to RefreshHeader, which resizes itself and
 * picks its text from its state; on release past its full height the view posts a timeout and
 * calls onConnected. The caller must call refreshComplete() when done, or the timeout does it and
 * calls onRefreshTimeOut. HeaderAdapter shifts the caller's positions up by one so the header sits
 * at position 0.
 */
package com.iflytek.sparkdoc.common.views.pulltorefreshrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.views.pulltorefreshrecyclerview.BaseRefreshHeader;

/**
 * RecyclerView with pull-to-refresh: the adapter set on it is wrapped so that position 0 is the
 * refresh header (view type 10000). Pulling down at the top grows the header; releasing past its
 * full height starts a refresh until refreshComplete().
 */
public class PullToRefreshRecyclerView extends RecyclerView {

    /**
     * The inner adapter must not use this view type, or its rows would be built as the header.
     */
    public static final int TYPE_REFRESH_HEADER = 10000;

    /**
     * onConnected: a pull was released past the header, refresh; onRefreshTimeOut: the refresh did
     * not complete within REFRESH_TIMEOUT_MS, the header closes.
     */
    public interface OnRefreshListener {
        void onConnected();

        void onRefreshTimeOut();
    }

    /**
     * Ten seconds, counted from the release that starts a refresh.
     */
    public static final long REFRESH_TIMEOUT_MS = 10_000L;

    /**
     * Acts only if the header is still refreshing, so a run after refreshComplete() does nothing;
     * it closes the header first and then tells the listener.
     */
    private final Runnable refreshTimeout = () -> {
        if (isRefreshing()) {
            refreshComplete();
            if (this.onRefreshListener != null) {
                this.onRefreshListener.onRefreshTimeOut();
            }
        }
    };

    public interface TouchMoveListener {
        void onTouchMove(RecyclerView recyclerView, float distance, float maxDistance);
    }

    /**
     * One header view for the list's lifetime; HeaderAdapter hands this same instance to position
     * 0.
     */
    private final RefreshHeader refreshHeader;
    private OnRefreshListener onRefreshListener;
    private TouchMoveListener touchMoveListener;
    private OnItemTouchListener itemTouchListener;
    /**
     * Raw Y of the previous touch event; -1 means no gesture is being tracked, so the next event
     * becomes the new reference point.
     */
    private float lastY = -1;
    /**
     * Total pull for the current gesture in header pixels (half the finger distance), never below
     * 0 and reset on ACTION_DOWN.
     */
    private float pulled;

    public PullToRefreshRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new RefreshHeader(context);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // After wrapping, getAdapter() returns the HeaderAdapter, and every position the
        // RecyclerView reports is one above the caller's adapter position.
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    public View getRefreshHeader() {
        return refreshHeader;
    }

    public boolean isRefreshing() {
        return refreshHeader.state == BaseRefreshHeader.STATE_REFRESHING;
    }

    public void refreshComplete() {
        // Removing the pending timeout first keeps it from firing onRefreshTimeOut after a refresh
        // that ended normally.
        removeCallbacks(refreshTimeout);
        refreshHeader.onComplete();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setTouchMoveListener(TouchMoveListener listener) {
        this.touchMoveListener = listener;
    }

    /** Replaces the item touch listener set before, if any. */
    public void setOnItemTouchListener(OnItemTouchListener listener) {
        if (itemTouchListener != null) {
            removeOnItemTouchListener(itemTouchListener);
        }
        itemTouchListener = listener;
        if (listener != null) {
            addOnItemTouchListener(listener);
        }
    }

    private boolean isOnTop() {
        // The header has a parent only while position 0 is laid out, which is taken as the list
        // being at its top.
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // For a gesture whose first event here is not ACTION_DOWN, this makes the first delta 0
        // instead of a jump from a stale position.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are halved: dragging 80 pixels down grows the header by 40, so with a 56
                // dp header at density 3 (168 pixels) the finger must travel more than 336 pixels
                // to reach the release state.
                float delta = e.getRawY() - lastY;
                lastY = e.getRawY();
                // While refreshing, moves scroll the list as usual and the header stays at its
                // full height.
                if (isOnTop() && !isRefreshing()) {
                    pulled = Math.max(0, pulled + delta / 2);
                    refreshHeader.onMove(delta / 2);
                    if (touchMoveListener != null) {
                        touchMoveListener.onTouchMove(this, pulled, refreshHeader.fullHeight);
                    }
                    // Returning false without calling super while the header is open and the
                    // finger goes down keeps the list from also scrolling with the same move.
                    if (refreshHeader.visibleHeight() > 0 && delta > 0) {
                        return false;
                    }
                }
                break;
            // Every other action, such as up or cancel, ends the gesture. The header's onRelease
            // runs whenever it is on top, so without a listener it can still enter the refreshing
            // state, but then no timeout is posted.
            default:
                lastY = -1;
                if (isOnTop() && refreshHeader.onRelease() && onRefreshListener != null) {
                    postDelayed(refreshTimeout, REFRESH_TIMEOUT_MS);
                    onRefreshListener.onConnected();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /** The header row: its height follows the pull, its text tells the state. */
    private static final class RefreshHeader extends TextView implements BaseRefreshHeader {
        /**
         * 56 dp in pixels: the height the header must exceed to arm a refresh, and the height it
         * holds while refreshing.
         */
        final int fullHeight;
        int state = STATE_NORMAL;

        RefreshHeader(Context context) {
            super(context);
            fullHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                    context.getResources().getDisplayMetrics());
            setGravity(Gravity.CENTER);
            setTextColor(context.getColor(R.color.color_primary_gray3));
            // Height 0 keeps the header hidden until a pull opens it; the width fills the list.
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            onStateChange(STATE_NORMAL);
        }

        int visibleHeight() {
            return getLayoutParams().height;
        }

        private void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Clamped at 0, so pushing back up past closed never gives a negative height.
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        @Override
        public void onMove(float delta) {
            // A closed header opens only on a downward move, so upward scrolling at the top leaves
            // it alone. The delta is truncated: a 7.5-pixel move adds 7.
            if (visibleHeight() > 0 || delta > 0) {
                setVisibleHeight(visibleHeight() + (int) delta);
                // The text follows the height only while the state compares at or below
                // STATE_RELEASE: taller than fullHeight shows the release text, otherwise the pull
                // text.
                if (state <= STATE_RELEASE) {
                    onStateChange(visibleHeight() > fullHeight ? STATE_RELEASE : STATE_NORMAL);
                }
            }
        }

        @Override
        public boolean onRelease() {
            boolean refresh = false;
            // Arms a refresh only when released above full height and not already refreshing. The
            // header then snaps to fullHeight while refreshing, else to 0, and a release during a
            // refresh returns false and leaves it open.
            if (visibleHeight() > fullHeight && state < STATE_REFRESHING) {
                onStateChange(STATE_REFRESHING);
                refresh = true;
            }
            setVisibleHeight(state == STATE_REFRESHING ? fullHeight : 0);
            return refresh;
        }

        @Override
        public void onStateChange(int state) {
            this.state = state;
            switch (state) {
                case STATE_RELEASE:
                    // The texts read, in order: release to refresh now, refreshing, refresh done,
                    // and pull down to refresh.
                    setText("释放立即刷新");
                    break;
                case STATE_REFRESHING:
                    setText("正在刷新…");
                    break;
                case STATE_COMPLETE:
                    setText("刷新完成");
                    break;
                default:
                    setText("下拉刷新");
                    break;
            }
        }

        @Override
        public void onComplete() {
            // Passes through STATE_COMPLETE and ends in STATE_NORMAL with the header closed, so
            // the next pull starts from scratch.
            onStateChange(STATE_COMPLETE);
            setVisibleHeight(0);
            onStateChange(STATE_NORMAL);
        }
    }

    /** Puts the header at position 0 in front of the caller's adapter. */
    private final class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter<?> inner) {
            this.inner = (Adapter<ViewHolder>) inner;
            // Forwards the inner adapter's change events with positions moved up by one for the
            // header; a move is sent as a full data-set change rather than shifted.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, @Nullable Object payload) {
                    notifyItemRangeChanged(start + 1, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header; any other position p asks the inner adapter about p
            // - 1, so inner position 3 is list position 4.
            return position == 0 ? TYPE_REFRESH_HEADER : inner.getItemViewType(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Every header holder wraps the single refreshHeader view.
                return new ViewHolder(refreshHeader) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The header has nothing to bind; other rows are bound at position - 1.
            if (position > 0) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            // One more than the inner count, so an empty inner adapter still shows the header.
            return inner.getItemCount() + 1;
        }
    }
}
