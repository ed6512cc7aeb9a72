/*
 * Toolbar presenter for sheet editing that reuses the base ToolbarPresenter wiring of tabs, pager
 * and helper, builds the tab layout as soon as construction finishes, and adds one step when a tab
 * is selected.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.present.ToolbarPresenter;
import com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.NoteToolbarHelper;

import com.just.agentweb.JsAccessEntrace;

public class SheetCommonToolbarPresenter extends ToolbarPresenter {
    public SheetCommonToolbarPresenter(Context context,
                                       JsAccessEntrace jsAccessEntrance,
                                       TabLayout tabLayout,
                                       ViewPager2 vp2,
                                       NoteToolbarHelper toolbarHelper,
                                       int toolbarTabSize,
                                       int closedKeyBoardPosition) {
        super(context, jsAccessEntrance, tabLayout, vp2, toolbarHelper, toolbarTabSize, closedKeyBoardPosition);
        initTabLayoutTab();
    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        super.onTabReselected(tab);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Before the base class handles the selection, the editor script updateKeyboardHeight is
        // run with 0 through the inherited exec.
        exec("editor.updateKeyboardHeight(%s)", 0);
        super.onTabSelected(tab);
    }
}
