/*
 * Lists meeting time usage entries with an optional trailing footer row. showFooter adds one
 * position after the data; that position gets view type 1 and is left unbound. Each entry row
 * shows a name, a time string, a signed duration from bindDuration, and an expiry date that is
 * hidden when absent.
 */
package app.meet.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTimeUseDto;

import app.list.adapter.BaseRecyclerAdapter;
import app.util.DateTimeUtils;
import app.util.StringUtils;

public class MeetTimeUseAdapter extends BaseRecyclerAdapter<MeetTimeUseDto, RecyclerView.ViewHolder> {
    @NonNull
    public final Context context;
    /**
     * Text read from the string resources once in the constructor rather than on each bind.
     */
    public final String expireTip;

    public MeetTimeUseAdapter(@NonNull Context context) {
        this.context = context;
        this.expireTip = context.getString(R.string.str_meet_expire_tip);
    }

    @Override
    public String getAdapterName() {
        return "MeetTimeUseAdapter";
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 entries and showFooter set, getItemCount returns 4 and position 3 is type 1, the
        // footer.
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
        // The footer row has no data and nothing to bind.
        if (holder instanceof FooterViewHolder) {
            return;
        }
        // Skips any non-footer position beyond the data.
        if (position >= getData().size()) {
            return;
        }
        MeetTimeUseDto meetTimeUseDto = getData().get(position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.nameView.setText(meetTimeUseDto.name);

            viewHolder.createTimeView.setText(meetTimeUseDto.time);
            bindDuration(meetTimeUseDto.duration, viewHolder.writeTimeView);
            // Visibility is reset to visible first because a recycled row may have been hidden for
            // an entry with no expiry date.
            viewHolder.expireTimeView.setVisibility(View.VISIBLE);
            // A null or empty expiry date, as judged by StringUtils.isNotEmpty, hides the view.
            if (StringUtils.isNotEmpty(meetTimeUseDto.expiryDate)) {
                viewHolder.expireTimeView.setText(meetTimeUseDto.expiryDate);
            } else {
                viewHolder.expireTimeView.setVisibility(View.GONE);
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
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_meet_time_use_item_view, parent, false);
            holder = new ItemViewHolder(itemView);
        }
        return holder;
    }


    /**
     * Holds the four text views found once per inflated row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView createTimeView;
        public TextView writeTimeView;
        public TextView expireTimeView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_meet_time_use_item_name);
            createTimeView = itemView.findViewById(R.id.tv_meet_time_use_item_create_time);
            writeTimeView = itemView.findViewById(R.id.tv_meet_time_use_item_time_write);
            expireTimeView = itemView.findViewById(R.id.tv_meet_time_use_item_time_expire);
        }
    }

    /**
     * Zero and positive values show "+" in font_color_siyuan6; negatives are shown by absolute
     * value with "-" in color_primary_gray2, so -90 becomes "-" followed by formatDuration(90).
     */
    public final void bindDuration(long second, TextView durationView) {
        if (second >= 0) {
            durationView.setText("+" + DateTimeUtils.formatDuration(second));
            durationView.setTextColor(durationView.getContext().getColor(R.color.font_color_siyuan6));
        } else {
            second = Math.abs(second);
            durationView.setText("-" + DateTimeUtils.formatDuration(second));
            durationView.setTextColor(durationView.getContext().getColor(R.color.color_primary_gray2));
        }
    }
}
