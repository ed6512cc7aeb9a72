/*
 * Shows MaterialPreviewFragment with the launching intent's extras as arguments, but only when a
 * network check passes; otherwise the activity finishes at once without adding a fragment. Back
 * presses go to the fragment first.
 */
package com.iflytek.sparkdoc.material.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.material.article.MaterialPreviewFragment;
import app.util.CommonUtils;

/**
 * 素材预览页面
 */
public class MaterialPreviewActivity extends BaseImplActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both disable calls precede super.onCreate; among these activities only this one also
        // turns off the base permission check.
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_preview_view);
        showPreviewFragment();
    }

    /**
     * 显示预览Fragment
     */
    public final void showPreviewFragment() {
        // With no network the activity finishes before any transaction, so nothing is shown and
        // back handling would find no fragment.
        if (!CommonUtils.checkNetwork()) {
            finish();
            return;
        }

        MaterialPreviewFragment fragment = new MaterialPreviewFragment();

        // 透传 Intent 原始数据
        Intent intent = getIntent();
        // Both the intent and its extras are checked; if either is null the fragment starts with
        // no arguments.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_material_preview, fragment, "fragment_material_preview_tag");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_material_preview_tag");
        // The same back rule as the other material screens written as one condition: default back
        // only when the fragment is missing or did not handle the press.
        if (fragment == null || !fragment.onBackPressedHandled()) {
            super.onBackPressed();
        }
    }
}
