/*
 * Enumerates the data kinds of intelligent events, each tied to a fixed lowercase string value.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum IntelligentEventDataType {
    START("start"),
    CONTENT("content"),
    ARTICLE("article"),
    END("end"),
    WEB_SEARCH("web_search");

    private final String value;
    /**
     * Built once from values() when the class loads, so getEntries hands out the same list instead
     * of copying the array on each call.
     */
    private static final EnumEntries<IntelligentEventDataType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<IntelligentEventDataType> getEntries() {
        return ENTRIES;
    }

    public final String getValue() {
        return this.value;
    }

    IntelligentEventDataType(String value) {
        this.value = value;
    }
}
