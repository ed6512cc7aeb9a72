/*
 * Tile for a create action, showing an icon and a title read from XML attributes in a centered
 * vertical layout. It intercepts every touch, so its children never receive events and the tile
 * handles presses as one unit.
 */
package com.iflytek.sparkdoc.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import ui.res.CustomViewAttrIds;

public class HomeCreateView extends LinearLayout {
    public int titleResId;
    public int iconResId;

    public HomeCreateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeCreateView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeCreateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        //acquire attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.HomeCreateView, defStyleAttr, 0);
        // Must run before initView, which uses the resource ids read here.
        readAttributes(typedArray);
        typedArray.recycle();
        //init views
        initView();
        // Runs after initView, replacing the white background set there with the press selector.
        setBackgroundResource(R.drawable.selector_create_note_press);
    }

    public final void readAttributes(TypedArray typedArray) {
        // Index 1 gives the title and index 0 the icon; both default to the experience entry.
        titleResId = typedArray.getResourceId(1, R.string.str_experience);
        iconResId = typedArray.getResourceId(0, R.drawable.ic_create_experience);
    }

    public final void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_home_create_item, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setBackgroundResource(android.R.color.white);
        TextView iconTv = view.findViewById(R.id.tv_img);
        TextView nameTv = view.findViewById(R.id.tv_str);
        // The icon is applied as the TextView's background, not as a compound drawable.
        iconTv.setBackgroundResource(iconResId);
        nameTv.setText(titleResId);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning true sends every event, including the down event, to this view's onTouchEvent,
        // so no child can be clicked.
        return true;
    }
}
