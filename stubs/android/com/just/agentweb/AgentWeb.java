/*
 * Stand-in for the AgentWeb library (com.just.agentweb, AgentWeb): the registry here serves no
 * build of it. It holds only what the app calls: the with(activity|fragment) builder chain that
 * puts a real android.webkit.WebView into the given parent and loads the URL, the JavaScript
 * access and interface holders, the settings, the reload, back and destroy. Written from the
 * app's calls.
 */
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class AgentWeb {

    private final WebView webView;
    private final ViewGroup parent;
    private final View frame;

    private AgentWeb(WebView webView, ViewGroup parent, View frame) {
        this.webView = webView;
        this.parent = parent;
        this.frame = frame;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    /** The web view this holder made. */
    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public IAgentWebSettings getAgentWebSettings() {
        return webView::getSettings;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @Override
            public JsInterfaceHolder addJavaObject(String name, Object object) {
                webView.addJavascriptInterface(object, name);
                return this;
            }
        };
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace() {
            @Override
            public void callJs(String js, ValueCallback<String> callback) {
                Runnable run = () -> webView.evaluateJavascript(js, callback);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    run.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(run);
                }
            }
        };
    }

    public IUrlLoader getUrlLoader() {
        // The loader given here can only reload the page; the library's IUrlLoader also loads URLs
        // and data and stops loading.
        return webView::reload;
    }

    /** Goes back in the page history; false when there is none, so the caller handles back. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Takes the web view out of its parent and releases it. */
    public void destroy() {
        webView.stopLoading();
        parent.removeView(frame);
        webView.removeAllViews();
        webView.destroy();
    }

    public static final class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            return new IndicatorBuilder(activity, parent, layoutParams);
        }
    }

    public static final class IndicatorBuilder {
        private final CommonBuilder builder;

        IndicatorBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            builder = new CommonBuilder(activity, parent, layoutParams);
        }

        public CommonBuilder closeIndicator() {
            return builder;
        }

        /** A bar of the given colour and height (dp) along the top that shows the load progress. */
        public CommonBuilder useDefaultIndicator(int color, int heightDp) {
            builder.indicatorColor = color;
            builder.indicatorHeightDp = heightDp;
            return builder;
        }
    }

    public static final class CommonBuilder {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams layoutParams;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        int indicatorColor = Color.TRANSPARENT;
        int indicatorHeightDp;

        CommonBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.activity = activity;
            this.parent = parent;
            this.layoutParams = layoutParams;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            WebView webView = new WebView(activity);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            webView.setWebViewClient(webViewClient != null ? webViewClient : new WebViewClient());
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            WebChromeClient chrome = webChromeClient;
            if (indicatorHeightDp > 0) {
                View bar = new View(activity);
                bar.setBackgroundColor(indicatorColor);
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeightDp,
                        activity.getResources().getDisplayMetrics());
                frame.addView(bar, new FrameLayout.LayoutParams(0, height));
                WebChromeClient inner = webChromeClient;
                chrome = new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        ViewGroup.LayoutParams lp = bar.getLayoutParams();
                        lp.width = frame.getWidth() * newProgress / 100;
                        bar.setLayoutParams(lp);
                        bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                        if (inner != null) inner.onProgressChanged(view, newProgress);
                    }
                };
            }
            if (chrome != null) webView.setWebChromeClient(chrome);
            parent.addView(frame, layoutParams);
            return new PreAgentWeb(new AgentWeb(webView, parent, frame));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * Does nothing here, because createAgentWeb has already applied the settings and clients;
         * in the library ready() runs that set-up on the web view, and go() calls it when it has
         * not yet been called.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) {
                agentWeb.webView.loadUrl(url);
            }
            return agentWeb;
        }
    }
}
