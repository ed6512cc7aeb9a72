/*
 * Shows a tappable selector whose label is one of popupItems and, on tap, opens a PopupWindow
 * above itself that lists those items with a check icon on the selected one. showPopup builds the
 * window lazily from popupItems and selectedIndex and then reuses it, while resetPopup drops it so
 * the next show rebuilds it. Picking a row goes through selectItem, which updates selectedIndex,
 * the label and returnListener, then hides the window. ignoreNextClick is set on each show and
 * cleared by hidePopup, and it works with onPopupTouch so that a tap on the selector itself while
 * the list is open only closes the list.
 */
package com.iflytek.sparkdoc.create.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;

import app.util.CommonUtils;
import app.util.ResultCallback;

import java.util.ArrayList;

import ui.res.CustomViewAttrIds;

/**
 * 下拉选择控件:点击后弹出选项列表
 */
public final class DownSelectorView extends ConstraintLayout {
    public CustomWeightTextView tipView;
    public CustomWeightTextView textView;
    public ResultCallback<String> returnListener;
    public String[] popupItems;
    public PopupWindow popupWindow;
    /**
     * True from showPopup until hidePopup runs or until one click has been swallowed; while it is
     * true, a click on this view is consumed instead of opening the popup.
     */
    public boolean ignoreNextClick;
    /**
     * Index into popupItems of the current choice; it must stay within the array, since
     * setPopupItems and getSelectText index with it directly.
     */
    public int selectedIndex = 0;
    /**
     * Natural height of the popup content, used to place the window so that its bottom edge sits
     * at the top of this view.
     */
    public int popupHeight;

