/*
 * Turns a list of InfoIndexItem values into numbered, blue title rows and passes each row click,
 * with its item and position, to the listener kept in the base adapter. onCreateViewHolder
 * inflates a row and wraps it in IndexItemViewHolder. onBindViewHolder then fills the title and
 * installs a click handler that goes through notifyItemClick.
 */
package app.infoindex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.pojo.InfoIndexItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.list.adapter.BaseRecyclerAdapter;
import app.util.ResourceUtils;

/**
 * 内容索引适配器
 */
public final class InfoIndexAdapter extends BaseRecyclerAdapter<InfoIndexItem, IndexItemViewHolder> {

    public static final Companion Companion = new Companion(null);

    // 通知列表某一项被点击
    public static void notifyItemClick(final InfoIndexAdapter adapter, final InfoIndexItem data,
                                       final int currentPosition, View it) {
        // When no listener is registered, the click is ignored.
        OnItemSelectListener<InfoIndexItem> listener = adapter.itemSelectListener;

        if (listener != null) {
            listener.onItemSelect(data, currentPosition);
        }
    }

    @Override
    public String getAdapterName() {
        return "IntelligentInfoIndexAdapter";
    }

    @Override
    public void onBindViewHolder(final IndexItemViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final InfoIndexItem item = getData().get(position);
        // Numbering starts at 1: position 0 with title "Intro" shows as "1、Intro".
        holder.getTitle().setText((position + 1) + "、" + item.title);
        holder.getTitle().setTextColor(ResourceUtils.getColor(R.color.font_blue));

        final InfoIndexAdapter adapter = this;
        // The lambda captures the item and position of this bind, and notifyItemClick hands both
        // to the listener.
        holder.itemView.setOnClickListener((v) -> notifyItemClick(adapter, item, position, v));
    }

    @Override
    public IndexItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_info_index_item_view, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return new IndexItemViewHolder(view);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
