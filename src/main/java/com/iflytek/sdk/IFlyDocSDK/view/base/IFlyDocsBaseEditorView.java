/*
 * Embeds an AgentWeb-driven WebView in a FrameLayout and gives subclasses a channel to run scripts
 * in the page and to receive its messages. The constructor reads the useProgressBar attribute and
 * requires an Activity context. It then builds the web view for getUrlIndex, registers a JsBridge
 * under the name JSHandler, keeps the JsAccessEntrace, wraps that entry in a collaboration bridge,
 * and lets the subclass create its own bridges in initEditors. Scripts run only while initialized
 * is true, with optional escaped format arguments and an optional result callback. destroy tears
 * down the web view and drops the handles.
 */
package com.iflytek.sdk.IFlyDocSDK.view.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Arrays;

import app.bridge.JsBridge;

import app.callback.StringPairCallback;

import app.collaboration.CollaborationScriptBridge;


import app.util.StringUtils;
import app.util.ToastUtils;

import ui.res.StyleableIds;

import app.log.Logger2;

import com.just.agentweb.JsAccessEntrace;
import android.webkit.WebViewClient;
import com.just.agentweb.AgentWeb;

public abstract class IFlyDocsBaseEditorView extends FrameLayout implements StringPairCallback {
    public WebView webView;

    public Activity activity;
    public AgentWeb agentWeb;
    public JsAccessEntrace jsAccessEntrace;
    public CollaborationScriptBridge webAdapter;
    public boolean useProgressBar = true;
    public JsBridge jsHandler;
    /**
     * runScriptFull returns early while this is false; nothing in this class sets it to true.
     */
    public boolean initialized = false;
    public boolean debugEnabled = true;
    public boolean enabled = true;

    /**
     * 获取js的通信入口
     */
    public JsAccessEntrace getmJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public AgentWeb getmAgentWeb() {
        return agentWeb;
    }

    public IFlyDocsBaseEditorView(Context context, AttributeSet attrs) {
        // Passes -1 for both default style values, so every path ends in the four-argument
        // constructor.
        this(context, attrs, -1);
    }

