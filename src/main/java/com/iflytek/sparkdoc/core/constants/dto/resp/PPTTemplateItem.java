/*
 * Describes one deck template: color, industry and style labels, a page count, a pay type, a type,
 * an index id and two image references. detailImage is a single image string, while
 * detailImageList holds one PPTDetailImage with a separate cover image for each slide kind.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public final class PPTTemplateItem extends BaseVo {
    private String color;
    private String detailImage;
    /**
     * Despite its name this is one PPTDetailImage object, not a collection. It is null until set,
     * so reading its cover images needs a null check first.
     */
    private PPTDetailImage detailImageList;
    private String industry;
    /**
     * A primitive int, so an unset count reads as 0 rather than null.
     */
    private int pageCount;
    private String payType;
    private String style;
    private String templateIndexId;
    private String type;

    public PPTTemplateItem() {
    }

    public final String getColor() {
        return this.color;
    }

    public final String getDetailImage() {
        return this.detailImage;
    }

    public final PPTDetailImage getDetailImageList() {
        return this.detailImageList;
    }

    public final String getIndustry() {
        return this.industry;
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    public final String getPayType() {
        return this.payType;
    }

    public final String getStyle() {
        return this.style;
    }

    public final String getTemplateIndexId() {
        return this.templateIndexId;
    }

    public final String getType() {
        return this.type;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final void setDetailImage(String detailImage) {
        this.detailImage = detailImage;
    }

    public final void setDetailImageList(PPTDetailImage detailImageList) {
        this.detailImageList = detailImageList;
    }

    public final void setIndustry(String industry) {
        this.industry = industry;
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public final void setPayType(String payType) {
        this.payType = payType;
    }

    public final void setStyle(String style) {
        this.style = style;
    }

    public final void setTemplateIndexId(String templateIndexId) {
        this.templateIndexId = templateIndexId;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
