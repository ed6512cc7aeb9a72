/*
 * EditText that decides, on each scroll change and touch, whether its parent may intercept the
 * gesture. onScrollChanged lets the parent intercept only when the text is at its top or bottom.
 * onTouchEvent blocks interception whenever the text is taller than the view minus 30dp.
 */
package com.iflytek.sparkdoc.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.iflytek.sparkdoc.utils.Utils;

/**
 * 让EditText能在RecyclerViewItem中滑动的自定义View, 只适合在文本内容未滑动到顶部和底部时有效
 */
public class ScrollEditText extends AppCompatEditText {
    //判断文本内容滚动到顶部标志
    private boolean mIsScrollAtTop = true;
    //判断文本内容滚动到底部标志
    private boolean mIsScrollAtBottom = false;
    private float startY;

    public ScrollEditText(Context context) {
        super(context);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 文本总高度是否超过控件高度减去30dp
     */
    private boolean canScrollVertically() {
        // The layout is null before the text has been laid out, and in that case the view reports
        // that it cannot scroll.
        Layout layout = getLayout();
        if (layout != null) {
            int scrollY = getScrollY();
            int lineHeight = getLineHeight();
            // Text height is estimated as line height times line count. For example, 10 lines at
            // 40px give 400px, which counts as scrollable in a 420px view on a screen where 30dp
            // is 90px.
            int certer = lineHeight * layout.getLineCount();
            if (certer > getHeight() - Utils.dp2px(30)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        //get the status of the text view
        mIsScrollAtTop = t == 0;
        //检测是否会滑动
        mIsScrollAtBottom = !canScrollVertically(1);
        // Parent interception stays blocked only while the text is scrolled somewhere between its
        // two ends.
        boolean flag = !mIsScrollAtTop && !mIsScrollAtBottom;
        //declare the message will dispose by EditText self
        getParent().requestDisallowInterceptTouchEvent(flag);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScrollVertically()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // The interception choice is set before the editor handles the event, so it already
        // applies to this gesture.
        return super.onTouchEvent(event);
    }
}
