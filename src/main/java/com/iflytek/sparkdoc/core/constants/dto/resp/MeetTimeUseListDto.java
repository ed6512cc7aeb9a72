/*
 * Holds a total and the list of meeting time usage records.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public class MeetTimeUseListDto extends BaseVo {
    public int total;
    public List<MeetTimeUseDto> durationDetailList;
}
