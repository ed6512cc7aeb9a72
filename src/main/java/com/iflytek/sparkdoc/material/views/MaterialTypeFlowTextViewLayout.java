/*
 * Lays its children out as a wrapping grid of three equal-width columns and treats them as a
 * single-choice list of text options. setTextArray inflates one TextView per string. onMeasure
 * derives the shared cell width from the available width and the cell height from the first child,
 * and onLayout places every child into that fixed cell size, wrapping rows. selectedIndex holds
 * the selection: clicks go through dispatchItemClick to selectItem, which sets each TextView's
 * selected flag, and getIndex and getTextString read it back. Call setIndex before setTextArray to
 * mark the initial choice.
 */
package com.iflytek.sparkdoc.material.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;

public final class MaterialTypeFlowTextViewLayout extends ViewGroup{

    public int horizontalSpacing = CommonUtils.dpToPx(12.0F);

    public int verticalSpacing = CommonUtils.dpToPx(12.0F);

    /**
     * Set by onMeasure to one third of the content width after two gaps. onLayout gives every
     * child this width, whatever the child measured itself.
     */
    public int itemWidth;

    /**
     * Taken from the first child's measured height only, so all cells share one height.
     */
    public int itemHeight;

    /**
     * Receives the layout itself as the clicked view, not the item, so a handler reads getIndex or
     * getTextString to learn what was chosen.
     */
    public View.OnClickListener onItemClickListener;
    public int selectedIndex;

    private void dispatchItemClick(int index, View itemView) {
        // Selection is updated before the listener fires, so the listener sees the new index.
        selectItem(index);

        if (onItemClickListener != null) {
            onItemClickListener.onClick(this);
        }
    }

    public final void selectItem(int index) {
        // Re-selecting the current index does nothing, so resetSelection has no effect when index
        // 0 is already selected.
        if (selectedIndex == index) return;

        selectedIndex = index;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setSelected(i == index);
            }
        }
    }

    public final void resetSelection() {
        selectItem(0);
    }

    public final int getIndex() {
        return selectedIndex;
    }

    public final String getTextString() {
        StringBuilder stringBuilder = new StringBuilder();
        // getChildAt yields null for an out-of-range index, so a selection past the last item
        // gives an empty string.
        View child = getChildAt(selectedIndex);
        if (child instanceof TextView) {
            stringBuilder.append(((TextView) child).getText());
        }
        return stringBuilder.toString();
    }

    @Override
    public void onLayout(boolean changed, int ll, int tt, int rr, int bb) {
        int childCount = getChildCount();

        int left = 0;
        int top = 0;

        // 获取当前ViewGroup的宽度
        int learWidth = getWidth();

        left += getPaddingLeft();
        top += getPaddingTop();

        int lineHeight = 0;
        for (int i = 0; i < childCount; i++) {
            // 获取指定索引View
            View child = getChildAt(i);

            // Wraps when the cell's right edge would pass the right padding; an edge landing
            // exactly on it still fits. Example: 1080 px width, no padding, 36 px gaps and 336 px
            // cells. The third cell starts at 744 and ends at 1080, so it stays on the first row.
            if (left + itemWidth > (learWidth - getPaddingRight())) {
                top += (lineHeight + verticalSpacing);
                left = getPaddingLeft();
                lineHeight = 0;
            }

            child.layout(left, top, left + itemWidth, top + itemHeight);

            left += (itemWidth + horizontalSpacing);

            lineHeight = Math.max(lineHeight, itemHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Three columns share the width between the paddings after two gaps. With 1080 px, no
        // padding and 36 px gaps, this gives (1080 - 72) / 3 = 336.
        itemWidth = (widthSize - getPaddingLeft() - getPaddingRight() - (horizontalSpacing * 2)) / 3;

        int childCount = getChildCount();
        int curLineWidth = 0;
        int curLineHeight = 0;
        int cumulativeWidth = 0;
        int cumulativeHeight = 0;
        int maxLineWidth = 0;

        cumulativeWidth += getPaddingLeft() + getPaddingRight();
        cumulativeHeight += getPaddingTop() + getPaddingBottom();

        curLineWidth += getPaddingLeft();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            child.measure(
                    MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );

            if (i == 0) {
                itemHeight = child.getMeasuredHeight();
            }

            // Same numbers: the third cell sees 744 + 372 >= 1080, but 744 + 336 <= 1080, so it
            // stays on the row and curLineWidth becomes 1116. The fourth cell sees 1116 + 336 >
            // 1080 and wraps, recording 1116 - 36 = 1080 as the row width.
            if ((curLineWidth + itemWidth + horizontalSpacing) >= (widthSize - getPaddingRight())) {
                if (curLineWidth + itemWidth <= widthSize - getPaddingRight()) {
                    curLineWidth += (itemWidth + horizontalSpacing); // 一行满的情况
                    curLineHeight = Math.max(curLineHeight, itemHeight);
                } else {
                    // 换行处理
                    cumulativeWidth = Math.max(cumulativeWidth, curLineWidth - horizontalSpacing);
                    cumulativeHeight += curLineHeight + verticalSpacing;
                    // The new row already holds this cell, with its trailing gap.
                    curLineWidth = getPaddingLeft() + itemWidth + horizontalSpacing;
                    curLineHeight = itemHeight;
                }
            } else {
                // 累加行宽
                curLineWidth += (itemWidth + horizontalSpacing);

                curLineHeight = Math.max(curLineHeight, itemHeight);
            }

            maxLineWidth = Math.max(maxLineWidth, curLineWidth);
        }

        // Drops the last trailing gap and adds the right padding. The result is used only when the
        // width mode is not EXACTLY.
        cumulativeWidth = Math.max(cumulativeWidth, maxLineWidth - horizontalSpacing + getPaddingRight());
        // Adds the last row's height; with no children the height is just the vertical padding.
        // The height spec is never consulted.
        cumulativeHeight += curLineHeight;

        // 最后设置尺寸
        setMeasuredDimension(
                (widthMode == MeasureSpec.EXACTLY) ? widthSize : cumulativeWidth,
                cumulativeHeight
        );
    }

    public MaterialTypeFlowTextViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialTypeFlowTextViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the index. The children's selected flags change when setTextArray rebuilds them,
     * not here.
     */
    public final void setIndex(int i) {
        selectedIndex = i;
    }

    public final void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    public final void setTextArray(String[] textArray) {
        removeAllViews();

        int index = 0;
        int length = textArray.length;
        while (index < length) {
            String text = textArray[index];
            // Inflated with a null parent, so the XML root's layout params are dropped and addView
            // supplies default params; onLayout ignores params anyway.
            View itemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.layout_material_type_item_view,
                    null,false);

            // An item whose root is not a TextView is still added, but it gets no text, no
            // selection and no click handling.
            TextView textView = itemView instanceof TextView ? (TextView) itemView : null;
            if (textView != null) {

                if (index == selectedIndex) {
                    textView.setSelected(true);
                }

                textView.setText(text);
                textView.setSingleLine(true);

                // Copied into a local so that each lambda captures its own position.
                int position = index;
                textView.setOnClickListener(view -> dispatchItemClick(position, view));
            }

            addView(itemView);
            index++;
        }

        requestLayout();
    }
}
