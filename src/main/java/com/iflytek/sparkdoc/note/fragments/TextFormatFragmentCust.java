/*
 * Keeps a note editor's text-format toolbar in step with the editor in both directions. Taps on
 * style toggles, alignment, font, size and colour buttons become commands on the inherited
 * mEditorView, and notifyFormatChanged moves a reported Format back onto the same controls.
 * onCreate must load the colour, size and font arrays before any tap, because every handler maps a
 * button to an entry by its child position in its group. Two size groups hold the same sizes, and
 * a one-shot layout listener shows whichever one fits the screen.
 */
package com.iflytek.sparkdoc.note.fragments;

import static android.view.View.NO_ID;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorAlignStyle;
import com.iflytek.sdk.IFlyDocSDK.model.Format;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseNoteToolbarFragment;
import com.iflytek.sdk.IFlyDocSDK.toolbar.view.CenterCheckBox;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import app.util.CommonUtils;

import java.util.Arrays;

public class TextFormatFragmentCust extends BaseNoteToolbarFragment {
    /**
     * Id of the last view handled by viewClick; a repeated tap on the same alignment or font
     * button returns early. Toggle taps also overwrite it, so after tapping left, then bold, then
     * left again, the left command is sent a second time.
     */
    private int lastId = NO_ID;
    /**
     * Hex colour strings for the first palette row; entry i belongs to child i of rgColor1, and
     * likewise mColors2 with rgColor2 and mColors3 with rgColor3.
     */
    private String[] mColors1;
    private String[] mColors2;
    private String[] mColors3;
    /**
     * Size values without a "pt" suffix; the click handlers append it, and notifyFormatChanged
     * strips it before matching. Both size groups index into this one array.
     */
    private String[] mSize;
    /**
     * Font names indexed by child position in rgFont.
     */
    private String[] mFont;

    /**
     * Three rows that act as one palette: the colour handler and notifyFormatChanged keep at most
     * one swatch checked across all three.
     */
    private RadioGroup rgColor1, rgColor2, rgColor3;
    private RadioButton rbColor1, rbColor2, rbColor3, rbColor4, rbColor5, rbColor6, rbColor7, rbColor8,
            rbColor11, rbColor12, rbColor13, rbColor14, rbColor15, rbColor16, rbColor17, rbColor18,
            rbColor21, rbColor22, rbColor23, rbColor24, rbColor25, rbColor26, rbColor27, rbColor28;

    private CenterCheckBox
            boldView, italicView, underlineView, strikeView, indentView;

    private RadioButton
            justifyView, centerView, leftView, rightView;

    private RadioGroup rgFont;

    /**
     * defaultView is also what notifyFormatChanged checks when the format reports no font.
     */
    private RadioButton songTiView, fangSongView, heiTiView, kaiTiView, defaultView;

    /**
     * Container for the normal size group; the global layout listener hides or shows it opposite
     * to rgSizeExpand.
     */
    private LinearLayout llSizeNormal;

    private RadioGroup rgSize;

    private RadioButton size9_x5View, size10_5_5View, size12_x4View, size14_4View,
            size15_x3View, size16_3View, size18_x2View,
            size22_2View, size24_x1View, size26_1View;
    private RadioGroup rgSizeExpand;

    private RadioButton size9_x5View_, size10_5_5View_, size12_x4View_, size14_4View_,
            size15_x3View_, size16_3View_, size18_x2View_,
            size22_2View_, size24_x1View_, size26_1View_;

    private TypedArray mFontColorDrawables;
    private String[] mFontColorValue;
    /**
     * Repeat guards for colour and the two size groups, kept apart from lastId; only lastColorId
     * is reset, by notifyFormatChanged.
     */
    private int lastColorId = NO_ID;
    private int lastSizeId = NO_ID;
    private int lastSizeExpandId = NO_ID;

    public TextFormatFragmentCust() {
        // Required empty public constructor
    }


