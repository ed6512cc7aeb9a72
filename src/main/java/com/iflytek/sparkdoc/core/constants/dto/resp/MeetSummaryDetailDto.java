/*
 * Full meeting summary record: ids, owner, transcription segments, audio length, status, summary
 * sections, timestamps, and whether results were produced in real time or offline.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public class MeetSummaryDetailDto extends BaseVo {

    public String fid;
    public String objectId;
    public String name;
    public Long uid;
    public List<MeetTransContentItemDto> transContent;
    public Long audioDuration;
    public Integer status;
    public MeetSummaryContentDto meetingContent;
    public String createTime;
    public String modifyTime;
    public Integer transType;// 结果生成类型 0实时 1离线

    @Override
    public String toString() {
        // Prints only the summary sections and the fid.
        return "MeetSummaryDetailDto{" +
                "meetingContent=" + meetingContent +
                ", fid='" + fid + '\'' +
                '}';
    }
}
