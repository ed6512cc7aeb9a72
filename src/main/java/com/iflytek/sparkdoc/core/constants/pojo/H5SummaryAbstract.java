/*
 * Abstract text with violate and failed flags, both false until set. toString labels the object
 * SummaryAbstractItem, not the class name.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class H5SummaryAbstract extends BaseVo {
  public String content;
  public boolean violate = false;
  public boolean failed = false;

  @Override
  public String toString() {
    return "SummaryAbstractItem{"
        + "content='" + content + '\''
        + ", violate=" + violate
        + ", failed=" + failed
        + '}';
  }
}
