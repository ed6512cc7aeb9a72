package com.iflytek.sdk.IFlyDocSDK.model;

/**
 * @describe: 文件
 */

public class UploadAttachmentOrAudio {
    // 是否为语音
    public boolean isAudio;

    // 文件名
    public String name;

    // 文件大小
    public String size;

    // 文件id
    public String objectId;
}
