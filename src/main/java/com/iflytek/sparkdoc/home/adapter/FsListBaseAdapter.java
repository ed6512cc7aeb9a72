/*
 * Shared base for file lists backed by FsItemTb rows, with an optional trailing footer.
 * setAllItems turns the footer on, so getItemCount reports one extra position and getItemViewType
 * returns 1 for it. onCreateViewHolder therefore inflates the footer layout at that position and a
 * file row everywhere else. onBindViewHolder fills each file row with its display name, passed
 * through getHighlightName so subclasses can mark a keyword. It also sets the time, the star and a
 * PC indicator governed by setShowPc, and forwards taps to the listener fields inherited from
 * BaseAdapter.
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

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.DateUtils;
import com.iflytek.sparkdoc.utils.FileUtils;
import com.iflytek.sparkdoc.utils.MultiClickUtils;

import io.realm.Realm;

import java.util.List;

public abstract class FsListBaseAdapter extends BaseAdapter<FsItemTb, RecyclerView.ViewHolder> {
    /**
     * When true, a footer row follows the data; it is set through setAllItems.
     */
    private boolean isAll;
    /**
     * Controls whether the PC indicator may appear; it is read when a holder is created and on
     * every bind.
     */
    private boolean visible = false;

    @Override
    public int getItemCount() {
        int count = getDatas().size();
        // With 5 items and isAll true this returns 6, and position 5 is then the footer.
        return isAll ? ++count : count;
    }

    @Override
    public int getItemViewType(int position) {
        // the extra position after the data is the footer
        if (position == getDatas().size() && isAll) return 1;
        return 0;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int _position) {
        // Footer rows carry no data to bind.
        if (holder instanceof FooterLinearLayoutViewHolder) {

        } else {
            // Only data positions reach this branch, because the footer sits at getDatas().size();
            // so _position is always below the list size.
            FsItemTb item = getDatas().get(_position);
            FsItemLinearLayoutViewHolder vh = (FsItemLinearLayoutViewHolder) holder;
            Realm realm = item.getRealm();
            // A null Realm is bound as well. Only a closed Realm is skipped, since reading a
            // managed object after close throws.
            if (realm == null || !realm.isClosed()) {
                // A recycled holder may have been hidden by an earlier Anonymity row, so time and
                // more are made visible again before the checks below.
                vh.tvTime.setVisibility(View.VISIBLE);
                vh.llMore.setVisibility(View.VISIBLE);
                if (visible) {
                    // The indicator shows only for an item with no doc type but a file type. For
                    // example, a null docType with a set fileType gives VISIBLE, and any non-null
                    // docType gives GONE.
                    vh.llPc.setVisibility(item.getDocType() != null || item.getFileType() == null ? View.GONE : View.VISIBLE);
                }
                // An fid containing Anonymity hides more, PC and time, regardless of visible.
                if (item.getFid().contains("Anonymity")) {
                    vh.llMore.setVisibility(View.GONE);
                    vh.llPc.setVisibility(View.GONE);
                    vh.tvTime.setVisibility(View.GONE);
                }
                String defaultName = FileUtils.getFsDefaultName(item.getDocType(), item.getName());
                CharSequence highlightName = getHighlightName(defaultName);
                // Falls back to the plain name when the subclass returns an empty highlight.
                vh.tvName.setText(StringUtils.isEmpty(highlightName) ? defaultName : highlightName);
                boolean isAnonymity = UserManager.get().isAnonymity();
                // Anonymous users see the create time here and signed-in users the modify time,
                // unlike the desktop list.
                vh.tvTime.setText(DateUtils.formatTimestamp4DeskTopItem(isAnonymity ? item.getCreateTime() : item.getModifyTime()));
                vh.ivStar.setBackgroundResource(item.isCollection() ? R.drawable.main_star_hi : R.drawable.main_star);
                // Each listener captures this item and its bind-time position, and does nothing
                // while the matching inherited listener is null.
                vh.itemView.setOnClickListener(new MultiClickUtils.OnClickListener() {
                    @Override
                    public void onPureClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(item, _position);
                        }
                    }
                });
                vh.llMore.setOnClickListener(new MultiClickUtils.OnClickListener() {
                    @Override
                    public void onPureClick(View view) {
                        if (mOnItemMoreClickListener != null) {
                            mOnItemMoreClickListener.onItemMoreClick(item, _position);
                        }
                    }
                });
                vh.llStar.setOnClickListener(new MultiClickUtils.OnClickListener() {
                    @Override
                    public void onPureClick(View view) {
                        if (mOnItemStarClickListener != null) {
                            mOnItemStarClickListener.onItemStarClick(item, _position);
                        }
                    }
                });
            } else {
                // Clearing the listeners on a closed Realm keeps a recycled holder from firing
                // callbacks for the item it showed before.
                vh.itemView.setOnClickListener(null);
                vh.llMore.setOnClickListener(null);
                vh.llStar.setOnClickListener(null);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_fs_footer, parent, false);
            holder = new FooterLinearLayoutViewHolder(footerView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_fs_item, parent, false);
            holder = new FsItemLinearLayoutViewHolder(v);
            ((FsItemLinearLayoutViewHolder) holder).llPc.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return holder;
    }

    public static class FsItemLinearLayoutViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvTime;
        public ImageView ivStar;
        public LinearLayout llStar;
        public ImageView ivMore;
        public LinearLayout llMore;
        public LinearLayout llPc;

        public FsItemLinearLayoutViewHolder(@NonNull View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_fs_name);
            tvTime = view.findViewById(R.id.tv_fs_time);
            ivStar = view.findViewById(R.id.iv_fs_star);
            llStar = view.findViewById(R.id.ll_fs_star_container);
            llPc = view.findViewById(R.id.ll_fs_pc);
            ivMore = view.findViewById(R.id.iv_fs_more);
            llMore = view.findViewById(R.id.ll_fs_more_container);
        }
    }

    public static class EmptyLinearLayoutViewHolder extends RecyclerView.ViewHolder {
        public EmptyLinearLayoutViewHolder(@NonNull View view) {
            super(view);
        }
    }

    public static class FooterLinearLayoutViewHolder extends RecyclerView.ViewHolder {

        public FooterLinearLayoutViewHolder(@NonNull View view) {
            super(view);
        }
    }

    /**
     * The item count changes by one, so the whole list is refreshed rather than a single position.
     */
    public void setAllItems(boolean isAll) {
        this.isAll = isAll;
        notifyDataSetChanged();
    }


    @Override
    public void setDatas(List<FsItemTb> data) {
        super.setDatas(data);
    }

    /**
     * This does not refresh the list; the value applies only to holders created or bound
     * afterwards.
     */
    public void setShowPc(boolean value) {
        visible = value;
    }

}
