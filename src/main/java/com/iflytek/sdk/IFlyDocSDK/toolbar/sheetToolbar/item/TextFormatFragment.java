/*
 * Text-format panel for a spreadsheet cell that toggles bold, italic, underline and strike, sets
 * horizontal and vertical alignment, picks one of six preset font sizes and sets the text color.
 * Taps go through one listener that reads the cached format mFormat and sends the inverted flag or
 * the chosen value to the editor. notifyFormatChanged then updates every control from the new
 * format. onCreateView must run before notifyFormatChanged, because that method uses the views and
 * the color panel helper created there. Alignment codes 0, 1 and 2 mean left or top, center, and
 * right or bottom throughout.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sdk.IFlyDocSDK.R;
import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseSheetToolbarFragment;
import com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.ColorPanelHelper;
import com.iflytek.sdk.IFlyDocSDK.toolbar.view.CenterCheckBox;

/**
 *  单元格文字格式处理
 */
public class TextFormatFragment extends BaseSheetToolbarFragment {

  private CenterCheckBox boldCB;
  private CenterCheckBox italicCB;
  private CenterCheckBox underlineCB;
  private CenterCheckBox strikeCB;
  private RadioButton _9CB;
  private RadioButton _11CB;
  private RadioButton _12CB;
  private RadioButton _14CB;
  private RadioButton _16CB;
  private RadioButton _18CB;
  private CenterCheckBox leftCB;
  private CenterCheckBox centerCB;
  private CenterCheckBox rightCB;
  private CenterCheckBox alignTopCB;
  private CenterCheckBox alignCenterCB;
  private CenterCheckBox alignBottomCB;

  /**
   * Each color swatch carries its color string as the view tag, which goes to the editor
   * unchanged, so a tag that is not a String would fail the cast.
   */
  public View.OnClickListener onFontColorSelectListener = view -> {
    String data = (String) view.getTag();
    mEditorView.sheetSetForeColor(data);
  };

  private View.OnClickListener mClickListener = view -> {
    // Skips taps when the fragment is detached or before any format is known, because the toggles
    // below need the current value in order to invert it.
    if (!isAdded() || mFormat == null) {
      return;
    }
    if (view.getId() == R.id.cb_sheet_text_bold) {
      // Sends the opposite of the cached state, e.g. bold false in mFormat sends true; the check
      // box's own checked state is not read.
      mEditorView.sheetSetBold(!mFormat.bold);
    } else if (view.getId() == R.id.cb_sheet_text_italic) {
      mEditorView.sheetSetItalic(!mFormat.italic);
    } else if (view.getId() == R.id.cb_sheet_text_undeline) {
      mEditorView.sheetSetUnderline(!mFormat.underline);
    } else if (view.getId() == R.id.cb_sheet_text_strike) {
      mEditorView.sheetSetStrike(!mFormat.strike);
    } else if (view.getId() == R.id.cb_sheet_text_left) {
      // Alignment is sent as the code 0, 1 or 2, the same values notifyFormatChanged compares
      // hAlign and vAlign against.
      mEditorView.sheetHAlign(0);
    } else if (view.getId() == R.id.cb_sheet_text_center) {
      mEditorView.sheetHAlign(1);
    } else if (view.getId() == R.id.cb_sheet_text_right) {
      mEditorView.sheetHAlign(2);
    } else if (view.getId() == R.id.cb_sheet_text_align_top) {
      mEditorView.sheetVAlign(0);
    } else if (view.getId() == R.id.cb_sheet_text_align_center) {
      mEditorView.sheetVAlign(1);
    } else if (view.getId() == R.id.cb_sheet_text_align_bottom) {
      mEditorView.sheetVAlign(2);
    } else if (view.getId() == R.id.cb_sheet_text_9) {
      // The size goes to the editor as the resource string, and notifyFormatChanged matches
      // format.fontSize against these same strings to decide which button is checked.
      mEditorView.sheetFontSize(getResources().getString(R.string.format_size_9));
    } else if (view.getId() == R.id.cb_sheet_text_11) {
      mEditorView.sheetFontSize(getResources().getString(R.string.format_size_11));
    } else if (view.getId() == R.id.cb_sheet_text_12) {
      mEditorView.sheetFontSize(getResources().getString(R.string.format_size_12));
    } else if (view.getId() == R.id.cb_sheet_text_14) {
      mEditorView.sheetFontSize(getResources().getString(R.string.format_size_14));
    } else if (view.getId() == R.id.cb_sheet_text_16) {
      mEditorView.sheetFontSize(getResources().getString(R.string.format_size_16));
    } else if (view.getId() == R.id.cb_sheet_text_18) {
      mEditorView.sheetFontSize(getResources().getString(R.string.format_size_18));
    }
  };


  /**
   * Created in onCreateView and used by notifyFormatChanged to mark the current foreground color.
   */
  private ColorPanelHelper colorPanelHelper;


