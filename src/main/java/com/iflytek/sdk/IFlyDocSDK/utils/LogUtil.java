package com.iflytek.sdk.IFlyDocSDK.utils;

import android.content.Context;
import android.util.Pair;

import app.log.Logger2;

import io.reactivex.Observable;

import java.io.File;

/**
 * The editor SDK's log calls, written to the app's log ({@link Logger2}).
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger2.error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Logger2.error(tag, msg, e);
    }

    /**
     * Reads Logger2's switch. setDebugLogging flips that same switch, so it changes logging for
     * the whole app, not only the SDK.
     */
    public static boolean isLoggingEnabled() {
        return Logger2.isLogOpen();
    }

    public static void setDebugLogging(boolean enabled) {
        Logger2.setLogOpen(enabled);
    }

    /** Packs the log files in logDir for sharing (see Logger2.zipLogs). */
    public static Observable<Pair<Boolean, File>> shareLog(Context context, File logDir) {
        // context must not be null, because its package name is read here before Logger2 is
        // called.
        return Logger2.zipLogs(context, logDir, context.getPackageName());
    }
}
