/*
 * Builds a menu item in code: an icon ImageView and a title TextView inside a FrameLayout, both
 * centred vertically and aligned left. The icon and title come from the more_item_view attributes
 * at construction. setContent can swap both later, while setTextColor changes only the title
 * colour.
 */
package com.iflytek.sparkdoc.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.utils.Utils;

/**
 * 更多页面的item项
 */
public class MoreItemView extends FrameLayout {
    private ImageView mIcon;
    private TextView mTvTitle;

    public MoreItemView(@NonNull Context context) {
        this(context, null);
    }

    public MoreItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 is read as the icon resource, falling back to ic_more_normal, and index 1 as the
        // title text, which is null if absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.more_item_view, defStyleAttr, 0);
        int ic = typedArray.getResourceId(0,R.drawable.ic_more_normal);
        String title = typedArray.getString(1);
        typedArray.recycle();


        mIcon = new ImageView(context);
        mIcon.setImageResource(ic);
        // The icon is a fixed 24dp square stretched with FIT_XY, so images of other aspect ratios
        // are distorted.
        LayoutParams lp = new LayoutParams(Utils.dp2px(24),Utils.dp2px(24));
        mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        lp.leftMargin = Utils.dp2px(12);
        addView(mIcon,lp);
        mTvTitle = new TextView(context);
        mTvTitle.setText(title);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        // Default title colour, which setTextColor can override later.
        mTvTitle.setTextColor(getResources().getColor(R.color.color_more_item_view_title_normal));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // 48dp clears the 12dp icon margin plus the 24dp icon, leaving a 12dp gap before the text.
        lp.leftMargin = Utils.dp2px(48);
        addView(mTvTitle,lp);
    }

    /**
     * Replaces both icon and title, and a null drawable clears the icon image.
     */
    public void setContent(Drawable icon, String title){
        mIcon.setImageDrawable(icon);
        mTvTitle.setText(title);
    }

    public void setTextColor(int color) {
        if (mTvTitle != null) {
            mTvTitle.setTextColor(color);
        }
    }
}
