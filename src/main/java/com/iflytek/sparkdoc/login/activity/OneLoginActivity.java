/*
 * Runs one-key login: unless a stored flag marks an earlier failure, it fetches phone info through
 * OneKeyLoginHelper, passes the JSON result to LoginViewModel.loginOneKey and waits for a
 * "key_event_login_update" event. A successful event shows a toast and leaves through exitLogin,
 * which dismisses the helper's dialog and then opens the main screen or goes back, as the
 * key_jump_main_flag extra decides. With the failure flag set, it opens LoginActivity instead and
 * finishes.
 */
package com.iflytek.sparkdoc.login.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.event.EventEmitter;
import app.onelogin.OneKeyLoginHelper;
import app.session.UserManager;
import app.util.PrefsStore;
import app.viewmodel.LoginViewModel;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：一键登录Activity。
 */
public class OneLoginActivity extends BaseImplActivity {
    /**
     * 登录ViewModel
     */
    public LoginViewModel viewModel;

    /**
     * 一键登录功能变量
     */
    public OneKeyLoginHelper oneKeyHelper;

    /**
     * 退出时是否跳转到主页
     */
    public boolean jumpMainFlag = false;

    // 一键登录失败时设置的标志，为true时不调起一键登录，直接跳转至LoginActivity

    public static void setFinishOneKeyFlag(boolean oneKeyFlag) {
        // Kept in default preferences, so it lasts until set again and decides every later launch
        // of this activity.
        PrefsStore.getDefault().putBoolean("finish_one_key_flag", oneKeyFlag);
    }

    /**
     * Held in a field so the same instance is passed to both on and off.
     */
    public final Consumer<Boolean> loginListener = loggedIn -> onLoginSuccess(loggedIn);

    private void onLoginSuccess(Boolean loggedIn) {
        // A false event is ignored and the screen stays open.
        if (loggedIn) {
            showErrorToast("登录成功");

                onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_one_login_view);

        initOneKeyLogin();
        initViews();
    }

    @Override
    public void onDestroy() {
        EventEmitter.instance.off("key_event_login_update", loginListener);
        super.onDestroy();
    }

    public final void initOneKeyLogin() {
        BaseBundle bundle = getIntent().getExtras();
        if (bundle != null) {
            jumpMainFlag = bundle.getBoolean("key_jump_main_flag");
        }

        // 拉取一键登录预取号
        boolean isOneKeyFailed = PrefsStore.getDefault().getBoolean("finish_one_key_flag", false);
        // The jump-main choice is forwarded to LoginActivity; the helper, view model and event
        // listener are set up only in the other branch.
        if (isOneKeyFailed) {
            showErrorToast("一键登录预取号失败");

            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_jump_main_flag", jumpMainFlag);
            startActivity(intent);
            finish();
        } else {
            runDelayed(this::clearInviteCode, 100);
            showLoading();

            viewModel = getViewModel(LoginViewModel.class);
            oneKeyHelper = new OneKeyLoginHelper(this);
            // oneKeyCallback is a field initialiser, so it already exists when onCreate reaches
            // this call.
            oneKeyHelper.fetchPhoneInfo(oneKeyCallback, true);
            EventEmitter.instance.on("key_event_login_update", loginListener);
        }
    }

    /**
     * 处理登录成功业务逻辑。
     **/
    public final void handleLoginResult(JSONObject resultObj, String loginType) {
        // Only "oneKey" leads to a login call; other types are ignored.
        switch (loginType) {
            case "oneKey":
                submitLogin(resultObj);
                break;
        }
    }

    public final OneKeyLoginHelper.LoginCallback oneKeyCallback = new OneKeyLoginHelper.LoginCallback() {
        @Override
        public void onStart() {

        }

        @SuppressLint("CheckResult")
        @Override
        public void onSuccess(int resCode, String returnStr) {
            // An empty result, or JSON that fails to parse, leads to no login call; the parse
            // error is only printed.
            if (!TextUtils.isEmpty(returnStr)) {
                try {
                    JSONObject resultJobj = new JSONObject(returnStr);
                    handleLoginResult(resultJobj, "oneKey");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed() {

        }
    };

    @SuppressLint("CheckResult")
    public final void initViews() {
    }

    public void exitLogin(boolean jumpMainFlag) {
        Dialog dialog = oneKeyHelper.dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (jumpMainFlag) {
            UserManager.startMainActivity(this);
        } else {
            // super is called because this class's onBackPressed calls exitLogin, which would loop
            // back here.
            super.onBackPressed();
        }
    }

    public final void submitLogin(JSONObject jObject) {
        viewModel.loginOneKey(jObject);
    }

    @Override
    public void onBackPressed() {
        exitLogin(jumpMainFlag);
    }
}
