/*
 * Result of exporting meeting minutes: an export id, file id, name, audio duration in
 * milliseconds, size in bytes and a status code.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class MeetExtraTransResultDto extends BaseVo {
    public String objectId; // 此次导出纪要唯一标识
    public String fid;
    public String name;
    public long duration;// 音频时长，单位:毫秒
    public long fileSize;// 音频大小，单位:字节
    /**
     * 0-未开始
     * 1-成功
     * 2-上传集成服务异常，可重新发起请求，请求时，以上次请求地址进行请求
     */
    public int status;


}
