/*
 * Describes one entry in the recycle bin: what was removed, by whom and when, plus its type codes,
 * its source and its picture.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class DtoRecycleItem extends BaseVo {
    public int type;
    public long remover;
    public int spaceType;
    public int collaborativeStatus;
    public String removerName;
    public String name;
    public String docType;
    public long removeTime;
    public String suffix;
    public int sourceType;
    public String picture;
    public String fid;
    public String sourceId;
    public int fileType;

    @Override
    public String toString() {
        return "DtoRecycleItem{" +
                "fid='" + fid + '\'' +
                ", name='" + name + '\'' +
                ", fileType=" + fileType +
                '}';
    }
}
