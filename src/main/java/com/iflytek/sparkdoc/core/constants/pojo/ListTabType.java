/*
 * Int codes for the list tabs, plus a LinkedHashMap of their labels that keeps insertion order
 * from ALL to COLLECTION.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import java.util.LinkedHashMap;

public abstract class ListTabType {
  //全部
  public static final int ALL = 0;
  //我的所有
  public static final int MINE = 1;
  //我的协作
  public static final int COL = 2;
  //我创建的
  public static final int MINE_CREATE = 3;
  //我的收藏
  public static final int COLLECTION = 4;
  /**
   * FOLDER has no entry in VALUES, so VALUES.get(FOLDER) returns null.
   */
  public static final int FOLDER = 5;

  public static final LinkedHashMap<Integer, String> VALUES = new LinkedHashMap<>();

  static {
    VALUES.put(ALL, "全部");
    VALUES.put(MINE, "我所有的");
    VALUES.put(COL, "与我协作");
    VALUES.put(MINE_CREATE, "我创建的");
    VALUES.put(COLLECTION, "我的收藏");
  }

}
