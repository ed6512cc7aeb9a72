/*
 * Generic RecyclerView adapter base that owns the item list and pairs each list change with the
 * matching notify call, so subclasses only supply view holders and binding. Replace, update,
 * prepend and append all go through mDataSource. It also stores a search keyword and four per-item
 * listener slots for subclasses to call from their bind code.
 */
package com.iflytek.sparkdoc.adapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Starts empty so getItemCount works before any setDatas call.
     */
    private List<T> mDataSource = new ArrayList<>();
    /**
     * Set by setDatas(list, keyWord) for subclasses to use when highlighting.
     */
    public String keyWord;

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_FOOTER = 1;

    public String TAG() {
        return "BaseAdapter【" + getClass().getSimpleName() + "】";
    }

    public void logDebug(String... logs) {
        LogUtil.d(TAG(), Arrays.toString(logs));
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    public List<T> getDatas() {
        return mDataSource;
    }

    public void updateItem(int position, T item) {
        // Replaces in place and refreshes just that row; a position outside the list throws from
        // List.set.
        this.mDataSource.set(position, item);
        notifyItemChanged(position);
    }


    public void setDatas(List<T> datas, String keyWord) {
        // Stored before the list swap so the full rebind triggered by setDatas already sees the
        // new keyword.
        this.keyWord = keyWord;
        setDatas(datas);
    }

    public void setDatas(List<T> dataList) {
        if (dataList != null) {
            // Keeps the caller's list by reference, with no copy, so later add and update calls
            // change that same list.
            this.mDataSource = dataList;
        } else {
            if (mDataSource != null) {
                // A null list clears the current one in place, which also empties it for any
                // caller holding the same reference.
                mDataSource.clear();
            } else {
                mDataSource = new ArrayList<>();
            }
        }
        logDebug("setdata", mDataSource.toString());
        notifyDataSetChanged();

    }

    public void addDatas2Start(List<T> datas) {
        // Prepending shifts existing rows down, e.g. with 3 rows, adding 2 notifies positions 0 to
        // 1 and the old rows move to 2 to 4.
        this.mDataSource.addAll(0, datas);
        notifyItemRangeInserted(0, datas.size());
    }

    public void addDatas2End(List<T> datas) {
        // Size is taken before addAll so the notify range starts at the first new row, e.g. 5 rows
        // plus 3 notifies (5, 3).
        int start = this.mDataSource.size();
        this.mDataSource.addAll(datas);
        notifyItemRangeInserted(start, datas.size());
    }

    public OnItemMoreClickListener<T> mOnItemMoreClickListener;

    public void setOnItemMoreClickListener(OnItemMoreClickListener<T> onItemMoreClickListener) {
        this.mOnItemMoreClickListener = onItemMoreClickListener;
    }

    public OnItemCopyClickListener<T> mOnItemCopyClickListener;

    public void setOnItemCopyClickListener(OnItemCopyClickListener<T> onItemCopyClickListener) {
        this.mOnItemCopyClickListener = onItemCopyClickListener;
    }

    public OnItemClickListener<T> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public OnItemStarClickListener<T> mOnItemStarClickListener;

    public void setOnItemStarClickListener(OnItemStarClickListener<T> onItemStarClickListener) {
        this.mOnItemStarClickListener = onItemStarClickListener;
    }


    /**
     * Default gives an empty sequence.
     */
    public CharSequence getHighlightName(String keyWord) {
        return "";
    }


    public interface OnItemClickListener<T> {
        void onItemClick(T t, int position);
    }

    public interface OnItemCopyClickListener<T> {
        void onItemCopyClick(T t, int position);
    }

    public interface OnItemMoreClickListener<T> {
        void onItemMoreClick(T t, int position);
    }

    public interface OnItemStarClickListener<T> {
        void onItemStarClick(T t, int position);
    }

    /**
     * Reports both lists as empty and no items as equal, so diffing with it dispatches no updates
     * unless a subclass overrides these methods.
     */
    public static class BaseDiffCallBack extends DiffUtil.Callback {

        @Override
        public int getOldListSize() {
            return 0;
        }

        @Override
        public int getNewListSize() {
            return 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return false;
        }
    }

    private void notifyDataSetChangedByDiffUtil(List<T> newList, DiffUtil.Callback callBack) {
        // Move detection is on; the update set comes entirely from callBack, and mDataSource is
        // not replaced here.
        DiffUtil.calculateDiff(callBack, true).dispatchUpdatesTo(this);
    }
}
