/*
 * Reports whether a meeting summary exists, with per-detail status codes keyed by name in
 * meetingDetailStatus.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.Map;

public class MeetSummaryStatusDto extends BaseVo {
    public int status /** 1-纪要正常 -1-纪要已删除 -2-纪要不存在 */ ;

    public Map<String, Integer> meetingDetailStatus;

    @Override
    public String toString() {
        // Prints the status code and the whole detail map.
        return "MeetSummaryStatusDto{" +
                "status=" + status +
                ", meetingDetailStatus=" + meetingDetailStatus +
                '}';
    }
}
