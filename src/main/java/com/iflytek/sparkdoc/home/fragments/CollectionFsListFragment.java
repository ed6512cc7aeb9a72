/*
 * Shows the user's collected items in a swipe-refresh list. The space-list LiveData is filtered
 * down to items whose isCollection() is true before it reaches the adapter, and the empty view is
 * toggled from the filtered count. Each start sets the tab type to 4 and reloads with "0".
 * Pull-to-refresh raises the indicator first, so the spinner shows while the reload runs.
 */
package com.iflytek.sparkdoc.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import java.util.List;
import java.util.stream.Collectors;

public class CollectionFsListFragment extends FsItemListBaseFragment {

    public static CollectionFsListFragment newInstance() {
        Bundle args = new Bundle();
        CollectionFsListFragment fragment = new CollectionFsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model drives the spinner state, so both onRefresh and the view model's load
        // completion can switch it on or off.
        mFsListViewModel.mRefreshIndicatorLiveData.observe(getViewLifecycleOwner(), b -> {
            swipeRefreshLayout.setRefreshing(b);
        });
        mFsListViewModel.mFsSpaceListLiveDatas.observe(getViewLifecycleOwner(), data -> {
            logDebug("desktop notifyDateSetChanged");
            // The filter runs on every emission, so the unfiltered list can hold other items. The
            // adapter and the empty view only ever see the collection subset.
            List<FsItemTb> list = data.stream()
                    .filter(FsItemTb::isCollection)
                    .collect(Collectors.toList());
            // An empty filtered list shows evEmpty even if the source list is not empty.
            evEmpty.setVisibility((list.size() == 0) ? View.VISIBLE : View.GONE);
            fsListAdapter.setDatas(list);
        });
    }

    @Override
    public void onChangeNetAbs() {
        // The desktop refresh runs 100 ms after the network-change callback rather than inside it.
        postDelayed(() -> {
            mDesktopViewModel.onNetConnectedRefresh();
        }, 100);
    }

    @Override
    public View onCreateViewAbs(LayoutInflater inflater, ViewGroup container) {
        // This fragment reuses the recent-list layout, so it must contain the views the base
        // fragment binds.
        return inflater.inflate(R.layout.fragment_home_recent_view, container, false);
    }

    @Override
    public void onLoadMore() {
        mFsListViewModel.onLoadMore();
    }

    @Override
    public void onRefresh() {
        mFsListViewModel.mRefreshIndicatorLiveData.setValue(true);
        mFsListViewModel.onRefreshSpace("0");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tab type is set before the reload, so onRefreshSpace sees type 4.
        mFsListViewModel.mSpaceTabTypeLiveData.setValue(4);
        mFsListViewModel.onRefreshSpace("0");
    }
}
