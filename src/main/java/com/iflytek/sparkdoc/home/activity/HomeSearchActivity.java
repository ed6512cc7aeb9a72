/*
 * Hosts a search fragment created with an empty string. When that fragment is visible, it gets the
 * first chance to handle back presses.
 */
package com.iflytek.sparkdoc.home.activity;

import android.os.Bundle;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.createdoc.report.SearchFragment;

public class HomeSearchActivity extends BaseImplActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_home_search, SearchFragment.newInstance(""), "home_search_list_fragment").commit();
    }

    @Override
    public void onBackPressed() {
        try {
            // The lookup uses the tag from onCreate. Any exception from the lookup or the cast is
            // swallowed, so back still falls through to the default handling.
            SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("home_search_list_fragment");
            if (fragment != null && fragment.isVisible()) {
                if (fragment.onBackPressedHandled()) {
                    return;
                }
            }
        } catch (Exception e) {

        }
        super.onBackPressed();
    }
}
