/*
 * Shows a sub-menu of four row actions for a spreadsheet and forwards each tap to the editor view.
 * onCreateView inflates the layout, and initView binds one shared click listener to all four
 * buttons. The listener tells the buttons apart by view id and calls the editor with the fixed
 * argument "row", plus "top" or "bottom" for inserts. The editor reference comes from the base
 * class through setmEditorView, so it must be set before any button is tapped.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sdk.IFlyDocSDK.R;
import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.toolbar.view.SheetFormatSettingView;

/**
 *  单元格行操作菜单Fragment 行下操作时显示出来
 */
public class SubCellRowOptMenuFragment extends SubToolbarMenuFragment<SheetFormat> {

  private SheetFormatSettingView insertUpOne;
  private SheetFormatSettingView insertDownOne;
  private SheetFormatSettingView deleteCurOne;
  private SheetFormatSettingView hideCurOne;

  /**
   * Returns early when the fragment is not added, so taps arriving after removal never reach the
   * editor.
   */
  private View.OnClickListener mClickListener = view -> {
    if (!isAdded()) {
      return;
    }
    if (view.getId() == R.id.btn_cell_row_insert_upone) {// 上方插入一行
      mEditorView.sheetRowColAddOne("row", "top");
    } else if (view.getId() == R.id.btn_cell_row_insert_downone) {// 下方插入一行
      mEditorView.sheetRowColAddOne("row", "bottom");
    } else if (view.getId() == R.id.btn_cell_row_delete_curone) { // 删除一行
      mEditorView.sheetRowColDelete("row");
    } else if (view.getId() == R.id.btn_cell_row_hide_curone) { // 隐藏一行
      mEditorView.sheetRowColHide("row");
    }
  };


  private void initView(View view) {
    // Each id must exist in fragment_sub_row_opt_menu, since a missing view would be null at
    // setOnClickListener below.
    insertUpOne = view.findViewById(R.id.btn_cell_row_insert_upone);
    insertDownOne = view.findViewById(R.id.btn_cell_row_insert_downone);
    deleteCurOne = view.findViewById(R.id.btn_cell_row_delete_curone);
    hideCurOne = view.findViewById(R.id.btn_cell_row_hide_curone);

    insertUpOne.setOnClickListener(mClickListener);
    insertDownOne.setOnClickListener(mClickListener);
    deleteCurOne.setOnClickListener(mClickListener);
    hideCurOne.setOnClickListener(mClickListener);
  }

  /**
   * Left empty because these row actions mirror nothing from the cell format, though the base
   * class still calls it from onActivityCreated.
   */
  @Override
  public void notifyFormatChanged(SheetFormat format) {

  }

  @Override
  public String getTitle() {
    return getString(R.string.title_row_opt);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sub_row_opt_menu, container, false);
    initView(view);
    return view;
  }
}
