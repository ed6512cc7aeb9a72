/*
 * Drives the meeting audio import end to end against the stub server, with a newly logged-in
 * account for each test. A test either goes through the info screen, which weighs the file's
 * length against the write time stored in preferences, or opens the import list directly. The list
 * then keeps a Room row for each import while the file goes up and removes the row once the upload
 * is finished. Results are checked on both sides: the Room rows, read through a single background
 * executor, and the stub server's meeting table and stored objects, read while holding the store's
 * lock.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.meet.MeetTestSupport;
import app.room.MeetConfig;
import app.util.PrefsStore;
import stubserver.MeetRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Importing an audio file: its length checked against the write time left, its row in
 * Room while it goes up in slices, the server's transcription afterwards; and the checks and the
 * retry the import rests on.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MeetAudioImportTest {

    @After
    public void closeScreens() {
        // Closes the screens a test opened, so their uploads and polls do not carry into the next
        // test.
        MeetTestSupport.closeAll();
    }

    /**
     * The counter gives each test its own mobile number, from 13800138380 upward, so accounts,
     * write time and imports never mix between tests.
     */
    private static int account = 0;
    /**
     * Room queries run on this one background thread and the test blocks on the result, because
     * the DAO is not queried from the main thread.
     */
    private static final ExecutorService DB = Executors.newSingleThreadExecutor();
    private DtoUserToken token;
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Logging in sets the app's token, so the screens opened below act as this account.
        token = AiTestSupport.login("1380013838" + (account++));
        server = MeetTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        MeetTestSupport.decodeAudioDurations();
    }

    /** The list screen first (as the user comes from it): it fetches the write time left. */
    private MeetAudioImportInfoActivity check(File file) throws Exception {
        MeetActivity meet = MeetTestSupport.open(MeetActivity.class, null);
        // The info screen reads the write time left from this preference key, so the test waits
        // until the meeting screen has fetched it and stored a value of 0 or more.
        AiTestSupport.waitFor("the write time", () -> PrefsStore.getDefault().getLong("key_sp_total_write_time_value", -1L) >= 0);
        meet.finish();
        Intent intent = new Intent(app, MeetAudioImportInfoActivity.class).putExtra("key_meet_import_extra", file.getAbsolutePath());
        return MeetTestSupport.open(MeetAudioImportInfoActivity.class, intent);
    }

    private static List<MeetAudioImportInfoTb> rows() {
        try {
            return DB.submit(() -> MeetConfig.getAudioImportDao().getAll()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The account's imported meeting once its file is completely up. */
    private MeetRoutes.Meeting imported() {
        // The store is locked while the table is scanned, because the server's threads change it
        // during the upload.
        synchronized (server.store()) {
            for (MeetRoutes.Meeting m : server.store().<MeetRoutes.Meeting>table("meetings").values()) {
                // A match needs this account's uid, transType 1 and the uploaded object under
                // private/ plus objectId; a meeting whose file is not yet stored does not count.
                if (m.uid == token.uid && m.transType == 1 && server.store().object("private/" + m.objectId) != null) {
                    return m;
                }
            }
        }
        return null;
    }

    @Test
    public void anAudioFileIsUploadedInSlicesAndTranscribedByTheServer() throws Exception {
        File file = MeetTestSupport.wav("周会录音.wav", 12);
        MeetAudioImportInfoActivity info = check(file);
        TextView control = info.findViewById(R.id.tv_meet_audio_import_control);
        assertEquals("开始转写", control.getText().toString());
        // A 12-second file is expected to cost 00:00:12 of write time.
        assertEquals("预计消耗转写时长：00:00:12", ((TextView) info.findViewById(R.id.tv_meet_audio_import_consumer)).getText().toString());
        AiTestSupport.tap(control);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetAudioImportListActivity.class.getName(), next.getComponent().getClassName());
        MeetAudioImportListActivity list = MeetTestSupport.open(MeetAudioImportListActivity.class, next);
        AiTestSupport.waitFor("the upload", () -> imported() != null);
        // The Room row is removed once the upload is finished, so an empty table marks its end.
        AiTestSupport.waitFor("the finished upload", () -> rows().isEmpty());
        MeetRoutes.Meeting meeting = imported();
        assertEquals(1, meeting.transType);
        assertTrue(meeting.objectId.startsWith("trans/") && meeting.objectId.endsWith(".wav"));
        // The stored object must hold every byte of the file, which shows that the slices were
        // joined in full.
        assertEquals(file.length(), server.store().object("private/" + meeting.objectId).bytes.length);

        // The list polls the imported file's order until the server has transcribed it.
        MeetTestSupport.open(MeetActivity.class, null);
        AiTestSupport.waitFor("the transcription", () -> !MeetRoutes.meeting(server, meeting.fid).segments.isEmpty());
        // The server records the length in milliseconds: 12 s gives 12000.
        assertEquals(12000L, MeetRoutes.meeting(server, meeting.fid).audioDuration);
    }

    /** A file longer than the write time left offers buying time instead. */
    @Test
    public void aFileLongerThanTheTimeLeftOffersBuyingTime() throws Exception {
        synchronized (server.store()) {
            // Using 2 hours less 5000 ms leaves 5 s, going by the tip asserted below, which is
            // less than the 12-second file needs.
            MeetRoutes.useWriteTime(server, token.uid, "用掉", 2 * 3600_000L - 5000, "realtime");
        }
        MeetAudioImportInfoActivity info = check(MeetTestSupport.wav("长录音.wav", 12));
        TextView control = info.findViewById(R.id.tv_meet_audio_import_control);
        assertEquals("购买时长", control.getText().toString());
        assertEquals("剩余转写时长 00:00:05，不足以转写本音频，请购买时长",
                ((TextView) info.findViewById(R.id.tv_meet_audio_import_consumer_tip2)).getText().toString());
        AiTestSupport.tap(control);
        assertEquals(MeetH5Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** More than 6 hours is refused before anything is uploaded. */
    @Test
    public void aFileOfMoreThanSixHoursIsRefused() throws Exception {
        File file = new File(app.getCacheDir(), "很长.wav");
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // Only the first 44 bytes of a 1-second WAV are copied in as the header.
            f.write(java.nio.file.Files.readAllBytes(MeetTestSupport.wav("head.wav", 1).toPath()), 0, 44);
            // The file is extended to 44 bytes plus 7 hours of samples at RATE a second and 2
            // bytes each, which is over the 6-hour limit.
            f.setLength(44 + 7L * 3600 * MeetTestSupport.RATE * 2);
        }
        MeetAudioImportInfoActivity info = check(file);
        AiTestSupport.settle(200);
        assertTrue(info.isFinishing());
        // A null fragment shows that the screen was closed before its import view was built, so
        // nothing was uploaded.
        assertEquals(null, info.fragment);
    }

    /** A rotation of the list screen shows the import it had; the file is not imported again. */
    @Test
    public void aRotatedListDoesNotImportTheFileAgain() throws Exception {
        File file = MeetTestSupport.wav("旋转录音.wav", 6);
        Intent intent = new Intent(app, MeetAudioImportListActivity.class).putExtra("key_meet_import_extra", file.getAbsolutePath());
        String host = UrlBSHost.URL_HOST;
        // Pointing the host at a port other than the stub server's makes the upload fail, and the
        // row is then marked failed.
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        org.robolectric.android.controller.ActivityController<MeetAudioImportListActivity> screen =
                Robolectric.buildActivity(MeetAudioImportListActivity.class, intent).setup().visible();
        try {
            AiTestSupport.waitFor("the failed row", () -> !rows().isEmpty() && rows().get(0).fail);
            // Recreating the activity must reuse the existing row, so the row count stays at 1
            // after the settle.
            screen.recreate();
            AiTestSupport.settle(500);
            assertEquals(1, rows().size());
        } finally {
            UrlBSHost.URL_HOST = host;
            screen.pause().stop().destroy();
            // The failed row is cleared, so the Room table starts empty for whatever runs next.
            DB.submit(() -> MeetConfig.getAudioImportDao().clearAll()).get();
        }
    }

    /** An upload that fails is marked failed; its retry button uploads it again. */
    @Test
    public void aFailedUploadIsRetried() throws Exception {
        File file = MeetTestSupport.wav("重试录音.wav", 6);
        Intent intent = new Intent(app, MeetAudioImportListActivity.class).putExtra("key_meet_import_extra", file.getAbsolutePath());
        String host = UrlBSHost.URL_HOST;
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        MeetAudioImportListActivity list;
        try {
            list = MeetTestSupport.open(MeetAudioImportListActivity.class, intent);
            AiTestSupport.waitFor("the failed row", () -> !rows().isEmpty() && rows().get(0).fail);
        } finally {
            // The host is restored before the retry, so the second attempt reaches the stub
            // server.
            UrlBSHost.URL_HOST = host;
        }
        RecyclerView rowsView = list.findViewById(R.id.rv_list_view);
        // The row on screen shows the retry button (the failed state reaches the screen from Room).
        AiTestSupport.waitFor("the retry button", () -> rowsView.getChildCount() == 1
                && shadowOf(((ImageView) rowsView.getChildAt(0).findViewById(R.id.iv_meet_audio_import_item_control)).getDrawable())
                        .getCreatedFromResId() == R.drawable.ic_refresh);
        ImageView retry = rowsView.getChildAt(0).findViewById(R.id.iv_meet_audio_import_item_control);
        AiTestSupport.tap(retry);
        AiTestSupport.waitFor("the upload", () -> imported() != null);
        AiTestSupport.waitFor("the finished upload", () -> rows().isEmpty());
    }
}
