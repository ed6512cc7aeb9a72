/*
 * A pressable row that shows a name and an icon from an inflated layout. It intercepts every
 * touch, so the inner text and icon never receive events and the row itself takes each press,
 * shown through its press selector background. setItem fills both child views and tints the text
 * for one specific label.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

public class ItemMoreTextView extends ConstraintLayout {
    public final TextView nameText;

    public final ImageView iconView;

    public ItemMoreTextView(Context context) {
        this(context, null);
    }

    public ItemMoreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is inflated with attachToRoot false and added explicitly below, so the layout's
        // root becomes this view's only child.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_item_more_view, this, false);
        nameText = v.findViewById(R.id.tv_item_more_name);
        iconView = v.findViewById(R.id.iv_item_more);
        setBackgroundResource(R.drawable.selector_item_press);
        addView(v);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This always returns true, which routes every gesture to this view, including taps aimed
        // at the children.
        return true;
    }

    public void setItem(String name, Drawable drawable) {
        nameText.setText(name);
        // Only the exact name "删除" changes the color. Other names keep whatever color the text
        // already has, so a reused row that once showed that name keeps the tint.
        if ("删除".equals(name)) {
            nameText.setTextColor(getContext().getColor(R.color.font_color_siyuan));
        }
        iconView.setImageDrawable(drawable);
    }

}
