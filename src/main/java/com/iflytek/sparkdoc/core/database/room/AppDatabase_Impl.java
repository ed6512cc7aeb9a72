/*
 * Builds the open helper that creates, checks and opens the meeting cache file, plus the change
 * tracker, table wipe and DAO getters that Room calls on the database. RoomOpenHelper drives the
 * delegate: a new file gets createAllTables then onCreate, an older version runs the given
 * migrations and then onValidateSchema, and every open ends in onOpen, which starts change
 * tracking. The CREATE statements, the validation maps and the identity hash must all describe the
 * same schema. DAOs are created on first use and cached per database object.
 */
package com.iflytek.sparkdoc.core.database.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.meet.dao.MeetAudioImportDao;
import app.meet.dao.MeetAudioImportDaoImpl;
import app.meet.dao.MeetNoteCacheDao;
import app.meet.dao.MeetNoteCacheDaoImpl;
import app.meet.dao.MeetRecordDocDao;
import app.meet.dao.MeetRecordDocDaoImpl;
import app.meet.dao.MeetSummaryCacheDao;
import app.meet.dao.MeetSummaryCacheDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of AppDatabase, kept by hand in the style of the DAO classes in
 * app/meet/dao: the version-5 tables as the migrations in app/room/RoomManager leave them, their
 * validation, and the DAO getters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so a DAO published by one thread inside the lock is seen fully built by threads that
  // read it without the lock.
  private volatile MeetAudioImportDao _meetAudioImportDao;

  private volatile MeetRecordDocDao _meetRecordDocDao;

  private volatile MeetNoteCacheDao _meetNoteCacheDao;

  private volatile MeetSummaryCacheDao _meetSummaryCacheDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 is the version RoomOpenHelper compares with the file's and must equal the @Database
    // version. The two strings after the delegate are checked against the hash stored in
    // room_master_table and must equal the value createAllTables writes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run on a file that already holds the table. filePath is NOT NULL
        // with DEFAULT '', which the validation below expects exactly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_meet_audio_import_info` (`id` TEXT NOT NULL, `name` TEXT, `create_time` INTEGER NOT NULL, `size` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `fail` INTEGER NOT NULL, `filePath` TEXT NOT NULL DEFAULT '', `uploadInfo` TEXT, PRIMARY KEY(`id`))");
        // status defaults to -4, retry and syncState to 0, and name to an empty string; each
        // default must appear with the same text in the validation map.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_meet_record_doc` (`id` TEXT NOT NULL, `name` TEXT DEFAULT '', `status` INTEGER NOT NULL DEFAULT -4, `object_id` TEXT, `fid` TEXT, `uid` INTEGER NOT NULL, `trans_type` INTEGER NOT NULL, `audio_duration` INTEGER NOT NULL, `retry` INTEGER NOT NULL DEFAULT 0, `trans_fail_reason` TEXT, `create_time` INTEGER NOT NULL, `syncState` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // AUTOINCREMENT ids keep rising and are not reused, even after clearAllTables deletes
        // every row. meet_note_id may be null, and its index is not unique, so many rows can share
        // one note id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_meet_note_cache` (`meet_note_id` TEXT, `uid` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `snapshot` TEXT, `title` TEXT, `pending_speaker_name` TEXT, `pending_annotation` TEXT, `pending_content` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `idx_meet_note_id` ON `table_meet_note_cache` (`meet_note_id`)");
        // Unlike the note cache, meet_summary_id is NOT NULL here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_meet_summary_cache` (`meet_summary_id` TEXT NOT NULL, `uid` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pending_para` TEXT, `pending_abstract` TEXT, `pending_speaker` TEXT, `pending_todo` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `idx_meet_summary_id` ON `table_meet_summary_cache` (`meet_summary_id`)");
        // INSERT OR REPLACE on a fixed id keeps a single identity row. Later opens compare it with
        // the hash passed to RoomOpenHelper and refuse a file whose hash differs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '680eda3c927123cfec0858abbac3cae6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by destructive migration. It drops only the four entity tables and then notifies
        // each builder callback; createAllTables, which Room runs next, replaces the identity row.
        _db.execSQL("DROP TABLE IF EXISTS `table_meet_audio_import_info`");
        _db.execSQL("DROP TABLE IF EXISTS `table_meet_record_doc`");
        _db.execSQL("DROP TABLE IF EXISTS `table_meet_note_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `table_meet_summary_cache`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file, so builder callbacks already see the tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle and starts change tracking on it before any callback runs, so work
        // done in onOpen callbacks is already tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text-search sync triggers before migrations run; this schema
        // declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file, stopping at the first mismatch with a message showing both. Column order in
        // the maps does not matter, but names, types, not-null flags, primary-key positions and
        // defaults are compared.
        final HashMap<String, TableInfo.Column> _columnsMeetAudioImportInfoTb = new HashMap<String, TableInfo.Column>(8);
        // The arguments after the name are: SQLite type, not-null, position in the primary key (1
        // for the single key column, 0 for the rest), and the default as SQL text.
        _columnsMeetAudioImportInfoTb.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetAudioImportInfoTb.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetAudioImportInfoTb.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetAudioImportInfoTb.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetAudioImportInfoTb.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetAudioImportInfoTb.put("fail", new TableInfo.Column("fail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is SQL text, so an empty-string default is written as two quote characters,
        // matching DEFAULT '' in the CREATE statement.
        _columnsMeetAudioImportInfoTb.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetAudioImportInfoTb.put("uploadInfo", new TableInfo.Column("uploadInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeetAudioImportInfoTb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeetAudioImportInfoTb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeetAudioImportInfoTb = new TableInfo("table_meet_audio_import_info", _columnsMeetAudioImportInfoTb, _foreignKeysMeetAudioImportInfoTb, _indicesMeetAudioImportInfoTb);
        // Reads the columns, foreign keys and indices the file actually has for this table.
        final TableInfo _existingMeetAudioImportInfoTb = TableInfo.read(_db, "table_meet_audio_import_info");
        if (! _infoMeetAudioImportInfoTb.equals(_existingMeetAudioImportInfoTb)) {
          return new RoomOpenHelper.ValidationResult(false, "table_meet_audio_import_info(com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb).\n"
                  + " Expected:\n" + _infoMeetAudioImportInfoTb + "\n"
                  + " Found:\n" + _existingMeetAudioImportInfoTb);
        }
        final HashMap<String, TableInfo.Column> _columnsMeetRecordDocTb = new HashMap<String, TableInfo.Column>(12);
        _columnsMeetRecordDocTb.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetRecordDocTb.put("name", new TableInfo.Column("name", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // The same -4 as in the CREATE statement; a migration that added status with any other
        // default would fail here.
        _columnsMeetRecordDocTb.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "-4", TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetRecordDocTb.put("object_id", new TableInfo.Column("object_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetRecordDocTb.put("fid", new TableInfo.Column("fid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetRecordDocTb.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetRecordDocTb.put("trans_type", new TableInfo.Column("trans_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetRecordDocTb.put("audio_duration", new TableInfo.Column("audio_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetRecordDocTb.put("retry", new TableInfo.Column("retry", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetRecordDocTb.put("trans_fail_reason", new TableInfo.Column("trans_fail_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetRecordDocTb.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetRecordDocTb.put("syncState", new TableInfo.Column("syncState", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeetRecordDocTb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeetRecordDocTb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeetRecordDocTb = new TableInfo("table_meet_record_doc", _columnsMeetRecordDocTb, _foreignKeysMeetRecordDocTb, _indicesMeetRecordDocTb);
        final TableInfo _existingMeetRecordDocTb = TableInfo.read(_db, "table_meet_record_doc");
        if (! _infoMeetRecordDocTb.equals(_existingMeetRecordDocTb)) {
          return new RoomOpenHelper.ValidationResult(false, "table_meet_record_doc(com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb).\n"
                  + " Expected:\n" + _infoMeetRecordDocTb + "\n"
                  + " Found:\n" + _existingMeetRecordDocTb);
        }
        final HashMap<String, TableInfo.Column> _columnsMeetNoteCacheTb = new HashMap<String, TableInfo.Column>(8);
        _columnsMeetNoteCacheTb.put("meet_note_id", new TableInfo.Column("meet_note_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetNoteCacheTb.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An AUTOINCREMENT integer key is still reported as INTEGER, not-null, at key position 1.
        _columnsMeetNoteCacheTb.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetNoteCacheTb.put("snapshot", new TableInfo.Column("snapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetNoteCacheTb.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetNoteCacheTb.put("pending_speaker_name", new TableInfo.Column("pending_speaker_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetNoteCacheTb.put("pending_annotation", new TableInfo.Column("pending_annotation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetNoteCacheTb.put("pending_content", new TableInfo.Column("pending_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeetNoteCacheTb = new HashSet<TableInfo.ForeignKey>(0);
        // Indices are compared too: the index name, its non-unique flag and its one column must
        // match the CREATE INDEX statement.
        final HashSet<TableInfo.Index> _indicesMeetNoteCacheTb = new HashSet<TableInfo.Index>(1);
        _indicesMeetNoteCacheTb.add(new TableInfo.Index("idx_meet_note_id", false, Arrays.asList("meet_note_id")));
        final TableInfo _infoMeetNoteCacheTb = new TableInfo("table_meet_note_cache", _columnsMeetNoteCacheTb, _foreignKeysMeetNoteCacheTb, _indicesMeetNoteCacheTb);
        final TableInfo _existingMeetNoteCacheTb = TableInfo.read(_db, "table_meet_note_cache");
        if (! _infoMeetNoteCacheTb.equals(_existingMeetNoteCacheTb)) {
          return new RoomOpenHelper.ValidationResult(false, "table_meet_note_cache(com.iflytek.sparkdoc.core.database.tables.room.MeetNoteCacheTb).\n"
                  + " Expected:\n" + _infoMeetNoteCacheTb + "\n"
                  + " Found:\n" + _existingMeetNoteCacheTb);
        }
        final HashMap<String, TableInfo.Column> _columnsMeetSummaryCacheTb = new HashMap<String, TableInfo.Column>(7);
        // Not-null here matches the NOT NULL on meet_summary_id, while the note cache's id column
        // is nullable.
        _columnsMeetSummaryCacheTb.put("meet_summary_id", new TableInfo.Column("meet_summary_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetSummaryCacheTb.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetSummaryCacheTb.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetSummaryCacheTb.put("pending_para", new TableInfo.Column("pending_para", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetSummaryCacheTb.put("pending_abstract", new TableInfo.Column("pending_abstract", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetSummaryCacheTb.put("pending_speaker", new TableInfo.Column("pending_speaker", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeetSummaryCacheTb.put("pending_todo", new TableInfo.Column("pending_todo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeetSummaryCacheTb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeetSummaryCacheTb = new HashSet<TableInfo.Index>(1);
        _indicesMeetSummaryCacheTb.add(new TableInfo.Index("idx_meet_summary_id", false, Arrays.asList("meet_summary_id")));
        final TableInfo _infoMeetSummaryCacheTb = new TableInfo("table_meet_summary_cache", _columnsMeetSummaryCacheTb, _foreignKeysMeetSummaryCacheTb, _indicesMeetSummaryCacheTb);
        final TableInfo _existingMeetSummaryCacheTb = TableInfo.read(_db, "table_meet_summary_cache");
        if (! _infoMeetSummaryCacheTb.equals(_existingMeetSummaryCacheTb)) {
          return new RoomOpenHelper.ValidationResult(false, "table_meet_summary_cache(com.iflytek.sparkdoc.core.database.tables.room.MeetSummaryCacheTb).\n"
                  + " Expected:\n" + _infoMeetSummaryCacheTb + "\n"
                  + " Found:\n" + _existingMeetSummaryCacheTb);
        }
        // All four tables matched, so the open goes on.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "680eda3c927123cfec0858abbac3cae6", "680eda3c927123cfec0858abbac3cae6");
    // The name and factory come from the builder configuration; a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These are the tables whose writes notify observing queries. A new entity table has to be
    // added here, or queries on it will not refresh.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_meet_audio_import_info", "table_meet_record_doc", "table_meet_note_cache", "table_meet_summary_cache");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_meet_audio_import_info`");
      _db.execSQL("DELETE FROM `table_meet_record_doc`");
      _db.execSQL("DELETE FROM `table_meet_note_cache`");
      _db.execSQL("DELETE FROM `table_meet_summary_cache`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction closes. The full checkpoint copies write-ahead-log pages into
      // the main file, and VACUUM rebuilds the file to free space. VACUUM cannot run inside a
      // transaction, so it is skipped when the caller holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MeetAudioImportDao getAudioImportDao() {
    // The first call builds the DAO under the database's lock, and later calls return the cached
    // one without locking. Each of the four getters works the same way.
    if (_meetAudioImportDao != null) {
      return _meetAudioImportDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock, so two threads that both pass the first check build only
        // one DAO.
        if(_meetAudioImportDao == null) {
          _meetAudioImportDao = new MeetAudioImportDaoImpl(this);
        }
        return _meetAudioImportDao;
      }
    }
  }

  @Override
  public MeetRecordDocDao getRecordDocDao() {
    if (_meetRecordDocDao != null) {
      return _meetRecordDocDao;
    } else {
      synchronized(this) {
        if(_meetRecordDocDao == null) {
          _meetRecordDocDao = new MeetRecordDocDaoImpl(this);
        }
        return _meetRecordDocDao;
      }
    }
  }

  @Override
  public MeetNoteCacheDao getNoteCacheDao() {
    if (_meetNoteCacheDao != null) {
      return _meetNoteCacheDao;
    } else {
      synchronized(this) {
        if(_meetNoteCacheDao == null) {
          _meetNoteCacheDao = new MeetNoteCacheDaoImpl(this);
        }
        return _meetNoteCacheDao;
      }
    }
  }

  @Override
  public MeetSummaryCacheDao getSummaryCacheDao() {
    if (_meetSummaryCacheDao != null) {
      return _meetSummaryCacheDao;
    } else {
      synchronized(this) {
        if(_meetSummaryCacheDao == null) {
          _meetSummaryCacheDao = new MeetSummaryCacheDaoImpl(this);
        }
        return _meetSummaryCacheDao;
      }
    }
  }
}
