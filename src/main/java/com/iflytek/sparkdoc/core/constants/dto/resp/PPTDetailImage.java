/*
 * Carries six image strings for one template, one per cover kind: catalogue, chapter, content,
 * end, title, and a large title variant. Every field starts null and is read and written only
 * through its plain getter and setter, with no checks or defaults.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public final class PPTDetailImage extends BaseVo {
    private String catalogueCoverImage;
    private String chapterCoverImage;
    private String contentCoverImage;
    private String endCoverImage;
    private String titleCoverImage;
    /**
     * Kept apart from titleCoverImage, and neither getter falls back to the other, so a caller
     * that wants the large image must handle it being null.
     */
    private String titleCoverImageLarge;

    public PPTDetailImage() {
    }

    public final String getCatalogueCoverImage() {
        return this.catalogueCoverImage;
    }

    public final String getChapterCoverImage() {
        return this.chapterCoverImage;
    }

    public final String getContentCoverImage() {
        return this.contentCoverImage;
    }

    public final String getEndCoverImage() {
        return this.endCoverImage;
    }

    public final String getTitleCoverImage() {
        return this.titleCoverImage;
    }

    public final String getTitleCoverImageLarge() {
        return this.titleCoverImageLarge;
    }

    public final void setCatalogueCoverImage(String catalogueCoverImage) {
        this.catalogueCoverImage = catalogueCoverImage;
    }

    public final void setChapterCoverImage(String chapterCoverImage) {
        this.chapterCoverImage = chapterCoverImage;
    }

    public final void setContentCoverImage(String contentCoverImage) {
        this.contentCoverImage = contentCoverImage;
    }

    public final void setEndCoverImage(String endCoverImage) {
        this.endCoverImage = endCoverImage;
    }

    public final void setTitleCoverImage(String titleCoverImage) {
        this.titleCoverImage = titleCoverImage;
    }

    public final void setTitleCoverImageLarge(String titleCoverImageLarge) {
        this.titleCoverImageLarge = titleCoverImageLarge;
    }
}
