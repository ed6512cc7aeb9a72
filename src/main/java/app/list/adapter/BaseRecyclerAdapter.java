/*
 * Base RecyclerView adapter that keeps its own item list and stores click, long-click,
 * child-click, select and check listeners for subclasses to call. It logs through Logger2 under a
 * tag built from getAdapterName. setData and setDataWithTag replace the whole list and refresh
 * every row, while updateItem replaces a single row in place. Subclasses supply the view holders
 * and binding, and FooterViewHolder serves footer layouts that hold the tip text view.
 */
package app.list.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.log.Logger2;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    public List<T> items = new ArrayList<>();
    public OnItemClickListener<T> itemClickListener;
    public OnItemLongClickListener<T> itemLongClickListener;
    public OnItemChildClickListener<T> itemChildClickListener;
    public String tag;
    public BaseRecyclerAdapter.OnItemSelectListener<T> itemSelectListener;
    public OnItemCheckListener<T> itemCheckListener;
    public boolean showFooter;

    public BaseRecyclerAdapter() {

    }

    public String getLogTag() {
        // Each subclass gets its own log tag; an adapter named Files, for example, logs as
        // BaseAdapter【Files】.
        return "BaseAdapter【" + getAdapterName() + "】";
    }

    public abstract String getAdapterName();

    public List<T> getData() {
        return items;
    }

    public CharSequence getEmptyText(String tag) {
        return "";
    }

    public void logInfo(Object... info) {
        // The varargs are joined into one bracketed line, e.g. logInfo("setdata", "3") logs
        // [setdata, 3].
        Logger2.debug(getLogTag(), Arrays.toString(info));
    }


    @Override
    public int getItemCount() {
        // Counts only the items; showFooter adds no row here.
        int count = items.size();
        return count;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        // Rebinds every row so that subclasses redraw with the new footer state.
        notifyDataSetChanged();
    }

    /**
     * 设置数据
     */
    @SuppressWarnings("unchecked")
    public void setData(List<T> data) {
        if (data != null) {
            // Copies the elements into the adapter's own list, so later changes to the caller's
            // list are not seen until setData runs again.
            items.clear();
            items.addAll(data);
        } else {
            // A null argument empties the adapter instead of being stored.
            if (items != null) {
                items.clear();
            }

        }
        if (items != null) {
            logInfo("setdata", items.size() + "");
        }
        notifyDataSetChanged();

    }

    @SuppressWarnings("unchecked")
    public void setDataWithTag(List<T> data, String tag) {
        // The tag is stored before setData so that it is already set when the rows rebind.
        this.tag = tag;
        setData(data);
    }


    /**
     * 设置点击监听
     */
    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void setItemSelectListener(BaseRecyclerAdapter.OnItemSelectListener<T> listener) {

        this.itemSelectListener = listener;
    }

    public void setItemCheckListener(OnItemCheckListener<T> listener) {
        this.itemCheckListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.itemLongClickListener = listener;
    }

    public void setItemChildClickListener(OnItemChildClickListener<T> listener) {
        this.itemChildClickListener = listener;
    }

    public void updateItem(int position, T t) {
        // Positions at or past the end are ignored, so updateItem never appends.
        if (position >= items.size()) {
            return;
        }
        items.set(position, t);
        notifyItemChanged(position);
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView tipView;

        public FooterViewHolder(View view) {
            super(view);
            // The view passed in must contain tv_list_bottom_tip, otherwise tipView is null.
            tipView = view.findViewById(R.id.tv_list_bottom_tip);
        }
    }

    public interface OnItemSelectListener<T> {
        void onItemSelect(T t, int position);
    }

    public interface OnItemCheckListener<T> {
        void onItemCheck(T t, int position);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T t, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(T t, int position);
    }

    public interface OnItemChildClickListener<T> {
        void onItemChildClick(T t, int position);
    }

}
