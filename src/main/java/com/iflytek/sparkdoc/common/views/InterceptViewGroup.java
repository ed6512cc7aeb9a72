/*
 * A FrameLayout that can take every touch event away from its children: while shouldIntercept is
 * on, onInterceptTouchEvent claims each event, so the children never see it and this view handles
 * it. Both flags come from styled attributes at construction, and setShouldIntercept can switch
 * interception later.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import ui.res.CustomViewAttrIds;

public final class InterceptViewGroup extends FrameLayout {

	public boolean shouldIntercept;

	public boolean clickable;

	public InterceptViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				CustomViewAttrIds.InterceptViewGroup, defStyleAttr, 0);
		// Index 1 of the attribute array feeds shouldIntercept and index 0 feeds clickable, and
		// both default to false when unset.
		shouldIntercept = typedArray.getBoolean(1, false);
		clickable = typedArray.getBoolean(0, false);
		typedArray.recycle();
		// The empty listener makes the view clickable, so it consumes taps instead of passing them
		// to views behind it.
		if (clickable) {
			// no-op listener so the view consumes clicks
			setOnClickListener(view -> {
			});
		}
	}

	public final void setShouldIntercept(boolean shouldIntercept) {
		this.shouldIntercept = shouldIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.shouldIntercept) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public InterceptViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
}
