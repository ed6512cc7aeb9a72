/* Stand-in for the analytics collector SDK's log (Logging): writes to logcat. Only the members the
 * SDK's in-tree code calls. */
package com.iflytek.idata.util;

import android.util.Log;

public final class Logging {

    private Logging() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
