/*
 * Hosts an H5InfoFragment that receives this activity's intent extras, such as the "url" set by
 * launchWithUrl, as its arguments. The activity finishes itself when there is no network or no
 * extras. A back press is offered to the fragment first.
 */
package com.iflytek.sparkdoc.function.content_gen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.util.CommonUtils;
import app.util.ActivityTransitionUtils;

import app.outline.H5InfoFragment;

import app.editor.selection.BaseFragment;

public class InfoIndexPreviewH5Activity extends BaseImplActivity {

    public static void launchWithUrl(Context context, String url) {
        Intent intent = new Intent(context, InfoIndexPreviewH5Activity.class);
        intent.putExtra("url", url);
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }

    public final void loadFragment() {
        if (!CommonUtils.checkNetwork()) {
            finish();
            return;
        }
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        // The whole extras bundle becomes the fragment's arguments, so any extra added by a
        // launcher reaches the fragment unchanged.
        Fragment h5Fragment = new H5InfoFragment();
        h5Fragment.setArguments(bundle);
        // onBackPressed looks the fragment up by this same string, so the two must change
        // together.
        final String h5FramentTag = "fragment_info_index_h5_tag";
        // 在容器中显示 H5 页面片段
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_info_index_h5, h5Fragment, h5FramentTag).commit();
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_info_index_h5_tag");
        // When the fragment reports that it handled back, the activity stays open.
        if (fragment != null && fragment.onBackPressedHandled())
            return;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_index_h5_view);
        loadFragment();
    }
}
