/*
 * Place type keys that OptionItem.placeType is compared against; FreeCreateTemplateDto uses length
 * and style in its lookups.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

public final class FreeCreateTemplateDtoKt {
    public static final String PLACE_TYPE_LENGTH = "articleLength";
    public static final String PLACE_TYPE_STYLE = "style";
    public static final String PLACE_TYPE_TITLE = "title";
}
