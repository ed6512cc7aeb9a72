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

    public DebounceUtil(Runnable runnable) {
        this(runnable, DEBOUNCE_DELAY_MS);
    }

    public DebounceUtil(Runnable runnable, long delay) {
        this.handler = InnerHandler.getInstance();
        this.runnable = runnable;
        this.delay = delay;
    }

    /**
     * Each call resets the timer, so the runnable runs once, delay ms after the last call.
     */
    public void executeDebounced() {
        // Removal matches by runnable identity, so only this instance's pending post is dropped.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    public void cancel() {
        handler.removeCallbacks(runnable);
    }
}
