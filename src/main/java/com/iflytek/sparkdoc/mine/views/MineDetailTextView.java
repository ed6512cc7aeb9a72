/*
 * A detail row with a key label and a right side that shows a value text, a photo, an arrow or a
 * switch, chosen by XML attributes. bindViews caches the child views from the inflated layout,
 * then the constructor sets their visibility, and the setters write into those cached views. In
 * switch mode, checked changes flow through checkedChangeListener to switchClickListener, with
 * this row passed as the view.
 */
package com.iflytek.sparkdoc.mine.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.BindingImageView;

import app.util.ViewToggleListener;

import ui.res.CustomViewAttrIds;

public class MineDetailTextView extends ConstraintLayout {

    public ViewToggleListener switchClickListener;
    public TextView keyView;
    public TextView valueView;
    public BindingImageView photoView;
    public ImageView arrowView;
    public Switch switchView;
    /**
     * When true, the row shows a switch and lets touches through. When false, it intercepts all
     * touches, so the row acts as one clickable item.
     */
    public final boolean interceptClicks;
    /**
     * Initialized before the constructor body runs, so it is non-null when it is registered on the
     * switch.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = (button, isChecked) -> {
        onSwitchChanged(button, isChecked);
    };

    /**
     * 设置值
     */
    public void setText(String text) {
        if (valueView != null) {
            valueView.setText(text);
        }
    }

    public void setText(int textId) {
        if (valueView != null) {
            valueView.setText(textId);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns false in switch mode so the switch gets the touch; otherwise children never see
        // touches.
        return !interceptClicks;
    }

    private void onSwitchChanged(CompoundButton button, boolean isChecked) {
        if (switchClickListener != null) {
            switchClickListener.onChanged(this, isChecked);
        }
    }

    /**
     * 设置开关状态
     */
    public void setChecked(boolean isOpen) {
        // Acts only in switch mode. CompoundButton fires its checked listener when the state
        // actually changes, so a programmatic change also reaches switchClickListener.
        if (switchView != null && switchView.getVisibility() == VISIBLE) {
            switchView.setChecked(isOpen);
        }
    }

    public void setOnSwitchClick(ViewToggleListener listener) {
        switchClickListener = listener;
    }

    public void setPhotoUrl(String urlStr) {
        if (photoView != null) {
            BindingImageView.loadImage(photoView, urlStr, true);
        }
    }


    public final void bindViews(View view) {
        arrowView = view.findViewById(R.id.iv_mine_detail_right);
        switchView = view.findViewById(R.id.sw_mine_detail_right);
        keyView = view.findViewById(R.id.tv_mine_detail_key);
        valueView = view.findViewById(R.id.tv_mine_detail_value);
        photoView = view.findViewById(R.id.biv_mine_detail_img);
    }

    public MineDetailTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineDetailTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.layout_mine_detail_view, this, true);


        // Must run before the attribute handling below, which uses every cached view.
        bindViews(view);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                CustomViewAttrIds.MineDetailTextView, defStyleAttr, 0);
        // Indices: 0 is photo mode (off by default), 1 is the title (phone type string by
        // default), 2 is arrow shown (on by default), 3 is switch mode (off by default).
        boolean isPhoto = typedArray.getBoolean(0, false);
        boolean isShowRight = typedArray.getBoolean(2, true);
        interceptClicks = typedArray.getBoolean(3, false);
        int titleId = typedArray.getResourceId(1, R.string.type_tel);
        typedArray.recycle();


        if (isPhoto) {
            photoView.setVisibility(VISIBLE);
        } else {
            valueView.setVisibility(VISIBLE);
        }

        // Switch mode overrides the value choice made above: the value text is hidden even if it
        // was just made visible, and no press background is set.
        if (interceptClicks) {
            arrowView.setVisibility(GONE);
            switchView.setVisibility(VISIBLE);
            valueView.setVisibility(GONE);
            switchView.setOnCheckedChangeListener(checkedChangeListener);
        } else {
            setBackgroundResource(R.drawable.selector_item_press);
            switchView.setVisibility(GONE);
            arrowView.setVisibility(isShowRight ? VISIBLE : GONE);
        }
        keyView.setText(titleId);
    }

}
