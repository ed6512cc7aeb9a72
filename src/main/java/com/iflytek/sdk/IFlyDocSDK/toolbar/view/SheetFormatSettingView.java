/*
 * Builds a toolbar row that shows a format label and icon, a selected-value label and icon, and a
 * right arrow. Each constructor calls initAttributes once. It reads the XML attributes, inflates a
 * fixed layout into this FrameLayout, stores the child views in the public fields, and shows or
 * hides each one. The setters then change text and images on those stored views, so they work only
 * after construction has finished.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ui.res.DrawableIds;
import ui.res.ViewIds;
import ui.res.LayoutIds;
import ui.res.StyleableIds;

public class SheetFormatSettingView extends FrameLayout {

    public TextView formatText, selectedText;

    public ImageView formatImage, selectedImage;

    public String formatTitle;


    public SheetFormatSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);

    }

    public SheetFormatSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is passed as the default style attribute and 0 as the default style resource;
        // the array is recycled before inflation begins.
        TypedArray ts = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.SheetFormatSettingView, defStyle, 0);

        formatTitle = ts.getString(StyleableIds.SheetFormatSettingView_format_title);

        // If format_src is not set, the format icon falls back to DrawableIds.color_cyan.
        int formatSrc = ts.getResourceId(StyleableIds.SheetFormatSettingView_format_src, DrawableIds.color_cyan);

        String selectedTitle = ts.getString(StyleableIds.SheetFormatSettingView_selected_title);

        // -1 marks a missing selected_src; the check before setImageResource keeps whatever image
        // the layout already gives the selected icon.
        int selectedSrc = ts.getResourceId(StyleableIds.SheetFormatSettingView_selected_src, -1);

        // All four visibility flags default to true, so leaving an attribute out shows its view.
        boolean showArrow = ts.getBoolean(StyleableIds.SheetFormatSettingView_show_arrow, true);

        boolean showSelectedTitle = ts.getBoolean(StyleableIds.SheetFormatSettingView_show_selected_title, true);

        boolean showSelectedSrc = ts.getBoolean(StyleableIds.SheetFormatSettingView_show_selected_src, true);

        boolean showFormatSrc = ts.getBoolean(StyleableIds.SheetFormatSettingView_show_format_src, true);

        ts.recycle();

        // attachToRoot is true, so the inflated children belong to this view and the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(LayoutIds.layout_edit_format_setting_btn, this, true);

        formatText = (TextView) findViewById(ViewIds.tv_info);
        formatImage = (ImageView) findViewById(ViewIds.iv_info);
        ImageView arrowImage = (ImageView) findViewById(ViewIds.iv_arrow_right);
        selectedImage = (ImageView) findViewById(ViewIds.iv_selected);
        selectedText = (TextView) findViewById(ViewIds.tv_selected);

        formatText.setText(formatTitle);
        formatImage.setImageResource(formatSrc);
        selectedText.setText(selectedTitle);

        if (selectedSrc != -1) {
            selectedImage.setImageResource(selectedSrc);
        }

        // Hidden views are set to GONE rather than INVISIBLE, so they take no space in the row.
        arrowImage.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        formatImage.setVisibility(showFormatSrc ? View.VISIBLE : View.GONE);
        selectedImage.setVisibility(showSelectedSrc ? View.VISIBLE : View.GONE);
        selectedText.setVisibility(showSelectedTitle ? View.VISIBLE : View.GONE);

    }

    public void setSelectedTitle(String title) {
        selectedText.setText(title);
    }

    public void setSelectedSrc(Drawable selectedSrc) {
        selectedImage.setImageDrawable(selectedSrc);
    }

    public void setSelectedSrc(int selectedSrc) {
        selectedImage.setImageResource(selectedSrc);
    }

    public void setFormatTitle(String title) {
        formatText.setText(title);
    }

    /**
     * Despite its parameter name, this sets the format icon, not the selected icon.
     */
    public void setFormatSrc(int selectedSrc) {
        formatImage.setImageResource(selectedSrc);
    }

    public void setFormatSrc(Drawable selectedSrc) {
        formatImage.setImageDrawable(selectedSrc);
    }

}
