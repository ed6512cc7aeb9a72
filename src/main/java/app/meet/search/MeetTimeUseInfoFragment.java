/*
 * Shows a paged list of time-use records from MeetViewModel, along with a buy button that opens
 * the payment page after a login check. onActivityCreated observes four view-model streams
 * (failure, loading, has-more and the list), then requests the first load. Later loads come from
 * pull-to-refresh, network reconnection, the load-more helper and
 * "key_event_meet_time_card_refresh" events. Every request passes through requestUseList, which
 * does nothing for a guest and otherwise calls refreshTimeUseList: with false from load-more, and
 * with true from every other source. The network listener is active from onStart to onStop, and
 * the event subscription from onCreate to onDestroy.
 */
package app.meet.search;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.common.views.WrapContentLinearLayoutManager;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTimeUseDto;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetH5Activity;

import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.list.adapter.BaseRecyclerAdapter;
import app.meet.list.MeetTimeUseAdapter;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.ListPageCallback;
import app.util.ClickUtils;
import app.viewmodel.MeetViewModel;
import app.viewmodel.UserViewModel;
import ui.LoadMoreScrollHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 会议时长使用记录页
 */
@SuppressLint("NonConstantResourceId")
public class MeetTimeUseInfoFragment extends BaseFragment implements ListPageCallback, BaseRecyclerAdapter.OnItemSelectListener<MeetTimeUseDto> {

    public MeetTimeUseAdapter timeUseAdapter;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public EmptyView netErrorView;

    public static MeetTimeUseInfoFragment newInstance() {
        return new MeetTimeUseInfoFragment();
    }

    public MeetViewModel meetViewModel;
    public UserViewModel timeViewModel;
    /**
     * Created in setupRecycler with this fragment as its callback, so it drives onLoadMore.
     * onListLoaded resets its loading flag on every delivery.
     */
    public LoadMoreScrollHelper loadMoreHelper;

    @Override
    public String getPageName() {
        return "MeetTimeUseInfoFragment";
    }

    /**
     * Runs in onCreate, so meetViewModel exists before onActivityCreated observes it. The event
     * subscription outlives the view and is removed in onDestroy.
     */
    public final void initData() {
        setStatusBarWhite();

        meetViewModel = createViewModelProvider().get(MeetViewModel.class);
        timeViewModel = createViewModelProvider().get(UserViewModel.class);

        EventEmitter.instance.on("key_event_meet_time_card_refresh", timeCardRefreshConsumer);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupRecycler() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        timeUseAdapter = new MeetTimeUseAdapter(requireContext());
        timeUseAdapter.setItemSelectListener(this);
        recyclerView.setAdapter(timeUseAdapter);
        loadMoreHelper = new LoadMoreScrollHelper(recyclerView, this);
    }

    public final void setupRefresh() {
        // refreshOrSwitch only stops the spinner for a guest.
        refreshLayout.setOnRefreshListener(this::refreshOrSwitch);
    }

