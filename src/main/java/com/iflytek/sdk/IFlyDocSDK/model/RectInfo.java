/*
 * A plain rectangle with edges, width, height and a separate boxHeight. Because it implements
 * Serializable it can be put into an Android Bundle or Intent, and no field is derived from
 * another, so width is not computed from right minus left.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

import java.io.Serializable;

public class RectInfo implements Serializable {

    public int left;

    public int top;

    public int boxHeight;

    public  int right;

    public int bottom;

    public int width;

    public int height;

    @Override
    public String toString() {
        return "RectInfo{" +
                "left=" + left +
                ", top=" + top +
                ", boxHeight=" + boxHeight +
                ", right=" + right +
                ", bottom=" + bottom +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
