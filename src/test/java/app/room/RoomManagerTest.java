/*
 * Exercises the meeting Room database reached through MeetConfig. One test inserts, updates, reads
 * and deletes through the note-cache and record-doc DAOs. The other writes a version 1 file by
 * hand and checks that opening it through MeetConfig migrates an import row forward.
 * MeetConfig.init must come before any DAO getter, and closeDatabase releases it and stops the
 * worker after each test so the next test opens its own database.
 */
package app.room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb;
import com.iflytek.sparkdoc.core.database.tables.room.MeetNoteCacheTb;
import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;

import app.meet.dao.MeetNoteCacheDao;
import app.meet.dao.MeetRecordDocDao;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RoomManagerTest {
    /**
     * A single thread, so each DAO call starts only after the previous one has finished;
     * closeDatabase shuts it down.
     */
    private final ExecutorService dbThread = Executors.newSingleThreadExecutor();

    @After
    public void closeDatabase() {
        MeetConfig.release();
        dbThread.shutdown();
    }

    /** Room refuses queries on the main thread; the repos run them on a worker as this does. */
    private <T> T onDbThread(Callable<T> work) throws Exception {
        // get() blocks until the work finishes and rethrows a failure wrapped in
        // ExecutionException, so each result is ready before the next step.
        return dbThread.submit(work).get();
    }

    /**
     * Fills only id, fid, uid and name, with the fid derived from the id: r1 gets fid-r1.
     */
    private static MeetRecordDocTb record(String id, long uid, String name) {
        MeetRecordDocTb record = new MeetRecordDocTb();
        record.id = id;
        record.fid = "fid-" + id;
        record.uid = uid;
        record.name = name;
        return record;
    }

    @Test
    public void meetingCachesRoundTripThroughTheDaos() throws Exception {
        MeetConfig.init(RuntimeEnvironment.getApplication());

        MeetNoteCacheDao notes = MeetConfig.getNoteCacheDao();
        MeetNoteCacheTb draft = new MeetNoteCacheTb();
        draft.meetNoteId = "m1";
        draft.uid = 7L;
        draft.title = "draft";
        // insertOne returns the new row id, which is later compared with the id findNote reads
        // back.
        long rowId = onDbThread(() -> notes.insertOne(draft));
        // One row, the one with meetNoteId m1, must be changed; the title, the three pending
        // fields and the snapshot are set in one call.
        int updated = onDbThread(() -> notes.updateNote("m1", "final", "Alice", "text", "aside", "snap"));
        MeetNoteCacheTb note = onDbThread(() -> notes.findNote("m1"));

        assertEquals(1, updated);
        assertEquals(rowId, note.id);
        assertEquals(Arrays.asList("final", "Alice", "text", "aside", "snap"),
                Arrays.asList(note.title, note.pendingSpeakerName, note.pendingContent, note.pendingAnnotation, note.snapshot));
        assertEquals(1, onDbThread(() -> notes.findByTime(7L)).size());

        MeetRecordDocDao records = MeetConfig.getRecordDocDao();
        // r3 belongs to uid 8, so it falls outside the list observed for uid 7.
        onDbThread(() -> records.insertAll(Arrays.asList(record("r1", 7L, "one"), record("r2", 7L, "two"),
                record("r3", 8L, "other user"))));
        onDbThread(() -> records.updateDocField("r1", "renamed"));
        onDbThread(() -> records.deleteByRecordId("r2"));
        // blockingFirst waits for the first list the stream emits: r2 is deleted and r3 has uid 8,
        // which leaves only r1 with its new name.
        List<MeetRecordDocTb> mine = records.observeByUid(7L).blockingFirst();

        assertEquals(1, mine.size());
        assertEquals("renamed", mine.get(0).name);
        assertEquals(-4, mine.get(0).status);
    }

    @Test
    public void aVersionOneDatabaseKeepsItsImportsThroughTheMigrations() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file gets the name Room opens and is written before MeetConfig.init, so Room finds
        // version 1 and must run its migrations instead of creating the schema.
        SQLiteDatabase old = app.openOrCreateDatabase("room_sparkdoc.db", Context.MODE_PRIVATE, null);
        // The old table has no file path column; the migrated row must come back with filePath as
        // an empty string.
        old.execSQL("CREATE TABLE table_meet_audio_import_info (id TEXT PRIMARY KEY NOT NULL, name TEXT, "
                + "create_time INTEGER NOT NULL, size INTEGER NOT NULL, progress INTEGER NOT NULL, fail INTEGER NOT NULL)");
        old.execSQL("INSERT INTO table_meet_audio_import_info VALUES ('trans/a.mp3', 'a.mp3', 5, 10, 0, 0)");
        // setVersion writes the SQLite user_version, which Room reads to choose the migrations to
        // run.
        old.setVersion(1);
        old.close();

        MeetConfig.init(RuntimeEnvironment.getApplication());
        MeetAudioImportInfoTb kept = onDbThread(() -> MeetConfig.getAudioImportDao().findById("trans/a.mp3"));

        assertEquals("a.mp3", kept.name);
        assertEquals("", kept.filePath);
    }
}