    /**
     * The buy view is wired first. setBuyClickListeners skips it if the layout lacks it.
     */
    public final void bindViews(View view) {
        View buyTipView = view.findViewById(R.id.tv_meet_use_info_buy);
        setBuyClickListeners(buyTipView);
        refreshLayout = view.findViewById(R.id.srl_rv_container);
        recyclerView = view.findViewById(R.id.rv_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        emptyView = view.findViewById(R.id.ev_empty);
        netErrorView= view.findViewById(R.id.ev_net_error);
        setupRefresh();
        setupRecycler();
    }

    /**
     * Uses the same extra key and value as the pay page on the import info screen, and the current
     * activity stays open.
     */
    private void openBuyPage() {
        Context context = requireContext();
        Intent intent = new Intent(context, MeetH5Activity.class);
        intent.putExtra("key_meet_type", "fragment_meet_commodity_pay_tag");
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }

    public final ClickUtils.ThrottledClickListener buyClickListener = new ClickUtils.ThrottledClickListener() {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_meet_use_info_buy) {
                reportAndBuy();
            }
        }
    };

    /**
     * The analytics event is sent on every accepted click, before the login check and whatever its
     * outcome.
     */
    public final void reportAndBuy() {
        Analytics.trackEventSimple("str_event_meet_time_use_buy", R.string.str_event_meet_time_use_buy, "1.0.0");
        UserManager.getInstance().checkLoginThen(requireActivity(), this::openBuyPage);
    }

    public final void setBuyClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(buyClickListener);
            }
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_time_use_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // All four observers update views, so they are bound to the view lifecycle owner rather
        // than to the fragment.
        meetViewModel.timeUseFailed.observe(getViewLifecycleOwner(), this::showNetError);
        meetViewModel.timeUseLoading.observe(getViewLifecycleOwner(), this::updateRefreshing);
        meetViewModel.timeUseHasMore.observe(getViewLifecycleOwner(), this::setAdapterEnabled);
        meetViewModel.timeUseList.observe(getViewLifecycleOwner(), this::onListLoaded);

        // The first load passes true. For a guest, requestUseList returns at once and nothing is
        // requested.
        loadData();
        refreshLoginState();
    }

    /**
     * requestUseList makes no request for a guest, so nothing else would clear the spinner; it is
     * stopped here instead.
     */
    private void refreshOrSwitch() {
        if (UserManager.getInstance().isGuest()) {
            refreshLayout.setRefreshing(false);
        } else {
            requestUseListNow(true);
        }
    }

    /**
     * Each reconnection requests the list again with true.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("onConnected", "" + networkType);
            requestUseListNow(true);
        }

        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }
    };

    /**
     * Used for the first load and for time-card events, passing true. onLoadMore goes through
     * reloadQuietly with false instead.
     */
    public final void loadData() {
        requestUseList(true);
    }

    public final void reloadQuietly() {
        requestUseList(false);
    }

    public final void refreshLoginState() {
        UserManager.getInstance().isLoggedIn();
    }

    /**
     * Single gate for every list request: a guest returns immediately.
     */
    public final void requestUseList(boolean startLoading) {
        if (UserManager.getInstance().isGuest()) return;
        meetViewModel.refreshTimeUseList(startLoading);
    }

    @Override
    public void onLoadMore() {
        reloadQuietly();
    }

    @Override
    public void onItemSelect(MeetTimeUseDto data, int position) {
        logDebug("onItemClick", "data:"+data, "position:" + position);
    }

    public final Consumer<Long> timeCardRefreshConsumer = this::onTimeCardRefresh;

    /**
     * The payload is ignored. Any time-card event runs loadData on the main thread while the
     * fragment is alive.
     */
    private void onTimeCardRefresh(Long duration) {
        if (isFragmentAlive()) {
            runOnMainThread(this::loadData);
        }
    }

    public final void requestUseListNow(boolean startLoading) {
        requestUseList(startLoading);
    }

    /**
     * Only a true value changes the views. False leaves whatever onListLoaded last showed.
     */
    private void showNetError(Boolean hasError) {
        if (hasError) {
            showViews(netErrorView);
            hideViews(emptyView, recyclerView);
        }
    }

    private void updateRefreshing(Boolean isRefreshing) {
        refreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * Inverts the flag: true from timeUseHasMore hides the footer, and false shows it.
     */
    private void setAdapterEnabled(Boolean isEnabled) {
        if (timeUseAdapter != null) timeUseAdapter.setShowFooter(!isEnabled);
    }

    /**
     * Each delivery first clears the helper's loading flag and falls back to the empty view. Only
     * a non-empty list brings the RecyclerView back, and the adapter then receives a new copy of
     * the delivered list.
     */
    private void onListLoaded(List<MeetTimeUseDto> list){
        if (loadMoreHelper != null) loadMoreHelper.setLoading(false);
        showEmpty();
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        showViews(recyclerView);
        hideViews(netErrorView, emptyView);

        if (timeUseAdapter != null) {
            ArrayList finalList = new ArrayList<>(list);
            timeUseAdapter.setData(finalList);
        }
    }

    /**
     * Shared default state: the network error view and the list are hidden whenever the empty view
     * is shown.
     */
    public final void showEmpty() {
        showViews(emptyView);
        emptyView.setIconSrc(R.drawable.ic_empty_list1);
        hideViews(netErrorView,recyclerView);
    }

    public final void setStatusBarWhite() {
        setStatusBarColorRes(R.color.white);
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page event is sent once per onCreate, before initData subscribes to events.
        Analytics.trackEventSimple("str_event_meet_time_use", R.string.str_event_meet_time_use, "1.0.0");
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Removes the subscription made in initData using the same consumer field.
        EventEmitter.instance.off("key_event_meet_time_card_refresh", timeCardRefreshConsumer);
        super.onDestroy();
    }
}
