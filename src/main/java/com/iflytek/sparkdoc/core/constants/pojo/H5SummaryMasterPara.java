/*
 * Paragraph text with violate and failed flags, both false until set. toString prints content
 * without quotes.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class H5SummaryMasterPara extends BaseVo {
  public String content;
  public boolean violate = false;
  public boolean failed = false;

  @Override
  public String toString() {
    return "H5SummaryMasterPara{"
        + "content=" + content
        + ", violate=" + violate
        + ", failed=" + failed
        + '}';
  }
}
