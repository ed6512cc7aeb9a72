package com.iflytek.sparkdoc.core.database.tables.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

/**
 * 会议摘要内容缓存到本地表
 */
@Entity(tableName = MeetSummaryCacheTb.TABLE_NAME, primaryKeys = {"uid", "meetSummaryId"})
public class MeetSummaryCacheTb extends BaseVo {
    public static final String TABLE_NAME = "table_meet_summary_cache";

    // Together with uid this forms the composite key, one cache row per user and summary.
    @NonNull
    public String meetSummaryId;
    public long uid;
    public int id;

    // These hold content pending addition to the summary, kept until it is applied.
    public String pendingPara;
    public String pendingAbstract;
    public String pendingSpeaker;
    public String pendingTodo;
}
