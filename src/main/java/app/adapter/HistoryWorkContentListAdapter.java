/*
 * Lists AI work-content history entries, sorted by modify time when set, in one of two row layouts
 * chosen by mode. Mode 0 uses plain rows, and any other mode uses rows with a checkbox. A row tap
 * goes to itemSelectListener and a checkbox tap to itemClickListener, both wrapped by
 * DelayedClickListener. Every row title is built from the shared search keyword, not from the
 * item. setMode and setSearchKeyword only store values, so shown rows change only when they are
 * next bound.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.AIWorkContentDto;

import ai.process.AiProcessFragment;
import app.list.adapter.BaseRecyclerAdapter;
import app.util.DateTimeUtils;
import app.util.DelayedClickListener;

import java.util.List;

public class HistoryWorkContentListAdapter extends BaseRecyclerAdapter<AIWorkContentDto, RecyclerView.ViewHolder> {
    /**
     * Shared by all rows; it may be null if never set.
     */
    public String searchKeyword;
    /**
     * Also returned as the view type for every position.
     */
    public int mode = 0;

    /**
     * Passes the item and its bind-time position to itemClickListener if one is set.
     */
    private void onCheckboxClick(AIWorkContentDto item, int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, position);
        }
    }

    /**
     * Passes the item and its bind-time position to itemSelectListener if one is set.
     */
    private void onItemClick(AIWorkContentDto item, int position, View view) {
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelect(item, position);
        }
    }

    @Override
    public String getAdapterName() {
        return "HistoryWorkContentListAdapter";
    }

    @Override
    public void setData(List<AIWorkContentDto> data) {
        //把修改时间排个序
        DateTimeUtils.sortByModifyTime(data);
        // The sort result is not reassigned, so the list given to the base class is the same
        // object that was passed in.
        super.setData(data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AIWorkContentDto item = getData().get(position);
        // Every holder from onCreateViewHolder is a HistoryViewHolder or its subclass, so this
        // cast holds.
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
        // The view type follows mode, so a holder of the matching kind is bound after a mode
        // change.
        if (holder instanceof CheckableHistoryViewHolder) {
            CheckableHistoryViewHolder checkableHolder = (CheckableHistoryViewHolder) historyViewHolder;
            // Set on every bind because recycled holders keep the previous item's check state.
            checkableHolder.checkBox.setChecked(item.checked);
            // The position is captured at bind time, so the listener gets the position from the
            // last bind.
            checkableHolder.checkBox.setOnClickListener(DelayedClickListener.wrap(v -> onCheckboxClick(item, position, v)));
        }

        historyViewHolder.itemView.setOnClickListener(DelayedClickListener.wrap(v -> onItemClick(item, position, v)));

        TextView titleView = historyViewHolder.titleView;
        // The title depends only on the context and keyword, so it is the same for every row.
        titleView.setText(AiProcessFragment.getTitleFor(titleView.getContext(), searchKeyword));
        historyViewHolder.originalContentView.setText(item.originalContent);
        historyViewHolder.contentView.setText(item.content);
        // The modify time is shown as stored, with no formatting.
        historyViewHolder.timeView.setText(item.modifyTime);
    }

    @Override
    public int getItemViewType(int position) {
        return mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Example: viewType 0 picks the plain layout, and 1 or any other value picks the delete
        // layout with its checkbox.
        int layout = (viewType == 0) ? R.layout.layout_history_ai_work_content_item : R.layout.layout_history_ai_work_content_delete_item;
        View view = inflater.inflate(layout, parent, false);
        return (viewType == 0) ? new HistoryViewHolder(view) : new CheckableHistoryViewHolder(view);
    }

    /**
     * No refresh is triggered here.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public static class CheckableHistoryViewHolder extends HistoryViewHolder {
        public CheckBox checkBox;

        public CheckableHistoryViewHolder(View itemView) {
            super(itemView);
            // cb_history_check is looked up only in holders built for the delete layout.
            checkBox = itemView.findViewById(R.id.cb_history_check);
        }
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView originalContentView;
        public TextView contentView;
        public TextView timeView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            originalContentView = itemView.findViewById(R.id.tv_history_origin_content);
            contentView = itemView.findViewById(R.id.tv_history_content);
            timeView = itemView.findViewById(R.id.tv_history_time);
            titleView = itemView.findViewById(R.id.tv_history_item_title);
        }
    }
}
