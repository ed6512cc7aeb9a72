/*
 * Lays out a set of tappable text chips that fill a row left to right and wrap onto new rows when
 * the width runs out, with optional single selection. The constructor calls initAttributes, which
 * reads style attributes and a string array, then createItemViews builds one TextView per string
 * and applies the initial selection through setSelectedStr. onMeasure and onLayout each walk the
 * children with their own wrap test, so changing one means checking the other. Taps go through
 * onItemClick, which restyles the chips before calling the listener given to setClickListener.
 */
package com.iflytek.sparkdoc.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;

import ui.res.CustomViewAttrIds;

/**
 * 描述：流式布局ViewGroup（FlowLayout）,按照顺序，填满一行，然后开始下一行填满一行然后自动换行。
 */
public class LinearTextView extends LinearLayout {

    /**
     * 文字
     */
    public String[] texts;
    /**
     * 绘图ICON与文字之间的间距
     */
    public int drawablePadding = 0;
    public String selectedStr;
    /**
     * Child index of the selected chip, or -1 before any match; setSelectedStr leaves it unchanged
     * when no chip matches, so it can keep an older index.
     */
    public int selectedIndex = -1;

    public View.OnClickListener clickListener;

    /**
     * Held in dp (the attribute value doubled, 16 by default) and converted with dpToPx at each
     * use, both as the gap after each chip and in the wrap tests.
     */
    public int itemSpacing;
    public int lineSpacing;

    public boolean selectable = false;
    /**
     * Picks the chip backgrounds: 6 and 8 have their own shapes, and every other value, including
     * the default 16, uses the plain ones.
     */
    public int tabStyle;

    /*TextView是否显示图标*/
    public boolean showIcon = false;

