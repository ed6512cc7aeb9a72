package app.meet.dao;

import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;

import java.util.List;

public interface MeetRecordDocDao extends BaseDao<MeetRecordDocTb> {

    /**
     * Emits the uid's record documents through the x9.i_2 type.
     */
    x9.i_2<List<MeetRecordDocTb>> observeByUid(long uid);

    x9.i_2<List<MeetRecordDocTb>> observeByIds(List<String> ids);

    /**
     * Returns the count of rows changed.
     */
    int updateDocField(String id,String data);

    int deleteByRecordId(String recordId);

}
