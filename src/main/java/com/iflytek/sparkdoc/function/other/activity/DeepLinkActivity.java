/*
 * Handles links whose scheme is "xfgw" and host is "dl", logging every incoming URI first. The
 * query string decides the target: the main screen or an H5 page. On the first start the privacy
 * notice is shown first with request code 1001. It hands the query back in
 * "privacy_notice_content", and onActivityResult passes it on to handleParams. Links with another
 * scheme or host only close this activity.
 */
package com.iflytek.sparkdoc.function.other.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.function.h5.activity.H5Activity;
import com.iflytek.sparkdoc.login.activity.PrivacyNoticeActivity;

import app.util.ActivityTransitionUtils;
import app.util.UrlUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.log.Logger2;

import app.util.PrefsStore;
import app.util.StringUtils;

import app.session.UserManager;

public class DeepLinkActivity extends AppCompatActivity {
    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the privacy notice result is handled; a cancel or missing data closes without
        // navigating.
        if (requestCode != 1001) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            finish();
        } else {
            String privacyNoticeContent = data.getStringExtra("privacy_notice_content");
            handleParams(privacyNoticeContent);
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        setContentView(R.layout.activity_splash_view);
        handleIntent();
    }

    public final void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String action = intent.getAction();
        Uri data = intent.getData();
        if (data != null) {
            logStatistics(data.toString());
            try {
                String scheme = data.getScheme();
                String host = data.getHost();
                log("processDPParams", "scheme:" + scheme, " host:" + host);
                // Other schemes or hosts fall through to finish with no navigation.
                if ("xfgw".equals(scheme) && "dl".equals(host)) {
                    List<String> pathSegments = data.getPathSegments();
                    String param = data.getEncodedQuery();
                    log("processDPParams", "pathSegments:" + pathSegments, " param:" + param);
                    // Reads true when the flag was never written.
                    if (PrefsStore.getDefault().getBoolean("app_first_start", true)) {
                        // First launch: show the privacy notice and continue with the query once accepted
                        Intent noticeIntent = new Intent(this, PrivacyNoticeActivity.class);
                        noticeIntent.putExtra("privacy_notice_type", getLogTag());
                        noticeIntent.putExtra("privacy_notice_content", param);
                        ActivityTransitionUtils.startActivityForResultWithAnimation(this, noticeIntent, 1001);
                        // Returns before finish so that the activity stays alive to get the notice
                        // result.
                        return;
                    }
                    handleParams(param);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                // Any exception while handling the link falls back to the main screen before
                // finishing.
                UserManager.startMainActivity(this);
            }
        } else if (StringUtils.isNotEmpty(action)) {
            log("processParams", "action:" + action);
        }
        finish();
    }

    /**
     * An invite code always leads to the main screen, whatever pages holds, and is stored only for
     * a guest user. An empty pages also opens the main screen. Otherwise, for example,
     * "pages=a/b&code=x1" formats the H5 template with "pages" and "a%2Fb" and then appends
     * "&code=x1".
     */
    public final void handleParams(String param) {
        Map<String, String> parsed = UrlUtils.parseQuery(param);
        log("processParams", "pathSegments: parsed:" + parsed, "" + parsed.size());
        String pageValue = parsed.get("pages");
        String code = parsed.get("code");
        String inviteCode = parsed.get("inviteCode");
        boolean openMain = StringUtils.isEmpty(pageValue);
        if (StringUtils.isNotEmpty(inviteCode)) {
            boolean isGuest = UserManager.getInstance().isGuest();
            if (isGuest) {
                PrefsStore.getDefault().putString("key_sp_spark_invite_code_value", inviteCode, true);
            }
            openMain = true;
        }
        if (openMain) {
            UserManager.startMainActivity(this);
            finish();
            return;
        }
        // Uri.encode escapes reserved characters such as '/' and '&', so the value stays one query
        // parameter.
        String pageUrl = String.format(UrlBSConstant.URL_BS_H5_ACTIVITY, "pages", Uri.encode(pageValue));
        String resultUrl = pageUrl;
        if (StringUtils.isNotEmpty(code)) {
            resultUrl = pageUrl + "&code=" + Uri.encode(code);
        }
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("type", "activity");
        // back_main is set to true for H5Activity.
        intent.putExtra("back_main", true);
        intent.putExtra("url", resultUrl);
        startActivity(intent);
        finish();
    }

    @Override // androidx.activity.ComponentActivity, android.app.Activity
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        super.onResume();
    }

    /**
     * Also sent to the privacy notice as privacy_notice_type.
     */
    public String getLogTag() {
        return "DeepLinkActivity";
    }

    public final void logStatistics(String value) {
        log("deeplinkStatisticsCollection", value);
    }

    public void log(Object... args) {
        String logTag = getLogTag();
        // The arguments are joined by Arrays.toString, giving for example "[processParams,
        // action:VIEW]".
        Logger2.debug(logTag, Arrays.toString(args));
    }
}
