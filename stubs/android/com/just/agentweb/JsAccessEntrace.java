/* Stand-in for AgentWeb's JsAccessEntrace (see AgentWeb.java): runs scripts in the page. */
package com.just.agentweb;

import android.webkit.ValueCallback;

public abstract class JsAccessEntrace {

    /** Runs the script; the callback, if any, gets its result on the main thread. */
    public abstract void callJs(String js, ValueCallback<String> callback);

    public void callJs(String js) {
        callJs(js, null);
    }

    /** Calls the page function with the params as quoted strings; with none, runs it as written. */
    public void quickCallJs(String method, String... params) {
        if (params == null || params.length == 0) {
            callJs(method);
            return;
        }
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; i < params.length; i++) {
            if (i > 0) js.append(',');
            js.append('"').append(params[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        callJs(js.append(')').toString());
    }
}