    public IFlyDocsBaseEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }
    @SuppressLint("NewApi")
    public IFlyDocsBaseEditorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.IFlyDocsBaseEditorView, defStyleAttr, 0);

        // The progress bar is shown unless the XML attribute sets it to false.
        useProgressBar = ta.getBoolean(StyleableIds.IFlyDocsBaseEditorView_useProgressBar, true);

        // recycle must come after the last read from ta.
        ta.recycle();


        try {
            // A non-Activity context throws ClassCastException here, which is logged; the finally
            // block then throws NullPointerException, so construction always fails without an
            // Activity.
            activity = (Activity) context;
        } catch (Exception e) {
            logError("IFlyDocsBaseEditorView: 强转失败", e);

        } finally {
            if (activity == null) {
                throw new NullPointerException("activity can not be null .");
            }
        }
        // Order matters: initAgentWeb sets jsAccessEntrace, which initWebAdapter and the
        // subclass's initEditors both read. initEditors runs before subclass field initializers,
        // so a subclass field set there must not also have an initializer, or the initializer
        // would overwrite it.
        initAgentWeb();
        initWebAdapter();
        initEditors();
    }

    public abstract void initEditors();

    public abstract String getUrlIndex();

    private AgentWeb.CommonBuilder getAgentWebBuilder() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        AgentWeb.IndicatorBuilder builder = AgentWeb.with(activity).setAgentWebParent(this, params);// 构建一些基础配置信息 并返回一个Builder对象
        AgentWeb.CommonBuilder commonBuilder;
        // Either branch attaches the same WebViewClient; only the loading indicator differs.
        if (useProgressBar) {
            commonBuilder = builder.useDefaultIndicator(getResources().getColor(android.R.color.white), 2)//使用默认进度条，颜色为白色，高度为2
                    .setWebViewClient(getWebViewClient());
        } else {
            commonBuilder = builder.closeIndicator()//不使用进度条
                    .setWebViewClient(getWebViewClient());
        }
        return commonBuilder;
    }

    /**
     * 供继承者实现WebViewClient
     */
    public WebViewClient getWebViewClient() {
        // Each request with a non-empty URL goes to interceptRequest first; a null answer falls
        // back to the default WebViewClient handling, which loads normally.
        return new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (!StringUtils.isEmpty(url)) {
                    WebResourceResponse response = interceptRequest(url);
                    if (null != response) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        };
    }

    /**
     * @return 若自行拦截则放回对应的WebResourceResponse，若不拦截返回null
     */
    public WebResourceResponse interceptRequest(String url) {
        // The default never intercepts; subclasses return a response to serve a URL themselves.
        return null;
    }

    public final void initWebAdapter() {
        webAdapter = new CollaborationScriptBridge(jsAccessEntrace);
    }
    public void destroy() {
        if (agentWeb != null) agentWeb.destroy();
        if (null != activity) {

            activity = null;
        }
        jsAccessEntrace = null;
        // jsHandler is released only once, because it is nulled afterwards. After destroy,
        // jsAccessEntrace is null, so runScriptFull sends nothing.
        if (null != jsHandler) {
            jsHandler.release();
            jsHandler = null;
        }

    }

    public WebView getmWebView() {
        return webView;
    }

    public void runScript(String script) {
        runScriptFull(script, null, null);
    }

    public void runScriptWithCallback(String script, ValueCallback<String> callback) {
        runScriptFull(script, null, callback);
    }

    public void runScriptWithArgs(String script, Object... params) {
        runScriptFull(script, params, null);
    }


    /**
     * 执行js脚本
     */
    public void runScriptFull(String script, Object[] params, ValueCallback<String> callback) {
        // This early return skips onExecFinished, but a null jsAccessEntrace further down still
        // reaches onExecFinished.
        if (!initialized) {
            logDebug("exec: 编辑器未初始化");
            return;
        }
        if (null != jsAccessEntrace) {
            // Without params the script is sent as is, so a % in it is left untouched; with params
            // it goes through String.format.
            if (params == null) {
                logDebug("###  exec:", script);
                if (null == callback) {
                    // quickCallJs sends without a result, while callJs hands the script's result
                    // to the callback.
                    jsAccessEntrace.quickCallJs(script);
                } else {
                    jsAccessEntrace.callJs(script, callback);
                }
            } else {
                Object[] escapedParams = new Object[params.length];
                for (int i = 0; i < escapedParams.length; i++) {
                    // Each argument is turned into text first, so null becomes "null", and then
                    // escaped; for example setValue('%s') with 42 formats to setValue('42') when
                    // escape leaves digits as they are.
                    escapedParams[i] = StringUtils.escape(params[i] + "");
                }
                script = formatScript(script, escapedParams);
                logDebug("###  exec: args ", script);
                if (null == callback) {
                    jsAccessEntrace.quickCallJs(script);
                } else {
                    jsAccessEntrace.callJs(script, callback);
                }
            }
        }
        onExecFinished();
    }

    public String formatScript(String script, Object... params) {
        // String.format throws when the script has more placeholders than arguments, and it
        // ignores extra arguments.
        return String.format(script, params);
    }

    /**
     * Hook run after each dispatch attempt that passed the initialized check; it is empty here.
     */
    public void onExecFinished() {

    }

    /**
     * Builds the web view and starts loading the subclass URL right away; it is called from
     * initAgentWeb.
     */
    public final AgentWeb buildAgentWeb() {
        return getAgentWebBuilder()
                .createAgentWeb()
                .ready()
                .go(getUrlIndex());
    }

    @SuppressLint("NewApi")
    public final void initAgentWeb() {
        agentWeb = buildAgentWeb();
        // JsBridge receives this view as its StringPairCallback, and page scripts reach it under
        // the name JSHandler.
        jsHandler = new JsBridge(this);

        webView = agentWeb.getWebCreator().getWebView();
        // This static call turns off WebView content debugging for the whole app process, not just
        // this view.
        WebView.setWebContentsDebuggingEnabled(false);

        /**
         * js 跟 java 交互
         * 1、java 访问 js
         * 2、js 访问 java
         */
        agentWeb.getJsInterfaceHolder().addJavaObject("JSHandler", jsHandler);

        //jsAccessEntace js通信接口
        jsAccessEntrace = agentWeb.getJsAccessEntrace();

    }

    public void logError(Object... params) {
        // Arrays.toString prints the varargs as one bracketed, comma-separated list.
        Logger2.error("IFlyDocsBaseEditorView", Arrays.toString(params));

    }
    public void logDebug(Object... params) {
        Logger2.debug("IFlyDocsBaseEditorView", Arrays.toString(params));

    }

    public void showMessage(final String message) {
        // Shows the message as a toast placed at the centre of the screen.
        ToastUtils.postCenter(message);
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }
}
