/*
 * Toolbar tab for cell structure in a sheet: merging, row and column operations, and freezing. The
 * row, column and freeze buttons each open a new sub-menu fragment in fl_toolbar_sub_menu. The
 * merge button acts at once, based on the last SheetFormat received. notifyFormatChanged stores
 * that format and switches the merge button's title and icon between merge and unmerge, so the
 * button shows what a tap will do.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;
import com.iflytek.sdk.IFlyDocSDK.toolbar.view.SheetFormatSettingView;

import res.drawable;
import res.id;
import res.layout;
import res.string;

public class CellFormatFragment extends ToolbarMenuFragment<SheetFormat> {
    private static final String TAG = "CellFormatFragment";

    // 控件列表
    private SheetFormatSettingView mergeView;
    private SheetFormatSettingView rowView;
    private SheetFormatSettingView columnView;
    private SheetFormatSettingView frozenView;

    /**
     * Holds the last format passed to notifyFormatChanged; it is null until then, and a merge tap
     * does nothing while it is null.
     */
    private SheetFormat mSheetFormat;

    private void initView(View view) {
        mergeView = view.findViewById(id.btn_cell_merge);
        rowView = view.findViewById(id.btn_cell_row);
        columnView = view.findViewById(id.btn_cell_column);
        frozenView = view.findViewById(id.btn_cell_frozen);

        //监听
        mergeView.setOnClickListener(mClickListener);
        rowView.setOnClickListener(mClickListener);
        columnView.setOnClickListener(mClickListener);
        frozenView.setOnClickListener(mClickListener);
    }

    /**
     * 监听器
     */
    private View.OnClickListener mClickListener = view -> {
        // Taps while the fragment is detached are ignored; the sub-menu handlers use
        // getParentFragmentManager, which throws in that state.
        if (!isAdded()) return;
        if (view.getId() == id.btn_cell_merge) {//合并单元格
            mergeCellClick();
        } else if (view.getId() == id.btn_cell_row) {//行操作
            rowOptClick();
        } else if (view.getId() == id.btn_cell_column) {//列操作
            colOptClick();
        } else if (view.getId() == id.btn_cell_frozen) {//冻结
            cellFrozenOptClick();
        }
    };

    public static CellFormatFragment newInstance() {
        Bundle args = new Bundle();
        CellFormatFragment fragment = new CellFormatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 行操作点击事件
     */
    public void rowOptClick() {
        SubCellRowOptMenuFragment fragment = new SubCellRowOptMenuFragment();
        setSubToolbarMenuFragment(fragment);
        SubToolbarMenuFragment.show(getParentFragmentManager(), id.fl_toolbar_sub_menu, fragment);
    }

    /**
     * 列操作点击事件
     */
    public void colOptClick() {
        SubCellColOptMenuFragment fragment = new SubCellColOptMenuFragment();
        setSubToolbarMenuFragment(fragment);
        SubToolbarMenuFragment.show(getParentFragmentManager(), id.fl_toolbar_sub_menu, fragment);
    }

    /**
     * Opens the freeze sub-menu the same way the row and column handlers open theirs.
     */
    public void cellFrozenOptClick() {
        SubCellFrozenCellMenuFragment fragment = new SubCellFrozenCellMenuFragment();
        setSubToolbarMenuFragment(fragment);
        SubToolbarMenuFragment.show(getParentFragmentManager(), id.fl_toolbar_sub_menu, fragment);
    }

    /**
     * 合并单元格
     */
    public void mergeCellClick() {
        if (mSheetFormat == null) return;
        if (mSheetFormat.canMerge) {// 单元格可合并
            // When canMerge is true, the answer the editor delivers to this callback decides
            // whether the merge first goes through a confirmation dialog; when it is false, the
            // branch below unmerges instead.
            mEditorView.canMergeCenter(canMergeCenter -> {
                // 结果以字符串形式返回，为true时先弹框确认
                if (Boolean.valueOf(canMergeCenter)) {
                    // Only the positive button merges; the negative button has no handler, so
                    // cancelling sends nothing to the editor.
                    new MaterialDialogBuilder(getContext())
                            .content(getString(string.tip_merge_center))
                            .positiveText("确定")
                            .onPositive((dialog, which) -> mEditorView.sheetMergeCenter())
                            .negativeText("取消").show();
                } else {
                    // Boolean.valueOf is true only for "true" in any letter case, so null or any
                    // other text lands here and merges straight away.
                    mEditorView.sheetMergeCenter();
                }
            });
        } else {// 取消合并
            mEditorView.sheetUnMerge();
        }
    }

    @Override
    public void notifyFormatChanged(SheetFormat format) {
        super.notifyFormatChanged(format);
        mSheetFormat = format;
        // When canMerge is true the button shows the merge title and icon, and when it is false it
        // shows unmerge, matching the branch mergeCellClick takes.
        mergeView.setFormatTitle(getString(format.canMerge ? string.title_cell_merge : string.title_cell_unmerge));
        mergeView.setFormatSrc(getResources().getDrawable(format.canMerge ? drawable.ic_st_tb_cell_merge : drawable.ic_st_tb_cell_unmerge));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout.fragment_sheet_cell_format, container, false);
        initView(view);
        return view;
    }
}
