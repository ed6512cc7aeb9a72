package com.iflytek.sparkdoc.core.database.tables.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * 会议摘要内容缓存到本地表
 */
@Entity(tableName = MeetSummaryCacheTb.TABLE_NAME,
        indices = {@Index(value = "meet_summary_id", name = "idx_meet_summary_id")})
public class MeetSummaryCacheTb extends BaseVo {
    public static final String TABLE_NAME = "table_meet_summary_cache";

    // @NonNull makes this column NOT NULL, so every row must name its summary before insert.
    @NonNull
    @ColumnInfo(name = "meet_summary_id")
    public String meetSummaryId;
    public long uid;
    // The row key; a row inserted with id 0 gets the next one from SQLite.
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "pending_para")
    public String pendingPara;
    @ColumnInfo(name = "pending_abstract")
    public String pendingAbstract;
    @ColumnInfo(name = "pending_speaker")
    public String pendingSpeaker;
    @ColumnInfo(name = "pending_todo")
    public String pendingTodo;
}
