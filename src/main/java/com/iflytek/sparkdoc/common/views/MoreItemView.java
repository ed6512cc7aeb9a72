/*
 * An icon-and-label item whose first icon and text come from styled attributes. setData can
 * replace both later, and setTextColor can recolor the label. The layout is inflated straight into
 * this ConstraintLayout, and the two child views are looked up once and kept in final fields.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

import ui.res.CustomViewAttrIds;

public class MoreItemView extends ConstraintLayout {
    public final ImageView iconView;

    public final TextView textView;

    public MoreItemView(Context context) {
        this(context, null);
    }

    public MoreItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.more_item_view, defStyleAttr, 0);
        // Index 0 is an icon resource id that falls back to ic_more. Index 1 is the label, which
        // is null when unset, and a null label sets empty text.
        int icon = typedArray.getResourceId(0, R.drawable.ic_more);
        String text = typedArray.getString(1);
        typedArray.recycle();
        // With attachToRoot true, the returned view is this view itself, so the findViewById calls
        // search its newly added children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_more_item_view, this, true);
        iconView = view.findViewById(R.id.iv_more_item);
        textView = view.findViewById(R.id.tv_more_item);
        iconView.setImageResource(icon);
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setData(Drawable src, String text) {
        iconView.setImageDrawable(src);
        textView.setText(text);
    }
}
