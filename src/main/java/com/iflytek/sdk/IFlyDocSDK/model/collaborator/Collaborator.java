/*
 * Describes one collaborator on a file: identity, contact, role, an isMine flag and a list of
 * Control entries.
 */
package com.iflytek.sdk.IFlyDocSDK.model.collaborator;

import java.util.List;

public class Collaborator {

  public Long uid;
  public String mobile;
  public String nickName;
  public String headPhotoUrl;
  public String fid;
  public String describe;
  public String role;
  public String modifyTime;
  public List<Control> control;
  public boolean isMine;

  /**
   * Control has exactly the same fields as UpperRole.
   */
  public static class Control{
    public String id;
    public String type;
    public String controlRole;
    public String role;
    public String describe;
    public int sort;
    public String createTime;
  }
}
