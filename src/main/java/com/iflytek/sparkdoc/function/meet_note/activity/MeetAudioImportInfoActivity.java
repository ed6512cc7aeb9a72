/*
 * Entry screen for importing an audio file into a meeting note, open only to users who have agreed
 * to the privacy notice and are signed in. onCreate inflates the layout onto a white root. It then
 * either forwards to the privacy notice or login screen and finishes, or passes the launch intent
 * to addImportFragment. That method takes a path from the "key_meet_import_extra" extra or
 * resolves one from the intent's data URI. It rejects files that are too large, too long or
 * unreadable with a toast, and on success places MeetAudioImportInfoFragment with the path in its
 * arguments.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.login.activity.OneLoginActivity;
import com.iflytek.sparkdoc.login.activity.PrivacyNoticeActivity;

import app.editor.selection.BaseFragment;
import app.meet.search.MeetAudioImportInfoFragment;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.CommonUtils;
import app.util.FileUtils3;
import app.util.PrivacyAgreement;
import app.util.StringUtils;

import java.io.File;

public class MeetAudioImportInfoActivity extends BaseImplActivity {

    public View rootView;

    @Nullable
    public BaseFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disableBaseLayout();
        disablePermissionCheck();
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_meet_import_info_view, null);
        setContentView(rootView);
        setRootBackground();
        if (!PrivacyAgreement.isPrivacyAgreed()) {
            // Both redirects clear the activities above the target and keep the target out of
            // history. This screen finishes so that pressing back from the target does not return
            // here.
            Intent intent = new Intent(MeetAudioImportInfoActivity.this, PrivacyNoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            ActivityTransitionUtils.startActivityWithAnimation(MeetAudioImportInfoActivity.this, intent);
            finish();
        } else {
            if (UserManager.getInstance().isGuest()) {
                Intent intent = new Intent(MeetAudioImportInfoActivity.this, OneLoginActivity.class);
                intent.putExtra("key_jump_main_flag", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                ActivityTransitionUtils.startActivityWithAnimation(MeetAudioImportInfoActivity.this, intent);
                finish();
            } else {
                //如果是登录状态，展示实际需要展示的页面
                addImportFragment(getIntent());
            }
        }
    }

    /**
     * 设置根视图背景
     */
    public final void setRootBackground() {
        rootView.setBackgroundResource(R.color.white);
    }

    public final void addImportFragment(Intent intent) {
        logDebug("init data:" + intent);
        // A null intent does nothing, leaving the screen without content.
        if (intent != null) {
            boolean valid = true;
            String path = intent.getStringExtra("key_meet_import_extra");
            // The intent's data URI is used only when no path extra was supplied.
            if (StringUtils.isEmpty(path)) {
                final File file = FileUtils3.getFileFromUri(intent.getData());
                if (file != null) {
                    // 500 * 1024 * 1024 is 524,288,000 bytes, so a 600 MB file (629,145,600 bytes)
                    // is rejected here.
                    if(file.length() > 500 * 1024 * 1024){
                        showErrorToast("文件大小超过限制，请重新选择");
                        valid = false;
                    } else {
                        String absolutePath = file.getAbsolutePath();
                        //校验文件可读性
                        if(CommonUtils.getAudioDuration(absolutePath) >= 0){
                            path = absolutePath;
                        } else {
                            showErrorToast("音频文件异常，请重试");
                            valid = false;
                        }
                    }
                } else {
                    showErrorToastRes(R.string.toast_import_file_error);
                    valid = false;
                }
            }
            //时长限制为6小时
            if(StringUtils.isNotEmpty(path) && CommonUtils.getAudioDuration(path) > 6 * 60 * 60 * 1000){
                showErrorToast("音频文件时长超过6小时，请重新选择");
                valid = false;
            }
            // Finishing is posted to the main thread, and an invalid import never adds a fragment.
            if (!valid) {
                runOnMainThread(this::finish);
                return;
            }
            this.fragment = MeetAudioImportInfoFragment.newInstance();
            // Arguments are attached only for a non-empty path.
            if (StringUtils.isNotEmpty(path)) {
                Bundle bundle = new Bundle();
                bundle.putString("key_meet_import_extra", path);
                this.fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_meet_import_info_content, fragment, "fragment_meet_import_1_tag")
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressedHandled()) return;
        super.onBackPressed();
    }

}
