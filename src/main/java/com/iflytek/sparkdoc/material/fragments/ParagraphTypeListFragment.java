/*
 * Lists paragraph material of one type inside ParagraphListFragment's pager and builds on
 * BaseTypeListFragment. On every resume it copies mParagraphType into syntacticClassification and
 * asks mSparkViewModel for paragraphs that match the current keywords; refresh and load-more send
 * the same request. Results come back through materialParagraphLiveData, which switches between
 * the empty view and the list and hands the data to the adapter, while mRefreshIndicatorLiveData
 * drives the swipe spinner. Item callbacks copy a paragraph's text or toggle its favourite flag
 * through the view model.
 */
package com.iflytek.sparkdoc.material.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.core.constants.model.MaterialParagraphModel;
import com.iflytek.sparkdoc.material.adapter.MaterialParagraphListAdapter;
import app.util.ToastUtils;

public class ParagraphTypeListFragment extends BaseTypeListFragment<MaterialParagraphModel> {
    @Override
    public BaseAdapter<MaterialParagraphModel, RecyclerView.ViewHolder> getMaterialListAdapter() {
        // The adapter is created on first request and then reused, which is why the data observer
        // below checks it for null before calling setDatas.
        if (materialListAdapter == null) {
            materialListAdapter = new MaterialParagraphListAdapter();
        }
        return materialListAdapter;
    }


    private void copyTextToClipboard(String text) {
        // 获取系统剪贴板管理器
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个剪贴数据对象
        android.content.ClipData clipData = android.content.ClipData.newPlainText("text", text);
        // 将剪贴数据对象设置到系统剪贴板中
        clipboard.setPrimaryClip(clipData);
        ToastUtils.show("复制完成");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed.
        mSparkViewModel.mRefreshIndicatorLiveData.observe(getViewLifecycleOwner(), aBoolean -> swipeRefreshLayout.setRefreshing(aBoolean));

        mSparkViewModel.materialParagraphLiveData.observe(getViewLifecycleOwner(), materialList -> {

            // A null or empty list hides the list and shows evEmpty without touching the adapter,
            // so earlier rows stay in the adapter but are not visible.
            if (materialList == null || materialList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                evEmpty.setVisibility(View.VISIBLE);
                return;
            }

            logDebug("onSuccess", materialList.toString());
            evEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            if (materialListAdapter != null) {
                // The current keywords go along with the data, so the adapter receives the same
                // query that produced the list.
                materialListAdapter.setDatas(materialList, keywords);
            }
        });
    }


    public ParagraphTypeListFragment() {

    }

    public static ParagraphTypeListFragment newInstance(String paragraphType) {
        final Bundle args = new Bundle();
        final ParagraphTypeListFragment fragment = new ParagraphTypeListFragment();
        // The type is stored in the arguments under ParagraphListFragment's key, so it survives
        // when the framework recreates the fragment.
        args.putString(ParagraphListFragment.KEY_PARAGRAPH_TYPE, paragraphType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onChangeNetAbs() {
        mSparkViewModel.getArticles(keywords, topic);
    }

    @Override
    public View onCreateViewAbs(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_material_paragraph_fs_view, container, false);
    }

    @Override
    public void onLoadMore() {
        logDebug("onLoadMore", syntacticClassification);
        mSparkViewModel.getParagraphs(keywords, syntacticClassification);
    }

    @Override
    public void onRefresh(boolean isLoading) {
        logDebug("onRefresh", syntacticClassification);
        // Only a refresh that asks for the loading state turns the spinner on first; in both cases
        // the same getParagraphs request follows, the same request onLoadMore sends.
        if (isLoading) {
            mSparkViewModel.mRefreshIndicatorLiveData.setValue(true);
        }
        mSparkViewModel.getParagraphs(keywords, syntacticClassification);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The type is read again and the request repeated on every resume, so coming back to this
        // page reloads it with whatever keywords are set at that moment.
        syntacticClassification = mParagraphType;
        mSparkViewModel.getParagraphs(keywords, syntacticClassification);
    }

    @Override
    public void onItemClick(MaterialParagraphModel item, int position) {

    }

    @Override
    public void onItemCopyClick(MaterialParagraphModel item, int position) {
        copyTextToClipboard(item.content);
    }

    @Override
    public void onItemStarClick(MaterialParagraphModel item, int position) {
        if (item == null) {
            return;
        }

        // A favorites value of 0 means not collected, and any other value is treated as collected
        // and sends an uncollect request. Each click observes the LiveData returned for its own
        // request, and on success the row at position is redrawn from the changed item.
        if (item.favorites == 0) {
            mSparkViewModel.collectParagraph(item.id).observe(getViewLifecycleOwner(), aBoolean -> {
                // Only a true result flips the local flag and updates the list row; a false one
                // (the initial value or a failed request) leaves the star as it was.
                if (aBoolean) {
                    item.favorites = 1;
                    materialListAdapter.updateItem(position, item);
                }
            });
        } else {
            mSparkViewModel.unCollectParagraph(item.id).observe(getViewLifecycleOwner(), aBoolean -> {
                if (aBoolean) {
                    item.favorites = 0;
                    materialListAdapter.updateItem(position, item);
                }
            });
        }

    }

}
