/*
 * Pairs a found file with a selection flag for search results.
 */
package com.iflytek.sparkdoc.fileexplore;

import java.io.File;

public class FileItem {

  public File target;

  /**
   * 是否被选择状态
   */
  public boolean isSelect;

  public FileItem(File file){
    target = file;
  }
}
