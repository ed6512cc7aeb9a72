/*
 * A LinearLayout that wraps a RadioButton label and four optional icons, one per side, set up from
 * XML attributes. At most one icon is shown: the first of top, bottom, left and right that has a
 * resource. The RadioButton is padded on that side by a dp amount from the attributes. When the
 * button's checked state changes, the listener copies it into the selected state of all four icons
 * and of this view, so selector drawables can follow it. Touches never reach the inner
 * RadioButton, so checking happens through setChecked.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;

import ui.res.CustomViewAttrIds;

public class CustRadioTextView extends LinearLayout {

    public RadioButton radioButton;
    public ImageView topIcon;
    public ImageView bottomIcon;
    public ImageView rightIcon;
    public ImageView leftIcon;

    public CustRadioTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustRadioTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_cust_radio_view, this);

        // styled
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CustRadioTextView);
        // -1 means "no resource"; in that case the raw attribute string is used, and it can be
        // null when the attribute is absent.
        int resName = typedArray.getResourceId(6, -1);
        String defName = resName == -1 ? typedArray.getString(6) : context.getString(resName);
        // The default size is 12 dp converted to pixels, and the value is applied below in pixel
        // units.
        float nameSize = typedArray.getDimension(9, CommonUtils.dpToPx(12));
        boolean isBold = typedArray.getBoolean(8, false);
        int textColor = typedArray.getResourceId(7, R.color.selector_color_text);
        int background = typedArray.getResourceId(0, -1);
        // Read as a plain integer and treated as dp when applied as padding.
        int backgroundPadding = typedArray.getInt(3, 0);
        int topIconRes = typedArray.getResourceId(5, -1);
        int bottomIconRes = typedArray.getResourceId(1, -1);
        int leftIconRes = typedArray.getResourceId(2, -1);
        int rightIconRes = typedArray.getResourceId(4, -1);
        typedArray.recycle();

        // 初始化
        radioButton = findViewById(R.id.tv_radio_name);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
        if (isBold) {
            radioButton.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        // The lambda reads the icon fields when it runs, not now, so it sees the views assigned a
        // few lines below.
        radioButton.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            bottomIcon.setSelected(isChecked);
            topIcon.setSelected(isChecked);
            leftIcon.setSelected(isChecked);
            rightIcon.setSelected(isChecked);
            setSelected(isChecked);
        });
        radioButton.setText(defName);
        // textColor is the id of a color state list, so the text color can change with the checked
        // state.
        radioButton.setTextColor(context.getColorStateList(textColor));
        topIcon = findViewById(R.id.iv_radio_top);
        bottomIcon = findViewById(R.id.iv_radio_bottom);
        rightIcon = findViewById(R.id.iv_radio_right);
        leftIcon = findViewById(R.id.iv_radio_left);

        // All icons start hidden, so only the one chosen below becomes visible.
        hideIcons();

        // Example: with both top and left icons set, only the top icon shows and the button gets
        // top padding.
        if (topIconRes != -1) {
            setIcon(topIconRes, topIcon);
            radioButton.setPadding(0, CommonUtils.dpToPx(backgroundPadding), 0, 0);
        } else if (bottomIconRes != -1) {
            setIcon(bottomIconRes, bottomIcon);
            radioButton.setPadding(0, 0, 0, CommonUtils.dpToPx(backgroundPadding));
        } else if (leftIconRes != -1) {
            setIcon(leftIconRes, leftIcon);
            radioButton.setPadding(CommonUtils.dpToPx(backgroundPadding), 0, 0, 0);
        } else if (rightIconRes != -1) {
            setIcon(rightIconRes, rightIcon);
            radioButton.setPadding(0, 0, CommonUtils.dpToPx(backgroundPadding), 0);
        }

        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);

        if (background != -1) {
            setBackgroundResource(background);
        }
    }

    public final void hideIcons() {
        topIcon.setVisibility(GONE);
        bottomIcon.setVisibility(GONE);
        rightIcon.setVisibility(GONE);
        leftIcon.setVisibility(GONE);
    }

    public final void setIcon(int iconRes, ImageView icon) {
        // With -1 the icon is left untouched and stays hidden.
        if (iconRes != -1) {
            icon.setImageResource(iconRes);
            icon.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps touches away from the inner RadioButton, so tapping does not toggle
        // it; callers change the state with setChecked, which still fires the listener above.
        return true;
    }

    /**
     * 设置字体
     *
     * @param isBold 是否粗体
     */
    public void setBold(boolean isBold) {
        Typeface typeface = Typeface.create(Typeface.DEFAULT,
                isBold ? Typeface.BOLD : Typeface.NORMAL);
        radioButton.setTypeface(typeface);
    }

    /**
     * 设置选中
     *
     * @param checked 是否选中
     */
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    /**
     * 设置文字大小
     *
     * @param fontSize 文字大小
     */
    public void setSize(int fontSize) {
        // fontSize is taken as dp and converted to pixels before being set in pixel units, which
        // matches the constructor's units.
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(fontSize));
    }
}
