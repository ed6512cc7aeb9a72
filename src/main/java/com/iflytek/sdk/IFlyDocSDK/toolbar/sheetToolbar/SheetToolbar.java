/*
 * A spreadsheet toolbar built on BaseEditToolbar, typed with SheetFormat. It reads the sheet
 * tab-icon arrays without comparing their lengths and builds an EditorTabController over them.
 * Undo and redo pass editor script strings to the handler's callJs. Its page adapter counts pages
 * from the handler's tab items but cannot create any page, because getFragmentPosition here
 * returns null.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.BaseEditToolbar;

import callback.ToolbarCallback;

import handler.ToolbarHandler;

import com.just.agentweb.JsAccessEntrace;

import ui.res.AttrIds;
import ui.res.StyleableIds;

import app.editor.EditorTabController;

public class SheetToolbar extends BaseEditToolbar<SheetFormat> {

    public SheetToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SheetToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void readStyleAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray t = context.obtainStyledAttributes(attrs, StyleableIds.BaseEditToolbar, defStyleAttr, 0);
        // 初始化资源 DrawableIds
        unCheckedRes = t.getResourceId(StyleableIds.BaseEditToolbar_unCheckedRes, AttrIds.tab_sheet_normal_drawables);
        checkedRes = t.getResourceId(StyleableIds.BaseEditToolbar_checkedRes, AttrIds.tab_sheet_checked_drawables);

        t.recycle();

    }

    @Override
    public ToolbarHandler createToolbarHandler(Context context, JsAccessEntrace jsAccessEntrance,
                                               TabLayout tabLayout, ViewPager2 viewPager,
                                               ToolbarCallback clickPositionBaseToolbar) {
        // Both icon resource ids come from readStyleAttributes, which the base constructor runs
        // before this call.
        return new EditorTabController(context, jsAccessEntrance, tabLayout, viewPager,
                clickPositionBaseToolbar, checkedRes, unCheckedRes);
    }

    @Override
    public RecyclerView.Adapter getTabFragmentAdapter() {
        return new FragmentStateAdapter(activity) {

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // No fragment provider is ever set, so creation always fails
                getFragmentPosition(SheetToolbar.this);
                throw new IllegalArgumentException("请先初始化 setmPositionBaseToolbarFragment");
            }

            @Override
            public int getItemCount() {
                // Page count equals the number of tab items the handler reports.
                return getToolbarHandler(SheetToolbar.this).getTabItems().length;
            }
        };
    }


    @Override
    public void redo() {
        // The script text goes to callJs unchanged; undo below does the same with its own call.
        toolbarHandler.callJs("editor.redo()");
    }

    @Override
    public void undo() {
        toolbarHandler.callJs("editor.undo()");
    }

    public static ToolbarHandler getToolbarHandler(SheetToolbar sheetToolbar) {
        return sheetToolbar.toolbarHandler;
    }

    public static ToolbarFragmentPosition getFragmentPosition(SheetToolbar sheetToolbar) {
        // Nothing assigns ret, so this result is always null.
        ToolbarFragmentPosition ret = null;
        return ret;
    }
}
