/*
 * Launch screen: onCreate only logs the incoming intent. Each onResume either opens the privacy
 * notice or, after 500 ms, opens MainNewActivity. The notice is chosen only on a first start where
 * privacy was neither agreed nor refused. Both paths finish this activity.
 */
package com.iflytek.sparkdoc.function.other.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.login.activity.PrivacyNoticeActivity;
import com.iflytek.sparkdoc.main.activity.MainNewActivity;

import app.util.ActivityTransitionUtils;
import app.util.PrivacyAgreement;

import java.util.Arrays;

import app.log.Logger2;

import app.util.PrefsStore;

public class SplashActivity extends AppCompatActivity {
    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        // The transition is overridden before super.onCreate here.
        overridePendingTransition(-1, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_view);
        Intent intent = getIntent();
        if (intent != null) {
            log("onCreate: action:" + intent.getAction());
            Uri data = intent.getData();
            if (data != null) {
                log("onCreate: path:" + data.getPath() + " scheme:" + data.getScheme() + " host:" + data.getHost());
            }
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        // Defaults to true when the flag was never written.
        boolean isFirstStart = PrefsStore.getDefault().getBoolean("app_first_start", true);
        boolean isPrivacyAgreed = PrivacyAgreement.isPrivacyAgreed();
        boolean isPrivacyRefused = PrivacyAgreement.isPrivacyRefused();
        // A recorded agreement or refusal skips the notice even while app_first_start is still
        // true.
        if (isFirstStart && !isPrivacyAgreed && !isPrivacyRefused) {
            Intent intent = new Intent(this, PrivacyNoticeActivity.class);
            intent.putExtra("app_first_start", true);
            startActivity(intent);
            finish();
            return;
        }
        // Posted to the decor view with a 500 ms delay, so the splash layout stays visible that
        // long; every resume that reaches here posts it again.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                SplashActivity.this.navigateToMain();
            }
        }, 500L);
    }

    private void navigateToMain() {
        ActivityTransitionUtils.startActivityByClass(this, MainNewActivity.class);
        finish();
    }

    public void log(Object... args) {
        String logTag = "SplashActivity";
        // Uses a fixed tag and joins the arguments with Arrays.toString.
        Logger2.debug(logTag, Arrays.toString(args));
    }
}
