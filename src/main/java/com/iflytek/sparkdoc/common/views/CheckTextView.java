/*
 * A ConstraintLayout that inflates a name label and a check icon and exposes them in public final
 * fields for callers to fill in. It takes every touch away from its children, so taps are handled
 * by this view as a whole.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

public class CheckTextView extends ConstraintLayout {

    public final TextView nameView;

    public final ImageView checkIcon;

    public CheckTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_check_view, this, true);

        nameView = findViewById(R.id.tv_check_name);
        checkIcon = findViewById(R.id.iv_check);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this view's own onTouchEvent, so the label and icon
        // never receive touches.
        return true;
    }
}
