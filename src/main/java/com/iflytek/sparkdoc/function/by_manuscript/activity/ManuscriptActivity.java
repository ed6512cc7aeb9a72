/*
 * Hosts the "write from material" screen. The launching intent's extras are handed unchanged to a
 * ManuscriptFragment under a fixed tag, and each back press is offered to that fragment first. A
 * local broadcast with the close-activities action finishes the activity from elsewhere in the
 * app. The receiver is registered in onCreate and unregistered in onDestroy, so it is active only
 * for the activity's lifetime.
 */
package com.iflytek.sparkdoc.function.by_manuscript.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar;

import app.editor.selection.BaseFragment;
import manuscript.ManuscriptFragment;

/**
 * 写作 - 依据素材
 * <p>
 */
public class ManuscriptActivity extends BaseImplActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manuscript_view);
        AppToolBar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.str_write_by_manuscript);
        addManuscriptFragment();
        // closeReceiver is a field initializer, so it already exists when it is registered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));
    }

    public final void addManuscriptFragment() {
        Bundle bundle = this.getIntent().getExtras();
        Fragment manuscriptFragment = new ManuscriptFragment();
        // Arguments are set only when the intent carried extras; otherwise the fragment gets none.
        if (bundle != null) {
            manuscriptFragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_manuscript, manuscriptFragment,
                "fragment_manuscript_tag").commit();
    }

    @Override
    public void onBackPressed() {
        BaseFragment manuscriptFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_manuscript_tag");
        // Back closes the activity unless the fragment exists and handles the press itself.
        if (manuscriptFragment == null || !manuscriptFragment.onBackPressedHandled()) {
            super.onBackPressed();
        }
    }

    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching local broadcast finishes this screen; the intent's contents are not
            // read.
            ManuscriptActivity.this.finish();
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the manager no longer holds this activity's
        // receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
