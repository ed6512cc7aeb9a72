package app.meet.dao;

import com.iflytek.sparkdoc.core.database.tables.room.MeetNoteCacheTb;

import java.util.List;

/**
 * DAO for cached meeting notes.
 */
public interface MeetNoteCacheDao extends BaseDao<MeetNoteCacheTb> {


    /**
     * 查询会议
     *
     * @return 会议笔记
     */
    List<MeetNoteCacheTb> findByTime(long time);

    /**
     * 查询会议
     *
     * @return 会议笔记
     */
    MeetNoteCacheTb findNote(String meetId);

    int deleteNote(String meetId);

    /**
     * meetNoteId selects the rows; the other values replace their columns.
     */
    int updateNote(String meetNoteId, String title, String pendingSpeakerName, String pendingContent, String pendingAnnotation, String snapshot);
}
