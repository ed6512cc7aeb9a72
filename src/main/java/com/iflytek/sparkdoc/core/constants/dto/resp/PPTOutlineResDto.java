/*
 * Pairs a PPTOutlineDetailResDto with a sid string and adds no logic; outline stays null until
 * setOutline is called, so readers must check it before walking chapters.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public final class PPTOutlineResDto extends BaseVo {
    private PPTOutlineDetailResDto outline;
    private String sid;

    public PPTOutlineResDto() {
    }

    public final PPTOutlineDetailResDto getOutline() {
        return this.outline;
    }

    public final String getSid() {
        return this.sid;
    }

    public final void setOutline(PPTOutlineDetailResDto outline) {
        this.outline = outline;
    }

    public final void setSid(String sid) {
        this.sid = sid;
    }
}
