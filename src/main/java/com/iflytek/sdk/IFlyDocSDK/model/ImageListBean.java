/*
 * Pairs a list of image strings with an index into it. The list is stored and returned as the same
 * reference, and nothing here checks that index lies within the list.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

import java.util.ArrayList;

/**
 * @describe: 改变图片下标
 */

public class ImageListBean {
    private ArrayList<String> data;
    private int index;
    public ArrayList<String> getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
