package com.iflytek.sdk.IFlyDocSDK.utils;

import android.content.res.Resources;

/**
 * Size conversion for the editor SDK's tool bars.
 */
public final class Utils {

    private Utils() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(float dp) {
        // Uses the system display density, not an activity's. 10dp at density 2.75 gives 27.5 +
        // 0.5, which truncates to 28px. This rounds half up for positive values only.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
