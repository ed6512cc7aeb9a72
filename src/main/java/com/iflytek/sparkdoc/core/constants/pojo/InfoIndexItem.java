/*
 * One indexed chunk: its document and chunk ids, title, content, a double score, and reference
 * source and URLs.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class InfoIndexItem extends BaseVo {
  public String docId;
  public String chunkId;
  public String title;
  public String content;
  public double score;
  public String referenceSource;
  public String referenceUrl;
  /**
   * toString leaves this field out and prints only referenceUrl.
   */
  public String url;

  @Override
  public String toString() {
    return "InfoIndexItem{" +
      "docId='" + docId + '\'' +
      ", chunkId='" + chunkId + '\'' +
      ", title='" + title + '\'' +
      ", content='" + content + '\'' +
      ", score=" + score +
      ", referenceSource='" + referenceSource + '\'' +
      ", referenceUrl='" + referenceUrl + '\'' +
      '}';
  }
}
