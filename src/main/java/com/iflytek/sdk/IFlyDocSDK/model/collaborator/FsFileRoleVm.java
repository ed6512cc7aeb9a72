/*
 * Binds a role to a file for a user who is identified either by uid or by mobile.
 */
package com.iflytek.sdk.IFlyDocSDK.model.collaborator;

public class FsFileRoleVm {
  public FsFileRoleVm(String fid, long uid, String role) {
    this.fid = fid;
    this.uid = uid;
    this.role = role;
  }

  /**
   * This form leaves uid at 0, and the uid form leaves mobile null.
   */
  public FsFileRoleVm(String fid, String mobile, String role) {
    this.fid = fid;
    this.mobile = mobile;
    this.role = role;
  }

  public long uid;
  public String mobile;
  public String fid;
  public String role;

}
