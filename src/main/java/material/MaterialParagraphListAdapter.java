/*
 * Binds paragraph records to rows that show a highlighted title taken from the paragraph content,
 * a comma-joined list of classification labels, a favourite star and a quick-copy button, with an
 * optional footer row at the end. When the base adapter's showFooter is set, getItemCount reports
 * one extra slot and getItemViewType marks that slot as type 1. onCreateViewHolder then inflates
 * the footer layout for it, and onBindViewHolder returns early so getData().get is never called
 * past the end. Row, copy and star clicks each go to a different base-adapter listener through
 * DelayedClickListener.
 */
package material;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialParagraphModelDto;

import app.list.adapter.BaseRecyclerAdapter;

import app.util.CommonUtils;
import app.util.FileUtils2;

import app.util.DelayedClickListener;
import app.util.StringUtils;

import java.util.List;

public class MaterialParagraphListAdapter extends BaseRecyclerAdapter<MaterialParagraphModelDto, RecyclerView.ViewHolder>
{

    public static class ParagraphViewHolder extends RecyclerView.ViewHolder
    {

        public TextView titleView;
        public ImageView starView;
        public ImageView copyView; // 快速复制按钮
        public TextView typeView;
        /**
         * typeLayout is the container whose visibility is switched, and typeView inside it holds
         * the joined labels.
         */
        public View typeLayout;

        public ParagraphViewHolder(View itemView)
        {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_paragraph_name);
            starView = (ImageView) itemView.findViewById(R.id.iv_paragraph_star);
            copyView = (ImageView) itemView.findViewById(R.id.iv_paragraph_copy);
            typeLayout = itemView.findViewById(R.id.crvg_paragraph_type);
            typeView = (TextView) itemView.findViewById(R.id.tv_paragraph_type);

        }
    }

    @Override
    public String getAdapterName()
    {
        return "MaterialParagraphListAdapter";
    }

    @Override
    public CharSequence getEmptyText(String builderText)
    {
        return CommonUtils.highlightText(builderText, tag, "#FFE8DD");
    }

    @Override
    public int getItemCount()
    {

        // For example, 3 paragraphs with showFooter set give 4 slots, where slot 3 is the footer.
        int itemCount = getData().size();
        if (showFooter)
            itemCount += 1;

        return itemCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // 1 为底部视图，0 为普通条目
        if (position == getData().size() && showFooter)
            return 1;

        return 0;
    }

    @Override
    public void setData(List<MaterialParagraphModelDto> data)
    {
        super.setData(data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Footer rows have no data to bind, and indexing getData() at their position would go out
        // of range.
        if (holder instanceof FooterViewHolder) {
            return;
        }

        MaterialParagraphModelDto item = getData().get(position);

        ParagraphViewHolder paragraphHolder = (ParagraphViewHolder) holder;

        // The row title is taken from the paragraph content, because these records are listed by
        // their text.
        String title = FileUtils2.getDocumentTitle(null, item.content);

        CharSequence cs = getEmptyText(title);
        if(StringUtils.isEmpty(cs)) cs=title;
        paragraphHolder.titleView.setText(cs);

        List<String> types = item.syntacticClassifications;

        if (types != null && !types.isEmpty()) {
            // For example, labels ["a", "b"] build "a, b, ", and the trim below turns it into "a,
            // b".
            String typeStr = "";
            for (int i = 0; i < item.syntacticClassifications.size(); i++) {
                typeStr += (item.syntacticClassifications.get(i) + ", ");
            }

            // The list is non-empty here, so typeStr always ends with the separator removed below.
            typeStr = typeStr.substring(0, typeStr.length() - 2);
            paragraphHolder.typeView.setText(typeStr);
            paragraphHolder.typeLayout.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the label area's space, so rows with and without labels stay the
            // same height. It also clears labels left over from a recycled holder.
            paragraphHolder.typeLayout.setVisibility(View.INVISIBLE);
        }

        // favorites is stored as a number, and any non-zero value counts as starred.
        paragraphHolder.starView.setSelected(item.favorites != 0);

        // Each of the three touch targets leads to its own listener, with the item and its
        // bind-time position.
        paragraphHolder.itemView.setOnClickListener(DelayedClickListener.wrap(view-> onItemClick(item, position, view)));
        paragraphHolder.copyView.setOnClickListener(DelayedClickListener.wrap(view-> onCopyClick(item, position, view)));
        paragraphHolder.starView.setOnClickListener(DelayedClickListener.wrap(view-> onStarClick(item, position, view)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 comes only from getItemViewType's footer slot, and every other type gets a
        // paragraph row.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_meet_list_footer, parent, false);
            viewHolder = new FooterViewHolder(itemView);
        }
        else {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_material_paragraph_item, parent, false);
            viewHolder = new ParagraphViewHolder(itemView);
        }
        return viewHolder;
    }

    
    private void onItemClick(MaterialParagraphModelDto item, int position, View view)
    {

        if (null != itemSelectListener) {
            itemSelectListener.onItemSelect(item, position);
        }
    }

    
    /**
     * The copy button reports through itemCheckListener, which keeps it apart from the row click
     * and the star click.
     */
    private void onCopyClick(MaterialParagraphModelDto item, int position, View view)
    {
        if (null != itemCheckListener) {
            itemCheckListener.onItemCheck(item, position);
        }
    }

    
    /**
     * The star only reports the click, and the favourites value changes only when new data is
     * bound.
     */
    private void onStarClick(MaterialParagraphModelDto item, int position, View view)
    {
        if (null != itemChildClickListener) {
            itemChildClickListener.onItemChildClick(item, position);
        }
    }
}
