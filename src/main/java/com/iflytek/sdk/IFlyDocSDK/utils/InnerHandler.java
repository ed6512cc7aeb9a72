/*
 * One Handler on the main looper, built when the class loads and shared through getInstance();
 * isMainThread() compares the caller's looper with it.
 */
package com.iflytek.sdk.IFlyDocSDK.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The editor SDK's shared main-thread Handler.
 */
public final class InnerHandler extends Handler {

    private static final InnerHandler instance = new InnerHandler();

    private InnerHandler() {
        super(Looper.getMainLooper());
    }

    public static InnerHandler getInstance() {
        return instance;
    }

    public boolean isMainThread() {
        return Looper.myLooper() == getLooper();
    }
}
