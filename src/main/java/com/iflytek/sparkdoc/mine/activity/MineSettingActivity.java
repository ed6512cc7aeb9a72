/*
 * Shows the system settings fragment in fl_mine_setting_container, built from the launching
 * intent's extras, and lets that fragment consume the back key first. Unlike MineActivity and
 * MineContainerActivity, the content is set up directly in onCreate rather than after permission
 * is granted.
 */
package com.iflytek.sparkdoc.mine.activity;

import android.content.Intent;
import android.os.Bundle;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.mine.MineSettingSystemFragment;

import app.editor.selection.BaseFragment;

public final class MineSettingActivity extends BaseImplActivity {

    public static final Companion Companion = new Companion();

    @Override
    public void onBackPressed() {
        // Looked up by the same tag that onCreate uses. A missing fragment or a false result falls
        // back to the default back handling.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentByTag("mine_setting_system_fragment");

        if (fragment != null && fragment.onBackPressedHandled()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_setting_view);

        Intent intent = getIntent();

        // The intent's extras go straight to the fragment factory.
        MineSettingSystemFragment systemFragment =
                MineSettingSystemFragment.companion.create(intent.getExtras());

        String tag = "mine_setting_system_fragment";

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_mine_setting_container, systemFragment, tag)
                .commit();
    }

    public static final class Companion {

        public Companion() {}
    }
}
