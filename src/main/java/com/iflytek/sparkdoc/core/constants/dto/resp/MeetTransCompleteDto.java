/*
 * Transcription completion state of a meeting file: status code, stored mp3 and pcm object keys,
 * duration in seconds, start times and the fid.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class MeetTransCompleteDto extends BaseVo {
    /**
     * 0-识别失败、未开始生成
     * 1-音频转码成功
     * 2-文件转写成功
     * 3-上传成功、访问过期
     * 4-上传成功、未请求语记侧
     * 5-正在转写
     */
    public int status;
    public String mp3ObjectId;
    public String pcmObjectId;
    public long duration;// 音频时长 s
    public String startTime;
    public String lastStartTime;
    public String fid;
}
