/*
 * Maps rows of the SQLite table table_meet_note_cache to MeetNoteCacheTb objects and back through
 * Room, covering inserts, targeted updates and deletes, and lookups by uid or meet_note_id. The
 * constructor builds one adapter or shared statement per write, and each write method runs its
 * statement inside its own transaction on the injected RoomDatabase. Write methods that reuse a
 * shared statement acquire it, bind values in the order of the placeholders in its SQL, execute,
 * then release it in a finally block so later calls can reuse it. Reads build a RoomSQLiteQuery,
 * read the cursor column by column into new entities, and close the cursor and release the query
 * in a finally block. Every public method first asserts that it is not running inside a suspending
 * transaction.
 */
package app.meet.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import com.iflytek.sparkdoc.core.database.tables.room.MeetNoteCacheTb;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MeetNoteCacheDaoImpl implements MeetNoteCacheDao {
  /**
   * Returns no classes, because every column maps straight to a long, int or String and no type
   * converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * The one database that all adapters, shared statements and queries in this class run against.
   */
  public final RoomDatabase database;

  public final EntityInsertionAdapter<MeetNoteCacheTb> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<MeetNoteCacheTb> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<MeetNoteCacheTb> updateAdapter;

  public final SharedSQLiteStatement updateContentStatement;

  public final SharedSQLiteStatement deleteByMeetNoteIdStatement;

  public MeetNoteCacheDaoImpl(final RoomDatabase database) {
    this.database = database;
    // An id of 0 is sent through nullif, so it reaches SQLite as NULL. For example, id 0 is stored
    // as NULL and id 7 stays 7. With OR REPLACE, a row that clashes with the new one on a unique
    // or primary key constraint is deleted first, so inserting id 7 again overwrites the old row
    // instead of failing.
    this.insertionAdapter = new EntityInsertionAdapter<MeetNoteCacheTb>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `table_meet_note_cache` (`id`,`meet_note_id`,`uid`,`title`,`snapshot`,`pending_speaker_name`,`pending_content`,`pending_annotation`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final MeetNoteCacheTb entity) {
        // Placeholder numbers follow the column list in createQuery, so adding or moving a column
        // means changing both together. Nullable Strings are bound with bindNull, because
        // bindString does not accept a null value.
        statement.bindLong(1, entity.id);
        if (entity.meetNoteId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.meetNoteId);
        }
        statement.bindLong(3, entity.uid);
        if (entity.title == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.title);
        }
        if (entity.snapshot == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.snapshot);
        }
        if (entity.pendingSpeakerName == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.pendingSpeakerName);
        }
        if (entity.pendingContent == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.pendingContent);
        }
        if (entity.pendingAnnotation == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.pendingAnnotation);
        }
      }
    };
    // Matches rows by id alone, so only the entity's id decides which row is removed.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MeetNoteCacheTb>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `table_meet_note_cache` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final MeetNoteCacheTb entity) {
        statement.bindLong(1, entity.id);
      }
    };
    // Binds the entity's own id both as the new value at position 1 and as the WHERE key at
    // position 9, so a row keeps its id and every other column is overwritten. OR REPLACE means
    // that if the new values clash with another row's unique constraint, that other row is deleted
    // so the update can go ahead.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<MeetNoteCacheTb>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `table_meet_note_cache` SET `id` = ?,`meet_note_id` = ?,`uid` = ?,`title` = ?,`snapshot` = ?,`pending_speaker_name` = ?,`pending_content` = ?,`pending_annotation` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final MeetNoteCacheTb entity) {
        statement.bindLong(1, entity.id);
        if (entity.meetNoteId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.meetNoteId);
        }
        statement.bindLong(3, entity.uid);
        if (entity.title == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.title);
        }
        if (entity.snapshot == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.snapshot);
        }
        if (entity.pendingSpeakerName == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.pendingSpeakerName);
        }
        if (entity.pendingContent == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.pendingContent);
        }
        if (entity.pendingAnnotation == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.pendingAnnotation);
        }
        statement.bindLong(9, entity.id);
      }
    };
    // The column order in this SQL differs from the parameter order of updateNote, where snapshot
    // comes last but is bound fifth. The binding in updateNote must keep to this SQL order.
    this.updateContentStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "update table_meet_note_cache set title=?,pending_speaker_name=?,pending_content=?,pending_annotation=?,snapshot=? where meet_note_id=?";
        return _query;
      }
    };
    // The compiled statement is created when it is first acquired, then reused across calls until
    // released.
    this.deleteByMeetNoteIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from table_meet_note_cache where meet_note_id=?";
        return _query;
      }
    };
  }

  @Override
  public long insertOne(final MeetNoteCacheTb cache) {
    // Asserts before opening the transaction, so a call from the wrong context fails without
    // touching the database.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the row id that SQLite reports for the insert. The transaction is committed only
      // if setTransactionSuccessful is reached, so an exception rolls the insert back in
      // endTransaction.
      long _result = insertionAdapter.insertAndReturnId(cache);
      database.setTransactionSuccessful();
      return  _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<? extends MeetNoteCacheTb> caches) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      List<Long> _result = insertionAdapter.insertAndReturnIdsList(caches);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int deleteAllFromTable(final String tableName) {
    // Hands this DAO and the table name to the shared BaseDao defaults.
    return BaseDao.DaoDefaults.deleteAllFromTable(this, tableName);
  }

  @Override
  public List<MeetNoteCacheTb> selectAllFromTable(final String tableName) {
    // Delegates to the shared BaseDao defaults with this DAO, which offers rawQuery and mapCursor
    // for row mapping.
    return BaseDao.DaoDefaults.selectAllFromTable(this, tableName);
  }

  @Override
  public int updateNote(final String meetNoteId, final String title, final String pendingSpeakerName,
      final String pendingContent, final String pendingAnnotation, final String snapshot) {
    database.assertNotSuspendingTransaction();
    // The acquired statement is shared, so it must be released in the finally block below. If it
    // is not, the cached statement cannot be reused.
    final SupportSQLiteStatement _stmt = updateContentStatement.acquire();
    int _argIndex = 1;
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (pendingSpeakerName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pendingSpeakerName);
    }
    _argIndex = 3;
    if (pendingContent == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pendingContent);
    }
    _argIndex = 4;
    if (pendingAnnotation == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pendingAnnotation);
    }
    _argIndex = 5;
    if (snapshot == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, snapshot);
    }
    // Position 6 is the WHERE key and must stay last, after the five SET values.
    _argIndex = 6;
    if (meetNoteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, meetNoteId);
    }
    database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed. For example, two cached rows with
      // the same meet_note_id give 2, and an unknown id gives 0.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return  _result;
    } finally {
      database.endTransaction();
      // Releases the statement only after the transaction has ended, so the cached statement is
      // not handed to another caller while it is still in use.
      updateContentStatement.release(_stmt);
    }
  }

  @Override
  public int deleteNote(final String meetNoteId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByMeetNoteIdStatement.acquire();
    int _argIndex = 1;
    if (meetNoteId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, meetNoteId);
    }
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return  _result;
    } finally {
      database.endTransaction();
      deleteByMeetNoteIdStatement.release(_stmt);
    }
  }

  @Override
  public List<MeetNoteCacheTb> findByTime(final long uid) {
    final String _sql = "select * from table_meet_note_cache where uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    database.assertNotSuspendingTransaction();
    // The two trailing arguments leave the query without cursor copying or cancellation.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indices are looked up once before the loop. getColumnIndexOrThrow throws if the
      // table lacks a column, which turns a schema mismatch into an immediate error instead of
      // silent defaults.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMeetNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "meet_note_id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshot");
      final int _cursorIndexOfPendingSpeakerName = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_speaker_name");
      final int _cursorIndexOfPendingContent = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_content");
      final int _cursorIndexOfPendingAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_annotation");
      // Sizing the list from getCount avoids regrowing it. A cursor with no rows gives an empty
      // list, never null.
      final List<MeetNoteCacheTb> _result = new ArrayList<MeetNoteCacheTb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeetNoteCacheTb _item;
        _item = new MeetNoteCacheTb();
        // The id column is read with getInt while the adapters bind it with bindLong.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMeetNoteId)) {
          _item.meetNoteId = null;
        } else {
          _item.meetNoteId = _cursor.getString(_cursorIndexOfMeetNoteId);
        }
        _item.uid = _cursor.getLong(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfSnapshot)) {
          _item.snapshot = null;
        } else {
          _item.snapshot = _cursor.getString(_cursorIndexOfSnapshot);
        }
        if (_cursor.isNull(_cursorIndexOfPendingSpeakerName)) {
          _item.pendingSpeakerName = null;
        } else {
          _item.pendingSpeakerName = _cursor.getString(_cursorIndexOfPendingSpeakerName);
        }
        if (_cursor.isNull(_cursorIndexOfPendingContent)) {
          _item.pendingContent = null;
        } else {
          _item.pendingContent = _cursor.getString(_cursorIndexOfPendingContent);
        }
        if (_cursor.isNull(_cursorIndexOfPendingAnnotation)) {
          _item.pendingAnnotation = null;
        } else {
          _item.pendingAnnotation = _cursor.getString(_cursorIndexOfPendingAnnotation);
        }
        // Each cursor row becomes a new entity, so the caller owns every object in the list.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closes the cursor before releasing the query, which returns the RoomSQLiteQuery to Room's
      // shared pool for reuse.
      _statement.release();
    }
  }

  @Override
  public MeetNoteCacheTb findNote(final String meetNoteId) {
    final String _sql = "select * from table_meet_note_cache where meet_note_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null meetNoteId binds NULL, and meet_note_id=NULL is never true in SQL, so the method
    // returns null.
    if (meetNoteId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, meetNoteId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMeetNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "meet_note_id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshot");
      final int _cursorIndexOfPendingSpeakerName = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_speaker_name");
      final int _cursorIndexOfPendingContent = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_content");
      final int _cursorIndexOfPendingAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_annotation");
      final MeetNoteCacheTb _result;
      if (_cursor.moveToFirst()) {
        _result = new MeetNoteCacheTb();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMeetNoteId)) {
          _result.meetNoteId = null;
        } else {
          _result.meetNoteId = _cursor.getString(_cursorIndexOfMeetNoteId);
        }
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfSnapshot)) {
          _result.snapshot = null;
        } else {
          _result.snapshot = _cursor.getString(_cursorIndexOfSnapshot);
        }
        if (_cursor.isNull(_cursorIndexOfPendingSpeakerName)) {
          _result.pendingSpeakerName = null;
        } else {
          _result.pendingSpeakerName = _cursor.getString(_cursorIndexOfPendingSpeakerName);
        }
        if (_cursor.isNull(_cursorIndexOfPendingContent)) {
          _result.pendingContent = null;
        } else {
          _result.pendingContent = _cursor.getString(_cursorIndexOfPendingContent);
        }
        if (_cursor.isNull(_cursorIndexOfPendingAnnotation)) {
          _result.pendingAnnotation = null;
        } else {
          _result.pendingAnnotation = _cursor.getString(_cursorIndexOfPendingAnnotation);
        }
      } else {
        // No row is found, so the caller gets null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int queryInt(final SupportSQLiteQuery query) {
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, query, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // The method reads only column 0, so any later columns or rows in the query are ignored.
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
  public List<MeetNoteCacheTb> rawQuery(final SupportSQLiteQuery query) {
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, query, false, null);
    try {
      final List<MeetNoteCacheTb> _result = new ArrayList<MeetNoteCacheTb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeetNoteCacheTb _item = mapCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Columns missing from the cursor are skipped, so raw queries may select a subset.
  public final MeetNoteCacheTb mapCursor(final Cursor _cursor) {
    // getColumnIndex returns -1 instead of throwing when a column is absent. Each -1 check below
    // then leaves that field at whatever value the MeetNoteCacheTb constructor gives it.
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
    final int _cursorIndexOfMeetNoteId = CursorUtil.getColumnIndex(_cursor, "meet_note_id");
    final int _cursorIndexOfUid = CursorUtil.getColumnIndex(_cursor, "uid");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
    final int _cursorIndexOfSnapshot = CursorUtil.getColumnIndex(_cursor, "snapshot");
    final int _cursorIndexOfPendingSpeakerName = CursorUtil.getColumnIndex(_cursor, "pending_speaker_name");
    final int _cursorIndexOfPendingContent = CursorUtil.getColumnIndex(_cursor, "pending_content");
    final int _cursorIndexOfPendingAnnotation = CursorUtil.getColumnIndex(_cursor, "pending_annotation");
    final MeetNoteCacheTb _item = new MeetNoteCacheTb();
    // For example, "select title from table_meet_note_cache" gives entities whose id, uid and
    // other fields are not read from the cursor. Only title is filled.
    if (_cursorIndexOfId != -1) {
      _item.id = _cursor.getInt(_cursorIndexOfId);
    }
    if (_cursorIndexOfMeetNoteId != -1) {
      if (_cursor.isNull(_cursorIndexOfMeetNoteId)) {
        _item.meetNoteId = null;
      } else {
        _item.meetNoteId = _cursor.getString(_cursorIndexOfMeetNoteId);
      }
    }
    if (_cursorIndexOfUid != -1) {
      _item.uid = _cursor.getLong(_cursorIndexOfUid);
    }
    if (_cursorIndexOfTitle != -1) {
      if (_cursor.isNull(_cursorIndexOfTitle)) {
        _item.title = null;
      } else {
        _item.title = _cursor.getString(_cursorIndexOfTitle);
      }
    }
    if (_cursorIndexOfSnapshot != -1) {
      if (_cursor.isNull(_cursorIndexOfSnapshot)) {
        _item.snapshot = null;
      } else {
        _item.snapshot = _cursor.getString(_cursorIndexOfSnapshot);
      }
    }
    if (_cursorIndexOfPendingSpeakerName != -1) {
      if (_cursor.isNull(_cursorIndexOfPendingSpeakerName)) {
        _item.pendingSpeakerName = null;
      } else {
        _item.pendingSpeakerName = _cursor.getString(_cursorIndexOfPendingSpeakerName);
      }
    }
    if (_cursorIndexOfPendingContent != -1) {
      if (_cursor.isNull(_cursorIndexOfPendingContent)) {
        _item.pendingContent = null;
      } else {
        _item.pendingContent = _cursor.getString(_cursorIndexOfPendingContent);
      }
    }
    if (_cursorIndexOfPendingAnnotation != -1) {
      if (_cursor.isNull(_cursorIndexOfPendingAnnotation)) {
        _item.pendingAnnotation = null;
      } else {
        _item.pendingAnnotation = _cursor.getString(_cursorIndexOfPendingAnnotation);
      }
    }
    return _item;
  }
}
