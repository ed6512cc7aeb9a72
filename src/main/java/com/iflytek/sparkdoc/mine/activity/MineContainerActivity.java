/*
 * Opens one of five "mine" sub-pages, chosen by the key_tag string extra, and routes the back key
 * through the page fragments first. Each known tag maps to one fragment factory. The same string
 * becomes the fragment's tag in the manager, so onBackPressed can find the fragment again.
 */
package com.iflytek.sparkdoc.mine.activity;

import android.os.Bundle;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.mine.MineAboutFragment;
import app.mine.MineAccountFragment;
import app.mine.MineAdviceFragment;
import app.mine.MineComplaintFragment;
import app.mine.MineSettingFragment;

import app.util.StringUtils;

import app.editor.selection.BaseFragment;

public class MineContainerActivity extends BaseImplActivity {
    @Override
    public void onPermissionGranted(Bundle bundle) {
        super.onPermissionGranted(bundle);
        setContentView(R.layout.activity_mine_container_view);

        BaseFragment fragment = null;
        // A missing extra is null, so every equals check below fails and no fragment is shown.
        String paramsTag = getIntent().getStringExtra("key_tag");
        String aboutTag = "mine_about_fragment";
        String adviceTag = "mine_advice_fragment";
        String detailTag = "mine_detail_fragment";
        String complaintTag = "mine_complaint_fragment";
        String settingTag = "mine_setting_fragment";
        String tag = null;

        // The checks are independent ifs, but the literals all differ, so at most one of them
        // matches.
        if (aboutTag.equals(paramsTag)) {
            tag = aboutTag;
            fragment = MineAboutFragment.newInstance();
        }

        if (adviceTag.equals(paramsTag)) {
            tag = adviceTag;
            fragment = MineAdviceFragment.newInstance();
        }

        if (detailTag.equals(paramsTag)) {
            tag = detailTag;
            // The detail tag opens the account fragment.
            fragment = MineAccountFragment.newInstance();
        }

        if (complaintTag.equals(paramsTag)) {
            tag = complaintTag;
            fragment = MineComplaintFragment.newInstance();
        }

        if (settingTag.equals(paramsTag)) {
            tag = settingTag;
            fragment = MineSettingFragment.newInstance();
        }

        // An unknown or missing key_tag leaves fl_mine_container empty.
        if (StringUtils.isNotEmpty(tag) && fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_mine_container, fragment, tag)
                    .commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Fragments are asked in a fixed order: unregister, advice, complaint, then rename
        // password. The first one that reports the key handled consumes it, and the default back
        // runs only when none do. A fragment under one of these tags that is not a BaseFragment
        // would throw ClassCastException on the cast.
        BaseFragment detailUnRegisterFragment = (BaseFragment)
                getSupportFragmentManager().findFragmentByTag("mine_detail_unregister_fragment");

        if (detailUnRegisterFragment != null && detailUnRegisterFragment.onBackPressedHandled()) {
            return;
        }

        BaseFragment adviceFragment = (BaseFragment)
                getSupportFragmentManager().findFragmentByTag("mine_advice_fragment");

        if (adviceFragment != null && adviceFragment.onBackPressedHandled()) {
            return;
        }

        BaseFragment complaintFragment = (BaseFragment)
                getSupportFragmentManager().findFragmentByTag("mine_complaint_fragment");

        if (complaintFragment != null && complaintFragment.onBackPressedHandled()) {
            return;
        }

        BaseFragment renamePwdFragment = (BaseFragment)
                getSupportFragmentManager().findFragmentByTag("mine_detail_rename_pwd_fragment");

        if (renamePwdFragment != null && renamePwdFragment.onBackPressedHandled()) {
            return;
        }

        super.onBackPressed();
    }
}
