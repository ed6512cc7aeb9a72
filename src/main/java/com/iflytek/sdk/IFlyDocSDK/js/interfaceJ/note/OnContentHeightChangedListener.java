/*
 * Single-method callback reporting a new content height as an int.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note;

public interface OnContentHeightChangedListener {
    void onContentHeightChanged(int newHeight);
}
