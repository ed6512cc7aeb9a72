/*
 * Lays child views out left to right in rows, moving to a new row when the next child would pass
 * the right padding, and can keep one child selected. onMeasure and onLayout walk the children
 * with the same cursor logic and skip GONE ones, so the measured size matches the positions given.
 * Children come in through addViews or XML inflation. bindItems then attaches a click handler to
 * each child, and handleItemClick updates the selection and forwards the click. singleChoice,
 * defaultIndex and onItemClickListener are shared state, read at bind time and again on every
 * click.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ui.res.CustomViewAttrIds;

import util.OnItemClickListener;

public final class CustomFlowLayout extends ViewGroup {

   /**
    * When true, bindItems preselects the child at defaultIndex and clicks keep one child selected;
    * addViews sets it.
    */
   public boolean singleChoice;

   public int horizontalSpacing;

   public int verticalSpacing;

   /**
    * Starts at 0, so in single choice mode the first child is preselected unless this changes; an
    * index outside the children selects nothing.
    */
   public int defaultIndex;
   public OnItemClickListener onItemClickListener;

   public CustomFlowLayout(Context context, AttributeSet attrs){
      this(context, attrs, 0);
   }

   public CustomFlowLayout(Context context, AttributeSet attrs,  int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      // Index 0 holds the horizontal spacing and index 1 the vertical spacing, both in pixels and
      // 0 when absent.
      TypedArray a = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CustomFlowLayout);
      horizontalSpacing = a.getDimensionPixelSize(0, 0);
      verticalSpacing = a.getDimensionPixelSize(1, 0);
      a.recycle();
   }

   /**
    * Only the first selected child found is deselected, because the loop stops there, so the whole
    * selection is cleared only while at most one child is selected.
    */
   public final void clearSelection() {
      int childCount = this.getChildCount();
      for(int i = 0; i < childCount; ++i) {
         View v = this.getChildAt(i);
         if (v.isSelected()) {
            boolean checked = false;
            v.setSelected(checked);
            break;
         }
      }

   }

   /**
    * Replaces every existing child, and sets the mode before bindItems so the preselection follows
    * the new mode.
    */
   public final  <T extends View> void addViews(T[] views, boolean singleChoice) {
      this.singleChoice = singleChoice;
      this.removeAllViews();
      int count = views.length;

      for(int i = 0; i < count; ++i) {
         T element = views[i];
         this.addView(element);
      }

      this.bindItems();
      this.requestLayout();
   }

   public final <T extends View> void setViewItems(T[] views) {
      this.addViews(views, false);
   }

   /**
    * Can run again at any time, because setOnClickListener replaces the earlier handler; each
    * handler captures its child's position, so positions go stale if children change without
    * another call.
    */
   public final void bindItems() {
      int childCount = this.getChildCount();
      int i = 0;

      for(; i < childCount; ++i) {
         View childView = this.getChildAt(i);
         if (this.singleChoice && i == this.defaultIndex) {
            this.clearSelection();
            childView.setSelected(true);
         }

         int index = i;
         // The local copy is needed because a lambda can capture only an effectively final
         // variable.
         childView.setOnClickListener(v->CustomFlowLayout.handleItemClick(this,index,v));
      }

   }

   @Override
   public void onFinishInflate() {
      super.onFinishInflate();
      this.bindItems();
   }

   @Override
   public void onLayout(boolean changed, int l, int t, int r, int b) {
      int startLeft = this.getPaddingLeft();
      int startTop = this.getPaddingTop();
      int height = 0;
      int childCount = this.getChildCount();

      for(int right, bottom, i = 0; i < childCount; ++i) {
         View childView = this.getChildAt(i);
         if (childView.getVisibility() != View.GONE) {
            right = childView.getMeasuredWidth();
            bottom = childView.getMeasuredHeight();
            // wrap to the next row when the child does not fit
            if (startLeft + right + this.getPaddingRight() > this.getWidth()) {
               // With width 300, padding 10 and spacing 8, 100-wide children start at 10 and 118;
               // the third wraps because 226 + 100 + 10 = 336 exceeds 300.
               startLeft = this.getPaddingLeft();
               startTop += height + this.verticalSpacing;
               height = 0;
            }

           childView.layout(startLeft, startTop, startLeft + right, startTop + bottom);
            // The row height is the tallest child placed on the row so far, and it is the step
            // down to the next row.
            height = (int)Math.max((double)height, (double)bottom);
            startLeft += right + this.horizontalSpacing;
         }
      }

   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int heightSize = MeasureSpec.getSize(heightMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      int width = 0;
      int height = 0;
      int startLeft = this.getPaddingLeft();
      int startTop = this.getPaddingTop();
      int childCount = this.getChildCount();
      int lineHeight = 0;

      for(int i = 0; i < childCount; ++i) {
         View childView = this.getChildAt(i);
         if (childView.getVisibility() != View.GONE) {
            this.measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            if (startLeft + childWidth + this.getPaddingRight() > widthSize) {
               // The finished row's right edge is the cursor minus the spacing added after its
               // last child.
               width = (int)Math.max((double)width, (double)(startLeft - this.horizontalSpacing));
               startLeft = this.getPaddingLeft();
               startTop += lineHeight + this.verticalSpacing;
               lineHeight = 0;
            }

            startLeft += childWidth + this.horizontalSpacing;
            lineHeight = (int)Math.max((double)lineHeight, (double)childHeight);
         }
      }

      // Continuing the 300-wide example with 40-tall children and vertical spacing 8: the rows end
      // at 218 and 110, so the width is 218 plus right padding 10 = 228 unless EXACTLY, and the
      // height is 58 + 40 + 10 = 108.
      width = (int)Math.max((double)width, (double)(startLeft - this.horizontalSpacing));
      height = startTop + lineHeight + this.getPaddingBottom();
      if (widthMode != MeasureSpec.EXACTLY) {
         width += this.getPaddingRight();
      } else {
         width = widthSize;
      }

      if (heightMode != MeasureSpec.EXACTLY) {
         height = height;
      } else {
         height = heightSize;
      }

      this.setMeasuredDimension(width, height);
   }

   public final void setDefaultIndex(int defaultIndex) {
      this.defaultIndex = defaultIndex;
      this.bindItems();
   }

   public final void setHorizontalSpacing(int horizontalSpacing) {
      this.horizontalSpacing = horizontalSpacing;
      this.requestLayout();
   }

   /**
    * Rebinding, here and in setDefaultIndex, also puts the default selection back in single choice
    * mode, which replaces any selection made by clicks.
    */
   public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
      this.onItemClickListener = onItemClickListener;
      this.bindItems();
   }

   public final void setVerticalSpacing(int verticalSpacing) {
      this.verticalSpacing = verticalSpacing;
      this.requestLayout();
   }

   /**
    * In single choice mode the listener runs after the old selection is cleared but before this
    * view is selected, so it still sees the view as unselected; in multiple choice mode the click
    * is only forwarded and the selection is left alone.
    */
   public static final void handleItemClick(CustomFlowLayout flowLayout, int index, View view){
      if (flowLayout.singleChoice) {
         // in single choice mode a click on the selected item is ignored
         if (!view.isSelected()) {
            flowLayout.clearSelection();
            OnItemClickListener listener = flowLayout.onItemClickListener;
            if (listener != null) {
               listener.onItemClick(view, index);
            }
            view.setSelected(!view.isSelected());
         }
      } else {
         OnItemClickListener listener = flowLayout.onItemClickListener;
         if (listener != null) {
            listener.onItemClick(view, index);
         }
      }

   }
}
