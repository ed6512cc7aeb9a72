/*
 * Settings row with a name, a tip, an icon, a Switch and a restricted label. XML attributes give
 * the initial texts, icon and checked state. Switch changes go to a ViewToggleListener with the
 * row as the source, and taps on the restricted label go to their own click listener. Setters
 * change the texts, the checked state and the label's visibility after inflation.
 */
package com.iflytek.sparkdoc.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;

import app.util.ViewToggleListener;

import ui.res.CustomViewAttrIds;

public class CommonDocSwitchItemView extends ConstraintLayout {
    public Switch switchView;
    public TextView restrictedView;
    public ImageView iconView;
    /**
     * Null until setOnSwitchClick is called; changes made before that are not reported.
     */
    public ViewToggleListener switchListener;
    public OnClickListener restrictedClickListener;
    public TextView tipView;
    public CustomWeightTextView nameView;

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setTip(CharSequence tip) {
        tipView.setText(tip);
    }

    public CommonDocSwitchItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonDocSwitchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public void setName(@StringRes int nameId) {
        nameView.setText(nameId);
    }

    public void setTip(@StringRes int tipId) {
        tipView.setText(tipId);
    }

    public CommonDocSwitchItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleRes is not passed to the three-argument super constructor, but it is still used
        // for the attribute lookup in initViews.
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnSwitchClick(ViewToggleListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setRestrictedClick(OnClickListener restrictedClickListener) {
        this.restrictedClickListener = restrictedClickListener;
    }

    /**
     * Switch.setChecked fires the change listener when the state actually changes, so code-driven
     * updates also reach switchListener.
     */
    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isSwitchChecked() {
        return switchView.isChecked();
    }

    public void setVisibleRestricted(boolean visible) {
        restrictedView.setVisibility(visible ? VISIBLE : GONE);
    }

    public final void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CommonDocSwitchItemView, defStyleAttr, defStyleRes);
        // Index 1 gives the name, 4 the tip, 2 the icon and 0 the initial checked state, each with
        // the default shown.
        int nameResId = typedArray.getResourceId(1, R.string.str_notification_type);
        int tipResId = typedArray.getResourceId(4, R.string.str_ai_net_tip3);
        int drawableId = typedArray.getResourceId(2, R.drawable.ic_ai_think);
        typedArray.getBoolean(3, false);
        boolean isOpen = typedArray.getBoolean(0, false);
        typedArray.recycle();
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_common_doc_switch_item, this, true);
        restrictedView = rootView.findViewById(R.id.tv_common_doc_restricted);
        nameView = rootView.findViewById(R.id.tv_common_doc_name);
        nameView.setText(nameResId);
        tipView = rootView.findViewById(R.id.tv_common_doc_tip);
        tipView.setText(tipResId);
        iconView = rootView.findViewById(R.id.iv_common_doc_tip);
        iconView.setImageResource(drawableId);
        switchView = rootView.findViewById(R.id.sw_common_doc_switch);
        // The initial state is applied before the listener is attached on the next line, so it is
        // never reported as a change.
        setSwitchChecked(isOpen);
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
        restrictedView.setOnClickListener(v -> onRestrictedClick(v));
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (switchListener != null) {
            // Reports this row, not the Switch, as the source.
            switchListener.onChanged(this, isChecked);
        }
    }

    private void onRestrictedClick(View view) {
        if (restrictedClickListener != null) {
            // Passes the tapped label view itself, unlike the switch path, which passes the row.
            restrictedClickListener.onClick(view);
        }
    }
}
