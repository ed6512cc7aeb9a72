/*
 * Shows material paragraphs loaded through MaterialViewModel in one of three modes: a search of
 * collected paragraphs (local), a keyword search, or the recommended feed. refreshData clears the
 * accumulated rows and requests a first page with the current pageCursor. The observers registered
 * in onActivityCreated send the results of both the feed and the search to onDataLoaded.
 * onDataLoaded merges each page into a de-duplicating set, sorts it newest first and hands it to
 * the adapter. onPageLog stores the cursor for the next request, while a network reconnect, a
 * pull-to-refresh, un-hiding or onShowDialog each start a fresh load.
 */
package app.material.article;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.common.views.WrapContentLinearLayoutManager;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialParagraphModelDto;

import app.util.Analytics;
import app.util.ListPageCallback;

import ui.LoadMoreScrollHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import app.event.EventEmitter;

import kotlin.Pair;

import app.util.StringUtils;

import app.session.UserManager;

import kotlin.collections.CollectionsKt;

import app.viewmodel.MaterialViewModel;

import app.editor.selection.BaseFragment;

import app.list.adapter.BaseRecyclerAdapter;

import material.MaterialParagraphListAdapter;

public final class ParagraphListFragment extends BaseFragment implements
        ListPageCallback,
        BaseRecyclerAdapter.OnItemCheckListener<MaterialParagraphModelDto>,
        BaseRecyclerAdapter.OnItemChildClickListener<MaterialParagraphModelDto> {

    /**
     * Rows gathered across pages in arrival order, with duplicates dropped through the DTO's
     * equals and hashCode. Only refreshData and onDestroy empty it.
     */
    public final HashSet<MaterialParagraphModelDto> paragraphs = new LinkedHashSet<>();
    public String keyword;
    public MaterialViewModel viewModel;
    public MaterialParagraphListAdapter adapter;
    public LoadMoreScrollHelper scrollHelper;
    public boolean isLocal;
    public boolean isOffline;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public EmptyView netErrorView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Starts empty, is replaced by onPageLog, and is passed to every load and search request.
     */
    public String pageCursor = "";
    /**
     * Set by refreshData and consumed by the next onDataLoaded, so only the first page after a
     * refresh jumps back to the top.
     */
    public boolean scrollToTopPending;
    /**
     * Registered in onStart and removed in onStop, so a reconnect reloads the list only while the
     * fragment is started.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("onConnected", "" + networkType);
            refreshData();
        }
    };

    @NonNull
    @Override
    public String getPageName() {
        return "ParagraphListFragment";
    }

    /**
     * Searches the adapter rows for the first id match, sets its favorites flag to 1 or 0 and
     * redraws just that row. It stops at the first match and does nothing when no row matches.
     */
    @Override
    public void onReportEvent(String id, boolean isCollected) {
        if (adapter != null) {
            final List<MaterialParagraphModelDto> list = adapter.getData();
            if (list != null) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    final MaterialParagraphModelDto dto = list.get(i);
                    if (Objects.equals(dto != null ? dto.id : null, id)) {
                        dto.favorites = isCollected ? 1 : 0;
                        if (adapter != null) {
                            adapter.updateItem(i, dto);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * The icon and prompt depend only on whether a keyword is set, so searching with no results
     * looks different from an empty feed.
     */
    public final void updateEmptyPrompt() {
        if (emptyView != null) {
            if (StringUtils.isNotEmpty(keyword)) {
                emptyView.setIconSrc(R.drawable.ic_empty_list3);
                emptyView.setPrompt(R.string.str_empty3);
            } else {
                emptyView.setIconSrc(R.drawable.ic_empty_list2);
                emptyView.setPrompt(R.string.str_empty);
            }
        }
    }

    public final void showNetError(Boolean isError) {
        // Null and false are treated alike, so only an explicit TRUE switches to the error view.
        // Otherwise the views are left as they are.
        final boolean error = Objects.equals(isError, true);
        if (error) {
            showViews(netErrorView);
            hideViews(recyclerView, emptyView);
        }
    }

    /**
     * Receives the has-more value from the view model. The footer is shown when that value is
     * false.
     */
    public final void setLoadingState(boolean isLoading) {
        if (adapter != null) {
            adapter.setShowFooter(!isLoading);
        }
        // In local mode the helper's loading flag is left as refreshData set it.
        if (!isLocal) {
            if (scrollHelper != null) {
                scrollHelper.setLoading(false);
            }
        }
    }

    public final void prepareLayout() {
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupRecycler() {
        // Runs after onViewCreated, so this replaces the LinearLayoutManager set there.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new MaterialParagraphListAdapter();
        adapter.setItemCheckListener(this);
        if (adapter != null) {
            adapter.setItemChildClickListener(this);
        }
        recyclerView.setAdapter(adapter);
        // Passes the fragment as the helper's ListPageCallback.
        scrollHelper = new LoadMoreScrollHelper(recyclerView, ParagraphListFragment.this);
    }

    public final void refreshData() {
        scrollToTopPending = true;
        final MutableLiveData<Boolean> hasMore = viewModel != null ? viewModel.getSearchHasMore() : null;
        if (hasMore != null) {
            // Only the search has-more value is reset. Its observer, setLoadingState, then hides
            // the footer until a result says otherwise.
            hasMore.setValue(true);
        }
        // Clearing here makes the next onDataLoaded show only the newly requested rows rather than
        // appending them to the old ones.
        paragraphs.clear();
        if (scrollHelper != null) {
            // Marks loading true in local mode and false otherwise.
            scrollHelper.setLoading(isLocal);
        }
        // Local mode always goes to the collected search, even with an empty keyword. Other modes
        // search when a keyword exists and otherwise load the recommended feed.
        if (isLocal) {
            loadLocalByKeyword(keyword);
        } else {
            if (StringUtils.isNotEmpty(keyword)) {
                searchByKeyword(keyword);
            } else {
                loadRecommended();
            }
        }
    }

    public final void setupRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(() -> {
                // Guests only get the spinner stopped and nothing is reloaded.
                if (UserManager.getInstance().isGuest()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshData();
                }
            });
        }
    }

    public final void loadRecommended() {
        if (viewModel != null) {
            viewModel.loadParagraphs(pageCursor);
        }
    }

    public final void loadLocalByKeyword(String keyword) {
        if (viewModel != null) {
            viewModel.searchCollectedParagraphs(keyword, pageCursor);
        }
    }

    public final void loadMore() {
        if (viewModel != null) {
            viewModel.loadMoreParagraphs(pageCursor);
        }
    }

    public final void searchByKeyword(String keyword) {
        if (viewModel != null) {
            viewModel.searchParagraphs(keyword, pageCursor);
        }
    }

    @Override
    public void onLoadMore() {
        // Only the keyword decides the paging call here; isLocal is not consulted.
        if (StringUtils.isNotEmpty(keyword)) {
            searchByKeyword(keyword);
        } else {
            loadMore();
        }
    }

    @Override
    public void onShowDialog(String keyword,
                             boolean isLocal,
                             boolean isOffline) {
        // The fields must be set before refreshData, because refreshData reads isLocal and keyword
        // to pick the request.
        this.isLocal = isLocal;
        this.isOffline = isOffline;
        if (viewModel != null) {
            viewModel.setRestricted(isOffline);
        }
        this.keyword = keyword;
        refreshData();
    }

    @Override
    public void onItemCheck(MaterialParagraphModelDto data, int position) {
        if (data != null) {
            // A null content counts as empty, so only non-empty text is logged.
            if (!Optional.ofNullable(data.content).map(String::isEmpty).orElse(true)) {
                logDebug(data.content);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts before the observers are attached.
        refreshData();

        // The feed and search streams both drive the same spinner, error, footer and list
        // handlers, so whichever request answers updates the list.
        if (viewModel != null) {
            viewModel.getParagraphLoading().observe(getViewLifecycleOwner(),
                    (Boolean loading) -> {
                        final SwipeRefreshLayout refreshLayout = ParagraphListFragment.this.refreshLayout;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(loading);
                        }
                    });

            viewModel.getParagraphLoadFailed().observe(getViewLifecycleOwner(), this::showNetError);

            viewModel.getParagraphHasMore().observe(getViewLifecycleOwner(), this::setLoadingState);
            viewModel.getParagraphList().observe(getViewLifecycleOwner(), this::onDataLoaded);

            viewModel.getSearchLoading().observe(getViewLifecycleOwner(),
                    (Boolean loading) -> {
                        final SwipeRefreshLayout refreshLayout = ParagraphListFragment.this.refreshLayout;
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(loading);
                        }
                    });

            viewModel.getSearchLoadFailed().observe(getViewLifecycleOwner(), this::showNetError);

            viewModel.getSearchHasMore().observe(getViewLifecycleOwner(), this::setLoadingState);
            viewModel.getSearchParagraphs().observe(getViewLifecycleOwner(), this::onDataLoaded);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isOffline is still false here unless onShowDialog already ran, so the restriction starts
        // off. onShowDialog updates it later.
        viewModel = createViewModelProvider().get(MaterialViewModel.class);
        if (viewModel != null) {
            viewModel.setRestricted(isOffline);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_paragraph_view, container, false);
    }

    @Override
    public void onDestroy() {
        // Drops the accumulated rows and detaches the scroll listeners, including the load-more
        // helper's.
        paragraphs.clear();
        final RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again always reloads from scratch.
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, not only on first display.
        Analytics.trackEventSimple("str_event_material_paragraph", R.string.str_event_material_paragraph, "1.0.0");
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prepareLayout();

        refreshLayout = view.findViewById(R.id.srl_rv_container);
        recyclerView = view.findViewById(R.id.rv_list_view);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        }

        emptyView = view.findViewById(R.id.ev_empty);
        netErrorView = view.findViewById(R.id.ev_net_error);

        setupRefresh();
        setupRecycler();
    }

    /**
     * Toggles the favorite state of the clicked row. A favorites value of null or anything other
     * than 1 counts as not collected, so the click collects the paragraph. A value of 1 cancels
     * the collection.
     */
    @Override
    public void onItemChildClick(MaterialParagraphModelDto data, int position) {
        if (data == null) {
            return;
        }
        // Captured before the request so the callback decides the toast and new state from the
        // value at click time. For example, 1 leads to collectParagraphCancel, and on success the
        // callback shows the un-collect toast, sets favorites to 0 and emits (id, false).
        final Integer originFavorite = data.favorites;
        final Observer<Boolean> observer = b -> {
            // Runs for success and failure alike, before the result is checked.
            releaseResources();
            if (Objects.equals(b, Boolean.TRUE)) {
                final int stringId = originFavorite == null || originFavorite != 1 ?
                        R.string.str_collect_success : R.string.str_un_collect_success;
                showToastResource(stringId);
                data.favorites = originFavorite == null || originFavorite != 1 ? 1 : 0;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }

                // Broadcasts the id and the new starred state.
                EventEmitter.instance.emit("key_event_material_change_star",
                        new Pair<>(data.id, data.favorites == 1));
            } else {
                // On failure the row's favorites value is left unchanged.
                showToast("操作失败");
            }
        };
        sendEmptyEvent();
        if (originFavorite == null || originFavorite != 1) {
            if (viewModel != null) {
                final LiveData<Boolean> liveData = viewModel.collectParagraph(data.id);
                if (liveData != null) {
                    // Every click attaches a new observer to the LiveData the view model returns,
                    // tied to the view lifecycle.
                    liveData.observe(getViewLifecycleOwner(), observer);
                }
            }
        } else {
            if (viewModel != null) {
                final LiveData<Boolean> liveData = viewModel.collectParagraphCancel(data.id);
                if (liveData != null) {
                    liveData.observe(getViewLifecycleOwner(), observer);
                }
            }
        }
    }

    public final void onDataLoaded(List<? extends MaterialParagraphModelDto> dataList) {
        // The empty state needs both an empty page and no earlier rows. If page one brought 10
        // rows and page two brings none, the 10 rows stay on screen.
        if ((dataList == null || dataList.isEmpty()) && paragraphs.isEmpty()) {
            showEmptyState();
            return;
        }
        showViews(recyclerView);
        hideViews(netErrorView, emptyView);
        // When dataList is null but earlier pages exist, nothing is added and the rows stay.
        if (dataList != null) {
            // Rows already in the set are not added again, so a repeated page does not duplicate
            // rows.
            paragraphs.addAll(dataList);
        }
        final List<MaterialParagraphModelDto> uniqueList = new ArrayList<>();
        uniqueList.addAll(paragraphs);
        if (uniqueList.size() > 1) {
            // Sorts a copy newest first, because a hash set cannot hold an order by time.
            CollectionsKt.sortWith(uniqueList, new CreateTimeComparator<>());
        }
        if (adapter != null) {
            // The current keyword goes to the adapter with the rows.
            adapter.setDataWithTag(uniqueList, keyword);
        }
        if (scrollToTopPending) {
            scrollToTopPending = false;
            // The 200 ms delay postpones the jump to the top.
            postDelayed(() -> {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }, 200L);
        }
    }

    @Override
    public void onPageLog(String xc) {
        // Keeps the cursor for the next load, load-more or search request.
        this.pageCursor = xc;
    }

    /**
     * Hides the error view and the list, and shows the empty view with a prompt that matches the
     * keyword state.
     */
    public final void showEmptyState() {
        updateEmptyPrompt();
        showViews(emptyView);
        hideViews(netErrorView, recyclerView);
    }

}
