/*
 * Hosts MaterialPersonSearchFragment, handing it the launching intent's extras as its arguments,
 * and finishes when the CLOSE_ACTIVITIES_ACTION local broadcast arrives. Back presses reach the
 * fragment first through the tag it was added under.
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
import app.material.article.MaterialPersonSearchFragment;

/**
 * Materialperson搜索
 */
public class MaterialPersonSearchActivity extends BaseImplActivity {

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
        setContentView(R.layout.activity_material_person_search_view);

        MaterialPersonSearchFragment fragment = new MaterialPersonSearchFragment();

        // 透传 Intent 原始数据
        Bundle bundle = getIntent().getExtras();
        // Without extras the fragment gets no arguments set, so it starts with none.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This tag must match the lookup in onBackPressed.
        transaction.replace(R.id.fl_material_person_search_activity, fragment, "fragment_material_person_search_tag");
        transaction.commit();

        // 监听关闭活动广播
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate so a
        // finished activity stops receiving the action.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_material_person_search_tag");
        // Back falls through to the default only when the fragment is absent or did not handle it.
        if (fragment != null && fragment.onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }
}
