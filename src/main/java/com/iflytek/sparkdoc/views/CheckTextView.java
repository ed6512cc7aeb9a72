/*
 * Shows a name beside a check icon inflated from layout_check_view, and intercepts all touches so
 * they reach this layout instead of its children.
 */
package com.iflytek.sparkdoc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

/**
 * @description: name + Icon View
 */
public class CheckTextView extends ConstraintLayout {

    private final ImageView ivImage;
    private final TextView tvName;

    public CheckTextView(Context context) {
        this(context, null);
    }

    public CheckTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_check_view, this, true);
        tvName = findViewById(R.id.tv_check_name);
        ivImage = findViewById(R.id.iv_check);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch sequence to this layout's own onTouchEvent, so the icon
        // and text never receive touches.
        return true;
    }

    public void setTvName(String name, boolean isShowIcon) {
        tvName.setText(name);
        // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when
        // toggled. An unchecked name also switches to the gray text color.
        ivImage.setVisibility(isShowIcon ? VISIBLE : INVISIBLE);
        tvName.setTextColor(getContext().getColor(isShowIcon
                ? R.color.colorText : R.color.color_primary_gray1));
    }

}
