package app.meet.dao;

import a1.b0_2;
import a1.u_2;
import a1.x_2;

import android.database.Cursor;

import com.iflytek.sparkdoc.core.database.tables.room.MeetSummaryCacheTb;

import d1.l_2;
import d1.m_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room-style DAO for table_meet_summary_cache. The id column is an integer that SQLite assigns
 * when an entity's id is 0.
 */
public final class MeetSummaryCacheDaoImpl implements MeetSummaryCacheDao {
    public final u_2 __db;
    public final a1.h_2<MeetSummaryCacheTb> __deletionAdapterOfMeetSummaryCacheTb;
    public final a1.i_2<MeetSummaryCacheTb> __insertionAdapterOfMeetSummaryCacheTb;
    public final b0_2 __preparedStmtOfDeleteByMeetSummaryId;
    public final b0_2 __preparedStmtOfUpdatePending;
    public final a1.h_2<MeetSummaryCacheTb> __updateAdapterOfMeetSummaryCacheTb;

    public MeetSummaryCacheDaoImpl(u_2 database) {
        this.__db = database;
        this.__insertionAdapterOfMeetSummaryCacheTb = new a1.i_2<MeetSummaryCacheTb>(database) {
            // An id of 0 is inserted as null so that SQLite assigns a new one.
            @Override
            public String e() {
                // Because the id is replaced, inserting an existing non-zero id overwrites that
                // row. A duplicate meet_summary_id with id 0 adds a second row.
                return "INSERT OR REPLACE INTO `table_meet_summary_cache` (`id`,`meet_summary_id`,`uid`,`pending_speaker`,`pending_para`,`pending_abstract`,`pending_todo`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void i(m_2 statement, MeetSummaryCacheTb meetSummaryCacheTb) {
                // The id is always bound as a number. Binding 0 becomes NULL through nullif.
                statement.m(1, meetSummaryCacheTb.id);
                String meetSummaryId = meetSummaryCacheTb.meetSummaryId;
                if (meetSummaryId == null) {
                    statement.x(2);
                } else {
                    statement.c(2, meetSummaryId);
                }
                statement.m(3, meetSummaryCacheTb.uid);
                String pendingSpeaker = meetSummaryCacheTb.pendingSpeaker;
                if (pendingSpeaker == null) {
                    statement.x(4);
                } else {
                    statement.c(4, pendingSpeaker);
                }
                String pendingPara = meetSummaryCacheTb.pendingPara;
                if (pendingPara == null) {
                    statement.x(5);
                } else {
                    statement.c(5, pendingPara);
                }
                String pendingAbstract = meetSummaryCacheTb.pendingAbstract;
                if (pendingAbstract == null) {
                    statement.x(6);
                } else {
                    statement.c(6, pendingAbstract);
                }
                String pendingTodo = meetSummaryCacheTb.pendingTodo;
                if (pendingTodo == null) {
                    statement.x(7);
                } else {
                    statement.c(7, pendingTodo);
                }
            }
        };
        this.__deletionAdapterOfMeetSummaryCacheTb = new a1.h_2<MeetSummaryCacheTb>(database) {
            @Override
            public String e() {
                return "DELETE FROM `table_meet_summary_cache` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfMeetSummaryCacheTb = new a1.h_2<MeetSummaryCacheTb>(database) {
            @Override
            public String e() {
                return "UPDATE OR REPLACE `table_meet_summary_cache` SET `id` = ?,`meet_summary_id` = ?,`uid` = ?,`pending_speaker` = ?,`pending_para` = ?,`pending_abstract` = ?,`pending_todo` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfUpdatePending = new b0_2(database) {
            @Override
            public String e() {
                // The abstract column comes first here, and the summary id is placeholder 5. Every
                // row with that summary id is updated.
                return "update table_meet_summary_cache set pending_abstract=?,pending_speaker=?,pending_para=?,pending_todo=? where meet_summary_id=?";
            }
        };
        this.__preparedStmtOfDeleteByMeetSummaryId = new b0_2(database) {
            @Override
            public String e() {
                return "delete from table_meet_summary_cache where meet_summary_id=?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Maps the current row; columns absent from the result (index -1) are left at their defaults.
    public final MeetSummaryCacheTb __entityCursorConverter(Cursor cursor) {
        int idIndex = c1.a_2.c(cursor, "id");
        int meetSummaryIdIndex = c1.a_2.c(cursor, "meet_summary_id");
        int uidIndex = c1.a_2.c(cursor, "uid");
        int pendingSpeakerIndex = c1.a_2.c(cursor, "pending_speaker");
        int pendingParaIndex = c1.a_2.c(cursor, "pending_para");
        int pendingAbstractIndex = c1.a_2.c(cursor, "pending_abstract");
        int pendingTodoIndex = c1.a_2.c(cursor, "pending_todo");
        MeetSummaryCacheTb meetSummaryCacheTb = new MeetSummaryCacheTb();
        if (idIndex != -1) {
            // An id column holding NULL reads as 0.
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
    public int countRows(l_2 query) {
        this.__db.d();
        Cursor cursor = c1.b_2.b(this.__db, query, false, null);
        try {
            // Expects a query whose first column is a count. An empty result yields 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int deleteByMeetSummaryId(String meetSummaryId) {
        this.__db.d();
        // The statement is reused and is released in the finally block whether or not execution
        // succeeds.
        m_2 statement = this.__preparedStmtOfDeleteByMeetSummaryId.b();
        if (meetSummaryId == null) {
            statement.x(1);
        } else {
            statement.c(1, meetSummaryId);
        }
        // Sequence: begin the transaction, execute, mark it successful, then end it. A throw skips
        // B(), so the delete rolls back.
        this.__db.e();
        try {
            int count = statement.g();
            this.__db.B();
            return count;
        } finally {
            this.__db.j();
            this.__preparedStmtOfDeleteByMeetSummaryId.h(statement);
        }
    }

    @Override
    public List<MeetSummaryCacheTb> findByQuery(l_2 query) {
        this.__db.d();
        Cursor cursor = c1.b_2.b(this.__db, query, false, null);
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
        // Only the first matching row is read. Any other rows with the same summary id are
        // ignored.
        x_2 query = x_2.d("select * from table_meet_summary_cache where meet_summary_id=?", 1);
        if (meetSummaryId == null) {
            query.x(1);
        } else {
            query.c(1, meetSummaryId);
        }
        this.__db.d();
        // Stays null when no row matches, so callers must handle a null result.
        MeetSummaryCacheTb meetSummaryCacheTb = null;
        Cursor cursor = c1.b_2.b(this.__db, query, false, null);
        try {
            int idIndex = c1.a_2.d(cursor, "id");
            int meetSummaryIdIndex = c1.a_2.d(cursor, "meet_summary_id");
            int uidIndex = c1.a_2.d(cursor, "uid");
            int pendingSpeakerIndex = c1.a_2.d(cursor, "pending_speaker");
            int pendingParaIndex = c1.a_2.d(cursor, "pending_para");
            int pendingAbstractIndex = c1.a_2.d(cursor, "pending_abstract");
            int pendingTodoIndex = c1.a_2.d(cursor, "pending_todo");
            if (cursor.moveToFirst()) {
                MeetSummaryCacheTb entity = new MeetSummaryCacheTb();
                entity.id = cursor.getInt(idIndex);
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
            // This query is created per call, so it is released along with the cursor.
            query.l();
        }
    }

    @Override
    public List<MeetSummaryCacheTb> findByUid(long uid) {
        // Returns every cached row for the uid. If there are none, the list is empty.
        x_2 query = x_2.d("select * from table_meet_summary_cache where uid=?", 1);
        query.m(1, uid);
        this.__db.d();
        Cursor cursor = c1.b_2.b(this.__db, query, false, null);
        try {
            int idIndex = c1.a_2.d(cursor, "id");
            int meetSummaryIdIndex = c1.a_2.d(cursor, "meet_summary_id");
            int uidIndex = c1.a_2.d(cursor, "uid");
            int pendingSpeakerIndex = c1.a_2.d(cursor, "pending_speaker");
            int pendingParaIndex = c1.a_2.d(cursor, "pending_para");
            int pendingAbstractIndex = c1.a_2.d(cursor, "pending_abstract");
            int pendingTodoIndex = c1.a_2.d(cursor, "pending_todo");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                MeetSummaryCacheTb meetSummaryCacheTb = new MeetSummaryCacheTb();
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
            query.l();
        }
    }

    @Override
    public long insert(MeetSummaryCacheTb meetSummaryCacheTb) {
        this.__db.d();
        this.__db.e();
        try {
            long rowId = this.__insertionAdapterOfMeetSummaryCacheTb.j(meetSummaryCacheTb);
            this.__db.B();
            return rowId;
        } finally {
            this.__db.j();
        }
    }

    @Override
    public int updatePending(String meetSummaryId, String pendingAbstract, String pendingSpeaker, String pendingPara, String pendingTodo) {
        this.__db.d();
        m_2 statement = this.__preparedStmtOfUpdatePending.b();
        if (pendingAbstract == null) {
            statement.x(1);
        } else {
            statement.c(1, pendingAbstract);
        }
        if (pendingSpeaker == null) {
            statement.x(2);
        } else {
            statement.c(2, pendingSpeaker);
        }
        if (pendingPara == null) {
            statement.x(3);
        } else {
            statement.c(3, pendingPara);
        }
        if (pendingTodo == null) {
            statement.x(4);
        } else {
            statement.c(4, pendingTodo);
        }
        if (meetSummaryId == null) {
            statement.x(5);
        } else {
            statement.c(5, meetSummaryId);
        }
        this.__db.e();
        try {
            // Returns the number of rows updated. It is 0 when no row has this summary id, and in
            // that case no row is created.
            int count = statement.g();
            this.__db.B();
            return count;
        } finally {
            this.__db.j();
            this.__preparedStmtOfUpdatePending.h(statement);
        }
    }
}
