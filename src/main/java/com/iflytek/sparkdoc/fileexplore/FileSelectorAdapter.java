/*
 * Shows FileItem rows with icon, name, size and modification time, and reports taps to an
 * OnItemClickListener. A long press asks the listener whether to switch to multi-select. If it
 * agrees, the adapter flags that row, shows select icons on every row and calls
 * onSelectModeChange. Selection lives in each FileItem's isSelect flag, which the listener toggles
 * and the adapter reflects when it rebinds. Files over 52428800 bytes (50 MiB) get no select icon
 * and ignore taps in multi-select mode.
 */
package com.iflytek.sparkdoc.fileexplore;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.utils.FileExplorerUtils;
import com.iflytek.sparkdoc.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSelectorAdapter extends RecyclerView.Adapter<FileSelectorAdapter.VH> {
    /**
     * Holds the list given to setDatas itself rather than a copy, so it shares FileItem objects
     * with the caller.
     */
    private List<FileItem> mDatas = new ArrayList<>();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OnItemClickListener listener;
    /**
     * Adapter-wide mode; once a long press sets it, it changes how every row binds and which taps
     * are passed on.
     */
    private boolean isMultSelect = false;

    public List<FileItem> getDatas() {
        return mDatas;
    }

    /**
     * Returns a no-op listener when none is set, so the bind-time handlers need no null check.
     */
    public OnItemClickListener getItemClickListener() {
        if (listener == null) {
            return new OnItemClickListener() {
                @Override
                public void onItemClick(int index, boolean isEditMode) {
                }

                @Override
                public boolean onItemLongClick(int index, boolean isEditMode) {
                    return false;
                }

                @Override
                public void onSelectModeChange(boolean isEditMode) {
                }
            };
        }
        return listener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setDatas(List<FileItem> data) {
        mDatas = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final VH vh, @SuppressLint("RecyclerView") final int position) {
        FileItem item = mDatas.get(position);
        final File file = item.target;
        vh.ivIcon.setImageResource(FileExplorerUtils.getFileIcon(Utils.getExtension(file.getPath())));
        vh.tvName.setText(file.getName());
        vh.tvSize.setText(Utils.getFormatSize(file.length()));
        vh.tvTime.setText(format.format(new Date(file.lastModified())));
        // 大于50M不可选
        if (file.length() > 52428800L) {
            vh.ivSelect.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE outside multi-select, so the icon keeps its space and
            // rows stay aligned.
            vh.ivSelect.setVisibility(isMultSelect ? View.VISIBLE : View.INVISIBLE);
        }
        // The last row hides its divider; setDatas rebinds all rows, so the divider follows the
        // list length.
        if (position == getItemCount() - 1) {
            vh.itemView.findViewById(R.id.divider_line).setVisibility(View.INVISIBLE);
        } else {
            vh.itemView.findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
        }
        if (isMultSelect) {
            vh.ivSelect.setSelected(item.isSelect);
        }
        // The handler keeps the position from bind time. In multi-select it skips oversized files;
        // otherwise it passes the current mode to the listener.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 大于50M不可选
                if (isMultSelect && mDatas.get(position).target.length() > 52428800L) {
                    return;
                }
                getItemClickListener().onItemClick(position, isMultSelect);
            }
        });
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press switches modes only outside multi-select and only if the listener
                // agrees. The pressed item is flagged only if it is within the size limit, then
                // all rows rebind to show select icons.
                if (!isMultSelect && getItemClickListener().onItemLongClick(position, isMultSelect)) {
                    FileItem item = mDatas.get(position);
                    if (item.target.length() <= 52428800L) {
                        item.isSelect = true;
                    }
                    isMultSelect = true;
                    notifyDataSetChanged();
                    getItemClickListener().onSelectModeChange(isMultSelect);
                }
                return false;
            }
        });
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_selector, parent, false));
    }

    public static class VH extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        public ImageView ivSelect;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvSize;

        public VH(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvSize = (TextView) itemView.findViewById(R.id.tv_size);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index, boolean isMultModel);

        boolean onItemLongClick(int index, boolean isMultModel);

        void onSelectModeChange(boolean isMultModel);
    }
}
