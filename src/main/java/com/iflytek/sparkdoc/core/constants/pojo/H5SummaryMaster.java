/*
 * Pairs a speaker part with a paragraph part; if either is null, toString prints "null" in its
 * place.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class H5SummaryMaster extends BaseVo {
  public H5SummaryMasterSpeak speaker;
  public H5SummaryMasterPara para;

  @Override
  public String toString() {
    return "H5SummaryMaster{"
        + "speaker=" + speaker
        + ", para=" + para
        + '}';
  }
}
