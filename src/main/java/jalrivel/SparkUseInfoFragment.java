/*
 * Shows the user's spark value and a paged list of value records that can be filtered by all,
 * consume or produce, and opens a purchase page from a buy button. onCreate gets the two view
 * models, onViewCreated binds the views, and onActivityCreated picks the starting filter,
 * subscribes to LiveData and requests user info. For a non-guest, a filter change,
 * pull-to-refresh, a network reconnect or user info with a spark value clears the shared records
 * set and requests the first page. Scrolling to the end requests more pages, which are added to
 * that set. Each page that arrives is merged into the set, sorted and handed to the adapter.
 */
package jalrivel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.common.views.WrapContentLinearLayoutManager;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkValueRecordDto;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.function.spark.activities.SparkH5Activity;

import app.editor.selection.BaseFragment;
import app.list.adapter.BaseRecyclerAdapter;
import app.usage.SparkUseInfoAdapter;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.ListPageCallback;
import app.util.ClickUtils;
import app.session.UserManager;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;

import ui.LoadMoreScrollHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SparkUseInfoFragment extends BaseFragment implements ListPageCallback, BaseRecyclerAdapter.OnItemSelectListener<SparkValueRecordDto> {

    public TextView valueText;

    public RadioGroup filterGroup;

    public RadioButton allButton;

    public RadioButton consumeButton;

    public RadioButton getButton;

    public SwipeRefreshLayout refreshLayout;

    public RecyclerView recyclerView;

    public EmptyView emptyView;

    public EmptyView netErrorView;

    public LoadMoreScrollHelper loadMoreHelper;

    public SparkViewModel recordViewModel;

    public UserViewModel userViewModel;

    public SparkUseInfoAdapter recordAdapter;

    /**
     * The filter type of the last list that arrived; onRecordsLoaded compares it with filterType
     * so the list scrolls to the top only once after a switch.
     */
    public String loadedType;

    /**
     * Sent to the view model as the record type; updateFilterButton sets it to "all", "consume" or
     * "produce" from the checked button.
     */
    public String filterType = "all";

    /**
     * Holds records collected across pages; the LinkedHashSet drops entries that the DTO's
     * equals/hashCode treat as equal, and loadRecords with needRefresh true empties it.
     */
    public final Set<SparkValueRecordDto> records = new LinkedHashSet<>();

    public static SparkUseInfoFragment newInstance(Bundle bundle) {
        SparkUseInfoFragment fragment = new SparkUseInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "SparkUseInfoFragment";
    }

    @Override
    public boolean onBackPressedHandled() {
        return false;
    }

    public final void initViewModels() {

        applyTitleColor();

        // Both view models are obtained in onCreate so they exist before onActivityCreated
        // subscribes to them.
        recordViewModel = createViewModelProvider().get(SparkViewModel.class);
        userViewModel = createViewModelProvider().get(UserViewModel.class);
    }

    /**
     * Installs the adapter and a LoadMoreScrollHelper that takes this fragment as its
     * ListPageCallback, so reaching the end of the list calls onLoadMore, which fetches the next
     * page without clearing records.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupRecyclerView() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false));
        recordAdapter = new SparkUseInfoAdapter(requireContext());
        recyclerView.setAdapter(recordAdapter);
        // 滑动监听
        loadMoreHelper = new LoadMoreScrollHelper(recyclerView, this);
    }

    public final void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
    }

    private void onRefreshRequested() {
        //未登录时仅停止刷新动画
        if (UserManager.getInstance().isGuest()) {
            refreshLayout.setRefreshing(false);
        } else {
            // true clears the collected records, so the refresh starts again from the first page.
            refreshRecords(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void checkLoginState() {
        UserManager.getInstance().isGuest();
    }

    public final void bindViews(View view) {
        //购买按钮
        View infoView = view.findViewById(R.id.tv_use_info_buy);

        // setClickListeners skips null views, so buyClickListener is attached only if the layout
        // contains the buy view.
        setClickListeners(infoView);

        //刷新内容列表控件
        refreshLayout = view.findViewById(R.id.srl_rv_container);
        //内容列表RecyclerView控件
        recyclerView = view.findViewById(R.id.rv_list_view);
        // setupRecyclerView later replaces this with a WrapContentLinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        emptyView = view.findViewById(R.id.ev_empty);
        netErrorView = view.findViewById(R.id.ev_net_error);

        // Both setup calls dereference refreshLayout and recyclerView, so they must run after
        // those views are bound.
        setupRefreshListener();
        setupRecyclerView();

        valueText = view.findViewById(R.id.tv_spark_use_value);
        // 设置默认值 0
        updateSparkValueText(String.valueOf(0));

        //筛选区域
        filterGroup = view.findViewById(R.id.rg_spark_use);
        // The listener calls updateFilterButton on all three buttons, so no check may happen
        // before those buttons are bound below; the first check comes in onActivityCreated.
        filterGroup.setOnCheckedChangeListener(this::onFilterChanged);

        allButton = view.findViewById(R.id.rb_spark_use_all);
        consumeButton = view.findViewById(R.id.rb_spark_use_consume);
        getButton = view.findViewById(R.id.rb_spark_use_get);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments choose the starting filter: "1" selects the get button, "2" selects the
        // consume button, and any other value or missing arguments keep all.
        int filterButtonId = R.id.rb_spark_use_all;

        final BaseBundle arguments = this.getArguments();
        if (null != arguments) {
            final String sparkType = arguments.getString("spark_extra");
            //获取
            if (TextUtils.equals("1", sparkType)) {
                filterButtonId = R.id.rb_spark_use_get;
            }
            //消耗
            if (TextUtils.equals("2", sparkType)) {
                filterButtonId = R.id.rb_spark_use_consume;
            }
        }

        // If this changes the checked button, onFilterChanged sets filterType and reloads the
        // first page.
        filterGroup.check(filterButtonId);

        // The observers use the view lifecycle owner, so they are removed when the fragment's view
        // is destroyed.
        recordViewModel.recordFailed.observe(
                getViewLifecycleOwner(), this::updateNetErrorVisibility
        );
        recordViewModel.recordLoading.observe(
                getViewLifecycleOwner(), this::updateRefreshing
        );
        recordViewModel.recordHasMore.observe(
                getViewLifecycleOwner(), this::updateLoadMoreEnabled
        );
        recordViewModel.sparkRecords.observe(getViewLifecycleOwner(), this::onRecordsLoaded);
        userViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), this::onSparkValueChanged);

        // The loaded user info reaches onSparkValueChanged, which for a non-guest with a spark
        // value also reloads the records.
        userViewModel.initUserInfo();

        checkLoginState();
    }

    private void updateNetErrorVisibility(Boolean isError) {
        // Only true changes the views; false leaves the current views as they are.
        if (isError) {
            showViews(netErrorView);
            hideViews(emptyView, recyclerView);
        }
    }

    /**
     * 更新下拉刷新状态
     *
     * @param refreshing 刷新状态
     */
    private void updateRefreshing(Boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * 处理加载更多状态
     *
     * @param hasMore 是否加载更多
     */
    private void updateLoadMoreEnabled(Boolean hasMore) {
        if (recordAdapter != null) {
            // The footer is shown when there are no more pages and hidden while more can be
            // loaded.
            recordAdapter.setShowFooter(!hasMore);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViewModels();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_spark_use_info_view, container, false);
    }

    @Override
    public void onDestroy() {
        // Records are cleared only with the fragment itself, not in onDestroyView, so they outlive
        // a rebuilt view.
        records.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop, so reconnects refresh
        // records only while the fragment is started.
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    public final void updateSparkValueText(String sparkValue) {
        // The string must parse as a long, otherwise Long.parseLong throws NumberFormatException;
        // the number is then passed through formatTime.
        valueText.setText(formatTime(Long.parseLong(sparkValue)));
    }

    private void onSparkValueChanged(UserInfo userInfo) {
        boolean guest = UserManager.getInstance().isGuest();
        boolean failed = guest || userInfo == null;

        // Guests, missing user info and a missing spark value all show 0 and load nothing. A
        // present value also reloads records from the first page, so each such update restarts the
        // list.
        if (failed || userInfo.getSparkValue() == null) {
            updateSparkValueText("0");
        } else {
            updateSparkValueText("" + userInfo.getSparkValue());
            reloadRecords();
        }
    }


    /**
     * 加载数据
     *
     * @param type        筛选类型
     * @param needRefresh 是否需要清空
     */
    public final void loadRecords(String type, boolean needRefresh) {
        // Guests request nothing and keep whatever records are already collected.
        if (UserManager.getInstance().isGuest()) {
            return;
        }
        // Clearing here makes a first-page response replace the list; with false, the next page
        // joins the existing records.
        if (needRefresh) {
            records.clear();
        }
        recordViewModel.refreshSparkRecords(type, needRefresh);
    }

    /**
     * 刷新数据
     */
    public final void refreshRecords(boolean useCache) {
        // Fetches the value first and then forwards useCache as loadRecords' needRefresh, so
        // callers passing true clear the collected records and start from the first page.
        fetchSparkValue();
        loadRecords(filterType, useCache);
    }

    public final void reloadRecords() {
        // Does the same as refreshRecords(true).
        fetchSparkValue();
        loadRecords(filterType, true);
    }

    public final void loadMoreRecords() {
        // false keeps the collected records, so the next page is added to them.
        loadRecords(filterType, false);
    }

    /**
     * 获取Spark值
     */
    public final void fetchSparkValue() {
        if (UserManager.getInstance().isGuest()) {
            return;
        }
        recordViewModel.fetchSparkPoints();
    }

    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            // Each reconnect refetches the value and reloads the first page of the current filter;
            // for guests both calls return early.
            logDebug("onConnected", "" + networkType);
            // 网络恢复后刷新数据
            refreshRecords(true);
        }

        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }
    };

    @SuppressLint("NonConstantResourceId")
    public final ClickUtils.ThrottledClickListener buyClickListener = new ClickUtils.ThrottledClickListener() {
        @Override
        public void onSingleClick(View v) {

            // ThrottledClickListener delivers clicks here through onSingleClick, and only the buy
            // view's id has an effect.
            switch (v.getId()) {
                //购买按钮
                case R.id.tv_use_info_buy:

                    //统计数据上传——明细页购买
                    Analytics.trackEventWithProperty("str_event_spark_use_buy",
                            R.string.str_event_spark_use_buy, "1.0.0", "点击明细的购买");

                    {
                        Intent dataTabIntent = new Intent(requireContext(), SparkH5Activity.class);
                        // If a SparkH5Activity is already in the task, CLEAR_TOP finishes the
                        // activities above that instance.
                        dataTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        dataTabIntent.putExtra("spark_type", "fragment_spark_commodity_tag");

                        ActivityTransitionUtils.startActivityWithAnimation(requireContext(), dataTabIntent);
                    }

                    break;

                default:
                    break;
            }

        }
    };

    private void onRecordsLoaded(final List<SparkValueRecordDto> items) {
        if (loadMoreHelper != null) {
            // Loading is marked finished for every delivery, null included, so scrolling can
            // request the next page again.
            loadMoreHelper.setLoading(false);
        }
        // A null result with records already collected keeps the current views. Otherwise the
        // empty view is shown first, so it stays visible when items is null or nothing has been
        // collected yet.
        if (items == null && !records.isEmpty()) {
            return;
        }
        showEmptyView();
        if (items == null) {
            return;
        }
        // Records are merged as a set, so a record delivered twice appears once.
        records.addAll(items);

        // A non-null but empty first page leaves the empty view showing.
        if (records.isEmpty()) {
            return;
        }

        showViews(recyclerView);
        hideViews(netErrorView, emptyView);

        if (recordAdapter != null) {
            // The set keeps arrival order, so a sorted copy goes to the adapter; with natural
            // order A < B < C, compareRecords puts them as C, B, A.
            final List<SparkValueRecordDto> recordData = new ArrayList<>(records);
            Collections.sort(recordData, (o1, o2) -> compareRecords(o1, o2));
            recordAdapter.setData(recordData);
        }
        // loadedType starts null, so the first list scrolls to the top; switching from "all" to
        // "consume" scrolls once, while later "consume" pages match and keep the scroll position.
        if (!TextUtils.equals(loadedType, filterType)) {
            loadedType = filterType;
            runOnMainThread(this::scrollToTop);

        }
    }


    private void onFilterChanged(RadioGroup group, int checkedId) {
        updateFilterButtons(checkedId);
    }

    public final void updateFilterButtons(int checkedId) {

        // Each button is set bold or normal, and only the checked one triggers a reload, so one
        // change causes one reload.
        updateFilterButton(allButton, checkedId == R.id.rb_spark_use_all, checkedId);
        updateFilterButton(consumeButton, checkedId == R.id.rb_spark_use_consume, checkedId);
        updateFilterButton(getButton, checkedId == R.id.rb_spark_use_get, checkedId);
    }

    public final void showEmptyView() {
        showViews(emptyView);
        hideViews(netErrorView, recyclerView);
    }

    public final void updateFilterButton(RadioButton button, boolean isCurrent, int checkedId) {
        Typeface typeface = isCurrent ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        button.setTypeface(typeface);


        if (isCurrent) {
            // The consume button maps to "consume", the get button to "produce", and any other id
            // to "all".
            filterType = checkedId == R.id.rb_spark_use_consume ? "consume" :
                    checkedId == R.id.rb_spark_use_get ? "produce" : "all";
            reloadRecords();
        }
    }

    // 按时间倒序排列
    public static int compareRecords(SparkValueRecordDto o1, SparkValueRecordDto o2) {
        // Swapping the arguments reverses the DTO's own compareTo order.
        return o2.compareTo(o1);
    }

    @Override
    public void onLoadMore() {
        loadMoreRecords();
    }

    @Override
    public void onItemSelect(SparkValueRecordDto data, int position) {
    }

    private void scrollToTop() {
        // Position 0 holds the first item of the sorted list.
        recyclerView.smoothScrollToPosition(0);
    }

    public final void applyTitleColor() {
        setStatusBarColorRes(R.color.font_color_siyuan4);
    }

    public final void setClickListeners(View... views) {
        for (View view : views) {
            // Null entries are skipped, so a view missing from the layout does not throw.
            if (view != null) {
                view.setOnClickListener(buyClickListener);
            }
        }
    }
}
