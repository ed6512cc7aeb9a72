/*
 * Shows who is editing the same page: a header with a highlighted count, and a list of avatars and
 * names. onStart binds a TeammateAdapter to the activity's editors list, lists the current user
 * alone, then subscribes to editor updates from AvatarGroupView. Each update goes through
 * refreshTeammates, which adds a placeholder for the current user, keeps one entry per uid,
 * refills the shared editors list in place and updates the header count. The adapter reads that
 * same list object, so the list must be mutated rather than reassigned.
 */
package com.iflytek.sparkdoc.function.collaborator;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.UserManager;

import com.iflytek.sdk.IFlyDocSDK.model.Editor;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AvatarGroupView;
import com.iflytek.sparkdoc.common.views.BindingImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DisplayUtils;

public class TeammateCollaborateActivity extends BaseImplActivity {
    public TextView editCountView;
    public RecyclerView teammateList;
    public RecyclerView.Adapter adapter;
    public ImageView closeButton;

    public List<Editor> editors = new ArrayList<>();

    // 开头的人数用绿色大字显示
    public final void updateEditingCount(int num) {
        // The spans cover the number's digit count plus one character from the start, so the
        // format string is expected to begin with the number. For num 12, the first three
        // characters turn green and are drawn at 28dp.
        String editingNum = String.format(getString(R.string.editing_on_same_page), "" + num);
        SpannableString s = new SpannableString(editingNum);
        ForegroundColorSpan fColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.font_color_primary_green));
        AbsoluteSizeSpan sSizeSpan = new AbsoluteSizeSpan(DisplayUtils.dpToPx(28f));
        int highlightEnd = String.valueOf(num).length() + 1;
        s.setSpan(fColorSpan, 0, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(sSizeSpan, 0, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editCountView.setText(s);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyWindowStyle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teammate_view);
        initViews();
        // Placeholder count until onStart runs its first refresh, which always shows at least 1
        // because the current user is always added.
        updateEditingCount(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        teammateList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this very list, which refreshTeammates clears and refills.
        adapter = new TeammateAdapter(editors, new WeakReference<Context>(this));
        // Stable ids come from getItemId, which parses each uid as a long, so uids must be decimal
        // numbers.
        adapter.setHasStableIds(true);
        teammateList.setAdapter(adapter);
        closeButton.setOnClickListener(this::onCloseClicked);
        // With null, only the current user's placeholder is listed.
        refreshTeammates(null);
        AvatarGroupView.Companion.observeEditors(this, this::onEditorsUpdated);
    }

    private void onEditorsUpdated(List<Editor> editors) {
        refreshTeammates(editors);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    public final void initViews() {
        closeButton = findViewById(R.id.iv_close);
        editCountView = findViewById(R.id.tv_edit_num);
        teammateList = findViewById(R.id.rv_teammate);
    }

    /**
     * A placeholder for the current user, with empty name and photo, is inserted at the front of
     * the given list, changing the caller's list. A real entry with the same uid later in the list
     * then replaces it in the map. For example, self uid 5 and the update [A(5), B(7)] give the
     * map {5: A, 7: B}, two rows and a count of 2. HashMap values come back in no fixed order, so
     * row order may differ from update order.
     */
    public void refreshTeammates(List<Editor> newEditors) {
        Editor self = new Editor();
        self.headPhotoUrl = "";
        self.name = "";
        self.uid = "" + UserManager.getInstance().getUserId();
        if (newEditors == null) {
            newEditors = new ArrayList<>();
        }
        newEditors.add(0, self);
        Map<String, Editor> editorMap = new HashMap<>();
        for (Editor e : newEditors) {
            editorMap.put(e.uid, e);
        }
        Collection<Editor> newEditorList = editorMap.values();
        editors.clear();
        editors.addAll(newEditorList);
        adapter.notifyDataSetChanged();
        updateEditingCount(editors.size());
    }

    public static class TeammateViewHolder extends RecyclerView.ViewHolder {

        public BindingImageView avatarView;
        public TextView nameView;

        public TeammateViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    public static class TeammateAdapter extends RecyclerView.Adapter<TeammateViewHolder> {

        public Context context;
        public List<Editor> editors;

        public TeammateAdapter(List<Editor> editors, WeakReference<Context> context) {
            this.context = context.get();
            this.editors = editors;
        }

        @Override
        public void onBindViewHolder(TeammateViewHolder holder, int position) {
            Editor editor = editors.get(position);
            BindingImageView.loadImage(holder.avatarView, editor.headPhotoUrl, true);
            holder.nameView.setText(editor.name);
        }

        @Override
        public TeammateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_teammate, parent, false);
            return new TeammateViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return editors.size();
        }

        @Override
        public long getItemId(int position) {
            return Long.parseLong(editors.get(position).getUid());
        }
    }
}
