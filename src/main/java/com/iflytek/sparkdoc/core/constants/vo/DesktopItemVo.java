/*
 * Row model for a desktop list: either a date title row or a content row. fromDate sets TYPE_TITLE
 * and only timeFormat. fromFsItem sets TYPE_CONTENT and stores the table row together with an
 * FsItem built from it. getDtoFsItem copies fields one at a time, and getDtoListFsItem maps a list
 * in order.
 */
package com.iflytek.sparkdoc.core.constants.vo;

import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import java.util.ArrayList;
import java.util.List;

public class DesktopItemVo {
    /**
     * Title rows leave both item fields null; content rows leave timeFormat null.
     */
    public static final int TYPE_TITLE = 0x65;
    public static final int TYPE_CONTENT = 0x66;
    public String timeFormat;

    public FsItemTb fsItem;

    /**
     * Built from fsItem when the row is made, so later changes to the table row do not reach it.
     */
    public FsItem fsItem1;

    public int type;

    public static DesktopItemVo fromDate(String timeFormat) {
        DesktopItemVo itemVo = new DesktopItemVo();
        itemVo.type = TYPE_TITLE;
        itemVo.timeFormat = timeFormat;
        return itemVo;
    }

    public static DesktopItemVo fromFsItem(FsItemTb fsItemTb) {
        DesktopItemVo itemVo = new DesktopItemVo();
        itemVo.type = TYPE_CONTENT;
        itemVo.fsItem = fsItemTb;
        itemVo.fsItem1 = getDtoFsItem(fsItemTb);
        return itemVo;
    }

    /**
     * Builds a new FsItem by assigning each value from the row at call time; a null row throws
     * NullPointerException.
     */
    public static FsItem getDtoFsItem(FsItemTb fsItemTb) {
        FsItem item = new FsItem();
        item.fid = fsItemTb.getFid();
        item.name = fsItemTb.getName();
        item.parentFid = fsItemTb.getParentFid();
        item.createTime = fsItemTb.getCreateTime();
        item.modifyTime = fsItemTb.getModifyTime();
        item.creator = fsItemTb.getCreator();
        item.creatorName = fsItemTb.getCreatorName();
        item.owner = fsItemTb.getOwner();
        item.ownerName = fsItemTb.getOwnerName();
        item.docType = fsItemTb.getDocType();
        item.type = fsItemTb.getType();
        item.sourceType = fsItemTb.getSourceType();
        item.sourceId = fsItemTb.getSourceId();
        item.suffix = fsItemTb.getSuffix();
        item.fileType = fsItemTb.getFileType();
        item.collaborativeStatus = fsItemTb.getCollaborativeStatus();
        item.role = fsItemTb.getRole();
        item.collection = fsItemTb.isCollection();
        item.top = fsItemTb.isTop();
        return item;
    }

    /**
     * Keeps input order; an empty list gives an empty list and a null list throws.
     */
    public static List<FsItem> getDtoListFsItem(List<FsItemTb> fsItemTb) {
        List<FsItem> list = new ArrayList<>();
        for (FsItemTb item : fsItemTb) {
            list.add(getDtoFsItem(item));
        }
        return list;
    }
}
