/*
 * Each segment type carries a fixed int code that getType returns. getEntries hands back one
 * Kotlin EnumEntries list, built once from values() and cached.
 */
package com.iflytek.sparkdoc.core.constants.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 分段类型
 * 不要与 ContentCreateType 里面的类型搞混
 */
public enum ContentTopicType {
  FREE_TOPIC_TYPE(12),
  WORK_METHOD_TOPIC_TYPE(13);

  private static final EnumEntries<ContentTopicType> ENTRIES = EnumEntriesKt.enumEntries(values());
  public static EnumEntries<ContentTopicType> getEntries() {
    return ENTRIES;
  }

  private final int type;
  ContentTopicType(int type) {
    this.type = type;
  }

  public final int getType() {
    return type;
  }
}
