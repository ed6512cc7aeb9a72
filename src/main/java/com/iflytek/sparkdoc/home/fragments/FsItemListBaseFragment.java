/*
 * Shared base for fragments that show a pull-to-refresh list of file items. onViewCreated binds
 * the list, empty and network-error views, then wires pull-to-refresh and a vertical RecyclerView
 * with load-more touch handling and a scroll listener. Subclasses supply the layout through
 * onCreateViewAbs. They react to refresh, to the list reaching its top and to network reconnection
 * by overriding onRefresh, processFirstItem and onChangeNetAbs. Item clicks open only note
 * documents, star clicks go to the operation view model, and the network listener is registered
 * only between onStart and onStop.
 */
package com.iflytek.sparkdoc.home.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.home.adapter.FsListAdapter;
import com.iflytek.sparkdoc.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.utils.IntentUtil;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.DesktopViewModel;
import com.iflytek.sparkdoc.viewmodels.FsListViewModel;
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.views.OnLoadMoreTouchListener;

public abstract class FsItemListBaseFragment extends BaseFragment implements OnLoadMoreTouchListener.OnLoadMoreListener,
        BaseAdapter.OnItemClickListener<FsItemTb>, BaseAdapter.OnItemStarClickListener<FsItemTb>, BaseAdapter.OnItemMoreClickListener<FsItemTb> {
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public EmptyView evEmpty;
    public EmptyView evNet;
    public FsListAdapter fsListAdapter;
    public FsOptViewModel mFsOptViewModel;
    public FsListViewModel mFsListViewModel;
    public DesktopViewModel mDesktopViewModel;
    /**
     * Only a reconnect is passed on to subclasses through onChangeNetAbs; a disconnect is just
     * logged.
     */
    private NetworkUtils.OnNetworkStatusChangedListener changedListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("onConnected", "" + networkType);
            onChangeNetAbs();
        }

        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }
    };

    /**
     * Builds the editor intent for a clicked item, or returns null after any toast the case needs.
     * An empty fid returns null with no toast, and a note gets NoteDocActivity_ with the fid
     * extra. A sheet, or a file type of 7, 8 or 9, shows the str_rec_info_tip toast, and every
     * other type shows the no_suport_type toast, so only notes ever yield an intent.
     */
    private Intent getJumpIntent(String docType, String fid, Integer fileType) {
        if (StringUtils.isEmpty(fid)) {
            return null;
        }
        Intent intent = new Intent();
        if ("note".equals(docType)) {
            intent = new Intent(getActivity(), NoteDocActivity_.class);
            intent.putExtra("fid", fid);
        } else {
            if ("sheet".equals(docType)) {
                ToastUtils.show(getString(R.string.str_rec_info_tip));
                return null;
            } else {
                if (fileType != null && (7 == fileType || 9 == fileType || 8 == fileType)) {
                    ToastUtils.show(getString(R.string.str_rec_info_tip));
                    return null;
                }
                ToastUtils.show(getString(R.string.no_suport_type));
                return null;
            }
        }
        return intent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public abstract void onChangeNetAbs();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFsOptViewModel = createViewModel(FsOptViewModel.class);
        mFsListViewModel = createViewModel(FsListViewModel.class);
        mDesktopViewModel = getViewModelProvider().get(DesktopViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateViewAbs(inflater, container);
    }

    public abstract View onCreateViewAbs(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    @Override
    public void onDestroy() {
        recyclerView.removeOnScrollListener(onScrollListener);
        super.onDestroy();
    }

    @Override
    public void onItemClick(FsItemTb o, int position) {
        // Notes open even offline; any other item stops here when isOnline() is false, before
        // getJumpIntent can show its toast.
        if (!"note".equals(o.getDocType()) && !isOnline()) {
            return;
        }
        Intent jumpIntent = getJumpIntent(o.getDocType(), o.getFid(), o.getFileType());
        if (jumpIntent == null) return;
        IntentUtil.startActivity(requireContext(), jumpIntent);
    }

    @Override
    public void onItemMoreClick(FsItemTb o, int position) {
        ToastUtils.show("打开更多dialog");
    }

    @Override
    public void onItemStarClick(FsItemTb o, int position) {
        // Star toggling is handed to Utils.processCollection with the view lifecycle owner, so
        // anything it observes is tied to the fragment's view.
        Utils.processCollection(o, mFsOptViewModel, getViewLifecycleOwner());
    }

    /**
     * Empty hook that subclasses override to reload; an override is then responsible for stopping
     * the swipe spinner.
     */
    public void onRefresh() {
    }

    public void processFirstItem(boolean showFirstItem) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reports true to processFirstItem only when the list sits at its very top: first visible
     * position 0 and vertical offset 0. Example: position 0 still visible but scrolled 40 px gives
     * offset 40, so false. The cast relies on initRVRecent having set a LinearLayoutManager.
     */
    public RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            int scrollY = recyclerView.computeVerticalScrollOffset();
            processFirstItem(scrollY == 0 && firstItem == 0);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so onChangeNetAbs is not called while the fragment
        // is stopped.
        NetworkUtils.registerNetworkStatusChangedListener(changedListener);
    }

    @Override
    public void onStop() {
        NetworkUtils.unregisterNetworkStatusChangedListener(changedListener);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.srl_rv_container);
        recyclerView = view.findViewById(R.id.rv_list_view);
        evEmpty = view.findViewById(R.id.ev_empty);
        evNet = view.findViewById(R.id.ev_net_error);
        // Both init methods dereference the fields just looked up, so the lookups must come first.
        initSRLRecent();
        initRVRecent();
    }


    /**
     * 初始化 上拉加载更多 的RecyclerView
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRVRecent() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        fsListAdapter = new FsListAdapter();
        fsListAdapter.setOnItemMoreClickListener(this);
        fsListAdapter.setOnItemStarClickListener(this);
        fsListAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(fsListAdapter);
        // Load-more detection comes from touch events, and OnLoadMoreTouchListener reports back
        // through this fragment's OnLoadMoreListener implementation.
        recyclerView.setOnTouchListener(new OnLoadMoreTouchListener(requireContext(), recyclerView, this));
        recyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * 初始化 下拉刷新 SwipeRefreshLayout
     */
    private void initSRLRecent() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Anonymous users get a toast and the spinner is stopped here, because onRefresh is
            // never called for them and nothing else would end the refresh animation.
            if (UserManager.get().isAnonymity()) {
                ToastUtils.show("去登录");
                swipeRefreshLayout.setRefreshing(false);
            } else {
                onRefresh();
            }
        });
    }
}
