/*
 * Describes a generated deck: a sid, a cover image source, a title and subtitle, and the full
 * outline. The top-level title and subTitle are separate from the ones inside outline, and no
 * setter copies one to the other, so the two pairs can differ.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public final class PPTResDto extends BaseVo {
    private String coverImgSrc;
    private PPTOutlineDetailResDto outline;
    private String sid;
    private String subTitle;
    private String title;

    public PPTResDto() {
    }

    public final String getCoverImgSrc() {
        return this.coverImgSrc;
    }

    public final PPTOutlineDetailResDto getOutline() {
        return this.outline;
    }

    public final String getSid() {
        return this.sid;
    }

    public final String getSubTitle() {
        return this.subTitle;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setCoverImgSrc(String coverImgSrc) {
        this.coverImgSrc = coverImgSrc;
    }

    public final void setOutline(PPTOutlineDetailResDto outline) {
        this.outline = outline;
    }

    public final void setSid(String sid) {
        this.sid = sid;
    }

    public final void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
