/*
 * Implements the record-document DAO on a Room database. It maps MeetRecordDocTb objects to and
 * from rows of table_meet_record_doc. The constructor builds an insertion adapter, delete and
 * update adapters keyed on id, and two shared statements. Write methods bind their arguments, run
 * inside a transaction on __db, and return shared statements once they finish. Synchronous reads
 * map each row from a cursor and close the cursor before returning. The two observe methods wrap a
 * bound query in an RxRoom Observable that runs the query again whenever the table changes.
 */
package app.meet.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import android.database.Cursor;

import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every field is final and set once in the constructor, so the adapters and shared statements last
 * as long as this DAO and are reused on every call.
 */
public final class MeetRecordDocDaoImpl implements MeetRecordDocDao {
    /**
     * Every adapter, shared statement and query in this class runs against this database,
     * including the callables handed to RxRoom.
     */
    public final RoomDatabase __db;
    public final EntityDeletionOrUpdateAdapter<MeetRecordDocTb> __deletionAdapterOfMeetRecordDocTb;
    public final EntityInsertionAdapter<MeetRecordDocTb> __insertionAdapterOfMeetRecordDocTb;
    /**
     * A SharedSQLiteStatement compiles its SQL once and gives the compiled statement to one caller
     * at a time, so each acquire() below is paired with a release() in a finally block.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByRecordId;
    public final SharedSQLiteStatement __preparedStmtOfUpdateNameByRecordId;
    public final EntityDeletionOrUpdateAdapter<MeetRecordDocTb> __updateAdapterOfMeetRecordDocTb;

    public MeetRecordDocDaoImpl(RoomDatabase database) {
        this.__db = database;
        // INSERT OR REPLACE makes a row that breaks a uniqueness constraint replace the
        // conflicting row instead of failing, so inserting the same record again overwrites it
        // rather than throwing.
        this.__insertionAdapterOfMeetRecordDocTb = new EntityInsertionAdapter<MeetRecordDocTb>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_meet_record_doc` (`id`,`name`,`status`,`syncState`,`fid`,`uid`,`trans_type`,`audio_duration`,`object_id`,`retry`,`trans_fail_reason`,`create_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MeetRecordDocTb meetRecordDocTb) {
                String id = meetRecordDocTb.id;
                if (id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, id);
                }
                String name = meetRecordDocTb.name;
                if (name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, name);
                }
                statement.bindLong(3, meetRecordDocTb.status);
                statement.bindLong(4, meetRecordDocTb.syncState);
                String fid = meetRecordDocTb.fid;
                if (fid == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, fid);
                }
                statement.bindLong(6, meetRecordDocTb.uid);
                statement.bindLong(7, meetRecordDocTb.transType);
                statement.bindLong(8, meetRecordDocTb.audioDuration);
                String objectId = meetRecordDocTb.objectId;
                if (objectId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, objectId);
                }
                // true is written as 1 and false as 0; both cursor readers turn any nonzero value
                // back into true.
                statement.bindLong(10, meetRecordDocTb.retry ? 1L : 0L);
                String transFailReason = meetRecordDocTb.transFailReason;
                if (transFailReason == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, transFailReason);
                }
                statement.bindLong(12, meetRecordDocTb.createTime);
            }
        };
        // Only the entity's id is bound, so the other fields of the object passed in do not affect
        // which row is deleted. A null id binds NULL, and `id` = NULL matches no row in SQL.
        this.__deletionAdapterOfMeetRecordDocTb = new EntityDeletionOrUpdateAdapter<MeetRecordDocTb>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `table_meet_record_doc` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MeetRecordDocTb meetRecordDocTb) {
                if (meetRecordDocTb.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, meetRecordDocTb.id);
                }
            }
        };
        // UPDATE OR REPLACE rewrites all twelve columns of the row matched in the WHERE clause. If
        // the new values collide with another row on a uniqueness constraint, that other row is
        // removed instead of the update failing.
        this.__updateAdapterOfMeetRecordDocTb = new EntityDeletionOrUpdateAdapter<MeetRecordDocTb>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `table_meet_record_doc` SET `id` = ?,`name` = ?,`status` = ?,`syncState` = ?,`fid` = ?,`uid` = ?,`trans_type` = ?,`audio_duration` = ?,`object_id` = ?,`retry` = ?,`trans_fail_reason` = ?,`create_time` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MeetRecordDocTb meetRecordDocTb) {
                if (meetRecordDocTb.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, meetRecordDocTb.id);
                }
                if (meetRecordDocTb.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, meetRecordDocTb.name);
                }
                statement.bindLong(3, meetRecordDocTb.status);
                statement.bindLong(4, meetRecordDocTb.syncState);
                if (meetRecordDocTb.fid == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, meetRecordDocTb.fid);
                }
                statement.bindLong(6, meetRecordDocTb.uid);
                statement.bindLong(7, meetRecordDocTb.transType);
                statement.bindLong(8, meetRecordDocTb.audioDuration);
                if (meetRecordDocTb.objectId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, meetRecordDocTb.objectId);
                }
                statement.bindLong(10, meetRecordDocTb.retry ? 1L : 0L);
                if (meetRecordDocTb.transFailReason == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, meetRecordDocTb.transFailReason);
                }
                statement.bindLong(12, meetRecordDocTb.createTime);
                // Placeholder 13 is the WHERE key and repeats the same id bound at 1. The update
                // therefore targets the row that already has this id, and its id stays the same.
                if (meetRecordDocTb.id == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, meetRecordDocTb.id);
                }
            }
        };
        // Deletes rows by id without needing a whole entity. deleteByRecordId binds its single
        // argument to this statement.
        this.__preparedStmtOfDeleteByRecordId = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from table_meet_record_doc where id=?";
            }
        };
        // Changes only the name column. Placeholder 1 is the new name and placeholder 2 is the id,
        // which is why updateDocField binds its second argument first.
        this.__preparedStmtOfUpdateNameByRecordId = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update table_meet_record_doc set name=? where id=?";
            }
        };
    }

    /**
     * Returns an empty list because every column maps directly to a String, int, long or boolean
     * field, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Maps the current row; columns absent from the result (index -1) are left at their defaults.
    public final MeetRecordDocTb __entityCursorConverter(Cursor cursor) {
        // Column indexes are looked up by name on every call. This lets rawQuery map results whose
        // select list has any subset or order of columns.
        int idIndex = CursorUtil.getColumnIndex(cursor, "id");
        int nameIndex = CursorUtil.getColumnIndex(cursor, "name");
        int statusIndex = CursorUtil.getColumnIndex(cursor, "status");
        int syncStateIndex = CursorUtil.getColumnIndex(cursor, "syncState");
        int fidIndex = CursorUtil.getColumnIndex(cursor, "fid");
        int uidIndex = CursorUtil.getColumnIndex(cursor, "uid");
        int transTypeIndex = CursorUtil.getColumnIndex(cursor, "trans_type");
        int audioDurationIndex = CursorUtil.getColumnIndex(cursor, "audio_duration");
        int objectIdIndex = CursorUtil.getColumnIndex(cursor, "object_id");
        int retryIndex = CursorUtil.getColumnIndex(cursor, "retry");
        int transFailReasonIndex = CursorUtil.getColumnIndex(cursor, "trans_fail_reason");
        int createTimeIndex = CursorUtil.getColumnIndex(cursor, "create_time");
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
            // Any nonzero integer reads as true, which matches the 1/0 values written by the
            // adapters.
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
    public int queryInt(SupportSQLiteQuery query) {
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int deleteByRecordId(String recordId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByRecordId.acquire();
        if (recordId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, recordId);
        }
        // Sequence: begin the transaction, execute, mark it successful, then end it. If execution
        // throws, setTransactionSuccessful() is skipped and the end call rolls back.
        this.__db.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
            // Releasing hands the compiled statement back so the next call can reuse it instead of
            // compiling a fresh one. It sits in finally so a failed delete still gives the
            // statement back.
            this.__preparedStmtOfDeleteByRecordId.release(statement);
        }
    }

    @Override
    public List<MeetRecordDocTb> rawQuery(SupportSQLiteQuery query) {
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // The list is presized to the cursor's row count, so it does not grow while being
            // filled.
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
    public long insertOne(MeetRecordDocTb meetRecordDocTb) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The insert runs inside its own transaction and is committed only if
            // insertAndReturnId returns without throwing.
            long rowId = this.__insertionAdapterOfMeetRecordDocTb.insertAndReturnId(meetRecordDocTb);
            this.__db.setTransactionSuccessful();
            return rowId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteAllFromTable(String tableName) {
        // Delegates to the shared helper in BaseDao.DaoDefaults and passes this DAO and the table
        // name unchanged.
        return BaseDao.DaoDefaults.deleteAllFromTable(this, tableName);
    }

    @Override
    public List<MeetRecordDocTb> selectAllFromTable(String tableName) {
        return BaseDao.DaoDefaults.selectAllFromTable(this, tableName);
    }

    @Override
    public List<Long> insertAll(List<? extends MeetRecordDocTb> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            List<Long> ids = this.__insertionAdapterOfMeetRecordDocTb.insertAndReturnIdsList(list);
            this.__db.setTransactionSuccessful();
            return ids;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Observable<List<MeetRecordDocTb>> observeByIds(List<String> list) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("select * from table_meet_record_doc where fid in (");
        int size = list.size();
        // Appends one placeholder per fid.
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        // The argument count is size + 0 because the fids are the only placeholders in the
        // statement.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 0);
        // Binding indexes start at 1, which matches SQLite's numbering of placeholders; a null
        // element binds NULL and matches no row.
        int index = 1;
        for (String fid : list) {
            if (fid == null) {
                query.bindNull(index);
            } else {
                query.bindString(index, fid);
            }
            index++;
        }
        // RxRoom watches only table_meet_record_doc and calls this callable again after each
        // change. Every run reuses the same bound query object rather than building a new one.
        return RxRoom.createObservable(this.__db, new String[]{"table_meet_record_doc"}, new Callable<List<MeetRecordDocTb>>() {
            @Override
            public List<MeetRecordDocTb> call() throws Exception {
                Cursor cursor = DBUtil.query(MeetRecordDocDaoImpl.this.__db, query, false, null);
                try {
                    // Unlike rawQuery, this path uses getColumnIndexOrThrow, so a result missing
                    // any of the twelve columns makes the emission fail instead of leaving fields
                    // at their defaults.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    int syncStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "syncState");
                    int fidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fid");
                    int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                    int transTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trans_type");
                    int audioDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "audio_duration");
                    int objectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "object_id");
                    int retryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retry");
                    int transFailReasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trans_fail_reason");
                    int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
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
                query.release();
            }
        });
    }

    @Override
    public Observable<List<MeetRecordDocTb>> observeByUid(long uid) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from table_meet_record_doc where uid=?", 1);
        query.bindLong(1, uid);
        return RxRoom.createObservable(this.__db, new String[]{"table_meet_record_doc"}, new Callable<List<MeetRecordDocTb>>() {
            @Override
            public List<MeetRecordDocTb> call() throws Exception {
                Cursor cursor = DBUtil.query(MeetRecordDocDaoImpl.this.__db, query, false, null);
                try {
                    // getColumnIndexOrThrow requires all twelve columns in the select * result;
                    // the row mapping below matches the one in observeByIds.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    int syncStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "syncState");
                    int fidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fid");
                    int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
                    int transTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trans_type");
                    int audioDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "audio_duration");
                    int objectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "object_id");
                    int retryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "retry");
                    int transFailReasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trans_fail_reason");
                    int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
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
                query.release();
            }
        });
    }

    @Override
    public int updateDocField(String recordId, String name) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdateNameByRecordId.acquire();
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
        if (recordId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, recordId);
        }
        this.__db.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateNameByRecordId.release(statement);
        }
    }
}
