/*
 * Binds a list of DeepCreateItem entries into RecyclerView rows, each row a DeepCreate2ItemView
 * showing text, image, an optional tip and a "new" badge. The badge shows only while the item is
 * marked new and a per-item preference flag is unset. That flag is keyed by the item's resolved
 * label. Clicking such an item while logged in sets the flag, so later binds hide the badge. Every
 * click, new or not, is passed to the listener given to setItemClickListener, and setItems
 * replaces the whole list and rebinds all rows.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.create.views.DeepCreate2ItemView;

import app.session.UserManager;
import app.util.ResultCallback;
import app.util.PrefsStore;
import app.util.ResourceUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class DeepCreateAdapter extends RecyclerView.Adapter<DeepCreateAdapter.DeepCreateViewHolder> {

    /**
     * Entries may be null: binding skips a null entry and getItemViewType gives it type 0.
     */
    public List<DeepCreateItem> items = new ArrayList<>();

    /**
     * Optional; while it is null, a click only updates the seen flag.
     */
    public ResultCallback<DeepCreateItem> listener;

    /**
     * hasPrevious is the flag value read when the row was bound, not re-read here. The item is
     * marked seen only if it is new, was not seen before and a user is logged in, so a logged-out
     * click leaves the badge for the next bind. The listener is called in every case.
     */
    public static final void onItemClick(final DeepCreateItem item, final boolean hasPrevious, final String key, final DeepCreateAdapter adapter, View view) {
        Intrinsics.checkNotNullParameter(item, "$this_apply");
        Intrinsics.checkNotNullParameter(key, "$key");
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        if (item.isNew() && !hasPrevious) {
            if (UserManager.getInstance().isLoggedIn()) {
                PrefsStore.getDefault().putBoolean(key, true);
            }
        }
        ResultCallback<DeepCreateItem> resultCallback = adapter.listener;
        if (resultCallback != null) {
            resultCallback.onResult(item);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(DeepCreateViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        DeepCreateItem deepCreateItem = this.items.get(position);
        if (deepCreateItem != null) {
            // The key joins the prefix with the resolved label text, so a label "Summary" gives
            // "key_sp_deep_create_template_prev_Summary". Because it uses the displayed string, a
            // different locale label maps to a different key.
            StringBuilder keyBuilder = new StringBuilder().append("key_sp_deep_create_template_prev_");
            String label = ResourceUtils.getString(deepCreateItem.getTextRes());
            final String key = keyBuilder.append(label).toString();
            // Captured here and reused by the click handler below.
            final boolean hasPrevious = PrefsStore.getDefault().getBoolean(key);
            holder.getDeepItemView().setText(deepCreateItem.getTextRes());
            holder.getDeepItemView().setImage(deepCreateItem.getImageRes());
            // -1 is the "no tip" default from DeepCreateItem. In that case no tip is set, and
            // getItemViewType keeps such items on holders that never had a tip set.
            if (deepCreateItem.getTipTextRes() != -1) {
                holder.getDeepItemView().setTipText(deepCreateItem.getTipTextRes());
            }
            // Example: an item with isNew true and no stored flag shows the badge; once the flag
            // is true it stays hidden.
            holder.getDeepItemView().setNewTipVisible(!hasPrevious && deepCreateItem.isNew());
            holder.itemView.setOnClickListener(view -> onItemClick(deepCreateItem, hasPrevious, key, this, view));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public DeepCreateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_deep_create_item_view, parent, false);
        Intrinsics.checkNotNull(view);
        return new DeepCreateViewHolder(view);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        DeepCreateItem deepCreateItem = this.items.get(position);
        // Type 1 for items carrying a tip, 0 for items with tip -1 and for null entries.
        return (deepCreateItem != null && deepCreateItem.getTipTextRes() != -1) ? 1 : 0;
    }

    public final void setItemClickListener(ResultCallback<DeepCreateItem> callback) {
        this.listener = callback;
    }

    /**
     * Copies the entries into the adapter's own list and then refreshes every row.
     */
    public final void setItems(List<DeepCreateItem> dataList) {
        Intrinsics.checkNotNullParameter(dataList, "dataList");
        this.items.clear();
        this.items.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Caches the item view found under hcv2_item so binding avoids repeated lookups.
     */
    public static final class DeepCreateViewHolder extends RecyclerView.ViewHolder {

        public DeepCreate2ItemView deepItemView;

        public DeepCreateViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View itemViewById = itemView.findViewById(R.id.hcv2_item);
            Intrinsics.checkNotNullExpressionValue(itemViewById, "findViewById(...)");
            this.deepItemView = (DeepCreate2ItemView) itemViewById;
        }

        public final DeepCreate2ItemView getDeepItemView() {
            return this.deepItemView;
        }
    }
}
