/*
 * Lists the users editing the same page and shows their count. onStart builds an adapter over the
 * shared editors list, seeds the list with the current user and observes
 * AvatarGroupView.mEditorLiveData so that each update refills the list and the headline count.
 * updateEditors changes editors and needs the adapter from onStart, so calls to it must come after
 * onStart. The adapter keeps the same list reference, so editors is cleared and refilled in place
 * and then notifyDataSetChanged is called.
 */
package com.iflytek.sparkdoc.function.collaborator.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.Editor;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.views.AvatarGroupView;
import com.iflytek.sparkdoc.common.views.BindingImageView;

import app.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import app.session.UserManager;

public class TeammateCollaborateActivity extends BaseImplActivity {


    /**
     * The adapter reads this exact list object, so assigning a new list here instead of mutating
     * it would leave the RecyclerView showing stale rows.
     */
    public List<Editor> editors = new ArrayList<>();

    public RecyclerView.Adapter adapter;

    public ImageView closeView;
    public TextView editNumView;
    public RecyclerView teammateList;


    private void onCloseClicked(View view) {
        finish();
    }

    private void onEditorsUpdated(List<Editor> editorList) {
        updateEditors(editorList);
    }

    public final void initViews() {
        closeView = (ImageView) findViewById(R.id.iv_close);
        editNumView = (TextView) findViewById(R.id.tv_edit_num);
        teammateList = (RecyclerView) findViewById(R.id.rv_teammate);
    }


    /**
     * Prepends a placeholder for the current user with an empty name and photo, then removes
     * duplicates by uid through a HashMap. Because put overwrites, a later entry with the current
     * user's uid replaces the placeholder. The resulting order follows HashMap iteration, not the
     * input order.
     */
    public void updateEditors(List<Editor> editorList) {
        Editor editor = new Editor();
        editor.headPhotoUrl = "";
        editor.name = "";
        editor.uid = UserManager.getInstance().getUid() + "";

        // The null case is the seeding call from onStart. A non-null list from the caller is
        // modified in place by the add below.
        if (editorList == null) {
            editorList = new ArrayList<>();
        }
        editorList.add(0, editor);

        // 按 uid 去重
        HashMap<String, Editor> editorMap = new HashMap<>();

        for (Editor e : editorList) {
            editorMap.put(e.uid, e);
        }

        final Collection<Editor> values = editorMap.values();
        editors.clear();
        editors.addAll(values);

        adapter.notifyDataSetChanged();

        updateEditCount(editors.size());
    }

    /**
     * Colours and enlarges the first numIndex characters, which are the count's digits plus one
     * more. For example, num 12 gives numIndex 3 and spans characters 0 to 2. This marks the
     * number only if the formatted text begins with it.
     */
    public final void updateEditCount(int num) {
        final String content = String.format(getString(R.string.editing_on_same_page), num + "");
        SpannableString spannableString = new SpannableString(content);
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.font_color_primary_green));
        final AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(CommonUtils.spToPx(28.0F));

        final int numIndex = String.valueOf(num).length() + 1;
        spannableString.setSpan(colorSpan, 0, numIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan, 0, numIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editNumView.setText(spannableString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teammate_view);
        initViews();

        // Shows a zero count before any data arrives; updateEditors cannot run here because
        // adapter is only created in onStart.
        updateEditCount(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so each return to the activity builds a new adapter over the same
        // editors list.
        teammateList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TeammateAdapter(editors, new WeakReference<Context>(this));
        // Must come before setAdapter; ids come from getItemId, which parses each editor's uid as
        // a long.
        adapter.setHasStableIds(true);
        teammateList.setAdapter(adapter);


        closeView.setOnClickListener(this::onCloseClicked);

        updateEditors(null);

        // LiveData delivers its latest value once the activity is started and each later change
        // after that, replacing the list seeded just above.
        AvatarGroupView.mEditorLiveData.observe(this, this::onEditorsUpdated);

    }

    public static class TeammateViewHolder extends RecyclerView.ViewHolder {

        public BindingImageView avatarView;
        public TextView nameView;

        public TeammateViewHolder(View itemView) {
            super(itemView);
            avatarView = (BindingImageView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public static class TeammateAdapter extends RecyclerView.Adapter<TeammateViewHolder> {

        public Context context;
        public List<Editor> editors;

        /**
         * Keeps a strong reference to whatever the WeakReference holds; here the activity passes
         * itself, so it is non-null.
         */
        public TeammateAdapter(List<Editor> editors, WeakReference<Context> context) {
            this.context = context.get();
            this.editors = editors;
        }

        @Override
        public long getItemId(int position) {
            // The value from getUid must be a decimal long string, otherwise Long.parseLong throws
            // NumberFormatException.
            return Long.parseLong(editors.get(position).getUid());
        }

        @Override
        public void onBindViewHolder(TeammateViewHolder holder, int position) {
            Editor editor = editors.get(position);
            BindingImageView.loadImage(holder.avatarView, editor.headPhotoUrl, true);
            holder.nameView.setText(editor.name);
        }

        @Override
        public TeammateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_teammate, parent, false);
            return new TeammateViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return editors.size();
        }
    }
}
