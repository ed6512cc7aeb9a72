/*
 * Suppresses repeated clicks with one static timestamp shared by isFastClick, debounceRun and
 * ThrottledClickListener, so a click through one path affects the others.
 */
package app.util;

import android.view.View;

public final class ClickUtils {
    public static final ClickUtils instance = new ClickUtils();
    public static long lastClickTime;

    public static final boolean isFastClick() {
        long curTime = System.currentTimeMillis();
        // A click within 700 ms of the last accepted one is fast and leaves the timestamp alone. A
        // negative gap, as after a clock change, counts as not fast.
        boolean fast = curTime - lastClickTime < 700 && curTime - lastClickTime >= 0;
        if (!fast) {
            lastClickTime = curTime;
        }
        return fast;
    }

    public static final void debounceRun(Runnable action, Runnable rejectedAction) {
        long curTime = System.currentTimeMillis();
        // Unlike isFastClick, a rejected call also resets the timestamp, so calls keep being
        // rejected while they arrive less than 800 ms apart.
        if (curTime - lastClickTime > 800) {
            lastClickTime = curTime;
            if (action != null) action.run();
        } else {
            lastClickTime = curTime;
            if (rejectedAction != null) rejectedAction.run();
        }
    }

    public static abstract class ThrottledClickListener implements View.OnClickListener {
        public abstract void onSingleClick(View v);

        @Override
        public void onClick(View v) {
            if (!isFastClick()) {
                onSingleClick(v);
            }
        }
    }
}
