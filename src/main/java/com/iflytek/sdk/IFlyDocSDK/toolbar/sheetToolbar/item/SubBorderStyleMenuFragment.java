/*
 * Lets the user build a cell border from three independent choices, which edges (all, inside,
 * none, outside or one side), a line style with its numeric code, and a color from a palette, and
 * applies the combination to the selected range through sheetSetRangeBorder after every tap. The
 * current choices live in one BorderStyles object, mBorderStyle. onStyle1, onStyle2 and onStyle3
 * each change one part, fill defaults when the object is still blank, send all three parts to the
 * editor and redraw the checkboxes. A selection-changed event replaces the object with a blank
 * one, so the next tap on a new range starts again from defaults.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.item;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sdk.IFlyDocSDK.model.SheetFormat;
import com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar.ColorPanelHelper;
import com.iflytek.sdk.IFlyDocSDK.toolbar.view.CenterCheckBox;
import app.event.LiveDataStore;

public class SubBorderStyleMenuFragment extends SubToolbarMenuFragment<SheetFormat> {


    /**
     * Edge boxes; refreshBorderStyle checks the one whose keyword equals mBorderStyle.style.
     */
    private CenterCheckBox borderAllCB;
    private CenterCheckBox borderInnerCB;
    private CenterCheckBox borderNoneCB;
    private CenterCheckBox borderOuterCB;
    private CenterCheckBox borderLeftCB;
    private CenterCheckBox borderRightCB;
    private CenterCheckBox borderTopCB;
    private CenterCheckBox borderBottomCB;

    /**
     * Line boxes, checked by comparing mBorderStyle.borderStyleD with the code each one sends
     * through onStyle2.
     */
    private CenterCheckBox borderLine1CB;
    private CenterCheckBox borderLine2CB;
    private CenterCheckBox borderLine3CB;
    private CenterCheckBox borderLine4CB;
    private CenterCheckBox borderLine5CB;
    private CenterCheckBox borderLine6CB;

    /**
     * Builds and owns the color palette; set in onCreateView, and every onStyle method calls it,
     * so they rely on the view having been created.
     */
    private ColorPanelHelper colorPanelHelper;


    private void initView(View view) {
        borderAllCB = view.findViewById(R2.id.cb_sheet_border_style_all);
        borderInnerCB = view.findViewById(R2.id.cb_sheet_border_style_inner);
        borderNoneCB = view.findViewById(R2.id.cb_sheet_border_style_none);
        borderOuterCB = view.findViewById(R2.id.cb_sheet_border_style_outer);
        borderLeftCB = view.findViewById(R2.id.cb_sheet_border_style_left);
        borderRightCB = view.findViewById(R2.id.cb_sheet_border_style_right);
        borderTopCB = view.findViewById(R2.id.cb_sheet_border_style_top);
        borderBottomCB = view.findViewById(R2.id.cb_sheet_border_style_bottom);

        borderLine1CB = view.findViewById(R2.id.cb_sheet_border_style_line1);
        borderLine2CB = view.findViewById(R2.id.cb_sheet_border_style_line2);
        borderLine3CB = view.findViewById(R2.id.cb_sheet_border_style_line3);
        borderLine4CB = view.findViewById(R2.id.cb_sheet_border_style_line4);
        borderLine5CB = view.findViewById(R2.id.cb_sheet_border_style_line5);
        borderLine6CB = view.findViewById(R2.id.cb_sheet_border_style_line6);

        borderAllCB.setOnClickListener(mClickListener);
        borderInnerCB.setOnClickListener(mClickListener);
        borderNoneCB.setOnClickListener(mClickListener);
        borderOuterCB.setOnClickListener(mClickListener);
        borderLeftCB.setOnClickListener(mClickListener);
        borderRightCB.setOnClickListener(mClickListener);
        borderTopCB.setOnClickListener(mClickListener);
        borderBottomCB.setOnClickListener(mClickListener);
        borderLine1CB.setOnClickListener(mClickListener);
        borderLine2CB.setOnClickListener(mClickListener);
        borderLine3CB.setOnClickListener(mClickListener);
        borderLine4CB.setOnClickListener(mClickListener);
        borderLine5CB.setOnClickListener(mClickListener);
        borderLine6CB.setOnClickListener(mClickListener);

    }

    /**
     * Checkbox state is derived only from mBorderStyle, so every change to it must be followed by
     * this call. Each group compares one field, so at most one edge box and one line box end up
     * checked; on a blank object style is null and borderStyleD is 0, which match none of the
     * constants, leaving every box unchecked.
     */
    private void refreshBorderStyle() {
        borderAllCB.setChecked(TextUtils.equals(mBorderStyle.style, "all"));
        borderInnerCB.setChecked(TextUtils.equals(mBorderStyle.style, "inside"));
        borderNoneCB.setChecked(TextUtils.equals(mBorderStyle.style, "none"));
        borderOuterCB.setChecked(TextUtils.equals(mBorderStyle.style, "outside"));
        borderLeftCB.setChecked(TextUtils.equals(mBorderStyle.style, "left"));
        borderRightCB.setChecked(TextUtils.equals(mBorderStyle.style, "right"));
        borderTopCB.setChecked(TextUtils.equals(mBorderStyle.style, "top"));
        borderBottomCB.setChecked(TextUtils.equals(mBorderStyle.style, "bottom"));

        borderLine1CB.setChecked(mBorderStyle.borderStyleD == 4);
        borderLine2CB.setChecked(mBorderStyle.borderStyleD == 10);
        borderLine3CB.setChecked(mBorderStyle.borderStyleD == 8);
        borderLine4CB.setChecked(mBorderStyle.borderStyleD == 1);
        borderLine5CB.setChecked(mBorderStyle.borderStyleD == 5);
        borderLine6CB.setChecked(mBorderStyle.borderStyleD == 6);
    }

    @Override
    public String getTitle() {
        return getString(R2.string.title_border_style);
    }

    /**
     * Holds the choices both shown and sent; replaced on selection change and reassigned by each
     * onStyle method.
     */
    private BorderStyles mBorderStyle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView has bound the checkboxes, because refreshBorderStyle
        // reads both this object and the views.
        mBorderStyle = new BorderStyles();
        refreshBorderStyle();

        // Tied to the view lifecycle owner, so observation stops with the view rather than the
        // fragment; each delivered event discards the earlier choices.
        LiveDataStore.get("event_selection_changed")
                .observerSticky(this.getViewLifecycleOwner(), o -> {
                    mBorderStyle = new BorderStyles();
                    refreshBorderStyle();
                });


    }

    /**
     * Incoming formats are ignored: border state here comes only from taps and selection events.
     */
    @Override
    public void notifyFormatChanged(SheetFormat sheetFormat) {
    }

    /**
     * Palette taps carry the color value as the view tag and onStyle3 uses it unchanged; the tag
     * must be a String or the cast throws ClassCastException.
     */
    private View.OnClickListener onBorderColorSelectListener = v -> {
        onStyle3((String) v.getTag());
    };

    /**
     * Edge boxes go to onStyle1 with a keyword; line boxes go to onStyle2 with a name and a
     * numeric code, and that code must equal the one refreshBorderStyle tests for the same box.
     */
    private View.OnClickListener mClickListener = view -> {
        if (!isAdded()) {
            return;
        }
        if (view.getId() == R2.id.cb_sheet_border_style_all) {
            onStyle1("all");
        } else if (view.getId() == R2.id.cb_sheet_border_style_inner) {
            onStyle1("inside");
        } else if (view.getId() == R2.id.cb_sheet_border_style_none) {
            onStyle1("none");
        } else if (view.getId() == R2.id.cb_sheet_border_style_outer) {
            onStyle1("outside");
        } else if (view.getId() == R2.id.cb_sheet_border_style_left) {
            onStyle1("left");
        } else if (view.getId() == R2.id.cb_sheet_border_style_right) {
            onStyle1("right");
        } else if (view.getId() == R2.id.cb_sheet_border_style_top) {
            onStyle1("top");
        } else if (view.getId() == R2.id.cb_sheet_border_style_bottom) {
            onStyle1("bottom");
        } else if (view.getId() == R2.id.cb_sheet_border_style_line1) {
            onStyle2("dotted", 4);
        } else if (view.getId() == R2.id.cb_sheet_border_style_line2) {
            onStyle2("mediumDashDot", 10);
        } else if (view.getId() == R2.id.cb_sheet_border_style_line3) {
            onStyle2("mediumDashed", 8);
        } else if (view.getId() == R2.id.cb_sheet_border_style_line4) {
            onStyle2("thin", 1);
        } else if (view.getId() == R2.id.cb_sheet_border_style_line5) {
            onStyle2("thick", 5);
        } else if (view.getId() == R2.id.cb_sheet_border_style_line6) {
            onStyle2("double", 6);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R2.layout.fragment_sub_border_style_menu, container, false);
        // The palette is placed into the ll_color_select container of this layout, with its taps
        // routed to onBorderColorSelectListener.
        colorPanelHelper = new ColorPanelHelper(getContext());
        colorPanelHelper.setOnColorCheckedListener(onBorderColorSelectListener);
        colorPanelHelper.addColorPanelView(view.findViewById(R2.id.ll_color_select));
        initView(view);
        return view;
    }

    /**
     * Sets which edges get a border. A null borderColor marks the state as blank, so a fresh
     * object gets line thin with code 1 and the first palette color; otherwise the current object
     * is changed in place. Example: after a selection change, tapping left sends (left, 1, first
     * color); tapping thick next reuses that object and sends (left, 5, first color).
     */
    public void onStyle1(String style) {
        BorderStyles borderStyles = mBorderStyle;
        if (borderStyles.borderColor == null) {
            borderStyles = new BorderStyles();
            borderStyles.borderStyle = "thin";
            borderStyles.borderStyleD = 1;
            borderStyles.borderColor = colorPanelHelper.mFontColorValue[0];
        }
        borderStyles.style = style;
        // Highlights the color being applied so the palette matches what is sent, including a
        // defaulted one.
        colorPanelHelper.checkColor(getContext(), borderStyles.borderColor);
        mEditorView.sheetSetRangeBorder(borderStyles.style, borderStyles.borderStyleD,
                borderStyles.borderColor);
        // Reassignment matters only in the fallback branch, where borderStyles is a new object.
        mBorderStyle = borderStyles;
        refreshBorderStyle();
    }

    /**
     * Sets the line style. Blank state is again detected by a null color, and then edges default
     * to all with the first palette color; an existing state keeps its edges and color. Example: a
     * blank state plus the double box sends (all, 6, first color).
     */
    public void onStyle2(String borderStyle, int borderStyleD) {
        BorderStyles borderStyles = mBorderStyle;
        if (borderStyles.borderColor == null) {
            borderStyles= new BorderStyles();
            borderStyles.style = "all";
            borderStyles.borderColor = colorPanelHelper.mFontColorValue[0];
        }
        borderStyles.borderStyle = borderStyle;
        borderStyles.borderStyleD = borderStyleD;
        colorPanelHelper.checkColor(getContext(), borderStyles.borderColor);
        mEditorView.sheetSetRangeBorder(borderStyles.style, borderStyles.borderStyleD,
                borderStyles.borderColor);
        mBorderStyle = borderStyles;
        refreshBorderStyle();
    }

    /**
     * Sets the color. Here blank state is detected by a null borderStyle instead, since the color
     * is being supplied; defaults are all edges with line thin, code 1. Example: a blank state
     * plus a palette tap sends (all, 1, tapped color).
     */
    public void onStyle3(String borderColor) {
        BorderStyles borderStyles = mBorderStyle;
        if (borderStyles.borderStyle == null) {
            borderStyles = new BorderStyles();
            borderStyles.style = "all";
            borderStyles.borderStyle = "thin";
            borderStyles.borderStyleD = 1;
        }
        borderStyles.borderColor = borderColor;
        colorPanelHelper.checkColor(getContext(), borderStyles.borderColor);
        mEditorView.sheetSetRangeBorder(borderStyles.style, borderStyles.borderStyleD,
                borderStyles.borderColor);
        mBorderStyle = borderStyles;
        refreshBorderStyle();
    }

    /**
     * Mutable holder of the three choices; a new instance has null strings and borderStyleD 0,
     * which the onStyle methods treat as blank.
     */
    public static class BorderStyles {

        //全部框线,内部框线,无框线,外部框线,左框线,右框线,上框线,下框线
        public String style;
        //虚线框线，中等点划线，中等虚线，细实线，粗实线，双线
        public String borderStyle;
        /**
         * Numeric line code sent to the editor alongside the name in borderStyle; only this code,
         * not the name, decides which line box is checked.
         */
        public int borderStyleD;
        //颜色
        public String borderColor;

    }
}
