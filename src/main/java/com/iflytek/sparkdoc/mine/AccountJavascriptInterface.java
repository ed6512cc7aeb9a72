/*
 * Bridges events from a web page's JavaScript to a native listener. A JSON string is parsed for
 * its "type" and "extra" fields and both are posted through InnerHandler to the listener, if that
 * listener still exists.
 */
package com.iflytek.sparkdoc.mine;

import android.webkit.JavascriptInterface;

import com.iflytek.sdk.IFlyDocSDK.utils.InnerHandler;
import app.util.JsonUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;

import java.lang.ref.WeakReference;

public class AccountJavascriptInterface {

    public static final String S_ID_INVALID = "sidInvalid";
    public static final String DEL_DATA_SUC = "delDataSuc";
    public static final String DEL_LOGOUT_SUC = "logoutSuc";

    private static final String TAG = "AccountJavascriptInterface";
    /**
     * The listener is held weakly, so this bridge does not keep it alive; once it is collected,
     * incoming events are dropped without notice.
     */
    private WeakReference<AccountJsEventListener> mWeakReference;

    public AccountJavascriptInterface(AccountJsEventListener accountJsEventListener) {
        mWeakReference = new WeakReference<>(accountJsEventListener);
    }

    @JavascriptInterface
    public void onJsEvent(String jsonStr) {
        try {
            String type = JsonUtils.getString(jsonStr, "type");
            String extra = JsonUtils.getString(jsonStr, "extra");
            LogUtil.d(TAG, "type:" + type + "----extra:" + extra);
            AccountJsEventListener listener = null;
            if (mWeakReference != null) {
                listener = mWeakReference.get();
            }
            // Events with an empty type, or arriving after the listener is gone, are discarded
            // rather than queued.
            if (StringUtils.isNotEmpty(type) && listener != null) {
                AccountJsEventListener finalListener = listener;
                InnerHandler.getInstance().post(() -> finalListener.onJsEvent(type,extra));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建Js 回调接口，用以接收Js层传递过来的事件通知
     */
    public interface AccountJsEventListener {
        /**
         * 事件通知
         */
        void onJsEvent(String type, String extra);
    }

}
