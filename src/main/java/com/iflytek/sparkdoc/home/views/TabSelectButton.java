/*
 * Builds a tab button by inflating view_tab_btn into itself, with a title, an icon and a
 * background that switch between a normal and a selected look. The constructors all end in init,
 * which reads the icon, text and initial-state attributes and applies them; setSelect and setText
 * use the views init finds, so they work only after it has run.
 */
package com.iflytek.sparkdoc.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;

import ui.res.CustomViewAttrIds;

public class TabSelectButton extends FrameLayout {
    public TextView tvTitle;
    public LinearLayout btnRoot;
    public ImageView ivIcon;

    /*普通状态下左侧图标*/
    public int iconNormalImg;
    /*选中状态下左侧图标*/
    public int iconSelectedImg;

    public TabSelectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public TabSelectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);

    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        TypedArray a = context.obtainStyledAttributes(attrs, CustomViewAttrIds.TabSelectButton, defStyleAttr, defStyleRes);

        // Both icons fall back to the same drawable, so without these attributes the icon does not
        // change on selection.
        iconNormalImg = a.getResourceId(0, R.drawable.ic_tab_manuscript_content);
        iconSelectedImg = a.getResourceId(2,R.drawable.ic_tab_manuscript_content);
        boolean isSelect = a.getBoolean(1, false);
        String tabTxt = a.getString(3);

        // TypedArray用完需要recycle
        a.recycle();

        // The layout is attached to this FrameLayout, so the findViewById calls below search its
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_tab_btn, this, true);
        tvTitle = findViewById(R.id.btn_tv);
        ivIcon = findViewById(R.id.btn_iv);
        btnRoot = findViewById(R.id.btn_root);

        setText(tabTxt);
        setSelect(isSelect);
    }

    public void setSelect(boolean isSelect){
        // Colours are resolved through the application context rather than this view's context.
        tvTitle.setTextColor(isSelect ?  CommonUtils.getApplication().getColor(R.color.font_color_siyuan):CommonUtils.getApplication().getColor(R.color.note_tool_color22));
        btnRoot.setBackgroundResource(isSelect ?  R.drawable.bg_tab_manuscript_select :R.drawable.bg_tab_manuscript);
        ivIcon.setImageResource(isSelect ? iconSelectedImg : iconNormalImg);
    }

    public void setText(String text){
        tvTitle.setText(text);
    }
}
