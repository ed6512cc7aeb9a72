/*
 * Shows a list of file items with an optional footer row after the data, and sends taps on a row,
 * its "more" area and its star area to the listeners inherited from BaseRecyclerAdapter.
 * onCreateViewHolder inflates an item or footer layout by view type, and onBindViewHolder calls
 * the subclass's bindItem before it attaches the click handlers, each wrapped in
 * DelayedClickListener. showPcIcon is read only when an item holder is created, so it must be set
 * before the list first inflates rows.
 */
package app.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;

import app.list.adapter.BaseRecyclerAdapter;
import app.util.DelayedClickListener;

public abstract class BaseFsListAdapter<T> extends BaseRecyclerAdapter<T, RecyclerView.ViewHolder> {
    /**
     * Read in onCreateViewHolder to set pcContainer's visibility once per new holder; changing it
     * later does not update holders that already exist.
     */
    public boolean showPcIcon = false;

    @Override
    public int getItemCount() {
        // The footer is one extra row after the data, e.g. 5 items with showFooter gives 6 rows
        // and the footer sits at position 5.
        int count = getData().size();
        if (showFooter) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the footer and 0 a data item; onCreateViewHolder relies on the same two
        // values.
        if (position == getData().size() && showFooter) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) return;
        T item = getData().get(position);
        FsItemHolder itemHolder = (FsItemHolder) holder;
        bindItem(item, itemHolder);
        // The lambdas capture the item and the position passed to this call, so the listeners get
        // the index this bind used.
        itemHolder.itemView.setOnClickListener(DelayedClickListener.wrap(view -> dispatchItemClick(item, position, view)));
        itemHolder.moreContainer.setOnClickListener(DelayedClickListener.wrap(view -> dispatchMoreClick(item, position, view)));
        itemHolder.starContainer.setOnClickListener(DelayedClickListener.wrap(view -> dispatchStarClick(item, position, view)));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_fs_footer, parent, false);
            holder = new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_fs_item, parent, false);
            holder = new FsItemHolder(view);
            ((FsItemHolder)holder).pcContainer.setVisibility(showPcIcon ? View.VISIBLE : View.GONE);
        }
        return holder;
    }

    public abstract void bindItem(T item, FsItemHolder holder);

    private void dispatchItemClick(T item, int position, View v) {
        if (itemSelectListener != null) itemSelectListener.onItemSelect(item, position);
    }

    /**
     * A tap on the "more" area is reported through itemLongClickListener, not through a separate
     * callback.
     */
    private void dispatchMoreClick(T item, int position, View v) {
        if (itemLongClickListener != null) itemLongClickListener.onItemLongClick(item, position);
    }

    /**
     * A tap on the star area goes to itemChildClickListener with the same item and position.
     */
    private void dispatchStarClick(T item, int position, View v) {
        if (itemChildClickListener != null) itemChildClickListener.onItemChildClick(item, position);
    }

    public void setShowPcIcon(boolean showPcIcon) {
        this.showPcIcon = showPcIcon;
    }

    /**
     * Looks up each row's child views once by id so that binding does not repeat findViewById.
     */
    public static class FsItemHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView timeView;
        public ImageView starView;
        public LinearLayout starContainer;
        public LinearLayout pcContainer;
        public ImageView moreIcon;
        public LinearLayout moreContainer;
        public FsItemHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_fs_item_icon);
            nameView = itemView.findViewById(R.id.tv_fs_name);
            timeView = itemView.findViewById(R.id.tv_fs_time);
            starView = itemView.findViewById(R.id.iv_fs_star);
            starContainer = itemView.findViewById(R.id.ll_fs_star_container);
            pcContainer = itemView.findViewById(R.id.ll_fs_pc);
            moreIcon = itemView.findViewById(R.id.iv_fs_more);
            moreContainer = itemView.findViewById(R.id.ll_fs_more_container);
        }
    }
}
