/*
 * Shows who is editing the same page, on a closable screen with a count headline and a list of
 * editors. onStart builds the adapter over mEditorList, seeds the list with the current user, then
 * observes AvatarGroupView.mEditorLiveData. Each new editor list is merged with the current user,
 * deduplicated by uid and redrawn. The headline is recomputed from the merged size after each
 * update.
 */
package com.iflytek.sparkdoc.collaborator;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.Editor;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.views.AvatarGroupView;
import com.iflytek.sparkdoc.common.views.BindingImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class TeammateCollaborateActivity extends BaseImplActivity {

    public ImageView closeView;
    public TextView editNumView;
    public RecyclerView teammateView;
    private List<Editor> mEditorList = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;

    private void initView() {
        closeView = findViewById(R.id.iv_close);
        editNumView = findViewById(R.id.tv_edit_num);
        teammateView = findViewById(R.id.rv_teammate);
    }

    private void setEditNum(int num) {
        SpannableString spannableString = new SpannableString(String.format(getString(R.string.editing_on_same_page), "" + num));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.font_color_primary_green));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Utils.sp2px(28));
        // Example: num 12 gives length 3, so the first three characters of the formatted text get
        // the green colour and 28sp size. This covers the number plus one more character when the
        // formatted text begins with the number.
        int length = String.valueOf(num).length() + 1;
        spannableString.setSpan(colorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editNumView.setText(spannableString);
    }

    public void notifyEditorsDataChange(List<Editor> editors) {
        // The current user is always added with an empty name and photo, so the count is at least
        // 1; a null input, for example, yields one entry.
        Editor meEditor = new Editor();
        meEditor.headPhotoUrl = "";
        meEditor.name = "";
        meEditor.uid = UserManager.get().getCurUid() + "";
        if (null == editors) {
            editors = new ArrayList<>();
        }
        //  去重
        editors.add(0, meEditor);
        // The placeholder goes first, so a real entry with the same uid later in the list
        // overwrites it in the map. Duplicate uids in the input keep their last occurrence. The
        // resulting order follows the HashMap, not the input order.
        HashMap<String, Editor> tmpMap = new HashMap<>();
        for (Editor editor : editors) {
            tmpMap.put(editor.uid, editor);
        }

        Collection<Editor> editorCollection = tmpMap.values();
        mEditorList.clear();
        mEditorList.addAll(editorCollection);
        mAdapter.notifyDataSetChanged();
        setEditNum(mEditorList.size());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teammate_view);
        initView();
        // Shows a count of 0 until onStart adds the current user.
        setEditNum(0);
    }

    @Override
    public void onStart() {
        super.onStart();

        teammateView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TeammateAdapter(mEditorList, new WeakReference<>(this));
        // Stable ids let RecyclerView match rows across notifyDataSetChanged, using the uid-based
        // ids from getItemId.
        mAdapter.setHasStableIds(true);
        teammateView.setAdapter(mAdapter);

        closeView.setOnClickListener(view -> {
            finish();
        });

        // Seeds the list with the current user before any LiveData value arrives.
        notifyEditorsDataChange(null);

        // Observing with this activity as owner delivers updates only while it is started, and the
        // latest stored value is delivered on subscribe.
        AvatarGroupView.mEditorLiveData.observe(this, editors -> {
            notifyEditorsDataChange(editors);
        });
    }

    /**
     * Holds the avatar image and the name text of one teammate row.
     */
    public static class TeammateViewHolder extends RecyclerView.ViewHolder {
        public BindingImageView bindingImageView;
        public TextView nameView;

        public TeammateViewHolder(@NonNull View itemView) {
            super(itemView);
            bindingImageView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    public static class TeammateAdapter extends RecyclerView.Adapter<TeammateViewHolder> {

        /**
         * dataSources is the activity's mEditorList itself, so clears and refills there show up
         * after notifyDataSetChanged.
         */
        private List<Editor> dataSources;
        private Context context;

        /**
         * The context is taken out of the reference at construction and used to inflate rows.
         */
        public TeammateAdapter(List<Editor> dataSources, WeakReference<Context> context) {
            this.context = context.get();
            this.dataSources = dataSources;
        }

        @Override
        public int getItemCount() {
            return dataSources.size();
        }

        @Override
        public long getItemId(int position) {
            // Parses the uid as a long to get a stable id; a non-numeric uid throws
            // NumberFormatException.
            return Long.parseLong(dataSources.get(position).getUid());
        }

        @Override
        public void onBindViewHolder(@NonNull TeammateViewHolder holder, int position) {
            Editor editor = dataSources.get(position);
            BindingImageView.setImageUrl(holder.bindingImageView, editor.headPhotoUrl, true);
            holder.nameView.setText(editor.name);

        }

        @NonNull
        @Override
        public TeammateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_teammate, parent, false);
            return new TeammateViewHolder(itemView);
        }
    }
}
