/*
 * A RecyclerView that carries its own adapter, its item list and a table mapping each view type to
 * a layout resource plus a bind callback. Callers register view types and then pass data with
 * setDatas. For each row, the adapter uses the item's getPageCount() value as the view type,
 * inflates the layout registered for it, and hands the callback the row view, the item and its
 * position. Registrations and items live in the outer view and the inner Adapter reads them
 * directly, so the two must match whenever a layout pass runs.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ResultCallback;
import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;
import ui.PageInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 支持多类型的item view
public final class CustomTypeRecyclerView<T extends PageInfo> extends RecyclerView {
    /**
     * Keyed by view type; registering the same type again replaces the earlier entry, and any type
     * an item reports without an entry here makes the adapter throw.
     */
    public final Map<Integer, ResAndBindViewFunc<T>> viewTypeBindings = new LinkedHashMap<>();
    /**
     * The view's own copy of the rows; setDatas replaces its contents and does not keep the list
     * it is given.
     */
    public final List<T> items = new ArrayList<>();
    public final CustomTypeRecyclerView<T>.Adapter adapter;

    public CustomTypeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTypeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        adapter = new Adapter();
        setAdapter(adapter);
        // With no item animator, data changes show without item animations.
        setItemAnimator(null);
    }

    /**
     * Also drops the registrations, so types have to be registered again before new data arrives,
     * or the next create or bind throws.
     */
    public final void clearAll() {
        viewTypeBindings.clear();
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so it affects only rows created or bound afterwards; register
     * every type before the first setDatas.
     */
    public final void registerViewType(int viewType, int layoutRes, final ResultCallback<Triple<View, T, Integer>> bindViewFunc) {
        Intrinsics.checkNotNullParameter(bindViewFunc, "bindViewFunc");
        viewTypeBindings.put(viewType, new ResAndBindViewFunc<T>(layoutRes, bindViewFunc));
    }

    public final void registerDefaultViewType(int layoutRes, final ResultCallback<Triple<View, T, Integer>> bindViewFunc) {
        Intrinsics.checkNotNullParameter(bindViewFunc, "bindViewFunc");

        // Type 0 is the type of any item whose getPageCount() returns 0.
        registerViewType(0, layoutRes, bindViewFunc);
    }

    public final void setDatas(List<? extends T> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        // Clear plus addAll replaces the whole list, and a full notify follows because no diff is
        // computed.
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public final class Adapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");

            T item = items.get(position);
            // Recomputed from the item, so it matches the type used when a holder was created for
            // this position.
            int viewType = getItemViewType(position);
            ResAndBindViewFunc<T> resAndBindViewFunc = viewTypeBindings.get(viewType);
            if (resAndBindViewFunc == null) {
                throw new IllegalStateException("Unknown view type: " + viewType);
            } else {
                Triple<View, T, Integer> viewItemPosition = new Triple<>(holder.itemView, item, position);
                resAndBindViewFunc.getBindViewFunc().onResult(viewItemPosition);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            ResAndBindViewFunc<T> resAndBindViewFunc = viewTypeBindings.get(viewType);
            if (resAndBindViewFunc == null) {
                throw new IllegalStateException("Unknown view type: " + viewType);
            } else {
                // Inflated with attachToRoot false so that RecyclerView attaches it, while the
                // parent still supplies the layout params.
                View view = LayoutInflater.from(parent.getContext()).inflate(resAndBindViewFunc.getLayoutRes(), parent, false);
                Intrinsics.checkNotNull(view);
                return new ItemViewHolder(view);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is whatever getPageCount() returns for the item, so every such value
            // needs a registration.
            return items.get(position).getPageCount();
        }
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
        }
    }

    /**
     * Immutable pair of layout resource and bind callback; equality compares both, with the
     * callback compared by its own equals. Hash example: layoutRes 5 with a callback hash of 7
     * gives 5 * 31 + 7 = 162.
     */
    public static final class ResAndBindViewFunc<T1> {
        public final ResultCallback<Triple<View, T1, Integer>> bindViewFunc;
        public final int layoutRes;

        public ResAndBindViewFunc(int layoutRes, ResultCallback<Triple<View, T1, Integer>> bindViewFunc) {
            Intrinsics.checkNotNullParameter(bindViewFunc, "bindViewFunc");
            this.layoutRes = layoutRes;
            this.bindViewFunc = bindViewFunc;
        }

        public final ResultCallback<Triple<View, T1, Integer>> getBindViewFunc() {
            return this.bindViewFunc;
        }

        public final int getLayoutRes() {
            return this.layoutRes;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (!(o instanceof ResAndBindViewFunc)) {
                    return false;
                } else {
                    ResAndBindViewFunc other = (ResAndBindViewFunc) o;
                    if (this.layoutRes != other.layoutRes) {
                        return false;
                    } else if (!Intrinsics.areEqual(this.bindViewFunc, other.bindViewFunc)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(this.layoutRes) * 31 + this.bindViewFunc.hashCode();
        }

        @Override
        public String toString() {
            return "ResAndBindViewFunc(layoutRes=" + this.layoutRes + ", bindViewFunc=" + this.bindViewFunc + ")";
        }
    }
}
