/*
 * Shows DocChangeItem rows in a RecyclerView, with an optional header row in front of them.
 * submitList rebuilds the backing list and puts a null placeholder at index 0 when a header is
 * wanted. getItemViewType gives that slot type 2, and onCreateViewHolder uses the type to choose
 * between the header layout and the item layout. onBindViewHolder fills only real items and wires
 * each row's click through onItemClicked to the callback set by setOnItemClickListener. The
 * hasHeader field and the null placeholder must stay in step, and submitList is the only place
 * that sets both.
 */
package app.doc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;

import app.util.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public final class DocChangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives the tapped item. It may be null; onItemClicked checks for that, so taps then do
     * nothing.
     */
    public ResultCallback<DocChangeItem> clickListener;
    /**
     * Holds the header state from the last submitList call. getItemViewType and onCreateViewHolder
     * both read it.
     */
    public boolean hasHeader;
    /**
     * Backing rows. With a header, index 0 is null and data items start at index 1.
     */
    public List<DocChangeItem> items = new ArrayList();

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ImageView iconView;

        public ItemViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_doc_change_title);
            this.iconView = view.findViewById(R.id.iv_doc_change_icon);
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    // hasHeader falls back to false when bit 2 of the mask is set
    public static void submitListDefault(DocChangeAdapter docChangeAdapter, List list, boolean hasHeader, int mask, Object marker) {
        // Example: mask 3 has the 2 bit set, so a passed true becomes false; mask 1 keeps whatever
        // value was passed.
        if ((mask & 2) != 0) {
            hasHeader = false;
        }
        docChangeAdapter.submitList(list, hasHeader);
    }

    public final boolean isHeaderPosition(int position) {
        // True only for position 0 while a header is enabled, the one case where getItemViewType
        // returns 2.
        return getItemViewType(position) == 2;
    }

    public static final void onItemClicked(DocChangeAdapter docChangeAdapter, DocChangeItem docChangeItem, View view) {
        // Forwards the item captured at bind time; the clicked view itself is not used.
        ResultCallback<DocChangeItem> resultCallback = docChangeAdapter.clickListener;
        if (resultCallback != null) {
            resultCallback.onResult(docChangeItem);
        }
    }

    /**
     * Example: a header and items a, b give items = [null, a, b] with size 3. dataList must not be
     * null, because addAll reads it. The whole list is then redrawn through notifyDataSetChanged.
     */
    public final void submitList(List<DocChangeItem> dataList, boolean hasHeader) {
        this.items.clear();
        List rows = new ArrayList();
        // a null entry holds the header's position
        if (hasHeader) {
            rows.add(null);
        }
        // Set before notifyDataSetChanged so that view types computed during the rebind see the
        // new header state.
        this.hasHeader = hasHeader;
        rows.addAll(dataList);
        this.items.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the header slot and 0 marks every data row. With a header, position 0 gives
        // 2 and position 1 gives 0; without one, every position gives 0.
        return (this.hasHeader && position == 0) ? 2 : 0;
    }

    public final void setOnItemClickListener(ResultCallback<DocChangeItem> listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a header, position 0 yields null here, and the null check leaves the header view as
        // inflated.
        final DocChangeItem docChangeItem = this.items.get(position);
        if (docChangeItem != null && (holder instanceof ItemViewHolder)) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // getText returns an int, so this overload of setText treats it as a string resource
            // id.
            itemViewHolder.getTitleView().setText(docChangeItem.getText());
            // GONE rather than INVISIBLE, so rows without children give up the icon's space.
            itemViewHolder.getIconView().setVisibility(docChangeItem.getHasChild() ? View.VISIBLE : View.GONE);
            // The listener is replaced on every bind, so a recycled view reports the item it now
            // shows.
            holder.itemView.setOnClickListener(view -> DocChangeAdapter.onItemClicked(this, docChangeItem, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 only occurs while hasHeader is true, so in practice the header layout is inflated
        // just for the header slot.
        if (!this.hasHeader || viewType != 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_doc_change_item_view, parent, false);
            return new ItemViewHolder(view);
        }
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_doc_change_item_header_view, parent, false);
        return new HeaderViewHolder(headerView);
    }
}
