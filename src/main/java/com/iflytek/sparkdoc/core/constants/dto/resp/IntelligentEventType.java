/*
 * Enumerates intelligent event types: user and agent messages, thinking process, task lists, info
 * sources, material summaries and article generation, each tied to a snake_case string.
 */
package com.iflytek.sparkdoc.core.constants.dto.resp;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum IntelligentEventType {
    USER_MESSAGE("user_message"),
    AGENT_MESSAGE("agent_message"),
    THINKING_PROCESS("thinking_process"),
    TASK_LIST("task_list"),
    INFO_SOURCE("info_source"),
    MATERIAL_SUMMARY("material_summary"),
    ARTICLE_GENERATION("article_generation");

    private final String value;
    private static final EnumEntries<IntelligentEventType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<IntelligentEventType> getEntries() {
        return ENTRIES;
    }

    /**
     * Returns the string given at construction; for example, THINKING_PROCESS yields
     * thinking_process.
     */
    public final String getValue() {
        return this.value;
    }

    IntelligentEventType(String value) {
        this.value = value;
    }
}
