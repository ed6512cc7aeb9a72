/*
 * Button view that shows a tip and a title from an inflated layout, with their text taken from XML
 * attributes or the setters. setEnabledAll and setSelectedAll push one state to the root and to
 * each of its three looked-up views, and setVip restyles the tip for VIP and normal users. Every
 * touch is kept by this view, so a click listener set on it by the caller handles the whole
 * button.
 */
package com.iflytek.sparkdoc.create.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;

import ui.res.CustomViewAttrIds;

/**
 * # 联网搜索按钮
 */
public final class NetDeepBtnView extends LinearLayout {
    public boolean isVip;
    public View container;
    public CustomWeightTextView tipView;
    public CustomWeightTextView titleView;

    public NetDeepBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetDeepBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layou_net_deep_btn_view, this);


        // 读取布局属性

        TypedArray ta = context.obtainStyledAttributes(attrs, CustomViewAttrIds.NetDeepBtnView);
        // Index 0 is the tip text and index 1 the title; -1 means the attribute was not given, so
        // the layout text stays.
        int tipResId = ta.getResourceId(0, -1);
        int titleResId = ta.getResourceId(1, -1);
        ta.recycle();

        container = findViewById(R.id.cl_net_deep_container);
        tipView = findViewById(R.id.tv_net_deep_tip);
        titleView = findViewById(R.id.tv_net_deep_title);

        if (tipResId != -1 && tipView != null) {
            tipView.setText(tipResId);
        }

        if (titleResId != -1 && titleView != null) {
            titleView.setText(titleResId);
        }
    }

    public final void setTipText(int resId) {
        CustomWeightTextView tipView = this.tipView;
        if (tipView != null) {
            tipView.setText(resId);
        }
    }

    public final void setTipText(String text) {
        CustomWeightTextView tipView = this.tipView;
        if (tipView != null) {
            tipView.setText(text);
        }
    }

    /**
     * Null views, from ids not found in the layout, are skipped.
     */
    public final void setViewEnabled(View v, boolean enabled) {
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    /**
     * Sets the state on this view and on container, tip and title one by one, so each of them
     * reflects it.
     */
    public final void setEnabledAll(boolean enabled) {
        setViewEnabled(this, enabled);
        setViewEnabled(container, enabled);
        setViewEnabled(tipView, enabled);
        setViewEnabled(titleView, enabled);
    }

    public final void setViewSelected(View v, boolean selected) {
        if (v != null) {
            v.setSelected(selected);
        }
    }

    public final void setSelectedAll(boolean selected) {
        setViewSelected(this, selected);
        setViewSelected(container, selected);
        setViewSelected(tipView, selected);
        setViewSelected(titleView, selected);
    }

    /**
     * 不响应onclick事件，由外层接收
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps touches away from the child text views, so they cannot consume taps
        // meant for this view.
        return true;
    }

    /**
     * 设置vip按钮
     */
    public final void setVip(boolean vip) {
        // Stores the flag for callers and restyles the tip, replacing any tip text set earlier.
        // Only the normal branch sets a disabled text color, so after switching to VIP the
        // previous disabled color remains.
        isVip = vip;
        if (tipView != null) {
            if (vip) {
                tipView.setNormalTextColor(R.color.font2_color_normal);
                tipView.setSelectedTextColor(R.color.white);
                tipView.setText(R.string.str_ai_net_vip_tip);
                tipView.setBackgroundResource(R.drawable.selector2_btn_bg_3);
            } else {
                tipView.setNormalTextColor(R.color.color2_primary_gray2);
                tipView.setSelectedTextColor(R.color.font2_color_normal);
                tipView.setDisableTextColor(R.color.color2_primary_gray7);
                tipView.setText(R.string.str_ai_net_normal_tip);
                tipView.setBackgroundResource(R.drawable.selector2_btn_bg_2);
            }
        }
    }
}
