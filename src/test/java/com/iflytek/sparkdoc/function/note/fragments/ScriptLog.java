package com.iflytek.sparkdoc.function.note.fragments;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A WebView shadow that keeps every script the app sends its page, in order (Robolectric's own
 * keeps only the last), so a test can read the page's side of a whole step. Once a test loads the
 * page (loadPage), the page's own scripts run in Rhino and the app's scripts run in them.
 */
@Implements(WebView.class)
public class ScriptLog extends ShadowWebView {

    public final List<String> scripts = new ArrayList<>();
    public final List<ValueCallback<String>> callbacks = new ArrayList<>();
    private Scriptable page;

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // callbacks[i] belongs to scripts[i]; answer relies on the two lists staying in step.
        scripts.add(script);
        callbacks.add(callback);
        // The superclass still keeps its own record of the last script.
        super.evaluateJavascript(script, callback);
        // Without a loaded page, a callback gets a value only through answer.
        if (page != null) {
            String value = run(script);
            if (callback != null) {
                // Posted rather than called, as a web view returns a script's value later on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(value));
            }
        }
    }

    /**
     * Loads the app's page that the web view was last given, its scripts read from the app's
     * assets, over a small stand-in document (page-dom.js). The page calls the bridge the app added
     * as JSHandler, and tells it, as it does on loading, that its DOM is done.
     */
    static void loadPage(WebView webView) throws IOException {
        ScriptLog log = Shadow.extract(webView);
        String html = log.getLastLoadedUrl().substring("file:///android_asset/".length());
        String dir = html.substring(0, html.lastIndexOf('/') + 1);
        Context cx = enter();
        try {
            log.page = cx.initStandardObjects();
            ScriptableObject.putProperty(log.page, "JSHandler", Context.javaToJS(log.getJavascriptInterface("JSHandler"), log.page));
            // The document objects are defined before the page's scripts run against them.
            cx.evaluateString(log.page, read(ScriptLog.class.getResourceAsStream("page-dom.js")), "page-dom.js", 1, null);
            // Only script tags with a src are run, in the order the HTML lists them; inline
            // scripts are not.
            Matcher script = Pattern.compile("<script src=\"([^\"]+)\"").matcher(read(RuntimeEnvironment.getApplication().getAssets().open(html)));
            while (script.find()) {
                cx.evaluateString(log.page, read(RuntimeEnvironment.getApplication().getAssets().open(dir + script.group(1))), script.group(1), 1, null);
            }
        } finally {
            // Pairs with enter on this thread.
            Context.exit();
        }
    }

    /**
     * Opens the collaboration socket the loaded page asked for, at its address, and hands the
     * page's socket each message the server sends, on the main looper as a web view does. What
     * the page would send on it is not carried.
     */
    static void connectSocket(WebView webView) throws InterruptedException {
        // The page keeps the address it asked for in WebSocket.asked; run returns it as JSON, so
        // Gson unquotes it.
        WebSocketClient socket = new WebSocketClient(URI.create(new Gson().fromJson(run(webView, "WebSocket.asked"), String.class))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                // toJson quotes and escapes the message so it can be embedded as a script string.
                new Handler(Looper.getMainLooper()).post(() -> ScriptLog.run(webView, "WebSocket.last.onmessage({data: " + new Gson().toJson(message) + "})"));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
        // A daemon thread, so an open socket does not keep the JVM alive.
        socket.setDaemon(true);
        // Returns once the handshake is done, so messages start after this.
        socket.connectBlocking();
    }

    /** Runs a script in the loaded page; returns its value as JSON, as evaluateJavascript does. */
    static String run(WebView webView, String script) {
        return ((ScriptLog) Shadow.extract(webView)).run(script);
    }

    private String run(String script) {
        Context cx = enter();
        try {
            Object value = cx.evaluateString(page, script, "app", 1, null);
            // Undefined becomes "null", as evaluateJavascript reports it.
            return value instanceof Undefined ? "null" : String.valueOf(NativeJSON.stringify(cx, page, value, null, null));
        } catch (RhinoException e) {
            // A web view reports a page's script error on its console and goes on.
            System.err.println("page script error: " + e.getMessage() + " in " + script);
            return "null";
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        // Interpreted mode: Rhino generates no bytecode for the page's scripts.
        cx.setOptimizationLevel(-1);
        // The page's scripts need ES6 syntax.
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The page's answer to the last script that starts with prefix: its callback gets value, as
     * the page's return value comes back to evaluateJavascript's callback.
     */
    static void answer(WebView webView, String prefix, String value) {
        ScriptLog log = Shadow.extract(webView);
        // Searched from the end, so the latest matching script is the one answered.
        for (int i = log.scripts.size() - 1; i >= 0; i--) {
            if (log.scripts.get(i).startsWith(prefix)) {
                // A script sent without a callback cannot receive an answer.
                if (log.callbacks.get(i) == null) {
                    throw new AssertionError("no callback for " + log.scripts.get(i));
                }
                log.callbacks.get(i).onReceiveValue(value);
                return;
            }
        }
        throw new AssertionError("the app sent no script starting with " + prefix + ": " + log.scripts);
    }

    static List<String> of(WebView webView) {
        return ((ScriptLog) Shadow.extract(webView)).scripts;
    }
}
