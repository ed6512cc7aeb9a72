/*
 * Hosts the "mine" screen. The layout and the single MineFragment are set up only when
 * onPermissionGranted runs, replacing whatever sits in fl_mine under the tag mine_fragment.
 */
package com.iflytek.sparkdoc.mine.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.mine.MineFragment;

public class MineActivity extends BaseImplActivity {

    @Override
    public void onPermissionGranted(Bundle bundle) {
        super.onPermissionGranted(bundle);
        setContentView(R.layout.activity_mine_view);

        String tag = "mine_fragment";

        Fragment fragment = MineFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_mine, fragment, tag)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // disableBaseLayout runs before super.onCreate; keep that order when changing this method.
        disableBaseLayout();
        super.onCreate(savedInstanceState);
    }
}
