/*
 * Shows the recently accessed item list using the view model, refresh layout, empty view and
 * adapter inherited from FsItemListBaseFragment. Pull-to-refresh, every resume and network changes
 * each ask mDesktopViewModel to refresh. The observers set up in onActivityCreated push results
 * into the list and spinner, and then the filter is set to all.
 */
package com.iflytek.sparkdoc.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import java.util.List;

/**
 * 最近访问界面
 */
public class RecentFsListFragment extends FsItemListBaseFragment {
    public static RecentFsListFragment newInstance() {
        Bundle args = new Bundle();
        RecentFsListFragment fragment = new RecentFsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateViewAbs(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_recent_view, container, false);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        mDesktopViewModel.refresh();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner state comes only from the view model's indicator.
        mDesktopViewModel.mRefreshIndicatorLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean auto) {
                swipeRefreshLayout.setRefreshing(auto);
            }
        });

        mDesktopViewModel.mDeskTopFsItemListDatas.observe(getViewLifecycleOwner(), new Observer<List<FsItemTb>>() {
            @Override
            public void onChanged(List<FsItemTb> fsItemTbs) {
                logDebug("desktop notifyDateSetChanged");
                // The empty view shows for an empty list, and the adapter still receives that
                // list.
                evEmpty.setVisibility(fsItemTbs.size() == 0 ? View.VISIBLE : View.GONE);
                fsListAdapter.setDatas(fsItemTbs);
            }
        });
        //初始化
        mDesktopViewModel.mFilterTypeLiveData.setValue("all");
    }


    @Override
    public void onResume() {
        super.onResume();
        mDesktopViewModel.onResumeRefresh();
    }

    @Override
    public void onChangeNetAbs() {
        // Refreshes one second after a network change rather than at once.
        postDelayed(() -> {
            mDesktopViewModel.onNetConnectedRefresh();
        }, 1000L);
    }
}
