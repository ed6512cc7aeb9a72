/*
 * Five entries holding indexes 0 to 4 in declaration order, each read through getIndex.
 */
package com.iflytek.sparkdoc.core.constants.enums;

public enum MainNewTypesEnum {
  CREATE(0),
  LIST_DOC(1),
  MATERIAL(2),
  MINE(3),
  NEW_DOC(4);

  private int index;

  MainNewTypesEnum(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
