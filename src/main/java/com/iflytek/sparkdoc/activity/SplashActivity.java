/*
 * Entry screen: on each resume it reads a persisted "app_first_start" flag and sends a first
 * launch to PrivacyNoticeActivity, otherwise it waits 500 ms, opens MainActivity and finishes
 * itself.
 */
package com.iflytek.sparkdoc.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.login.activity.PrivacyNoticeActivity;
import com.iflytek.sparkdoc.main.activity.MainActivity;
import com.iflytek.sparkdoc.utils.IntentUtil;

/**
 * 程序入口activity
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(-1, -1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to true, so a fresh install with no stored value counts as a first start; this
        // activity only reads the flag and never writes it.
        boolean app_first_start = SPUtils.getInstance().getBoolean("app_first_start", true);
        if (app_first_start) {
            //第一次启动，进入隐私政策页面
            Intent intent = new Intent(this, PrivacyNoticeActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack so Back does not return here.
            finish();

            return;
        }
        // Posted on the decor view, so the 500 ms delay starts after this resume and runs on the
        // UI thread.
        getWindow().getDecorView().postDelayed(() -> {
            if (UserManager.get().isLogin()) {
                IntentUtil.startActivity(SplashActivity.this, MainActivity.class);
            } else {
                IntentUtil.startActivity(SplashActivity.this, MainActivity.class);
            }
            finish();
        }, 500);
    }
}
