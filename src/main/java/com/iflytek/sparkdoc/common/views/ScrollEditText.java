/*
 * An EditText meant to sit inside a scrolling parent and decide who scrolls. On each touch it asks
 * the parent not to intercept whenever its text needs more than its maximum height. On each scroll
 * change it records whether it is at the top or bottom and lets the parent intercept again at
 * either end. setMaxLength replaces all input filters with a single length filter.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;

import app.log.Logger2;

public class ScrollEditText extends AppCompatEditText {

    /**
     * These scroll-edge flags are refreshed by onScrollChanged.
     */
    public boolean atTop = true, atBottom = false;

    public static void logDebug(Object... args) {
        Logger2.log("ScrollEditText", Arrays.toString(args));
    }

    public final boolean isContentOverflowing() {
        Layout layout = getLayout();
        if (layout != null) {
            getScrollY();
            int paddingTop = getPaddingTop(); // 获取顶部padding
            // Text height is approximated as line count times line height, without padding.
            int contentHeight = layout.getLineCount() * getLineHeight() ; // 获取内容高度
            int viewHeight = getHeight(); // 获取视图高度
            int maxHeight = getMaxHeight();
            int paddingBottom = getPaddingBottom(); // 获取底部padding
            // This needs margin layout params from the parent, and they are read only for the log
            // line.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            logDebug("canScrollVertically", "viewHeight:" + viewHeight + " contentHeight:" + contentHeight + " maxHeight:" + maxHeight
                    + " paddingTop:" + paddingTop + " paddingBottom:" + paddingBottom + " marginTop:" + layoutParams.topMargin + " marginBottom:" + layoutParams.bottomMargin);
            // The +1 makes content exactly equal to maxHeight count as overflowing; for example, 5
            // lines of 40 px against a max height of 200 returns true. When no max height is set,
            // getMaxHeight returns Integer.MAX_VALUE, so the result stays false.
            return contentHeight + 1> maxHeight; // 内容高度超过最大高度
        }
        return false;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        atTop = t == 0;
        atBottom = !canScrollVertically(1);
        // Interception is disallowed only while the text is scrolled between its two ends, so the
        // parent takes over once the text reaches its top or bottom.
        getParent().requestDisallowInterceptTouchEvent(!atTop && !atBottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isContentOverflowing()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }

    public void setMaxLength(int length) {
        // 设置最大长度
        InputFilter.LengthFilter maxLengthFilter = new InputFilter.LengthFilter(length);
        // This replaces any existing filters, including ones set from XML.
        setFilters(new InputFilter[]{maxLengthFilter});
    }



    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
