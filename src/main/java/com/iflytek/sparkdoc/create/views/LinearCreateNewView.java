/*
 * Builds a row or column of CreateNewItemView buttons from two array resources, labels and icons
 * paired by index, and reports the tapped label through clickListener. The constructor reads the
 * attributes first and then calls buildItems, which depends on the labelArrayId, iconArrayId and
 * orientation set there.
 */
package com.iflytek.sparkdoc.create.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iflytek.sparkdoc.R;

import app.util.ClickUtils;
import app.util.StringCallback;

import ui.res.CustomViewAttrIds;

/**
 * 创建新文档:按钮组
 */
public class LinearCreateNewView extends LinearLayout {
    public int labelArrayId;
    public int iconArrayId;
    public StringCallback clickListener;

    public LinearCreateNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearCreateNewView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public LinearCreateNewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // 读取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.LinearCreateNewView);
        readAttributes(typedArray);
        typedArray.recycle();
        // 创建子视图
        buildItems();
    }

    public final void readAttributes(TypedArray typedArray) {
        // Attribute indices: 2 is the label array, 0 the icon array and 1 the orientation; the
        // first two fall back to the default create-new arrays.
        labelArrayId = typedArray.getResourceId(2, R.array.array_create_new_strs1);
        iconArrayId = typedArray.getResourceId(0, R.array.array_create_new_imgs1);
        // Orientation defaults to 0, horizontal; a negative value leaves the current orientation
        // in place.
        final int orientation = typedArray.getInt(1, 0);
        if (orientation >= 0) {
            setOrientation(orientation);
        }
    }

    /**
     * Each call appends one item per label and does not remove existing children.
     */
    public final void buildItems() {
        CreateNewItemView createNewItemView;
        setGravity(Gravity.CENTER);

        // 获取资源label与icon
        String[] strList = getResources().getStringArray(labelArrayId);
        // Icons are read at the same index as each label, so the order of the two arrays must
        // match.
        TypedArray typedArray = getResources().obtainTypedArray(iconArrayId);

        for (int i = 0; i < strList.length; i++) {
            final String label = strList[i];
            createNewItemView = new CreateNewItemView(getContext());
            // A zero size along the orientation with weight 1 splits the row or column equally among the items.
            createNewItemView.setLayoutParams(getOrientation() == VERTICAL
                    ? new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, 1.0F)
                    : new LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
            createNewItemView.setText(label);
            createNewItemView.setImage(typedArray.getDrawable(i));
            createNewItemView.setOnClickListener(new ClickUtils.ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The field is read at click time, so a listener set through
                    // setOnClickListenerByTag after construction still receives the label.
                    if (clickListener != null) {
                        clickListener.onResult(label);
                    }
                }
            });
            addView(createNewItemView);
        }
        typedArray.recycle();
    }

    public void setOnClickListenerByTag(StringCallback clickListener) {
        this.clickListener = clickListener;
    }

}
