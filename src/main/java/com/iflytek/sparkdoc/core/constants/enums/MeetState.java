/*
 * Page states, each tied to a string that getValue returns; every string is the constant's own
 * name in lowercase, such as PLAY and "play".
 */
package com.iflytek.sparkdoc.core.constants.enums;

public enum MeetState {

  // Page state
  INIT("init"), // 初始

  PLAY(
      "play"),  // 播放
  EDIT(
      "edit"),  // 编辑
  SEARCH(
      "search"),// 搜索
  RECORD(
      "record");// 录音

  private final String value;

  MeetState(final String value) {
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

}
