package com.iflytek.sparkdoc.core.constants.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 内容创建类型:
 * 0: 无
 * 1: 大纲扩写, outline
 * 2: 要素生成大纲, element outline
 * 3: 要素生成文件, content
 * 4: 要素生成推文，content
 * 6: 润色聚焦, content
 * 7: 扩写聚焦, content
 * 8: 续写聚焦, content
 * 11: 写作建议生成文章, content
 * 13: 要素生成大纲(不新开页面), element outline
 * 15: 解读文章, content
 * 19: 自由生成, content
 * 20: 缩写聚焦, content
 */
public enum ContentCreateType {
  NONE(0),
  OUTLINE_2_CONTENT(1),
  ELEMENT_2_OUTLINE(2),
  ELEMENT_2_SUB(3),
  ELEMENT_2_CONTENT(4),
  RUNSE_2_CONTENT(6),
  KUOXIE_2_CONTENT(7),
  XUXIE_2_CONTENT(8),
  SUOXIE_2_CONTENT(20),
  CONTENT_2_ELEMENT(11),
  ELEMENT_2_SUB_NEW(13),
  MANUSCRIPT_2_CONTENT(15),
  FREE_2_CONTENT(19);

  /**
   * Entries keep declaration order, not numeric order, because SUOXIE_2_CONTENT (20) is declared
   * before CONTENT_2_ELEMENT (11).
   */
  private static final EnumEntries<ContentCreateType> ENTRIES = EnumEntriesKt.enumEntries(values());
  public static EnumEntries<ContentCreateType> getEntries() {
    return ENTRIES;
  }


  /**
   * This is the wire code; it is not the ordinal, and the codes skip 5, 9, 10, 12 and 14 through
   * 18.
   */
  private final int type;

  ContentCreateType(int type) {
    this.type = type;
  }

  public final int getType() {
    return type;
  }
}
