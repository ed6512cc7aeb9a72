/*
 * Binds each SettingData to a row of layout_setting_system_item. onCreateViewHolder inflates the
 * row and its holder looks up the three text views once; onBindViewHolder fills them from the item
 * at that position in getData() and sets the row's click handler.
 */
package setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;

import app.list.adapter.BaseRecyclerAdapter;
import app.util.DelayedClickListener;
import setting.model.SettingData;

/**
 * System settings rows: a permission's name, what it is used for, and whether it is granted
 * (status 1) or not. A tap reports the row to the select listener.
 */
public final class SettingAdapter extends BaseRecyclerAdapter<SettingData, SettingAdapter.SettingViewHolder> {

    @Override
    public String getAdapterName() {
        return "SettingAdapter";
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_setting_system_item, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        SettingData item = getData().get(position);
        holder.titleView.setText(item.getTitle());
        holder.tipView.setText(item.getTip());
        // Only status 1 shows the granted text; any other value, such as 0, shows denied.
        holder.statusView.setText(item.getStatus() == 1 ? R.string.str_setting_permission_granted : R.string.str_setting_permission_denied);
        // The click goes through DelayedClickListener.FACTORY. The item and position are captured
        // at bind time, so the listener receives the values from the row's latest bind.
        holder.itemView.setOnClickListener(DelayedClickListener.FACTORY.create(v -> {
            // itemSelectListener comes from the base adapter and may be unset, in which case a tap
            // does nothing.
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelect(item, position);
            }
        }));
    }

    public static final class SettingViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView tipView;
        public final TextView statusView;

        public SettingViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_setting_system_title);
            tipView = view.findViewById(R.id.tv_setting_system_tip);
            statusView = view.findViewById(R.id.tv_setting_system_status);
        }
    }
}
