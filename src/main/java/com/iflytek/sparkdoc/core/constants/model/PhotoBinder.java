/*
 * Keeps the photo list shown before preview so the preview can reuse it. getInstance creates one
 * instance lazily. The list is static and shared.
 */
package com.iflytek.sparkdoc.core.constants.model;

import java.util.ArrayList;

/**
 * 存储预览前的全部照片列表，预览时无需重新获取
 */
public class PhotoBinder {

  public static PhotoBinder photoBinder = null;
  /**
   * Stays null until the first setModel call, so getModel returns null before then and an empty
   * list after clearModels.
   */
  private static ArrayList<PhotoModel> models;

  public static PhotoBinder getInstance() {
    if (photoBinder == null) {
      photoBinder = new PhotoBinder();
    }
    return photoBinder;
  }

  /**
   * 清理model数据（只是清空列表，列表本身仍保留）
   */
  public void clearModels() {
    if (null != models) {
      models.clear();
    }
  }

  public ArrayList<PhotoModel> getModel() {
    return models;
  }

  /**
   * Copies the elements into the binder's own list, so later changes to the caller's list do not
   * alter it. A null list makes addAll throw NullPointerException.
   */
  public void setModel(ArrayList<PhotoModel> list) {
    if (models == null) models = new ArrayList<>();
    models.clear();
    models.addAll(list);
  }
}
