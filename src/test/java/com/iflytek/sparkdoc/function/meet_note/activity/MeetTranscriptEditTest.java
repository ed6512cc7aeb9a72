/*
 * Robolectric tests of the transcript page on MeetNoteRecordMp3Activity. Each test seeds a meeting
 * whose eid is this device's id and reopens the recording screen, which loads the transcript. The
 * tests then send events into the page's JSHandler bridge (`notifyInfo`, or `JSCall` directly) and
 * check the server's segments and title, the JavaScript the screen evaluated, or the Room note
 * cache. The offline test points the host at an unreachable address, so the edits land in the
 * cache and are pushed once MeetActivity is opened.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.database.tables.room.MeetNoteCacheTb;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.bridge.JsBridge;
import app.room.MeetConfig;
import app.meet.MeetTestSupport;
import stubserver.DocRoutes;
import stubserver.MeetRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recording screen's transcript page. The page's script does not run under
 * Robolectric, so the tests call the page's bridge (JSHandler) as the page does, and read the
 * calls the screen makes into the page.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MeetTranscriptEditTest {

    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    /**
     * Static because each test runs on a new instance, so every test logs in with its own phone
     * number: 13800138350, 13800138351, and so on.
     */
    private static int account = 0;
    private DtoUserToken token;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        token = AiTestSupport.login("1380013835" + (account++));
        server = MeetTestSupport.server();
    }

    /** A paused recording of this device, reopened: its screen loads the transcript. */
    private MeetNoteRecordMp3Activity reopen(String fid) throws Exception {
        // Only the fid is passed, so the screen loads the existing meeting instead of starting a
        // new one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetNoteRecordMp3Activity.class).putExtra("fid", fid);
        MeetNoteRecordMp3Activity activity = MeetTestSupport.open(MeetNoteRecordMp3Activity.class, intent);
        // `transContent` becomes non-null once the screen has loaded the transcript.
        AiTestSupport.waitFor("the transcript", () -> activity.transContent != null);
        return activity;
    }

    /**
     * The item is stored as a JSON string inside the body, so it is encoded twice. The event name
     * "iflydocs-notify-info" is the one the page's script uses.
     */
    private static void notifyInfo(JsBridge page, String type, JsonObject item) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("item", item.toString());
        page.JSCall("iflydocs-notify-info", body.toString());
    }

    /**
     * The ids built in these tests take the form "<fid>-<index>", matching the seeded segments.
     */
    private static JsonObject item(String id, String speaker, String content, String annotation) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("speakerName", speaker);
        item.addProperty("content", content);
        item.addProperty("annotation", annotation);
        return item;
    }

    /**
     * Returns one field of the server segment at `index` as a string, or null if the segment lacks
     * it. The tests read "ws" for text, "prl" for speaker and "ant" for annotation.
     */
    private String segment(String fid, int index, String field) {
        synchronized (server.store()) {
            JsonObject s = MeetRoutes.meeting(server, fid).segments.get(index);
            return s.has(field) ? s.get(field).getAsString() : null;
        }
    }

    /**
     * Lists segment ids in the server's order, so a deletion shows up as a shorter list with the
     * remaining ids in place.
     */
    private List<String> ids(String fid) {
        List<String> out = new ArrayList<>();
        synchronized (server.store()) {
            for (JsonObject s : MeetRoutes.meeting(server, fid).segments) {
                out.add(s.get("id").getAsString());
            }
        }
        return out;
    }

    /** The page gets the record, and its state follows the screen's. */
    @Test
    public void thePageIsFilledWithTheRecordAndFollowsTheScreen() throws Exception {
        // Status 0, with the eid set to this device, makes the record a paused recording of this
        // device.
        String fid = MeetTestSupport.meeting(token.uid, "周一例会", 0, "今天讨论预算。", "下周提交方案。");
        synchronized (server.store()) {
            MeetRoutes.meeting(server, fid).eid = MeetTestSupport.appDeviceId();
        }
        MeetNoteRecordMp3Activity activity = reopen(fid);
        // Reads the bundled page and checks that each method the screen calls is defined there as
        // "name: function".
        String page = new String(RuntimeEnvironment.getApplication().getAssets().open("meet_note/index.html").readAllBytes(), StandardCharsets.UTF_8);
        for (String call : new String[]{"initMeetInfo", "insertTransContent", "createNewItem", "insertMiddleContent",
                "changeState", "modifySpeakerName", "insertAnnotation", "scrollToBottom", "blurAll", "scrollCursorPosition"}) {
            assertTrue("the page handles " + call, page.contains(call + ": function"));
        }
        assertEquals("file:///android_asset/meet_note/index.html", shadowOf(activity.webView).getLastLoadedUrl());

        // The page never finishes loading under Robolectric, so the load callback is called
        // directly to make the screen send the record.
        activity.onWebPageLoaded(activity.webView, "file:///android_asset/meet_note/index.html", null);
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("handler.initMeetInfo('"));
        // The record goes into a single-quoted JavaScript string, so its JSON quotes appear
        // escaped as \". The state is sent as "edit".
        assertTrue(js, js.contains("\\\"state\\\":\\\"edit\\\"") && js.contains("今天讨论预算。") && js.contains("周一例会"));

        JsBridge page2 = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("JSHandler");
        // Focusing a sentence brings up the editing control bar, and "blur-all" brings the
        // recording controls back.
        notifyInfo(page2, "focus-click", item(fid + "-1", "2", "下周提交方案。", ""));
        AiTestSupport.settle(200);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.il_meet_record_control_edit).getVisibility());
        JsonObject blur = new JsonObject();
        blur.addProperty("type", "blur-all");
        page2.JSCall("iflydocs-notify-info", blur.toString());
        AiTestSupport.settle(200);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.il_meet_record_control).getVisibility());
    }

    /** Text, speaker (one and all), annotation, delete and title edits reach the server. */
    @Test
    public void editsMadeOnThePageReachTheServer() throws Exception {
        // Three sentences are seeded so the rename can show speaker 1 changing on segments 0 and 2
        // while segment 1 stays "2".
        String fid = MeetTestSupport.meeting(token.uid, "周一例会", 0, "今天讨论预算。", "下周提交方案。", "我来负责。");
        synchronized (server.store()) {
            MeetRoutes.meeting(server, fid).eid = MeetTestSupport.appDeviceId();
        }
        MeetNoteRecordMp3Activity activity = reopen(fid);
        JsBridge page = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("JSHandler");

        // A "change-text" event updates the segment's "ws" field on the server.
        notifyInfo(page, "change-text", item(fid + "-0", "1", "今天讨论明年预算。", ""));
        AiTestSupport.waitFor("the text", () -> "今天讨论明年预算。".equals(segment(fid, 0, "ws")));

        // Renaming speaker 1 everywhere (the dialog's "all" box starts ticked).
        notifyInfo(page, "click-speaker", item(fid + "-0", "1", "今天讨论明年预算。", ""));
        AiTestSupport.settle(200);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_rename_speaker_input)).setText("王经理");
        AiTestSupport.tap(rename.findViewById(R.id.tv_rename_speaker_sure));
        AiTestSupport.waitFor("the speaker", () -> "王经理".equals(segment(fid, 2, "prl")));
        assertEquals("王经理", segment(fid, 0, "prl"));
        assertEquals("2", segment(fid, 1, "prl"));
        // After the rename, the screen calls modifySpeakerName on the page with the tapped
        // segment's id and the new name.
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().startsWith("handler.modifySpeakerName('" + fid + "-0','王经理'"));

        // An annotation written in the screen's panel goes into the page, which reports it back.
        notifyInfo(page, "focus-click", item(fid + "-1", "2", "下周提交方案。", ""));
        AiTestSupport.settle(200);
        // Writing the annotation in the screen's panel only calls insertAnnotation on the page.
        // The server is updated once the page reports "change-annotation-text".
        AiTestSupport.tap(activity.findViewById(R.id.tv_meet_record_edit_annotation));
        ((EditText) activity.findViewById(R.id.meet_annotation_content)).setText("周五前");
        AiTestSupport.tap(activity.findViewById(R.id.iv_create_annotation));
        assertEquals("handler.insertAnnotation('" + fid + "-1','周五前')", shadowOf(activity.webView).getLastEvaluatedJavascript());
        notifyInfo(page, "change-annotation-text", item(fid + "-1", "2", "下周提交方案。", "周五前"));
        AiTestSupport.waitFor("the annotation", () -> "周五前".equals(segment(fid, 1, "ant")));

        // Removing the third segment leaves the first two ids in their original order.
        notifyInfo(page, "remove-audio-item", item(fid + "-2", "王经理", "我来负责。", ""));
        AiTestSupport.waitFor("the deletion", () -> ids(fid).size() == 2);
        assertEquals(List.of(fid + "-0", fid + "-1"), ids(fid));

        // A "title-change" event carries the title at the top level rather than in an item, and
        // renames the document on the server.
        JsonObject title = new JsonObject();
        title.addProperty("type", "title-change");
        title.addProperty("title", "预算评审会");
        page.JSCall("iflydocs-notify-info", title.toString());
        AiTestSupport.waitFor("the title", () -> "预算评审会".equals(DocRoutes.doc(server, fid).name));
    }

    /**
     * Offline: edits the server cannot take wait in Room (table_meet_note_cache, key
     * "<uid>_<fid>", merged per segment) and go up with offlineUpload when the list is next opened.
     */
    @Test
    public void editsMadeOfflineAreCachedAndPushedLater() throws Exception {
        String fid = MeetTestSupport.meeting(token.uid, "周一例会", 0, "今天讨论预算。", "下周提交方案。");
        synchronized (server.store()) {
            MeetRoutes.meeting(server, fid).eid = MeetTestSupport.appDeviceId();
        }
        MeetNoteRecordMp3Activity activity = reopen(fid);
        JsBridge page = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("JSHandler");
        String key = token.uid + "_" + fid;
        String host = UrlBSHost.URL_HOST;
        // With the host unreachable, both edits fail to reach the server and are merged, per
        // segment, into one cache row under "<uid>_<fid>".
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        try {
            notifyInfo(page, "change-text", item(fid + "-0", "1", "今天讨论明年预算。", ""));
            // `cached(key)` returns null until the row exists, so the null check comes first.
            AiTestSupport.waitFor("the cached text", () -> cached(key) != null && cached(key).pendingContent.contains("明年"));
            notifyInfo(page, "change-annotation-text", item(fid + "-1", "2", "下周提交方案。", "周五前"));
            AiTestSupport.waitFor("the cached annotation", () -> cached(key).pendingAnnotation.contains("周五前"));
        } finally {
            UrlBSHost.URL_HOST = host;
        }
        // The server still holds the old text, which proves the edit only went to the cache.
        assertEquals("今天讨论预算。", segment(fid, 0, "ws"));

        // Opening the list screen uploads the cached edits and deletes the row.
        MeetTestSupport.open(MeetActivity.class, null);
        AiTestSupport.waitFor("the pushed text", () -> "今天讨论明年预算。".equals(segment(fid, 0, "ws")));
        AiTestSupport.waitFor("the pushed annotation", () -> "周五前".equals(segment(fid, 1, "ant")));
        AiTestSupport.waitFor("the emptied cache", () -> cached(key) == null);
    }

    /**
     * Runs the note cache lookup on another thread and waits for it, returning the row or null. A
     * failed lookup becomes an AssertionError.
     */
    private static MeetNoteCacheTb cached(String key) {
        try {
            return java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> MeetConfig.getNoteCacheDao().findNote(key)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
