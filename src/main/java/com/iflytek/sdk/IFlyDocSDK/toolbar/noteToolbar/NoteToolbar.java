/*
 * A note-editor toolbar built on BaseEditToolbar, typed with Format. It reads the checked and
 * unchecked tab-icon arrays and rejects them when their lengths differ. It builds a
 * CommonPresenter over those arrays and fills the tab pager with fragments from the externally set
 * provider. Undo and redo pass editor script strings to the presenter's exec.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar;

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
import com.iflytek.sdk.IFlyDocSDK.model.Format;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.BaseEditToolbar;

import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.present.CommonPresenter;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.present.ToolbarPresenter;

import com.just.agentweb.JsAccessEntrace;

import ui.res.AttrIds;
import ui.res.StyleableIds;

public class NoteToolbar extends BaseEditToolbar<Format> {

    public NoteToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void readStyleAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // This runs inside the base constructor before that constructor assigns its other fields;
        // it may set only the two resource ids.
        TypedArray t = context.obtainStyledAttributes(attrs, StyleableIds.BaseEditToolbar, defStyleAttr, 0);
        // 初始化定制资源 DrawableIds
        unCheckedRes = t.getResourceId(StyleableIds.BaseEditToolbar_unCheckedRes, AttrIds.tab_normal_drawables);
        checkedRes = t.getResourceId(StyleableIds.BaseEditToolbar_checkedRes, AttrIds.tab_checked_drawables);

        // 重要说明
        // checkedRes 和 unCheckedRes 数组 Drawable 的长度需要相同
        TypedArray unCheckedTa = context.getResources().obtainTypedArray(unCheckedRes);
        TypedArray checkedTa = context.getResources().obtainTypedArray(checkedRes);

        // Each tab needs a pair of icons; for example 5 checked and 4 unchecked entries throw here
        // and fail construction.
        if (unCheckedTa == null || checkedTa == null || checkedTa.length() != unCheckedTa.length()) {
            throw new IllegalArgumentException("请检查当前自定义属性的，长度相同，并一一对应");
        }
        unCheckedTa.recycle();
        checkedTa.recycle();

        t.recycle();
    }

    @Override
    public ToolbarPresenter createToolbarHandler(Context context, JsAccessEntrace jsAccessEntrance, TabLayout tabLayout, ViewPager2 viewPager, NoteToolbarHelper clickPositionBaseToolbar) {
        // The last argument is whatever the base constructor passes, which is null.
        return new CommonPresenter(context, jsAccessEntrance, tabLayout, viewPager, clickPositionBaseToolbar, checkedRes, unCheckedRes);
    }

    @Override
    public RecyclerView.Adapter getTabFragmentAdapter() {
        return new FragmentStateAdapter(activity) {

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // The provider is looked up each time a page is created, so
                // setmPositionBaseToolbarFragment must be called before the pager builds its first
                // page, or this throws.
                ToolbarFragmentPosition fragmentPosition = getFragmentPosition(NoteToolbar.this);
                if (fragmentPosition != null) {
                    return fragmentPosition.getToolbarFragment(position);
                }
                throw new IllegalArgumentException("请先初始化 setmPositionBaseToolbarFragment");
            }

            @Override
            public int getItemCount() {
                // One page per entry of the presenter's MENUS array.
                return getToolbarHandler(NoteToolbar.this).getMENUS().length;
            }
        };
    }


    @Override
    public void redo() {
        // The text is handed to the presenter's exec unchanged; undo below does the same with the
        // history-undo call.
        toolbarHandler.exec("handler.editor.historyRedo()");
    }

    @Override
    public void undo() {
        toolbarHandler.exec("handler.editor.historyUndo()");
    }

    /**
     * These static accessors give the anonymous adapter access to the toolbar's presenter and
     * fragment provider.
     */
    public static ToolbarPresenter getToolbarHandler(NoteToolbar noteToolbar) {
        return noteToolbar.toolbarHandler;
    }

    public static NoteToolbar.ToolbarFragmentPosition getFragmentPosition(NoteToolbar noteToolbar) {
        return noteToolbar.mPositionBaseToolbarFragment;
    }

}
