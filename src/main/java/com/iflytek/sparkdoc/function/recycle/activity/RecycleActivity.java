/*
 * Builds the recycle bin screen by placing one RecycleFragment in fl_recycle_content and routing
 * back presses to it first. The field stays null until onCreate runs, so onBackPressed checks for
 * null.
 */
package com.iflytek.sparkdoc.function.recycle.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.recycle.ui.RecycleFragment;

/**
 * 回收站: hosts the recycle bin page (RecycleFragment); back goes through the page's history first.
 */
public class RecycleActivity extends BaseImplActivity {

    public RecycleFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate, the same order every host activity here keeps, so the base
        // class is told before it does its own creation.
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_view);
        fragment = new RecycleFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_recycle_content, fragment, "fragment_recycle_tag")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed the press, for example by stepping back in its
        // own history, so the activity stays open; otherwise the default back closes it.
        if (fragment != null && fragment.onBackPressedHandled()) return;
        super.onBackPressed();
    }
}
