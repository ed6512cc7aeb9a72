/*
 * Default presenter: it builds tabs from the A and B arrays passed to the base constructor and
 * keeps all of the base tab behaviour, opening the menu page that matches each tab.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.present;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.NoteToolbarHelper;

import com.just.agentweb.JsAccessEntrace;

public class CommonPresenter extends ToolbarPresenter{

    public CommonPresenter(Context context, JsAccessEntrace entrance, TabLayout tabLayout, ViewPager2 viewPager, NoteToolbarHelper helper, int A, int B) {
        super(context,entrance, tabLayout,viewPager,helper,A,B);
        // Tabs are built here, after the base constructor has loaded both arrays.
        initTabLayoutTab();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int pos = tab.getPosition();
        super.onTabSelected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int pos = tab.getPosition();
        super.onTabUnselected(tab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        super.onTabReselected(tab);
    }
}