    /**
     * Set in onViewCreated; null before then, so the layout listener and setSizeRadioButton depend
     * on the view having been created.
     */
    private View rootView;

    /**
     * Binds the ten buttons of each size group and gives each group its own listener. Both groups
     * must hold their buttons in the same order as mSize, since a click sends mSize at the
     * button's child index.
     */
    private void initSize(View view) {
        llSizeNormal = (LinearLayout) view.findViewById(R.id.ll_note_text_size_normal);
        rgSize = (RadioGroup) view.findViewById(R.id.rg_note_text_size);

        size9_x5View = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_9_x5);
        size10_5_5View = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_10_5_5);
        size12_x4View = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_12_x4);
        size14_4View = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_14_4);
        size15_x3View = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_15_x3);
        size16_3View = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_16_3);
        size18_x2View = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_18_x2);
        size22_2View = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_22_2);
        size24_x1View = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_24_x1);
        size26_1View = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_26_1);

        setViewClickSize(size9_x5View, size10_5_5View, size12_x4View, size14_4View, size15_x3View, size16_3View);
        setViewClickSize(size18_x2View, size22_2View, size24_x1View, size26_1View);

        rgSizeExpand = (RadioGroup) view.findViewById(R.id.rg_note_text_size_expand);

        size9_x5View_ = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_9_x5_);
        size10_5_5View_ = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_10_5_5_);
        size12_x4View_ = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_12_x4_);
        size14_4View_ = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_14_4_);
        size15_x3View_ = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_15_x3_);
        size16_3View_ = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_16_3_);
        size18_x2View_ = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_18_x2_);
        size22_2View_ = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_22_2_);
        size24_x1View_ = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_24_x1_);
        size26_1View_ = (RadioButton) view.findViewById(R.id.rbnt_note_text_size_26_1_);

        setViewClickSizeExpand(size9_x5View_, size10_5_5View_, size12_x4View_, size14_4View_, size15_x3View_, size16_3View_);
        setViewClickSizeExpand(size18_x2View_, size22_2View_, size24_x1View_, size26_1View_);
    }

    /**
     * 创建 TextFormatFragmentCust 实例，参数为空的 Bundle
     */
    public static TextFormatFragmentCust newInstance() {
        Bundle args = new Bundle();
        TextFormatFragmentCust fragment = new TextFormatFragmentCust();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the index of the first entry that contains mStyle, ignoring case, or -1 (the value
     * of NO_ID, which callers compare against). Because it is a substring match, the first hit
     * wins: with entries {"10", "12"}, "2" gives 1, but "1" gives 0. A null mStyle would throw, so
     * callers check for null first.
     */
    private int getStyleIndex(String[] mColorStyles, String mStyle) {
        for (int i = 0; i < mColorStyles.length; i++) {
            if (mColorStyles[i].toUpperCase().contains(mStyle.toUpperCase())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Spreads the given buttons evenly by giving each a width of 0 and a weight of 1. This only
     * works when each button's parent is a LinearLayout, because of the cast. It then asks
     * rootView to lay out again so the new params take effect.
     */
    private void setSizeRadioButton(RadioButton... rb) {
        for (RadioButton button : rb) {
            if (null != button) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                logDebug("----", params.width + "", params.height + "");
                params.width = 0;
                params.weight = 1;
            }
        }
        rootView.requestLayout();
    }

    /**
     * Null views are skipped, so a button missing from the layout is left without a listener and
     * nothing is thrown.
     */
    private void setViewClick(View... view) {
        for (View view1 : view) {
            if (null != view1) {
                view1.setOnClickListener(viewClick);
            }
        }
    }

    private void setViewClickColor(View... view) {
        for (View view1 : view) {
            if (null != view1) {
                view1.setOnClickListener(viewClickColor);
            }
        }
    }

    private void setViewClickSize(View... view) {
        for (View view1 : view) {
            if (null != view1) {
                view1.setOnClickListener(viewClickSize);
            }
        }
    }

    private void setViewClickSizeExpand(View... view) {
        for (View view1 : view) {
            if (null != view1) {
                view1.setOnClickListener(viewClickSizeExpand);
            }
        }
    }

    /**
     * Sends the size of the tapped button in the normal group.
     */
    private final View.OnClickListener viewClickSize = v -> {
        int resId = v.getId();
        // A second tap on the already-selected size is ignored, so the editor is not sent the same
        // size again. lastSizeId and lastSizeExpandId are tracked apart, so each of the two size groups
        // skips repeats on its own.
        if (lastSizeId == resId) return;
        // The child index doubles as the mSize index; for example, child 3 sends mSize[3] followed
        // by "pt".
        int i = rgSize.indexOfChild(v);
        mEditorView.setEditorSizeStyle(mSize[i] + "pt");
        lastSizeId = resId;
    };

    /**
     * Same as viewClickSize, but for the expanded group. It has its own repeat guard and maps into
     * the same mSize array.
     */
    private final View.OnClickListener viewClickSizeExpand = v -> {
        int resId = v.getId();
        if (lastSizeExpandId == resId) return;
        int i = rgSizeExpand.indexOfChild(v);
        mEditorView.setEditorSizeStyle(mSize[i] + "pt");
        lastSizeExpandId = resId;
    };

    /**
     * Sends the tapped swatch's colour and unchecks the other two rows so the three rows behave as
     * one radio group. Each block looks the colour up in the array that belongs to the row holding
     * the button. A repeated tap on the same swatch is skipped until notifyFormatChanged resets
     * lastColorId.
     */
    private final View.OnClickListener viewClickColor = v -> {
        int resId = v.getId();
        if (lastColorId == resId) return;
        //颜色
        if (rgColor1.findViewById(resId) != null) {
            rgColor2.clearCheck();
            rgColor3.clearCheck();
            int i = rgColor1.indexOfChild(v);
            mEditorView.setFontStyleColor(mColors1[i]);
        }
        if (rgColor2.findViewById(resId) != null) {
            rgColor1.clearCheck();
            rgColor3.clearCheck();
            int i = rgColor2.indexOfChild(v);
            mEditorView.setFontStyleColor(mColors2[i]);
        }
        if (rgColor3.findViewById(resId) != null) {
            rgColor1.clearCheck();
            rgColor2.clearCheck();
            int i = rgColor3.indexOfChild(v);
            mEditorView.setFontStyleColor(mColors3[i]);
        }
        lastColorId = resId;
    };

    /**
     * Handles the toggles before the repeat guard, so repeated taps keep flipping them. Each
     * toggle sends the opposite of the last reported state in mFormat, not the checkbox state.
     */
    private final View.OnClickListener viewClick = v -> {
        if (v.getId() == R.id.rbnt_note_text_bold) {
            mEditorView.setBold(!mFormat.bold);
        } else if (v.getId() == R.id.rbnt_note_text_italic) {
            mEditorView.setItalic(!mFormat.italic);
        } else if (v.getId() == R.id.rbnt_note_text_underline) {
            mEditorView.setUnderline(!mFormat.underline);
        } else if (v.getId() == R.id.rbnt_note_text_strike) {
            mEditorView.setStrike(!mFormat.strike);
        } else if (v.getId() == R.id.rbnt_note_text_indent) {
            // Indent counts as on only when textIndent is exactly "2em"; any other value, or none,
            // makes the tap turn indent on.
            String indent = mFormat.textIndent;
            boolean hasIndent = StringUtils.isNotEmpty(indent) && indent.equals("2em");
            mEditorView.setEditorFirstIndent(!hasIndent);
        }

        // The guard below applies only to alignment and font buttons.
        if (lastId == v.getId()) return;
        if (v.getId() == R.id.rbnt_note_align_justify) {
            mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignJustify);
        } else if (v.getId() == R.id.rbnt_note_align_left) {
            mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignLeft);
        } else if (v.getId() == R.id.rbnt_note_align_center) {
            mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignCenter);
        } else if (v.getId() == R.id.rbnt_note_align_right) {
            mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignRight);
        } else if (v.getId() == R.id.rbnt_note_font_songti) {
            // Each font is looked up by the button's position in rgFont, so mFont must list fonts
            // in the same order as the group's children.
            int i = rgFont.indexOfChild(songTiView);
            mEditorView.setEditorFontStyle(mFont[i]);
        } else if (v.getId() == R.id.rbnt_note_font_fangsong) {
            int i = rgFont.indexOfChild(fangSongView);
            mEditorView.setEditorFontStyle(mFont[i]);
        } else if (v.getId() == R.id.rbnt_note_font_heiti) {
            int i = rgFont.indexOfChild(heiTiView);
            mEditorView.setEditorFontStyle(mFont[i]);
        } else if (v.getId() == R.id.rbnt_note_font_kaiti) {
            int i = rgFont.indexOfChild(kaiTiView);
            mEditorView.setEditorFontStyle(mFont[i]);
        } else if (v.getId() == R.id.rbnt_note_font_default) {
            // The default font button sends an empty string instead of an mFont entry.
            mEditorView.setEditorFontStyle("");
        }
        lastId = v.getId();
    };

    /**
     * Moves a reported Format onto the controls. RadioGroup.check and setChecked change checked
     * state without firing the click listeners, so this sync sends nothing back to the editor. It
     * needs the views from onViewCreated and the arrays from onCreate.
     */
    @Override
    public void notifyFormatChanged(Format format) {
        logDebug("notifyFormatChanged", format.toString());

        boldView.setChecked(format.bold);
        italicView.setChecked(format.italic);
        underlineView.setChecked(format.underline);
        strikeView.setChecked(format.strike);

        String indent = format.textIndent;
        boolean hasIndent = StringUtils.isNotEmpty(indent) && indent.equals("2em");
        indentView.setChecked(hasIndent);

        // Justify, center and right are matched against string resources. Left is not matched; it
        // is only forced on when align is null.
        justifyView.setChecked(TextUtils.equals(format.align, getResources().getString(R.string.format_align_justify)));

        if (format.align == null) {
            leftView.setChecked(true);
        }

        centerView.setChecked(TextUtils.equals(format.align, getResources().getString(R.string.format_align_center)));
        rightView.setChecked(TextUtils.equals(format.align, getResources().getString(R.string.format_align_right)));

        // styleSize takes precedence over styleBlockSize. The "pt" suffix is removed so the value
        // can be matched against mSize.
        if (format.styleSize != null) {
            String styleSize = format.styleSize.replace("pt", "");
            int styleIndex = getStyleIndex(mSize, styleSize);
            if (styleIndex != NO_ID) {
                // Both groups are checked at the same index, so whichever one is visible shows the
                // same size. If nothing matches, the previous checks stay as they were.
                rgSize.check(rgSize.getChildAt(styleIndex).getId());
                rgSizeExpand.check(rgSizeExpand.getChildAt(styleIndex).getId());
            }
        } else if (format.styleBlockSize != null) {
            String styleSize = format.styleBlockSize.replace("pt", "");
            int styleIndex = getStyleIndex(mSize, styleSize);
            if (styleIndex != NO_ID) {
                rgSize.check(rgSize.getChildAt(styleIndex).getId());
                rgSizeExpand.check(rgSizeExpand.getChildAt(styleIndex).getId());
            }
        } else {
            // If the format has no size of either kind, the fourth button (index 3) is checked in
            // both groups.
            rgSize.check(rgSize.getChildAt(3).getId());
            rgSizeExpand.check(rgSizeExpand.getChildAt(3).getId());
        }

        // If the font has no match, the earlier check is left in place; if there is no font at
        // all, the default button is checked.
        if (format.styleFont != null) {
            int styleIndex = getStyleIndex(mFont, format.styleFont);
            if (styleIndex != NO_ID) {
                rgFont.check(rgFont.getChildAt(styleIndex).getId());
            }
        } else {
            rgFont.check(defaultView.getId());
        }

        // Clears the colour guard and all three rows first, so at most one swatch ends up checked
        // and a later tap on any swatch, even the one last tapped, is sent.
        lastColorId = NO_ID;
        rgColor1.clearCheck();
        rgColor2.clearCheck();
        rgColor3.clearCheck();
        // Rows are searched in order 1, 2, 3, and the first row that contains the colour wins.
        if (format.styleColor != null) {
            int styleIndex = getStyleIndex(mColors1, format.styleColor);
            if (styleIndex != NO_ID) {
                int id = rgColor1.getChildAt(styleIndex).getId();
                rgColor1.check(id);
            } else {
                int styleIndex2 = getStyleIndex(mColors2, format.styleColor);
                if (styleIndex2 != NO_ID) {
                    int id = rgColor2.getChildAt(styleIndex2).getId();
                    rgColor2.check(id);
                } else {
                    int styleIndex3 = getStyleIndex(mColors3, format.styleColor);
                    if (styleIndex3 != NO_ID) {
                        int id = rgColor3.getChildAt(styleIndex3).getId();
                        rgColor3.check(id);
                    }
                }
            }
        } else {
            // With no reported colour, the second swatch of the third row is checked.
            rgColor3.check(this.rgColor3.getChildAt(1).getId());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Converts the three integer colour arrays to hex strings so they can be sent to the
        // editor and matched against Format.styleColor. Loading them here means they exist before
        // any view or listener.
        super.onCreate(savedInstanceState);
        mColors1 = Arrays
                .stream(getResources().getIntArray(R.array.note_tool_color_arr))
                .mapToObj(CommonUtils::colorToHex).toArray(String[]::new);
        mColors2 = Arrays
                .stream(getResources().getIntArray(R.array.note_tool_color_arr1))
                .mapToObj(CommonUtils::colorToHex).toArray(String[]::new);
        mColors3 = Arrays
                .stream(getResources().getIntArray(R.array.note_tool_color_arr2))
                .mapToObj(CommonUtils::colorToHex).toArray(String[]::new);
        mSize = getResources().getStringArray(R.array.format_size_array);
        mFont = getResources().getStringArray(R.array.format_font_array);
    }

    /**
     * The view is not attached here (false); the fragment's container takes care of that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_note_text_format, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs once per registration, because it removes itself before doing anything else. It
     * compares the screen width with the laid-out width of rgSize: for example, a 1080 px screen
     * with rgSize at 900 px shows the expanded group and hides the normal container, while rgSize
     * at 1080 px or wider keeps the normal one.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getRootView(TextFormatFragmentCust.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // 获取屏幕宽度
            int screenWidth = displayMetrics.widthPixels;
            int measuredWidth = TextFormatFragmentCust.getRgSize(TextFormatFragmentCust.this).getWidth();

            logDebug("---", measuredWidth + "", screenWidth + "");

            if (screenWidth > measuredWidth) {
                getLlSizeNormal(TextFormatFragmentCust.this).setVisibility(View.GONE);
                getRgSizeExpand(TextFormatFragmentCust.this).setVisibility(View.VISIBLE);
            } else {
                getRgSizeExpand(TextFormatFragmentCust.this).setVisibility(View.GONE);
                getLlSizeNormal(TextFormatFragmentCust.this).setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before the listener can fire, since the listener reaches the tree
        // through getRootView.
        rootView = view;
        // Registered before the views are bound. It only runs after a layout pass, by which time
        // rgSize has a real width.
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        boldView = (CenterCheckBox) view.findViewById(R.id.rbnt_note_text_bold);
        italicView = (CenterCheckBox) view.findViewById(R.id.rbnt_note_text_italic);
        underlineView = (CenterCheckBox) view.findViewById(R.id.rbnt_note_text_underline);
        strikeView = (CenterCheckBox) view.findViewById(R.id.rbnt_note_text_strike);
        indentView = (CenterCheckBox) view.findViewById(R.id.rbnt_note_text_indent);
        setViewClick(boldView, italicView, underlineView, strikeView, indentView);

        justifyView = (RadioButton) view.findViewById(R.id.rbnt_note_align_justify);
        centerView = (RadioButton) view.findViewById(R.id.rbnt_note_align_center);
        leftView = (RadioButton) view.findViewById(R.id.rbnt_note_align_left);
        rightView = (RadioButton) view.findViewById(R.id.rbnt_note_align_right);
        setViewClick(justifyView, centerView, leftView, rightView);

        rgFont = (RadioGroup) view.findViewById(R.id.rg_note_format_font);
        songTiView = (RadioButton) view.findViewById(R.id.rbnt_note_font_songti);
        fangSongView = (RadioButton) view.findViewById(R.id.rbnt_note_font_fangsong);
        heiTiView = (RadioButton) view.findViewById(R.id.rbnt_note_font_heiti);
        kaiTiView = (RadioButton) view.findViewById(R.id.rbnt_note_font_kaiti);
        defaultView = (RadioButton) view.findViewById(R.id.rbnt_note_font_default);
        setViewClick(songTiView, fangSongView, heiTiView, kaiTiView, defaultView);

        // initSize binds both size groups; it runs after the style, alignment and font buttons and
        // before the colour rows.
        initSize(view);

        rgColor1 = (RadioGroup) view.findViewById(R.id.rg_note_text_color1);
        rgColor2 = (RadioGroup) view.findViewById(R.id.rg_note_text_color2);
        rgColor3 = (RadioGroup) view.findViewById(R.id.rg_note_text_color3);

        rbColor1 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color1);
        rbColor2 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color2);
        rbColor3 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color3);
        rbColor4 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color4);
        rbColor5 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color5);
        rbColor6 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color6);
        rbColor7 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color7);
        rbColor8 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color8);

        rbColor11 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color11);
        rbColor12 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color12);
        rbColor13 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color13);
        rbColor14 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color14);
        rbColor15 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color15);
        rbColor16 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color16);
        rbColor17 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color17);
        rbColor18 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color18);

        rbColor21 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color21);
        rbColor22 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color22);
        rbColor23 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color23);
        rbColor24 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color24);
        rbColor25 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color25);
        rbColor26 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color26);
        rbColor27 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color27);
        rbColor28 = (RadioButton) view.findViewById(R.id.rbnt_note_text_color28);
        // Each palette row gets the shared colour handler; the handler works out the row from the
        // tapped view's id.
        setViewClickColor(rbColor1,
                rbColor2,
                rbColor3,
                rbColor4,
                rbColor5,
                rbColor6,
                rbColor7,
                rbColor8);
        setViewClickColor(rbColor11,
                rbColor12,
                rbColor13,
                rbColor14,
                rbColor15,
                rbColor16,
                rbColor17,
                rbColor18);
        setViewClickColor(rbColor21,
                rbColor22,
                rbColor23,
                rbColor24,
                rbColor25,
                rbColor26,
                rbColor27,
                rbColor28);
    }

    /**
     * These static accessors return the given fragment's fields, which are null until
     * onViewCreated has run. The global layout listener reaches the views through them.
     */
    public static LinearLayout getLlSizeNormal(TextFormatFragmentCust cust) {
        return cust.llSizeNormal;
    }

    public static RadioGroup getRgSize(TextFormatFragmentCust cust) {
        return cust.rgSize;
    }

    public static RadioGroup getRgSizeExpand(TextFormatFragmentCust cust) {
        return cust.rgSizeExpand;
    }

    public static View getRootView(TextFormatFragmentCust cust) {
        return cust.rootView;
    }
}
