/*
 * Describes an uploaded image: its name, its size as text, object id and URL, plus two width and
 * height pairs, data and original.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

/**
 * @describe: 上传图片
 */

public class UploadImage {

    // 文件名
    public String name;

    // 文件大小
    public String size;

    // 文件id
    public String objectId;

    public String url;


    public int dataWidth;

    public int dataHeight;

    public int oriWidth;

    public int oriHeight;
}
