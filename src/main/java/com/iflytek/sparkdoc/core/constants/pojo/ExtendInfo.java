/*
 * Holds a user id and two string ids. The no-arg constructor leaves uid 0 and the strings null.
 * toString prints all three.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

public class ExtendInfo {
  public long uid;
  public String fid;
  public String objectId;

  public ExtendInfo() {
  }

  public ExtendInfo(long uid, String fid, String objectId) {
    this.uid = uid;
    this.fid = fid;
    this.objectId = objectId;
  }

  @Override
  public String toString() {
    return "ExtendInfo[ uid: " + this.uid + ", fid: " + this.fid + ", objectId: " + this.objectId + " ]";
  }
}
