/*
 * Top of a summary result, grouping an abstract part, a master part and a to-do part, plus a
 * failed flag that is false by default.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.google.gson.annotations.SerializedName;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class H5Summary extends BaseVo {
  /**
   * Gson maps the JSON key "abstract" here, since that word cannot be a Java field name.
   */
  @SerializedName("abstract")
  public H5SummaryAbstract _abstract;
  public H5SummaryMaster master;
  public H5SummaryTodo todo;
  public boolean failed = false;

  @Override
  public String toString() {
    return "H5Summary{"
        + "_abstract=" + _abstract
        + ", master=" + master
        + ", todo=" + todo
        + ", failed=" + failed
        + '}';
  }
}
