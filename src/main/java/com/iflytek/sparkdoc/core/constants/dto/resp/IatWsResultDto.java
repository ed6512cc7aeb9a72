/*
 * Wraps one WsResult together with a nullable Integer status. Both fields stay null until the
 * setters assign them, so callers must check both.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public final class IatWsResultDto extends BaseVo {

    private WsResult result;

    private Integer status;

    public final WsResult getResult() {
        return result;
    }

    public final Integer getStatus() {
        return status;
    }

    public final void setResult(WsResult wsResult) {
        this.result = wsResult;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }
}
