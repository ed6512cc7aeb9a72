/*
 * Tests the meeting recording screen's transcription socket handling. The first test skips the
 * network: it feeds hand-built JSON messages straight into handleTransResponse and then checks the
 * screen's fields, the last script run on its page, and the latest dialog. The second test opens a
 * real websocket for the same account under another device id. Only after that does it open the
 * screen, and it expects the refusal. Both tests log in through AiTestSupport and open the screen
 * through MeetTestSupport.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.iflytek.sparkdoc.core.constants.UrlBSHost;

import app.meet.MeetTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transcription socket's messages as the recording screen handles them, code by code, and
 * the one-device-per-account rule.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class TransSocketMessageTest {

    /**
     * Runs after every test, whether it passed or failed, and gives the screens it opened to
     * MeetTestSupport.closeAll.
     */
    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    /**
     * Builds the socket's envelope and leaves out "data" when it is null. For example,
     * message(200105, null) gives {"code":200105,"message":"m"}.
     */
    private static String message(int code, String data) {
        return "{\"code\":" + code + ",\"message\":\"m\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    /**
     * Reads the tip text of the app's custom dialog. If the dialog has no view with that id,
     * findViewById returns null and the cast call throws.
     */
    private static String contentOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_cust_tip_content)).getText().toString();
    }

    @Test
    public void eachCodeOfTheSocketDrivesTheScreen() throws Exception {
        AiTestSupport.login("13800138410");
        MeetNoteRecordMp3Activity activity = MeetTestSupport.open(MeetNoteRecordMp3Activity.class, null);
        // Messages are only fed once the screen's own session is ready and holds a file id. The
        // code-0 message below echoes that id as "fid".
        AiTestSupport.waitFor("the session", () -> activity.transReady && !activity.fileId.isEmpty());

        // 0: the server's ids; the mp3 object id is kept for the end of the recording.
        activity.handleTransResponse(message(0, "{\"fid\":\"" + activity.fileId + "\",\"mp3ObjectId\":\"audio/x.mp3\"}"));
        assertTrue(activity.objectIdReceived);
        assertEquals("audio/x.mp3", activity.audioObjectId);

        // 200105 paused, 200101 ready again.
        activity.handleTransResponse(message(200105, null));
        assertFalse(activity.transReady);
        activity.handleTransResponse(message(200101, null));
        assertTrue(activity.transReady);

        // 200103: a partial result goes to the page's middle slot, a complete one opens an item.
        activity.handleTransResponse(message(200103, "{\"ws\":\"今天\",\"complete\":false,\"pg\":0,\"pd\":800}"));
        // Before any complete sentence exists, the partial text goes in with an empty second
        // argument.
        assertEquals("handler.insertMiddleContent('今天','')", js(activity));
        activity.handleTransResponse(message(200103, "{\"ws\":\"今天讨论预算。\",\"complete\":true,\"id\":\"s1\",\"prl\":\"2\",\"pg\":0,\"pd\":1800}"));
        // The script is passed as the assertion's message, so a failure shows what actually ran.
        assertTrue(js(activity), js(activity).startsWith("handler.insertTransContent(") && js(activity).contains("今天讨论预算。"));
        activity.handleTransResponse(message(200103, "{\"ws\":\"下周\",\"complete\":false,\"pg\":2000,\"pd\":2600}"));
        // After the complete item "s1", the next partial is tied to that id instead of ''.
        assertEquals("handler.insertMiddleContent('下周','s1')", js(activity));

        // 200102: the write time left; under 15 minutes the screen warns.
        activity.handleTransResponse(message(200102, "{\"userSumDuration\":600000}"));
        AiTestSupport.settle(200);
        assertEquals("00:10:00", ((TextView) activity.findViewById(R.id.tv_meet_write_time)).getText().toString());
        assertTrue(contentOf(ShadowDialog.getLatestDialog()).startsWith("可用时长已不足15分钟"));

        // 400104: no write time left; no new session starts.
        activity.handleTransResponse(message(400104, null));
        assertFalse(activity.hasWriteTime);

        // 400105: the account records on another device.
        activity.handleTransResponse(message(400105, null));
        assertEquals("单个账号无法多端同时使用转写功能", contentOf(ShadowDialog.getLatestDialog()));
    }

    /**
     * Only the most recent script is kept, so each check has to come straight after the message
     * that caused it.
     */
    private static String js(MeetNoteRecordMp3Activity activity) {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /** A second device of the same account cannot transcribe while the first one does. */
    @Test
    public void aSecondDeviceOfTheAccountIsRefused() throws Exception {
        // The token from the login is reused below, so the second connection belongs to the same
        // account as the screen.
        DtoUserToken token = AiTestSupport.login("13800138411");
        CompletableFuture<String> ready = new CompletableFuture<>();
        // An empty fid with a different eid makes this client look like a second phone that starts
        // its own session.
        WebSocketClient other = new WebSocketClient(new URI(UrlBSHost.URL_WSS + "/trans/trans?fid=&client=IFLYNOTE_ANDROID&token="
                + token.accessToken + "&eid=another-phone&resetDuration=0")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                // A message containing 200101 means the session is ready. The screen is only
                // opened after that, so this client holds the account first.
                if (message.contains("200101")) {
                    ready.complete(message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
                // A socket error fails the future, so ready.get throws at once and does not wait
                // out its 5 seconds.
                ready.completeExceptionally(ex);
            }
        };
        other.connectBlocking(5, TimeUnit.SECONDS);
        // Throws a TimeoutException if the ready message does not arrive within 5 seconds.
        ready.get(5, TimeUnit.SECONDS);
        // The finally block closes the extra connection even when the wait or an assertion fails.
        try {
            MeetNoteRecordMp3Activity activity = MeetTestSupport.open(MeetNoteRecordMp3Activity.class, null);
            AiTestSupport.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null
                    && "单个账号无法多端同时使用转写功能".equals(contentOf(ShadowDialog.getLatestDialog())));
            // Refused, the screen never becomes ready and never receives a file id.
            assertFalse(activity.transReady);
            assertTrue(activity.fileId.isEmpty());
        } finally {
            other.close();
        }
    }
}
