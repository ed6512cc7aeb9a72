/*
 * Reports build progress as three status strings, for the deck, its AI images and its card notes,
 * plus two page counts. Nothing here relates the fields: no check keeps donePages at or below
 * totalPages, and no status value is validated.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public final class PPTProgressRespDto extends BaseVo {
    private String aiImageStatus;
    private String cardNoteStatus;
    private int donePages;
    private String pptStatus;
    /**
     * Both counts are 0 until set and the class computes no ratio, so a caller dividing donePages
     * by totalPages, say 3 by 12 for 25%, must handle a totalPages of 0 itself.
     */
    private int totalPages;

    public PPTProgressRespDto() {
    }

    public final String getAiImageStatus() {
        return this.aiImageStatus;
    }

    public final String getCardNoteStatus() {
        return this.cardNoteStatus;
    }

    public final int getDonePages() {
        return this.donePages;
    }

    public final String getPptStatus() {
        return this.pptStatus;
    }

    public final int getTotalPages() {
        return this.totalPages;
    }

    public final void setAiImageStatus(String aiImageStatus) {
        this.aiImageStatus = aiImageStatus;
    }

    public final void setCardNoteStatus(String cardNoteStatus) {
        this.cardNoteStatus = cardNoteStatus;
    }

    public final void setDonePages(int donePages) {
        this.donePages = donePages;
    }

    public final void setPptStatus(String pptStatus) {
        this.pptStatus = pptStatus;
    }

    public final void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
