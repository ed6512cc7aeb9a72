/*
 * Renders a mixed list of mention rows: section titles, contacts and documents. Each MentionItem's
 * type field is its view type, so onCreateViewHolder inflates one layout per code and
 * onBindViewHolder fills that layout's views from the item's title, userInfo or fsItem. Clicks on
 * contact and document rows go to an optional listener. The item list is held by reference, so
 * whoever changes it must then notify this adapter.
 */
package mention;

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

import app.util.CommonUtils;
import com.bumptech.glide.Glide;
import com.iflytek.sparkdoc.utils.DateUtils;

import java.util.List;

public class MentionAdapter extends RecyclerView.Adapter<MentionAdapter.MentionViewHolder> {
    /**
     * Optional; when null, row clicks are ignored.
     */
    public OnItemClickListener itemClickListener;
    public List<MentionItem> items;

    public MentionAdapter(List<MentionItem> items) {
        this.items = items;
    }

    /**
     * Does nothing when no listener is set, so clicks before setOnItemClickListener are dropped.
     */
    private void notifyItemClick(MentionItem item, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }
    }


    @Override
    public MentionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // These stay null for views a layout lacks: a title row has no avatar or nickname view, so
        // its holder keeps those fields null and its bind step touches only contentView.
        ImageView avatarView = null;
        TextView nickView = null;
        TextView titleView = null;

        // 4097: section title, 4098: contact, anything else: document
        if (viewType == 4097) {
            contentView = inflater.inflate(R.layout.layout_mention_item_title, parent, false);
            titleView = contentView.findViewById(R.id.tv_content);
        } else if (viewType == 4098) {
            contentView = inflater.inflate(R.layout.layout_mention_item_contact, parent, false);
            avatarView = contentView.findViewById(R.id.iv_avatar);
            nickView = contentView.findViewById(R.id.tv_nickname);
            titleView = contentView.findViewById(R.id.tv_content);
        } else {
            contentView = inflater.inflate(R.layout.layout_mention_item_doc, parent, false);
            avatarView = contentView.findViewById(R.id.iv_avatar);
            nickView = contentView.findViewById(R.id.tv_nickname);
            titleView = contentView.findViewById(R.id.tv_content);
        }

        // The holder constructor only stores itemView, so the child views are attached here after
        // it is built.
        MentionViewHolder viewHolder = new MentionViewHolder(contentView);
        viewHolder.avatarView = avatarView;
        viewHolder.nicknameView = nickView;
        viewHolder.contentView = titleView;
        return viewHolder;
    }


    @Override
    public int getItemViewType(int position) {
        // The type code stored on the item is returned unchanged, so onCreateViewHolder and the
        // switch in onBindViewHolder use the same 4097/4098/4099 codes.
        return items.get(position).type;
    }


    @Override
    public void onBindViewHolder(@NonNull MentionViewHolder holder, int position) {
        // Every bind sets all texts of the row, even when data is missing, because a recycled
        // holder still shows the previous item's content.
        MentionItem item = items.get(position);
        FsItem fs = item.fsItem;
        MentionUserInfo userInfo = item.userInfo;
        int viewType = item.type;

        switch (viewType) {
            case 4097: // section title
                holder.contentView.setText(item.title);
                break;
            case 4098: { // contact
                // Empty defaults mean a contact without userInfo clears both text lines and the
                // avatar.
                CharSequence nickName = "";
                CharSequence roleName = "";
                String avatarUrl = null;
                if (userInfo != null) {
                    // Only the nickname is highlighted with the item's keyword; the role name is
                    // shown plain in the second line.
                    nickName = CommonUtils.highlightKeyword(userInfo.nickname, item.keyword);
                    roleName = userInfo.roleName;
                    avatarUrl = userInfo.headPhotoUrl;
                }

                // The avatar is loaded only for a non-empty URL; otherwise (no URL or no user info)
                // the image view is cleared, so a recycled row shows no earlier user's avatar.
                if(!TextUtils.isEmpty(avatarUrl)){
                    Glide.with(holder.avatarView).load(avatarUrl).into(holder.avatarView);
                } else {
                    Glide.with(holder.avatarView).clear(holder.avatarView);
                }

                holder.contentView.setText(roleName);
                holder.nicknameView.setText(nickName);
            }

            break;
            case 4099: { // document
                // Empty defaults clear both lines for a document row whose fsItem is null.
                CharSequence fileName = "";
                CharSequence opsName = "";
                if (fs != null) {
                    fileName = CommonUtils.highlightKeyword(fs.name, item.keyword);
                    // The line is time, operator and operation joined by single spaces; a null or
                    // empty operatorName becomes "", so the time and operation are then separated
                    // by two spaces.
                    opsName = DateUtils.formatTimestamp4DeskTopItem(fs.operateTime) + " " +
                            (!TextUtils.isEmpty(fs.operatorName) ? fs.operatorName : "") + " " +
                            fs.operate;

                    // The icon depends on fs.type and, for files, on docType: "note" uses the doc
                    // icon, "sheet" the sheet icon, and any other docType the shorthand icon. An
                    // fs.type other than 1 or 2 sets no icon here.
                    String docType = fs.docType;
                    int fsType = fs.type;
                    // 2: file, 1: folder
                    if (fsType == 2) {
                        if ("note".equals(docType)) {
                            holder.avatarView.setImageResource(R.drawable.ic_fs_doc);
                        } else if ("sheet".equals(docType)) {
                            holder.avatarView.setImageResource(R.drawable.ic_fs_sheet);
                        } else {
                            holder.avatarView.setImageResource(R.drawable.ic_fs_shorthand);
                        }
                    } else if (fsType == 1) {
                        holder.avatarView.setImageResource(R.drawable.ic_fs_folder);
                    }
                }

                holder.contentView.setText(opsName);
                holder.nicknameView.setText(fileName);
            }

            break;
        }


        // Section titles get no click listener. Holders are reused only within one view type, so a
        // title row never keeps a listener from another row. Other rows get a fresh listener on
        // each bind, so a click reports the item that was bound last.
        if (4097 != item.type) {
            holder.itemView.setOnClickListener(v -> {
                notifyItemClick(item, v);
            });
        }
    }

    /**
     * Replaces any earlier listener; passing null turns click reporting off.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Its fields are filled by onCreateViewHolder rather than by this constructor.
     */
    public class MentionViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nicknameView, contentView;

        public MentionViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MentionItem item);
    }
}
