/*
 * A full-size placeholder that inflates an icon-and-prompt layout and adjusts it from styled
 * attributes. Each optional attribute uses -1 as its not-set value, and only set values override
 * what the layout already shows. The inflated view is added as a child filling this frame, and the
 * setters change the icon or prompt afterwards.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;
import ui.res.CustomViewAttrIds;

public class EmptyView extends FrameLayout {
    public final ImageView iconView;
    public final TextView promptView;

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        TypedArray array = context.obtainStyledAttributes(attrs, CustomViewAttrIds.EmptyView);
        String promptText = array.getString(4);
        // Applied through TextView.setTextSize, whose unit is scaled pixels.
        int promptTextSize = array.getInteger(1, -1);
        // Applied as top padding on the prompt, converted from dp, not as a margin.
        int marginTop = array.getInteger(2, -1);
        // As a color, -1 is opaque white, so a white prompt color given in attributes counts as
        // not set.
        int promptColor = array.getColor(0, -1);
        // The icon falls back to ic_empty_view when the attribute is absent.
        int iconSrcId = array.getResourceId(3, R.drawable.ic_empty_view);

        iconView = (ImageView) emptyView.findViewById(R.id.empty_icon);
        promptView = (TextView) emptyView.findViewById(R.id.empty_text);

        iconView.setImageResource(iconSrcId);

        if (marginTop != -1) {
            promptView.setPadding(0, CommonUtils.dpToPx(marginTop), 0, 0);
        }

        // Prompt text from the attributes replaces the layout's default text only when given.
        if (promptText != null) {
            promptView.setText(promptText);
        }

        if (promptTextSize != -1) {
            promptView.setTextSize(promptTextSize);
        }

        if (promptColor != -1) {
            promptView.setTextColor(promptColor);
        }

        array.recycle();

        // Added after all attribute work, filling the frame in both directions.
        addView(emptyView, layoutParams);
    }

    public void setPrompt(int resId) {
        promptView.setText(resId);
    }

    public void setPrompt(String text) {
        promptView.setText(text);
    }


    public void setIconSrc(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * Takes a color resource id, unlike TextView.setTextColor, which takes a color value.
     */
    public void setPromptColor(int colorId) {
        promptView.setTextColor(getContext().getColor(colorId));
    }

}
