package app.meet.dao;

import a1.b0_2;
import a1.u_2;
import a1.x_2;
import a1.y_2;

import android.database.Cursor;

import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;

import d1.l_2;
import d1.m_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style DAO for table_meet_record_doc. Each write runs inside its own transaction, and each
 * observe method re-runs its query whenever that table changes.
 */
public final class MeetRecordDocDaoImpl implements MeetRecordDocDao {
    public final u_2 __db;
    public final a1.h_2<MeetRecordDocTb> __deletionAdapterOfMeetRecordDocTb;
    public final a1.i_2<MeetRecordDocTb> __insertionAdapterOfMeetRecordDocTb;
    public final b0_2 __preparedStmtOfDeleteByRecordId;
    public final b0_2 __preparedStmtOfUpdateNameByRecordId;
    public final a1.h_2<MeetRecordDocTb> __updateAdapterOfMeetRecordDocTb;

    public MeetRecordDocDaoImpl(u_2 database) {
        this.__db = database;
        // INSERT OR REPLACE means a row whose id already exists is overwritten, not rejected.
        // Inserting the same record twice leaves one row.
        this.__insertionAdapterOfMeetRecordDocTb = new a1.i_2<MeetRecordDocTb>(database) {
            @Override
            public String e() {
                return "INSERT OR REPLACE INTO `table_meet_record_doc` (`id`,`name`,`status`,`syncState`,`fid`,`uid`,`trans_type`,`audio_duration`,`object_id`,`retry`,`trans_fail_reason`,`create_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void i(m_2 statement, MeetRecordDocTb meetRecordDocTb) {
                String id = meetRecordDocTb.id;
                if (id == null) {
                    statement.x(1);
                } else {
                    statement.c(1, id);
                }
                String name = meetRecordDocTb.name;
                if (name == null) {
                    statement.x(2);
                } else {
                    statement.c(2, name);
                }
                // status and syncState are bound as integers with no null check, so they always
                // store a value.
                statement.m(3, meetRecordDocTb.status);
                statement.m(4, meetRecordDocTb.syncState);
                String fid = meetRecordDocTb.fid;
                if (fid == null) {
                    statement.x(5);
                } else {
                    statement.c(5, fid);
                }
                statement.m(6, meetRecordDocTb.uid);
                statement.m(7, meetRecordDocTb.transType);
                statement.m(8, meetRecordDocTb.audioDuration);
                String objectId = meetRecordDocTb.objectId;
                if (objectId == null) {
                    statement.x(9);
                } else {
                    statement.c(9, objectId);
                }
                // The boolean is stored as 1 or 0. The readers map any non-zero value back to
                // true.
                statement.m(10, meetRecordDocTb.retry ? 1L : 0L);
                String transFailReason = meetRecordDocTb.transFailReason;
                if (transFailReason == null) {
                    statement.x(11);
                } else {
                    statement.c(11, transFailReason);
                }
                statement.m(12, meetRecordDocTb.createTime);
            }
        };
        // Matches rows on id alone, so only the entity's id needs to be set for a delete.
        this.__deletionAdapterOfMeetRecordDocTb = new a1.h_2<MeetRecordDocTb>(database) {
            @Override
            public String e() {
                return "DELETE FROM `table_meet_record_doc` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfMeetRecordDocTb = new a1.h_2<MeetRecordDocTb>(database) {
            @Override
            public String e() {
                // The thirteenth placeholder is the WHERE id. It holds the old id, so a row can be
                // matched and given a new id in one statement. OR REPLACE lets that new id
                // overwrite a conflicting row.
                return "UPDATE OR REPLACE `table_meet_record_doc` SET `id` = ?,`name` = ?,`status` = ?,`syncState` = ?,`fid` = ?,`uid` = ?,`trans_type` = ?,`audio_duration` = ?,`object_id` = ?,`retry` = ?,`trans_fail_reason` = ?,`create_time` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfDeleteByRecordId = new b0_2(database) {
            @Override
            public String e() {
                // Hand-written delete used by deleteByRecordId. It binds only the id.
                return "delete from table_meet_record_doc where id=?";
            }
        };
        this.__preparedStmtOfUpdateNameByRecordId = new b0_2(database) {
            @Override
            public String e() {
                // Changes only the name column. Placeholder 1 is the name and placeholder 2 is the
                // id, which is the reverse of the method's parameter order.
                return "update table_meet_record_doc set name=? where id=?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Maps the current row; columns absent from the result (index -1) are left at their defaults.
    public final MeetRecordDocTb __entityCursorConverter(Cursor cursor) {
        // This lookup returns -1 when the column is missing, so queries that select only some
        // columns still map.
        int idIndex = c1.a_2.c(cursor, "id");
        int nameIndex = c1.a_2.c(cursor, "name");
        int statusIndex = c1.a_2.c(cursor, "status");
        int syncStateIndex = c1.a_2.c(cursor, "syncState");
        int fidIndex = c1.a_2.c(cursor, "fid");
        int uidIndex = c1.a_2.c(cursor, "uid");
        int transTypeIndex = c1.a_2.c(cursor, "trans_type");
        int audioDurationIndex = c1.a_2.c(cursor, "audio_duration");
        int objectIdIndex = c1.a_2.c(cursor, "object_id");
        int retryIndex = c1.a_2.c(cursor, "retry");
        int transFailReasonIndex = c1.a_2.c(cursor, "trans_fail_reason");
        int createTimeIndex = c1.a_2.c(cursor, "create_time");
        MeetRecordDocTb meetRecordDocTb = new MeetRecordDocTb();
        if (idIndex != -1) {
            if (cursor.isNull(idIndex)) {
                meetRecordDocTb.id = null;
            } else {
                meetRecordDocTb.id = cursor.getString(idIndex);
            }
        }
        if (nameIndex != -1) {
            if (cursor.isNull(nameIndex)) {
                meetRecordDocTb.name = null;
            } else {
                meetRecordDocTb.name = cursor.getString(nameIndex);
            }
        }
        if (statusIndex != -1) {
            // A NULL in an integer column reads as 0 here, because getInt has no null check.
            meetRecordDocTb.status = cursor.getInt(statusIndex);
        }
        if (syncStateIndex != -1) {
            meetRecordDocTb.syncState = cursor.getInt(syncStateIndex);
        }
        if (fidIndex != -1) {
            if (cursor.isNull(fidIndex)) {
                meetRecordDocTb.fid = null;
            } else {
                meetRecordDocTb.fid = cursor.getString(fidIndex);
            }
        }
        if (uidIndex != -1) {
            meetRecordDocTb.uid = cursor.getLong(uidIndex);
        }
        if (transTypeIndex != -1) {
            meetRecordDocTb.transType = cursor.getInt(transTypeIndex);
        }
        if (audioDurationIndex != -1) {
            meetRecordDocTb.audioDuration = cursor.getLong(audioDurationIndex);
        }
        if (objectIdIndex != -1) {
            if (cursor.isNull(objectIdIndex)) {
                meetRecordDocTb.objectId = null;
            } else {
                meetRecordDocTb.objectId = cursor.getString(objectIdIndex);
            }
        }
        if (retryIndex != -1) {
            meetRecordDocTb.retry = cursor.getInt(retryIndex) != 0;
        }
        if (transFailReasonIndex != -1) {
            if (cursor.isNull(transFailReasonIndex)) {
                meetRecordDocTb.transFailReason = null;
            } else {
                meetRecordDocTb.transFailReason = cursor.getString(transFailReasonIndex);
            }
        }
        if (createTimeIndex != -1) {
            meetRecordDocTb.createTime = cursor.getLong(createTimeIndex);
        }
        return meetRecordDocTb;
    }

    @Override
    public int countRows(l_2 query) {
        this.__db.d();
        Cursor cursor = c1.b_2.b(this.__db, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int deleteByRecordId(String recordId) {
        this.__db.d();
        // The statement is shared and reused. It is released in the finally block, so it is always
        // handed back, even when execution throws.
        m_2 statement = this.__preparedStmtOfDeleteByRecordId.b();
        if (recordId == null) {
            statement.x(1);
        } else {
            statement.c(1, recordId);
        }
        // Sequence: begin the transaction, execute, mark it successful, then end it. If execution
        // throws, B() is skipped and the end call rolls back.
        this.__db.e();
        try {
            // Returns the number of rows deleted. It is 0 when no row has this id.
            int count = statement.g();
            this.__db.B();
            return count;
        } finally {
            this.__db.j();
            this.__preparedStmtOfDeleteByRecordId.h(statement);
        }
    }

    @Override
    public List<MeetRecordDocTb> findByQuery(l_2 query) {
        this.__db.d();
        Cursor cursor = c1.b_2.b(this.__db, query, false, null);
        try {
            // getCount sizes the list up front, so the list holds exactly one entry per row.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(__entityCursorConverter(cursor));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<Long> insertAll(List<? extends MeetRecordDocTb> list) {
        this.__db.d();
        this.__db.e();
        try {
            List<Long> ids = this.__insertionAdapterOfMeetRecordDocTb.k(list);
            this.__db.B();
            return ids;
        } finally {
            this.__db.j();
        }
    }

    @Override
    public x9.i_2<List<MeetRecordDocTb>> observeByIds(List<String> list) {
        // Builds "... where fid in (?,?,?)" for three fids. An empty list gives "in ()", which
        // matches nothing.
        StringBuilder builder = c1.d_2.b();
        builder.append("select * from table_meet_record_doc where fid in (");
        int size = list.size();
        // Appends one placeholder per fid.
        c1.d_2.a(builder, size);
        builder.append(")");
        // The placeholder count must equal the list size, or binding below goes out of range.
        final x_2 query = x_2.d(builder.toString(), size + 0);
        int index = 1;
        for (String fid : list) {
            // A null fid is bound as SQL NULL. In SQL, IN never matches NULL, so that entry
            // selects no rows.
            if (fid == null) {
                query.x(index);
            } else {
                query.c(index, fid);
            }
            index++;
        }
        // The query is bound once, here. Every re-run on a table change reuses the same arguments.
        return y_2.a(this.__db, false, new String[]{"table_meet_record_doc"}, new Callable<List<MeetRecordDocTb>>() {
            @Override
            public List<MeetRecordDocTb> call() throws Exception {
                Cursor cursor = c1.b_2.b(MeetRecordDocDaoImpl.this.__db, query, false, null);
                try {
                    // This lookup differs from the one in __entityCursorConverter: these columns
                    // are expected to exist because the query is select *.
                    int idIndex = c1.a_2.d(cursor, "id");
                    int nameIndex = c1.a_2.d(cursor, "name");
                    int statusIndex = c1.a_2.d(cursor, "status");
                    int syncStateIndex = c1.a_2.d(cursor, "syncState");
                    int fidIndex = c1.a_2.d(cursor, "fid");
                    int uidIndex = c1.a_2.d(cursor, "uid");
                    int transTypeIndex = c1.a_2.d(cursor, "trans_type");
                    int audioDurationIndex = c1.a_2.d(cursor, "audio_duration");
                    int objectIdIndex = c1.a_2.d(cursor, "object_id");
                    int retryIndex = c1.a_2.d(cursor, "retry");
                    int transFailReasonIndex = c1.a_2.d(cursor, "trans_fail_reason");
                    int createTimeIndex = c1.a_2.d(cursor, "create_time");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        MeetRecordDocTb meetRecordDocTb = new MeetRecordDocTb();
                        if (cursor.isNull(idIndex)) {
                            meetRecordDocTb.id = null;
                        } else {
                            meetRecordDocTb.id = cursor.getString(idIndex);
                        }
                        if (cursor.isNull(nameIndex)) {
                            meetRecordDocTb.name = null;
                        } else {
                            meetRecordDocTb.name = cursor.getString(nameIndex);
                        }
                        meetRecordDocTb.status = cursor.getInt(statusIndex);
                        meetRecordDocTb.syncState = cursor.getInt(syncStateIndex);
                        if (cursor.isNull(fidIndex)) {
                            meetRecordDocTb.fid = null;
                        } else {
                            meetRecordDocTb.fid = cursor.getString(fidIndex);
                        }
                        meetRecordDocTb.uid = cursor.getLong(uidIndex);
                        meetRecordDocTb.transType = cursor.getInt(transTypeIndex);
                        meetRecordDocTb.audioDuration = cursor.getLong(audioDurationIndex);
                        if (cursor.isNull(objectIdIndex)) {
                            meetRecordDocTb.objectId = null;
                        } else {
                            meetRecordDocTb.objectId = cursor.getString(objectIdIndex);
                        }
                        meetRecordDocTb.retry = cursor.getInt(retryIndex) != 0;
                        if (cursor.isNull(transFailReasonIndex)) {
                            meetRecordDocTb.transFailReason = null;
                        } else {
                            meetRecordDocTb.transFailReason = cursor.getString(transFailReasonIndex);
                        }
                        meetRecordDocTb.createTime = cursor.getLong(createTimeIndex);
                        arrayList.add(meetRecordDocTb);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            // The query is released only once this callable is no longer reachable.
            @Override
            public void finalize() {
                query.l();
            }
        });
    }

    @Override
    public x9.i_2<List<MeetRecordDocTb>> observeByUid(long uid) {
        // The uid is bound as an integer once, and every re-run on a table change uses that same
        // value.
        final x_2 query = x_2.d("select * from table_meet_record_doc where uid=?", 1);
        query.m(1, uid);
        return y_2.a(this.__db, false, new String[]{"table_meet_record_doc"}, new Callable<List<MeetRecordDocTb>>() {
            @Override
            public List<MeetRecordDocTb> call() throws Exception {
                Cursor cursor = c1.b_2.b(MeetRecordDocDaoImpl.this.__db, query, false, null);
                try {
                    int idIndex = c1.a_2.d(cursor, "id");
                    int nameIndex = c1.a_2.d(cursor, "name");
                    int statusIndex = c1.a_2.d(cursor, "status");
                    int syncStateIndex = c1.a_2.d(cursor, "syncState");
                    int fidIndex = c1.a_2.d(cursor, "fid");
                    int uidIndex = c1.a_2.d(cursor, "uid");
                    int transTypeIndex = c1.a_2.d(cursor, "trans_type");
                    int audioDurationIndex = c1.a_2.d(cursor, "audio_duration");
                    int objectIdIndex = c1.a_2.d(cursor, "object_id");
                    int retryIndex = c1.a_2.d(cursor, "retry");
                    int transFailReasonIndex = c1.a_2.d(cursor, "trans_fail_reason");
                    int createTimeIndex = c1.a_2.d(cursor, "create_time");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        MeetRecordDocTb meetRecordDocTb = new MeetRecordDocTb();
                        if (cursor.isNull(idIndex)) {
                            meetRecordDocTb.id = null;
                        } else {
                            meetRecordDocTb.id = cursor.getString(idIndex);
                        }
                        if (cursor.isNull(nameIndex)) {
                            meetRecordDocTb.name = null;
                        } else {
                            meetRecordDocTb.name = cursor.getString(nameIndex);
                        }
                        meetRecordDocTb.status = cursor.getInt(statusIndex);
                        meetRecordDocTb.syncState = cursor.getInt(syncStateIndex);
                        if (cursor.isNull(fidIndex)) {
                            meetRecordDocTb.fid = null;
                        } else {
                            meetRecordDocTb.fid = cursor.getString(fidIndex);
                        }
                        meetRecordDocTb.uid = cursor.getLong(uidIndex);
                        meetRecordDocTb.transType = cursor.getInt(transTypeIndex);
                        meetRecordDocTb.audioDuration = cursor.getLong(audioDurationIndex);
                        if (cursor.isNull(objectIdIndex)) {
                            meetRecordDocTb.objectId = null;
                        } else {
                            meetRecordDocTb.objectId = cursor.getString(objectIdIndex);
                        }
                        meetRecordDocTb.retry = cursor.getInt(retryIndex) != 0;
                        if (cursor.isNull(transFailReasonIndex)) {
                            meetRecordDocTb.transFailReason = null;
                        } else {
                            meetRecordDocTb.transFailReason = cursor.getString(transFailReasonIndex);
                        }
                        meetRecordDocTb.createTime = cursor.getLong(createTimeIndex);
                        arrayList.add(meetRecordDocTb);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            // The query is released only once this callable is no longer reachable.
            @Override
            public void finalize() {
                query.l();
            }
        });
    }

    @Override
    public int updateDocField(String recordId, String name) {
        this.__db.d();
        m_2 statement = this.__preparedStmtOfUpdateNameByRecordId.b();
        if (name == null) {
            statement.x(1);
        } else {
            statement.c(1, name);
        }
        if (recordId == null) {
            statement.x(2);
        } else {
            statement.c(2, recordId);
        }
        this.__db.e();
        try {
            // Returns the number of rows changed. It is 0 when no row has this id.
            int count = statement.g();
            this.__db.B();
            return count;
        } finally {
            this.__db.j();
            this.__preparedStmtOfUpdateNameByRecordId.h(statement);
        }
    }
}
