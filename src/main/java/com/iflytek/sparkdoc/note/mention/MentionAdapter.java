/*
 * Binds mention candidates to a RecyclerView with three row kinds, chosen by each item's type
 * code. Code 0x1001 is a header row showing only a title, and 0x1002 is a contact row with avatar,
 * highlighted nickname and role name. Every other code is a document row with a type icon,
 * highlighted name and an operation summary. onCreateViewHolder inflates the layout for the view
 * type and fills the holder's view fields, which onBindViewHolder then sets. A tap on a non-header
 * row goes to the registered MentionItemClickListener with the bound item.
 */
package com.iflytek.sparkdoc.note.mention;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.MentionItem;
import com.iflytek.sdk.IFlyDocSDK.model.MentionUserInfo;
import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.utils.DateUtils;
import com.iflytek.sparkdoc.utils.ImageUtil;
import com.iflytek.sparkdoc.utils.Utils;

import java.util.List;

public class MentionAdapter extends RecyclerView.Adapter<MentionAdapter.MentionAdapterViewHolder> {

    /**
     * Held by reference, not copied. The owner changes this same list and then notifies the
     * adapter, so item count and binding read the owner's current contents.
     */
    private List<MentionItem> mList;

    private MentionItemClickListener mListener;

    private String mKeyword;

    public static final String TAG = MentionAdapter.class.getSimpleName();

    public MentionAdapter(List<MentionItem> list) {
        this.mList = list;
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The item's type code doubles as the view type, so header, contact and document rows each get
     * their own holders and are not recycled into one another.
     */
    @Override
    public int getItemViewType(int position) {
        MentionItem mentionItem = mList.get(position);
        return mentionItem.type;

    }

    /**
     * Can be set before or after binding, because the click lambda reads the field at tap time; a
     * null listener makes taps do nothing.
     */
    public void setMentionItemClickListener(MentionItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull MentionAdapterViewHolder viewHolder, int position) {
        MentionItem mentionItem = mList.get(position);
        CharSequence nameContent = "";
        CharSequence titleContent = "";
        FsItem fsItem = mentionItem.fsItem;

        MentionUserInfo userInfo = mentionItem.userInfo;

        // Header holders have a null icon and tvName, so the 0x1001 case must touch only
        // tvContent.
        switch (mentionItem.type) {
            case 0x1001: {
                viewHolder.tvContent.setText(mentionItem.title);
                break;
            }
            case 0x1002: {
                String avatarUrl = null;
                if (userInfo != null) {
                    nameContent = Utils.getHighlightKeyword(userInfo.nickname, mentionItem.keyword);
                    titleContent = userInfo.roleName;
                    avatarUrl = userInfo.headPhotoUrl;
                }
                // An empty avatar URL or a missing user clears whatever image the recycled view
                // last showed.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    ImageUtil.setImageUrl(viewHolder.icon, avatarUrl);
                } else {
                    viewHolder.icon.setImageDrawable(null);
                }
                viewHolder.tvContent.setText(titleContent);
                viewHolder.tvName.setText(nameContent);
                break;
            }
            case 0x1003: {
                // With no fsItem, both texts are set empty and the icon keeps whatever this
                // recycled view last showed.
                if (fsItem != null) {
                    nameContent = Utils.getHighlightKeyword(fsItem.name, mentionItem.keyword);

                    // Pieces are formatted time, space, operator name or empty, space, operate;
                    // with a null operatorName the time and operate end up separated by two
                    // spaces.
                    String stringBuilder = DateUtils.formatTimestamp4DeskTopItem(fsItem.operateTime)
                            + " " +
                            (TextUtils.isEmpty(fsItem.operatorName) ? "" : fsItem.operatorName) +
                            " " +
                            fsItem.operate;

                    titleContent = stringBuilder;

                    String docType = fsItem.docType;
                    // 2: file, 1: folder
                    if (fsItem.type == 2) {
                        // Any other docType, null included, gets the shorthand icon; an fsItem
                        // type other than 1 or 2 leaves the icon unchanged.
                        if ("note".equals(docType)) {
                            viewHolder.icon.setImageResource(R.drawable.ic_fs_doc);

                        } else if ("sheet".equals(docType)) {
                            viewHolder.icon.setImageResource(R.drawable.ic_fs_sheet);

                        } else {
                            viewHolder.icon.setImageResource(R.drawable.ic_fs_shorthand);
                        }
                    } else if (fsItem.type == 1) {
                        viewHolder.icon.setImageResource(R.drawable.ic_fs_folder);
                    }

                }

                viewHolder.tvContent.setText(titleContent);
                viewHolder.tvName.setText(nameContent);
                break;
            }
            // An unknown code is inflated as a document row, but nothing is bound here, so it
            // keeps the layout's or previous row's text while still getting a click listener
            // below.
            default:

                break;
        }
        // title rows are not clickable
        if (0x1001 != mentionItem.type) {
            // The lambda captures this row's item, and each rebind replaces the listener, so a
            // recycled row reports its new item.
            viewHolder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(mentionItem);
                }
            });
        }
    }

    @NonNull
    @Override
    public MentionAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = null;
        ImageView icon = null;
        TextView tvName = null;
        TextView tvContent = null;
        // Any view type other than the header and contact codes, including 0x1003, falls through
        // to the document layout.
        if (viewType == 0x1001) {
            itemView = inflater.inflate(R.layout.layout_mention_item_title, parent, false);
            tvContent = itemView.findViewById(R.id.tv_content);
        } else if (viewType == 0x1002) {
            itemView = inflater.inflate(R.layout.layout_mention_item_contact, parent, false);
            icon = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_nickname);
            tvContent = itemView.findViewById(R.id.tv_content);
        } else {
            itemView = inflater.inflate(R.layout.layout_mention_item_doc, parent, false);
            icon = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_nickname);
            tvContent = itemView.findViewById(R.id.tv_content);
        }

        // The holder is built first and its fields assigned after, since its constructor takes
        // only the root view.
        MentionAdapterViewHolder holder = new MentionAdapterViewHolder(itemView);
        holder.icon = icon;
        holder.tvName = tvName;
        holder.tvContent = tvContent;
        return holder;
    }

    /**
     * Receives the bound MentionItem of the tapped contact or document row.
     */
    public static interface MentionItemClickListener {

        public void onItemClick(MentionItem mentionItem);
    }

    /**
     * View cache whose fields are null where the row's layout has no such view, as with icon and
     * tvName on header rows.
     */
    public class MentionAdapterViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public TextView tvName;

        public TextView tvContent;

        public MentionAdapterViewHolder(@NonNull View v) {
            super(v);
        }
    }
}
