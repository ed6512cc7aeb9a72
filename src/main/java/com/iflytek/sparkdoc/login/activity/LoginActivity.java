/*
 * Hosts the login screen by placing a LoginOtherFragment, given this activity's intent extras,
 * into the fl_login container, and lets that fragment handle the back key first. An invite code is
 * cleared 100 ms after creation.
 */
package com.iflytek.sparkdoc.login.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;

import login.LoginOtherFragment;

public class LoginActivity extends BaseImplActivity {

    public FrameLayout loginContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both run before super.onCreate, so the base class sees the base layout turned off and no
        // open transition plays.
        disableBaseLayout();
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_view);

        initData();
        initFragment();
        runDelayed(this::clearInviteCode, 100);
    }

    public final void initData() {
    }

    @SuppressLint("CheckResult")
    public final void initFragment() {
        loginContainer = findViewById(R.id.fl_login);

        Fragment fragment = new LoginOtherFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_login, fragment, "login_other_fragment");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Looked up by the tag set in initFragment and cast to BaseFragment; when the fragment
        // handles back, the activity stays open.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("login_other_fragment");
        if (fragment == null || !fragment.onBackPressedHandled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
