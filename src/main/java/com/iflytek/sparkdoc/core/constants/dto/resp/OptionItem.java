/*
 * One option group for free creation: a placeType key, a placeholder text and its selectable
 * ValueItem options.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public final class OptionItem extends BaseVo {
    private List<ValueItem> options;

    /**
     * Compared against the FreeCreateTemplateDtoKt constants to pick the length or style group; a
     * null value never matches.
     */
    private String placeType;

    private String placeholder;


    public final List<ValueItem> getOptions() {
        return options;
    }

    public final String getPlaceType() {
        return placeType;
    }

    public final String getPlaceholder() {
        return placeholder;
    }

    public final void setOptions(List<ValueItem> list) {
        this.options = list;
    }

    public final void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public final void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
