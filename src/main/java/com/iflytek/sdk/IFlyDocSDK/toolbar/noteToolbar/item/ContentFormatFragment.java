/*
 * Builds the note toolbar's format panel, with buttons for alignment, list style, indent and line
 * height. onCreateView inflates the layout and initView binds every button to one shared click
 * listener, which calls the matching setter on the inherited mEditorView. notifyFormatChanged runs
 * the other way and turns a Format into the checked state of each button. That method touches the
 * views, so onCreateView must have run before it is called.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.item;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.iflytek.sparkdoc.R;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorAlignStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorIndentStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorLineHeight;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorListStyle;
import com.iflytek.sdk.IFlyDocSDK.model.Format;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseNoteToolbarFragment;

public class ContentFormatFragment extends BaseNoteToolbarFragment {

  /**
   * The click listener compares mFormat.list with these literals, while notifyFormatChanged
   * compares against string resources.
   */
  public static final String VALUE_LIST_ORDERED = "ordered";
  public static final String VALUE_LIST_BULLET = "bullet";
  public static final String VALUE_LIST_UNCHECKED = "unchecked";
  public static final String VALUE_LIST_CHECKED = "checked";

  private RadioButton justifyView;
  private RadioButton leftView;
  private RadioButton centerView;
  private RadioButton rightView;
  /**
   * RadioGroup holding the three list buttons; it gets no listener of its own and is used only to
   * clear all three at once.
   */
  private RadioGroup listView;
  private RadioButton orderView;
  private RadioButton unorderView;
  private RadioButton scheduleView;

  /**
   * Checked from format.indent: 1 checks indent and -1 checks outdent.
   */
  private RadioButton indentView;
  private RadioButton outdentView;

  private RadioButton height1View;
  private RadioButton height1_5View;
  private RadioButton height1_7View;
  private RadioButton height2View;
  private RadioButton height2_5View;
  private RadioButton height3View;

  /**
   * All fifteen buttons share mClickListener; each id must exist in fragment_content_format, or
   * the setOnClickListener call on a null view fails.
   */
  private void initView(View fragmentView) {
    justifyView = fragmentView.findViewById(R.id.rbnt_note_content_justify);
    leftView = fragmentView.findViewById(R.id.rbnt_note_content_left);
    centerView = fragmentView.findViewById(R.id.rbnt_note_content_center);
    rightView = fragmentView.findViewById(R.id.rbnt_note_content_right);
    orderView = fragmentView.findViewById(R.id.rbnt_note_content_order);
    unorderView = fragmentView.findViewById(R.id.rbnt_note_content_unorder);
    scheduleView = fragmentView.findViewById(R.id.rbnt_note_content_schedule);
    listView = fragmentView.findViewById(R.id.rg_basic_format_list);
    indentView = fragmentView.findViewById(R.id.rbnt_note_content_indent);
    outdentView = fragmentView.findViewById(R.id.rbnt_note_content_outdent);
    height1View = fragmentView.findViewById(R.id.rbnt_note_content_height1);
    height1_5View = fragmentView.findViewById(R.id.rbnt_note_content_height1_5);
    height1_7View = fragmentView.findViewById(R.id.rbnt_note_content_height1_7);
    height2View = fragmentView.findViewById(R.id.rbnt_note_content_height2);
    height2_5View = fragmentView.findViewById(R.id.rbnt_note_content_height2_5);
    height3View = fragmentView.findViewById(R.id.rbnt_note_content_height3);

    justifyView.setOnClickListener(mClickListener);
    leftView.setOnClickListener(mClickListener);
    centerView.setOnClickListener(mClickListener);
    rightView.setOnClickListener(mClickListener);
    orderView.setOnClickListener(mClickListener);
    unorderView.setOnClickListener(mClickListener);
    scheduleView.setOnClickListener(mClickListener);
    indentView.setOnClickListener(mClickListener);
    outdentView.setOnClickListener(mClickListener);
    height1View.setOnClickListener(mClickListener);
    height1_5View.setOnClickListener(mClickListener);
    height1_7View.setOnClickListener(mClickListener);
    height2View.setOnClickListener(mClickListener);
    height2_5View.setOnClickListener(mClickListener);
    height3View.setOnClickListener(mClickListener);
  }

  /**
   * The bundle is empty; no arguments are read back in this class.
   */
  public static ContentFormatFragment newInstance() {
    Bundle bundle = new Bundle();
    ContentFormatFragment contentFormatFragment = new ContentFormatFragment();
    contentFormatFragment.setArguments(bundle);
    return contentFormatFragment;
  }

  private View.OnClickListener mClickListener =
      (view) -> {
        // Clicks are ignored until the fragment is attached and an editor is set.
        if (!isAdded() || mEditorView == null) {
          return;
        }
        if (view.getId() == R.id.rbnt_note_content_justify) {
          mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignJustify);
        } else if (view.getId() == R.id.rbnt_note_content_left) {
          mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignLeft);
        } else if (view.getId() == R.id.rbnt_note_content_center) {
          mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignCenter);
        } else if (view.getId() == R.id.rbnt_note_content_right) {
          mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignRight);
        } else if (view.getId() == R.id.rbnt_note_content_order) {
          // The flag is true unless the current list is already ordered: with mFormat.list
          // "ordered" it passes false, and with "bullet" it passes true.
          mEditorView.setEditorListStyle(
              EditorListStyle.EditorListStyleOrdered,
              !TextUtils.equals(mFormat.list, VALUE_LIST_ORDERED));
        } else if (view.getId() == R.id.rbnt_note_content_unorder) {
          mEditorView.setEditorListStyle(
              EditorListStyle.EditorListStyleBullet,
              !TextUtils.equals(mFormat.list, VALUE_LIST_BULLET));
        } else if (view.getId() == R.id.rbnt_note_content_schedule) {
          // Both "checked" and "unchecked" count as the schedule list, so either one passes false;
          // the style sent is always Unchecked.
          mEditorView.setEditorListStyle(
              EditorListStyle.EditorListStyleUnchecked,
              !(TextUtils.equals(mFormat.list, VALUE_LIST_UNCHECKED)
                  || TextUtils.equals(mFormat.list, VALUE_LIST_CHECKED)));
        } else if (view.getId() == R.id.rbnt_note_content_indent) {
          // Each click sends one step, Add for indent and Minus for outdent, with no check of the
          // current indent.
          mEditorView.setEditorIndentStyle(EditorIndentStyle.EditorIndentStyleAdd);
        } else if (view.getId() == R.id.rbnt_note_content_outdent) {
          mEditorView.setEditorIndentStyle(EditorIndentStyle.EditorIndentStyleMinus);
        } else if (view.getId() == R.id.rbnt_note_content_height1) {
          mEditorView.setLineHeight(EditorLineHeight.EditorLineHeight1);
        } else if (view.getId() == R.id.rbnt_note_content_height1_5) {
          mEditorView.setLineHeight(EditorLineHeight.EditorLineHeight1P5);
        } else if (view.getId() == R.id.rbnt_note_content_height1_7) {
          mEditorView.setLineHeight(EditorLineHeight.EditorLineHeight1P7);
        } else if (view.getId() == R.id.rbnt_note_content_height2) {
          mEditorView.setLineHeight(EditorLineHeight.EditorLineHeight2);
        } else if (view.getId() == R.id.rbnt_note_content_height2_5) {
          mEditorView.setLineHeight(EditorLineHeight.EditorLineHeight2P5);
        } else if (view.getId() == R.id.rbnt_note_content_height3) {
          mEditorView.setLineHeight(EditorLineHeight.EditorLineHeight3);
        }
      };

  @Override
  public void notifyFormatChanged(Format format) {
    // 如果格式化返回的空，则表示默认左对齐
    if (TextUtils.isEmpty(format.align)) {
      // This writes to the caller's Format object, so the caller also sees the default.
      format.align = "left";
    }
    if (TextUtils.isEmpty(format.lineHeight)) {
      format.lineHeight = "1.7";
    }
    // 对齐方式
    justifyView.setChecked(
        TextUtils.equals(format.align, getResources().getString(R.string.format_align_justify)));
    leftView.setChecked(
        TextUtils.equals(format.align, getResources().getString(R.string.format_align_left)));
    centerView.setChecked(
        TextUtils.equals(format.align, getResources().getString(R.string.format_align_center)));
    rightView.setChecked(
        TextUtils.equals(format.align, getResources().getString(R.string.format_align_right)));

    // An empty list clears the whole group; otherwise each list button is set on its own.
    if (TextUtils.isEmpty(format.list)) {
      listView.clearCheck();
    } else {
      orderView.setChecked(
          TextUtils.equals(format.list, getResources().getString(R.string.format_list_ordered)));
      unorderView.setChecked(
          TextUtils.equals(format.list, getResources().getString(R.string.format_list_bullet)));
      // checked 和 unchecked为一种模式
      boolean isChecked =
          TextUtils.equals(format.list, getResources().getString(R.string.format_list_unchecked))
              || TextUtils.equals(format.list, getResources().getString(R.string.format_list_checked));
      scheduleView.setChecked(isChecked);
    }

    // Any indent other than 1 or -1, including 0, leaves both indent buttons unchecked.
    indentView.setChecked(format.indent == 1);
    outdentView.setChecked(format.indent == -1);

    // If lineHeight matches none of the six resource strings, no height button is checked.
    height1View.setChecked(
        TextUtils.equals(format.lineHeight, getResources().getString(R.string.format_line_height_1)));
    height1_5View.setChecked(
        TextUtils.equals(
            format.lineHeight, getResources().getString(R.string.format_line_height_1_5)));
    height1_7View.setChecked(
        TextUtils.equals(
            format.lineHeight, getResources().getString(R.string.format_line_height_1_7)));
    height2View.setChecked(
        TextUtils.equals(format.lineHeight, getResources().getString(R.string.format_line_height_2)));
    height2_5View.setChecked(
        TextUtils.equals(
            format.lineHeight, getResources().getString(R.string.format_line_height_2_5)));
    height3View.setChecked(
        TextUtils.equals(format.lineHeight, getResources().getString(R.string.format_line_height_3)));
  }

  /**
   * attachToRoot is false because the fragment framework adds the returned view to the container.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView =
        inflater.inflate(R.layout.fragment_content_format, container, /* attachToRoot= */ false);
    initView(fragmentView);
    return fragmentView;
  }

  /**
   * Only delegates; all view setup happens in onCreateView.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
}
