/*
 * Holds one annotation on a file, plus the extra fields a reply carries. Its identity is based
 * only on id.
 */
package com.iflytek.sdk.IFlyDocSDK.model.annotation;

import android.text.TextUtils;

import java.util.List;

public class Annotation {
  public String id;
  public String fid;
  public String annotationGid;

  public String content;
  public long createTime;
  public long creator;
  public String creatorName;
  public String headPhotoUrl;

  // 下面用于回复功能
  public String rootId;
  public String replyUsername;
  public long replyUid;
  public List<Object> ops;

  /**
   * Two annotations are equal only when they have the same runtime class and their ids match
   * through TextUtils.equals. Two objects with null ids therefore count as equal, and content,
   * creator and every other field are ignored.
   */
  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (obj.getClass() != this.getClass()) {
      return false;
    }
    Annotation annotation = (Annotation) obj;
    return TextUtils.equals(id, annotation.id);
  }

  /**
   * Prints every field as name: value inside brackets, except ops, which is left out. Null strings
   * print as null.
   */
  @Override public String toString() {
    final StringBuilder sb = new StringBuilder("[");
    sb.append("id: ").append(id);
    sb.append(", fid: ").append(fid);
    sb.append(", annotationGid: ").append(annotationGid);
    sb.append(", content: ").append(content);
    sb.append(", createTime: ").append(createTime);
    sb.append(", creator: ").append(creator);
    sb.append(", creatorName: ").append(creatorName);
    sb.append(", headPhotoUrl: ").append(headPhotoUrl);
    sb.append(", rootId: ").append(rootId);
    sb.append(", replyUsername: ").append(replyUsername);
    sb.append(", replyUid: ").append(replyUid);
    sb.append(']');
    return sb.toString();
  }
}
