/*
 * Holds one role entry with the same fields as Collaborator.Control.
 */
package com.iflytek.sdk.IFlyDocSDK.model.collaborator;

/**
 * 上游可控制角色
 */
public class UpperRole {

  public String id;
  public String type;
  public String controlRole;
  public String role;
  public String describe;
  public int sort;
  public String createTime;
}
