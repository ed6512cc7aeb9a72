package com.iflytek.sparkdoc;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.session.UserManager;
import app.util.PrefsStore;
import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the AI writing tests: the server, a signed-in account with spark points, and
 * waiting while the app's background streams and the main looper run.
 */
public final class AiTestSupport {

    /**
     * Static helpers only.
     */
    private AiTestSupport() {
    }

    /**
     * Safe to call repeatedly. The server starts once, but the app is pointed at it on every call.
     */
    public static StubServer server() throws Exception {
        StubServerRule.startAndPointAppAtIt();
        return StubServer.running();
    }

    /** Signs in on the server with an SMS code and hands the token to the app, as its login does. */
    public static DtoUserToken login(String mobile) throws Exception {
        StubServer s = server();
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", mobile);
        sms.addProperty("type", "login");
        post("/api/user/user/v2/sms/code", sms);
        JsonObject login = new JsonObject();
        login.addProperty("login", mobile);
        // The code is read from the server's record of what it sent, not from a message.
        login.addProperty("code", AccountRoutes.lastSmsCode(s, mobile));
        login.addProperty("loginType", "code");
        JsonObject data = post("/api/user/user/login", login).getAsJsonObject("data");
        DtoUserToken token = new Gson().fromJson(data, DtoUserToken.class);
        // Set alongside the token, as the steps below sign the account in without the app's own
        // screens.
        PrefsStore.getDefault().putBoolean("PRIVACY_ALREADY_AGREE", true);
        UserManager.getInstance().setToken(token);
        return token;
    }

    /** The signed-in account's spark points, set on the server. */
    public static void setPoints(long uid, int points) throws Exception {
        StubServer s = server();
        // The store is shared with the server's request threads, so reads and writes hold its
        // lock.
        synchronized (s.store()) {
            AccountRoutes.user(s.store(), uid).sparkPoints = points;
        }
    }

    public static int points(long uid) throws Exception {
        StubServer s = server();
        synchronized (s.store()) {
            return AccountRoutes.user(s.store(), uid).sparkPoints;
        }
    }

    public static JsonObject post(String path, JsonObject body) throws Exception {
        return post(path, body, null);
    }

    /** A POST (as the account of accessToken, when given); returns the whole envelope. */
    public static JsonObject post(String path, JsonObject body, String accessToken) throws Exception {
        // An error status makes getInputStream throw, so a failed request fails the test rather
        // than returning an envelope.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.running().baseUrl() + path).openConnection();
        // Without a token the request is sent unauthenticated, as the SMS and login calls are.
        if (accessToken != null) {
            c.setRequestProperty("Authorization", accessToken);
        }
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** A GET as the signed-in account; returns the envelope's data. */
    public static com.google.gson.JsonElement get(String path, String accessToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.running().baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", accessToken);
        try (InputStream in = c.getInputStream()) {
            // Null when the envelope has no data field.
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class).get("data");
        }
    }

    /** Runs the main looper (and lets time pass for the app's delays) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // The condition is checked before the looper runs, so one that already holds returns at
        // once. After 30 s of real time the wait fails.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round moves the looper's clock 100 ms, so app delays come due. The 20 ms real
            // sleep lets background streams and requests progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets the app settle for a while: posted work, short delays and finished requests. */
    public static void settle(long millis) throws Exception {
        // Zero or a negative duration runs nothing.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A tap as the user makes it; the app's click listeners run it 200 ms later. */
    public static void tap(View view) {
        view.performClick();
        // The 300 ms covers the listeners' 200 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The first web view in the view or below it, or null. */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
