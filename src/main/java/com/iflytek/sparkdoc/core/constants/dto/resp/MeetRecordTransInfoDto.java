package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * Transcoding and upload state of a meeting recording.
 */
public class MeetRecordTransInfoDto extends BaseVo {
    /**
     * 0-失败
     * 1-音频转码成功
     * 3-上传成功、访问过期
     * 4-上传成功、未请求语记侧
     */
    public int status;
    public long uid; // 用户id
    public String contextId;// 参考值
    public String client;// 参考值
    public int duration;// 时长，秒为单位
    public String fid;
    public String eid;// 腾讯云参数
    public String pcmObjectId;// pcm文件保存oss的key
    public String mp3ObjectId;// mp3文件保存oss的key（语记会使用该值）

    // 转码 开始时间时间 yyyy-MM-dd HH:mm:ss
    public String transcodingStartTime;
    // 转码 结束时间时间 yyyy-MM-dd HH:mm:ss
    public String transcodingEndTime;

    public String startTime;// 录音开始时间，只有录音方式上传才有值
    public String endTime;// 录音结束时间，只有录音方式上传才有值

    public String lastPauseTime; // glfs方式，最后一次点击暂停的时间

    public boolean canOpen; // 判断会议是否过期
    /**
     * Logs only fid, mp3ObjectId and eid.
     */
    @Override
    public String toString() {
        return "MeetRecordTransInfoDto{" +
                "fid='" + fid + '\'' +
                ", mp3ObjectId='" + mp3ObjectId + '\'' +
                ", eid='" + eid + '\'' +
                '}';
    }
}
