/*
 * A list of to-do items with violate and failed flags. infos stays null until assigned, so check
 * it before iterating.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public class H5SummaryTodo extends BaseVo {
  public List<H5SummaryTodoItem> infos;
  public boolean violate = false;
  public boolean failed = false;

  @Override
  public String toString() {
    return "H5SummaryTodo{"
        + "infos=" + infos
        + ", violate=" + violate
        + ", failed=" + failed
        + '}';
  }
}
