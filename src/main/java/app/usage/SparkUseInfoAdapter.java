/*
 * Shows point-change records as a list of rows, each with a description, a formatted time and a
 * signed, colored point value, plus an optional footer row after the last record. When showFooter
 * is set, getItemCount and getItemViewType add that footer as type 1 at the position equal to the
 * data size, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills record
 * rows and picks rounded or plain backgrounds from the row's position.
 */
package app.usage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkValueRecordDto;

import app.list.adapter.BaseRecyclerAdapter;
import app.util.DateTimeUtils;

public class SparkUseInfoAdapter extends BaseRecyclerAdapter<SparkValueRecordDto, RecyclerView.ViewHolder> {

    public Context context;

    public SparkUseInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getAdapterName() {
        return "SparkUseInfoAdapter";
    }

    @Override
    public int getItemCount() {
        // With 3 records and showFooter set the count is 4, and position 3 is the footer.
        if (showFooter) return getData().size() + 1;
        return getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the footer; every record row is type 0.
        if (position == getData().size() && showFooter) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            return;
        }
        // Guards against a position past the data when a non-footer holder is bound there.
        if (position >= getData().size()) {
            return;
        }
        SparkValueRecordDto item = getData().get(position);
        if (holder instanceof UseInfoViewHolder) {
            UseInfoViewHolder itemHolder = (UseInfoViewHolder) holder;
            String description = item.description;
            itemHolder.nameView.setText(description);

            String createTime = DateTimeUtils.formatDateTime(item.createTime);
            itemHolder.timeView.setText(createTime);

            bindPoints(itemHolder.pointsView, item.points);
        }
        // The bottom-rounded shape is used only when a footer follows; without one the last record
        // keeps the plain white background.
        boolean flag = showFooter && (position == getData().size() - 1);
        setItemBackground(holder.itemView, flag, position == 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View footerView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.layout_spark_use_footer, parent, false);
            return new FooterViewHolder(footerView);
        }
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.layout_spark_use_info_view, parent, false);
        return new UseInfoViewHolder(view);
    }

    public static class UseInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView pointsView;
        public TextView tipView;

        public UseInfoViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_spark_use_item_name);
            timeView = itemView.findViewById(R.id.tv_spark_use_item_time);
            pointsView = itemView.findViewById(R.id.tv_spark_use_item_num);
            tipView = itemView.findViewById(R.id.tv_spark_use_item_tip);
        }
    }

    public final void bindPoints(TextView pointsView, int points) {
        // Positive values get a '+' and the highlight color, so 5 shows as "+5"; 0 and negatives
        // such as -3 show as they are, in gray.
        if (points > 0) {
            pointsView.setText("+" + points);
        } else {
            pointsView.setText(points + "");
        }
        if (points > 0) {
            pointsView.setTextColor(pointsView.getContext().getColor(R.color.font_color_siyuan6));
        } else {
            pointsView.setTextColor(pointsView.getContext().getColor(R.color.color_primary_gray2));
        }
    }

    public final void setItemBackground(View view, boolean isLastItem, boolean isFirstItem) {
        // The first position wins, so a single record followed by a footer gets only the
        // top-rounded shape.
        if (isFirstItem) {
            view.setBackgroundResource(R.drawable.shape_white_radius_top_12);
        } else if (isLastItem) {
            view.setBackgroundResource(R.drawable.shape_white_radius_bottom_12);
        } else {
            view.setBackgroundColor(view.getContext().getColor(R.color.white));
        }
    }
}
