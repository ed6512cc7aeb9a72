/*
 * Implements MeetSummaryCacheDao on Room, mapping MeetSummaryCacheTb objects to rows of
 * table_meet_summary_cache that carry an integer id. Inserts go through an adapter that lets
 * SQLite assign the id for new entities. Deletes and updates of pending text run shared statements
 * keyed by meet_summary_id inside transactions on __db. Every lookup is synchronous:
 * findBySummaryId returns the first match or null, while findByUid and rawQuery return lists. Each
 * cursor is closed before the method returns.
 */
package app.meet.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import com.iflytek.sparkdoc.core.database.tables.room.MeetSummaryCacheTb;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MeetSummaryCacheDaoImpl implements MeetSummaryCacheDao {
    public final RoomDatabase __db;
    public final EntityDeletionOrUpdateAdapter<MeetSummaryCacheTb> __deletionAdapterOfMeetSummaryCacheTb;
    public final EntityInsertionAdapter<MeetSummaryCacheTb> __insertionAdapterOfMeetSummaryCacheTb;
    /**
     * These two statements select rows by meet_summary_id rather than by id, for callers that know
     * only the summary id.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByMeetSummaryId;
    public final SharedSQLiteStatement __preparedStmtOfUpdatePending;
    public final EntityDeletionOrUpdateAdapter<MeetSummaryCacheTb> __updateAdapterOfMeetSummaryCacheTb;

    public MeetSummaryCacheDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfMeetSummaryCacheTb = new EntityInsertionAdapter<MeetSummaryCacheTb>(database) {
            // An id of 0 is inserted as null so that SQLite assigns a new one.
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_meet_summary_cache` (`id`,`meet_summary_id`,`uid`,`pending_speaker`,`pending_para`,`pending_abstract`,`pending_todo`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MeetSummaryCacheTb meetSummaryCacheTb) {
                // With id 0, nullif(0, 0) yields NULL and the database assigns the id. With id 7,
                // nullif(7, 0) yields 7, and OR REPLACE overwrites any conflicting row instead of
                // failing.
                statement.bindLong(1, meetSummaryCacheTb.id);
                String meetSummaryId = meetSummaryCacheTb.meetSummaryId;
                if (meetSummaryId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, meetSummaryId);
                }
                statement.bindLong(3, meetSummaryCacheTb.uid);
                String pendingSpeaker = meetSummaryCacheTb.pendingSpeaker;
                if (pendingSpeaker == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, pendingSpeaker);
                }
                String pendingPara = meetSummaryCacheTb.pendingPara;
                if (pendingPara == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, pendingPara);
                }
                String pendingAbstract = meetSummaryCacheTb.pendingAbstract;
                if (pendingAbstract == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, pendingAbstract);
                }
                String pendingTodo = meetSummaryCacheTb.pendingTodo;
                if (pendingTodo == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, pendingTodo);
                }
            }
        };
        // Deletes by integer id, so only the id of the entity passed in decides which row goes.
        this.__deletionAdapterOfMeetSummaryCacheTb = new EntityDeletionOrUpdateAdapter<MeetSummaryCacheTb>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `table_meet_summary_cache` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MeetSummaryCacheTb meetSummaryCacheTb) {
                statement.bindLong(1, meetSummaryCacheTb.id);
            }
        };
        // Rewrites all seven columns of the row whose id matches. If the new values collide with
        // another row on a uniqueness constraint, that other row is removed instead of the update
        // failing.
        this.__updateAdapterOfMeetSummaryCacheTb = new EntityDeletionOrUpdateAdapter<MeetSummaryCacheTb>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `table_meet_summary_cache` SET `id` = ?,`meet_summary_id` = ?,`uid` = ?,`pending_speaker` = ?,`pending_para` = ?,`pending_abstract` = ?,`pending_todo` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MeetSummaryCacheTb meetSummaryCacheTb) {
                statement.bindLong(1, meetSummaryCacheTb.id);
                if (meetSummaryCacheTb.meetSummaryId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, meetSummaryCacheTb.meetSummaryId);
                }
                statement.bindLong(3, meetSummaryCacheTb.uid);
                if (meetSummaryCacheTb.pendingSpeaker == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, meetSummaryCacheTb.pendingSpeaker);
                }
                if (meetSummaryCacheTb.pendingPara == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, meetSummaryCacheTb.pendingPara);
                }
                if (meetSummaryCacheTb.pendingAbstract == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, meetSummaryCacheTb.pendingAbstract);
                }
                if (meetSummaryCacheTb.pendingTodo == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, meetSummaryCacheTb.pendingTodo);
                }
                // Placeholder 8 repeats the id as the WHERE key, so the row keeps the same id
                // after the update.
                statement.bindLong(8, meetSummaryCacheTb.id);
            }
        };
        this.__preparedStmtOfUpdatePending = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "update table_meet_summary_cache set pending_abstract=?,pending_speaker=?,pending_para=?,pending_todo=? where meet_summary_id=?";
            }
        };
        // Removes every row that shares the given meet_summary_id, not only the first one.
        this.__preparedStmtOfDeleteByMeetSummaryId = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from table_meet_summary_cache where meet_summary_id=?";
            }
        };
    }

    /**
     * Returns an empty list because every column maps directly to an int, long or String field.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Maps the current row; columns absent from the result (index -1) are left at their defaults.
    public final MeetSummaryCacheTb __entityCursorConverter(Cursor cursor) {
        // Indexes are looked up by name on every call, because this converter serves rawQuery,
        // whose select list can leave out or reorder columns.
        int idIndex = CursorUtil.getColumnIndex(cursor, "id");
        int meetSummaryIdIndex = CursorUtil.getColumnIndex(cursor, "meet_summary_id");
        int uidIndex = CursorUtil.getColumnIndex(cursor, "uid");
        int pendingSpeakerIndex = CursorUtil.getColumnIndex(cursor, "pending_speaker");
        int pendingParaIndex = CursorUtil.getColumnIndex(cursor, "pending_para");
        int pendingAbstractIndex = CursorUtil.getColumnIndex(cursor, "pending_abstract");
        int pendingTodoIndex = CursorUtil.getColumnIndex(cursor, "pending_todo");
        MeetSummaryCacheTb meetSummaryCacheTb = new MeetSummaryCacheTb();
        if (idIndex != -1) {
            // id is read with getInt while uid below is read with getLong.
            meetSummaryCacheTb.id = cursor.getInt(idIndex);
        }
        if (meetSummaryIdIndex != -1) {
            if (cursor.isNull(meetSummaryIdIndex)) {
                meetSummaryCacheTb.meetSummaryId = null;
            } else {
                meetSummaryCacheTb.meetSummaryId = cursor.getString(meetSummaryIdIndex);
            }
        }
        if (uidIndex != -1) {
            meetSummaryCacheTb.uid = cursor.getLong(uidIndex);
        }
        if (pendingSpeakerIndex != -1) {
            if (cursor.isNull(pendingSpeakerIndex)) {
                meetSummaryCacheTb.pendingSpeaker = null;
            } else {
                meetSummaryCacheTb.pendingSpeaker = cursor.getString(pendingSpeakerIndex);
            }
        }
        if (pendingParaIndex != -1) {
            if (cursor.isNull(pendingParaIndex)) {
                meetSummaryCacheTb.pendingPara = null;
            } else {
                meetSummaryCacheTb.pendingPara = cursor.getString(pendingParaIndex);
            }
        }
        if (pendingAbstractIndex != -1) {
            if (cursor.isNull(pendingAbstractIndex)) {
                meetSummaryCacheTb.pendingAbstract = null;
            } else {
                meetSummaryCacheTb.pendingAbstract = cursor.getString(pendingAbstractIndex);
            }
        }
        if (pendingTodoIndex != -1) {
            if (cursor.isNull(pendingTodoIndex)) {
                meetSummaryCacheTb.pendingTodo = null;
            } else {
                meetSummaryCacheTb.pendingTodo = cursor.getString(pendingTodoIndex);
            }
        }
        return meetSummaryCacheTb;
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
    public int deleteByMeetSummaryId(String meetSummaryId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByMeetSummaryId.acquire();
        if (meetSummaryId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, meetSummaryId);
        }
        // Sequence: begin the transaction, execute, mark it successful, then end it. A throw skips
        // setTransactionSuccessful(), so the delete rolls back.
        this.__db.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
            // Releasing in finally hands the compiled statement back for reuse even when the
            // delete throws.
            this.__preparedStmtOfDeleteByMeetSummaryId.release(statement);
        }
    }

    @Override
    public List<MeetSummaryCacheTb> rawQuery(SupportSQLiteQuery query) {
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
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
    public MeetSummaryCacheTb findBySummaryId(String meetSummaryId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from table_meet_summary_cache where meet_summary_id=?", 1);
        if (meetSummaryId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, meetSummaryId);
        }
        this.__db.assertNotSuspendingTransaction();
        // Stays null unless moveToFirst finds a row.
        MeetSummaryCacheTb meetSummaryCacheTb = null;
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // These lookups throw if the select * result lacks any of the seven columns, instead
            // of leaving defaults as the converter does.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int meetSummaryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meet_summary_id");
            int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            int pendingSpeakerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pending_speaker");
            int pendingParaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pending_para");
            int pendingAbstractIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pending_abstract");
            int pendingTodoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pending_todo");
            if (cursor.moveToFirst()) {
                MeetSummaryCacheTb entity = new MeetSummaryCacheTb();
                entity.id = cursor.getInt(idIndex);
                // Text columns keep SQL NULL as a null field, while numeric columns are read
                // directly from the cursor.
                if (cursor.isNull(meetSummaryIdIndex)) {
                    entity.meetSummaryId = null;
                } else {
                    entity.meetSummaryId = cursor.getString(meetSummaryIdIndex);
                }
                entity.uid = cursor.getLong(uidIndex);
                if (cursor.isNull(pendingSpeakerIndex)) {
                    entity.pendingSpeaker = null;
                } else {
                    entity.pendingSpeaker = cursor.getString(pendingSpeakerIndex);
                }
                if (cursor.isNull(pendingParaIndex)) {
                    entity.pendingPara = null;
                } else {
                    entity.pendingPara = cursor.getString(pendingParaIndex);
                }
                if (cursor.isNull(pendingAbstractIndex)) {
                    entity.pendingAbstract = null;
                } else {
                    entity.pendingAbstract = cursor.getString(pendingAbstractIndex);
                }
                if (cursor.isNull(pendingTodoIndex)) {
                    entity.pendingTodo = null;
                } else {
                    entity.pendingTodo = cursor.getString(pendingTodoIndex);
                }
                meetSummaryCacheTb = entity;
            }
            return meetSummaryCacheTb;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<MeetSummaryCacheTb> findByUid(long uid) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from table_meet_summary_cache where uid=?", 1);
        query.bindLong(1, uid);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int meetSummaryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "meet_summary_id");
            int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
            int pendingSpeakerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pending_speaker");
            int pendingParaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pending_para");
            int pendingAbstractIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pending_abstract");
            int pendingTodoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pending_todo");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                MeetSummaryCacheTb meetSummaryCacheTb = new MeetSummaryCacheTb();
                // Each row gets a fresh entity, mapped field by field in the same way as
                // findBySummaryId.
                meetSummaryCacheTb.id = cursor.getInt(idIndex);
                if (cursor.isNull(meetSummaryIdIndex)) {
                    meetSummaryCacheTb.meetSummaryId = null;
                } else {
                    meetSummaryCacheTb.meetSummaryId = cursor.getString(meetSummaryIdIndex);
                }
                meetSummaryCacheTb.uid = cursor.getLong(uidIndex);
                if (cursor.isNull(pendingSpeakerIndex)) {
                    meetSummaryCacheTb.pendingSpeaker = null;
                } else {
                    meetSummaryCacheTb.pendingSpeaker = cursor.getString(pendingSpeakerIndex);
                }
                if (cursor.isNull(pendingParaIndex)) {
                    meetSummaryCacheTb.pendingPara = null;
                } else {
                    meetSummaryCacheTb.pendingPara = cursor.getString(pendingParaIndex);
                }
                if (cursor.isNull(pendingAbstractIndex)) {
                    meetSummaryCacheTb.pendingAbstract = null;
                } else {
                    meetSummaryCacheTb.pendingAbstract = cursor.getString(pendingAbstractIndex);
                }
                if (cursor.isNull(pendingTodoIndex)) {
                    meetSummaryCacheTb.pendingTodo = null;
                } else {
                    meetSummaryCacheTb.pendingTodo = cursor.getString(pendingTodoIndex);
                }
                arrayList.add(meetSummaryCacheTb);
            }
            return arrayList;
        } finally {
            cursor.close();
            // The query goes back to the pool after the cursor closes, whether the mapping
            // finished or threw.
            query.release();
        }
    }

    @Override
    public long insertOne(MeetSummaryCacheTb meetSummaryCacheTb) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long rowId = this.__insertionAdapterOfMeetSummaryCacheTb.insertAndReturnId(meetSummaryCacheTb);
            this.__db.setTransactionSuccessful();
            return rowId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<Long> insertAll(List<? extends MeetSummaryCacheTb> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            List<Long> ids = this.__insertionAdapterOfMeetSummaryCacheTb.insertAndReturnIdsList(list);
            this.__db.setTransactionSuccessful();
            return ids;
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
    public List<MeetSummaryCacheTb> selectAllFromTable(String tableName) {
        return BaseDao.DaoDefaults.selectAllFromTable(this, tableName);
    }

    @Override
    public int updatePending(String meetSummaryId, String pendingAbstract, String pendingSpeaker, String pendingPara, String pendingTodo) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdatePending.acquire();
        if (pendingAbstract == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, pendingAbstract);
        }
        if (pendingSpeaker == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, pendingSpeaker);
        }
        if (pendingPara == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, pendingPara);
        }
        if (pendingTodo == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, pendingTodo);
        }
        if (meetSummaryId == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, meetSummaryId);
        }
        this.__db.beginTransaction();
        try {
            int count = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
            // Releasing in finally hands the statement back for the next update, even if
            // executeUpdateDelete throws.
            this.__preparedStmtOfUpdatePending.release(statement);
        }
    }
}
