/*
 * Owns a single static Room AppDatabase stored in room_sparkdoc.db. initDatabase builds it lazily,
 * and close() releases it. Each DAO getter calls initDatabase with the application context, so a
 * call made after close() opens the database again. Four chained migrations move older files up to
 * schema version 5, and foreign key enforcement is switched on each time a connection opens.
 */
package app.room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.log.Logger2;
import app.meet.dao.MeetAudioImportDao;
import app.meet.dao.MeetNoteCacheDao;
import app.meet.dao.MeetRecordDocDao;
import app.meet.dao.MeetSummaryCacheDao;
import app.util.CommonUtils;

import com.iflytek.sparkdoc.core.database.room.AppDatabase;

import java.util.Arrays;

public class RoomManager {
    /**
     * The JVM initializes this nested class on the first getInstance call, so the singleton is
     * created lazily and exactly once.
     */
    public static class Holder {
        public static final RoomManager instance = new RoomManager();

        public static RoomManager getInstance() {
            return instance;
        }
    }

    public static RoomManager getInstance() {
        return RoomManager.Holder.getInstance();
    }

    /**
     * Static and shared, so it is null before the first initDatabase and again after close().
     */
    public static AppDatabase database;

    /**
     * Joins the arguments with Arrays.toString, so log("a", 1) logs "[a, 1]".
     */
    public static void log(Object... args) {
        Logger2.debug("RoomManager", Arrays.toString(args));
    }

    /**
     * Nulling the field lets the next initDatabase or DAO getter build a fresh instance.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public void init(final Context context) {
        initDatabase(context);
    }

    public final void initDatabase(final Context context) {
        // The null check turns repeat calls into no-ops while a database is already open.
        if (database == null) {
            log("sqlite initDatabase");
            // Room runs the registered migrations in sequence, so a version-2 file goes 2→3, 3→4,
            // 4→5; if no path reaches the current version, Room throws instead of opening the
            // database.
            database = Room.databaseBuilder(context, AppDatabase.class, "room_sparkdoc.db")
                    .addCallback(new RoomDatabase.Callback() {
                        // SQLite leaves foreign key enforcement off by default and applies the
                        // setting per connection, so it is switched on each time the database
                        // opens.
                        @Override
                        public void onOpen(@NonNull SupportSQLiteDatabase db) {
                            super.onOpen(db);
                            // sqlite PRAGMA foreign_keys=ON
                            db.execSQL("PRAGMA foreign_keys=ON;");
                        }
                    })
                    .addMigrations(migration1To2, migration2To3, migration3To4, migration4To5)
                    .build();
        }
    }

    /**
     * Version 1→2 rebuilds table_meet_record_doc from nothing, so any rows it held are lost.
     */
    public static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            log("room update 1-2");
            // Dropping first ensures the CREATE that follows builds the new columns, because IF
            // NOT EXISTS would otherwise keep an older table unchanged.
            database.execSQL("DROP TABLE IF EXISTS table_meet_record_doc");
            database.execSQL("CREATE TABLE IF NOT EXISTS table_meet_record_doc (" +
                    "id TEXT PRIMARY KEY NOT NULL, " +
                    "name TEXT DEFAULT '', " +
                    "status INTEGER NOT NULL DEFAULT -4, " +
                    "syncState INTEGER NOT NULL DEFAULT 0, " +
                    "fid TEXT, " +
                    "uid INTEGER NOT NULL, " +
                    "trans_type INTEGER NOT NULL, " +
                    "audio_duration INTEGER NOT NULL, " +
                    "object_id TEXT, " +
                    "retry INTEGER NOT NULL DEFAULT 0, " +
                    "trans_fail_reason TEXT, " +
                    "create_time INTEGER NOT NULL)");
        }
    };

    /**
     * Version 2→3 rebuilds the note cache and summary cache tables, losing their rows, and indexes
     * each table's id column.
     */
    public static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            log("room update 2-3");
            database.execSQL("DROP TABLE IF EXISTS table_meet_note_cache");
            // A plain CREATE with no IF NOT EXISTS works here because the DROP just before it
            // removed the table.
            database.execSQL("CREATE TABLE  table_meet_note_cache(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," +
                    "meet_note_id TEXT," +
                    "uid INTEGER NOT NULL, " +
                    "snapshot TEXT," +
                    "pending_speaker_name TEXT, " +
                    "pending_content TEXT, " +
                    "pending_annotation TEXT, " +
                    "title TEXT)");
            // Dropping the table also dropped its indexes, so this CREATE INDEX does not collide
            // with an earlier one.
            database.execSQL("CREATE INDEX idx_meet_note_id ON table_meet_note_cache(meet_note_id);");
            database.execSQL("DROP TABLE IF EXISTS table_meet_summary_cache");
            database.execSQL("CREATE TABLE IF NOT EXISTS table_meet_summary_cache (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "meet_summary_id TEXT NOT NULL, " +
                    "uid INTEGER NOT NULL, " +
                    "pending_speaker TEXT, " +
                    "pending_para TEXT, " +
                    "pending_abstract TEXT, " +
                    "pending_todo TEXT)");
            database.execSQL("CREATE INDEX idx_meet_summary_id " +
                    "ON table_meet_summary_cache (meet_summary_id);");
        }
    };

    public static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite rejects an added NOT NULL column that has no default; the '' default fills
            // existing rows.
            database.execSQL("ALTER TABLE table_meet_audio_import_info ADD COLUMN "
                    + "filePath TEXT NOT NULL default '';");
        }
    };

    public static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The new column is nullable, so existing rows get NULL.
            database.execSQL("ALTER TABLE table_meet_audio_import_info ADD COLUMN "
                    + "uploadInfo TEXT;");
        }
    };

    /**
     * Passing the application context lets the getter reopen the database after close() without
     * needing the caller's context.
     */
    public MeetAudioImportDao getAudioImportDao() {
        initDatabase(CommonUtils.getApplication());
        return database.getAudioImportDao();
    }

    public MeetRecordDocDao getRecordDocDao() {
        initDatabase(CommonUtils.getApplication());
        return database.getRecordDocDao();
    }

    public MeetNoteCacheDao getNoteCacheDao() {
        initDatabase(CommonUtils.getApplication());
        return database.getNoteCacheDao();
    }

    public MeetSummaryCacheDao getSummaryDao() {
        initDatabase(CommonUtils.getApplication());
        return database.getSummaryCacheDao();
    }


}
