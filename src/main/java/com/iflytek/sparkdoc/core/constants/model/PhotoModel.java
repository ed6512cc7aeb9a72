/*
 * One local picture for selection and preview: its path, thumbnail path, checked flag, size, and a
 * number that NumberComparator sorts by. Equality and hashing depend only on originalPath. As a
 * result, contains or remove on a list finds a picture by its path, whatever its checked state or
 * number. It is Serializable with a fixed serialVersionUID.
 */
package com.iflytek.sparkdoc.core.constants.model;

import java.io.Serializable;

/**
 * 本地图片的对象，用于选择图片后预览
 */
public class PhotoModel implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * 排序使用的
   */
  private int number;

  /**
   * 图片的路径
   */
  private String originalPath;
  private String thumPath;

  private boolean isChecked;
  private long imageSize;

  /**
   * @param originalPath 图片路径
   * @param isChecked    是否选中（在图片列表里，一个item一个对象，
   *                     所以只需知道model里是否选中即可）
   */
  public PhotoModel(String originalPath, boolean isChecked) {
    this.originalPath = originalPath;
    this.isChecked = isChecked;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) {
      return false;
    }

    if (!(obj instanceof PhotoModel)) {
      return false;
    }

    PhotoModel photoModel = (PhotoModel) obj;

    if (originalPath == null) {
      if (photoModel.originalPath != null) {
        return false;
      }
    } else if (!originalPath.equals(photoModel.originalPath)) {
      return false;
    }

    return true;
  }

  public long getImageSize() {
    return imageSize;
  }

  public int getNumber() {
    return number;
  }

  public String getOriginalPath() {
    return originalPath;
  }

  public String getThumbnailPath() {
    return thumPath;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((originalPath == null) ? 0 : originalPath.hashCode());
    return result;
  }

  public boolean isChecked() {
    return isChecked;
  }

  public void setChecked(boolean isChecked) {
    this.isChecked = isChecked;
  }

  public void setImageSize(long imageSize) {
    this.imageSize = imageSize;
  }


  public void setNumber(int number) {
    this.number = number;
  }

  public void setOriginalPath(String originalPath) {
    this.originalPath = originalPath;
  }

  public void setThumbnailPath(String thumPath) {
    this.thumPath = thumPath;
  }

  /**
   * Sets path, size and sort number; isChecked stays false and thumPath stays null.
   */
  public PhotoModel(String originalPath, long imageSize, int number) {
    super();
    this.originalPath = originalPath;
    this.imageSize = imageSize;
    this.number = number;
  }

  public PhotoModel(String originalPath) {
    this.originalPath = originalPath;
  }

  public PhotoModel() {
  }
}
