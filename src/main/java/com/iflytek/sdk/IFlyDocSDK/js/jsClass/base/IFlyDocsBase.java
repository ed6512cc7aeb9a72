/*
 * Holds the bridge to the web page's script engine and routes every exec overload into one method.
 * That method checks readiness, escapes the arguments, fills a String.format template and runs the
 * script, with or without a result callback. Subclasses build their editor commands on this path.
 * setAlreadyInit(true) must come first, because until then each call is dropped with only a log
 * line.
 */
package com.iflytek.sdk.IFlyDocSDK.js.jsClass.base;

import android.util.Log;
import android.webkit.ValueCallback;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;

import com.just.agentweb.JsAccessEntrace;

public class IFlyDocsBase {
    private static final String TAG = IFlyDocsBase.class.getName();

    public boolean alreadyInit = false;
    public boolean domReady = false;

    public JsAccessEntrace mJsAccessEntrace;

    public IFlyDocsBase(JsAccessEntrace JsAccessEntrace) {
        super();
        mJsAccessEntrace = JsAccessEntrace;
    }

    public void setAlreadyInit(boolean alreadyInit) {
        this.alreadyInit = alreadyInit;

    }

    public void setDomReady(boolean domReady) {
        this.domReady = domReady;
    }

    /**
     * 执行脚本代码
     */
    public void exec(String js) {
        exec(js, (Object[]) null, null);
    }

    public void exec(String js, Object... args) {
        exec(js, args, null);
    }

    /**
     * Plain String.format with no escaping, so a script built here and passed to exec(String) is
     * sent exactly as formatted.
     */
    public String getJS(String js, Object... args) {
        return String.format(js, args);
    }

    public void exec(String js, ValueCallback<String> callback) {
        exec(js, null, callback);
    }

    /**
     * 执行js代码，参数转义后填入代码
     * @param js 执行的js代码
     * @param args 代码参数
     * @param callback 回调，非空时返回脚本执行的结果
     */
    public void exec(String js, Object[] args, ValueCallback<String> callback) {
        // A dropped call never invokes its callback, so a caller waiting for a result gets
        // nothing.
        if (!alreadyInit) {
            Log.d(TAG, "exec: 编辑器未初始化");
            return;
        }
        // With no bridge, the call does nothing and logs nothing.
        if (mJsAccessEntrace != null) {
            if (args == null) {
                LogUtil.d(TAG, "###  exec: " + js);
                if (callback == null) {
                    mJsAccessEntrace.callJs(js);
                } else {
                    mJsAccessEntrace.callJs(js, callback);
                }
            } else {
                // Each argument first becomes text (null turns into "null", 5 into "5") and then
                // passes through StringUtils.stringTransfer2JS. Templates must therefore use only
                // %s, since a %d would fail on a String.
                int length = args.length;
                Object[] newArgs = new Object[length];
                for (int i = 0; i < length; i++) {
                    newArgs[i] = StringUtils.stringTransfer2JS("" + args[i]);
                }
                String newJS = getJS(js, newArgs);
                LogUtil.d(TAG, "###  exec: args " + newJS);
                if (callback == null) {
                    mJsAccessEntrace.callJs(newJS);
                } else {
                    mJsAccessEntrace.callJs(newJS, callback);
                }
            }
        }
    }
}
