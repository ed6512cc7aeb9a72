/*
 * Shows the article view screen with its toolbar buttons and download and copy texts. After
 * inflating, it looks up those views and gives five of them one shared click listener, in which
 * only the back button id has an action.
 */
package com.iflytek.sparkdoc.material.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;

public class MaterialArticleSeeFragment extends BaseFragment {
    public ImageView ivBack;
    public TextView tvDownloadDone;
    public ImageView ivCopy;
    public ImageView ivExport;
    public TextView tvDownload;
    public TextView tvCopyPage;

    public MaterialArticleSeeFragment() {
    }

    public static MaterialArticleSeeFragment newInstance() {
        Bundle args = new Bundle();
        MaterialArticleSeeFragment fragment = new MaterialArticleSeeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Back is handed to the activity's own back handling; other ids fall through with no action.
     */
    private final View.OnClickListener viewClick = view -> {
        int id = view.getId();
        if (id == R.id.btn_bar_back) {
            requireActivity().onBackPressed();
        }
    };

    /**
     * Null views are skipped, since findViewById returns null for ids that are not in the inflated
     * layout.
     */
    private void setClickView(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(viewClick);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_article_see_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivBack = view.findViewById(R.id.btn_bar_back);
        ivCopy = view.findViewById(R.id.btn_bar_copy);
        ivExport = view.findViewById(R.id.btn_bar_export);
        tvDownloadDone = view.findViewById(R.id.tv_download_done);
        tvDownload = view.findViewById(R.id.tv_download);
        tvCopyPage = view.findViewById(R.id.tv_copy_page);

        // tvDownloadDone is looked up but gets no click listener.
        setClickView(ivBack, ivCopy, ivExport, tvCopyPage, tvDownload);
    }
}
