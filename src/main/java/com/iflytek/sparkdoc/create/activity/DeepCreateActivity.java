/*
 * Hosts the deep-create screen by placing a new DeepCreateFragment in fl_activity_deep_create
 * under the tag "fragment_deep_create_tag". That fragment gets the first chance at each back
 * press. The activity also finishes itself when a local broadcast with the CLOSE_ACTIVITIES_ACTION
 * action arrives. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * listens only while the activity exists.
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

import ai.process.DeepCreateFragment;

import app.editor.selection.BaseFragment;

public class DeepCreateActivity extends BaseImplActivity {

    public BaseFragment createFragment;

    /**
     * Finishes the activity on any matching broadcast, whatever extras it carries.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Looked up by tag; a missing fragment or one that is not a BaseFragment falls straight
        // through to the default back handling.
        Fragment createChild = getSupportFragmentManager().findFragmentByTag("fragment_deep_create_tag");
        if (createChild instanceof BaseFragment && ((BaseFragment) createChild).onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_create_view);
        createFragment = new DeepCreateFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_activity_deep_create, createFragment, "fragment_deep_create_tag")
                .commit();
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app's
        // process with that exact action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));
    }

    @Override
    public void onDestroy() {
        // Must pair with the registration in onCreate. The anonymous receiver holds a reference to
        // this activity, so leaving it registered would keep the finished activity reachable.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
