/*
 * Text formatting panel for the note toolbar: buttons send bold, italic, underline, strike,
 * highlight, alignment, script, heading, font size and font color commands to mEditorView, and
 * notifyFormatChanged mirrors an incoming Format back onto those buttons. onCreateView must run
 * first, since it loads the color value array, inflates the layout, binds the fixed buttons
 * through initView and builds one color button per drawable. Toggle clicks read the current state
 * from mFormat, so the value sent is the inverse of what that format holds, while alignment,
 * heading and size clicks send a fixed style.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.item;

import com.iflytek.sparkdoc.R;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorAlignStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorColorStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorFontSizeStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorHeaderStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorScriptStyle;
import com.iflytek.sdk.IFlyDocSDK.model.Format;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseNoteToolbarFragment;
import com.iflytek.sdk.IFlyDocSDK.toolbar.view.CenterCheckBox;
import com.iflytek.sdk.IFlyDocSDK.utils.Utils;





public class TextFormatFragment extends BaseNoteToolbarFragment {
    private static final String TAG = TextFormatFragment.class.getSimpleName();
    /**
     * Shared by the fixed buttons bound in initView; it dispatches on view id and does nothing
     * once the fragment is not added or no editor is set. Toggles send the negation of mFormat,
     * e.g. bold true in mFormat sends setBold(false).
     */
    private View.OnClickListener mClickListener  = v -> {
        if (!isAdded() || mEditorView == null) {
            return;
        }
        if (v.getId() == R.id.rbnt_note_text_bold) {
            mEditorView.setBold(!mFormat.bold);
        } else if (v.getId() == R.id.rbnt_note_text_italic) {
            mEditorView.setItalic(!mFormat.italic);
        } else if (v.getId() == R.id.rbnt_note_text_underline) {
            mEditorView.setUnderline(!mFormat.underline);
        } else if (v.getId() == R.id.rbnt_note_text_strike) {
            mEditorView.setStrike(!mFormat.strike);
        } else if (v.getId() == R.id.rbnt_note_text_hightlight) {
            EditorColorStyle bg = EditorColorStyle.getEditorColorStyle("yellow4");
            // The second argument is true only when no background is set, so a click with no
            // highlight turns on the yellow4 style and a click with one turns it off.
            mEditorView.switchHighlight(bg, TextUtils.isEmpty(mFormat.background));
        } else if (v.getId() == R.id.rbnt_note_content_justify) {
            // Alignment, heading and size buttons send a fixed style regardless of the current
            // format.
            mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignJustify);
        } else if (v.getId() == R.id.rbnt_note_content_left) {
            mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignLeft);
        } else if (v.getId() == R.id.rbnt_note_content_center) {
            mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignCenter);
        } else if (v.getId() == R.id.rbnt_note_content_right) {
            mEditorView.setEditorAlignStyle(EditorAlignStyle.EditorAlignRight);
        } else if (v.getId() == R.id.rbnt_note_text_super) {
            // Passes true unless superscript is already active, so a second click on the same
            // button clears it; the subscript branch below works the same way.
            mEditorView.setScript(EditorScriptStyle.EditorScriptStyleSup, !TextUtils.equals(mFormat.script, SCRIPT_SUPER));
        } else if (v.getId() == R.id.rbnt_note_text_sub) {
            mEditorView.setScript(EditorScriptStyle.EditorScriptStyleSub, !TextUtils.equals(mFormat.script, SCRIPT_SUB));
        } else if (v.getId() == R.id.rbnt_note_text_title1) {
            mEditorView.setEditorHeaderStyle(EditorHeaderStyle.EditorHeaderStyle1);
        } else if (v.getId() == R.id.rbnt_note_text_title2) {
            mEditorView.setEditorHeaderStyle(EditorHeaderStyle.EditorHeaderStyle2);
        } else if (v.getId() == R.id.rbnt_note_text_title3) {
            mEditorView.setEditorHeaderStyle(EditorHeaderStyle.EditorHeaderStyle3);
        } else if (v.getId() == R.id.rbnt_note_text_title4) {
            mEditorView.setEditorHeaderStyle(EditorHeaderStyle.EditorHeaderStyle4);
        }  else if (v.getId() == R.id.rbnt_note_text_normal) {
            mEditorView.setEditorHeaderStyle(EditorHeaderStyle.EditorHeaderStyleNone);
        } else if (v.getId() == R.id.rbnt_note_text_size9) {
            mEditorView.setEditorFontSizeStyle(EditorFontSizeStyle.EditorFontSizeStyle9);
        } else if (v.getId() == R.id.rbnt_note_text_size11) {
            mEditorView.setEditorFontSizeStyle(EditorFontSizeStyle.EditorFontSizeStyle11);
        } else if (v.getId() == R.id.rbnt_note_text_size12) {
            mEditorView.setEditorFontSizeStyle(EditorFontSizeStyle.EditorFontSizeStyle12);
        } else if(v.getId() == R.id.rbnt_note_text_size14) {
            mEditorView.setEditorFontSizeStyle(EditorFontSizeStyle.EditorFontSizeStyle14);
        } else if (v.getId() == R.id.rbnt_note_text_size16) {
            mEditorView.setEditorFontSizeStyle(EditorFontSizeStyle.EditorFontSizeStyle16);
        } else if (v.getId() == R.id.rbnt_note_text_size18) {
            mEditorView.setEditorFontSizeStyle(EditorFontSizeStyle.EditorFontSizeStyle18);
        }
    };

    /**
     * Filled from the inflated layout by initView; alignment, heading and size buttons are
     * RadioButtons while the toggles are CenterCheckBoxes.
     */
    private RadioButton leftView, centerView, rightView, justifyView
            ,title1View, title2View, title3View, title4View, normalView;
    private  CenterCheckBox boldView, italicView, underlineView, strikeView, hightlightView, superView, subView;
    private RadioGroup sizeRG;
    private RadioButton size9View, size11View, size12View, size14View, size16View, size18View;
    /**
     * Drawables and values come from two resource arrays paired by position: drawable i becomes
     * the button whose id is i, and that button sends value i.
     */
    private TypedArray mFontColorDrawables;
    private String[] mFontColorValue;

    public static final String VALUE_HEADER_CONTENT = "";
    public static final String EMPTY  = "";
    /**
     * Compared against Format.script both when sending script commands and when checking the
     * script buttons.
     */
    public static final String SCRIPT_SUB = "sub";
    public static final String SCRIPT_SUPER = "super";
    public static final String VALUE_HEADER_ONE = "1";
    public static final String VALUE_HEADER_TWO = "2";
    public static final String VALUE_HEADER_THREE = "3";
    public static final String VALUE_HEADER_FOUR = "4";

    private RadioGroup rgFontColor;

    /**
     * Called from onCreateView; notifyFormatChanged writes to these fields, so they must be set
     * before it runs.
     */
    private void initView(View rootView) {
        leftView = (RadioButton) rootView.findViewById(R.id.rbnt_note_content_left);
        centerView = (RadioButton) rootView.findViewById(R.id.rbnt_note_content_center);
        rightView = (RadioButton) rootView.findViewById(R.id.rbnt_note_content_right);
        justifyView = (RadioButton) rootView.findViewById(R.id.rbnt_note_content_justify);

        boldView = (CenterCheckBox) rootView.findViewById(R.id.rbnt_note_text_bold);
        italicView = (CenterCheckBox) rootView.findViewById(R.id.rbnt_note_text_italic);
        underlineView = (CenterCheckBox) rootView.findViewById(R.id.rbnt_note_text_underline);
        strikeView = (CenterCheckBox) rootView.findViewById(R.id.rbnt_note_text_strike);
        hightlightView = (CenterCheckBox) rootView.findViewById(R.id.rbnt_note_text_hightlight);
        superView = (CenterCheckBox) rootView.findViewById(R.id.rbnt_note_text_super);
        subView = (CenterCheckBox) rootView.findViewById(R.id.rbnt_note_text_sub);

        title1View = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_title1);
        title2View = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_title2);
        title3View = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_title3);
        title4View = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_title4);
        normalView = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_normal);

        sizeRG = (RadioGroup) rootView.findViewById(R.id.rg_text_size);
        size9View = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_size9);
        size11View = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_size11);
        size12View = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_size12);
        size14View = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_size14);
        size16View = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_size16);
        size18View = (RadioButton) rootView.findViewById(R.id.rbnt_note_text_size18);

        justifyView.setOnClickListener(mClickListener);
        leftView.setOnClickListener(mClickListener);
        centerView.setOnClickListener(mClickListener);
        rightView.setOnClickListener(mClickListener);

        boldView.setOnClickListener(mClickListener);
        italicView.setOnClickListener(mClickListener);
        underlineView.setOnClickListener(mClickListener);
        strikeView.setOnClickListener(mClickListener);
        hightlightView.setOnClickListener(mClickListener);
        superView.setOnClickListener(mClickListener);
        subView.setOnClickListener(mClickListener);

        title1View.setOnClickListener(mClickListener);
        title2View.setOnClickListener(mClickListener);
        title3View.setOnClickListener(mClickListener);
        title4View.setOnClickListener(mClickListener);
        normalView.setOnClickListener(mClickListener);

        size9View.setOnClickListener(mClickListener);
        size11View.setOnClickListener(mClickListener);
        size12View.setOnClickListener(mClickListener);
        size14View.setOnClickListener(mClickListener);
        size16View.setOnClickListener(mClickListener);
        size18View.setOnClickListener(mClickListener);
    }

    // Each color button's id is its index into mFontColorValue
    private View.OnClickListener mRadioButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The id was set to the button's position in onCreateView, so it doubles as the index;
            // the range check drops any id outside the value array, e.g. with 8 values only ids 0
            // to 7 send a color.
            final int index = v.getId();
            if (isAdded() && mEditorView != null && index > -1 && index < mFontColorValue.length) {
                mEditorView.setFontColor(mFontColorValue[index]);
            }
        }
    };

    //定义无参构造方法
    public TextFormatFragment() {

    }

    /**
     * Builds the fragment with an empty argument bundle; no arguments are read in this class.
     */
    public static TextFormatFragment newInstance() {
        Bundle args = new Bundle();
        TextFormatFragment fragment = new TextFormatFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void notifyFormatChanged(Format format) {
        // Fills defaults into the given Format itself, so the caller's object is changed: an empty
        // or null color becomes gray7 and a null size becomes 12.
        if (TextUtils.isEmpty(format.color)) {
            format.color = "gray7";
        }
        if (format.size == null) {
            format.size = "12";
        }
        // Any heading overrides the size with the undefined marker, e.g. header 2 with size 14
        // ends with title2View checked and no size button checked.
        if (format.header != 0) {
            format.size = "undefined";
        }
        // Finds the first color value equal to format.color and checks the group child at the same
        // position; if none matches, the current color selection stays as it is.
        for (int i = 0; i < mFontColorValue.length; i++) {
            if (TextUtils.equals(format.color, mFontColorValue[i])) {
                RadioButton childAt = (RadioButton) rgFontColor.getChildAt(i);
                // Checks only when that button is not already the checked one, avoiding a
                // redundant check change on the group.
                if (rgFontColor.getCheckedRadioButtonId() != childAt.getId()) {
                    childAt.setChecked(true);
                }
                break;
            }
        }

        boldView.setChecked(format.bold);
        italicView.setChecked(format.italic);
        underlineView.setChecked(format.underline);
        strikeView.setChecked(format.strike);
        // Highlight shows as on whenever any background value is present, not only yellow4.
        hightlightView.setChecked(!TextUtils.isEmpty(format.background));
        superView.setChecked(TextUtils.equals(format.script,SCRIPT_SUPER));
        subView.setChecked(TextUtils.equals(format.script,SCRIPT_SUB));

        title1View.setChecked(format.header == 1);
        title2View.setChecked(format.header == 2);
        title3View.setChecked(format.header == 3);
        title4View.setChecked(format.header == 4);
        // One of these five is checked for header values 0 to 4; any other header value leaves all
        // five unchecked.
        normalView.setChecked(format.header == 0);

        String size = format.size;
        // The undefined marker set above clears the whole size group; otherwise each size button
        // is checked only when its text matches, so a size such as 10 leaves all six unchecked.
        if (size == "undefined") {
            sizeRG.clearCheck();
        } else {
            size9View.setChecked("9".equals(size));
            size11View.setChecked("11".equals(format.size));
            size12View.setChecked("12".equals(format.size));
            size14View.setChecked("14".equals(format.size));
            size16View.setChecked("16".equals(format.size));
            size18View.setChecked("18".equals(format.size));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arrays are loaded before the loop below so that color clicks and
        // notifyFormatChanged can index mFontColorValue.
        mFontColorDrawables = getResources().obtainTypedArray(R.array.font_color_drawables);
        mFontColorValue = getResources().getStringArray(R.array.iflydocs_android_sdk_font_color);
        View view = inflater.inflate(R.layout.fragment_text_format_, container, false);
        initView(view);
        rgFontColor = (RadioGroup) view.findViewById(R.id.rg_font_color);
        // One button is created per drawable, so the number of color buttons follows the drawable
        // array, not the value array.
        for (int i = 0; i < mFontColorDrawables.length(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setButtonDrawable(mFontColorDrawables.getDrawable(i));
            radioButton.setBackgroundColor(Color.TRANSPARENT);
            // Position i becomes the id, which mRadioButtonClickListener reads back as the color
            // index.
            radioButton.setId(i);
            RadioGroup.LayoutParams rGLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Spacing: 10dp before the first button, 20dp between buttons and 10dp after the last
            // one.
            rGLayoutParams.leftMargin = Utils.dp2px( i == 0 ? 10.0f : 20.0f);
            if (i == mFontColorDrawables.length() -1 ) {
                rGLayoutParams.rightMargin = Utils.dp2px(10.0f);
            }
            radioButton.setOnClickListener(mRadioButtonClickListener);
            rgFontColor.addView(radioButton, rGLayoutParams);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
