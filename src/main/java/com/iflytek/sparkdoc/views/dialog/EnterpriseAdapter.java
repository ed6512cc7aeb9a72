/*
 * A RecyclerView adapter that lists enterprises. Each row shows the enterprise name, a nickname
 * and an avatar loaded with Glide. A tap on the row or on its arrow icon reports that entry
 * through OnClickGoListener. setData only swaps the list reference, so what is shown changes only
 * after the caller notifies the adapter.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoEnterpriseData;

import java.util.List;

class EnterpriseAdapter extends RecyclerView.Adapter<EnterpriseAdapter.ViewHolder> {
    private OnClickGoListener clickGoListener;
    private List<DtoEnterpriseData> data;

    public EnterpriseAdapter() {
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setClickGoListener(OnClickGoListener clickLoginListener) {
        this.clickGoListener = clickLoginListener;
    }

    public void setData(List<DtoEnterpriseData> data) {
        this.data = data;
    }

    @Override
    public void onBindViewHolder(EnterpriseAdapter.ViewHolder holder, int position) {
        if (data == null) {
            return;
        }
        DtoEnterpriseData item = data.get(position);
        // Listeners are set again on every bind, so a recycled holder reports the item it now
        // shows, not the one it held before.
        holder.itemView.setOnClickListener(v -> {
            if (clickGoListener != null) {
                clickGoListener.clickGo(item);
            }
        });
        // The arrow icon has its own listener, but it leads to the same clickGo as a tap on the
        // row.
        holder.goImageView.setOnClickListener(view -> {
            if (clickGoListener != null) {
                clickGoListener.clickGo(item);
            }

        });
        holder.nameTextView.setText(item.getEnterpriseName());
        holder.nickNameTextView.setText(item.getNickname());
        // Glide ties the request to this ImageView and replaces any earlier load on it when the
        // row is bound again. If loading fails it shows ic_user_default.
        Glide.with(holder.urlImageView.getContext())
                .load(item.getHeadPhotoUrl())
                .error(R.drawable.ic_user_default)
                .into(holder.urlImageView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_more_enterprise_item, parent, false);
        return new ViewHolder(view, clickGoListener);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;
        public TextView nickNameTextView;
        public ImageView urlImageView;
        public  ImageView goImageView;

        public ViewHolder(View itemView, OnClickGoListener clickLoginListener) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.tv_enterprise_name);
            nickNameTextView = itemView.findViewById(R.id.tv_enterprise_nickname);
            urlImageView = itemView.findViewById(R.id.iv_enterprise_icon);
            goImageView = itemView.findViewById(R.id.iv_enterprise_go);
        }

    }

    /**
     * Gets the enterprise entry whose row or arrow was tapped.
     */
    public interface OnClickGoListener {
        void clickGo(DtoEnterpriseData data);
    }

}
