/*
 * Shows a document outline as an indented list in a fixed-height coordinate bottom sheet.
 * onCreateDialog inflates the layout, sets the height through initDialog and binds an adapter to
 * mCatalogueList. refreshCatalogueData later replaces that list from a JSON string and toggles an
 * empty prompt. Tapping an entry makes it the only checked one and passes its id to the
 * ScrollToCatalogue callback.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.Catalogue;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.utils.JsonParseHelper;
import com.iflytek.sparkdoc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CatalogueDialog extends BaseCoordinateDialog {

    private static final String TAG = CatalogueDialog.class.getSimpleName();
    private static final String KEY_DATA = "data";
    /**
     * Converted to pixels in onCreateDialog and passed to initDialog, where it becomes the sheet
     * height and the basis for slide offsets.
     */
    private static final int DIALOG_HEIGHT_DP = 336;
    private RecyclerView rvCatalogue;

    private List<Catalogue> mCatalogueList = new ArrayList<>();
    private BaseAdapter<Catalogue, RecyclerView.ViewHolder> mCatalogueAdapter;
    private TextView tvPrompt;
    private ScrollToCatalogue scrollToCatalogue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before super.onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_bg_style);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View containerView =
                LayoutInflater.from(getActivity()).inflate(R.layout.dialog_catalogue_view, null, false);
        rvCatalogue = containerView.findViewById(R.id.rv_catalogue);
        initDialog(dialog, containerView, Utils.dp2px(DIALOG_HEIGHT_DP));

        rvCatalogue.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCatalogueAdapter = new CatalogueAdapter();
        // onBindViewHolder reads mCatalogueList itself, so the rows follow whatever that field
        // holds.
        mCatalogueAdapter.setDatas(mCatalogueList);
        rvCatalogue.setAdapter(mCatalogueAdapter);

        containerView.findViewById(R.id.tv_complete).setOnClickListener(view -> dismiss());
        tvPrompt = containerView.findViewById(R.id.tv_prompt);
        return dialog;
    }

    /**
     * Must run after onCreateDialog, since it uses the adapter and the prompt view. Any exception,
     * from parsing or from a call made too early, is swallowed. Empty input or a null parse result
     * leaves the list untouched.
     */
    public void refreshCatalogueData(String catalogue) {
        try {
            if (!StringUtils.isEmpty(catalogue)) {
                List<Catalogue> cataList = JsonParseHelper.getCatalogueList(catalogue);
                if (cataList != null) {
                    mCatalogueList.clear();
                    mCatalogueList.addAll(cataList);
                    mCatalogueAdapter.notifyDataSetChanged();
                    // The prompt shows only when parsing returned an empty list.
                    tvPrompt.setVisibility(mCatalogueList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    public interface ScrollToCatalogue {
        void scrollTo(String target);
    }

    public void setScrollToCatalogue(ScrollToCatalogue scrollToCatalogue) {
        this.scrollToCatalogue = scrollToCatalogue;
    }

    private class CatalogueAdapter extends BaseAdapter<Catalogue, RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.dialog_catalogue_item_view, parent, false);

            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView tvContent = holder.itemView.findViewById(R.id.tv_catalogue_content);
            Catalogue data = mCatalogueList.get(position);
            tvContent.setText(data.getContent());

            int level = data.getLevel();

            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) tvContent.getLayoutParams();
            // Level 1 is bold with no indent. Deeper levels are regular and indented 12dp for each
            // level past the first, so level 3 gets 24dp. A level under 1 keeps the margin and
            // typeface the recycled view last had.
            if (level > 1) {
                frameLayoutParams.leftMargin = (level - 1) * Utils.dp2px(12);
                tvContent.setTypeface(Typeface.DEFAULT);
            } else if (level == 1) {
                tvContent.setTypeface(Typeface.DEFAULT_BOLD);
                frameLayoutParams.leftMargin = 0;
            }

            tvContent.setLayoutParams(frameLayoutParams);
            // isChecked highlights the entry tapped last.
            tvContent.setTextColor(getResources().getColor(data.isChecked ? R.color.colorPrimary : R.color.more_item_color));

            // 目录控件跳转具体信息
            holder.itemView.setOnClickListener(view -> {
                // The position captured at bind time decides the check. Every other entry is
                // cleared, so at most one stays checked, and the whole list redraws before the
                // callback receives the entry's id.
                for (int i = 0; i < mCatalogueList.size(); i++) {
                    mCatalogueList.get(i).isChecked = i == position;
                }
                mCatalogueAdapter.notifyDataSetChanged();
                scrollToCatalogue.scrollTo(mCatalogueList.get(position).getId());
            });
        }

    }

}
