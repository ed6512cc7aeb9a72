/*
 * Holds the top of an outline: a title, a subtitle and the list of top-level chapters, each a
 * PPTOutlineChapterResDto that may hold its own nested chapters. The setters store the reference
 * they are given, so the list is shared with the caller rather than copied.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public final class PPTOutlineDetailResDto extends BaseVo {
    private List<PPTOutlineChapterResDto> chapters;
    private String subTitle;
    private String title;

    public PPTOutlineDetailResDto() {
    }

    public final List<PPTOutlineChapterResDto> getChapters() {
        return this.chapters;
    }

    public final String getSubTitle() {
        return this.subTitle;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setChapters(List<PPTOutlineChapterResDto> chapters) {
        this.chapters = chapters;
    }

    public final void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
