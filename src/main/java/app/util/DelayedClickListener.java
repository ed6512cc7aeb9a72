/*
 * Wraps a click listener so it runs once, after clicks pause for the delay; wrap uses 200 ms. Each
 * click cancels the runnable still pending on the main-thread handler and posts a new one.
 * runClick calls the delegate and then clears the pending reference.
 */
package app.util;

import android.view.View;

import app.mainthread.MainThreadHandler;

// Runs the wrapped listener only after clicks have paused for the delay
public final class DelayedClickListener implements View.OnClickListener {

    public final View.OnClickListener delegate;
    public final long delayMillis;
    public final MainThreadHandler handler;
    public Runnable pendingRunnable;

    public static final DelayedClickFactory FACTORY = new DelayedClickFactory();

    public DelayedClickListener(View.OnClickListener delegate, long delayMillis) {
        this.delegate = delegate;
        this.delayMillis = delayMillis;
        this.handler = new MainThreadHandler();
    }

    public static final View.OnClickListener wrap(View.OnClickListener original) {
        return FACTORY.create(original);
    }

    @Override
    public void onClick(View view) {
        // Removing the previous runnable restarts the delay. For example, clicks at 0, 100 and 250
        // ms with a 200 ms delay give one delegate call at 450 ms, with the view from the last
        // click.
        Runnable existing = pendingRunnable;
        if (existing != null) {
            handler.removeCallbacks(existing);
        }

        final DelayedClickListener self = this;
        pendingRunnable = new Runnable() {
            @Override
            public final void run() {
                DelayedClickListener.runClick(self, view);
            }
        };
        handler.postDelayed(pendingRunnable, delayMillis);
    }

    public static final void runClick(DelayedClickListener self, View view) {
        self.delegate.onClick(view);
        self.pendingRunnable = null;
    }

    public static final class DelayedClickFactory {
        public final View.OnClickListener create(View.OnClickListener original) {
            return new DelayedClickListener(original, 200L);
        }
    }
}
