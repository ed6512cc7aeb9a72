/*
 * A row of left and right icons and texts from an inflated layout, each filled once from styled
 * attributes at construction. initViews must run before the attributes are applied, because it
 * assigns the four child fields that the constructor then sets.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

import ui.res.CustomViewAttrIds;

public class TextImageView extends ConstraintLayout {
    public ImageView rightIcon, leftIcon;

    public TextView rightText, leftText;

    public TextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // The defStyleAttr the constructor receives is not passed here, so only attributes on the
        // element, its style and the theme apply.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.TextImageView);
        // Indices 0 and 1 are icon resources that default to ic_mine_wechat and ic_copy. Indices 2
        // and 3 are string resource ids that both default to R.string.title, so text must be given
        // as a reference rather than a literal.
        int leftIc = typedArray.getResourceId(0, R.drawable.ic_mine_wechat);
        int rightIc = typedArray.getResourceId(1, R.drawable.ic_copy);
        int rightTx = typedArray.getResourceId(2, R.string.title);
        int leftTx = typedArray.getResourceId(3, R.string.title);
        typedArray.recycle();
        leftIcon.setImageResource(leftIc);
        rightIcon.setImageResource(rightIc);
        rightText.setText(rightTx);
        leftText.setText(leftTx);
    }

    public final void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_copy_text_view, this, true);
        leftIcon = view.findViewById(R.id.iv_tiv_left);
        rightIcon = view.findViewById(R.id.iv_tiv_right);
        rightText = view.findViewById(R.id.tv_tiv_left);
        leftText = view.findViewById(R.id.tv_tiv_right);
    }
}
