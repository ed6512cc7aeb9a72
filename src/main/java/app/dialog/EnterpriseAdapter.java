/*
 * RecyclerView adapter that lists enterprises with name, nickname and avatar. A tap on the row or
 * on its go icon reports that enterprise to one listener. The item list and listener are plain
 * fields set by the caller, and a null list shows zero rows.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoEnterpriseData;

import java.util.List;

public class EnterpriseAdapter extends RecyclerView.Adapter<EnterpriseAdapter.EnterpriseViewHolder> {

    public OnEnterpriseClickListener listener;
    public List<DtoEnterpriseData> items;

    @Override
    public EnterpriseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View contentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_more_enterprise_item, viewGroup, false);
        return new EnterpriseViewHolder(contentView, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull EnterpriseViewHolder holder, int position) {
        // Guards a null list, though getItemCount already reports 0 in that case.
        if (items == null) {
            return;
        }
        DtoEnterpriseData data = items.get(position);

        // Handlers are rebound on each bind, so a recycled holder reports the data at its current
        // position, not the one it was first bound to.
        holder.itemView.setOnClickListener(v -> onItemClick(data, v));
        holder.goView.setOnClickListener(v -> onGoClick(data, v));

        holder.nameView.setText(data.getEnterpriseName());
        holder.nicknameView.setText(data.getNickname());
        // Glide ties the load to the recycled ImageView, replacing any earlier request on it, and
        // shows the default user icon if the load fails.
        Glide.with(holder.avatarView.getContext())
                .load(data.getHeadPhotoUrl())
                .error(R.drawable.ic_user_default)
                .into(holder.avatarView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class EnterpriseViewHolder extends RecyclerView.ViewHolder {

        public final ImageView avatarView;
        public final TextView nameView;
        public final TextView nicknameView;
        public final ImageView goView;

        public EnterpriseViewHolder(@NonNull View itemView, OnEnterpriseClickListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_enterprise_name);
            nicknameView = itemView.findViewById(R.id.tv_enterprise_nickname);
            avatarView = itemView.findViewById(R.id.iv_enterprise_icon);
            goView = itemView.findViewById(R.id.iv_enterprise_go);
        }
    }

    private void onItemClick(DtoEnterpriseData enterprise, View view) {
        if (listener != null) {
            listener.onEnterpriseSelected(enterprise);
        }
    }

    /**
     * Same result as a row tap: both paths call onEnterpriseSelected with the bound item.
     */
    private void onGoClick(DtoEnterpriseData enterprise, View view) {
        if (listener != null) {
            listener.onEnterpriseSelected(enterprise);
        }
    }

    public void setListener(OnEnterpriseClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<DtoEnterpriseData> items) {
        // Stores the reference without notifying the adapter, so new items appear only after the
        // caller triggers a refresh.
        this.items = items;
    }

    public interface OnEnterpriseClickListener {

        void onEnterpriseSelected(DtoEnterpriseData enterprise);

    }

}
