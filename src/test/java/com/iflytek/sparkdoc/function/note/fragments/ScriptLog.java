package com.iflytek.sparkdoc.function.note.fragments;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView shadow that keeps every script the app sends its page, in order (Robolectric's own
 * keeps only the last), so a test can read the page's side of a whole step.
 */
@Implements(WebView.class)
public class ScriptLog extends ShadowWebView {

    public final List<String> scripts = new ArrayList<>();
    public final List<ValueCallback<String>> callbacks = new ArrayList<>();

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        callbacks.add(callback);
        super.evaluateJavascript(script, callback);
    }

    /**
     * The page's answer to the last script that starts with prefix: its callback gets value, as
     * the page's return value comes back to evaluateJavascript's callback.
     */
    static void answer(WebView webView, String prefix, String value) {
        ScriptLog log = Shadow.extract(webView);
        for (int i = log.scripts.size() - 1; i >= 0; i--) {
            if (log.scripts.get(i).startsWith(prefix)) {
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
