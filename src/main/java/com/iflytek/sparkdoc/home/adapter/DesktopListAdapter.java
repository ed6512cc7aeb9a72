/*
 * Binds a mixed desktop list in a RecyclerView, made of section title rows and file rows. Each
 * DesktopItem carries its own view type. getItemViewType passes that type through, and
 * onCreateViewHolder uses it to choose between the title layout and the file-row layout.
 * onBindViewHolder then casts the holder using the same type test. It fills either the title text
 * or the file name, time and star, and forwards taps to the listener fields inherited from
 * BaseAdapter, passing the item and its position.
 */
package com.iflytek.sparkdoc.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.core.constants.pojo.DesktopItem;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.DateUtils;
import com.iflytek.sparkdoc.utils.FileUtils;

import io.realm.Realm;

import java.util.List;

public class DesktopListAdapter extends BaseAdapter<DesktopItem, RecyclerView.ViewHolder> {


    @Override
    public int getItemViewType(int itemPosition) {
        // The item's own type field is the view type, so RecyclerView pools and recycles title
        // rows and file rows separately.
        return getDatas().get(itemPosition).type;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DesktopItem desktopItem = getDatas().get(position);
        // 101 is the view type of a section title row
        if (desktopItem.type == 101) {
            // The cast holds because onCreateViewHolder builds a FsItemTitleViewHolder for exactly
            // type 101.
            FsItemTitleViewHolder fsItemTitleViewHolder = (FsItemTitleViewHolder) holder;
            fsItemTitleViewHolder.tvTitle.setText(desktopItem.timeFormat);
            return;
        }
        FsItemTb item = desktopItem.fsItem;
        // Any type other than 101 was inflated as a file row by the else branch of
        // onCreateViewHolder, so this cast matches.
        FsItemLinearLayoutViewHolder vh = (FsItemLinearLayoutViewHolder) holder;
        Realm realm = item.getRealm();
        // Reading fields of a managed Realm object after its Realm is closed throws, so the row is
        // filled only while the Realm is open.
        if (!realm.isClosed()) {
            vh.tvName.setText(FileUtils.getFsDefaultName(item.getDocType(), item.getName()));
            // Anonymous users see the modify time and signed-in users see the operate time.
            boolean isAnonymity = UserManager.get().isAnonymity();
            vh.tvTime.setText(DateUtils.formatTimestamp4DeskTopItem(isAnonymity ? item.getModifyTime() : item.getOperateTime()));
            vh.ivStar.setBackgroundResource(item.isCollection() ? R.drawable.main_star_hi : R.drawable.main_star);
            // Each listener captures this item and the position it was bound at. A null inherited
            // listener makes the tap do nothing.
            vh.itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(desktopItem, position);
                }
            });
            vh.llMore.setOnClickListener(v -> {
                if (mOnItemMoreClickListener != null) {
                    mOnItemMoreClickListener.onItemMoreClick(desktopItem, position);
                }
            });
            vh.llStar.setOnClickListener(v -> {
                if (mOnItemStarClickListener != null) {
                    mOnItemStarClickListener.onItemStarClick(desktopItem, position);
                }
            });
        } else {
            // With a closed Realm nothing is rebound. Clearing the listeners stops a recycled
            // holder from firing callbacks for the item it showed before.
            vh.itemView.setOnClickListener(null);
            vh.llMore.setOnClickListener(null);
            vh.llStar.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This must use the same 101 test as onBindViewHolder; every other type gets the file-row
        // layout.
        if (viewType == 101) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_fs_title_item, parent, false);
            return new FsItemTitleViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_fs_item, parent, false);
            return new FsItemLinearLayoutViewHolder(v);
        }
    }

    @Override
    public void setDatas(List<DesktopItem> data) {
        super.setDatas(data);
    }

    /**
     * Holds the views of one file row, looked up once for each inflated layout instead of on every
     * bind.
     */
    public static class FsItemLinearLayoutViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvTime;
        public ImageView ivStar;
        public LinearLayout llStar;
        public ImageView ivMore;
        public LinearLayout llMore;

        public FsItemLinearLayoutViewHolder(@NonNull View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_fs_name);
            tvTime = view.findViewById(R.id.tv_fs_time);
            ivStar = view.findViewById(R.id.iv_fs_star);
            llStar = view.findViewById(R.id.ll_fs_star_container);
            ivMore = view.findViewById(R.id.iv_fs_more);
            llMore = view.findViewById(R.id.ll_fs_more_container);
        }
    }

    public static class FsItemTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public FsItemTitleViewHolder(@NonNull View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_home_fs_title);
        }
    }
}
