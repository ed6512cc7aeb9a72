/*
 * Hosts the free-create screen by placing a new FreeCreateFragment in fl_activity_free_create
 * under the tag "fragment_free_create_tag". That fragment is offered each back press first. The
 * activity also finishes itself on a local CLOSE_ACTIVITIES_ACTION broadcast. The receiver is
 * registered in onCreate and unregistered in onDestroy, matching the activity's lifetime.
 */
package com.iflytek.sparkdoc.create.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import ai.process.FreeCreateFragment;

import app.editor.selection.BaseFragment;

public class FreeCreateActivity extends BaseImplActivity {

    public BaseFragment createFragment;

    /**
     * Ignores the intent's contents; any broadcast matching the filter closes this activity.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // A fragment that is missing, not a BaseFragment, or returns false lets
        // super.onBackPressed run.
        Fragment createChild = getSupportFragmentManager().findFragmentByTag("fragment_free_create_tag");
        if (createChild instanceof BaseFragment && ((BaseFragment) createChild).onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_create_view);
        createFragment = new FreeCreateFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_activity_free_create, createFragment, "fragment_free_create_tag")
                .commit();
        // Uses the same action string as the deep-create screen, so one broadcast of that action
        // closes both activities if both are open.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));
    }

    @Override
    public void onDestroy() {
        // Unregistering here is required because the inner receiver references this activity;
        // otherwise LocalBroadcastManager would keep it alive.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
