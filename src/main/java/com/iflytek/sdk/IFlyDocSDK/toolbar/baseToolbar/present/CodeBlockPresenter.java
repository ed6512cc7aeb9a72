/*
 * Presenter for the code-block toolbar row. Its tabs use code-specific icon arrays, and only the
 * last tab does anything: it runs handler.setCodeBlock() in the page's JavaScript whether it is
 * tapped once or again.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.present;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.NoteToolbarHelper;

import com.just.agentweb.JsAccessEntrace;

import com.iflytek.sparkdoc.R;

public class CodeBlockPresenter extends ToolbarPresenter{

    public CodeBlockPresenter(Context context, JsAccessEntrace entrance, TabLayout tabLayout, ViewPager2 viewPager, NoteToolbarHelper helper, int A, int B) {
        super(context,entrance,tabLayout,viewPager,helper,A,B);
        // Replaces the arrays loaded from A and B before the tabs are built, so the code icons are
        // shown; MENUS keeps the length of A's array.
        mUnCheckedTypeArr = context.getResources().obtainTypedArray(R.array.tab_code_normal_drawables);
        mCheckedTypeArr = context.getResources().obtainTypedArray(R.array.tab_code_checked_drawables);
        initTabLayoutTab();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int pos = tab.getPosition();
        if (pos == getMENUS().length - 1){
            exec("handler.setCodeBlock()");
        }
    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        onTabSelected(tab);
    }
}
