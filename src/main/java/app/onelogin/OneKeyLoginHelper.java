/*
 * Runs the one-key phone login flow. fetchPhoneInfo stores the callback, signals onStart and asks
 * the login manager for phone info. A result of 1022 opens OneLoginDialog, filled from the result
 * JSON. Any other code reports onFailed, optionally shows a toast, opens LoginActivity and
 * finishes the current activity. Confirming in the dialog calls loginAuth, and only code 1000
 * reaches onSuccess, while dismissing the dialog reports onFailed. The activity must be an
 * OneLoginActivity, and each fetchPhoneInfo call overwrites the shared callback.
 */
package app.onelogin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.iflytek.sparkdoc.login.activity.LoginActivity;
import com.iflytek.sparkdoc.login.activity.OneLoginActivity;

import app.log.Logger2;
import app.util.ActivityTransitionUtils;
import app.util.PrefsStore;
import app.util.ToastUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginHelper {
    public Activity activity;
    public LoginCallback callback;
    public OneLoginDialog dialog;
    /**
     * Copied from the activity at construction and forwarded to LoginActivity on the fallback
     * path.
     */
    public boolean jumpMainFlag = false;
    public boolean pendingFlag = false;

    public interface LoginCallback {
        void onStart();

        void onFailed();

        void onSuccess(int code, String result);
    }

    public OneKeyLoginHelper(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException for any other activity type. A null activity passes the cast
        // and leaves jumpMainFlag false.
        OneLoginActivity oneLoginActivity = (OneLoginActivity) activity;
        if (oneLoginActivity != null) {
            this.jumpMainFlag = oneLoginActivity.jumpMainFlag;
        }
    }

    public static void logDebug(Object... args) {
        Logger2.log("OneKeyLogin", Arrays.toString(args));
    }

    private void handlePhoneInfoResult(LoginCallback loginCallback, boolean showToast, int code, String result) {
        logDebug("getPhoneInfo  i=" + code + "----s=" + result);
        OneLoginActivity oneLoginActivity = (OneLoginActivity) this.activity;
        if (oneLoginActivity != null) {
            // The loading indicator is cleared before branching, so it goes away on both the
            // dialog path and the fallback path.
            oneLoginActivity.dismissLoadingWhenOnline();
        }
        // 1022 is the only code that leads to the dialog; the raw result string is handed on for
        // JSON parsing.
        if (code == 1022) {
            showPhoneDialog(result);
            return;
        }
        if (loginCallback != null) {
            loginCallback.onFailed();
        }
        if (showToast) {
            ToastUtils.postCenter("一键登录预取号失败");
        }
        // Fallback to the ordinary login screen. The current activity is finished so it does not
        // stay beneath it.
        Intent intent = new Intent(this.activity, LoginActivity.class);
        intent.putExtra("key_jump_main_flag", this.jumpMainFlag);
        ActivityTransitionUtils.startActivityWithAnimation(this.activity, intent);
        this.activity.finish();
    }

    public final void showPhoneDialog(String resultJson) {
        // Keys missing from the JSON come back as empty strings from optString. Malformed JSON is
        // only printed, so no dialog appears and the callback hears nothing more.
        try {
            JSONObject json = new JSONObject(resultJson);
            String number = json.optString("number");
            String protocolName = json.optString("protocolName");
            String protocolUrl = json.optString("protocolUrl");
            OneLoginDialog oneLoginDialog = new OneLoginDialog(this.activity);
            this.dialog = oneLoginDialog;
            oneLoginDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> handleDialogKey(dialogInterface, keyCode, keyEvent));
            this.dialog.setListener(() -> startLoginAuth());
            this.dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
            // show() has to come before binding, because the dialog's onCreate, which runs on
            // first show, looks up the views that bindPhoneAndProtocols writes to.
            this.dialog.show();
            this.dialog.bindPhoneAndProtocols(number, protocolName, protocolUrl);
            // Stores the protocol name and URL in default preferences under the onekey_sim_privacy
            // keys.
            PrefsStore.getDefault().putString("onekey_sim_privacy_name", protocolName);
            PrefsStore.getDefault().putString("onekey_sim_privacy_url", protocolUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean handleDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Consumes only BACK while the dialog is visible and routes it to the activity; other keys
        // fall through to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.dialog.isShowing()) {
            return false;
        }
        this.activity.onBackPressed();
        return true;
    }

    private void startLoginAuth() {
        OneKeyLoginManager.getInstance().loginAuth((code, result) -> handleLoginAuthResult(code, result));
    }

    private void handleLoginAuthResult(int code, String result) {
        logDebug("loginAuth  i=" + code);
        // Codes other than 1000, or a missing callback, end here with only the debug log.
        if (code != 1000 || this.callback == null) {
            return;
        }
        this.callback.onSuccess(code, result);
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            loginCallback.onFailed();
        }
    }

    public void fetchPhoneInfo(final LoginCallback loginCallback, final boolean showToast) {
        // Stored before the SDK call because the dismiss and auth handlers read this.callback, not
        // the parameter.
        this.callback = loginCallback;
        if (loginCallback != null) {
            loginCallback.onStart();
        }
        OneKeyLoginManager.getInstance().getPhoneInfo((code, result) -> handlePhoneInfoResult(loginCallback, showToast, code, result));
    }
}
