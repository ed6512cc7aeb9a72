/*
 * Turns list rows into either a date heading or a file entry, told apart by type (TYPE_TITLE 101
 * or TYPE_CONTENT 102). fromDate fills only timeFormat, so heading rows leave fsItem and fsItem1
 * null. fromFsItem keeps the database row and also builds an FsItem copy through getDtoFsItem.
 */
package com.iflytek.sparkdoc.core.constants.pojo;

import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import java.util.ArrayList;
import java.util.List;

public class DesktopItem {

    /**
     * 时间
     */
    public static final int TYPE_TITLE = 101;

    /**
     * 文件详情
     */
    public static final int TYPE_CONTENT = 102;

    /**
     * 日期格式化
     */
    public String timeFormat;

    /**
     * The database row, set only on TYPE_CONTENT items.
     */
    public FsItemTb fsItem;

    /**
     * Dto传输类
     */
    public FsItem fsItem1;

    /**
     * 列表中的item类型
     */
    public int type;

    public static DesktopItem fromDate(String time) {
        DesktopItem item = new DesktopItem();
        item.type = TYPE_TITLE;
        item.timeFormat = time;
        return item;
    }

    public static DesktopItem fromFsItem(FsItemTb child) {
        DesktopItem item = new DesktopItem();
        item.type = TYPE_CONTENT;
        item.fsItem = child;
        item.fsItem1 =getDtoFsItem(child);
        return item;
    }

    /**
     * 将realm对象转化为dto对象
     */
    public static FsItem getDtoFsItem(FsItemTb child){
        // Copies each field through its getter into a new FsItem. A null child throws
        // NullPointerException at the first getter.
        FsItem fsItem = new FsItem();
        fsItem.fid = child.getFid();
        fsItem.name = child.getName();
        fsItem.parentFid = child.getParentFid();
        fsItem.createTime = child.getCreateTime();
        fsItem.modifyTime = child.getModifyTime();
        fsItem.creator = child.getCreator();
        fsItem.creatorName = child.getCreatorName();
        fsItem.owner = child.getOwner();
        fsItem.ownerName = child.getOwnerName();
        fsItem.docType = child.getDocType();
        fsItem.type = child.getType();
        fsItem.sourceType = child.getSourceType();
        fsItem.sourceId = child.getSourceId();
        fsItem.suffix = child.getSuffix();
        fsItem.fileType = child.getFileType();
        fsItem.collaborativeStatus = child.getCollaborativeStatus();
        fsItem.role = child.getRole();
        fsItem.collection = child.isCollection();
        fsItem.top = child.isTop();
        return fsItem;
    }
    /**
     * Converts rows in list order. An empty list gives an empty list, and a null list throws
     * NullPointerException.
     */
    public static List<FsItem> getDtoListFsItem(List<FsItemTb> list){
       List <FsItem> fsItems = new ArrayList<>();
       for(FsItemTb item : list){
           fsItems.add(getDtoFsItem(item));
        }
       return fsItems;
    }

}