  /**
   * 在对齐方式菜单栏上禁止已选中按钮的点击
   *
   * @param hAlign 水平对齐方式
   * @param vAlign 垂直对齐方式
   */
  private void clickAlign(int hAlign, int vAlign) {
    // Makes the current choice unclickable so tapping it again sends nothing; e.g. hAlign 1 leaves
    // only left and right clickable. A code outside 0 to 2 matches no case and leaves clickability
    // as it was.
    switch (hAlign) { // 水平
      case 0: {
        leftCB.setClickable(false);
        centerCB.setClickable(true);
        rightCB.setClickable(true);
      }
      break;
      case 1: {
        leftCB.setClickable(true);
        centerCB.setClickable(false);
        rightCB.setClickable(true);
      }
      break;
      case 2: {
        leftCB.setClickable(true);
        centerCB.setClickable(true);
        rightCB.setClickable(false);
      }
      break;
    }
    switch (vAlign) {// 垂直
      case 0: {
        alignTopCB.setClickable(false);
        alignCenterCB.setClickable(true);
        alignBottomCB.setClickable(true);
      }
      break;
      case 1: {
        alignTopCB.setClickable(true);
        alignCenterCB.setClickable(false);
        alignBottomCB.setClickable(true);
      }
      break;
      case 2: {
        alignTopCB.setClickable(true);
        alignCenterCB.setClickable(true);
        alignBottomCB.setClickable(false);
      }
      break;
    }
  }

  private void initView(View view) {
    boldCB = view.findViewById(R.id.cb_sheet_text_bold);
    italicCB = view.findViewById(R.id.cb_sheet_text_italic);
    underlineCB = view.findViewById(R.id.cb_sheet_text_undeline);
    strikeCB = view.findViewById(R.id.cb_sheet_text_strike);
    leftCB = view.findViewById(R.id.cb_sheet_text_left);
    centerCB = view.findViewById(R.id.cb_sheet_text_center);
    rightCB = view.findViewById(R.id.cb_sheet_text_right);
    alignTopCB = view.findViewById(R.id.cb_sheet_text_align_top);
    alignCenterCB = view.findViewById(R.id.cb_sheet_text_align_center);
    alignBottomCB = view.findViewById(R.id.cb_sheet_text_align_bottom);
    _9CB = view.findViewById(R.id.cb_sheet_text_9);
    _11CB = view.findViewById(R.id.cb_sheet_text_11);
    _12CB = view.findViewById(R.id.cb_sheet_text_12);
    _14CB = view.findViewById(R.id.cb_sheet_text_14);
    _16CB = view.findViewById(R.id.cb_sheet_text_16);
    _18CB = view.findViewById(R.id.cb_sheet_text_18);

    // All sixteen controls share mClickListener, which tells them apart by id.
    boldCB.setOnClickListener(mClickListener);
    italicCB.setOnClickListener(mClickListener);
    strikeCB.setOnClickListener(mClickListener);
    underlineCB.setOnClickListener(mClickListener);
    leftCB.setOnClickListener(mClickListener);
    centerCB.setOnClickListener(mClickListener);
    rightCB.setOnClickListener(mClickListener);
    alignTopCB.setOnClickListener(mClickListener);
    alignCenterCB.setOnClickListener(mClickListener);
    alignBottomCB.setOnClickListener(mClickListener);
    _9CB.setOnClickListener(mClickListener);
    _11CB.setOnClickListener(mClickListener);
    _12CB.setOnClickListener(mClickListener);
    _14CB.setOnClickListener(mClickListener);
    _16CB.setOnClickListener(mClickListener);
    _18CB.setOnClickListener(mClickListener);
  }


  public TextFormatFragment() {
  }

  /**
   * Attaches an empty argument Bundle, and no arguments are read in this class.
   */
  public static TextFormatFragment newInstance() {

    Bundle args = new Bundle();

    TextFormatFragment fragment = new TextFormatFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void notifyFormatChanged(SheetFormat format) {
    // format must be non-null. Each check box mirrors one flag, and each alignment group checks
    // only the box whose code matches, so an unknown code leaves all three unchecked.
    boldCB.setChecked(format.bold);
    italicCB.setChecked(format.italic);
    underlineCB.setChecked(format.underline);
    strikeCB.setChecked(format.strike);
    leftCB.setChecked(format.hAlign == 0);
    centerCB.setChecked(format.hAlign == 1);
    rightCB.setChecked(format.hAlign == 2);
    alignTopCB.setChecked(format.vAlign == 0);
    alignCenterCB.setChecked(format.vAlign == 1);
    alignBottomCB.setChecked(format.vAlign == 2);

    // Runs after the boxes are checked, so the selected alignment buttons also stop taking clicks.
    clickAlign(format.hAlign, format.vAlign);

    // TextUtils.equals accepts a null fontSize and then leaves all six unchecked; a size outside
    // the presets also checks none.
    _9CB.setChecked(TextUtils.equals(format.fontSize, getResources().getString(R.string.format_size_9)));
    _11CB.setChecked(TextUtils.equals(format.fontSize, getResources().getString(R.string.format_size_11)));
    _12CB.setChecked(TextUtils.equals(format.fontSize, getResources().getString(R.string.format_size_12)));
    _14CB.setChecked(TextUtils.equals(format.fontSize, getResources().getString(R.string.format_size_14)));
    _16CB.setChecked(TextUtils.equals(format.fontSize, getResources().getString(R.string.format_size_16)));
    _18CB.setChecked(TextUtils.equals(format.fontSize, getResources().getString(R.string.format_size_18)));

    // Marks the swatch matching the current foreground color in the panel built in onCreateView.
    colorPanelHelper.checkColor(getActivity(),format.foreColor);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sheet_text_format, container, false);
    initView(view);
    // 颜色选择面板初始化
    colorPanelHelper = new ColorPanelHelper(getContext());
    colorPanelHelper.setOnColorCheckedListener(onFontColorSelectListener);
    // Swatches are added inside ll_color_select of the inflated layout before the view is
    // returned.
    colorPanelHelper.addColorPanelView((ViewGroup) view.findViewById(R.id.ll_color_select));
    return view;
  }
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

  }
}
