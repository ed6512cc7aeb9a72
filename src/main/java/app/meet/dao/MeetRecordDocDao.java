package app.meet.dao;

import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;

import io.reactivex.Observable;

import java.util.List;

public interface MeetRecordDocDao extends BaseDao<MeetRecordDocTb> {

    /**
     * Emits the uid's record documents, again each time the table changes.
     */
    Observable<List<MeetRecordDocTb>> observeByUid(long uid);

    Observable<List<MeetRecordDocTb>> observeByIds(List<String> ids);

    /**
     * Returns the count of rows changed.
     */
    int updateDocField(String id,String data);

    int deleteByRecordId(String recordId);

}
