/*
 * A settings row with an optional left icon, a title, an optional right selection icon and a
 * divider, configured from XML attributes. It swallows all touches, so the whole row acts as one
 * pressable item.
 */
package com.iflytek.sparkdoc.mine.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

import ui.res.CustomViewAttrIds;

public class ItemMineTextView extends ConstraintLayout {

    public final TextView titleView;
    /**
     * Fixed at construction from XML; no setter shows or hides the selection icon later.
     */
    public final boolean showSelectIcon;
    public final ImageView leftIcon;
    public final ImageView selectIcon;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always intercepting means child views never receive touch events. Clicks land on this
        // view, which shows the press selector background.
        return true;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public ItemMineTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ItemMineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        // Attaches the row layout to this view, so the findViewById calls below search inside it.
        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_item_mine_view,this,true);
        int titleResId = R.string.delete;
        int titleImgId = R.drawable.ic_delete_circle;
        boolean isSplitVisible = true;
        boolean isShowLeft = true;

        // Styleable indices: 0 is divider visibility (shown by default), 1 is title text (delete
        // string by default), 2 is the left icon (delete-circle drawable by default), 3 is left
        // icon visibility (shown by default), 4 is selection icon visibility (hidden by default).
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                CustomViewAttrIds.ItemMineTextView,defStyleAttr,0);
        showSelectIcon = typedArray.getBoolean(4,false);
        isShowLeft = typedArray.getBoolean(3,isShowLeft);
        isSplitVisible = typedArray.getBoolean(0,isSplitVisible);
        titleImgId = typedArray.getResourceId(2,titleImgId);
        titleResId = typedArray.getResourceId(1,titleResId);
        typedArray.recycle();

        titleView = findViewById(R.id.tv_item_mine_name);

        findViewById(R.id.v_split).setVisibility(isSplitVisible ? VISIBLE : GONE);

        leftIcon = findViewById(R.id.iv_item_mine_left);
        selectIcon = findViewById(R.id.iv_item_mine_right);

        selectIcon.setVisibility(showSelectIcon ? VISIBLE : GONE);
        leftIcon.setVisibility(isShowLeft ? VISIBLE : GONE);
        titleView.setText(titleResId);
        leftIcon.setImageResource(titleImgId);
        setBackgroundResource(R.drawable.selector_item_press);
    }


}
