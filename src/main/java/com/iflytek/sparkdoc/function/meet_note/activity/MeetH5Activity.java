/*
 * Hosts a web-based meeting screen whose fragment is chosen by the "key_meet_type" extra, which
 * also serves as the fragment's tag. onCreate calls loadFragment, which reads the type and creates
 * MeetCommodityFragment only for the commodity-payment type. It then finishes the screen when
 * there is no network, and otherwise places the fragment in R.id.fl_meet_h5_content. Back presses
 * go to that fragment first.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.meet.search.MeetCommodityFragment;
import app.util.CommonUtils;

public class MeetH5Activity extends BaseImplActivity {


    @Nullable
    public BaseFragment fragment;

    public String type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_h5_view);
        initView();
        loadFragment();
    }

    @Override
    public void onDestroy() {
        if (fragment != null) {
            fragment = null;
        }
        super.onDestroy();
    }

    public final void initView() {

    }

    public final void loadFragment() {
        final Intent intent = getIntent();
        type = intent.getStringExtra("key_meet_type");
        Bundle bundle = new Bundle();
        if(intent.hasExtra("key_meet_type")) {
            bundle.putString("key_meet_extra", intent.getStringExtra("key_meet_extra"));
        }
        //商品支付
        if(TextUtils.equals(type, "fragment_meet_commodity_pay_tag")){
            // Any other type leaves fragment null, so nothing is added and back presses use the
            // default handling.
            fragment = new MeetCommodityFragment();
        }
        if (!CommonUtils.checkNetwork()) {
            finish();
            return;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_meet_h5_content, fragment, type)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressedHandled()) return;
        super.onBackPressed();
    }

}
