/*
 * Models one node of an outline as a tree: each chapter has a title and a list of child chapters
 * of this same type, so outlines can nest to any depth.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public final class PPTOutlineChapterResDto extends BaseVo {
    /**
     * Null or empty for a chapter with no children, so code that walks the tree must handle both.
     */
    private List<PPTOutlineChapterResDto> chapterContents;
    private String chapterTitle;

    public PPTOutlineChapterResDto() {
    }

    public final List<PPTOutlineChapterResDto> getChapterContents() {
        return this.chapterContents;
    }

    public final String getChapterTitle() {
        return this.chapterTitle;
    }

    public final void setChapterContents(List<PPTOutlineChapterResDto> chapterContents) {
        this.chapterContents = chapterContents;
    }

    public final void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }
}
