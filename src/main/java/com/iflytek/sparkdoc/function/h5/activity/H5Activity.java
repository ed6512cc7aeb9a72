/*
 * Hosts one web-content fragment that is chosen from the launching intent's extras, and lets that
 * fragment handle the back key first. onCreate sets the layout and then calls loadContent.
 * loadContent finishes the screen when CommonUtils.checkNetwork reports no network. Otherwise it
 * picks a fragment by the "type" extra and places it in R.id.fl_h5 under a fixed tag, and
 * onBackPressed finds the fragment again by that same tag.
 */
package com.iflytek.sparkdoc.function.h5.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.h5.H5ActivityFragment;
import app.h5.H5PreviewFragment;
import app.util.CommonUtils;

public class H5Activity extends BaseImplActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_view);
        loadContent();
    }

    public final void loadContent() {
        if (!CommonUtils.checkNetwork()) {
            finish();
            return;
        }
        final Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        String url = extras.getString("url");
        String type = extras.getString("type");
        // With no extras, or with a type other than "activity" or "preview", no fragment is added
        // and the container stays empty.
        Fragment fragment = null;
        if ("activity".equals(type)) {
            fragment = new H5ActivityFragment();
        } else if ("preview".equals(type)) {
            // The preview fragment gets the URL under "preview_url" as well as "url", because the
            // same extras bundle becomes its arguments.
            extras.putString("preview_url", url);
            fragment = new H5PreviewFragment();
        }
        if (fragment != null) {
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_h5, fragment, "fragment_h5_tag")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        final BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_h5_tag");
        // Default back handling runs when no fragment holds the tag or when the fragment returns
        // false.
        final boolean handled = fragment != null && fragment.onBackPressedHandled();
        if (!handled) super.onBackPressed();
    }

}
