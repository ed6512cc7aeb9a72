/*
 * Offers four column actions for the current selection: insert one column left or right, delete
 * the column, or hide it. Each is a single editor call with the axis fixed to col. onCreateView
 * inflates the layout and initView attaches one shared listener that dispatches by view id.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.toolbar.view.SheetFormatSettingView;

public class SubCellColOptMenuFragment extends SubToolbarMenuFragment<SheetFormat> {


    private SheetFormatSettingView insertLeftOne;
    private SheetFormatSettingView insertRightOne;
    private SheetFormatSettingView deleteCurOne;
    private SheetFormatSettingView hideCurOne;

    /**
     * Lookups assume every id exists in this layout; a missing one leaves a null field and the
     * listener setup below throws NullPointerException.
     */
    private void initView(View view) {
        insertLeftOne = view.findViewById(R2.id.btn_cell_column_insert_leftone);
        insertRightOne = view.findViewById(R2.id.btn_cell_column_insert_rightone);
        deleteCurOne = view.findViewById(R2.id.btn_cell_column_delete_curone);
        hideCurOne = view.findViewById(R2.id.btn_cell_column_hide_curone);
        insertLeftOne.setOnClickListener(mClickListener);
        insertRightOne.setOnClickListener(mClickListener);
        deleteCurOne.setOnClickListener(mClickListener);
        hideCurOne.setOnClickListener(mClickListener);
    }

    @Override
    public String getTitle() {
        return getString(R2.string.title_col_opt);
    }


    @Override
    public void notifyFormatChanged(SheetFormat sheetFormat) {
    }

    /**
     * Taps arriving after detachment are dropped. No column index is passed, so each call acts on
     * whatever the editor holds as the current column.
     */
    private View.OnClickListener mClickListener = view -> {
        if (!isAdded()) {
            return;
        }
        if (view.getId() == R2.id.btn_cell_column_insert_leftone) {
            mEditorView.sheetRowColAddOne("col", "left");
        } else if (view.getId() == R2.id.btn_cell_column_insert_rightone) {
            mEditorView.sheetRowColAddOne("col", "right");
        } else if (view.getId() == R2.id.btn_cell_column_delete_curone) {
            mEditorView.sheetRowColDelete("col");
        } else if (view.getId() == R2.id.btn_cell_column_hide_curone) {
            mEditorView.sheetRowColHide("col");
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R2.layout.fragment_sub_col_opt_menu, container, false);
        initView(view);
        return view;
    }
}
