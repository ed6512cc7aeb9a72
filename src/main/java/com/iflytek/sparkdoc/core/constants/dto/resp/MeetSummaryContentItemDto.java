/*
 * One meeting summary section: its content string and an Integer status, whose negative values
 * mark front-end cases as documented below.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class MeetSummaryContentItemDto extends BaseVo {
    public String content; // 通过meetingContent（MeetingContent json串）映射对应的jsonObject得到内容字符串
    public Integer status;/**
     * 见MEETING_SUMMARY_CODE
     * -1 为前端处理标识的未找到 not found对应的实体字段，对应not found填-1
     * -2 为前端处理标识的meetingContent为空idea，未产生过纪要 idea
     */

    @Override
    public String toString() {
        // Status is boxed, so it prints null when unset.
        return "MeetSummaryContentItemDto{" +
                "content='" + content + '\'' +
                ", status=" + status +
                '}';
    }
}
