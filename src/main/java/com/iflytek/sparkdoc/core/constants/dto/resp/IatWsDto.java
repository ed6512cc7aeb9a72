/*
 * Carries a secure WebSocket address string and a start time. Both are nullable and are set only
 * through the setters.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public final class IatWsDto extends BaseVo {
    private Long startTime;
    private String wssUrl;

    public final Long getStartTime() {
        return startTime;
    }

    public final String getWssUrl() {
        return wssUrl;
    }

    public final void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public final void setWssUrl(String wssUrl) {
        this.wssUrl = wssUrl;
    }
}
