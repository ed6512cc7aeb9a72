/*
 * Shows imported audio files in a RecyclerView, one row per record with its name, formatted size,
 * a progress bar and a control icon. setData copies each record's progress from the old record
 * with the same id, so a refreshed list keeps the progress already shown. updateItem swaps in one
 * changed record and redraws only its row. Each row stores the bound id in its view tag, so
 * binding the same record again refreshes only the progress and the icon.
 */
package app.meet.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb;

import app.list.adapter.BaseRecyclerAdapter;
import app.util.CommonUtils;
import app.util.FileSizeUtils;

import java.util.List;

public class MeetAudioImportAdapter extends BaseRecyclerAdapter<MeetAudioImportInfoTb, RecyclerView.ViewHolder> {
    @NonNull
    public final Context context;

    public MeetAudioImportAdapter(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public String getAdapterName() {
        return "MeetListAdapter";
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Nested scan over the new and old lists, so cost is new size times old size; when several old
     * items share an id, the last one's progress wins.
     */
    @Override
    public void setData(List<MeetAudioImportInfoTb> list) {
        List<MeetAudioImportInfoTb> oldData = getData();
        for (MeetAudioImportInfoTb item : list) {
            for (MeetAudioImportInfoTb oldItem : oldData) {
                if (CommonUtils.isEqual(oldItem.id, item.id)) {
                    item.progress = oldItem.progress;
                }
            }
        }

        super.setData(list);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position >= getData().size()) {
            return;
        }
        MeetAudioImportInfoTb item = getData().get(position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // The tag holds the id last bound to this view; a different id means a recycled view
            // now showing another record, so every field is rewritten and the tag updated, while
            // the same id needs only progress and icon.
            if (!CommonUtils.isEqual(holder.itemView.getTag(), item.id)) {
                viewHolder.nameView.setText(item.name);
                viewHolder.sizeView.setText(FileSizeUtils.formatFileSize(item.size));
                bindProgress(viewHolder.progressBar, item.progress, item.fail);
                viewHolder.controlView.setImageResource(!item.fail ? R.drawable.ic_download_fail : R.drawable.ic_refresh);
                holder.itemView.setTag(item.id);
            } else {
                bindProgress(viewHolder.progressBar, item.progress, item.fail);
                viewHolder.controlView.setImageResource(!item.fail ? R.drawable.ic_download_fail : R.drawable.ic_refresh);
            }
            // The control icon's tap is wired only when a long-click listener is set, and it
            // reports through that listener's onItemLongClick.
            if (itemLongClickListener != null) {
                viewHolder.controlView.setOnClickListener(view -> {
                    onItemClick(item, position, view);
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_meet_audio_import_item_view, parent, false);
        return new ItemViewHolder(itemView);
    }

    private void onItemClick(MeetAudioImportInfoTb item, int position, View view) {
        itemLongClickListener.onItemLongClick(item, position);
    }

    /**
     * A failed import swaps in the failure drawable and leaves the progress value untouched;
     * otherwise the normal drawable is set and the value applied.
     */
    public final void bindProgress(ProgressBar progressBar, int value, boolean fail) {
        if (fail) {
            progressBar.setProgressDrawable(context.getDrawable(R.drawable.layer_audio_import_pb_fail));
        } else {
            progressBar.setProgressDrawable(context.getDrawable(R.drawable.layer_audio_import_pb_bg));
            progressBar.setProgress(value);
        }
    }

    /**
     * Looks up the four child views once per inflated row, so binding does no view searches.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView sizeView;
        public ImageView controlView;
        public ProgressBar progressBar;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_meet_audio_import_item_name);
            sizeView = itemView.findViewById(R.id.tv_meet_audio_import_item_size);
            controlView = itemView.findViewById(R.id.iv_meet_audio_import_item_control);
            progressBar = itemView.findViewById(R.id.pb_meet_audio_import_item);
        }
    }

    /**
     * Scans the whole list without stopping, so the last index with a matching id is replaced; an
     * unknown id changes nothing.
     */
    public void updateItem(MeetAudioImportInfoTb recordDoc) {
        List<MeetAudioImportInfoTb> data = getData();
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            MeetAudioImportInfoTb item = data.get(i);
            if (CommonUtils.isEqual(recordDoc.id, item.id)) {
                position = i;
            }
        }
        if (position != -1) {
            data.set(position, recordDoc);
            notifyItemChanged(position);
        }
    }
}
