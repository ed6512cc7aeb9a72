/* Stand-in for AgentWeb's WebCreator (see AgentWeb.java): gives the web view it made. */
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}
