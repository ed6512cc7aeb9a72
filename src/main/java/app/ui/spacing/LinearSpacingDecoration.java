/*
 * Adds spacing between list items using top and bottom offsets; with includeEdge, every item also
 * gets side and bottom spacing, plus top spacing on the first.
 */
package app.ui.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 线性布局间距装饰类，支持边缘间距控制
 */
public final class LinearSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;
    public boolean includeEdge = false;

    public LinearSpacingDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        if (includeEdge) {
            // 包含边缘间距
            if (position == 0) {
                outRect.top = spacing;
            }
            // Only the bottom, plus the first item's top, is set, so neighbours end up exactly one
            // spacing apart, not two.
            outRect.left = outRect.right = spacing;
            outRect.bottom = spacing;
        } else {
            // 不包含边缘间距
            if (position > 0) {
                // A top offset on every item after the first gives one gap between neighbours and
                // none at the ends.
                outRect.top = spacing;
            }
        }
    }
}
