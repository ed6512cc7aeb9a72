/*
 * Runs a one-key phone-number login: onKeyPreLogin asks OneKeyLoginManager for the phone info, and
 * on code 1022 oneKeyLogin parses the JSON result into an OneKeyLoginDialog showing the number and
 * carrier protocol. The dialog's confirm hook calls loginAuth, and a result code of 1000 is passed
 * to the callback's onSuccess. Any other pre-fetch code clears loading, may toast, and replaces
 * the host activity with LoginActivity. The callback stored by onKeyPreLogin is read by every
 * later listener, so onKeyPreLogin must run first.
 */
package com.iflytek.sparkdoc.login.onelogin;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sparkdoc.login.activity.LoginActivity;
import com.iflytek.sparkdoc.utils.IntentUtil;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录
 */
public class OneKeyLogin {

    private static final String TAG = "OneKeyLogin";
    private static final int USER_AGREEMENT_CODE = 1;
    private static final int PRIVACY_CODE = 2;
    /**
     * 协议点击标识
     */
    private static final int AGREEMENT_CLICK_TYPE = 1;
    private static final int PRIVACY_STATUS_TYPE = 2;
    private static final int OPEN_LOGIN_AUTH_SUCCESS = 1000;
    public static final int GET_PHONE_INFO_SUCCESS = 1022;
    private static final int OPERATOR_CODE = 0;
    private Activity mActivity;
    public OneKeyLoginDialog dialog;

    private OneKeyLoginCallback callback;
    public boolean openLoginAuthStatus = false;

    public interface OneKeyLoginCallback {
        void onSuccess(int code, String result);

        void showLoading();

        void dismissLoading();
    }

    public OneKeyLogin(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * optString returns an empty string for a missing key, so only malformed JSON reaches the
     * catch; then no dialog appears and the loading started by onKeyPreLogin stays visible.
     */
    private void oneKeyLogin(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String tel_info = object.optString("number");
            String protocolName = object.optString("protocolName");
            String protocolUrl = object.optString("protocolUrl");
            dialog = new OneKeyLoginDialog(mActivity);
            // Back ends the whole flow: the dialog is dismissed and the host activity finished,
            // and returning true consumes the key.
            dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && dialog.isShowing()) {
                    dialogInterface.dismiss();
                    mActivity.finish();
                    return true;
                }
                return false;
            });
            dialog.setOneKeyConfirm(() -> {
                OneKeyLoginManager.getInstance().loginAuth((i, s) -> {
                    LogUtil.d(TAG, "loginAuth  i=" + i + "----s=" + s);
                    // Only code 1000 reaches onSuccess; any other loginAuth result is just logged
                    // and the dialog stays open.
                    if (i == OPEN_LOGIN_AUTH_SUCCESS) {
                        if (callback != null) {
                            callback.onSuccess(i, s);
                        }
                    }
                });
            });

            // Clears the loading shown by onKeyPreLogin whenever the dialog goes away, whatever
            // closed it.
            dialog.setOnDismissListener((dialogInterface) -> {
                if (callback != null) callback.dismissLoading();
            });
            // show() must precede setCurrentTelInfo, because the dialog looks up its views in
            // onCreate, which runs on the first show, and setCurrentTelInfo writes into those
            // views.
            dialog.show();
            dialog.setCurrentTelInfo(tel_info, protocolName, protocolUrl);
            SPUtils.getInstance().put("onekey_sim_privacy_name", protocolName);
            SPUtils.getInstance().put("onekey_sim_privacy_url", protocolUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkOpenLoginAuth() {
        // Requires onKeyPreLogin to have stored a callback first, since callback is used without a
        // null check here.
        if (openLoginAuthStatus) {
            callback.dismissLoading();
        }
    }

    /**
     * Stores the callback for later listeners, shows loading, then pre-fetches asynchronously.
     * isToastError only decides whether the failure toast appears; every failure still opens
     * LoginActivity with finish_flag and finishes the host.
     */
    public void onKeyPreLogin(OneKeyLoginCallback callback, boolean isToastError) {
        this.callback = callback;
        if (callback != null) callback.showLoading();
        OneKeyLoginManager.getInstance().getPhoneInfo((i, result) -> {
            LogUtil.d(TAG, "getPhoneInfo  i=" + i + "----s=" + result);
            if (i == GET_PHONE_INFO_SUCCESS) {
                oneKeyLogin(result);
            } else {
                if (callback != null) {
                    callback.dismissLoading();
                }
                if (isToastError) {
                    ToastUtils.show("一键登录预取号失败");
                }
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("finish_flag", true);
                IntentUtil.startActivity(mActivity, intent);
                mActivity.finish();
            }
        });
    }
}
