package com.iflytek.sdk.IFlyDocSDK.model;

/**
 * @describe: 影像
 */

public class ClipboardImage {

    // 本地图片 或salveyun 地址
    public String objectId;

    // 本地图片 或url(设置图片)
    public String src;

    // 宽度
    public int width;

    // 高度
    public int height;

    /**
     * Width and height are ints, so a fractional size from the source cannot be held here.
     */
    @Override
    public String toString() {
        return "ClipboardImage[ objectId: " + objectId + ", src: " + src +", width: " + width +
                ", height: " + height + " ]";
    }
}
