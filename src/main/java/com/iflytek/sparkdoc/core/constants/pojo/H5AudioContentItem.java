/*
 * One transcript entry: speaker name and icon id, text, an annotation, and start and end times.
 * Each time is held twice, as a string (startTime, endTime) and as a long (startTimeL, endTimeL),
 * and nothing here keeps the two in step.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class H5AudioContentItem extends BaseVo {
  public String id;
  public String speakerName;
  public int speakerIcon;
  public String content;
  public String annotation;
  public String startTime;
  public long startTimeL;
  public String endTime;
  public long endTimeL;

  @Override
  public String toString() {
    return "H5AudioContentItem{"
        + "id='" + id + '\''
        + ", speakerName='" + speakerName + '\''
        + ", speakerIcon=" + speakerIcon
        + ", content='" + content + '\''
        + ", annotation='" + annotation + '\''
        + ", startTime='" + startTime + '\''
        + ", startTimeL=" + startTimeL
        + ", endTime='" + endTime + '\''
        + ", endTimeL=" + endTimeL
        + '}';
  }
}
