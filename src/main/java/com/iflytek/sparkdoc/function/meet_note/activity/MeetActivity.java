/*
 * Shows the meeting list fragment in R.id.fl_meet_content and lets it handle back presses first.
 * onCreate sets the layout and then calls addListFragment. addListFragment keeps the new fragment
 * in the fragment field, which is what onBackPressed consults.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.meet.search.MeetListFragment;

public class MeetActivity extends BaseImplActivity {

    @Nullable
    public BaseFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_view);
        initView();
        addListFragment();
    }

    public final void initView() {

    }

    public final void addListFragment() {
        final Intent intent = getIntent();
        // onBackPressed uses this field rather than a tag lookup, so the field must point at the
        // instance created here.
        fragment = MeetListFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_meet_content, fragment, "fragment_meet_list_tag").commit();
    }

    @Override
    public void onBackPressed() {
        if(fragment!=null && fragment.onBackPressedHandled()) return;
        super.onBackPressed();
    }

}
