/*
 * Declares the summary-cache lookups and changes on top of BaseDao: delete, list and single lookup
 * by summary id or uid, and an update of the pending text fields.
 */
package app.meet.dao;

import com.iflytek.sparkdoc.core.database.tables.room.MeetSummaryCacheTb;

import java.util.List;

public interface MeetSummaryCacheDao extends BaseDao<MeetSummaryCacheTb> {
    int deleteByMeetSummaryId(String meetSummaryId);

    List<MeetSummaryCacheTb> findByUid(long uid);

    MeetSummaryCacheTb findBySummaryId(String meetSummaryId);

    int updatePending(String meetSummaryId, String pendingAbstract, String pendingSpeaker, String pendingPara, String pendingTodo);
}
