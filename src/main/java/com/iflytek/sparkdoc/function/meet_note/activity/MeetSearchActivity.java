/*
 * Shows the meeting search fragment in R.id.fl_meet_search_content and passes back presses to it
 * first. onCreate sets the layout, then addSearchFragment creates the fragment and keeps it in the
 * fragment field, which onBackPressed checks instead of looking it up by tag.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.meet.search.MeetSearchFragment;

public class MeetSearchActivity extends BaseImplActivity {

    @Nullable
    public BaseFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_search_view);
        initView();
        addSearchFragment();
    }

    public final void initView() {

    }

    public final void addSearchFragment() {
        fragment = MeetSearchFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_meet_search_content, fragment, "fragment_meet_list_search_tag").commit();
    }

    @Override
    public void onBackPressed() {
        // When the fragment does not handle the press, the activity's default back handling runs.
        if(fragment!=null && fragment.onBackPressedHandled()) return;
        super.onBackPressed();
    }

}
