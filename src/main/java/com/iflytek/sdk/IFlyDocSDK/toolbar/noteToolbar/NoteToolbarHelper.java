/*
 * Trades the space below a note editor between a toolbar panel and the soft keyboard by resizing a
 * datum view inside a LinearLayout. The constructor records the toolbar's layout height and opens
 * the keyboard, and a touch listener on the edit view calls switchToolbarKeyboard(true) on
 * finger-up while the toolbar is shown. switchToolbarKeyboard first pins the datum view to an
 * explicit height with weight 0, swaps keyboard and toolbar 100 ms later, and restores weight 1 at
 * 200 ms. The keyboard height comes from updateKeyboardHeight or is read lazily from SPUtils.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SPUtils;

import com.blankj.utilcode.util.KeyboardUtils;

public class NoteToolbarHelper {

  private static final String TAG = "NoteToolbarHelper";

  /**
   * Delay before the datum view's weight is restored; it must stay above the 100 ms swap delay so
   * the weight returns only after the swap.
   */
  private static final long DELAY_TIME = 200;

  /**
   * Fallback keyboard height in pixels, used when nothing is stored under "soft_input_height".
   */
  private static final int DEFAULT_SOFT_INPUT_HEIGHT = 786;

  /**
   * 编辑View
   */
  private View mEditView;

  /**
   * 工具栏所在基准View
   */
  private View mToolbarDatumView;

  /**
   * 工具栏
   */
  private View mToolbarMenuItemView;

  /**
   * 虚拟按键盘高度
   */
  private int mKeyboardHeight = -1;

  /**
   * 原始高度
   */
  private int mOriginHeight;

  /**
   * The toolbar view must already have layout params, because its height is read here, and both
   * the datum and toolbar views must sit in LinearLayouts for the later casts.
   */
  public NoteToolbarHelper(View toolbarDatumView, View editView, View toolbarMenuItemView) {
    mToolbarDatumView = toolbarDatumView;
    mEditView = editView;
    mToolbarMenuItemView = toolbarMenuItemView;
    if (needRegisterEditViewAutoKeyBoardEvent()) {
      mEditView.setOnTouchListener((view, motionEvent) -> {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          if (mToolbarMenuItemView.isShown()) {
            switchToolbarKeyboard(true);
          }
        }
        // Returning false leaves the touch unconsumed, so the edit view still handles it normally.
        return false;
      });
    }
    // Captured once and never updated; showToolbarMenuItem restores this height and
    // switchToolbarKeyboard subtracts it from the keyboard height.
    mOriginHeight = mToolbarMenuItemView.getLayoutParams().height;
    KeyboardUtils.showSoftInput(mEditView);
  }

  /**
   * 显隐工具栏
   */
  private void setToolbarMenuItemVisibility(int visibility) {
    mToolbarMenuItemView.setVisibility(visibility);
  }

  /**
   * 隐藏工具栏
   */
  public void hideToolbarMenuItem(boolean removeWeight) {
    setToolbarMenuItemVisibility(View.GONE);
    if (removeWeight) {
      // Within this class, true comes only from switchToolbarKeyboard's hide path, so the keyboard
      // takes the toolbar's place; the back-press path passes false and leaves both closed.
      KeyboardUtils.showSoftInput(mEditView);
    }
  }

  /**
   * 拦截返回按钮
   *
   * @return 返回值说明 true-工具栏显示，需要拦截返回按钮；false-不拦截
   */
  public boolean interceptBackPress() {
    // isShown is true only if the view and all its ancestors are visible.
    if (mToolbarMenuItemView.isShown()) {
      hideToolbarMenuItem(false);
      return true;
    }
    return false;
  }

  /**
   * 显示工具栏
   */
  public void showToolbarMenuItem() {
    KeyboardUtils.showSoftInput(mEditView);
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) mToolbarMenuItemView.getLayoutParams();
    // Resets any changed height to the value captured at construction.
    if (layoutParams.height != mOriginHeight) {
      layoutParams.height = mOriginHeight;
    }
    setToolbarMenuItemVisibility(View.VISIBLE);
  }

  /**
   * 切换键盘和工具栏
   */
  public void switchToolbarKeyboard(boolean isHideToolbarMenuItem) {
    // -1 means no height is known yet, so the stored value or the default is loaded once and kept.
    if (mKeyboardHeight == -1) {
      mKeyboardHeight =
          SPUtils.getInstance()
              .getInt(
                  "soft_input_height",
                  DEFAULT_SOFT_INPUT_HEIGHT);
    }

    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) mToolbarDatumView.getLayoutParams();
    int currentViewHeight = mToolbarDatumView.getHeight();
    // Example: keyboard 786 and toolbar 300 give 486; a datum view that is 1200 tall becomes 714
    // when the toolbar is hidden and 1686 when it is shown.
    int targetHeight = mKeyboardHeight - mOriginHeight;
    layoutParams.height =
        isHideToolbarMenuItem ? currentViewHeight - targetHeight : currentViewHeight + targetHeight;
    // Weight 0 makes the explicit height take effect, so the editor does not jump while keyboard
    // and toolbar change places.
    layoutParams.weight = 0;
    // 键盘弹起 或收起
    mEditView.postDelayed(
        () -> {
          if (isHideToolbarMenuItem) {
            hideToolbarMenuItem(true);
          } else {
            showToolbarMenuItem();
            // showToolbarMenuItem requests the keyboard itself, so this hide call has to come
            // after it to leave only the toolbar open.
            KeyboardUtils.hideSoftInput(mEditView);
          }
        },
        100L);
    // 恢复基准View的权重
    mEditView.postDelayed(
        () -> {
          // The params are fetched again when the task runs rather than reused from the outer
          // call.
          LinearLayout.LayoutParams layoutParams1 =
              (LinearLayout.LayoutParams) mToolbarDatumView.getLayoutParams();
          layoutParams1.weight = 1.0f;
        },
        DELAY_TIME);
  }

  /**
   * 更新键盘高度
   *
   * @param keyboardHeight 键盘高度
   */
  public void updateKeyboardHeight(int keyboardHeight) {
    // Overrides the stored or default value for later switches; passing -1 makes the next switch
    // reload from SPUtils.
    mKeyboardHeight = keyboardHeight;
  }

  /**
   * 是否需要注册编辑View的自动显示/隐藏键盘的触摸事件
   *
   * @return 返回值说明 true-需要注册；false-不需要注册
   */
  public boolean needRegisterEditViewAutoKeyBoardEvent() {
    // Always true, so the constructor always installs the touch listener.
    return true;
  }

}
