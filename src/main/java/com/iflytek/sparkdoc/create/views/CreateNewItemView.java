/*
 * A vertical, centred item showing an icon above a text label. Each constructor chains down to the
 * four-argument one. That constructor reads the two resource ids from attributes into fields,
 * recycles the TypedArray, and only then inflates and binds, since initView reads those fields.
 * setImage and setText change only what is displayed afterwards. The item keeps all touches for
 * itself.
 */
package com.iflytek.sparkdoc.create.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import ui.res.CustomViewAttrIds;

public class CreateNewItemView extends LinearLayout {

    public ImageView iconView;
    public TextView textView;
    /**
     * Resource ids read from attributes; the setters below change the views but leave these fields
     * unchanged.
     */
    public int textResId;
    public int iconResId;

    public CreateNewItemView(Context context) {
        // A null AttributeSet means no attribute is found, so both defaults from readAttributes
        // apply.
        this(context, null);
    }

    public CreateNewItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateNewItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CreateNewItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // defStyleAttr is passed through so a theme style can supply the attributes; the default
        // style resource is fixed at 0.
        TypedArray a = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CreateNewItemView, defStyleAttr, 0);
        readAttributes(a);
        a.recycle();
        initView();
        // Runs after initView, so this selector replaces the plain white background set there and
        // is the one shown.
        setBackgroundResource(R.drawable.selector_create_note_press);
    }

    /**
     * Must run before initView, which reads both fields; index 1 is the text and index 0 the icon,
     * defaulting to the report string and icon.
     */
    public final void readAttributes(TypedArray a) {
        textResId = a.getResourceId(1, R.string.str_report);
        iconResId = a.getResourceId(0, R.drawable.ic_create_new_report);
    }

    public final void initView() {
        // Attaching to this means the returned view is this item itself, so the lookups search the
        // inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_create_new_item, this, true);
        // These params wrap content but are replaced if a parent sets its own params when adding
        // the item.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setBackgroundResource(android.R.color.white);
        iconView = view.findViewById(R.id.iv_src);
        textView = view.findViewById(R.id.tv_str);
        iconView.setImageResource(iconResId);
        textView.setText(textResId);
    }

    /**
     * @param drawable src
     */
    public void setImage(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /**
     * @param text show
     */
    public void setText(String text) {
        textView.setText(text);
    }

    // The item handles all touches itself; children never receive them.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
