/*
 * Holds a document's offline state: content ops, pending ops, an in-flight op, an integer v,
 * commands, workbook, and the item's identity and location fields. Lombok's class-level @Setter
 * makes a setter for every field. @Getter is on every field except cover, so cover can be set but
 * has no getter.
 */
package com.iflytek.sdk.IFlyDocSDK.model.fs.beans;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import lombok.Getter;
import lombok.Setter;

@Setter
public class VoFsItemOffline extends BaseVo {
  @Getter
  private JsonArray ops;
  @Getter
  private JsonArray pendingOps;
  @Getter
  private int v;
  private boolean cover;
  @Getter
  private String commands;
  @Getter
  private JsonObject inflightOp;

  // 空间类型：1-我的空间；2-团队空间
  @Getter
  private int spaceType ;
  @Getter
  private String fid;
  @Getter
  private String id;
  @Getter
  private String name;
  @Getter
  private String docType;
  @Getter
  private String workbook;
  /**
   * This version string defaults to v1 and is separate from the integer v.
   */
  @Getter
  private String version = "v1";
  @Getter
  private String parentFid;

  /**
   * Prints the identity fields and both op arrays. It omits v, cover, commands, inflightOp, id,
   * workbook and version, and quotes the int spaceType.
   */
  @Override
  public String toString() {
    return "VoFsItemOffline{" +
        "fid='" + fid + '\'' +
        ", parentFid='" + parentFid + '\'' +
        ", docType='" + docType + '\'' +
        ", spaceType='" + spaceType + '\'' +
        ", name='" + name + '\'' +
        ", ops='" + ops + '\'' +
        ", pendingOps='" + pendingOps + '\'' +
        '}';
  }
}
