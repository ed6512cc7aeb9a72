/*
 * Holds three string constants for deep creation mobile variants, the plain, article and paragraph
 * forms, and has no state or methods.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

public final class PromptListDtoKt {
    public static final String DEEP_CREATION_MOBILE = "deep_creation_mobile";
    public static final String DEEP_CREATION_MOBILE_ARTICLE = "deep_creation_mobile_article";
    public static final String DEEP_CREATION_MOBILE_PARAGRAPH = "deep_creation_mobile_paragraph";
}
