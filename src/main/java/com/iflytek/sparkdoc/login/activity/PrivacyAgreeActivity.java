/*
 * Shows a web page whose address and title come from the url and title extras in an AgentWeb view
 * inside layout_frame, and switches to an error view when a separate OkHttp request to the same
 * address fails. Loading is shown in onCreate and dismissed when the page finishes or reports an
 * error. Links carrying a showSparkDetail query parameter are not loaded but open
 * SparkUseInfoActivity after a login check. Back walks the web history before closing.
 */
package com.iflytek.sparkdoc.login.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.function.spark.activities.SparkUseInfoActivity;

import app.net.HttpClient;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.UrlUtils;
import app.util.StringUtils;

import com.just.agentweb.AgentWeb;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class PrivacyAgreeActivity extends BaseImplActivity {
    public Intent intent;
    public AppToolBar toolBar;

    public String url;
    public String title;

    public AgentWeb webHelper;
    public ViewGroup contentFrame;
    public WebView webView;
    public View errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agree_view);
        // readIntentExtras comes first because initViews sets the title and the web view loads
        // url.
        readIntentExtras();
        initViews();
        showLoading();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the web view has no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            logDebug("onPageStarted", title);
        }
    };

    public final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            logDebug("onPageStarted", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            logDebug("onPageFinished", url);
            dismissLoadingWhenOnline();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            try {
                String query = uri.getEncodedQuery();
                Map<String, String> data = UrlUtils.parseQuery(query);
                logDebug("shouldOverrideUrlLoading", data.toString());
                String sparkDetail = data.get("showSparkDetail");
                // Returning true stops the WebView from loading this link; false lets it load as
                // usual, also when the query is missing or parsing throws.
                if (StringUtils.isNotEmpty(sparkDetail)) {
                    openSparkDetail(sparkDetail);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            dismissLoadingWhenOnline();
        }
    };

    public final void openSparkDetail(String url) {
        // startSparkUseInfo runs only if UserManager calls the callback after its login check.
        UserManager.getInstance().checkLoginThenWithFlag(this, () -> {
            startSparkUseInfo(url);
        }, true);
    }

    private void startSparkUseInfo(String url) {
        Intent intent = new Intent(this, SparkUseInfoActivity.class);
        Analytics.trackEventWithProperty("str_event_rule_spark_use", R.string.str_event_rule_spark_use, "1.0.0", "规则中点击明细");
        // The showSparkDetail value is handed to the detail screen as spark_extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("spark_type", "fragment_spark_use_info_type_tag");
        intent.putExtra("spark_extra", url);
        ActivityTransitionUtils.startActivityWithAnimation(this, intent);
    }

    /**
     * Only addresses containing ".html" are checked. A response is ignored; a failure arrives on
     * an OkHttp thread, so the error handling is posted to the main thread, where it stops the web
     * view and shows the error view in place of the page.
     */
    public final void preloadUrl(final String url) {
        if (StringUtils.isNotEmpty(url) && url.contains(".html")) {
            Request request = new Request.Builder().url(url).build();
            HttpClient.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logDebug("preLoadUrl, onFailure", url, CommonUtils.getStackTraceString(e));
                    // this is the anonymous Callback, so its private showPreloadError is the
                    // method that runs.
                    runOnMainThread(this::showPreloadError);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                }

                private void showPreloadError() {
                    if (webView != null) {
                        webView.stopLoading();
                    }
                    dismissLoadingWhenOnline();
                    setErrorVisible(true);
                    showErrorToastRes(R.string.net_error_tip);
                }
            });
        }
    }

    public final void readIntentExtras() {
        intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        // A null or empty title becomes an empty string before reaching the toolbar.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
    }

    public final void initViews() {
        toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(title);
        contentFrame = findViewById(R.id.layout_frame);
        errorView = findViewById(R.id.ev_net_error);
        // The page starts visible; only a failed preload switches to the error view.
        setErrorVisible(false);
        initWebView(contentFrame);
    }

    /**
     * Exactly one of the page frame and the error view is visible at a time.
     */
    public final void setErrorVisible(boolean errorVisible) {
        if (!errorVisible) {
            contentFrame.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            contentFrame.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public final AgentWeb.CommonBuilder createWebBuilder(ViewGroup layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The web view fills the given layout, with AgentWeb's progress indicator turned off.
        return AgentWeb.with(this).setAgentWebParent(layout, params).closeIndicator();
    }

    public final AgentWeb buildWebHelper(ViewGroup layout) {
        return createWebBuilder(layout).createAgentWeb()
                .ready()
                .go(url);
    }

    public final void initWebView(ViewGroup layout) {
        webHelper = buildWebHelper(layout);
        webView = webHelper.getWebCreator().getWebView();

        // This static setting covers every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // LOAD_NO_CACHE makes the WebView fetch from the network instead of its cache.
        webHelper.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        jsBridge = webHelper.getJsAccessEntrace();

        // The preload runs alongside the WebView's own load of the same address.
        preloadUrl(url);
    }
}
