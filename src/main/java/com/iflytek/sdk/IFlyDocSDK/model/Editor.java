/*
 * Describes one collaborator in a document: identity, avatar, cursor colour and current selection,
 * with the selection held as a RangeBean of start index and length. Every field is public and is
 * also reachable through plain getters and setters, so both routes read and write the same state.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

public class Editor {
    /**
     * 光标颜色，HEX string，#ffff00
     */
    public String color;
    /**
     *文档id
     */
    public String documentId;
    /**
     *头像url
     */
    public String headPhotoUrl;
    /**
     *主键id
     */
    public String id;
    /**
     *用户名
     */
    public String name;
    /**
     *选中区间
     */
    public RangeBean range;
    /**
     *用户id
     */
    public String uid;


    public String getColor() {
        return color;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public RangeBean getRange() {
        return range;
    }

    public String getUid() {
        return uid;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRange(RangeBean range) {
        this.range = range;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Leaves out color and range, so two editors that differ only in cursor colour or selection
     * print the same text.
     */
    @Override
    public String toString() {
        return "Editor{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", uid='" + uid + '\'' +
                ", headPhotoUrl='" + headPhotoUrl + '\'' +
                ", documentId='" + documentId + '\'' +
                '}';
    }

    /**
     * A selection with index 5 and length 3 covers positions 5, 6 and 7; a length of 0 marks an
     * empty selection at index. Both values are 0 until set.
     */
    public static class RangeBean {
        /**
         *起始位置
         */
        public int index;
        /**
         *选中长度
         */
        public int length;

        public int getIndex() {
            return index;
        }

        public int getLength() {
            return length;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }
}
