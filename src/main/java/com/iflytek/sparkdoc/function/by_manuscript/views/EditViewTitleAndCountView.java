/*
 * A titled single input field with a character counter and a clear button, configured from XML
 * attributes for title, hint, star, bold, max count and line range. One TextWatcher ties them
 * together: each change first notifies the optional itemListener, then rewrites the counter and
 * shows the clear button only while there is text. The parent reads and writes the text through
 * getEditContent and setEditContent, and can clear focus or detach the watcher.
 */
package com.iflytek.sparkdoc.function.by_manuscript.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.ScrollEditText;

import ui.res.CustomViewAttrIds;

/**
 * 编辑视图组合，包含编辑框标题、编辑框和字数文本
 */
public class EditViewTitleAndCountView extends ConstraintLayout {

    public TextView titleView;
    public ScrollEditText contentEdit;
    public TextView countView;
    public View clearButton;

    /**
     * Read from the max-count attribute (default 50) and used both for the input filter and as the
     * counter's denominator.
     */
    public int maxLength;
    public OnClickListener itemListener;

    public final TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 不处理
        }

        // Runs before afterTextChanged, so the listener sees the new text before the counter is
        // refreshed.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 通知外部监听（如果存在）
            if (itemListener != null) {
                itemListener.onClick(EditViewTitleAndCountView.this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s.length();

            // 更新计数文本
            countView.setText(formatCount(len));

            // 更新清除按钮的可见性
            clearButton.setVisibility(len > 0 ? VISIBLE : GONE);
        }
    };

    public EditViewTitleAndCountView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EditViewTitleAndCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.layout_edit_view_title_and_count, this);

        // 读取 xml 属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.EditViewTitleAndCountView);
        boolean isStar = typedArray.getBoolean(CustomViewAttrIds.EditViewTitleAndCountView_etcv_star, false);
        boolean isTitleBold = typedArray.getBoolean(CustomViewAttrIds.EditViewTitleAndCountView_etcv_bold, true);
        int titleRes = typedArray.getResourceId(CustomViewAttrIds.EditViewTitleAndCountView_etcv_title, com.iflytek.sparkdoc.R.string.title);
        // -1 marks that no placeholder attribute was given, so no hint is set.
        int hintRes = typedArray.getResourceId(CustomViewAttrIds.EditViewTitleAndCountView_etcv_placeholder, -1);
        maxLength = typedArray.getInt(CustomViewAttrIds.EditViewTitleAndCountView_etcv_max_count, 50);
        int minLines = typedArray.getInt(CustomViewAttrIds.EditViewTitleAndCountView_etcv_min_lines, 1);
        int maxLines = typedArray.getInt(CustomViewAttrIds.EditViewTitleAndCountView_etcv_max_lines, 1);
        typedArray.recycle();

        // 绑定视图
        View star = findViewById(R.id.etcv_title_star);
        star.setVisibility(isStar ? VISIBLE : GONE);

        titleView = findViewById(R.id.etcv_title);
        titleView.setText(titleRes);
        setTitleTextBold(isTitleBold);

        contentEdit = findViewById(R.id.etcv_content);
        // One line fixes the height to a single line height. Otherwise the height ranges between
        // minLines and maxLines line heights, e.g. 2 and 4 lines of 40px give 80 to 160px.
        if (maxLines == 1) {
            contentEdit.setSingleLine(true);
            contentEdit.setMinHeight(contentEdit.getLineHeight());
            contentEdit.setMaxHeight(contentEdit.getLineHeight());
        } else {
            contentEdit.setMaxHeight(maxLines * contentEdit.getLineHeight());
            contentEdit.setMinHeight(minLines * contentEdit.getLineHeight());
        }

        if (hintRes != -1) {
            contentEdit.setHint(hintRes);
        }

        // Replaces any filters already on the field; with a max of 0 or less no filter is added,
        // but the counter still shows e.g. "3/0".
        applyLengthFilter(contentEdit, maxLength);

        countView = findViewById(R.id.etcv_count);
        countView.setText(formatCount(0));

        // 清除按钮与监听
        clearButton = findViewById(R.id.etcv_clear);
        clearButton.setOnClickListener(this::onClearClick);

        // 添加 watcher
        contentEdit.addTextChangedListener(contentWatcher);

        // 背景设置
        setBackgroundResource(R.drawable.shape_white_radius_8);
    }

    /**
     * 点击清除按钮时清空内容。
     */
    private void onClearClick(View view) {
        // Setting empty text fires the watcher, which resets the counter, hides the button and
        // notifies the listener.
        contentEdit.setText("");
    }

    /**
     * 设置标题文本是否加粗
     */
    private void setTitleTextBold(boolean isBold) {
        if (titleView != null) {
            Typeface typeface = Typeface.create(
                    Typeface.DEFAULT, isBold ? Typeface.BOLD : Typeface.NORMAL
            );
            titleView.setTypeface(typeface);
        }
    }

    /**
     * Plain concatenation with no locale formatting, e.g. 12 with max 50 gives "12/50".
     */
    public final String formatCount(int len) {
        return len + "/" + maxLength;
    }

    public final void applyLengthFilter(EditText editText, int max) {
        if (max <= 0) return;
        InputFilter filter = new InputFilter.LengthFilter(max);
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * 取消监听，避免 Watcher 泄露
     */
    public void unbindListeners() {
        if (contentEdit != null) {
            contentEdit.removeTextChangedListener(contentWatcher);
        }
    }

    /**
     * Returns "" rather than null when the field or its text is missing, so callers only check the
     * length.
     */
    public String getEditContent() {
        if (contentEdit != null && contentEdit.getText() != null) {
            return contentEdit.getText().toString();
        }
        return "";
    }

    public void setEditContent(String content) {
        if (contentEdit != null) {
            contentEdit.setText(content);
        }
    }

    public void setItemEditTextListener(OnClickListener listener) {
        this.itemListener = listener;
    }

    public void clearContentFocus() {
        // Clears focus only if the field has it; the keyboard itself is not hidden here.
        if (contentEdit != null && contentEdit.hasFocus()) {
            contentEdit.clearFocus();
        }
    }
}
