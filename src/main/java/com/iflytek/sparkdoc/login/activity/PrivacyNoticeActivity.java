/*
 * Shows a privacy agreement dialog as soon as the activity is created and routes the user by their
 * answer. Agreeing initializes the SDK entry, records the open event and stores the agreement
 * flags in PrefsStore. A deep-link caller then gets the notice content back; any other caller
 * triggers a one-key-login phone info request and navigation 500 ms later. Refusing stores a
 * refusal flag and opens the main screen only when jumpMainFlag is set. The extras read in
 * onCreate decide these branches, so they are read before showPrivacyDialog runs.
 */
package com.iflytek.sparkdoc.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.iflytek.sparkdoc.App;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.main.activity.MainNewActivity;

import app.privacy.PrivacyDialog;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.PrivacyAgreement;
import app.util.PrefsStore;
import app.viewmodel.PrivacyTracker;

public class PrivacyNoticeActivity extends BaseImplActivity {
    /**
     * Read from the "app_first_start" extra, default false; when true, navigateNext opens the main
     * screen even after agreement.
     */
    public boolean appFirstStart;
    /**
     * Defaults to true when the extra is absent; decides whether refusal opens the main screen,
     * and is passed on to OneLoginActivity.
     */
    public boolean jumpMainFlag;
    public String noticeType;

    /**
     * Scheduled through runDelayed after agreement; it starts the next screen before finishing
     * this one.
     */
    private void finishAndNavigate() {
        navigateNext(true);
        finish();
    }

    private void onPrivacyAgreed() {
        App.initSdkEntry();
        trackFirstOpen();
        PrefsStore.getDefault().putBoolean("app_first_start", false);
        PrefsStore.getDefault().putBoolean("PRIVACY_ALREADY_AGREE", true);
        // A deep-link caller gets the original notice content back unchanged, and this path skips
        // the phone info request and navigation.
        if ("DeepLinkActivity".equals(this.noticeType)) {
            String noticeContent = getIntent().getStringExtra("privacy_notice_content");
            setResult(RESULT_OK, new Intent().putExtra("privacy_notice_content", noticeContent));
            finish();
            return;
        }
        setResult(RESULT_OK);
        requestPhoneInfo();
        // Navigation is deferred 500 ms and starts after the phone info request has been issued.
        runDelayed(this::finishAndNavigate, 500L);
    }

    private void onPrivacyRefused() {
        PrefsStore.getDefault().putBoolean("PRIVACY_USER_REFUSE", true);
        setResult(RESULT_CANCELED);
        if (this.jumpMainFlag) {
            // Passing false always takes the main-screen branch of navigateNext.
            navigateNext(false);
        }
        finish();
    }

    public final void trackFirstOpen() {
        PrivacyTracker.track(PrivacyTracker.TrackAction.ACTION_OPEN);
    }

    public final void requestPhoneInfo() {
        // Logged-in users skip the one-key-login phone info request.
        if (UserManager.getInstance().isLoggedIn()) {
            return;
        }
        OneKeyLoginManager.getInstance().getPhoneInfo(this::handlePhoneInfo);
    }

    private void handlePhoneInfo(final int code, final String result) {
        logDebug("getPhoneInfo  i=" + code + "----s=" + result);
        // Result code 1022 clears the flag and any other code sets it; for example code 1022 calls
        // setFinishOneKeyFlag(false).
        OneLoginActivity.setFinishOneKeyFlag(code != 1022);
    }

    public final void showPrivacyDialog() {
        final SpannableStringBuilder agreementText = PrivacyAgreement.buildAgreementText(this);
        // When no agreement text can be built, no dialog is shown and neither callback runs.
        if (agreementText == null) {
            return;
        }
        new PrivacyDialog(this::onPrivacyAgreed, this::onPrivacyRefused).setContent(agreementText).show(getSupportFragmentManager(), "dialog_privacy_protocol_1_tag");
    }

    public final void navigateNext(final boolean agreed) {
        // On first start or when not requested, go straight to the main screen
        if (this.appFirstStart || !agreed) {
            startActivity(new Intent(this, MainNewActivity.class));
        }
        else{
            // Otherwise the one-key login screen opens with an animation, carrying jumpMainFlag
            // forward under the same extra key.
            final Intent intent = new Intent(this, OneLoginActivity.class);
            intent.putExtra("key_jump_main_flag", this.jumpMainFlag);
            ActivityTransitionUtils.startActivityWithAnimation(this, intent);
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // Both switches are set before super.onCreate so they are already in place while the base
        // class's onCreate runs.
        this.disablePermissionCheck();
        this.disableBaseLayout();
        super.onCreate(bundle);
        this.overridePendingTransition(-1, -1);
        this.setContentView(R.layout.activity_privacy_notice);
        final Intent intent = this.getIntent();
        if (intent != null) {
            this.noticeType = intent.getStringExtra("privacy_notice_type");
            this.appFirstStart = intent.getBooleanExtra("app_first_start", false);
            // noticeType stays in the field for onPrivacyAgreed; only the intent's copy of the
            // extra is removed.
            intent.removeExtra("privacy_notice_type");
            this.jumpMainFlag = intent.getBooleanExtra("key_jump_main_flag", true);
        }
        this.showPrivacyDialog();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // The back key is consumed, so the dialog must be answered to leave this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
