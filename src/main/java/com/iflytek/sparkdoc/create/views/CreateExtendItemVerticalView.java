/*
 * A vertical card item built on ConstraintLayout that shows an icon and a title taken from two XML
 * attributes. The constructor reads and recycles the attributes before inflating its layout, then
 * binds the values. Unlike the horizontal item, it sets no gravity or background, so those come
 * from its layout or styling.
 */
package com.iflytek.sparkdoc.create.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;

import ui.res.CustomViewAttrIds;

public final class CreateExtendItemVerticalView extends ConstraintLayout {

    public ImageView iconView;
    public CustomWeightTextView titleView;

    public CreateExtendItemVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateExtendItemVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray local = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CreateExtendItemVerticalView);

        // Index 1 holds the title string and index 0 the icon, with the manuscript-writing
        // resources as defaults when the attribute is not set.
        int textResId = local.getResourceId(1, R.string.str_write_by_manuscript);
        int iconResId = local.getResourceId(0, R.drawable.ic2_create_by_manuscript);
        local.recycle();

        // Inflating with this as root attaches the layout's views directly under the item, so
        // findViewById below searches them.
        inflate(context, R.layout.layout_create_item_vertical_view, this);

        titleView = findViewById(R.id.tv_create_item_vertical_title);
        iconView = findViewById(R.id.iv_create_item_vertical_icon);

        // Guarding each view means a layout without one of the ids simply skips that binding
        // instead of failing.
        if (titleView != null) {
            titleView.setText(textResId);
        }

        if (iconView != null) {
            iconView.setImageResource(iconResId);
        }

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // The item handles all touches itself; children never receive them.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
