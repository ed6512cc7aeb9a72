package com.iflytek.sparkdoc.function.note.fragments;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsEditorView;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.StubServerRule;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.bridge.JsBridge;
import app.callback.ApiCallback;
import app.repo.FsRepo;
import app.realm.RealmConfigHelper;
import app.session.UserManager;
import app.util.PrefsStore;
import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the editor tests share: the server and a signed-in account, a note on the server, the
 * editor screen opened as the document list opens it, and the page's side of the bridge.
 */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** Signs in on the server with an SMS code and hands the token to the app, as its login does. */
    public static DtoUserToken login(String mobile) throws Exception {
        // Must come before any request, as every call below goes to this server.
        StubServerRule.startAndPointAppAtIt();
        StubServer s = StubServer.running();
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", mobile);
        sms.addProperty("type", "login");
        // The server records the code it sends; lastSmsCode reads it back for the login below.
        call("POST", "/api/user/user/v2/sms/code", sms, null);
        JsonObject login = new JsonObject();
        login.addProperty("login", mobile);
        login.addProperty("code", AccountRoutes.lastSmsCode(s, mobile));
        login.addProperty("loginType", "code");
        JsonObject data = call("POST", "/api/user/user/login", login, null).getAsJsonObject("data");
        DtoUserToken token = new Gson().fromJson(data, DtoUserToken.class);
        // Marks the privacy notice as agreed, as after the user's consent.
        PrefsStore.getDefault().putBoolean("PRIVACY_ALREADY_AGREE", true);
        UserManager.getInstance().setToken(token);
        // The local store the app's screens open (every BaseActivity applies it on start; the
        // notes below are stored before the editor screen is).
        RealmConfigHelper.applyDefaultConfiguration();
        return token;
    }

    /**
     * A note made as the app's "new note" does (FsRepo.createFileDocument: created on the server,
     * kept in the local store); returns its fid.
     */
    public static String createNote(String name) throws Exception {
        VoDocCreateDto create = new VoDocCreateDto();
        create.docType = "note";
        create.name = name;
        create.spaceType = 1;
        AtomicReference<FsItemTb> made = new AtomicReference<>();
        // Only success is handled; a failure leaves made empty and waitFor times out after 20
        // seconds.
        new FsRepo().createFileDocument(create, new ApiCallback<BaseDto<FsItemTb>>() {
            @Override
            public void onSuccess(BaseDto<FsItemTb> dto) {
                made.set(dto.getData());
            }
        });
        waitFor("the note made", () -> made.get() != null);
        return made.get().getFid();
    }

    /** A request to the server as accessToken (when given); returns the whole envelope. */
    public static JsonObject call(String method, String path, JsonObject body, String accessToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.running().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (accessToken != null) {
            // The token goes in the header as it is, with no scheme before it.
            c.setRequestProperty("Authorization", accessToken);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws here for an error status, so a failed call fails the test.
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    public static JsonElement get(String path) throws Exception {
        return call("GET", path, null, UserManager.getInstance().getAccessToken()).get("data");
    }

    /** Opens the editor screen for fid as the document list does (NoteDocActivity_ with "fid"). */
    static ActivityController<NoteDocActivity_> open(String fid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDocActivity_.class)
                .putExtra("fid", fid).putExtra("topicType", -1);
        ActivityController<NoteDocActivity_> controller = Robolectric.buildActivity(NoteDocActivity_.class, intent).setup();
        // setup may return before the fragment's view exists; it is found by its tag.
        waitFor("the editor fragment", () -> editor(controller) != null && editor(controller).getView() != null);
        return controller;
    }

    /** Opens the note with the app's own page running, once the note is handed to it. */
    static ActivityController<NoteDocActivity_> openWithPage(String fid) throws Exception {
        ActivityController<NoteDocActivity_> screen = open(fid);
        WebView page = editorView(screen).getmWebView();
        ScriptLog.loadPage(page);
        // handler.collaboration is the script that hands the note to the page.
        waitFor("the note handed to the page", () -> sent(page, "handler.collaboration(") != null);
        return screen;
    }

    static String sent(WebView page, String prefix) {
        return ScriptLog.of(page).stream().filter(s -> s.startsWith(prefix)).findFirst().orElse(null);
    }

    static DocEditorFragment editor(ActivityController<NoteDocActivity_> controller) {
        return (DocEditorFragment) controller.get().getSupportFragmentManager().findFragmentByTag("doc_editor_fragment");
    }

    static IFlyDocsEditorView editorView(ActivityController<NoteDocActivity_> controller) {
        return editor(controller).requireView().findViewById(com.iflytek.sparkdoc.R.id.webview);
    }

    static ShadowWebView web(ActivityController<NoteDocActivity_> controller) {
        WebView webView = editorView(controller).getmWebView();
        return shadowOf(webView);
    }

    /** The page calls native code as its script does: window.JSHandler.JSCall(name, json). */
    static void pageCalls(ActivityController<NoteDocActivity_> controller, String name, String json) {
        JsBridge page = (JsBridge) web(controller).getJavascriptInterface("JSHandler");
        page.JSCall(name, json);
        // Main-thread work the bridge posted has run by the time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted work and short delays run. */
    public static void settle() throws Exception {
        // Ten rounds advance the looper 1 s in all, with short real sleeps so worker threads can
        // progress.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** An item of the more-functions tab; the items' ids are their positions. */
    public static View item(ActivityController<NoteDocActivity_> screen, int position) {
        // The items' ids equal their positions, so findViewById(position) finds the item.
        return screen.get().findViewById(R.id.rv_more).findViewById(position);
    }

    /** Runs the main looper (and lets time pass for the app's delays) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // A wall-clock limit of 20 seconds.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Advancing the looper 100 ms a round fires the app's delayed posts; the sleep gives
            // background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
