/*
 * Bundles a file id, a title and a space type into a Serializable object, built through
 * createDefaultInstance or through the setters.
 */
package com.iflytek.sdk.IFlyDocSDK.model.fs;

import java.io.Serializable;

/**
 * 统一跳转数据传递
 */
public class FsPostData implements Serializable {

  public String fid;
  public String title;
  public int spaceType;

  /**
   * Fills all three fields through the setters in one call. No value is checked, so null fid or
   * title and any spaceType, not only 1 or 2, are stored as given.
   */
  public static FsPostData createDefaultInstance(String fid, String title, int spaceType) {
    FsPostData postData = new FsPostData();
    postData.setFid(fid);
    postData.setTitle(title);
    postData.setSpaceType(spaceType);
    return postData;
  }

  public String getFid() {
    return fid;
  }

  public int getSpaceType() {
    return spaceType;
  }

  public String getTitle() {
    return title;
  }

  public void setFid(String fid) {
    this.fid = fid;
  }

  public void setSpaceType(int spaceType) {
    this.spaceType = spaceType;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
