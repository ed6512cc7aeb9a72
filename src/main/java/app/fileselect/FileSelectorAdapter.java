/*
 * Lists files with an icon, name, size and modification time, and supports a selection mode
 * entered by long press. A long press enters selection mode only when the listener's
 * onItemLongClick returns true. The adapter then marks that item selected, rebinds every row so
 * the select icons appear, and reports the mode change. Files over 50 MiB (52,428,800 bytes) can
 * never be selected: their select icon is hidden and taps on them are ignored in selection mode.
 * The listener decides what a tap means; the adapter passes it the position and the current mode.
 */
package app.fileselect;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;

import app.file.search.FileItem;
import app.util.CommonUtils;
import app.util.DateTimeUtils;
import app.util.FileExplorerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSelectorAdapter extends RecyclerView.Adapter<FileSelectorAdapter.FileViewHolder> {

    /**
     * Held by reference: setItems replaces it and getItems returns this same list, so changes made
     * outside appear after a notify.
     */
    public List<FileItem> items = new ArrayList<>();
    public FileSelectorAdapter.SelectionListener listener;

    /**
     * Only the long-press handler writes this field, and it sets it to true.
     */
    public boolean selectionMode = false;

    public List<FileItem> getItems() {
        return items;
    }

    /**
     * With no listener set, each call returns a new do-nothing listener. Its onItemLongClick
     * returns false, so selection mode cannot be entered.
     */
    public SelectionListener getListener() {
        if (null == listener) {
            return new SelectionListener() {
                @Override
                public void onSelectionModeChanged(boolean selectionMode) {
                }

                @Override
                public void onItemClick(int position, boolean inSelectionMode) {
                }

                @Override
                public boolean onItemLongClick(int position, boolean inSelectionMode) {
                    return false;
                }
            };
        }
        return listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final int pos = position;
        FileItem item = items.get(position);
        File file = item.file;

        int resId = FileExplorerUtils.getFileIcon(CommonUtils.formatText(file.getPath()));
        holder.icon.setImageResource(resId);
        holder.nameView.setText(file.getName());
        holder.sizeView.setText(CommonUtils.formatFileSize(file.length()));
        holder.timeView.setText(DateTimeUtils.formatDate(new Date(file.lastModified()), "yyyy-MM-dd HH:mm:ss"));

        // GONE removes the icon of an oversize file from the layout, while INVISIBLE outside
        // selection mode keeps its space.
        if (file.length() > 50 * 1024 * 1024) {
            holder.selectIcon.setVisibility(View.GONE);
        } else {
            holder.selectIcon.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        }
        // Hides the divider under the last row only.
        if (position == getItemCount() - 1) {
            holder.itemView.findViewById(R.id.divider_line).setVisibility(View.INVISIBLE);
        }
        // The item's selected flag is copied to the icon only in selection mode.
        if (selectionMode) {
            holder.selectIcon.setSelected(item.selected);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is the position at bind time. In selection mode a tap on an oversize file
                // never reaches the listener: a 60 MiB file is dropped, while a 10 MiB file goes
                // through.
                if (selectionMode && items.get(pos).file.length() > 50 * 1024 * 1024) {
                    return;
                }
                getListener().onItemClick(pos, selectionMode);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Does nothing once selection mode is on. Returning false leaves the long press
                // unconsumed.
                if (!selectionMode) {
                    if (getListener().onItemLongClick(pos, selectionMode)) {
                        FileItem item = items.get(pos);
                        if (item.file.length() <= 50 * 1024 * 1024) {
                            item.selected = true;
                        }
                        selectionMode = true;
                        notifyDataSetChanged();
                        getListener().onSelectionModeChanged(selectionMode);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_selector, parent, false);
        return new FileViewHolder(itemView);
    }

    /**
     * Rebinds every row after the list is swapped.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onSelectionModeChanged(boolean inSelectionMode);

        boolean onItemLongClick(int position, boolean inSelectionMode);

        void onItemClick(int position, boolean inSelectionMode);
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView selectIcon;
        public TextView nameView;
        public TextView timeView;
        public TextView sizeView;

        public FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            selectIcon = itemView.findViewById(R.id.iv_select);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            sizeView = itemView.findViewById(R.id.tv_size);
        }

    }
}