    public DownSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.layout_down_selector_view, this);

        // Attribute index 0 is the tip text resource; -1 marks it as absent, so the tip keeps the
        // text from its layout.
        TypedArray ta = context.obtainStyledAttributes(attrs, CustomViewAttrIds.DownSelectorView);
        int textId = ta.getResourceId(0, -1);
        ta.recycle();

        // 布局初始化
        tipView = findViewById(R.id.tv_down_selector_tip);
        textView = findViewById(R.id.tv_down_selector_text);

        if (textId != -1 && tipView != null) {
            tipView.setText(textId);
        }

        setOnClickListener(v -> {
            if (ignoreNextClick) {
                ignoreNextClick = false;
                return;
            }
            showPopup();
        });

        setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        ));
        setBackgroundResource(R.drawable.selector2_item_bg);
    }

    /**
     * popupItems变更时,重置弹出窗
     */
    public final void resetPopup() {
        hidePopup();
        popupWindow = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showPopup() {
        ignoreNextClick = true;
        final int w = this.getWidth();
        final int h = this.getHeight();
        final int[] location = new int[2];
        this.getLocationOnScreen(location);

        // The window is built once and reused, with rows and check state taken from popupItems and
        // selectedIndex at this moment, so changed items only show after resetPopup.
        if (popupWindow == null) {
            View popupView = View.inflate(getContext(), R.layout.layout_popup_ll_view, null);

            LinearLayout ll = popupView.findViewById(R.id.ll_popup_container);
            View[] popupItemViews = createItemViews(popupItems, selectedIndex);

            for (int i = 0; i < popupItemViews.length; i++) {
                View childView = popupItemViews[i];
                ll.addView(childView);
                final ImageView imageView = childView.findViewById(R.id.iv_popup_item_check);

                int finalI = i;
                childView.setOnClickListener(__ -> selectItem(DownSelectorView.this, finalI, imageView, popupItemViews, __));
            }

            final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow = window;
            window.setOutsideTouchable(true);
            window.setTouchable(true);
            window.setTouchInterceptor((v, event) -> onPopupTouch(location, w, h, DownSelectorView.this, window, v, event));
            // Measuring with no constraints gives the content's height before it is shown, which
            // the y offset below needs.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            this.popupHeight = popupView.getMeasuredHeight();
        }
        if (popupWindow != null) {
            // Placed 8 dp left of the view and popupHeight above its top; for example, a view at y
            // 900 with a 300 px list shows the list from y 600 to 900.
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, location[0] - CommonUtils.dpToPx(8.0F), location[1] - popupHeight);
        }
    }

    /**
     * 设置tipview
     */
    public final void setTipText(String text) {
        CustomWeightTextView tipView = this.tipView;
        if (tipView != null) {
            tipView.setText(text);
        }
    }

    /**
     * 设置弹出items
     */
    public final void setPopupItems(String[] textArray) {
        this.popupItems = textArray;

        // An empty array is stored but leaves the label and any built popup untouched.
        if (textArray.length == 0) {
            return;
        }

        if (textView != null) {
            // The label shows the item at selectedIndex, so setDefaultIndex must be called before
            // this for the default to appear.
            textView.setText(textArray[selectedIndex]);
        }

        resetPopup();
    }

    /**
     * 设置默认索引
     */
    public final void setDefaultIndex(int index) {
        // Only stores the index; the label and an already built popup are not updated until
        // setPopupItems or resetPopup runs.
        selectedIndex = index;
    }

    /**
     * 获取已选文本
     */
    public final String getSelectText() {
        // Returns an empty string when no items have been set.
        String text = popupItems != null ? popupItems[selectedIndex] : null;
        return text != null ? text : "";
    }

    /**
     * textview一样，屏蔽点击事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch stops here, so the child text views never take it and the whole control acts
        // as one click target for the listener set in the constructor.
        return true;
    }

    /**
     * Keeps the window for reuse and clears ignoreNextClick so that the next tap opens the list
     * again.
     */
    public final void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        ignoreNextClick = false;
    }

    /**
     * 返回选中的text
     */
    public final void setOnReturnObjectListener(ResultCallback<String> returnListener) {
        this.returnListener = returnListener;
    }

    private void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Inflates one row per text, with its check icon selected only at index checked and the
     * divider hidden on the last row; an empty array yields no rows.
     */
    public final View[] createItemViews(String[] texts, int checked) {
        ArrayList<View> views = new ArrayList<>();

        for (int i = 0; i < texts.length; i++) {
            View childView = View.inflate(getContext(), R.layout.layout_popup_item_cl, null);
            CustomWeightTextView tv = childView.findViewById(R.id.tv_popup_item_text);
            ImageView imageView = childView.findViewById(R.id.iv_popup_item_check);
            View v = childView.findViewById(R.id.v_popup_item_divider);
            tv.setText(texts[i]);
            imageView.setSelected(i == checked);
            if (i == texts.length - 1) {
                v.setVisibility(View.GONE);
            }
            views.add(childView);
        }

        return views.toArray(new View[]{});
    }

    // region: 静态函数
    public static final void deselectAll(View[] items) {
        for (View v : items) {
            final ImageView imageView = v.findViewById(R.id.iv_popup_item_check);
            if (imageView.isSelected()) {
                imageView.setSelected(false);
                break;
            }
        }
    }

    /**
     * Tapping the row that is already selected does nothing and leaves the list open. Otherwise
     * the old check is cleared, the index, label and listener are updated, and the tapped row,
     * unchecked by deselectAll, gets the check before the window closes; the window is kept, so
     * the check shows on the next open.
     */
    public static final void selectItem(DownSelectorView owner, int index, ImageView imageView, View[] popupItems, View __) {
        if (owner.selectedIndex == index) {
            return;
        }

        deselectAll(popupItems);
        String text = owner.popupItems[index];
        owner.selectedIndex = index;
        owner.setText(text);

        if (owner.returnListener != null) {
            owner.returnListener.onResult(text);
        }

        imageView.setSelected(!imageView.isSelected());
        owner.hidePopup();
    }

    /**
     * Consumes only ACTION_OUTSIDE; other events return false so the rows still get their clicks.
     * Raw coordinates are screen based, matching getLocationOnScreen.
     */
    public static final boolean onPopupTouch(int[] location, int w, int h, DownSelectorView owner, PopupWindow popupWindow, View __, MotionEvent event) {
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();

        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // For a tap on the selector, e.g. (150, 530) with location (100, 500), w 200 and h 60,
            // hidePopup is skipped so ignoreNextClick stays set and the next click on the selector
            // is dropped instead of reopening the list; elsewhere, hidePopup clears the flag.
            if (x >= location[0] && x <= location[0] + w && y >= location[1] && y <= location[1] + h) {
            } else {
                owner.hidePopup();
            }

            popupWindow.dismiss();
            return true;
        }
        return false;
    }
    // endregion：静态函数
}
