/*
 * Describes a note file through public fields: the ids of its creator, owner and modifier with
 * their display names, its parent folder, name and suffix, its type codes, its timestamps and its
 * flags.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class DtoNoteCreateOrUpdate extends BaseVo {

    /**
     * creator : 203
     * parentFid : 9de14df33472423f9ac8257525080521
     * name : 99999999
     * suffix :
     * owner : 203
     * sourceType : 0
     * sourceId :
     * docType : HTML_ATTACH
     * modifyTime : 1607331142061
     * fid : 28e1a915921840f1a7bfb8a0b2ce0778
     * createTime : 1607331142061
     * collaborativeStatus : 1
     * fileType : 1
     * collection : false
     * modifier : 203
     * role : OWNER
     * top : false
     */

    public long creator;
    /**
     * The long ids and times default to 0 when unset, like the int codes; the boolean flags
     * default to false.
     */
    public long createTime;
    public String creatorName;
    public String parentFid;
    public String modifierName;
    public String name;
    public String suffix;
    public String ownerName;
    public long owner;
    public String docType;
    public long modifyTime;
    public long modifier;
    public String fid;
    public int fileType;
    public int collaborativeStatus;
    public boolean collection;
    public String role;
    public boolean top;

    /**
     * sourceType : 0
     * sourceId :
     * type : 0
     */
    public int sourceType;
    public String sourceId;
    public int type;

    @Override
    public String toString() {
        return "DtoNoteCreateOrUpdate{" +
                "fid='" + fid + '\'' +
                ", name='" + name + '\'' +
                ", parentFid='" + parentFid + '\'' +
                ", creatorName='" + creatorName + '\'' +
                ", modifierName='" + modifierName + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", docType='" + docType + '\'' +
                ", fileType=" + fileType +
                '}';
    }
}
