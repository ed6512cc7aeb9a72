/*
 * Base for ListView style adapters over an ArrayList, where getCount can add one extra slot when
 * isShowCamera is set. getView returns null, so subclasses must build the rows. update refills the
 * same list object in place, so the reference from getItems stays current.
 */
package com.iflytek.sparkdoc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MBaseAdapter<T> extends android.widget.BaseAdapter {

    public Context context;
    public ArrayList<T> models;
    public boolean isShowCamera;

    public MBaseAdapter(Context context, ArrayList<T> list, boolean isShowCamera) {
        super();
        this.context = context;
        this.isShowCamera = isShowCamera;
        // A null list becomes an empty one, so models is non-null after construction.
        if (list == null) {
            models = new ArrayList<>();
        } else {
            this.models = list;
        }
    }

    @Override
    public int getCount() {
        if (models != null) {
            // With the extra slot, 4 models give a count of 5.
            return isShowCamera ? models.size() + 1 : models.size();
        } else {
            return isShowCamera ? 1 : 0;
        }

    }

    @Override
    public Object getItem(int i) {
        // Index i goes straight into models, with no adjustment for the extra slot counted in
        // getCount.
        return models.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    public ArrayList<T> getItems() {
        return models;
    }

    public void update(List<T> items) {

        // A null input keeps the current items and skips the refresh.
        if (items == null) {
            return;
        }

        // Cleared and refilled rather than replaced, so the list object held elsewhere keeps
        // matching the adapter.
        models.clear();

        for (T item : items) {
            models.add(item);
        }

        notifyDataSetChanged();

    }

}
