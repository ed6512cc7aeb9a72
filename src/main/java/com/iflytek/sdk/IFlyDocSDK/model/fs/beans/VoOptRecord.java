/*
 * Records one operation on a file: its fid, edit or read, and a long timestamp.
 */
package com.iflytek.sdk.IFlyDocSDK.model.fs.beans;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * 操作记录
 */

public class VoOptRecord extends BaseVo {

  public String fid;
  /**
   * edit/read
   */
  public String operate;
  /**
   * 时间
   */
  public long operateTime;
}
