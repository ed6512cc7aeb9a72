/*
 * Shows an article preview fragment with the launching intent's extras, and finishes right away
 * when there is no network. It listens for the same local close action as the note editor and
 * finishes when that arrives. A back press is first offered to the preview fragment.
 */
package com.iflytek.sparkdoc.function.note.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar2;

import app.util.CommonUtils;

import app.doc.firsttype.ArticlePreviewFragment;

import app.editor.selection.BaseFragment;

public final class NotePreviewActivity extends BaseImplActivity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
    }
    public AppToolBar2 toolBar;
    /**
     * Uses the same action string as NoteDocActivity_, so a single broadcast closes both pages.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The network check comes first and returns after finish, so no fragment transaction is
     * started on a page that is closing.
     */
    public final void showPreviewFragment() {
        if (!CommonUtils.checkNetwork()) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        String fragTag = "fragment_note_preview_tag";
        if (toolBar != null) {
            toolBar.setTitle("");
        }
        ArticlePreviewFragment previewFragment = new ArticlePreviewFragment();
        previewFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_note_preview_container, previewFragment, fragTag)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // A missing fragment, or one that is not a BaseFragment, leaves baseFragment null and
        // falls through to default back handling.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_note_preview_tag");
        BaseFragment baseFragment = null;
        if (fragment instanceof BaseFragment) {
            baseFragment = (BaseFragment) fragment;
        }
        if (baseFragment != null && baseFragment.onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));
        setContentView(R.layout.activity_note_preview_view);
        // Must be assigned before showPreviewFragment, which clears its title.
        toolBar = findViewById(R.id.tool_bar);
        showPreviewFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }
}
