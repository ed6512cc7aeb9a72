/*
 * Request for editing a meeting summary. updateType picks either a speaker change or a content
 * change, and the UPDATE_TASK_KEY_* constants give the known taskKey strings naming the result
 * block.
 */
package com.iflytek.sparkdoc.core.constants.dto.req;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

//模板文档修改会议纪要
public class UpdateMeetSummaryContentDto extends BaseVo {
    /**
     * Type codes are String constants, so updateType carries "1" or "2" as text rather than as
     * integers.
     */
    public static final String UPDATE_TYPE_SPEAKER = "1";
    public static final String UPDATE_TYPE_CONTENT = "2";
    public static final String UPDATE_TASK_KEY_SPEAKER = "speakerSummaryInfo";
    public static final String UPDATE_TASK_KEY_AGENT = "meetingAgentInfo";
    public static final String UPDATE_TASK_KEY_ABSTRACT = "textSummaryInfo";
    public static final String UPDATE_TASK_KEY_SENSE = "senseSplitInfo";
    /**
     * Plain public fields with no defaults, so every one of them is null until set.
     */
    public String fid;
    public String taskKey;
    //更新修改内容
    public String content;
    //输出结果类型 1（说话人） 2（会议纪要或者会议思维导图）
    public String updateType;
    //说话人id，内容修改时为空
    public String id;
    //说话人prl，内容修改时为空
    public String prl;

    @Override
    public String toString() {
        return "UpdateMeetSummaryContentDto{" +
                "fid='" + fid + '\'' +
                ", taskKey='" + taskKey + '\'' +
                ", content='" + content + '\'' +
                ", updateType='" + updateType + '\'' +
                ", id='" + id + '\'' +
                ", prl='" + prl + '\'' +
                '}';
    }
}
