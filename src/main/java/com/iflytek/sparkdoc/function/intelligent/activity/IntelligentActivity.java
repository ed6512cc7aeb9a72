/*
 * Hosts one of two agent fragments under a toolbar, keeps the screen on while open, and closes
 * itself when a local broadcast with the close-activities action arrives. onCreate registers
 * closeReceiver and finds the toolbar before setupContent runs. setupContent then sets the toolbar
 * title and hides its first extra button. The "key_create_type" extra chooses the fragment: "DEEP"
 * gives IntelligentDeepFragment, and anything else, including no value, gives IntelligentFragment,
 * each under its own tag. onBackPressed asks the fragments found by those tags in turn before
 * falling back to the default behaviour.
 */
package com.iflytek.sparkdoc.function.intelligent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar2;

import app.editor.selection.BaseFragment;
import app.intelligent.IntelligentDeepFragment;
import app.intelligent.IntelligentFragment;
import app.util.CommonUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IntelligentActivity extends BaseImplActivity {

    /**
     * Companion has no members. Its constructor that takes a DefaultConstructorMarker only
     * delegates to the no-argument one.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Nullable
    public AppToolBar2 toolBar;

    /**
     * Any broadcast sent through LocalBroadcastManager with the close-activities action finishes
     * this screen. The receiver stays registered from onCreate until onDestroy.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            finish();
        }
    };

    public final AppToolBar2 getToolBar() {
        return this.toolBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        keepScreenOn();
        // Registration happens before the network check in setupContent, so a screen that finishes
        // right away still reaches the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));
        setContentView(R.layout.activity_intelligent_view);
        // This can be null if the layout lacks the view, which is why setupContent checks it
        // before each use.
        this.toolBar = (AppToolBar2) findViewById(R.id.tool_bar);
        setupContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearKeepScreenOn();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.closeReceiver);
    }

    public final void setupContent() {
        if (!CommonUtils.checkNetwork()) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        String titleExtra = extras != null ? extras.getString("title") : null;
        // The fixed default title is used when the "title" extra is missing or there are no extras
        // at all.
        String title = "智能体";
        if (titleExtra != null) {
            title = titleExtra;
        }
        AppToolBar2 titleToolBar = this.toolBar;
        if (titleToolBar != null) {
            titleToolBar.setTitle(title);
        }
        String createType = extras != null ? extras.getString("key_create_type") : null;
        // A missing create type is treated as "FREE", which leads to the standard
        // IntelligentFragment.
        if (createType == null) {
            createType = "FREE";
        }
        AppToolBar2 menuToolBar = this.toolBar;
        if (menuToolBar != null) {
            menuToolBar.setMore1Visible(false);
        }
        Fragment fragment = Intrinsics.areEqual(createType, "DEEP") ? new IntelligentDeepFragment() : new IntelligentFragment();
        // When extras is null the fragment simply gets no arguments.
        fragment.setArguments(extras);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction(...)");
        // The tag must follow the same "DEEP" test as the fragment choice, because onBackPressed
        // finds each kind of fragment only by its tag.
        transaction.replace(R.id.fl_intelligent_container, fragment, Intrinsics.areEqual(createType, "DEEP") ? "fragment_intelligent_deep_tag" : "fragment_intelligent_tag");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        BaseFragment baseFragment;
        BaseFragment deepBaseFragment;
        boolean handled = false;
        boolean deepHandled = false;
        // The standard fragment is asked first. The deep fragment is consulted only when the
        // standard one is absent, is not a BaseFragment, or declines the press.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_intelligent_tag");
        if (fragment instanceof BaseFragment) {
            baseFragment = (BaseFragment) fragment;
        } else {
            baseFragment = null;
        }
        if (baseFragment != null) {
            handled = baseFragment.onBackPressedHandled();
        }
        if (handled) {
            return;
        }
        Fragment deepFragment = getSupportFragmentManager().findFragmentByTag("fragment_intelligent_deep_tag");
        if (deepFragment instanceof BaseFragment) {
            deepBaseFragment = (BaseFragment) deepFragment;
        } else {
            deepBaseFragment = null;
        }
        if (deepBaseFragment != null) {
            deepHandled = deepBaseFragment.onBackPressedHandled();
        }
        if (!deepHandled) {
            super.onBackPressed();
        }
    }
}
