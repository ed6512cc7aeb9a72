/*
 * A pass-through screen that opens the MP3 recorder screen only when the "from" extra is "mp3". It
 * finishes itself at the end of onCreate in every case.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.util.ActivityTransitionUtils;
import app.util.CommonUtils;

public class MidActivity extends BaseImplActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean jump = CommonUtils.isEqual(getIntent().getStringExtra("from"), "mp3");
        if(jump) {
            openRecorder();
        }
        // Finishing right after the recorder starts keeps this screen out of the back stack.
        finish();
    }

    public final void openRecorder() {
        final Intent intent = new Intent(MidActivity.this, MeetNoteRecordMp3Activity.class);
        ActivityTransitionUtils.startActivityWithAnimation(this, intent);
    }
}
