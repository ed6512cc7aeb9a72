/*
 * Holds the title TextView of one content index row, looked up once when the holder is created so
 * each bind can reuse it.
 */
package app.infoindex;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * 内容索引Item视图——ViewHolder
 */
public final class IndexItemViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;

    public IndexItemViewHolder(View itemView) {
        super(itemView);
        TextView titleView = itemView.findViewById(R.id.tv_info_index_item_title);
        // If the row layout lacks the title view, this check throws a NullPointerException here
        // instead of failing later during binding.
        Intrinsics.checkNotNullExpressionValue(titleView, "findViewById(...)");
        title = titleView;
    }

    public final TextView getTitle() {
        return title;
    }
}
