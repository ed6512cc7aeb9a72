/*
 * Hosts the purchase record screen only while a network connection is available, otherwise it
 * closes at once; when shown, it places a single BuyRecordFragment under a fixed tag and offers
 * each back press to that fragment first.
 */
package com.iflytek.sparkdoc.function.buy_record.activity;

import android.os.Bundle;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import buyrecord.BuyRecordFragment;
import app.editor.selection.BaseFragment;
import app.util.CommonUtils;

/**
 * 购买记录
 *
 */
public class BuyRecordActivity extends BaseImplActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_record_view);
        addBuyRecordFragment();
    }

    public final void addBuyRecordFragment() {
        // Without a network no fragment is ever added, so the activity finishes immediately and
        // the back handler below finds no fragment.
        boolean isNetwork = CommonUtils.checkNetwork();
        if (!isNetwork) {
            finish();
            return;
        }
        BuyRecordFragment buyRecordFragment = new BuyRecordFragment();
        // The tag must match the one looked up in onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_buy_record, buyRecordFragment, "fragment_buy_record_tag").commit();
    }

    @Override
    public void onBackPressed() {
        BaseFragment buyRecordFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_buy_record_tag");
        // The activity closes only if the fragment is absent or reports that it did not consume
        // the back press.
        if (buyRecordFragment == null || !buyRecordFragment.onBackPressedHandled()) {
            super.onBackPressed();
        }
    }
}
