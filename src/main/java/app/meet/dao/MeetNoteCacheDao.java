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
     * Parameters bind in the order shown, with meetId selecting the row.
     */
    int updateNote(String title,  String updateTime, String content, String textContent, String contentSync, String meetId);
}
