/*
 * An info tile that shows an icon, a title and a content string. The icon and title come from XML
 * attributes; the content is set at runtime through setDocContent. Every constructor ends in
 * initAttributes, which reads the attributes, inflates the layout into this view and caches the
 * three child views.
 */
package com.iflytek.sparkdoc.mine.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

import ui.res.CustomViewAttrIds;

public class MineDocInfoView extends ConstraintLayout {

    public ImageView iconView;
    public TextView titleView;

    public TextView contentView;

    public MineDocInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MineDocInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    /**
     * ConstraintLayout 1.1 has no four-argument constructor; defStyleRes still reaches the
     * attributes.
     */
    public MineDocInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDocContent(String value) {
        contentView.setText(value);
    }

    public final void initAttributes(Context context, AttributeSet attrs,
                                int defStyle, int defStyleRes) {

        TypedArray typedArray = context
                .obtainStyledAttributes(
                        attrs,
                        CustomViewAttrIds.MineDocInfoView,
                        defStyle,
                        defStyleRes);

        // These defaults are used when the XML sets no icon or title; index 0 is the icon and
        // index 1 the title.
        int defaultIcon = R.drawable.ic_mine_doc_lastweek_pages;
        int defaultTitle = R.string.str_mine_doc_lastweek_pages;

        int iconId = typedArray
                .getResourceId(0, defaultIcon);

        int titleId = typedArray
                .getResourceId(1, defaultTitle);

        // Recycled before inflating; the ids read above remain valid as plain ints.
        typedArray.recycle();

        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_mine_doc_info_view, this, true);

        iconView = view.findViewById(R.id.iv_doc_icon);
        titleView = view.findViewById(R.id.tv_doc_title);
        contentView = view.findViewById(R.id.tv_doc_content);

        iconView.setImageResource(iconId);
        titleView.setText(titleId);

        // Wrap-content params of the base ViewGroup type are set on every construction, including
        // inflation from XML.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }
}
