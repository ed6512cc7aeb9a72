/*
 * Wraps one row of a mention suggestion list, where type tells which of title, userInfo or fsItem
 * is filled. Each factory sets type and one payload, and also sets keyword for contacts and
 * documents. The other fields are left null.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;

public class MentionItem {

    public static final int TYPE_TITLE = 0x1001;

    public static final int TYPE_CONTACTS = 0x1002;

    public static final int TYPE_DOCUMENT = 0x1003;

    public int type;

    public String title;

    public MentionUserInfo userInfo;

    public FsItem fsItem;

    public String keyword;

    /**
     * keyword stays null for title rows.
     */
    public static MentionItem fromTitle(String title) {
        MentionItem item = new MentionItem();
        item.type = TYPE_TITLE;
        item.title = title;
        return item;
    }

    public static MentionItem fromMentionUserInfo(MentionUserInfo userInfo, String keyword) {
        MentionItem item = new MentionItem();
        item.type = TYPE_CONTACTS;
        item.userInfo = userInfo;
        item.keyword = keyword;
        return item;
    }

    public static MentionItem fromFsItem(FsItem fsItem, String keyword) {
        MentionItem item = new MentionItem();
        item.type = TYPE_DOCUMENT;
        item.fsItem = fsItem;
        item.keyword = keyword;
        return item;
    }
}
