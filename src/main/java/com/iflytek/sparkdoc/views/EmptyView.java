/*
 * Shows a placeholder made of an icon and a prompt text, both read from layout attributes and
 * changeable later through the setters.
 */
package com.iflytek.sparkdoc.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.iflytek.sparkdoc.R;

public class EmptyView extends FrameLayout {
    private TextView tv_title;
    private AppCompatImageView icon;

    public EmptyView(Context context) {
        this(context, null);
    }


    /**
     * Works any time after construction, since the constructor always binds icon and tv_title.
     */
    public void setIconSrc(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

    public void setPrompt(String prompt) {
        tv_title.setText(prompt);
    }

    public EmptyView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EmptyView(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so that it can be added below with explicit full-size params.
        View view = inflater.inflate(R.layout.layout_empty_view, this, false);

        icon = view.findViewById(R.id.empty_icon);
        tv_title = view.findViewById(R.id.empty_text);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        //属性解析 获取布局中的参数
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.EmptyView);
        // Index 1 of the EmptyView styleable is read as the prompt and index 0 as the icon. A
        // missing prompt yields null, which leaves the text empty.
        String prompt = ta.getString(1);
        // Falls back to ic_empty_view when no icon attribute is given.
        int icon_src = ta.getResourceId(0, R.drawable.ic_empty_view);

        icon.setImageResource(icon_src);
        tv_title.setText(prompt);
        // Recycled once both values are read, and the TypedArray must not be used afterwards.
        ta.recycle();
        addView(view, layoutParams);


    }
}