    public LinearTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle, 0);
    }

    /**
     * With no listener set, a tap does nothing, not even a selection change. When selectable and a
     * different chip is tapped, selectedIndex and the styles change before the listener runs, so
     * it sees the new index; tapping the selected chip only calls the listener.
     */
    private void onItemClick(int position, TextView tv, View view) {
        if (clickListener != null) {
            if (selectable && selectedIndex != position) {
                selectedIndex = position;
                updateSelection(tv);

                clickListener.onClick(view);
            } else {
                clickListener.onClick(view);
            }
        }
    }

    /**
     * 获取tabStyle对应的normal tab的背景图资源id
     *
     * @return tab背景图资源id
     */
    private int getNormalBgDrawable() {
        switch (tabStyle) {
            case 6:
                return R.drawable.shape2_item_tab_normal6;
            case 8:
                return R.drawable.shape2_item_tab_normal8;
            default:
                return R.drawable.shape_item_tab_normal;
        }
    }

    /**
     * 获取tabStyle对应的选中状态的背景图资源id
     *
     * @return tab背景图资源id
     */
    private int getSelectBgDrawable() {
        switch (tabStyle) {
            case 6:
                return R.drawable.shape2_item_tab_select6;
            case 8:
                return R.drawable.shape2_item_tab_select8;
            default:
                return R.drawable.shape_item_tab_select;
        }
    }

    /**
     * Appends chips to whatever children already exist, so rebuilding goes through setTexts, which
     * clears them first; texts must not be null. Chips get no background here; the closing
     * setSelectedStr call gives every chip its normal or selected style.
     */
    public final void createItemViews() {
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            String text = texts[i];
            final TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setText(text);
            textView.setGravity(Gravity.START);
            textView.setTextSize(12);
            if(showIcon){
                drawablePadding = CommonUtils.dpToPx(4);
                textView.setCompoundDrawablePadding(drawablePadding);
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_prev_hot, 0, 0, 0);
            }
            textView.setPadding(CommonUtils.dpToPx(16), CommonUtils.dpToPx(5), CommonUtils.dpToPx(16), CommonUtils.dpToPx(5));

            textView.setOnClickListener(view -> onItemClick(position, textView, view));

            addView(textView);
        }
        setSelectedStr(selectedStr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, CustomViewAttrIds.LinearTextView, defStyle, defStyleRes);

        // 从布局文件中获取文字
        int textsId = a.getResourceId(6, R.array.array_texts_notification_pre5);
        // 从布局文件中获取默认选中文字
        int textSelectId = a.getResourceId(3, R.string.str_default);
        // 从布局文件中获取是否可以选中属性
        selectable = a.getBoolean(2, false);
        //是否显示图标
        showIcon = a.getBoolean(1, true);
        // 从布局文件中获取Item内部间距
        itemSpacing = a.getInt(5, 8) * 2;
        // 从布局文件中获取Item行距
        lineSpacing = a.getInt(4, 12);
        tabStyle = a.getInt(0, 16);

        // TypedArray用完需要recycle
        a.recycle();

        // Only selectable views load a default selection; otherwise selectedStr stays null and
        // every chip is styled as normal.
        if (selectable) {
            //有选中状态时获取布局文件中的默认选中文字
            selectedStr = context.getString(textSelectId);
        }
        //设置默认文字
        texts = context.getResources().getStringArray(textsId);

        // 必须设置水平方向，否则无法自动换行
        setOrientation(HORIZONTAL);
        //必须设置垂直居中
        setGravity(Gravity.CENTER_VERTICAL);
        // 初始化所有的Item
        createItemViews();
    }

    /***
     * 设置默认tab样式
     * @param tv tab对应的textView
     */
    public final void setNormalStyle(TextView tv) {
        tv.setBackgroundResource(getNormalBgDrawable());
        tv.setTextColor(getContext().getColor(R.color.color2_primary_gray1));//设置文字颜色
    }

    /***
     * 设置选中tab样式
     * @param tv tab对应的textView
     */
    public final void setSelectedStyle(TextView tv) {
        tv.setBackgroundResource(getSelectBgDrawable());
        tv.setTextColor(getContext().getColor(R.color.font2_color_normal));//设置文字颜色
    }

    /**
     * 更新选中tab
     *
     * @param seltv 选中的元素所对应的TextView
     */
    public final void updateSelection(TextView seltv) {
        if (!selectable) {
            return;
        }
        final int count = getChildCount();
        // Every child is cast to TextView, so only chips from createItemViews may be added. The
        // tapped chip is matched by identity, so chips with the same text still select just one.
        for (int i = 0; i < count; i++) {
            final TextView tv = (TextView) getChildAt(i);
            if (tv == seltv) {
                setSelectedStyle(tv);
            } else {
                setNormalStyle(tv);
            }
        }
    }

    /**
     * x is the width used on the current row, including the gap added after each placed chip; y is
     * the current row's top.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;// 当前行已占用的宽度
        int y = 0;// 当前行的顶部位置
        // 获取当前ViewGroup的宽度
        MarginLayoutParams mglp = (MarginLayoutParams) this.getLayoutParams();
        int selfWidth = getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) childView.getLayoutParams();
            int curHeight = clp.topMargin;//当前view的上边距
            int max = childView.getMeasuredWidth();
            int mgh = childView.getMeasuredHeight();
            // getChildAt returns null for index -1, so the first child gets preBottom 0.
            View preView = getChildAt(i - 1);
            boolean isFirstLine = i == 0;
            boolean isLastLine = i == getChildCount() - 1;
            int preBottom;
            if (preView == null) {
                preBottom = 0;
            } else {
                preBottom = preView.getBottom();
            }
            int mitemSpace = (isFirstLine ? 0 : CommonUtils.dpToPx(itemSpacing));

            // Example: selfWidth 300, x 280 after the previous chip and its gap, chip width 40:
            // 280 + 40 = 320 passes 300, so x resets to 0 and y becomes the previous chip's bottom
            // plus lineSpacing in pixels. The new row follows the previous chip's bottom, not the
            // tallest chip of the finished row.
            if(x + max + 0 + mitemSpace > selfWidth && x + max + 0 >= selfWidth) {
                x=0;
                y = preBottom+CommonUtils.dpToPx(lineSpacing);
            }
            int childLeft = x + clp.leftMargin;
            int childTop = y + clp.topMargin;
            int childRight = x + max + clp.leftMargin;
            int childBottom = y + mgh + clp.topMargin;
            childView.layout(childLeft, childTop, childRight, childBottom);
            x += childView.getWidth() + 0 + CommonUtils.dpToPx(itemSpacing);
        }
    }

    /**
     * Reports the width from the spec unchanged and a height summed over the rows that this loop
     * predicts.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 父容器总高度
        int selHeight = 0;
        // 每一行的宽
        int lineWidth = 0;
        // 累计的行高
        int lineHeight = 0;
        MarginLayoutParams mglp = (MarginLayoutParams) this.getLayoutParams();
        int selWidth = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // 测量child大小
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) childView.getLayoutParams();
            int crowSpace = clp.topMargin + clp.bottomMargin;
            // 子View占据的宽度
            int childWidth = childView.getMeasuredWidth();
            // 子View占据的高度
            int childHeight = childView.getMeasuredHeight();
            View preView = getChildAt(i - 1);
            final boolean isFirstLine = i == 0;
            final boolean isLastLine = i == getChildCount() - 1;
            int preBottom;
            if (preView == null) {
                preBottom = 0;
            } else {
                preBottom = preView.getBottom();
            }
            int itemSpace = (isFirstLine ? 0 : CommonUtils.dpToPx(itemSpacing));
            // 大于控件宽度，应该换行
            if (lineWidth + childWidth + 0 + itemSpace > selWidth) {
                // When only the gap pushes past the width, the chip is counted on the current row
                // instead of wrapping.
                boolean newLineHasView = lineWidth + childWidth + 0 > selWidth;
                if (newLineHasView) {
                    // 换行后累加行高
                    lineHeight += childHeight+crowSpace;
                    lineHeight += CommonUtils.dpToPx(lineSpacing);
                    lineWidth = childWidth + CommonUtils.dpToPx(itemSpacing);
                }else{
                    lineWidth += childWidth + 0;
                    lineHeight = Math.max(lineHeight,childHeight+crowSpace);
                    lineWidth += CommonUtils.dpToPx(itemSpacing);
                }
            } else {
                // 未换行  叠加行宽
                lineWidth += childWidth + 0;
                lineHeight = Math.max(lineHeight,childHeight+crowSpace);
                lineWidth += CommonUtils.dpToPx(itemSpacing);
            }
            // 已经是最后一个view
            if (isLastLine) {
                // Height is taken only at the last child, so a view with no chips measures 0 high;
                // the example above gives 92.
                selHeight += lineHeight;
            }
        }
        // 根据子View的测量结果重新设值自身宽高
        setMeasuredDimension(selWidth, selHeight);
    }

    /**
     * 设置TextView的点击监听
     *
     * @param listener 设置TextView的点击监听
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 设置默认选中的文字
     *
     * @param selectedText 默认选中的文字
     */
    public void setSelectedStr(String selectedText) {
        // Every chip is restyled, and matching text counts only when selectable, so on a
        // non-selectable view this resets all chips to normal. Several chips with the same text
        // would all look selected, with selectedIndex on the last of them.
        selectedStr = selectedText;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final TextView tv = (TextView) getChildAt(i);
            if (selectable && TextUtils.equals(tv.getText(), selectedStr)) {
                setSelectedStyle(tv);
                selectedIndex = i;
            } else {
                setNormalStyle(tv);
            }
        }
    }

    /**
     * 刷新控件加载text
     *
     * @param text 需要加载的text
     */
    public void setTexts(String[] text) {
        texts = text;
        //首先remove所有的View
        removeAllViews();
        //然后重新createItemViews
        createItemViews();
    }

    public void setTextsId(int stringId) {
        setTexts(getResources().getStringArray(stringId));
    }
}
