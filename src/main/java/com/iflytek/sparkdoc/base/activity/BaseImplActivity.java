/*
 * Adds a standard frame: when bit 1 of featureFlags is set, onCreate installs a base layout with a
 * root container and a toolbar showing a back arrow, and subclasses inflate their own screens into
 * that container.
 */
package com.iflytek.sparkdoc.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;

import com.iflytek.sparkdoc.R;

import app.util.PrefsStore;

public abstract class BaseImplActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate has already run the permission step, so onPermissionGranted
        // sees rootLayout and toolbar still null; disableBaseLayout must run before this point.
        if ((featureFlags & 1) > 0) {
            setContentView(R.layout.activity_base_view);
            rootLayout = findViewById(R.id.base_root);
            setupToolbar(R.id.tool_bar, true);
        }
    }

    public void inflateContent(@LayoutRes int contentLayout) {
        // Appends into the base root; with the base layout disabled rootLayout is null and the
        // inflated view is not attached anywhere.
        LayoutInflater.from(this).inflate(contentLayout, rootLayout);
    }

    public void disableBaseLayout() {
        featureFlags = featureFlags & ~1;
    }

    public void clearInviteCode() {
        PrefsStore.getDefault().getString("key_sp_spark_invite_code_value");
    }

    public void setupToolbar(@IdRes int id, boolean displayHomeAsUp) {
        toolbar = findViewById(id);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just set, so it is non-null here.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        if (displayHomeAsUp) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
            toolbar.setContentInsetStartWithNavigation(0);
            toolbar.setTitleMarginStart(0);
        }
    }
}
