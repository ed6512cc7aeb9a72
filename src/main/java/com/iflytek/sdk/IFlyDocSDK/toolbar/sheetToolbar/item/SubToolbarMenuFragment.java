/*
 * Base for the sheet toolbar's sub-menus, which are all identified by the shared fragment tag TAG.
 * show replaces whatever sits in the given container, and isSubMenuShowing and remove look the
 * sub-menu up by that tag. onActivityCreated wires the common back and keyboard buttons and the
 * title from getTitle. It then reads the current format from the "event_sheet_format" LiveData and
 * passes it to notifyFormatChanged once the view exists, so each subclass starts in sync.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.iflytek.sdk.IFlyDocSDK.R;
import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseSheetToolbarFragment;
import app.event.LiveDataStore;
import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsSheetEditorView;
import com.iflytek.sdk.IFlyDocSDK.view.base.IFlyDocsBaseEditorView;

/**
 * 指定的工具栏Fragment
 * 子工具栏管理者
 */
public abstract class SubToolbarMenuFragment<T> extends BaseSheetToolbarFragment {

  public static final String TAG = "SUB_TOOBAR_MENU";

  public IFlyDocsSheetEditorView mEditorView;

  /**
   * Checks by tag alone, so any fragment added with TAG counts, whichever container holds it.
   */
  public static boolean isSubMenuShowing(FragmentActivity activity) {
    return activity.getSupportFragmentManager().findFragmentByTag(TAG) != null;
  }

  /**
   * Returns true when a tagged fragment was found and its removal committed, false when none is
   * showing; commit is asynchronous, so the fragment may still be attached right after.
   */
  public static boolean remove(FragmentActivity activity) {
    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
    if (fragment != null) {
      activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
      return true;
    } else {
      return false;
    }
  }

  /**
   * replace removes any fragment already in resId before adding this one under TAG.
   */
  public static void show(FragmentManager supportFragmentManager, @IdRes int resId, SubToolbarMenuFragment fragment) {
    supportFragmentManager
      .beginTransaction()
      .replace(resId, fragment, TAG)
      .commit();
  }

  public abstract String getTitle();

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Back and keyboard both remove this fragment through the manager that owns it; the keyboard
    // button also posts its own id to "event_toolbar" so listeners there can react.
    getView().findViewById(R.id.btn_back).setOnClickListener(v -> {
      getParentFragmentManager().beginTransaction().remove(this).commit();
    });
    ((TextView) getView().findViewById(R.id.tv_title)).setText(getTitle());
    getView().findViewById(R.id.iv_keyboard).setOnClickListener(v -> {
      getParentFragmentManager().beginTransaction().remove(this).commit();
      LiveDataStore.get("event_toolbar").postValue(R.id.iv_keyboard);
    });

    // LiveData returns null until a value is set, and subclasses receive that null as is.
    notifyFormatChanged((SheetFormat) LiveDataStore.get("event_sheet_format").getValue());
  }

  @Override
  public void setmEditorView(IFlyDocsBaseEditorView mEditorView) {
    // Casts to the sheet editor, so passing any other editor type throws ClassCastException.
    this.mEditorView = (IFlyDocsSheetEditorView) mEditorView;
  }

}
