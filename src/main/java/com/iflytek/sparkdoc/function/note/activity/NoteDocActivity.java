package com.iflytek.sparkdoc.function.note.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

/**
 * 中转页面：以相同的参数打开 NoteDocActivity_ 后关闭自身.
 */
public class NoteDocActivity extends BaseImplActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Any "finish_flag" extra, whatever its value, broadcasts the close action so open note
        // pages close before the new one starts. Intents with no extras at all make getExtras()
        // null here.
        if (bundle != null && bundle.containsKey("finish_flag")) {
            // 通知已打开的笔记页面关闭
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The new page gets the same extras, if any; then this relay finishes, so it never stays
        // in the back stack.
        Intent editActivity = new Intent(this, NoteDocActivity_.class).putExtras(getIntent());
        startActivity(editActivity);
        finish();
    }
}
