/*
 * Sets item offsets so every column of a grid gets an equal share of spacing, with includeEdge
 * choosing whether the outer sides and the first row's top get spacing too.
 */
package app.ui.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格布局间距装饰类，支持统一间距控制
 */
public final class GridSpacingDecoration extends  RecyclerView.ItemDecoration {

    public final int spanCount;
    public final int spacing;
    public boolean includeEdge ;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // 包含边缘间距：让每列间距相等
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // 第一行添加顶部间距
            if (position < spanCount) {
                outRect.top = spacing;
            }
            // 所有项添加底部间距
            outRect.bottom = spacing;
        } else {
            // 不包含边缘间距：让每列间距相等
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            // 从第一行之后添加顶部间距
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
