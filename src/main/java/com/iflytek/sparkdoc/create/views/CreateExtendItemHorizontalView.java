/*
 * A horizontal, centred card item on a white rounded background that shows an icon and a title
 * taken from two XML attributes. The constructor reads and recycles the attributes before
 * inflating its layout, then binds the values to the inflated views. onInterceptTouchEvent keeps
 * every touch on the item itself rather than its children.
 */
package com.iflytek.sparkdoc.create.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;

import ui.res.CustomViewAttrIds;

public final class CreateExtendItemHorizontalView extends LinearLayout {

    public ImageView iconView;
    public CustomWeightTextView titleView;

    public CreateExtendItemHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateExtendItemHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The TypedArray must be recycled once read, so both resource ids are copied into locals
        // before inflating.
        TypedArray local = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CreateExtendItemHorizontalView);

        // Attribute index 1 is the title text and index 0 the icon; when either is absent, the
        // manuscript-writing string or icon is used.
        int textResId = local.getResourceId(1, R.string.str_write_by_manuscript);
        int iconResId = local.getResourceId(0, R.drawable.ic2_create_by_manuscript);
        local.recycle();

        inflate(context, R.layout.layout_create_item_horizontal_view, this);

        titleView = findViewById(R.id.tv_create_item_horizontal_title);
        iconView = findViewById(R.id.iv_create_item_horizontal_icon);

        // The null checks keep construction from throwing if the layout lacks either view id.
        if (titleView != null) {
            titleView.setText(textResId);
        }

        if (iconView != null) {
            iconView.setImageResource(iconResId);
        }

        // These params fill the parent's width but are replaced if a parent assigns its own params
        // when adding the view.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.shape_white_radius_8);
    }

    // The item handles all touches itself; children never receive them.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
