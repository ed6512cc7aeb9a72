/*
 * Hosts an AI processing screen. onCreate reads the "key_ai_type" extra, builds an
 * AiProcessFragment for that type and places it in fl_ai_content. A back press is offered first to
 * an edit fragment found by tag, then to the hosted fragment, and the default handling runs only
 * if neither consumes it.
 */
package com.iflytek.sparkdoc.create.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import ai.process.AiProcessFragment;

import app.editor.selection.BaseFragment;

public class AIProcessActivity extends BaseImplActivity {

    public String aiType;
    public BaseFragment aiProcessFragment;

    @Override
    public void onBackPressed() {
        // AI处理编辑页面
        Fragment aiProcessEditFragment = getSupportFragmentManager().findFragmentByTag("fragment_ai_process_type_edit_tag");
        // The edit fragment is found only by its tag, since the activity holds no field for it; if
        // it is absent or not a BaseFragment, the check falls through.
        if (aiProcessEditFragment instanceof BaseFragment && ((BaseFragment) aiProcessEditFragment).onBackPressedHandled()) {
            return;
        }
        // AI处理类型页面
        if (aiProcessFragment != null && aiProcessFragment.onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_process_view);
        initViews();
        initFragment();
    }

    public final void initFragment() {
        // A missing extra yields null, which is passed to newInstance unchanged.
        aiType = getIntent().getStringExtra("key_ai_type");
        aiProcessFragment = AiProcessFragment.newInstance(aiType);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_ai_content, aiProcessFragment, "fragment_ai_process_type_tag")
                .commit();
    }

    public final void initViews() {

    }
}
