/*
 * Five entries whose indexes 0 to 4 match declaration order; each index is set once by the private
 * constructor.
 */
package com.iflytek.sparkdoc.core.constants.enums;

public enum MainTypesEnum {
  //创建
  CREATE(0),
  //首页
  HOME(1),
  //选材
  MATERIAL(2),
  //我的
  MINE(3),
  //写作
  NEW_DOC(4);

  private int index;

  private MainTypesEnum(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
