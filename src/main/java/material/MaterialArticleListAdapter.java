/*
 * Binds material article records to list rows that show a title with the current search tag
 * highlighted, trimmed content, a creation date and one icon button. setMaterials stores the list
 * and tag through the base adapter and sets showMore, which onBindViewHolder reads on each bind to
 * choose what the icon shows and where its click goes. A row click and an icon click are each
 * wrapped in DelayedClickListener and handed to the listener fields the base adapter holds, and
 * nothing happens when that listener is null.
 */
package material;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleModelDto;

import app.list.adapter.BaseRecyclerAdapter;

import app.session.FileManager;

import app.util.CommonUtils;
import app.util.DateTimeUtils;
import app.util.FileUtils2;

import app.util.DelayedClickListener;
import app.util.StringUtils;

import java.io.File;
import java.util.List;

public class MaterialArticleListAdapter extends BaseRecyclerAdapter<MaterialArticleModelDto, RecyclerView.ViewHolder>
{
    /**
     * When true the icon shows ic_more and its click goes to itemLongClickListener; when false the
     * icon's selected state follows isCollect and its click goes to itemChildClickListener. It is
     * read at bind time, so rows already on screen change only when rebound.
     */
    public boolean showMore;

    public static class ArticleViewHolder extends RecyclerView.ViewHolder
    {

        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public ImageView starView; // 默认代表收藏，可以设置成更多

        public ArticleViewHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_article_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_article_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_article_time);
            starView = (ImageView) itemView.findViewById(R.id.iv_article_star);
        }
    }

    @Override
    public String getAdapterName()
    {
        return "MaterialArticleListAdapter";
    }

    @Override
    public CharSequence getEmptyText(String builderText)
    {
        // Highlights occurrences of the base adapter's tag inside builderText in the colour
        // #FFE8DD. The result can be empty, which is why onBindViewHolder falls back to the plain
        // title.
        return CommonUtils.highlightText(builderText, tag, "#FFE8DD");
    }

    @Override
    public void setData(List<MaterialArticleModelDto> data)
    {
        super.setData(data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        MaterialArticleModelDto item = getData().get(position);

        ArticleViewHolder articleHolder = (ArticleViewHolder) holder;

        // Makes the materials export subdirectory if it is missing, and this check runs on every
        // bind.
        File dir = FileManager.getSubDir("materials", "export");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, item.id);
        File file2 = new File(dir, item.title + ".docx");
        String title = FileUtils2.getDocumentTitle(null, item.title);
        CharSequence cs = getEmptyText(title);
        // The plain title is used whenever highlighting gives back an empty sequence.
        if(StringUtils.isEmpty(cs)) cs=title;
        articleHolder.titleView.setText(cs);
        // item.content has to be non-null here, because trim is called on it directly.
        articleHolder.contentView.setText(item.content.trim());

        if (showMore) {
            articleHolder.starView.setImageResource(R.drawable.ic_more);
        }
        else {
            // Only the selected flag changes, so the drawable's selector decides how a collected
            // and an uncollected article look.
            articleHolder.starView.setSelected(item.isCollect);
        }

        // createTime is turned into epoch milliseconds and then shown as year-month-day only, so
        // the time of day is dropped.
        String timeStr = DateTimeUtils.formatEpochMillis("yyyy-MM-dd", DateTimeUtils.parseMillis(item.createTime));
        articleHolder.timeView.setText(timeStr);

        // The lambdas capture position at bind time, so the listeners get the index the row had
        // when it was last bound.
        articleHolder.itemView.setOnClickListener(DelayedClickListener.wrap(view -> onItemClick(item, position, view)));
        articleHolder.starView.setOnClickListener(DelayedClickListener.wrap(view -> onMoreClick(item, position, view)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.layout_material_article_item, parent, false);
        return new ArticleViewHolder(itemView);
    }

    private void onItemClick(MaterialArticleModelDto item, int position, View itemView)
    {
        if (null != itemSelectListener) {
            itemSelectListener.onItemSelect(item, position);
        }
    }

    /**
     * The same icon leads to different listeners depending on showMore, which lets one layout
     * serve as a "more" menu or as a collect toggle.
     */
    private void onMoreClick(MaterialArticleModelDto item, int position, View view)
    {
        if(showMore) {
            if (null != itemLongClickListener) {
                itemLongClickListener.onItemLongClick(item, position);
            }
        }
        else if (null != itemChildClickListener) {
            itemChildClickListener.onItemChildClick(item, position);
        }
    }

    /**
     * The data and tag go to the base adapter before showMore is set, and both must be in place
     * before the rows bind.
     */
    public void setMaterials(List<MaterialArticleModelDto> data, String tag, boolean showMore)
    {
        super.setDataWithTag(data, tag);
        this.showMore = showMore;
    }

    /**
     * Replaces one article through the base adapter's updateItem, so only that row needs rebinding
     * after its collect state changes.
     */
    public void updateArticle(int position, MaterialArticleModelDto data)
    {
        super.updateItem(position, data);
    }
}
