/*
 * Groups theme options into three string-to-string maps for color, industry and style. The getters
 * return the stored maps and the setters keep the caller's reference, so edits made through either
 * side change this object; each map is null until set.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.Map;

public final class PPTThemeCategory extends BaseVo {
    private Map<String, String> color;
    private Map<String, String> industry;
    private Map<String, String> style;

    public PPTThemeCategory() {
    }

    public final Map<String, String> getColor() {
        return this.color;
    }

    public final Map<String, String> getIndustry() {
        return this.industry;
    }

    public final Map<String, String> getStyle() {
        return this.style;
    }

    public final void setColor(Map<String, String> color) {
        this.color = color;
    }

    public final void setIndustry(Map<String, String> industry) {
        this.industry = industry;
    }

    public final void setStyle(Map<String, String> style) {
        this.style = style;
    }
}
