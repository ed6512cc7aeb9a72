/*
 * Pairs the PPT response built from an outline with its record id. The setters store the given
 * objects by reference, and neither field has a default.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public final class PPTByOutlineResDto extends BaseVo {

    private PPTResDto pptResp;

    private String recordId;

    public final PPTResDto getPptResp() {
        return pptResp;
    }

    public final String getRecordId() {
        return recordId;
    }

    public final void setPptResp(PPTResDto pptResp) {
        this.pptResp = pptResp;
    }

    public final void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
