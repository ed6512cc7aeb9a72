/*
 * Shows a row of tool icons, each one an ImageView of fixed width built in code whose selected
 * state the drawable shows. setIcons copies the given items into the adapter's own list and
 * redraws. A click does not change any selection here: it only passes the item and its position to
 * clickCallback, and the caller then decides whether to call toggleSelection, which redraws every
 * row.
 */
package zentetro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * 工具选项Adapter
 */
public final class ToolItemAdapter extends RecyclerView.Adapter<ToolItemViewHolder> {

    /**
     * The list object stays fixed while setIcons replaces its contents. The item objects are
     * shared with the caller, so toggleSelection changes the caller's items too.
     */
    public final List<ZenteTroToolItem> icons;
    public final int itemWidth;
    public ResultCallback<Pair<ZenteTroToolItem, Integer>> clickCallback;

    public ToolItemAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
        this.icons = new ArrayList<>();
    }

    @Override
    public ToolItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // Each icon is itemWidth pixels wide and as tall as the RecyclerView.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.MATCH_PARENT));
        return new ToolItemViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ToolItemViewHolder holder, int position) {
        ZenteTroToolItem toolItem = icons.get(position);
        holder.getImageView().setImageResource(toolItem.getIcon());
        holder.getImageView().setSelected(toolItem.isSelected());
        // position is captured at bind time and goes to clickCallback together with the item.
        holder.getImageView().setOnClickListener(view -> onItemClick(toolItem, position, view));
    }

    /**
     * 切换选中或者未选中状态
     * @param checkedPosition 被选中工具position ,为负数的话则全部设置为未选中
     */
    public final void toggleSelection(int checkedPosition)
    {
        // All items except checkedPosition are cleared, then that one is flipped. For example,
        // with item 2 selected, toggleSelection(2) clears everything, toggleSelection(1) selects
        // only item 1, and -1 clears all. A position at or past the size makes icons.get throw.
        int position = 0;
        for (ZenteTroToolItem item : icons) {
            if(position != checkedPosition) {
                item.setSelected(false);
            }

            position++;
        }

        if(checkedPosition > -1) {
            ZenteTroToolItem item = icons.get(checkedPosition);
            item.setSelected(!item.isSelected());
        }

        this.notifyDataSetChanged();

    }

    private void onItemClick(ZenteTroToolItem toolItem, int position, View view)
    {
        if(clickCallback != null)
            clickCallback.onResult(new Pair<>(toolItem, position));
    }

    public final void setClickCallback(ResultCallback<Pair<ZenteTroToolItem, Integer>> clickTag)
    {
        clickCallback = clickTag;
    }

    public final void setIcons(List<ZenteTroToolItem> icons)
    {
        // The old items are dropped before the new ones are added, so the list ends up holding
        // exactly the given items.
        this.icons.clear();
        this.icons.addAll(icons);

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }
}
