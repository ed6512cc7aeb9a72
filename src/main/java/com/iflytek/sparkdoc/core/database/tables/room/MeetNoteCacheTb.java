package com.iflytek.sparkdoc.core.database.tables.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * 会议笔记内容缓存到本地表
 */
@Entity(tableName = MeetNoteCacheTb.TABLE_NAME, primaryKeys = {"uid", "meetNoteId"})
public class MeetNoteCacheTb extends BaseVo {
    public static final String TABLE_NAME = "table_meet_note_cache";

    // Together with uid this forms the composite key, so each user holds at most one cache row per
    // note.
    @NonNull
    public String meetNoteId;
    public long uid;
    // id is not part of the primary key; rows are keyed only by uid and meetNoteId.
    public int id;

    /**
     * 最后一次保存的文档内容
     */
    public String snapshot;

    /**
     * 未保存的标题
     */
    public String title;

    /**
     * 还未添加到文件的说话人名称
     */
    public String pendingSpeakerName;

    /**
     * 还未添加到文件的备注名称
     */
    public String pendingAnnotation;

    /**
     * 低版本服务器未添加到文档的内容，高版本生效
     */
    public String pendingContent;


    @NonNull
    @Override
    public String toString() {
        return "MeetNoteCacheTb{" +
                "meetNoteId='" + meetNoteId + '\'' +
                ", uid=" + uid +
                ", title='" + title + '\'' +
                '}';
    }

}
