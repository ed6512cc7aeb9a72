/*
 * Offers freeze-pane actions, freezing rows, columns, both, or cancelling, each sent to
 * sheetRowColFrozen as a mode string. notifyFormatChanged keeps the latest SheetFormat and
 * rewrites three button titles with its row and column names, so the labels show where a freeze
 * would apply. processFrozenResult turns a string result into a warning dialog when it is not
 * true.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;
import com.iflytek.sdk.IFlyDocSDK.toolbar.view.SheetFormatSettingView;

public class SubCellFrozenCellMenuFragment extends SubToolbarMenuFragment<SheetFormat> {


    private SheetFormatSettingView frozenRowView;
    private SheetFormatSettingView frozenColView;
    private SheetFormatSettingView frozenCellView;
    private SheetFormatSettingView frozenCancelView;

    private void initView(View view) {
        frozenRowView = view.findViewById(R2.id.btn_cell_frozen_row);
        frozenColView = view.findViewById(R2.id.btn_cell_frozen_col);
        frozenCellView = view.findViewById(R2.id.btn_cell_frozen_cell);
        frozenCancelView = view.findViewById(R2.id.btn_cell_frozen_cancel);
        frozenRowView.setOnClickListener(mClickListener);
        frozenColView.setOnClickListener(mClickListener);
        frozenCellView.setOnClickListener(mClickListener);
        frozenCancelView.setOnClickListener(mClickListener);
    }

    @Override
    public String getTitle() {
        return getString(R2.string.title_frozen);
    }

    /**
     * Last format received; null until the first notifyFormatChanged call, or after a null format
     * is passed.
     */
    private SheetFormat mSheetFormat;

    @Override
    public void notifyFormatChanged(SheetFormat sheetFormat) {
        mSheetFormat = sheetFormat;
        if (mSheetFormat == null) {
            return;
        }
        frozenCellView.setFormatTitle(String.format(getString(R2.string.title_frozen_target),
                mSheetFormat.maxRowName, mSheetFormat.maxColName));
        frozenRowView.setFormatTitle(String.format(getString(R2.string.title_frozen_row),
                mSheetFormat.maxRowName));
        frozenColView.setFormatTitle(String.format(getString(R2.string.title_frozen_col),
                mSheetFormat.maxColName));
    }

    /**
     * Modes sent are row, col and row-col; the cancel button sends an empty mode string.
     */
    private View.OnClickListener mClickListener = view -> {
        if (!isAdded()) {
            return;
        }
        if (view.getId() == R2.id.btn_cell_frozen_row) {
            mEditorView.sheetRowColFrozen("row");
        } else if (view.getId() == R2.id.btn_cell_frozen_col) {
            mEditorView.sheetRowColFrozen("col");
        } else if (view.getId() == R2.id.btn_cell_frozen_cell) {
            mEditorView.sheetRowColFrozen("row-col");
        } else if (view.getId() == R2.id.btn_cell_frozen_cancel) {
            mEditorView.sheetRowColFrozen("");
        }
    };

    /**
     * Boolean.valueOf gives true only for the text true in any letter case, so a null, empty or
     * other result shows the tip dialog, while a true result shows nothing.
     */
    private void processFrozenResult(String s) {
        if (!Boolean.valueOf(s)) {
            new MaterialDialogBuilder(getContext())
                    .content(getString(R2.string.content_frozen_tip))
                    .positiveText("确定")
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R2.layout.fragment_sub_frozen_cell_menu, container, false);
        initView(view);
        return view;
    }
}
