/*
 * Request data for creating a folder: parent folder id, space type and name.
 */
package com.iflytek.sdk.IFlyDocSDK.model.fs.beans;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class VoFolderCreate extends BaseVo {
  /**
   * 父文件夹id
   */
  public String parentFid;
  // 空间类型：1-我的空间；2-团队空间
  public int spaceType;
  /**
   * 文件夹名称
   */
  public String name;

  /**
   * Prints all three fields, with the two strings in quotes.
   */
  @Override
  public String toString() {
    return "VoFolderCreate{" +
        "parentFid='" + parentFid + '\'' +
        ", spaceType=" + spaceType +
        ", name='" + name + '\'' +
        '}';
  }
}
