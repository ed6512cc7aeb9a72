/*
 * Hosts MaterialPersonFragment in its own activity and finishes when the CLOSE_ACTIVITIES_ACTION
 * broadcast is sent through LocalBroadcastManager. The fragment is added under a fixed tag that
 * onBackPressed uses to give it the first claim on back presses.
 */
package com.iflytek.sparkdoc.material.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.material.article.MaterialPersonFragment;

public class MaterialPersonActivity extends BaseImplActivity {

    /**
     * Finishes on any broadcast delivered to it; the intent contents are not read.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_person_view);

        MaterialPersonFragment fragment = MaterialPersonFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace uses the same tag that onBackPressed looks up.
        transaction.replace(R.id.fl_material_person_activity, fragment, "fragment_material_person_tag");
        transaction.commit();

        // 监听关闭活动广播
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate so a
        // finished activity no longer receives the action.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_material_person_tag");
        // Back falls through to the default only when the fragment is absent or did not handle it.
        if (fragment != null && fragment.onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }
}
