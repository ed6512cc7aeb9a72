/*
 * Carries the ids of a changed annotation, an operateType string and the full Annotation as
 * detail.
 */
package com.iflytek.sdk.IFlyDocSDK.model.annotation;

/**
 * 标注变更(添加、修改、删除)数据类
 */
public class AnnotationChange {
  public String id;
  public String fid;
  public String annotationGid;
  public String operateType;
  public Annotation detail;
}
