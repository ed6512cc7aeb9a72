/*
 * A LinearLayout that reads one integer style attribute into tag when it is inflated. It also
 * stores a StringCallback handed to setOnClickListenerByTag in the public listener field.
 */
package com.iflytek.sparkdoc.material.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.util.StringCallback;

import ui.res.CustomViewAttrIds;

public class MaterialTextViewLinearView extends LinearLayout {

    public StringCallback listener;

    public int tag = 8;

    public MaterialTextViewLinearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialTextViewLinearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.MaterialTextViewLinearView);

        // Reads index 0 of the styleable array. When the attribute is absent, the field's initial
        // value of 8 is kept.
        tag = typedArray.getInteger(0, tag);

        typedArray.recycle();
    }

    public void setOnClickListenerByTag(StringCallback listener){
        this.listener = listener;
    }

}
