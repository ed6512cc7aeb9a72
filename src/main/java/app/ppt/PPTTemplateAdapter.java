/*
 * Shows each PPTTemplateItem in a RecyclerView row: the row's layout is inflated once per holder,
 * each bind sets the template's title cover, and a tap passes the tapped item and its index to the
 * inherited itemSelectListener, if one is set.
 */
package app.ppt;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTDetailImage;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTTemplateItem;
import com.iflytek.sparkdoc.function.ppt.views.PPTTemplateItemView;

import app.list.adapter.BaseRecyclerAdapter;

/**
 * Grid of PPT templates (PPTTemplateListFragment): each row shows the template's title cover, and
 * a tap hands the template to the item-select listener.
 */
public final class PPTTemplateAdapter extends BaseRecyclerAdapter<PPTTemplateItem, PPTTemplateAdapter.TemplateViewHolder> {

    @Override
    public String getAdapterName() {
        return "PPTTemplateAdapter";
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // False leaves attaching to the RecyclerView, while the parent still supplies the layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ppt_template_item_use_view, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        PPTTemplateItem item = getData().get(position);
        PPTDetailImage images = item.getDetailImageList();
        // An item without detail images passes a null cover.
        holder.templateView.setTemplatePic(images != null ? images.getTitleCoverImage() : null);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not at bind time, so rows that moved
            // since binding still report the right item.
            int index = holder.getAdapterPosition();
            // A holder no longer bound reports -1, and the data may have shrunk, so the index is
            // range-checked.
            if (itemSelectListener != null && index >= 0 && index < getData().size()) {
                itemSelectListener.onItemSelect(getData().get(index), index);
            }
        });
    }

    public static final class TemplateViewHolder extends RecyclerView.ViewHolder {
        public final PPTTemplateItemView templateView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.ppt_template_item);
        }
    }
}
