/*
 * Flat search result record holding a file's ids, names, type codes, text content, timestamps as
 * long values, and collection flag.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

public class DtoSearchItem {
    public String fid;
    public String name;
    public String creator;
    public String owner;
    public int type;
    public String suffix;
    public String content;
    public long createTime;
    public long modifyTime;
    public int spaceType;
    /**
     * 自定义类型
     */
    public int sourceType;
    public String sourceId;
    public String docType;
    public int fileType;
    public boolean collection;
}
