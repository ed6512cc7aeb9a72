/*
 * An end-to-end Robolectric test of a live recording. `setUp` grants the microphone permission,
 * feeds speech into the microphone and turns on duration decoding. The test then starts the
 * recording service, waits for the server to assign a fid and store at least two transcribed
 * segments, and ends the recording through the confirm dialog. Finally it checks the extras of the
 * note screen that was launched, the uploaded MP3 bytes and the duration held by the server.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.meet_note.services.AudioRecordService;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.meet.MeetTestSupport;
import stubserver.MeetRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live recording: the microphone's audio goes to the MP3 file and, frame by frame, over
 * the transcription socket; the server's segments come back; ending the recording uploads the MP3
 * under the object id the socket named, updates its duration and opens the note.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MeetNoteRecordMp3ActivityTest {

    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    private DtoUserToken token;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Only one test runs in this class, so a fixed account is enough.
        token = AiTestSupport.login("13800138340");
        app = RuntimeEnvironment.getApplication();
        // Grants RECORD_AUDIO before the screen opens, so the recording can start without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MeetTestSupport.speakIntoTheMicrophone();
        MeetTestSupport.decodeAudioDurations();
    }

    @Test
    public void aRecordingIsTranscribedLiveAndUploadedAtTheEnd() throws Exception {
        StubServer server = MeetTestSupport.server();
        ServiceController<AudioRecordService> service = MeetTestSupport.recordService();
        MeetNoteRecordMp3Activity activity = MeetTestSupport.open(MeetNoteRecordMp3Activity.class, null);
        // `deliverStart` is polled until it reports that the service took the start.
        AiTestSupport.waitFor("the recording service", () -> MeetTestSupport.deliverStart(service));
        // `fileId` stays empty until the server has created the meeting, so the fid can only be
        // read after this wait.
        AiTestSupport.waitFor("the meeting's fid", () -> !activity.fileId.isEmpty());
        String fid = activity.fileId;

        // At least two segments on the stub server show that the audio went over the socket and
        // came back transcribed.
        AiTestSupport.waitFor("two transcribed sentences", () -> MeetRoutes.meeting(server, fid).segments.size() >= 2);
        assertTrue(activity.recordTimer.getTimestamp() > 0);

        AiTestSupport.tap(activity.findViewById(R.id.iv_meet_record_done));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Ending the recording takes two steps: the done button opens a confirm dialog, and its
        // sure button ends it.
        AiTestSupport.tap(confirm.findViewById(R.id.tv_cust_tip_sure));

        // `peekNextStartedActivity` leaves the intent in place, so it can be polled;
        // `getNextStartedActivity` below then takes it.
        AiTestSupport.waitFor("the note screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && MeetNoteActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent note = shadowOf(app).getNextStartedActivity();
        assertEquals(fid, note.getStringExtra("fid"));
        String objectId = note.getStringExtra("audioObjectId");
        assertEquals("audio/" + fid + ".mp3", objectId);
        // The server holds the app's own MP3 (its local copy under the record's trans folder) and
        // the duration the app measured from it.
        File local = new File(activity.transFilePath);
        byte[] mp3 = server.store().object("private/" + objectId).bytes;
        // The server's object must equal, byte for byte, the MP3 the app wrote locally at
        // `transFilePath`.
        assertArrayEquals(Files.readAllBytes(local.toPath()), mp3);
        long duration = MeetTestSupport.durationMs(local);
        // More than 2000 ms shows the file holds real audio, not an empty or cut-off one.
        assertTrue(duration > 2000);
        // The server's duration must equal the one measured from the local MP3.
        AiTestSupport.waitFor("the duration", () -> MeetRoutes.meeting(server, fid).audioDuration == duration);
    }
}
