/*
 * Lists the user's AI work history for one processing type and loads it page by page from
 * SparkViewModel. onCreate maps the "key_ai_type" argument to a content type. onViewCreated binds
 * the views, pull-to-refresh and the paged list, and onActivityCreated observes error, refreshing,
 * page data and deletion events. Each loaded page is merged into historySet, and a fresh list copy
 * goes to the adapter. A full reload clears the set and resets paging; it runs on pull-to-refresh
 * and when the network reconnects. Tapping an item opens AiHistoryDialog. The toolbar's more
 * button opens the delete screen once login is confirmed.
 */
package ai.process;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.common.views.WrapContentLinearLayoutManager;
import com.iflytek.sparkdoc.core.constants.dto.resp.AIWorkContentDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;

import app.adapter.HistoryWorkContentListAdapter;
import app.editor.selection.BaseFragment;
import app.event.LiveDataStore;
import app.list.adapter.BaseRecyclerAdapter;
import app.session.UserManager;
import app.util.ListPageCallback;
import app.viewmodel.SparkViewModel;

import ui.LoadMoreScrollHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AiProcessHistoryFragment
        extends BaseFragment
        implements ListPageCallback, BaseRecyclerAdapter.OnItemSelectListener<AIWorkContentDto> {

    public LoadMoreScrollHelper loadMoreHelper;
    /**
     * Keeps arrival order and skips any entry equal to one already held, by the DTO's equals and
     * hashCode, so overlapping pages do not duplicate rows.
     */
    public final Set<AIWorkContentDto> historySet = new LinkedHashSet<>();
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public EmptyView emptyView, errorView;
    public HistoryWorkContentListAdapter historyAdapter;
    public AppToolBar toolBar;
    public SparkViewModel sparkViewModel;
    public int contentType;
    public String aiType;

    /**
     * Guests get no reload; the spinner started by the swipe gesture is just stopped.
     */
    private void onRefresh() {
        if (UserManager.getInstance().isGuest()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        loadData(true);
    }
    /**
     * Stacks the delete screen into fl_ai_content of the parent manager. It is added to the back
     * stack so Back removes it again.
     */
    private void showDeleteFragment() {
        final FragmentTransaction transition = BaseFragment.beginAnimatedTransaction(getParentFragmentManager());
        transition.addToBackStack(null);
        transition.add(R.id.fl_ai_content, AiHistoryDeleteFragment.newInstance(aiType), "fragment_ai_process_type_history_delete_tag");
        transition.commit();
    }

    /**
     * Returns false when the fragment has no activity. Otherwise showDeleteFragment is handed to
     * checkLoginThen as its callback.
     */
    private boolean onMoreClick() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        UserManager.getInstance().checkLoginThen(activity, this::showDeleteFragment);
        return true;
    }

    /**
     * Only a true value changes views. The list comes back when onHistoryLoaded receives data
     * again.
     */
    private void updateLoading(Boolean error) {
        if (error) {
            showViews(errorView);
            hideViews(emptyView, recyclerView);
        }
    }

    private void setRefreshing(Boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * The load-more flag is cleared before the null check, so scrolling can request another page
     * even after an empty emission.
     */
    private void onHistoryLoaded(List<AIWorkContentDto> data) {
        if (loadMoreHelper != null) {
            loadMoreHelper.setLoading(false);
        }
        if (data == null) {
            return;
        }
        // Pages accumulate here. A full reload clears the set in loadData first, so old pages are
        // dropped.
        historySet.addAll(data);
        if (historySet.isEmpty()) {
            showEmptyState();
            return;
        }
        // The more button was hidden in bindViews; it appears only once some history exists.
        toolBar.setMoreBtnVisible(View.VISIBLE);
        showViews(recyclerView);
        hideViews(errorView, emptyView);
        if (historyAdapter != null) {
            historyAdapter.setData(new ArrayList<>(historySet));
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id matches an entry whose id is also
     * null.
     */
    public static boolean matchesId(final String id, final AIWorkContentDto content) {
        return TextUtils.equals(content.id, id);
    }

    /**
     * Receives ids posted under the delete event key. It removes every held entry with each id,
     * then republishes the list, or shows the empty state if none remain.
     */
    private void onDeleted(List<String> ids) {
        if (ids == null) {
            return;
        }
        for (final String id : ids) {
            historySet.removeIf(content -> matchesId(id, content));
        }
        // historyAdapter is created in onViewCreated, which runs before the observers registered
        // in onActivityCreated can fire.
        historyAdapter.setData(new ArrayList<>(historySet));
        if (historySet.isEmpty()) {
            showEmptyState();
        }
    }

    public static AiProcessHistoryFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("key_ai_type", type);
        final AiProcessHistoryFragment fragment = new AiProcessHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "AIProcessHistoryFragment";
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupRecyclerView() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        historyAdapter = new HistoryWorkContentListAdapter();
        // The ai type string is handed to the adapter as its search keyword.
        historyAdapter.setSearchKeyword(aiType);
        historyAdapter.setItemSelectListener(this);
        recyclerView.setAdapter(historyAdapter);
        // The helper calls back into onLoadMore through ListPageCallback when the list needs the
        // next page.
        loadMoreHelper = new LoadMoreScrollHelper(recyclerView, this);
    }

    public final void setupRefresh() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    public final void bindViews(final View view) {
        refreshLayout = view.findViewById(R.id.srl_rv_container);
        recyclerView = view.findViewById(R.id.rv_list_view);
        emptyView = view.findViewById(R.id.ev_empty);
        errorView = view.findViewById(R.id.ev_net_error);
        toolBar = view.findViewById(R.id.tool_bar);
        toolBar.setMoreBtnVisible(View.INVISIBLE);
        toolBar.setOnMoreClickListener(this::onMoreClick);
        setupRefresh();
        setupRecyclerView();
    }

    @Override
    public boolean onBackPressedHandled() {
        return super.onBackPressedHandled();
    }

    @Override
    public void onItemSelect(final AIWorkContentDto item, final int position) {
        if (item == null) {
            return;
        }
        final FragmentManager fm = getChildFragmentManager();
        // The child fragment manager ties the dialog to this fragment's lifecycle.
        AiHistoryDialog.newInstance(item).show(fm, "fragment_ai_process_type_history_dialog_tag");
    }

    /**
     * With rawRefresh true, it clears held items, shows the spinner and resets paging before
     * requesting. With false, the next page is requested and appended.
     */
    public void loadData(boolean rawRefresh) {
        if (rawRefresh) {
            historySet.clear();
            sparkViewModel.refreshing.setValue(true);
            sparkViewModel.resetPaging();
        }
        sparkViewModel.loadWorkContents(contentType);
    }

    public final void showEmptyState() {
        showViews(emptyView);
        hideViews(errorView, recyclerView);
        toolBar.setMoreBtnVisible(View.INVISIBLE);
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers use the view lifecycle owner, so they stop when the view is destroyed. This
        // callback runs after onViewCreated, so views and adapter already exist.
        sparkViewModel.loadError.observe(getViewLifecycleOwner(), this::updateLoading);
        sparkViewModel.refreshing.observe(getViewLifecycleOwner(), this::setRefreshing);
        sparkViewModel.workContents.observe(getViewLifecycleOwner(), this::onHistoryLoaded);
        // A list of deleted ids published under this shared key drives onDeleted.
        LiveDataStore.getInstance().<List<String>>getOrCreateLiveData("key_event_delete_spark_history_data").observe(getViewLifecycleOwner(), this::onDeleted);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        setStatusBarColorRes(R.color.color_primary_gray);
        Bundle args = getArguments();
        // The view model is fetched before aiType is read, so it exists even when arguments are
        // missing.
        sparkViewModel = createViewModelProvider().get(SparkViewModel.class);

        if (args != null) {
            aiType = args.getString("key_ai_type");
        }
        // A missing or unrecognized type falls through to the RUNSE content type.
        if (TextUtils.equals(aiType, "ai_type_xuxie")) {
            contentType = ContentCreateType.XUXIE_2_CONTENT.getType();
        } else if (TextUtils.equals(aiType, "ai_type_kuoxie")) {
            contentType = ContentCreateType.KUOXIE_2_CONTENT.getType();
        } else if (TextUtils.equals(aiType, "ai_type_suoxie")) {
            contentType = ContentCreateType.SUOXIE_2_CONTENT.getType();
        } else {
            contentType = ContentCreateType.RUNSE_2_CONTENT.getType();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_process_history_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the spinner and requests data without clearing the set or resetting
        // paging. Duplicates are absorbed by historySet.
        sparkViewModel.refreshing.setValue(true);
        loadData(false);
    }

    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("onConnected", "" + networkType);
            // A reconnect triggers a full reload from the first page.
            loadData(true);
        }


        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so network callbacks only arrive while the
        // fragment is started.
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

}
