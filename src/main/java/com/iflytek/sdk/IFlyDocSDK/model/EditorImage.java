package com.iflytek.sdk.IFlyDocSDK.model;

import java.util.List;

/**
 * @describe: 图片集合
 */

public class EditorImage {
    /**
     * 图片集合
     */
    public List<String> data;

    /**
     * 当前图片下标
     */
    public int index;
}
