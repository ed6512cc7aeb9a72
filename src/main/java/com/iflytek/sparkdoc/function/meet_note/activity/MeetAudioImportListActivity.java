/*
 * Shows the audio import list fragment on a gray background, passes along an optional file path,
 * and lets that fragment handle back presses first. On a fresh start, addImportFragment creates
 * the fragment and places it under "fragment_meet_import_2_tag". On recreation, the instance
 * restored by the fragment manager is found by that tag and stored in the fragment field instead.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.meet.search.MeetAudioImportListFragment;
import app.util.StringUtils;

public class MeetAudioImportListActivity extends BaseImplActivity {

    public View rootView;


    @Nullable
    public BaseFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disableBaseLayout();
        disablePermissionCheck();
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_meet_import_list_view, null);
        setContentView(rootView);
        setRootBackground();

        // A restored screen keeps its restored fragment, which does not import the path again.
        if (savedInstanceState == null) {
            addImportFragment(getIntent());
        } else {
            // The lookup returns null if nothing was restored under the tag, and then back presses
            // go straight to the default handling.
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_meet_import_2_tag");
        }
    }

    /**
     * 设置根视图背景
     */
    public final void setRootBackground() {
        rootView.setBackgroundResource(R.color.color_primary_gray);
    }


    public final void addImportFragment(Intent intent) {
        fragment = MeetAudioImportListFragment.newInstance();
        if (intent != null) {
            String path = intent.getStringExtra("key_meet_import_extra");
            // A missing or empty path extra leaves the fragment without arguments.
            if (StringUtils.isNotEmpty(path)) {
                Bundle bundle = new Bundle();
                bundle.putString("key_meet_import_extra", path);
                fragment.setArguments(bundle);
            }
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_meet_import_list_content, fragment, "fragment_meet_import_2_tag")
                .commit();
    }



    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressedHandled()) return;
        super.onBackPressed();
    }

}
