/*
 * Shows material articles in a paged list backed by MaterialViewModel. refreshData clears the
 * gathered set and starts one of three loads chosen by isLocal and keyword. onLoadMore asks the
 * same source for its next page. Each page arriving through getArticleList goes to onDataLoaded,
 * which merges it into articles and gives the adapter a fresh copy. The loading, failure and
 * has-more LiveData drive the spinner, the error view, the footer and the scroll helper. Until
 * onCreate creates viewModel, refreshData and onLoadMore do nothing.
 */
package app.material.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleModelDto;
import com.iflytek.sparkdoc.material.activity.MaterialPreviewActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.list.adapter.BaseRecyclerAdapter;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.ListPageCallback;
import app.util.StringUtils;
import app.viewmodel.MaterialViewModel;
import kotlin.Pair;
import material.MaterialArticleListAdapter;
import ui.LoadMoreScrollHelper;

/**
 * The article tab of the material library and of its search. The host hands over the filters
 * through the BaseFragment hooks: onPageEvent the theme, onPageLog the article type and
 * onShowDialog the keyword, the collected-only switch and search mode; then the list loads the
 * collected articles, the search results or the library, page by page.
 */
public final class MaterialArticleListFragment extends BaseFragment implements
        ListPageCallback,
        BaseRecyclerAdapter.OnItemSelectListener<MaterialArticleModelDto>,
        BaseRecyclerAdapter.OnItemChildClickListener<MaterialArticleModelDto> {

    /** Pages gather here until refreshData clears them; a repeated item is kept once. */
    public final LinkedHashSet<MaterialArticleModelDto> articles = new LinkedHashSet<>();
    /**
     * A null or empty keyword means no search, so the plain library loads. showEmptyState then
     * uses the general empty icon and prompt instead of the no-result ones.
     */
    public String keyword;
    /**
     * theme and topic start as empty strings and are passed unchanged to every view-model load.
     */
    public String theme = "";
    public String topic = "";
    /**
     * isLocal outranks keyword. When true, the collected articles load with keyword, topic and
     * theme, and onLoadMore does nothing.
     */
    public boolean isLocal;
    /**
     * Only forwarded to viewModel.setRestricted. Whether this fragment searches depends on
     * keyword, not on this flag.
     */
    public boolean isSearch;
    public MaterialViewModel viewModel;
    public MaterialArticleListAdapter adapter;
    public LoadMoreScrollHelper scrollHelper;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public EmptyView netErrorView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Set by each refreshData and consumed by the first onDataLoaded that shows rows. Only the
     * first page of a fresh load scrolls back to the top; pages added later do not.
     */
    public boolean scrollToTopPending;

    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("onConnected", "" + networkType);
            // Each reconnect reloads from the first page and drops the pages already gathered.
            refreshData();
        }
    };

    @Override
    public String getPageName() {
        return "MaterialArticleListFragment";
    }

    @Override
    public void onPageEvent(String theme) {
        this.theme = theme;
    }

    @Override
    public void onPageLog(String topic) {
        this.topic = topic;
    }

    @Override
    public void onShowDialog(String keyword, boolean isLocal, boolean isSearch) {
        this.keyword = keyword;
        this.isLocal = isLocal;
        this.isSearch = isSearch;
        // Before onCreate, viewModel is null, so a host call made then only stores the filters.
        if (viewModel != null) {
            viewModel.setRestricted(isSearch);
        }
        refreshData();
    }

    @Override
    public void onReportEvent(String id, boolean isCollected) {
        // Only the first adapter row whose id equals the given id is updated. With no match, or no
        // adapter yet, nothing changes.
        if (adapter == null) {
            return;
        }
        List<MaterialArticleModelDto> list = adapter.getData();
        for (int i = 0, size = list.size(); i < size; i++) {
            MaterialArticleModelDto dto = list.get(i);
            if (dto != null && Objects.equals(dto.id, id)) {
                dto.isCollect = isCollected;
                adapter.updateArticle(i, dto);
                return;
            }
        }
    }

    public final void refreshData() {
        if (viewModel == null) {
            return;
        }
        scrollToTopPending = true;
        articles.clear();
        // setValue notifies active observers at once, so the footer is hidden before the load
        // starts. The next step sets the helper's loading flag from isLocal.
        viewModel.getArticleHasMore().setValue(true);
        // The collected list comes in one piece, so paging stays off for it.
        if (scrollHelper != null) {
            scrollHelper.setLoading(isLocal);
        }
        // Checks run in a fixed order: collected list, then search when keyword has text, then the
        // library. onLoadMore follows the same order.
        if (isLocal) {
            viewModel.loadCollectArticles(keyword, topic, theme);
        } else if (StringUtils.isNotEmpty(keyword)) {
            viewModel.searchArticles(keyword, topic, theme);
        } else {
            viewModel.loadArticles(topic, theme);
        }
    }

    @Override
    public void onLoadMore() {
        if (viewModel == null || isLocal) {
            return;
        }
        if (StringUtils.isNotEmpty(keyword)) {
            viewModel.searchArticlesMore(keyword, topic, theme);
        } else {
            viewModel.loadMoreArticles(topic, theme);
        }
    }

    /**
     * A null or empty page shows the empty state only when nothing has been gathered yet; an empty
     * later page keeps the rows. Pages merge into the LinkedHashSet, so an article equal to one
     * already held keeps its first place. For example, pages [A,B] then [B,C] give rows A, B, C.
     */
    public final void onDataLoaded(List<MaterialArticleModelDto> dataList) {
        if ((dataList == null || dataList.isEmpty()) && articles.isEmpty()) {
            showEmptyState();
            return;
        }
        showViews(recyclerView);
        hideViews(netErrorView, emptyView);
        if (dataList != null) {
            articles.addAll(dataList);
        }
        if (adapter != null) {
            // A new list is copied from the set on each call, so later changes to articles reach
            // the adapter only through the next call.
            adapter.setMaterials(new ArrayList<>(articles), keyword, false);
        }
        if (scrollToTopPending) {
            scrollToTopPending = false;
            // The scroll is posted 200 ms later and is skipped if the list view is gone by then.
            postDelayed(() -> {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }, 200L);
        }
    }

    public final void showEmptyState() {
        if (emptyView != null) {
            if (StringUtils.isNotEmpty(keyword)) {
                emptyView.setIconSrc(R.drawable.ic_empty_list3);
                emptyView.setPrompt(R.string.str_empty3);
            } else {
                emptyView.setIconSrc(R.drawable.ic_empty_list2);
                emptyView.setPrompt(R.string.str_empty);
            }
        }
        showViews(emptyView);
        hideViews(netErrorView, recyclerView);
    }

    public final void showNetError(Boolean isError) {
        // Only true acts. False or null leaves the views as they are, so the error view stays
        // until onDataLoaded or showEmptyState hides it.
        if (Objects.equals(isError, true)) {
            showViews(netErrorView);
            hideViews(recyclerView, emptyView);
        }
    }

    @Override
    public void onItemSelect(MaterialArticleModelDto dto, int position) {
        if (dto == null) {
            return;
        }
        runWithActivity(activity -> {
            Intent intent = new Intent(activity, MaterialPreviewActivity.class);
            intent.putExtra("key_material_preview_id", dto.id);
            intent.putExtra("key_material_preview_title", dto.title);
            intent.putExtra("key_material_person", false);
            ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
        });
    }

    /** The star: collects the article, or takes it out of the collection when it is in. */
    @Override
    public void onItemChildClick(MaterialArticleModelDto dto, int position) {
        if (dto == null || viewModel == null) {
            return;
        }
        // The state at tap time picks the request: a collected article is un-collected, otherwise
        // it is collected. The same state chooses the toast and the new flag.
        final boolean wasCollected = dto.isCollect;
        // sendEmptyEvent runs before the request, and releaseResources runs when the result
        // arrives, whatever it is.
        sendEmptyEvent();
        LiveData<Boolean> result = wasCollected ? viewModel.collectArticleCancel(dto.id) : viewModel.collectArticle(dto.id);
        // Observed with the view's lifecycle, so a result arriving after the view is destroyed is
        // not delivered. On success the row is flipped in place and the (id, collected) pair is
        // broadcast for other screens.
        result.observe(getViewLifecycleOwner(), ok -> {
            releaseResources();
            if (Objects.equals(ok, Boolean.TRUE)) {
                showToastResource(wasCollected ? R.string.str_un_collect_success : R.string.str_collect_success);
                dto.isCollect = !wasCollected;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                EventEmitter.instance.emit("key_event_material_change_star", new Pair<>(dto.id, dto.isCollect));
            } else {
                showToast("操作失败");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so the host's filter hooks can already start
        // loads.
        viewModel = createViewModelProvider().get(MaterialViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_article_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.srl_rv_container);
        recyclerView = view.findViewById(R.id.rv_list_view);
        emptyView = view.findViewById(R.id.ev_empty);
        netErrorView = view.findViewById(R.id.ev_net_error);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(() -> {
                // Guests get no reload; the spinner is just stopped.
                if (UserManager.getInstance().isGuest()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshData();
                }
            });
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new MaterialArticleListAdapter();
        adapter.setItemSelectListener(this);
        adapter.setItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        // The helper gets this fragment as its ListPageCallback.
        scrollHelper = new LoadMoreScrollHelper(recyclerView, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel.getArticleLoading().observe(getViewLifecycleOwner(), loading -> {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(Objects.equals(loading, true));
            }
        });
        viewModel.getArticleLoadFailed().observe(getViewLifecycleOwner(), this::showNetError);
        // When there are no more pages, the footer shows. Each has-more change also clears the
        // helper's loading flag, except for the collected list, where it keeps the value
        // refreshData set.
        viewModel.getArticleHasMore().observe(getViewLifecycleOwner(), hasMore -> {
            if (adapter != null) {
                adapter.setShowFooter(!Objects.equals(hasMore, true));
            }
            if (!isLocal && scrollHelper != null) {
                scrollHelper.setLoading(false);
            }
        });
        viewModel.getArticleList().observe(getViewLifecycleOwner(), this::onDataLoaded);
        // The first load runs only after all observers are attached, so its results reach
        // onDataLoaded and the views.
        refreshData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the list reloads from the first page.
        if (!hidden) {
            refreshData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The network listener is registered only between onStart and onStop, so a reconnect while
        // stopped triggers no reload.
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The gathered articles and the scroll listeners, including the load-more helper's, are
        // released with the fragment.
        articles.clear();
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
        super.onDestroy();
    }
}
