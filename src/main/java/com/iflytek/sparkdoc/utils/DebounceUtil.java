/*
 * Runs a task once calls stop. Each call drops the queued run and posts it again after the delay,
 * 500 ms by default, on a shared handler, and a flag tracks whether a run is queued.
 */
package com.iflytek.sparkdoc.utils;

import com.iflytek.sdk.IFlyDocSDK.utils.InnerHandler;

/**
 * 防抖工具类
 */
public class DebounceUtil {
    private final InnerHandler handler;
    private final Runnable runnable;
    private final long delay;
    private static final long DEBOUNCE_DELAY_MS = 500;
    private boolean pending;

    public DebounceUtil(Runnable runnable) {
        this(runnable, DEBOUNCE_DELAY_MS);
    }

    public DebounceUtil(Runnable runnable, long delay) {
        this.handler = InnerHandler.getInstance();
        // The wrapper clears the flag before running, so calling cancel after the run returns
        // false.
        this.runnable = () -> {
            pending = false;
            runnable.run();
        };
        this.delay = delay;
    }

    public void executeDebounced() {
        handler.removeCallbacks(runnable);
        pending = true;
        handler.postDelayed(runnable, delay);
    }

    /**
     * Drops the pending run, if any, and tells whether there was one.
     */
    public boolean cancel() {
        handler.removeCallbacks(runnable);
        boolean wasPending = pending;
        pending = false;
        return wasPending;
    }
}
