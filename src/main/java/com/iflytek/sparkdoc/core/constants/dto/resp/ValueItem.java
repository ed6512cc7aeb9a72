/*
 * Describes one creation option: an int creationType, a value string, a default flag and a list of
 * mobile option names. Each of the three is-methods tests that list for one fixed name, and a null
 * list makes all three return false.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public final class ValueItem extends BaseVo {
    private int creationType;
    /**
     * Named with a trailing underscore because default is a Java keyword; getDefault, setDefault
     * and toString expose it under the plain name.
     */
    private boolean default_;
    private List<String> mobileOptionList;
    private String value;

    public ValueItem() {
    }

    public final int getCreationType() {
        return this.creationType;
    }

    public final boolean getDefault() {
        return this.default_;
    }

    public final List<String> getMobileOptionList() {
        return this.mobileOptionList;
    }

    public final String getValue() {
        return this.value;
    }

    public final boolean isLength() {
        List<String> options = this.mobileOptionList;
        // For a list holding title and style, isTitle and isStyle return true and this returns
        // false. contains compares with equals, so the case must match exactly.
        return options != null && options.contains("articleLength");
    }

    public final boolean isStyle() {
        List<String> options = this.mobileOptionList;
        return options != null && options.contains("style");
    }

    public final boolean isTitle() {
        List<String> options = this.mobileOptionList;
        return options != null && options.contains("title");
    }

    public final void setCreationType(int creationType) {
        this.creationType = creationType;
    }

    public final void setDefault(boolean default_) {
        this.default_ = default_;
    }

    public final void setMobileOptionList(List<String> mobileOptionList) {
        this.mobileOptionList = mobileOptionList;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ValueItem(creationType=" + this.creationType + ", value=" + this.value + ", default=" + this.default_ + ", mobileOptionList=" + this.mobileOptionList + ')';
    }
}
