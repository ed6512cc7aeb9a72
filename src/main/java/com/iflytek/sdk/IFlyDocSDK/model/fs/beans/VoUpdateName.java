/*
 * Carries a file id together with the new name to give it.
 */
package com.iflytek.sdk.IFlyDocSDK.model.fs.beans;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * 修改目录或者文档名称
 */

public class VoUpdateName extends BaseVo {

  /**
   * 当前的id
   */
  public String fid;
  public String name;
}
