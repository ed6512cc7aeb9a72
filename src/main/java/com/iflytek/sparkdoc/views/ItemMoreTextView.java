/*
 * Row view pairing a label with an icon, inflated from layout_item_more_view into itself, with a
 * pressed-state background. Every touch stops at this container, so the row acts as one clickable
 * item.
 */
package com.iflytek.sparkdoc.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

/**
 * 带图片的TextView
 */
public class ItemMoreTextView extends ConstraintLayout {

    private final TextView tvName;
    private final ImageView ivImage;

    public ItemMoreTextView(Context context) {
        this(context, null);
    }

    public ItemMoreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_item_more_view, this, true);
        tvName = findViewById(R.id.tv_item_more_name);
        ivImage = findViewById(R.id.iv_item_more);
        setBackgroundResource(R.drawable.selector_item_press);

    }


    public void setNameAndIv(String name, Drawable drawable) {
        tvName.setText(name);
        // Only the exact label "删除" gets the font_color_siyuan colour, and other labels keep the
        // layout's colour. The colour is not reset if the view is later given another label.
        if ("删除".equals(name)) {
            tvName.setTextColor(getContext().getColor(R.color.font_color_siyuan));
        }
        ivImage.setImageDrawable(drawable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps child views from handling touches, so clicks and the
        // press selector apply to the whole row.
        return true;
    }

}
