/*
 * A generic base for the material list pages. Once the view exists it finds the refresh layout,
 * the list and the empty views. It takes the adapter from the subclass and registers itself for
 * item, more, star and copy clicks, and it adds touch-based load-more. Subclasses supply the
 * layout, the adapter and the refresh, load-more and reconnect hooks, and they share the public
 * keywords and topic fields. The network listener is active only between onStart and onStop.
 */
package com.iflytek.sparkdoc.material.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.core.constants.model.MaterialBaseInfo;
import com.iflytek.sparkdoc.core.user.UserManager;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.viewmodels.SparkViewModel;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.views.OnLoadMoreTouchListener;

public abstract class BaseTypeListFragment<T extends MaterialBaseInfo> extends BaseFragment
        implements
        OnLoadMoreTouchListener.OnLoadMoreListener,
        BaseAdapter.OnItemClickListener<T>,
        BaseAdapter.OnItemStarClickListener<T>,
        BaseAdapter.OnItemCopyClickListener<T>,
        BaseAdapter.OnItemMoreClickListener<T> {
    /**
     * Obtained through createViewModel in onCreate; it is null before that, which search checks.
     */
    public SparkViewModel mSparkViewModel;

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public EmptyView evEmpty;
    public EmptyView evNet;

    /**
     * Set from getMaterialListAdapter when the view is built; a subclass may already have created
     * it lazily.
     */
    public BaseAdapter<T, RecyclerView.ViewHolder> materialListAdapter;


    public String mArticleType;
    public String mParagraphType;

    /**
     * The current query; search sets it, and each resume overwrites it from the search box when
     * that box exists.
     */
    public String keywords;
    /**
     * Topic code sent with every fetch; this class only declares it.
     */
    public String topic;
    public String syntacticClassification;

    /**
     * Registered in onStart and removed in onStop, so a reconnect triggers a fetch only while the
     * fragment is started.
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

    public BaseTypeListFragment() {
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRVRecent() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        materialListAdapter = getMaterialListAdapter();
        materialListAdapter.setOnItemClickListener(this);
        materialListAdapter.setOnItemMoreClickListener(this);
        materialListAdapter.setOnItemStarClickListener(this);
        materialListAdapter.setOnItemCopyClickListener(this);
        recyclerView.setAdapter(materialListAdapter);
        // Load-more is detected from touch events on the list, which then call onLoadMore.
        recyclerView.setOnTouchListener(new OnLoadMoreTouchListener(requireContext(), recyclerView, this));
    }

    private void initSRLRecent() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Anonymous users get a login prompt, and the spinner is stopped at once, so no fetch
            // happens.
            if (UserManager.get().isAnonymity()) {
                ToastUtils.show("去登录");
                swipeRefreshLayout.setRefreshing(false);
            } else {
                onRefresh(true);
            }
        });
    }

    public abstract BaseAdapter<T, RecyclerView.ViewHolder> getMaterialListAdapter();

    /**
     * Searches the whole activity window because the search box belongs to the host screen; when
     * the box is absent, keywords keep their previous value.
     */
    public void getSearchText() {
        View decorView = requireActivity().getWindow().getDecorView();
        EditText edSearch = decorView.findViewById(R.id.ed_material_search);
        if (edSearch != null) {
            keywords = edSearch.getText().toString();
        }
    }

    public abstract void onChangeNetAbs();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as the newInstance factories do; a missing key gives null.
        mArticleType = getArguments().getString("key_article_type");
        mParagraphType = getArguments().getString("key_paragraph_type");
        mSparkViewModel = createViewModel(SparkViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateViewAbs(inflater, container);
    }

    public abstract View onCreateViewAbs(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public abstract void onLoadMore();

    public abstract void onRefresh(boolean showIndicator);

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses call super first, so the keywords are updated before their own resume logic
        // runs.
        getSearchText();
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkUtils.registerNetworkStatusChangedListener(changedListener);
    }

    @Override
    public void onStop() {
        NetworkUtils.unregisterNetworkStatusChangedListener(changedListener);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.srl_rv_container);
        recyclerView = view.findViewById(R.id.rv_list_view);
        evEmpty = view.findViewById(R.id.ev_empty);
        evNet = view.findViewById(R.id.ev_net_error);
        initSRLRecent();
        initRVRecent();
    }

    /**
     * Stores the query and refreshes without the spinner; before onCreate the query is only
     * stored, and the next resume may replace it with the search box text.
     */
    @Override
    public void search(String keywords) {
        this.keywords = keywords;
        if (mSparkViewModel != null) {
            onRefresh(false);
        }
    }

    /**
     * These default handlers only show a toast with their own name; ArticleTypeListFragment
     * overrides the item and more clicks.
     */
    @Override
    public void onItemClick(T info, int position) {
        ToastUtils.show("onItemClick");
    }

    @Override
    public void onItemMoreClick(T info, int position) {
        ToastUtils.show("onItemMoreClick");
    }

    @Override
    public void onItemStarClick(T info, int position) {
        ToastUtils.show("onItemStarClick");
    }

    @Override
    public void onItemCopyClick(T info, int position) {
        ToastUtils.show("onItemCopyClick");
    }
}
