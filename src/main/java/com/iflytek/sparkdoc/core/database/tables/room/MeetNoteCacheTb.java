package com.iflytek.sparkdoc.core.database.tables.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * 会议笔记内容缓存到本地表
 */
@Entity(tableName = MeetNoteCacheTb.TABLE_NAME,
        indices = {@Index(value = "meet_note_id", name = "idx_meet_note_id")})
public class MeetNoteCacheTb extends BaseVo {
    public static final String TABLE_NAME = "table_meet_note_cache";

    // The index on this column is not unique, so nothing in the table stops several rows from
    // sharing a note id.
    @ColumnInfo(name = "meet_note_id")
    public String meetNoteId;
    public long uid;
    // The row key; a row inserted with id 0 gets the next one from SQLite.
    @PrimaryKey(autoGenerate = true)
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
    @ColumnInfo(name = "pending_speaker_name")
    public String pendingSpeakerName;

    /**
     * 还未添加到文件的备注名称
     */
    @ColumnInfo(name = "pending_annotation")
    public String pendingAnnotation;

    /**
     * 低版本服务器未添加到文档的内容，高版本生效
     */
    @ColumnInfo(name = "pending_content")
    public String pendingContent;


    // Only the note id, uid and title are printed; the snapshot and pending text are left out.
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
