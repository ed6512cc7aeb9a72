/*
 * Data access for meeting audio import records in table_meet_audio_import_info. getAll and
 * clearAll pass the fixed table name to the table-wide helpers, and the other methods look up or
 * change one row by id.
 */
package app.meet.dao;

import com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb;

import java.util.List;

public interface MeetAudioImportDao extends BaseDao<MeetAudioImportInfoTb> {


    /**
     * 查询所有导入记录
     */
    default List<MeetAudioImportInfoTb> getAll() {
        return selectAllFromTable("table_meet_audio_import_info");
    }

    MeetAudioImportInfoTb findById( String id);

    int deleteById( String id);

    default void clearAll() {
        deleteAllFromTable("table_meet_audio_import_info");
    }



    int updateUploadInfo(String uploadInfo, String id);


    int updateFail(boolean fail, String id);

    int updateProgress(int progress, String id);
}
