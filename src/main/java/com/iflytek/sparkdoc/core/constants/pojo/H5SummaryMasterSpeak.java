/*
 * Speaker text with violate and failed flags, both false until set, shaped like
 * H5SummaryMasterPara.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class H5SummaryMasterSpeak extends BaseVo {
  public String content;
  public boolean violate = false;
  public boolean failed = false;

  @Override
  public String toString() {
    return "H5SummaryMasterSpeak{"
        + "content=" + content
        + ", violate=" + violate
        + ", failed=" + failed
        + '}';
  }
}
