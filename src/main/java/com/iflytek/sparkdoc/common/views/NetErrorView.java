/*
 * A centered vertical error panel with a retry button. Button clicks pass through
 * DelayedClickListener and then onRetryClick. That method forwards to the listener stored by
 * setOnClickListener only when a listener exists and CommonUtils.checkNetwork returns true.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;

import app.util.DelayedClickListener;

/**
 * Description : 网络异常提示
 */
public class NetErrorView extends LinearLayout {

	public OnClickListener clickListener;

	public NetErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public NetErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
	}

	private void onRetryClick(View view) {
		if (clickListener != null && CommonUtils.checkNetwork()) {
			clickListener.onClick(view);
		}
	}

	public final void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_net_error_view, this, true);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		view.findViewById(R.id.net_error_retry).setOnClickListener(DelayedClickListener.wrap(this::onRetryClick));
	}

	/**
	 * 点击操作
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// This is overridden to store the listener rather than attach it to this view. Taps on the
		// panel itself therefore do nothing, and only the retry button reaches the listener.
		this.clickListener = listener;
	}
}
