/*
 * Three callbacks share one four-int signature: general scroll change, reaching the top, reaching
 * the end.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note;

public interface OnWVScrollChangeListener {
    void onScrollChanged(int newY, int oldX, int oldY, int oldX1);

    void onScrollToTop(int newY, int oldX, int oldY, int oldX1);

    void onScrollToEnd(int newY, int oldX, int oldY, int oldX1);
}
