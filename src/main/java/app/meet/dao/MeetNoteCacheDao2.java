package app.meet.dao;

import a1.b0_2;
import a1.u_2;
import a1.x_2;

import android.database.Cursor;

import com.iflytek.sparkdoc.core.database.tables.room.MeetNoteCacheTb;

import d1.l_2;
import d1.m_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MeetNoteCacheDao2 implements MeetNoteCacheDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  public final u_2 database;

  public final a1.i_2<MeetNoteCacheTb> insertionAdapter;

  public final a1.h_2<MeetNoteCacheTb> deletionAdapter;

  public final a1.h_2<MeetNoteCacheTb> updateAdapter;

  public final b0_2 updateContentStatement;

  public final b0_2 deleteByMeetNoteIdStatement;

  public MeetNoteCacheDao2(final u_2 database) {
    this.database = database;
    this.insertionAdapter = new a1.i_2<MeetNoteCacheTb>(database) {
      @Override
      public String e() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity that has never been saved gets a
        // fresh id from SQLite. OR REPLACE means a row that clashes on a unique key is deleted and
        // replaced, not updated in place.
        return "INSERT OR REPLACE INTO `table_meet_note_cache` (`id`,`meet_note_id`,`uid`,`title`,`snapshot`,`pending_speaker_name`,`pending_content`,`pending_annotation`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void i(final m_2 statement, final MeetNoteCacheTb entity) {
        // id is always bound as a number, so 0 relies on the nullif in the SQL to mean "unsaved".
        statement.m(1, entity.id);
        // Nullable string columns bind SQL NULL when the field is null, instead of an empty
        // string.
        if (entity.meetNoteId == null) {
          statement.x(2);
        } else {
          statement.c(2, entity.meetNoteId);
        }
        statement.m(3, entity.uid);
        if (entity.title == null) {
          statement.x(4);
        } else {
          statement.c(4, entity.title);
        }
        if (entity.snapshot == null) {
          statement.x(5);
        } else {
          statement.c(5, entity.snapshot);
        }
        if (entity.pendingSpeakerName == null) {
          statement.x(6);
        } else {
          statement.c(6, entity.pendingSpeakerName);
        }
        if (entity.pendingContent == null) {
          statement.x(7);
        } else {
          statement.c(7, entity.pendingContent);
        }
        if (entity.pendingAnnotation == null) {
          statement.x(8);
        } else {
          statement.c(8, entity.pendingAnnotation);
        }
      }
    };
    this.deletionAdapter = new a1.h_2<MeetNoteCacheTb>(database) {
      @Override
      public String e() {
        return "DELETE FROM `table_meet_note_cache` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new a1.h_2<MeetNoteCacheTb>(database) {
      @Override
      public String e() {
        return "UPDATE OR REPLACE `table_meet_note_cache` SET `id` = ?,`meet_note_id` = ?,`uid` = ?,`title` = ?,`snapshot` = ?,`pending_speaker_name` = ?,`pending_content` = ?,`pending_annotation` = ? WHERE `id` = ?";
      }
    };
    this.updateContentStatement = new b0_2(database) {
      @Override
      public String e() {
        // The WHERE clause keys on meet_note_id, not id, so every row sharing that meet note is
        // rewritten. The bind order must follow this column list (title, speaker, content,
        // annotation, snapshot, then meet_note_id), not the parameter order of updateNote.
        final String _query = "update table_meet_note_cache set title=?,pending_speaker_name=?,pending_content=?,pending_annotation=?,snapshot=? where meet_note_id=?";
        return _query;
      }
    };
    this.deleteByMeetNoteIdStatement = new b0_2(database) {
      @Override
      public String e() {
        final String _query = "delete from table_meet_note_cache where meet_note_id=?";
        return _query;
      }
    };
  }

  @Override
  public long insertCache(final MeetNoteCacheTb cache) {
    database.d();
    database.e();
    try {
      // Returns the rowid produced by the insert. With OR REPLACE this is the new row's id even
      // when an older row was replaced.
      long _result = insertionAdapter.j(cache);
      // Only marking success here commits the work. An exception skips this call, so the finally
      // block ends the transaction and rolls it back.
      database.B();
      return  _result;
    } finally {
      database.j();
    }
  }

  @Override
  public int updateNote(final String meetNoteId, final String title, final String pendingSpeakerName,
      final String pendingContent, final String pendingAnnotation, final String snapshot) {
    database.d();
    final m_2 _stmt = updateContentStatement.b();
    int _argIndex = 1;
    if (title == null) {
      _stmt.x(_argIndex);
    } else {
      _stmt.c(_argIndex, title);
    }
    _argIndex = 2;
    if (pendingSpeakerName == null) {
      _stmt.x(_argIndex);
    } else {
      _stmt.c(_argIndex, pendingSpeakerName);
    }
    _argIndex = 3;
    if (pendingContent == null) {
      _stmt.x(_argIndex);
    } else {
      _stmt.c(_argIndex, pendingContent);
    }
    _argIndex = 4;
    if (pendingAnnotation == null) {
      _stmt.x(_argIndex);
    } else {
      _stmt.c(_argIndex, pendingAnnotation);
    }
    _argIndex = 5;
    if (snapshot == null) {
      _stmt.x(_argIndex);
    } else {
      _stmt.c(_argIndex, snapshot);
    }
    // A null meetNoteId binds NULL, and "meet_note_id=NULL" never matches in SQL. No rows change
    // and 0 is returned.
    _argIndex = 6;
    if (meetNoteId == null) {
      _stmt.x(_argIndex);
    } else {
      _stmt.c(_argIndex, meetNoteId);
    }
    // Binding happens before the transaction starts. The finally block ends the transaction before
    // releasing the pooled statement, so the statement is never reused while still in use.
    database.e();
    try {
      final int _result = _stmt.g();
      database.B();
      return  _result;
    } finally {
      database.j();
      updateContentStatement.h(_stmt);
    }
  }

  @Override
  public int deleteNote(final String meetNoteId) {
    database.d();
    final m_2 _stmt = deleteByMeetNoteIdStatement.b();
    int _argIndex = 1;
    // As with updateNote, a null id matches nothing and the method returns 0.
    if (meetNoteId == null) {
      _stmt.x(_argIndex);
    } else {
      _stmt.c(_argIndex, meetNoteId);
    }
    database.e();
    try {
      final int _result = _stmt.g();
      database.B();
      return  _result;
    } finally {
      database.j();
      deleteByMeetNoteIdStatement.h(_stmt);
    }
  }

  @Override
  public List<MeetNoteCacheTb> findByTime(final long uid) {
    // Despite the method name, this filters by uid only and does not sort by time, so row order is
    // whatever SQLite returns.
    final String _sql = "select * from table_meet_note_cache where uid=?";
    final x_2 _statement = x_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.m(_argIndex, uid);
    database.d();
    // The trailing false and null appear to mean no copy of the cursor and no cancellation signal.
    final Cursor _cursor = c1.b_2.b(database, _statement, false, null);
    try {
      // These lookups expect every column to be present, which holds because the query selects *.
      final int _cursorIndexOfId = c1.a_2.d(_cursor, "id");
      final int _cursorIndexOfMeetNoteId = c1.a_2.d(_cursor, "meet_note_id");
      final int _cursorIndexOfUid = c1.a_2.d(_cursor, "uid");
      final int _cursorIndexOfTitle = c1.a_2.d(_cursor, "title");
      final int _cursorIndexOfSnapshot = c1.a_2.d(_cursor, "snapshot");
      final int _cursorIndexOfPendingSpeakerName = c1.a_2.d(_cursor, "pending_speaker_name");
      final int _cursorIndexOfPendingContent = c1.a_2.d(_cursor, "pending_content");
      final int _cursorIndexOfPendingAnnotation = c1.a_2.d(_cursor, "pending_annotation");
      // Sizes the list from the row count. An empty result returns an empty list, never null.
      final List<MeetNoteCacheTb> _result = new ArrayList<MeetNoteCacheTb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeetNoteCacheTb _item;
        _item = new MeetNoteCacheTb();
        // The id is read as an int while uid is read as a long, so ids beyond the int range would
        // not fit.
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releases the pooled query object once the cursor is closed.
      _statement.l();
    }
  }

  @Override
  public MeetNoteCacheTb findNote(final String meetNoteId) {
    final String _sql = "select * from table_meet_note_cache where meet_note_id=?";
    final x_2 _statement = x_2.d(_sql, 1);
    int _argIndex = 1;
    // A null meetNoteId binds NULL, which matches no row, so the result is null.
    if (meetNoteId == null) {
      _statement.x(_argIndex);
    } else {
      _statement.c(_argIndex, meetNoteId);
    }
    database.d();
    final Cursor _cursor = c1.b_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = c1.a_2.d(_cursor, "id");
      final int _cursorIndexOfMeetNoteId = c1.a_2.d(_cursor, "meet_note_id");
      final int _cursorIndexOfUid = c1.a_2.d(_cursor, "uid");
      final int _cursorIndexOfTitle = c1.a_2.d(_cursor, "title");
      final int _cursorIndexOfSnapshot = c1.a_2.d(_cursor, "snapshot");
      final int _cursorIndexOfPendingSpeakerName = c1.a_2.d(_cursor, "pending_speaker_name");
      final int _cursorIndexOfPendingContent = c1.a_2.d(_cursor, "pending_content");
      final int _cursorIndexOfPendingAnnotation = c1.a_2.d(_cursor, "pending_annotation");
      final MeetNoteCacheTb _result;
      // Only the first matching row is read. Duplicates of meetNoteId are ignored.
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
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.l();
    }
  }

  @Override
  public int queryInt(final l_2 query) {
    database.d();
    final Cursor _cursor = c1.b_2.b(database, query, false, null);
    // A one-row result yields its first column as an int. An empty result yields 0, so a count of
    // zero and a missing row look the same to callers.
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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
  public List<MeetNoteCacheTb> queryRaw(final l_2 query) {
    database.d();
    final Cursor _cursor = c1.b_2.b(database, query, false, null);
    try {
      // The caller owns the query, so its statement is not released here, only the cursor is
      // closed.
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
    // Unlike the fixed-column readers above, these lookups may return -1 for an absent column.
    // Each field is then left at its constructor default instead of failing.
    final int _cursorIndexOfId = c1.a_2.c(_cursor, "id");
    final int _cursorIndexOfMeetNoteId = c1.a_2.c(_cursor, "meet_note_id");
    final int _cursorIndexOfUid = c1.a_2.c(_cursor, "uid");
    final int _cursorIndexOfTitle = c1.a_2.c(_cursor, "title");
    final int _cursorIndexOfSnapshot = c1.a_2.c(_cursor, "snapshot");
    final int _cursorIndexOfPendingSpeakerName = c1.a_2.c(_cursor, "pending_speaker_name");
    final int _cursorIndexOfPendingContent = c1.a_2.c(_cursor, "pending_content");
    final int _cursorIndexOfPendingAnnotation = c1.a_2.c(_cursor, "pending_annotation");
    final MeetNoteCacheTb _item = new MeetNoteCacheTb();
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
