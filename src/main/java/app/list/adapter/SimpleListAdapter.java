package app.list.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base ListView adapter over an ArrayList, with an optional footer row after the items. Subclasses
 * supply getView.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {
    public Context context;
    public ArrayList<T> items;
    public boolean showFooter;

    public SimpleListAdapter(Context context, ArrayList<T> items, boolean showFooter) {
        this.context = context;
        this.showFooter = showFooter;
        // A null list is replaced by an empty one so that later size and clear calls work.
        if (items == null) {
            items = new ArrayList<>();
        }
        // The caller's list is kept rather than copied, so setItems clears and refills that same
        // list.
        this.items = items;
    }

    public void setShowFooter(boolean showFooter) {
        // Only stores the flag and triggers no refresh, so the row count changes the next time the
        // list asks for getCount.
        this.showFooter = showFooter;
    }

    public void setItems(List<T> items) {
        if (items == null) {
            // A null argument is ignored: the old items stay and no refresh happens.
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            int size = items.size();
            // The footer adds one row past the items, so getItem returns null for the last position
            // when it is shown.
            return showFooter ? size + 1 : size;
        }
        return showFooter ? 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id follows the row, not the item.
        return position;
    }
}
