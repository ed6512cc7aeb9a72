/*
 * Binds paragraph models to list rows that show the highlighted content text and a star icon
 * driven by the favorites value. onBindViewHolder sends row, copy and star clicks to the matching
 * listeners held by BaseAdapter, passing the model and the position captured at bind time. Each
 * click is ignored while its listener is null.
 */
package com.iflytek.sparkdoc.material.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.core.constants.model.MaterialParagraphModel;
import com.iflytek.sparkdoc.utils.FileUtils;
import com.iflytek.sparkdoc.utils.Utils;

import java.util.List;

public class MaterialParagraphListAdapter extends BaseAdapter<MaterialParagraphModel, RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_material_paragraph_item, parent, false);
        return new ParagraphItemLinearLayoutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MaterialParagraphModel model = getDatas().get(position);
        ParagraphItemLinearLayoutViewHolder viewHolder = (ParagraphItemLinearLayoutViewHolder) holder;

        // The content text goes through the same default-name and keyword-highlight steps as
        // article titles. The plain text is shown if highlighting gives an empty result.
        String fsName = FileUtils.getFsDefaultName(null, model.content);
        CharSequence name = getHighlightName(fsName);
        //显示范段文案内容
        viewHolder.tvName.setText(StringUtils.isEmpty(name) ? fsName : name);
        // Any nonzero favorites value shows the highlighted star, and zero shows the plain star.
        viewHolder.ivStar.setBackgroundResource(model.favorites.intValue() != 0 ? R.drawable.main_star_hi : R.drawable.main_star);

        viewHolder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(model, position);
            }
        });
        // Only the copy container takes clicks; ivCopy is just the icon inside it.
        viewHolder.llCopy.setOnClickListener(view -> {
            if (mOnItemCopyClickListener != null) {
                mOnItemCopyClickListener.onItemCopyClick(model, position);
            }
        });
        viewHolder.llStar.setOnClickListener(view -> {
            if (mOnItemStarClickListener != null) {
                mOnItemStarClickListener.onItemStarClick(model, position);
            }
        });
    }

    @Override
    public void setDatas(List<MaterialParagraphModel> datas) {
        super.setDatas(datas);
    }

    @Override
    public CharSequence getHighlightName(String text) {
        // Uses the same highlight colour as the article list, so matches look alike in both lists.
        CharSequence name = Utils.getHighlightKeyword(text, keyWord, "#FFE8DD");
        return name;
    }


    /**
     * Caches the views of one paragraph row found in layout_material_paragraph_item. llStar and
     * llCopy are the click targets for the star and copy actions.
     */
    public static class ParagraphItemLinearLayoutViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView ivStar;
        public LinearLayout llStar;
        public ImageView ivCopy;
        public LinearLayout llCopy;


        public ParagraphItemLinearLayoutViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_paragraph_name);
            ivStar = itemView.findViewById(R.id.iv_paragraph_star);
            llStar = itemView.findViewById(R.id.ll_paragraph_star_container);
            ivCopy = itemView.findViewById(R.id.iv_paragraph_copy);
            llCopy = itemView.findViewById(R.id.ll_paragraph_copy_container);
        }
    }
}
