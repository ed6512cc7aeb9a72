/*
 * Robolectric tests of meeting recording rules: pause and resume, the two-hour cap, reopening a
 * paused meeting from the list, and the ending of a meeting the server has closed. setUp logs in a
 * new account for each test, grants microphone access, and has MeetTestSupport feed fake
 * microphone input and audio durations; after each test every screen is closed. The record helper
 * opens MeetNoteRecordMp3Activity and waits in turn for the service to start, the meeting fid and
 * a non-empty MP3 file. Reads of the stub server's meeting data are made while synchronized on its
 * store. Two tests run MeetViewModel and Mp3Recorder on their own.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.meet_note.services.AudioRecordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.event.EventEmitter;
import app.meet.MeetTestSupport;
import app.meet.search.MeetListFragmentTest;
import app.util.PrefsStore;
import stubserver.MeetRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of a recording: pause and resume (transcription goes on after the recorded time),
 * the 2-hour cap, reopening a paused recording from the list (only on the device that made it),
 * and the end a recording gets once the server has closed it (after a long pause).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MeetRecordingRulesTest {

    /**
     * Static because JUnit makes a new instance per test; each test logs in with the next number,
     * 13800138420, 13800138421 and so on.
     */
    private static int account = 0;
    private DtoUserToken token;
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        token = AiTestSupport.login("1380013842" + (account++));
        server = MeetTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Grants RECORD_AUDIO to the application's shadow so that permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MeetTestSupport.speakIntoTheMicrophone();
        MeetTestSupport.decodeAudioDurations();
    }

    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    /**
     * The waits run in order: the service start is delivered, then the activity gets its fid, then
     * the MP3 file gains bytes.
     */
    private MeetNoteRecordMp3Activity record(ServiceController<AudioRecordService> service) throws Exception {
        MeetNoteRecordMp3Activity activity = MeetTestSupport.open(MeetNoteRecordMp3Activity.class, null);
        AiTestSupport.waitFor("the recording service", () -> MeetTestSupport.deliverStart(service));
        AiTestSupport.waitFor("the meeting's fid", () -> !activity.fileId.isEmpty());
        AiTestSupport.waitFor("the MP3 file", () -> new File(activity.audioFilePath).length() > 0);
        MeetTestSupport.extractable(activity.audioFilePath);
        return activity;
    }

    /**
     * Returns the pg value of the last transcript segment, or -1 when there are none; -1 is below
     * any timestamp, so a wait on it keeps going.
     */
    private long lastSegmentStart(String fid) {
        synchronized (server.store()) {
            java.util.List<JsonObject> segments = MeetRoutes.meeting(server, fid).segments;
            return segments.isEmpty() ? -1 : segments.get(segments.size() - 1).get("pg").getAsLong();
        }
    }

    @Test
    public void aPausedRecordingResumesWithTheTranscriptAfterTheRecordedTime() throws Exception {
        ServiceController<AudioRecordService> service = MeetTestSupport.recordService();
        MeetNoteRecordMp3Activity activity = record(service);
        String fid = activity.fileId;
        AiTestSupport.waitFor("a first sentence", () -> MeetRoutes.meeting(server, fid).segments.size() >= 1);
        // No pause has happened yet, so the server's last pause time is still 0.
        assertEquals(0, MeetRoutes.meeting(server, fid).lastPauseTime);

        // The same control both pauses and resumes.
        AiTestSupport.tap(activity.findViewById(R.id.iv_meet_record_control));
        AiTestSupport.waitFor("the pause", () -> service.get().isPaused());
        // The pause closes the transcription session, and the server hears it.
        AiTestSupport.waitFor("the server to hear the pause", () -> MeetRoutes.meeting(server, fid).lastPauseTime > 0);
        // The recorded time at the pause; later segments must start at or after it.
        long paused = activity.recordTimer.getTimestamp();
        int heard = MeetRoutes.meeting(server, fid).segments.size();
        // After 2.5 seconds of pause the segment count must not have grown, so nothing was
        // transcribed while paused.
        AiTestSupport.settle(2500);
        assertEquals(heard, MeetRoutes.meeting(server, fid).segments.size());

        AiTestSupport.tap(activity.findViewById(R.id.iv_meet_record_control));
        AiTestSupport.waitFor("the recording again", () -> service.get().isRecording());
        // For example, with paused = 12000, a new segment with pg 13000 ends the wait, and any
        // segment dated before the pause does not.
        AiTestSupport.waitFor("a sentence after the pause", () -> lastSegmentStart(fid) >= paused);
        assertTrue(activity.recordTimer.getTimestamp() > paused);
    }

    @Test
    public void twoHoursEndTheRecording() throws Exception {
        ServiceController<AudioRecordService> service = MeetTestSupport.recordService();
        MeetNoteRecordMp3Activity activity = record(service);
        // The service's ticks near the cap: the 15 and 5 minute warnings, then the cap.
        for (long millis : new long[]{105 * 60_000L, 116 * 60_000L, 120 * 60_000L}) {
            AudioRecordService.RecordEvent tick = new AudioRecordService.RecordEvent();
            tick.type = 1;
            tick.millis = millis;
            // Each tick is emitted under that key, as the service would send it.
            EventEmitter.instance.emit("key_event_meet_record_service_to_activity_common", tick);
            // A short settle between ticks lets each one be handled before the next arrives.
            AiTestSupport.settle(200);
        }
        AiTestSupport.waitFor("the pause", () -> service.get().isPaused());
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("单次录音时长最长为2小时，已达上限。", ((TextView) limit.findViewById(R.id.tv_cust_tip_content)).getText().toString());
        // Tapping the control after the cap does not resume the recording.
        AiTestSupport.tap(activity.findViewById(R.id.iv_meet_record_control));
        assertTrue(service.get().isPaused());
    }

    @Test
    public void aSecondPauseEndsTheFirstPausesWatch() {
        app.viewmodel.MeetViewModel model = new app.viewmodel.MeetViewModel();
        model.checkSummaryStatus("meet-1");
        io.reactivex.disposables.Disposable first = model.summaryDisposable;
        // A second call with the same id must dispose of the first watch, so only one stays live.
        model.checkSummaryStatus("meet-1");
        assertTrue(first.isDisposed());
    }

    @Test
    public void aStartRightAfterAnEndRecordsIntoItsOwnFile() throws Exception {
        app.recorder.Mp3Recorder recorder = new app.recorder.Mp3Recorder();
        File second = new File(app.getCacheDir(), "second.mp3");
        recorder.start(new File(app.getCacheDir(), "first.mp3").getPath());
        // Ten seconds of audio still to encode into the first file when its recording ends.
        recorder.writePcm(new short[160000], 160000);
        recorder.stop();
        recorder.release();
        // The second start follows stop and release at once, while the first file may still be
        // encoding; its audio must go into the second file.
        recorder.start(second.getPath());
        AiTestSupport.waitFor("audio in the second file", () -> second.length() > 0);
        recorder.release();
        // After the final release the encoder thread field returns to null.
        AiTestSupport.waitFor("the encoder to end", () -> recorder.encoderThread == null);
    }

    @Test
    public void aPausedRecordingReopensFromTheListOnlyOnItsDevice() throws Exception {
        String mine = MeetTestSupport.meeting(token.uid, "我的录音", 0, "今天讨论预算。");
        synchronized (server.store()) {
            // The meeting's eid is set to this app's device id, so it counts as made on this
            // device.
            MeetRoutes.meeting(server, mine).eid = MeetTestSupport.appDeviceId();
        }
        MeetActivity list = MeetTestSupport.open(MeetActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.rv_list_view);
        AiTestSupport.waitFor("the record", () -> MeetListFragmentTest.names(rows).size() == 1);
        AiTestSupport.tap(rows.getChildAt(0));
        // peek leaves the started intent in place; getNext consumes it, so the later check sees
        // only starts that come after this one.
        AiTestSupport.waitFor("the recording screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetNoteRecordMp3Activity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(mine, reopen.getStringExtra("fid"));

        synchronized (server.store()) {
            // With another device's id, tapping the same row must start nothing within 1.5
            // seconds.
            MeetRoutes.meeting(server, mine).eid = "another-phone";
        }
        AiTestSupport.tap(rows.getChildAt(0));
        AiTestSupport.settle(1500);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRecordingTheServerHasClosedEndsWhenReopened() throws Exception {
        String fid = MeetTestSupport.meeting(token.uid, "暂停很久的录音", 0, "今天讨论预算。");
        File local = new File(app.getCacheDir(), "paused.mp3");
        // The local file's bytes are compared with the upload later.
        Files.write(local.toPath(), new byte[]{(byte) 0xFF, (byte) 0xF3, 0x48, (byte) 0xC4, 0, 0, 0, 0});
        // Maps this user and meeting to the local file, under a key such as "local-mp3-5_abc" for
        // uid 5 and fid "abc".
        PrefsStore.getDefault().putString("local-mp3-" + token.uid + "_" + fid, local.getAbsolutePath());
        MeetTestSupport.extractable(local.getAbsolutePath());
        synchronized (server.store()) {
            MeetRoutes.Meeting m = MeetRoutes.meeting(server, fid);
            m.eid = MeetTestSupport.appDeviceId();
            m.mp3ObjectId = "audio/" + fid + ".mp3";
            // As the server ends a recording paused for more than six hours.
            m.status = 2;
        }
        Intent intent = new Intent(app, MeetNoteRecordMp3Activity.class).putExtra("fid", fid);
        MeetNoteRecordMp3Activity activity = MeetTestSupport.open(MeetNoteRecordMp3Activity.class, intent);
        // The screen ends the recording by itself: the local MP3 goes up, then the screen closes.
        AiTestSupport.waitFor("the upload", () -> server.store().object("private/audio/" + fid + ".mp3") != null);
        // The uploaded object must match the activity's transFilePath file byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(activity.transFilePath).toPath()),
                server.store().object("private/audio/" + fid + ".mp3").bytes));
        AiTestSupport.waitFor("the screen to close", activity::isFinishing);
    }
}
