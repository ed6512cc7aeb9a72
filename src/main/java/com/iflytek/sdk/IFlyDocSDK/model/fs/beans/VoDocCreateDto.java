/*
 * Request data for creating a document, with ops prefilled so that a new document starts with a
 * single insert.
 */
package com.iflytek.sdk.IFlyDocSDK.model.fs.beans;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class VoDocCreateDto extends BaseVo {
  /**文件夹ID,创建在根目录下时传入0*/
  public String parentFid;
  /**文档类型, 目前支持 shorthand-速记 note-文字文档  sheet-表格文档*/
  public String docType;
  /**文档后缀, 目前不用传*/
  public String suffix;
  /**文档名称*/
  public String name;
  /**默认文档数据*/
  public JsonArray ops;
  //topicType：1--正常文档；10--会议室文档
  public Integer topicType;
  // 空间类型：1-我的空间；2-团队空间
  public int spaceType;

  /**
   * Parses a one-element array holding one insert operation whose text is a newline. Gson's
   * JsonParser parses leniently, which lets the single-quoted keys and values through. Callers may
   * replace ops afterwards.
   */
  public VoDocCreateDto() {
    JsonParser parser = new JsonParser();
    JsonArray array_default = parser.parse("[{'insert':'\n'}]").getAsJsonArray();
    ops = array_default;
  }

  /**
   * Leaves out topicType.
   */
  @Override
  public String toString() {
    return "VoDocCreateDto{" +
        "parentFid='" + parentFid + '\'' +
        ", docType='" + docType + '\'' +
        ", suffix='" + suffix + '\'' +
        ", name='" + name + '\'' +
        ", ops='" + ops + '\'' +
        ", spaceType=" + spaceType +
        '}';
  }
}
