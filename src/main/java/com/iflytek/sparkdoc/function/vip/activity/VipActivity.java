/*
 * Shows one full-screen fragment for this screen, but only when a network connection is available;
 * otherwise the activity closes at once. The launch extras are handed to the fragment as its
 * arguments. Back presses go to that fragment first, and it is found again by the tag used when it
 * was added.
 */
package com.iflytek.sparkdoc.function.vip.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.util.Analytics;
import app.util.CommonUtils;

import vip.VipFragment;

/**
 * description  ： 会员信息activity
 */
public class VipActivity extends BaseImplActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_view);
        showVipFragment();
    }

    public final void showVipFragment() {
        // With no network the activity finishes before any fragment is committed, so no content is
        // ever shown.
        if (!CommonUtils.checkNetwork()) {
            finish();
            return;
        }
        Fragment vipFragment = new VipFragment();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // All launch extras are passed unchanged as the fragment's arguments.
                vipFragment.setArguments(bundle);
            }
        }
        Analytics.trackEventSimple("str_event_vip_enter_page", R.string.str_event_vip_enter_page, "1.0.0");
        // This tag must match the lookup in onBackPressed; if the two differ, back presses skip
        // the fragment and close the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_vip, vipFragment, "fragment_vip_tag").commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("fragment_vip_tag");
        if (fragment != null) {
            // The cast expects the tagged fragment to be a BaseFragment; a true result means the
            // fragment consumed the press and the activity stays open.
            if (((BaseFragment) fragment).onBackPressedHandled()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
