/*
 * A vertical card item whose title is an image, not text, and which also shows an icon and a text
 * tip. The constructor reads three attributes, recycles the TypedArray, inflates the layout into
 * itself, then binds each resource to its view. The item keeps all touches for itself rather than
 * passing them to its children.
 */
package com.iflytek.sparkdoc.create.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import ui.res.CustomViewAttrIds;

public final class CreateMasterItemView extends LinearLayout {

    public ImageView titleView;
    public ImageView iconView;
    public TextView tipView;

    public CreateMasterItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateMasterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three ids are read before recycle, because the TypedArray must not be used after it
        // is recycled.
        TypedArray local = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CreateMasterItemView);

        // Index 2 is the title drawable, 0 the icon drawable and 1 the tip string; defaults are
        // the deep-create resources.
        int titleResId = local.getResourceId(2, R.drawable.ic2_create_deep_create);
        int iconResId = local.getResourceId(0, R.drawable.ic2_create_deep_create_icon);
        int tipResId = local.getResourceId(1, R.string.str_create_master_deep_create_tip);
        local.recycle();

        inflate(context, R.layout.layout_create_master_item_view, this);

        tipView = findViewById(R.id.tv_create_master_tip);
        titleView = findViewById(R.id.iv_create_master_title);
        iconView = findViewById(R.id.iv_create_master_icon);

        // Each view is set only if the inflated layout contains it, so a missing id leaves that
        // part blank instead of failing.
        if (tipView != null) {
            tipView.setText(tipResId);
        }

        if (iconView != null) {
            iconView.setImageResource(iconResId);
        }

        if (titleView != null) {
            // The title is applied as an image resource, so the attribute at index 2 must name a
            // drawable, not a string.
            titleView.setImageResource(titleResId);
        }

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
    }

    // The item handles all touches itself; children never receive them.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
