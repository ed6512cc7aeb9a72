/*
 * Toolbar menu that keeps a reference to its current sub-menu and forwards format updates to it
 * while it is still added. setSubToolbarMenuFragment hands each sub-menu this page's editor view.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseSheetToolbarFragment;

/**
 * 工具栏菜单Fragment
 * 工具栏内菜单管理者
 */
public class ToolbarMenuFragment<T> extends BaseSheetToolbarFragment {

  public SubToolbarMenuFragment subToolbarMenuFragment;

  @Override
  public void notifyFormatChanged(SheetFormat format) {
    // A sub-menu that is no longer added is forgotten on this update, so later updates skip it.
    if (subToolbarMenuFragment == null || !subToolbarMenuFragment.isAdded()) {
      subToolbarMenuFragment = null;
    } else {
      subToolbarMenuFragment.notifyFormatChanged(format);
    }
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    // Passing null skips the editor hand-off and just drops the reference.
    setSubToolbarMenuFragment(null);
  }


  public void setSubToolbarMenuFragment(SubToolbarMenuFragment subToolbarMenuFragment) {
    if (subToolbarMenuFragment != null) {
      // 设置与当前页面一致的编辑器实例
      subToolbarMenuFragment.setmEditorView(mEditorView);
    }
    this.subToolbarMenuFragment = subToolbarMenuFragment;
  }
}
