/*
 * Pairs a PPT outline response with a record id. Both are plain nullable fields behind getters and
 * setters, and setters store the given object by reference.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public final class PPT2OutlineResDto extends BaseVo {

    private PPTOutlineResDto outlineResp;

    private String recordId;

    public final PPTOutlineResDto getOutlineResp() {
        return outlineResp;
    }

    public final String getRecordId() {
        return recordId;
    }

    public final void setOutlineResp(PPTOutlineResDto outlineResp) {
        this.outlineResp = outlineResp;
    }

    public final void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
