/*
 * Room-style implementation that stores audio import records in table_meet_audio_import_info over
 * one RoomDatabase. The constructor builds an insertion adapter, delete and update adapters, and
 * four reusable statements. Each write method acquires its statement, binds values by position,
 * runs it in a transaction and releases it. Rows come back as MeetAudioImportInfoTb through
 * findById, where every column is required, or cursorToEntity, where each column is optional, and
 * uploadInfo passes through UploadFileInfoConverters in both directions. Table-wide calls go
 * through BaseDao.DaoDefaults into rawQuery or queryInt.
 */
package app.meet.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import android.database.Cursor;

import com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MeetAudioImportDaoImpl implements MeetAudioImportDao {
    /**
     * The database on which every adapter, statement and query here is created and through which
     * each transaction runs.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole entities with INSERT OR REPLACE, for insertOne and insertAll.
     */
    private final EntityInsertionAdapter<MeetAudioImportInfoTb> __insertionAdapterOfMeetAudioImportInfoTb;

    /**
     * One converter is shared by the write binders, which turn uploadInfo into text, and the
     * readers, which turn the stored text back.
     */
    private final MeetAudioImportInfoTb.UploadFileInfoConverters __uploadFileInfoConverters = new MeetAudioImportInfoTb.UploadFileInfoConverters();

    private final EntityDeletionOrUpdateAdapter<MeetAudioImportInfoTb> __deletionAdapterOfMeetAudioImportInfoTb;

    /**
     * Rewrites all eight columns of the row whose id matches the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<MeetAudioImportInfoTb> __updateAdapterOfMeetAudioImportInfoTb;

    /**
     * A SharedSQLiteStatement reuses one compiled statement, so every acquire must be paired with
     * release, which the methods here do in finally blocks.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

    private final SharedSQLiteStatement __preparedStmtOfUpdateUploadInfo;

    private final SharedSQLiteStatement __preparedStmtOfUpdateFail;

    public MeetAudioImportDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // With OR REPLACE, a row that breaks a uniqueness constraint replaces the existing row
        // instead of failing.
        this.__insertionAdapterOfMeetAudioImportInfoTb = new EntityInsertionAdapter<MeetAudioImportInfoTb>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `table_meet_audio_import_info` (`id`,`name`,`filePath`,`create_time`,`size`,`progress`,`fail`,`uploadInfo`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                             MeetAudioImportInfoTb entity) {
                // Placeholder numbers follow the column order of the query. bindString does not
                // take null, so each nullable string is bound with bindNull instead.
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.id);
                }
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.name);
                }
                if (entity.filePath == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.filePath);
                }
                // These three values are primitives and have no NULL case.
                statement.bindLong(4, entity.createTime);
                statement.bindLong(5, entity.size);
                statement.bindLong(6, entity.progress);
                // SQLite has no boolean type, so fail is stored as 1 or 0, and readers treat any
                // nonzero value as true.
                final int _tmp = entity.fail ? 1 : 0;
                statement.bindLong(7, _tmp);
                // The converter turns the uploadInfo object into the stored text, and a null
                // result is stored as NULL.
                final String _tmp_1 = __uploadFileInfoConverters.fromUploadInfo(entity.uploadInfo);
                if (_tmp_1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_1);
                }
            }
        };
        // Matches by id alone. A null id binds NULL, and since NULL equals nothing in SQL, that
        // deletes no row.
        this.__deletionAdapterOfMeetAudioImportInfoTb = new EntityDeletionOrUpdateAdapter<MeetAudioImportInfoTb>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `table_meet_audio_import_info` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                             MeetAudioImportInfoTb entity) {
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.id);
                }
            }
        };
        // Sets every column from the entity, then uses entity.id again in the WHERE clause, so
        // placeholders 1 and 9 carry the same id.
        this.__updateAdapterOfMeetAudioImportInfoTb = new EntityDeletionOrUpdateAdapter<MeetAudioImportInfoTb>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `table_meet_audio_import_info` SET `id` = ?,`name` = ?,`filePath` = ?,`create_time` = ?,`size` = ?,`progress` = ?,`fail` = ?,`uploadInfo` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                             MeetAudioImportInfoTb entity) {
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.id);
                }
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.name);
                }
                if (entity.filePath == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.filePath);
                }
                statement.bindLong(4, entity.createTime);
                statement.bindLong(5, entity.size);
                statement.bindLong(6, entity.progress);
                final int _tmp = entity.fail ? 1 : 0;
                statement.bindLong(7, _tmp);
                final String _tmp_1 = __uploadFileInfoConverters.fromUploadInfo(entity.uploadInfo);
                if (_tmp_1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_1);
                }
                // A null id here matches no row, so the update changes nothing.
                if (entity.id == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.id);
                }
            }
        };
        // Used by deleteById, and holds the id as its only placeholder.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "delete from table_meet_audio_import_info where id=?";
            }
        };
        // Each update statement has the new value as placeholder 1 and the id as placeholder 2,
        // the order in which its method binds them.
        this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update table_meet_audio_import_info set progress=? where id=?";
            }
        };
        this.__preparedStmtOfUpdateUploadInfo = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update table_meet_audio_import_info set uploadInfo=? where id=?";
            }
        };
        this.__preparedStmtOfUpdateFail = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update table_meet_audio_import_info set `fail`=? where id=?";
            }
        };
    }

    @Override
    public long insertOne(final MeetAudioImportInfoTb obj) {
        // Room's check that this blocking call is not made from within a suspending transaction.
        // It runs first, so a failing check opens no transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the SQLite row id of the written row, or -1 when the insert fails.
            long _result = __insertionAdapterOfMeetAudioImportInfoTb.insertAndReturnId(obj);
            // Marking success before the return lets endTransaction in the finally block commit.
            // If the insert throws, the mark is skipped and endTransaction rolls back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertAll(final List<? extends MeetAudioImportInfoTb> objList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows go in one transaction, so an exception part-way leaves none written. The
            // returned ids follow the order of objList.
            List<Long> _result = __insertionAdapterOfMeetAudioImportInfoTb.insertAndReturnIdsList(objList);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteById(final String id) {
        __db.assertNotSuspendingTransaction();
        // The statement is held from here until the finally block, after endTransaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            // Returns the number of rows deleted, and 0 when no row has this id.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Release follows endTransaction and runs even when the delete throws, so the shared
            // statement goes back for reuse.
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public int updateUploadInfo(final String uploadInfo, final String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadInfo.acquire();
        int _argIndex = 1;
        // The text is stored exactly as given and does not pass through UploadFileInfoConverters,
        // unlike uploadInfo in the entity binders.
        if (uploadInfo == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uploadInfo);
        }
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            // Returns the number of rows changed, and 0 when no row has this id.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateUploadInfo.release(_stmt);
        }
    }

    @Override
    public List<MeetAudioImportInfoTb> rawQuery(final SupportSQLiteQuery arg0) {
        __db.assertNotSuspendingTransaction();
        // The false argument asks for no cursor copy, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, arg0, false, null);
        try {
            // Sized from getCount so the list need not grow while rows are added.
            final List<MeetAudioImportInfoTb> _result = new ArrayList<MeetAudioImportInfoTb>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                // Because cursorToEntity checks each column, any select, even one naming only a
                // few columns, can be read here.
                _result.add(cursorToEntity(_cursor));
            }
            return _result;
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            _cursor.close();
        }
    }

    @Override
    public int deleteAllFromTable(final String tableName) {
        // DaoDefaults builds "delete from" plus the table name and runs it through queryInt, whose
        // result this returns.
        return BaseDao.DaoDefaults.deleteAllFromTable(this, tableName);
    }

    @Override
    public int updateProgress(final int progress, final String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
        int _argIndex = 1;
        // Example: updateProgress(40, id) stores 40 in the progress column of that row and returns
        // 1 if the row exists.
        _stmt.bindLong(_argIndex, progress);
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateProgress.release(_stmt);
        }
    }

    @Override
    public MeetAudioImportInfoTb findById(final String id) {
        final String _sql = "select * from table_meet_audio_import_info where id=?";
        // Takes a pooled query sized for one argument; the release in the finally block returns it
        // to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Unlike cursorToEntity, every column must be present here, and a missing one throws
            // IllegalArgumentException.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfFail = CursorUtil.getColumnIndexOrThrow(_cursor, "fail");
            final int _cursorIndexOfUploadInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadInfo");
            final MeetAudioImportInfoTb _result;
            // Only the first row is read. No match returns null rather than an empty entity.
            if(_cursor.moveToFirst()) {
                _result = new MeetAudioImportInfoTb();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _result.filePath = null;
                } else {
                    _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.size = _cursor.getLong(_cursorIndexOfSize);
                _result.progress = _cursor.getInt(_cursorIndexOfProgress);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfFail);
                _result.fail = _tmp != 0;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUploadInfo)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfUploadInfo);
                }
                // The stored text, or null for a NULL column, is turned back into the uploadInfo
                // object by the converter also used for writing.
                _result.uploadInfo = __uploadFileInfoConverters.toUploadInfo(_tmp_1);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<MeetAudioImportInfoTb> selectAllFromTable(final String tableName) {
        // DaoDefaults builds "select * from" plus the table name, and the rows come back through
        // rawQuery and cursorToEntity.
        return BaseDao.DaoDefaults.selectAllFromTable(this, tableName);
    }

    @Override
    public int queryInt(final SupportSQLiteQuery arg0) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, arg0, false, null);
        try {
            final int _result;
            // Reads the first column of the first row as an int, and 0 when there are no rows. For
            // example, a count(*) query yields the count.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public int updateFail(final boolean fail, final String id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFail.acquire();
        int _argIndex = 1;
        // true binds 1 and false binds 0, the same encoding the entity binders use.
        final int _tmp = fail ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateFail.release(_stmt);
        }
    }

    public static List<Class<?>> emptyClassList() {
        // Returns the shared immutable empty list from Collections.
        return Collections.emptyList();
    }

    // Reads one row; columns missing from the cursor are left at their defaults
    public final MeetAudioImportInfoTb cursorToEntity(final Cursor _cursor) {
        final MeetAudioImportInfoTb _item;
        // getColumnIndex returns -1 for an absent column, and each read below checks for that
        // value before touching the cursor.
        final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndex(_cursor, "filePath");
        final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndex(_cursor, "create_time");
        final int _cursorIndexOfSize = CursorUtil.getColumnIndex(_cursor, "size");
        final int _cursorIndexOfProgress = CursorUtil.getColumnIndex(_cursor, "progress");
        final int _cursorIndexOfFail = CursorUtil.getColumnIndex(_cursor, "fail");
        final int _cursorIndexOfUploadInfo = CursorUtil.getColumnIndex(_cursor, "uploadInfo");
        // Builds a new entity on each call. The cursor must already be on the row to read, as the
        // moveToNext loop in rawQuery ensures.
        _item = new MeetAudioImportInfoTb();
        if (_cursorIndexOfId != -1) {
            if (_cursor.isNull(_cursorIndexOfId)) {
                _item.id = null;
            } else {
                _item.id = _cursor.getString(_cursorIndexOfId);
            }
        }
        if (_cursorIndexOfName != -1) {
            if (_cursor.isNull(_cursorIndexOfName)) {
                _item.name = null;
            } else {
                _item.name = _cursor.getString(_cursorIndexOfName);
            }
        }
        if (_cursorIndexOfFilePath != -1) {
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
                _item.filePath = null;
            } else {
                _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
            }
        }
        if (_cursorIndexOfCreateTime != -1) {
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        if (_cursorIndexOfSize != -1) {
            _item.size = _cursor.getLong(_cursorIndexOfSize);
        }
        if (_cursorIndexOfProgress != -1) {
            _item.progress = _cursor.getInt(_cursorIndexOfProgress);
        }
        if (_cursorIndexOfFail != -1) {
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFail);
            // Any nonzero stored value reads as true, matching the 1 or 0 the binders write.
            _item.fail = _tmp != 0;
        }
        if (_cursorIndexOfUploadInfo != -1) {
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUploadInfo)) {
                _tmp_1 = null;
            } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfUploadInfo);
            }
            // A NULL column reaches the converter as null, and whatever it returns for null
            // becomes uploadInfo.
            _item.uploadInfo = __uploadFileInfoConverters.toUploadInfo(_tmp_1);
        }
        return _item;
    }
}
