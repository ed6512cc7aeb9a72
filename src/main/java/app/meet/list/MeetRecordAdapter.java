/*
 * Lists meeting records in a RecyclerView with an optional trailing footer row. When showFooter is
 * set, the count is one more than the data size, and that extra last position gets view type 1;
 * onCreateViewHolder inflates it as the footer and onBindViewHolder skips it. Each record row
 * shows its name passed through getEmptyText, its duration, its creation time and a status badge
 * that bindStatus builds from the status code. Taps on the row and on the more icon go to the
 * select and long-click listeners.
 */
package app.meet.list;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.RingLoadingView;
import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;

import app.list.adapter.BaseRecyclerAdapter;
import app.util.CommonUtils;
import app.util.DateTimeUtils;
import app.util.DelayedClickListener;
import app.util.StringUtils;

import java.util.List;

public class MeetRecordAdapter extends BaseRecyclerAdapter<MeetRecordDocTb, RecyclerView.ViewHolder> {
    @NonNull
    public final Context context;

    public MeetRecordAdapter(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public String getAdapterName() {
        return "MeetListAdapter";
    }
    /**
     * Runs the text through CommonUtils.highlightText with the adapter's tag and the color
     * #FFE8DD.
     */
    @Override
    public CharSequence getEmptyText(String message) {
        return CommonUtils.highlightText(message, this.tag, "#FFE8DD");
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 records with the footer shown give a count of 6, and position 5 is the footer
        // type.
        if (position == getData().size() && showFooter) {
            return 1;
        }
        return 0;
    }
    @Override
    public int getItemCount() {
        int count = getData().size();
        if (showFooter) {
            count ++;
        }
        return count;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            return;
        }
        // Covers any non-footer holder placed past the data, which has no record to show.
        if (position >= getData().size()) {
            return;
        }
        MeetRecordDocTb meetRecordDocTb = getData().get(position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            // Names may carry HTML; converting and taking toString drops tags and decodes
            // entities, so "<b>Q3</b> review" becomes "Q3 review".
            String name = Html.fromHtml(meetRecordDocTb.name, Html.FROM_HTML_MODE_LEGACY).toString();
            viewHolder.nameView.setText(getEmptyText(name));
            // Status 0 hides the row with duration and creation time; both visibility branches are
            // set because rows are recycled.
            if (meetRecordDocTb.status == 0) {
                viewHolder.timeLayout.setVisibility(View.GONE);
            } else {
                viewHolder.timeLayout.setVisibility(View.VISIBLE);
            }
            viewHolder.durationView.setText(DateTimeUtils.formatDuration(meetRecordDocTb.audioDuration));
            viewHolder.createTimeView.setText(DateTimeUtils.formatDateTime(meetRecordDocTb.createTime));

            bindStatus(viewHolder.statusLayout, viewHolder.statusText, viewHolder.loadingView, meetRecordDocTb.status, meetRecordDocTb.transType);

            // Each listener is attached only when it exists; the lambdas capture the record and
            // the position at bind time.
            if (itemSelectListener != null) {
                viewHolder.itemView.setOnClickListener(DelayedClickListener.wrap(view -> {
                    onOpenClick(meetRecordDocTb, position, view);
                }));
            }

            if (itemLongClickListener != null) {
                viewHolder.moreView.setOnClickListener(DelayedClickListener.wrap(view -> {
                    onMoreClick(meetRecordDocTb, position, view);
                }));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_meet_list_footer, parent, false);
            holder = new FooterViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_meet_item_view, parent, false);
            holder = new ItemViewHolder(itemView);
        }
        return holder;
    }

    private void onOpenClick(MeetRecordDocTb recordDocTb, int position, View view) {
        itemSelectListener.onItemSelect(recordDocTb, position);
    }

    private void onMoreClick(MeetRecordDocTb recordDocTb, int position, View view) {
        itemLongClickListener.onItemLongClick(recordDocTb, position);
    }


    /**
     * Caches the row's child views, including the RingLoadingView spinner that bindStatus drives.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView durationView;
        public LinearLayout timeLayout;
        public TextView createTimeView;
        public ImageView moreView;
        public LinearLayout statusLayout;
        public TextView statusText;
        public RingLoadingView loadingView;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_meet_record_item_name);
            durationView = itemView.findViewById(R.id.tv_meet_item_record_time);
            timeLayout = itemView.findViewById(R.id.ll_meet_item_record_time);
            createTimeView = itemView.findViewById(R.id.tv_meet_item_time);

            moreView = itemView.findViewById(R.id.iv_meet_record_item_more);
            statusLayout = itemView.findViewById(R.id.ll_meet_record_item_status);
            statusText = itemView.findViewById(R.id.tv_meet_record_item_status_text);
            loadingView = itemView.findViewById(R.id.rlv_meet_gen_ing);
        }
    }

    public final void bindStatus(LinearLayout statusLayout, TextView statusText, RingLoadingView loadingView, int status, int transType) {
        // The spinner is stopped and hidden first so a recycled row never keeps spinning; only
        // status 2 turns it back on.
        loadingView.stop();
        loadingView.setVisibility(View.GONE);

        String text = "";
        String color = "";
        switch (status) {
            case -2:
                text = context.getString(R.string.str_meet_status_gen_fail);
                color = "#FA6419";
                break;
            case -1:
                text = context.getString(R.string.str_meet_status_trans_fail);
                color = "#FFA80D";
                break;
            case 0:
                if (transType == 1) {
                    text = context.getString(R.string.str_meet_status_writing);
                } else {
                    text = context.getString(R.string.str_meet_status_recording);
                }
                color = "#52C41A";
                break;
            case 1:
                text = context.getString(R.string.str_meet_status_todo);
                color = "#FFA80D";
                break;
            case 2:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();

                text = context.getString(R.string.str_meet_status_gen_ing);
                color = "#2C68FF";
                break;
            // Returns before any text is set, leaving the previous text in the now hidden layout.
            case 3:
            case 4:
                statusLayout.setVisibility(View.GONE);
                return;
            default:
                text = context.getString(R.string.str_meet_status_uploading);
                color = "#52C41A";
                break;
        }
        // Shown again because an earlier bind of this recycled row may have hidden it for status 3
        // or 4.
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(text);
        if (StringUtils.isNotEmpty(color)) {
            statusText.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Linear scan that returns the first record whose fid equals the argument, or null when none
     * does.
     */
    public MeetRecordDocTb findByFid(String fid) {
        List<MeetRecordDocTb> data = getData();
        for (int i = 0; i < data.size(); i++) {
            MeetRecordDocTb meetRecordDocTb = data.get(i);
            if (CommonUtils.isEqual(meetRecordDocTb.fid, fid)) {
                return meetRecordDocTb;
            }
        }
        return null;
    }
}
