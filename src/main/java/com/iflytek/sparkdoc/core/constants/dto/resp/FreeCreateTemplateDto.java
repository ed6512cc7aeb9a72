/*
 * Template configuration for free creation: option groups, creation types, prompt templates and
 * templates, plus lookups that scan these lists. The option lookups find the first OptionItem
 * whose placeType equals a constant from FreeCreateTemplateDtoKt. The value lookups find the first
 * ValueItem with a given creation type and return its value. Every lookup returns null when its
 * list is null or nothing matches, and the setters store lists by reference.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

public final class FreeCreateTemplateDto extends BaseVo {

    /**
     * Option groups searched by placeType; null until set.
     */
    private List<OptionItem> optionList;

    private List<ValueItem> creationTypeList;

    private List<ValueItem> promptTemplateList;

    private List<ValueItem> templateList;

    public final List<ValueItem> getCreationTypeList() {
        return creationTypeList;
    }

    /**
     * Scans linearly for the first option whose placeType equals articleLength.
     * Intrinsics.areEqual compares null-safely, so an option with a null placeType is skipped
     * instead of throwing. Returns null for a null list or when nothing matches.
     */
    public final OptionItem getLengthOptionItem() {
        List<OptionItem> list = optionList;
        if (list != null) {
            Object match = null;
            Iterator iterator = list.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (Intrinsics.areEqual(((OptionItem) next).getPlaceType(), FreeCreateTemplateDtoKt.PLACE_TYPE_LENGTH)) {
                        match = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            return (OptionItem) match;
        }
        return null;
    }

    public final List<OptionItem> getOptionList() {
        return optionList;
    }

    public final List<ValueItem> getPromptTemplateList() {
        return promptTemplateList;
    }

    /**
     * Returns the value of the first prompt template whose creation type equals creationType. For
     * entries with types 1, 2 and 2 and creationType 2, the first type-2 entry wins. Returns null
     * if the list is null, nothing matches, or the matched item's value is null.
     */
    public final String getPromptTemplateValueString(int creationType) {
        List<ValueItem> list = promptTemplateList;
        if (list != null) {
            Object match = null;
            Iterator iterator = list.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (((ValueItem) next).getCreationType() == creationType) {
                        match = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            ValueItem item = (ValueItem) match;
            if (item != null) {
                return item.getValue();
            }
            return null;
        }
        return null;
    }

    /**
     * Same scan as the length lookup, but it matches placeType style instead.
     */
    public final OptionItem getStyleOptionItem() {
        List<OptionItem> list = optionList;
        if (list != null) {
            Object match = null;
            Iterator iterator = list.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (Intrinsics.areEqual(((OptionItem) next).getPlaceType(), FreeCreateTemplateDtoKt.PLACE_TYPE_STYLE)) {
                        match = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            return (OptionItem) match;
        }
        return null;
    }

    public final List<ValueItem> getTemplateList() {
        return templateList;
    }

    /**
     * Same first-match lookup as the prompt template one, but it runs over templateList.
     */
    public final String getTemplateValueString(int creationType) {
        List<ValueItem> list = templateList;
        if (list != null) {
            Object match = null;
            Iterator iterator = list.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (((ValueItem) next).getCreationType() == creationType) {
                        match = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            ValueItem item = (ValueItem) match;
            if (item != null) {
                return item.getValue();
            }
            return null;
        }
        return null;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show through
     * here.
     */
    public final void setCreationTypeList(List<ValueItem> list) {
        this.creationTypeList = list;
    }

    public final void setOptionList(List<OptionItem> list) {
        this.optionList = list;
    }

    public final void setPromptTemplateList(List<ValueItem> list) {
        this.promptTemplateList = list;
    }

    public final void setTemplateList(List<ValueItem> list) {
        this.templateList = list;
    }
}
