package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * The sample shows creator and owner as string ids here, unlike the numeric ids in
 * DtoNoteCreateOrUpdate.
 */
public class DtoSearchItem extends BaseVo {

    /**
     * creator : 3586d8bf277a4331b8d5f6f09380eff3
     * owner : 3586d8bf277a4331b8d5f6f09380eff3
     * sourceType : 0
     * modifyTime : 1556679734571
     * createTime : 1556679603092
     * sourceId :
     * docType : mindmap
     * fid : 28a964fe42534ba78963cc0c5c953df5
     * type : 1
     * fileType : 1
     * spaceType : 0
     * suffix : .mind
     * content :
     * name : 无标题4
     */

    public String creator;
    public String owner;
    public int sourceType;
    public long modifyTime;
    public long createTime;
    public String sourceId;
    public String docType;
    public String fid;
    /**
     * topicType and fileType are boxed, so an absent value is null; the other ints default to 0.
     */
    public Integer topicType;
    public int type;
    public Integer fileType;
    public int spaceType;
    public String suffix;
    public String content;
    public String name;
    public boolean collection;
}
