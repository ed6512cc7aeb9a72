/*
 * Hosts the AI processing history screen. onCreate reads the "key_ai_type" extra, puts an
 * AiProcessHistoryFragment built from it into fl_ai_content, and lets that fragment consume back
 * presses before the default handling.
 */
package com.iflytek.sparkdoc.create.activity;

import android.os.Bundle;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import ai.process.AiProcessHistoryFragment;

import app.editor.selection.BaseFragment;

public class AIProcessHistoryActivity extends BaseImplActivity {

    public String aiType;
    public BaseFragment historyFragment;

    @Override
    public void onBackPressed() {
        // The null check covers a back press arriving before initFragment has assigned the
        // fragment; in that case, or when the fragment returns false, super.onBackPressed runs.
        if (historyFragment != null && historyFragment.onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_process_history_view);
        initViews();
        initFragment();
    }

    public final void initFragment() {
        aiType = getIntent().getStringExtra("key_ai_type");
        historyFragment = AiProcessHistoryFragment.newInstance(aiType);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_ai_content, historyFragment, "fragment_ai_process_type_history_tag")
                .commit();
    }

    public final void initViews() {

    }
}
