/*
 * Robolectric tests that drive MeetNoteActivity against the stub server. Each test seeds a meeting
 * with a status, and `meetingWithAudio` encodes ten seconds of generated speech to MP3 and stores
 * it under the object id that `open` passes in the intent. The tests then act on the screen's
 * views and wait until the player, the server's meeting record or the Room summary cache reaches
 * the expected state. `setUp` logs in a new account per test and fetches the server. The static
 * account counter and the single-thread `DB` executor are shared by every test in the class.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.meet.MeetTestSupport;
import app.meet.search.MeetNotePlayFragment;
import app.room.MeetConfig;
import de.sciss.jump3r.lowlevel.LameEncoder;
import stubserver.MeetRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A note: its transcript with the recording's audio (tap a sentence to play from there),
 * and its summary, made by the server, edited (offline too) and made again after a failure.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MeetNoteActivityTest {

    /**
     * Runs after each test, so the screens one test opened do not carry over into the next.
     */
    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    /**
     * Static because JUnit builds a new instance for each test. It is appended to the phone
     * number, so the first test logs in as 13800138360, the second as 13800138361, and so on.
     */
    private static int account = 0;
    /**
     * `cachedTodo` submits its DAO lookup here and blocks on the result, which keeps the query off
     * the test's own thread.
     */
    private static final ExecutorService DB = Executors.newSingleThreadExecutor();
    private DtoUserToken token;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The token's uid owns the seeded meetings and forms the "<uid>_<fid>" summary cache key.
        token = AiTestSupport.login("1380013836" + (account++));
        server = MeetTestSupport.server();
    }

    /** A meeting whose MP3 (10 s of the test's speech) is in the object store. */
    private String meetingWithAudio(int status) throws Exception {
        // The status is passed straight through; the tests use 3 for the transcript, 2 for an
        // existing summary and -2 for a failed one.
        String fid = MeetTestSupport.meeting(token.uid, "周一例会", status, "今天讨论预算。", "下周提交方案。");
        // Ten seconds of 16-bit mono PCM is 10 × RATE samples of 2 bytes each; at 16000 samples
        // per second that would be 320000 bytes.
        byte[] pcm = new byte[10 * MeetTestSupport.RATE * 2];
        // Each sample is written low byte first, to match the little-endian AudioFormat below; a
        // sample of 0x1234 becomes the bytes 0x34, 0x12.
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = MeetTestSupport.speech(i);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        // The AudioFormat (RATE, 16 bits, 1 channel, signed, not big-endian) must describe the PCM
        // built above. 32 is passed as the bit rate, with mono mode, low quality and VBR off.
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(MeetTestSupport.RATE, 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // Each `encodeBuffer` and `encodeFinish` call writes into this buffer, and only the byte
        // count it returns is copied out.
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        // Feeds the PCM in chunks of `getPCMBufferSize` bytes. `Math.min` shortens the last chunk
        // so it never reads past the end of the array.
        for (int i = 0; i < pcm.length; i += encoder.getPCMBufferSize()) {
            mp3.write(buffer, 0, encoder.encodeBuffer(pcm, i, Math.min(encoder.getPCMBufferSize(), pcm.length - i), buffer));
        }
        // Flushes the audio still held inside the encoder; without it the end of the recording
        // would be missing from the MP3.
        mp3.write(buffer, 0, encoder.encodeFinish(buffer));
        // The store key carries a "private/" prefix. The object id set on the meeting and sent in
        // the intent ("audio/<fid>.mp3") does not.
        server.store().putObject("private/audio/" + fid + ".mp3", mp3.toByteArray(), "audio/mpeg");
        // Every read or change of a meeting record in these tests takes the lock on the store
        // object.
        synchronized (server.store()) {
            MeetRoutes.meeting(server, fid).objectId = "audio/" + fid + ".mp3";
        }
        return fid;
    }

    /**
     * The audio object id matches the one stored by `meetingWithAudio`, and the 10000 ms duration
     * matches its ten seconds of PCM.
     */
    private MeetNoteActivity open(String fid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetNoteActivity.class)
                .putExtra("fid", fid).putExtra("audioObjectId", "audio/" + fid + ".mp3")
                .putExtra("meet-item-audio-duration", 10000L).putExtra("type", "list");
        return MeetTestSupport.open(MeetNoteActivity.class, intent);
    }

    /**
     * Returns one part of the server's summary map, or null if that part is absent. The tests read
     * "textSummaryInfo" (the abstract) and "meetingAgentInfo" (the to-do text).
     */
    private String summary(String fid, String part) {
        synchronized (server.store()) {
            return MeetRoutes.meeting(server, fid).summary.get(part);
        }
    }

    /**
     * The second of the two seeded sentences should start the player between 5000 and 6000 ms into
     * the ten-second recording.
     */
    @Test
    public void theTranscriptPlaysFromTheTappedSentence() throws Exception {
        String fid = meetingWithAudio(3);
        MeetNoteActivity activity = open(fid);
        // The first fragment of the note screen is the play page, whose engine holds the player.
        MeetNotePlayFragment play = (MeetNotePlayFragment) activity.fragments[0];
        LinearLayout rows = activity.findViewById(R.id.ll_meet_play_trans);
        // One row per seeded sentence, so two rows mean the transcript has loaded.
        AiTestSupport.waitFor("the transcript", () -> rows.getChildCount() == 2);
        assertEquals("下周提交方案。", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_meet_play_item_text)).getText().toString());
        AiTestSupport.waitFor("the player", () -> play.engine != null && play.engine.player != null);
        // The media URI starts with the server host, so the audio is streamed from the server
        // rather than from a local file.
        assertTrue(play.engine.player.getCurrentMediaItem().localConfiguration.uri.toString().startsWith(UrlBSHost.URL_HOST));

        AiTestSupport.tap(rows.getChildAt(1));
        long position = play.engine.player.getCurrentPosition();
        assertTrue("at " + position, position >= 5000 && position < 6000);
        assertTrue(play.engine.player.getPlayWhenReady());
        // While the audio is playing, the control reads as pause, and tapping it stops playback.
        assertEquals(activity.getString(R.string.str_meet_note_play_pause), ((TextView) activity.findViewById(R.id.tv_meet_play_control)).getText().toString());
        AiTestSupport.tap(activity.findViewById(R.id.tv_meet_play_control));
        assertEquals(false, play.engine.player.getPlayWhenReady());
    }

    @Test
    public void theSummaryIsShownAndEditedOnlineAndOffline() throws Exception {
        String fid = meetingWithAudio(2);
        MeetNoteActivity activity = open(fid);
        // `settle` gives the tab switch time to lay out the summary page before its views are
        // looked up.
        activity.tabGroup.check(R.id.rb_meet_note_sumary);
        AiTestSupport.settle(200);
        TextView abstractText = activity.findViewById(R.id.tv_meet_summary_abstract);
        AiTestSupport.waitFor("the summary", () -> abstractText.getText().length() > 0);
        assertEquals(summary(fid, "textSummaryInfo"), abstractText.getText().toString());

        // The first tap on the edit control opens the editor and the second saves. Only the server
        // record tells whether the save landed.
        AiTestSupport.tap(activity.findViewById(R.id.tv_meet_summary_edit));
        ((EditText) activity.findViewById(R.id.et_meet_summary_abstract)).setText("预算会议的结论。");
        AiTestSupport.tap(activity.findViewById(R.id.tv_meet_summary_edit));
        AiTestSupport.waitFor("the edit", () -> "预算会议的结论。".equals(summary(fid, "textSummaryInfo")));

        // Offline the edit waits in the summary cache; opening the note online sends it up.
        String key = token.uid + "_" + fid;
        // Pointing the host at port 9 on loopback makes the network calls fail, so the to-do edit
        // has to go into the summary cache.
        String host = UrlBSHost.URL_HOST;
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        try {
            AiTestSupport.tap(activity.findViewById(R.id.tv_meet_summary_edit));
            ((EditText) activity.findViewById(R.id.et_meet_summary_todo)).setText("周五前提交方案");
            AiTestSupport.tap(activity.findViewById(R.id.tv_meet_summary_edit));
            AiTestSupport.waitFor("the cached edit", () -> cachedTodo(key) != null && cachedTodo(key).contains("周五前"));
        } finally {
            UrlBSHost.URL_HOST = host;
        }
        // Reopening the note with the host restored and showing the summary tab sends the cached
        // to-do to the "meetingAgentInfo" part and removes the cache row.
        MeetNoteActivity again = open(fid);
        again.tabGroup.check(R.id.rb_meet_note_sumary);
        AiTestSupport.waitFor("the pushed edit", () -> "周五前提交方案".equals(summary(fid, "meetingAgentInfo")));
        AiTestSupport.waitFor("the emptied cache", () -> cachedTodo(key) == null);
    }

    @Test
    public void aFailedSummaryIsMadeAgain() throws Exception {
        // Status -2 seeds a failed summary, so the page offers the retry control. After the retry
        // the stub server's status is expected to be 3.
        String fid = meetingWithAudio(-2);
        MeetNoteActivity activity = open(fid);
        activity.tabGroup.check(R.id.rb_meet_note_sumary);
        AiTestSupport.settle(200);
        View retry = activity.findViewById(R.id.tv_meet_summary_retry);
        AiTestSupport.waitFor("the retry", () -> retry.getVisibility() == View.VISIBLE);
        AiTestSupport.tap(retry);
        TextView abstractText = activity.findViewById(R.id.tv_meet_summary_abstract);
        AiTestSupport.waitFor("the summary", () -> abstractText.getText().length() > 0);
        assertEquals(3, MeetRoutes.meeting(server, fid).status);
    }

    /**
     * Returns the pending to-do of the summary cache row for "<uid>_<fid>", or null when there is
     * no row. `waitFor` polls it. Any failure of the lookup is rethrown as an AssertionError, so
     * it fails the test instead of being swallowed.
     */
    private static String cachedTodo(String key) {
        try {
            return DB.submit(() -> {
                com.iflytek.sparkdoc.core.database.tables.room.MeetSummaryCacheTb cache = MeetConfig.getSummaryDao().findBySummaryId(key);
                return cache == null ? null : cache.pendingTodo;
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
