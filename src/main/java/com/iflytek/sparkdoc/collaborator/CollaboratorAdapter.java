/*
 * RecyclerView adapter that renders Collaborator rows, each with an avatar, a name, an isMine
 * marker and a permission-status label. The collaborator type string given at construction,
 * together with CollaboratorRoles, decides for each row whether the label is enabled, which
 * drop-down arrow it shows and whether the avatar is a fixed icon. Taps on the label go to the
 * OnItemClickListener with the holder and the position; CollaboratorHandler implements that
 * listener and indexes its own list with the position.
 */
package com.iflytek.sparkdoc.collaborator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.BindingImageView;

import java.util.List;

import app.collaborator.CollaboratorRoles;

public class CollaboratorAdapter extends RecyclerView.Adapter<CollaboratorAdapter.CollaboratorViewHolder> {
    private static final String TAG = "CollaboratorAdapter";
    private String mCollaboratorType;
    /**
     * Stored by reference from the caller, so the caller's changes show up here once the adapter
     * is notified.
     */
    private List<Collaborator> mCollaborators;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public CollaboratorAdapter(Context context, List<Collaborator> list, String collaboratorType, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mCollaborators = list;
        this.mInflater = LayoutInflater.from(context);
        this.mCollaboratorType = collaboratorType;
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mCollaborators.size();
    }

    @Override
    public long getItemId(int i) {
        // Uses the collaborator's uid as the row ID; RecyclerView consults it only when stable IDs
        // are turned on.
        return this.mCollaborators.get(i).uid;
    }

    @Override
    public void onBindViewHolder(final CollaboratorViewHolder viewHolder, final int i) {
        Collaborator collaborator = this.mCollaborators.get(i);
        // Collaborators for which CollaboratorRoles.isRoleEmpty is true get the green text colors.
        ColorStateList colorStateList = this.mContext.getResources().getColorStateList(CollaboratorRoles.isRoleEmpty(collaborator) ? R.color.color_green_text_button : R.color.color_text_button);
        // The color is set here, before bindData, and bindData then sets the label's text, enabled
        // state and drawable.
        viewHolder.tvControlStatus.setTextColor(colorStateList);
        viewHolder.bindData(collaborator);
        // Passes the position captured at bind time; the listener resolves it against its own
        // collaborator list.
        viewHolder.tvControlStatus.setOnClickListener(view -> mOnItemClickListener.onItemClick(viewHolder, i));
    }

    @Override
    public CollaboratorAdapter.CollaboratorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still gives the row correct layout params.
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_collaborator_item, viewGroup, false);
        return new CollaboratorViewHolder(itemView);
    }

    public interface OnItemClickListener {
        void onItemClick(CollaboratorViewHolder viewHolder, int i);
    }

    public class CollaboratorViewHolder extends RecyclerView.ViewHolder {
        public BindingImageView ivAvatar;
        public ImageView ivMine;
        public TextView tvName;
        public TextView tvControlStatus;

        public CollaboratorViewHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvName = view.findViewById(R.id.tv_name);
            ivMine = view.findViewById(R.id.iv_mine);
            tvControlStatus = view.findViewById(R.id.tv_control_status);
        }

        public void bindData(Collaborator collaborator) {
            // INVISIBLE rather than GONE keeps the icon's space in every row.
            ivMine.setVisibility(collaborator.isMine ? View.VISIBLE : View.INVISIBLE);
            tvName.setText(collaborator.nickName);
            tvControlStatus.setText(CollaboratorRoles.getDisplayDescription(collaborator));
            // A disabled label ignores taps, so onItemClick fires only for collaborators that
            // hasControls allows for this type.
            tvControlStatus.setEnabled(CollaboratorRoles.hasControls(collaborator, mCollaboratorType));
            // Three cases: an upper type shows no arrow; otherwise the arrow is the green selector
            // when isUpperOrEmptyRole holds and the normal selector when it does not.
            tvControlStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, CollaboratorRoles.isUpperType(mCollaboratorType) ? null : (CollaboratorRoles.isUpperOrEmptyRole(mCollaboratorType, collaborator) ? mContext.getResources().getDrawable(R.drawable.selector_drop_down_green) : mContext.getResources().getDrawable(R.drawable.selector_drop_down)), null);
            // TextUtils.equals is null-safe: a type of "type_upper" shows the fixed ic_upper
            // avatar, and any other value, null included, loads headPhotoUrl.
            if (TextUtils.equals("type_upper", mCollaboratorType)) {
                ivAvatar.setImageResource(R.drawable.ic_upper);
            } else {
                BindingImageView.loadImage(ivAvatar, collaborator.headPhotoUrl, true);
            }
        }
    }
}
