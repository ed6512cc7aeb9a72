/*
 * A LinearLayout whose height is capped at maxHeight pixels while it is measured. The cap works by
 * rewriting the height spec before the normal LinearLayout measure runs. Setting the cap in pixels
 * or in dp stores it and requests a new layout.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class MaxHeightLinearLayout extends LinearLayout {
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mh = this.maxHeight;
        // A cap of zero or less disables the limit. Integer.MIN_VALUE is the AT_MOST mode and 0 is
        // UNSPECIFIED, so an EXACTLY spec passes unchanged and a fixed height wins over the cap.
        // Example: AT_MOST 800 with maxHeight 500 becomes AT_MOST 500, and UNSPECIFIED also
        // becomes AT_MOST 500.
        if (mh > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            if (mode == Integer.MIN_VALUE || mode == 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mode == 0 ? this.maxHeight : Math.min(size, this.maxHeight), Integer.MIN_VALUE);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int maxHeight;

    public final void setMaxHeightPx(int maxHeight) {
        this.maxHeight = maxHeight;
        this.requestLayout();
    }

    public final void setMaxHeightDp(int maxHeightDp) {
        float density = this.getResources().getDisplayMetrics().density;
        // The cast truncates rather than rounds: 100 dp at density 2.75 gives 275 px, and 33 dp
        // gives 90 px, truncated from 90.75.
        int dpToPx = (int)((float)maxHeightDp * density);
        this.maxHeight = dpToPx;
        this.requestLayout();
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
