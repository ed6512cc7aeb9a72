/*
 * A single-line text holder built from an inflated layout with three TextViews. Font size and
 * color from styled attributes are applied to all three. setText changes only currentTextView,
 * while oldTextView and newTextView are only styled here.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import ui.res.CustomViewAttrIds;

/**
 * Description: 仅包含单行文字
 */
public class ScrollSingleTextView extends RelativeLayout {

	public TextView currentTextView;

	public TextView oldTextView;

	public TextView newTextView;

	public int textColor;

	public ScrollSingleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollSingleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public ScrollSingleTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context, attrs, defStyleAttr, defStyleRes);
	}

	public final void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// The layout is inflated before the attributes are read. With attachToRoot true this
		// returns the view itself, so the lookups below search its new children.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_signle_text_view,
				this, true);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.ScrollSingleTextView,
				defStyleAttr, defStyleRes);
		// Index 1 is a plain integer passed to setTextSize, so it is read as sp and defaults to
		// 16. Index 0 is a color resource id, which getColor resolves into a color.
		int fontSize = typedArray.getInteger(1, 16);
		int colorRes = typedArray.getResourceId(0, R.color.color_primary_gray1);
		typedArray.recycle();
		textColor = context.getColor(colorRes);
		currentTextView = view.findViewById(R.id.sstv_currentTextView);
		oldTextView = view.findViewById(R.id.sstv_oldTextView);
		newTextView = view.findViewById(R.id.sstv_newTextView);
		currentTextView.setTextSize(fontSize);
		currentTextView.setTextColor(textColor);
		oldTextView.setTextSize(fontSize);
		oldTextView.setTextColor(textColor);
		newTextView.setTextSize(fontSize);
		newTextView.setTextColor(textColor);
	}

	public void setText(String text) {
		currentTextView.setText(text);
	}

	public void setText(int resId) {
		// This resolves the string first and then passes it on as a String, as the other overload
		// does.
		currentTextView.setText(getContext().getString(resId));
	}

}
