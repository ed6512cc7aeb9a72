/*
 * Integer codes for list tabs, plus VALUES, which maps codes to display labels in insertion order
 * ALL, MINE, COL, MINE_CREATE, COLLECTION. FOLDER has no label, so VALUES.get(FOLDER) returns
 * null.
 */
package com.iflytek.sparkdoc.core.constants;

import java.util.LinkedHashMap;

public abstract class TabType {
    public static final int ALL = 0;
    public static final int MINE = 1;
    public static final int COL = 2;
    public static final int MINE_CREATE = 3;
    public static final int COLLECTION = 4;
    public static final int FOLDER = 5;

    public static final LinkedHashMap<Integer, String> VALUES = new LinkedHashMap<Integer, String>();

    static {
        VALUES.put(ALL, "全部");
        VALUES.put(MINE, "我所有的");
        VALUES.put(COL, "与我协作");
        VALUES.put(MINE_CREATE, "我创建的");
        VALUES.put(COLLECTION, "我的收藏");
    }
}
