/*
 * Form row with a title, an optional required star and a content text that the caller fills in.
 * Tapping the content area reports a click to a single listener, passing the whole row as the
 * view. XML attributes set the star visibility, the title and the hint.
 */
package com.iflytek.sparkdoc.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

import ui.res.CustomViewAttrIds;

public class CommonDocSelectItemView extends ConstraintLayout {
    public TextView selectContentView;
    public TextView titleView;
    public TextView starView;
    public OnClickListener itemClickListener;

    public CommonDocSelectItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonDocSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating first lets initViews find the child ids.
        LayoutInflater.from(context).inflate(R.layout.layout_common_doc_select_item, this, true);
        initViews();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CommonDocItemView, defStyleAttr, 0);
        // Indices 8, 11 and 4 of the CommonDocItemView styleable give the star flag, title and
        // hint. The defaults are no star, the notification-type title and the select tip hint.
        boolean selectTag = typedArray.getBoolean(8, false);
        int title = typedArray.getResourceId(11, R.string.str_notification_type);
        int selectHint = typedArray.getResourceId(4, R.string.str_select_tip);
        typedArray.recycle();
        starView.setVisibility(selectTag ? VISIBLE : GONE);
        titleView.setText(title);
        selectContentView.setHint(selectHint);
    }

    public void setOnItemSelectClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setSelectContent(String content) {
        selectContentView.setText(content);
    }

    public final void initViews() {
        titleView = findViewById(R.id.tv_common_doc_name);
        starView = findViewById(R.id.tv_common_doc_star);
        selectContentView = findViewById(R.id.tv_common_doc_select_content);
        LinearLayout selectView = findViewById(R.id.ll_common_doc_select_content_container);
        // Only the inner container reacts to taps; the rest of the row does not.
        selectView.setOnClickListener(v -> dispatchClick(v));
    }

    /**
     * Passes this row rather than the tapped container, so one listener shared by several rows can
     * tell them apart. With no listener set, the tap is ignored.
     */
    private void dispatchClick(View view) {
        if(itemClickListener != null)
            itemClickListener.onClick(this);
    }

    public String getSelectContent() {
        // Returns the text only. The hint is not included, so an unfilled row gives an empty
        // string.
        return selectContentView.getText().toString();
    }
}
