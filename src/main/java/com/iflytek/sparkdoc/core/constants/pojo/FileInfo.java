package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import app.util.CommonUtils;

import java.io.File;

public class FileInfo extends BaseVo {
  public String ext;
  public long length;
  public String fileName;
  public String content;

  public FileInfo(String ext, long length, String fileName) {
    this.ext = ext;
    this.length = length;
    this.fileName = fileName;
  }

  public FileInfo() {
    length = 0;
  }

  public String getFormatFileSize() {
    return CommonUtils.formatFileSize(length);
  }

  /**
   * With no dot, pos is -1, so ext becomes the whole name uppercased and the name is kept whole.
   * For example, "a.b.txt" gives ext "TXT" and the name "a.b".
   */
  public static FileInfo fromFile(File file) {
    FileInfo fileInfo = new FileInfo();
    String tmpName = file.getName();
    int pos = tmpName.lastIndexOf(".");
    fileInfo.ext = tmpName.substring(pos + 1).toUpperCase();
    fileInfo.length = file.length();
    fileInfo.fileName = pos >= 0 ? tmpName.substring(0, pos) : tmpName;
    return fileInfo;
  }

  /**
   * Length is 0 because only the text content is held, not a file.
   */
  public static FileInfo fromMaterialDoc(String fileName, String content) {
    FileInfo fileInfo = new FileInfo();
    fileInfo.ext = "DOCX";
    fileInfo.length = 0;
    fileInfo.content = content;
    fileInfo.fileName = fileName;
    return fileInfo;
  }

  @Override
  public String toString() {
    return "FileInfo{" +
      "ext='" + ext + '\'' +
      ", length=" + length +
      ", fileName='" + fileName + '\'' +
      '}';
  }
}
