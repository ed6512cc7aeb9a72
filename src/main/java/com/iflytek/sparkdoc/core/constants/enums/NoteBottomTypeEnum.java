/*
 * Seven constants with no fields, told apart only by name and ordinal.
 */
package com.iflytek.sparkdoc.core.constants.enums;

public enum NoteBottomTypeEnum {
  // 预览
  TYPE_PREVIEW,
  TYPE_EDIT,
  TYPE_REPLACE,
  TYPE_CHAT,
  // 批注状态
  TYPE_ANNOTATE,
  // 回放模式
  TYPE_PLAY,
  // 录音
  TYPE_RECORD
}
