/*
 * Hosts AiPptFragment on a screen that stays on while this activity exists. onCreate registers
 * closeReceiver with LocalBroadcastManager for the CLOSE_ACTIVITIES_ACTION action, so a local
 * broadcast of that action finishes this screen; onDestroy unregisters it. Without a network the
 * activity finishes instead of adding the fragment, and back presses are offered to the fragment
 * first.
 */
package com.iflytek.sparkdoc.function.ppt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar2;

import app.util.CommonUtils;

import app.ppt.AiPptFragment;

import app.editor.selection.BaseFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class PPTActivity extends BaseImplActivity {

    /**
     * Assigned in onCreate after setContentView; it is null before that.
     */
    public AppToolBar2 toolBar;

    public final AppToolBar2 getToolBar() {
        return toolBar;
    }

    public final void initFragment() {
        // With no network the screen closes at once and the fragment is never created.
        if (!CommonUtils.checkNetwork()) {
            finish();
        } else {
            // The launching intent's extras become the fragment's arguments unchanged.
            Bundle bundle = getIntent().getExtras();
            Fragment fragment = new AiPptFragment();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag is what onBackPressed uses to find this fragment again.
            transaction.replace(R.id.fl_ppt_container, fragment, "fragment_ai_ppt_tag");
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("fragment_ai_ppt_tag");
        // Only a BaseFragment can consume back. If there is no fragment with this tag, or it is
        // another type, the default back runs.
        BaseFragment baseFragment = f instanceof BaseFragment ? (BaseFragment) f : null;
        boolean backPressHandled = false;
        if (baseFragment != null) {
            backPressHandled = baseFragment.onBackPressedHandled();
        }
        if (backPressHandled) {
            return;
        }

        super.onBackPressed();
    }


    /**
     * Finishes on any broadcast it receives; it is registered only for the close action.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        // Paired with clearKeepScreenOn in onDestroy.
        keepScreenOn();
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));
        // The layout must be set before the tool bar lookup and before initFragment, whose
        // container is in this layout.
        setContentView(R.layout.activity_ppt_view);
        toolBar = findViewById(R.id.tool_bar);
        initFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearKeepScreenOn();
        // The unregister here balances the register in onCreate, so the receiver lives only as
        // long as the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }
}
