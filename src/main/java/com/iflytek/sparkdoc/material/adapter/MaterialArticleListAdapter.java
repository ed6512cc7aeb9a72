/*
 * Binds article models to list rows and shows each row's download state. onBindViewHolder works
 * out that state from files in the export directory and from the model's isFail, current and
 * isDone fields. It checks these in a fixed order, so a later check overrides the look set by an
 * earlier one. Clicks go to listeners held by BaseAdapter: the row goes to the item listener, the
 * download area to the more-click listener, and the star area to the star listener. A click on a
 * failed row's download area only resets the row to the ready state, so a second click is needed
 * to start the download.
 */
package com.iflytek.sparkdoc.material.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.core.constants.model.MaterialArticleModel;
import com.iflytek.sparkdoc.core.files.FileManager;
import com.iflytek.sparkdoc.utils.DateUtils;
import com.iflytek.sparkdoc.utils.FileUtils;
import com.iflytek.sparkdoc.utils.Utils;

import java.io.File;
import java.util.List;

public class MaterialArticleListAdapter extends BaseAdapter<MaterialArticleModel, RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_material_article_item, parent, false);
        return new ArticleItemLinearLayoutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MaterialArticleModel model = getDatas().get(position);
        ArticleItemLinearLayoutViewHolder viewHolder = (ArticleItemLinearLayoutViewHolder) holder;

        // The export directory is created on bind if it is absent, so the exists checks below look
        // in that folder.
        File materialDir = FileManager.getDocResourcesDir("materials", "export");
        if (!materialDir.exists()) {
            materialDir.mkdirs();
        }
        // A row counts as downloaded if either a folder named by the model id or a file named
        // title plus .docx exists in that directory.
        File newFileDirectory = new File(materialDir, model.id);
        File filePath1 = new File(materialDir, model.title + ".docx");
        String fsName = FileUtils.getFsDefaultName(null, model.title);
        CharSequence name = getHighlightName(fsName);
        //显示范文标题
        viewHolder.tvName.setText(StringUtils.isEmpty(name) ? fsName : name);
        viewHolder.tvTime.setText(DateUtils.convertDate(model.createTime));
        viewHolder.ivStar.setBackgroundResource(R.drawable.main_star);

        viewHolder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(model, position);
            }
        });

        viewHolder.ivDownload.setBackgroundResource(R.drawable.ic_material_download);

        if (newFileDirectory.exists() || filePath1.exists()) {
            //文件已下载
            viewHolder.tvDownload.setVisibility(View.INVISIBLE);
            viewHolder.pbArticle.setVisibility(View.INVISIBLE);
            viewHolder.llDownload.setVisibility(View.VISIBLE);
            viewHolder.llDownload.setEnabled(false);
            viewHolder.ivDownload.setBackgroundResource(R.drawable.ic_download_done);
        } else {
            //未下载
            if (model.current <= 0) {
                viewHolder.llDownload.setVisibility(View.VISIBLE);
                viewHolder.llDownload.setEnabled(true);
                viewHolder.tvDownload.setVisibility(View.INVISIBLE);
                viewHolder.pbArticle.setVisibility(View.INVISIBLE);
            }
        }
        // The checks from here run one after another. A failed row whose current is still above
        // zero ends up showing progress with the button hidden, and isDone overrides both.
        if (model.isFail) {
            //下载失败
            viewHolder.pbArticle.setVisibility(View.VISIBLE);
            viewHolder.tvDownload.setVisibility(View.VISIBLE);
            viewHolder.tvDownload.setText("范文下载失败");
            viewHolder.ivDownload.setBackgroundResource(R.drawable.ic_download_fail);
        }

        if (model.current > 0) {
            //下载进行时
            viewHolder.pbArticle.setVisibility(View.VISIBLE);
            viewHolder.tvDownload.setVisibility(View.VISIBLE);
            viewHolder.llDownload.setVisibility(View.INVISIBLE);
            viewHolder.llDownload.setEnabled(false);
            viewHolder.pbArticle.setProgress(model.current);
        }
        if (model.isDone) {
            //下载完成
            model.current = -1;
            viewHolder.tvDownload.setVisibility(View.INVISIBLE);
            viewHolder.pbArticle.setVisibility(View.INVISIBLE);
            viewHolder.llDownload.setVisibility(View.VISIBLE);
            viewHolder.llDownload.setEnabled(false);
            viewHolder.ivDownload.setBackgroundResource(R.drawable.ic_download_done);
        }

        viewHolder.llDownload.setOnClickListener(view -> {
            //点击下载
            if (mOnItemMoreClickListener != null) {
                // On a failed row, the click clears isFail, isDone and current and restores the
                // ready look. It returns without calling the listener, so the user must click
                // again to retry.
                if (model.isFail) {
                    model.isFail = false;
                    model.isDone = false;
                    model.current = 0;
                    viewHolder.tvDownload.setVisibility(View.INVISIBLE);
                    viewHolder.pbArticle.setVisibility(View.INVISIBLE);
                    viewHolder.llDownload.setVisibility(View.VISIBLE);
                    viewHolder.llDownload.setEnabled(true);
                    viewHolder.ivDownload.setBackgroundResource(R.drawable.ic_material_download);
                    return;
                }
                // The row switches to the in-progress look and the button is disabled before the
                // listener runs. This blocks repeat clicks until a later bind enables it again.
                viewHolder.pbArticle.setVisibility(View.VISIBLE);
                viewHolder.tvDownload.setVisibility(View.VISIBLE);
                viewHolder.llDownload.setVisibility(View.INVISIBLE);
                viewHolder.llDownload.setEnabled(false);
                mOnItemMoreClickListener.onItemMoreClick(model, position);
            }
        });
        viewHolder.llStar.setOnClickListener(view -> {
            if (mOnItemStarClickListener != null) {
                mOnItemStarClickListener.onItemStarClick(model, position);
            }
        });
    }

    @Override
    public void setDatas(List<MaterialArticleModel> datas) {
        super.setDatas(datas);
    }

    @Override
    public void updateItem(int index, MaterialArticleModel data) {
        super.updateItem(index, data);
    }

    @Override
    public CharSequence getHighlightName(String text) {
        // Marks each match of the keyWord field inherited from BaseAdapter in the name, using the
        // colour #FFE8DD.
        CharSequence name = Utils.getHighlightKeyword(text, keyWord, "#FFE8DD");
        return name;
    }


    /**
     * Holds the views found once in layout_material_article_item. llDownload is the clickable
     * download area, tvDownload and pbArticle show status and progress, and ivDownload shows the
     * state icon.
     */
    public static class ArticleItemLinearLayoutViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvTime;
        public ImageView ivStar;
        public LinearLayout llStar;
        public TextView tvDownload;
        public ImageView ivDownload;
        public LinearLayout llDownload;
        public ProgressBar pbArticle;

        public ArticleItemLinearLayoutViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_article_name);
            tvDownload = itemView.findViewById(R.id.tv_article_download);
            tvTime = itemView.findViewById(R.id.tv_article_time);
            ivStar = itemView.findViewById(R.id.iv_article_star);
            pbArticle = itemView.findViewById(R.id.pb_material_article);
            llStar = itemView.findViewById(R.id.ll_article_star_container);
            ivDownload = itemView.findViewById(R.id.iv_article_download);
            llDownload = itemView.findViewById(R.id.ll_article_more_container);
        }
    }
}
