/*
 * A card item showing an icon, a title, a tip line and a "new" badge. The constructors chain down
 * to the four-argument one. That one reads three resource ids into fields, recycles the
 * TypedArray, then inflates the layout and binds those ids, so readAttributes must precede
 * initView. The public setters change the displayed views afterwards, each skipping its work when
 * the view is absent. Touches are kept by the item itself.
 */
package com.iflytek.sparkdoc.create.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;

import ui.res.CustomViewAttrIds;

public final class DeepCreate2ItemView extends LinearLayout {
    public ImageView iconView;
    /**
     * Each resource-id field holds the attribute value read at construction; the setters do not
     * update these fields.
     */
    public int iconResId;

    public CustomWeightTextView titleView;
    public int titleResId;

    public TextView tipView;
    public int tipResId;
    public ImageView newTipView;

    public DeepCreate2ItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // defStyleAttr lets a theme style provide the attributes; defStyleRes is passed to the
        // super constructor but not to this lookup.
        TypedArray a = context.obtainStyledAttributes(attrs, CustomViewAttrIds.DeepCreate2ItemView, defStyleAttr, 0);
        readAttributes(a);
        a.recycle();
        initView();
    }

    public DeepCreate2ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DeepCreate2ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void readAttributes(TypedArray a) {
        // Index 1 is the title string, 2 the tip string and 0 the icon, each falling back to its
        // own default resource when unset.
        this.titleResId = a.getResourceId(1, R.string.str_experience);
        this.tipResId = a.getResourceId(2, R.string.str_experience_tip);
        this.iconResId = a.getResourceId(0, R.drawable.ic_create_new_common_doc2);
    }

    public final void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_deep_create_item_view_view, this, true);
        // The badge is only looked up here; whether it shows is decided later by setNewTipVisible.
        newTipView = view.findViewById(R.id.iv_new_tip);
        iconView = view.findViewById(R.id.iv_img);
        titleView = view.findViewById(R.id.tv_str);
        tipView = view.findViewById(R.id.tv_tip);

        // Each binding is skipped if its view id is missing from the layout, so construction does
        // not fail.
        if (iconView != null) {
            iconView.setImageResource(iconResId);
        }
        if (titleView != null) {
            titleView.setText(titleResId);
        }
        if (tipView != null) {
            tipView.setText(tipResId);
        }
    }

    /**
     * Replaces only the shown image; iconResId still holds the attribute value.
     */
    public final void setImage(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }

    /**
     * The String overload sets literal text, while the int overload below treats its argument as a
     * string resource id.
     */
    public final void setText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public final void setTipText(String text) {
        if (tipView != null) {
            tipView.setText(text);
        }
    }

    /**
     * Passing a number meant as text to this overload makes it look up that number as a resource
     * id.
     */
    public final void setText(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public final void setTipText(int resId) {
        if (tipView != null) {
            tipView.setText(resId);
        }
    }

    public final void setNewTipVisible(boolean show) {
        if (newTipView != null) {
            // GONE rather than INVISIBLE, so a hidden badge takes no layout space and neighbouring
            // views close up.
            newTipView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    // The item handles all touches itself; children never receive them.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
