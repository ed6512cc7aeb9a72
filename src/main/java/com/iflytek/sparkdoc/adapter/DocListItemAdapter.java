/*
 * Renders a mixed list of DesktopItem rows: type 101 rows are section headers showing timeFormat,
 * and every other row shows its FsItem's name, modified time and an icon. getItemViewType returns
 * the item's own type, so onCreateViewHolder and onBindViewHolder agree on which holder class a
 * row uses. Row taps and the per-row more button are forwarded to listeners set by the caller.
 * setDatas only stores the list, so it must be called before the RecyclerView asks for the count,
 * and the caller must trigger a refresh afterwards.
 */
package com.iflytek.sparkdoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.pojo.DesktopItem;
import com.iflytek.sparkdoc.utils.DateUtils;

import java.util.List;

public class DocListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener itemClickListener;
    private OnItemDeleteListener itemDeleteListener;
    private OnItemMoreListener itemMoreListener;
    /**
     * Null until setDatas runs; getItemCount reads it directly.
     */
    private List<DesktopItem> datas;
    private Context context;

    public DocListItemAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type doubles as the view type, so any value other than 101 gets the document
        // row layout.
        return datas.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DesktopItem data = datas.get(position);
        // 101 is the title row type
        if (data.type == 101) {
            // The cast relies on onCreateViewHolder having built a TitleViewHolder for the same
            // type value.
            TitleViewHolder tV = (TitleViewHolder) holder;
            tV.tvTitle.setText(data.timeFormat);
        } else {
            SDKDocItemVH sV = (SDKDocItemVH) holder;
            // Listeners are set again on each bind, so a recycled holder never keeps the previous
            // item's callbacks.
            sV.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // Passes the inner FsItem, not the DesktopItem, together with the bound
                    // position.
                    itemClickListener.onItemClick(data.fsItem1, position);
                }
            });
            sV.fidView.setText(data.fsItem1.name);
            sV.timeView.setText(DateUtils.getShowTimeBytime(data.fsItem1.modifyTime));
            // The more button is looked up from the row view on each bind, not cached in the
            // holder.
            sV.itemView.findViewById(R.id.list_item_more).setOnClickListener(v -> {
                if (itemMoreListener != null) {
                    itemMoreListener.onItemMore(data.fsItem1.fid, data.fsItem1);
                }
            });

            int filetype = data.fsItem1.type;
            String docType = data.fsItem1.docType;
            Integer fileType = data.fsItem1.fileType;
            // type 2 is a file, type 1 is a folder
            if (filetype == 2) {
                // docType is checked before fileType, so a "note" or "sheet" gets its own icon
                // whatever its fileType.
                if ("note".equals(docType)) {
                    sV.imageView.setImageResource(R.drawable.ic_fs_doc);
                } else if ("sheet".equals(docType)) {
                    sV.imageView.setImageResource(R.drawable.ic_fs_sheet);
                } else if (7 == fileType) {
                    sV.imageView.setImageResource(R.drawable.ic_fs_word);
                } else if (9 == fileType) {
                    sV.imageView.setImageResource(R.drawable.ic_fs_excel);
                } else if (8 == fileType) {
                    sV.imageView.setImageResource(R.drawable.ic_fs_ppt);
                } else {
                    sV.imageView.setImageResource(R.drawable.ic_fs_unkown);
                }
            } else if (filetype == 1) {
                sV.imageView.setImageResource(R.drawable.ic_fs_folder);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 101) {
            // Header rows inflate with the parent's context, while document rows use the context
            // passed to the constructor.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_fs_title_item, parent, false);

            return new TitleViewHolder(inflate);
        } else {
            // Document row layout; its views are bound by SDKDocItemVH below.
            View inflate = LayoutInflater.from(context).inflate(R.layout.layout_doc_list_item_view, parent, false);
            return new SDKDocItemVH(inflate);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;

        public TitleViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
        }
    }

    public static class SDKDocItemVH extends RecyclerView.ViewHolder {
        public TextView fidView;
        public TextView timeView;
        public ImageView imageView;

        public SDKDocItemVH(View inflate) {
            super(inflate);
            fidView = inflate.findViewById(R.id.rv_doc_item_fid);
            timeView = inflate.findViewById(R.id.rv_doc_item_time);
            imageView = inflate.findViewById(R.id.imageView);
        }
    }


    /**
     * Stores the list without notifying the RecyclerView.
     */
    public void setDatas(List<DesktopItem> datas) {
        this.datas = datas;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemDeleteListener(OnItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    public void setItemMoreListener(OnItemMoreListener itemMoreListener) {
        this.itemMoreListener = itemMoreListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T data, int position);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(String fid);
    }

    public interface OnItemMoreListener {
        void onItemMore(String fid, FsItem fsItem);
    }

    public static class AdapterItem {
        public String title;
        public String summary;
        public String fid;
    }
}
