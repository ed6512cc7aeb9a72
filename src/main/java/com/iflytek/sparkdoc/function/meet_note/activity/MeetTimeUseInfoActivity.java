/*
 * Shows the meeting time-usage fragment in R.id.fl_meet_time_use_content and lets it handle back
 * presses first. onCreate sets the layout and calls addTimeUseFragment, which stores the new
 * fragment in the fragment field. onDestroy clears that field before the superclass teardown.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.meet.search.MeetTimeUseInfoFragment;

public class MeetTimeUseInfoActivity extends BaseImplActivity {

    @Nullable
    public BaseFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_use_view);
        initView();
        addTimeUseFragment();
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

    public final void addTimeUseFragment() {
        final Intent intent = getIntent();
        final Bundle extras = new Bundle();
        fragment = MeetTimeUseInfoFragment.newInstance();
        // The fragment is added only when newInstance returns an instance. Otherwise back presses
        // fall through to the default handling.
        if(fragment!=null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_meet_time_use_content, fragment, "fragment_meet_time_use_tag").commit();
        }
    }

    @Override
    public void onBackPressed() {
        if(fragment!=null && fragment.onBackPressedHandled()) return;
        super.onBackPressed();
    }

}
