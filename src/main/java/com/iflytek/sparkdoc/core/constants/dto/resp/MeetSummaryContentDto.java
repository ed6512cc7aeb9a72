/*
 * Groups four meeting summary sections, each a MeetSummaryContentItemDto holding content and a
 * status.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class MeetSummaryContentDto extends BaseVo {
    public MeetSummaryContentItemDto senseSplitInfo;
    public MeetSummaryContentItemDto meetingAgentInfo;
    public MeetSummaryContentItemDto speakerSummaryInfo;
    public MeetSummaryContentItemDto textSummaryInfo;

    /**
     * Delegates to each section's toString and prints null for any section that is absent.
     */
    @Override
    public String toString() {
        return "MeetSummaryContentDto{" +
                "senseSplitInfo=" + senseSplitInfo +
                ", meetingAgentInfo=" + meetingAgentInfo +
                ", speakerSummaryInfo=" + speakerSummaryInfo +
                ", textSummaryInfo=" + textSummaryInfo +
                '}';
    }
}
