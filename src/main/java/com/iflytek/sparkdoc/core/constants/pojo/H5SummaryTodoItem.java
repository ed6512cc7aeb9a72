/*
 * One to-do entry, an id and its text, both printed in quotes by toString.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class H5SummaryTodoItem extends BaseVo {
  public String id;
  public String content;

  @Override
  public String toString() {
    return "H5SummaryTodoItem{"
        + "id='" + id + '\''
        + ", content='" + content + '\''
        + '}';
  }
}
