/*
 * Shows a two-column grid of presentation templates that PptViewModel loads, filtered by industry,
 * style and color codes picked in a filter dialog. Each reload sets scrollPending and asks the
 * view model for the first page with the current codes, while LoadMoreScrollHelper calls
 * onLoadMore for later pages. The template-list observer fills the adapter, switches between the
 * list and the empty view, and scrolls to the top once per reload. Reconnecting to the network and
 * pull-to-refresh by a non-guest also reload. Tapping a template hides this fragment and adds a
 * detail fragment on the back stack.
 */
package app.ppt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.common.views.AppToolBar2;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.core.constants.binder.ParamsPPTInputListBinder;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTTemplateItem;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTThemeCategory;
import com.iflytek.sparkdoc.function.ppt.activity.PPTTemplateListActivity;

import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.ListPageCallback;

import ui.LoadMoreScrollHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import app.util.PrefsStore;


import app.session.UserManager;

import app.editor.selection.BaseFragment;

import app.dialog.TemplateFilterDialog;

import app.list.adapter.BaseRecyclerAdapter;

import app.ui.spacing.GridSpacingDecoration;

import app.viewmodel.FsOptViewModel;
import app.viewmodel.PptViewModel;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;

public final class PPTTemplateListFragment extends BaseFragment implements ListPageCallback, BaseRecyclerAdapter.OnItemSelectListener<PPTTemplateItem> {
    public static final Companion companion = new Companion();

    public RecyclerView recyclerView;

    /**
     * Created in setupRecycler and filled only by the template-list observer; stays null until the
     * view exists.
     */
    public PPTTemplateAdapter adapter;

    /**
     * Parsed in onCreate from a JSON string in preferences; stays null when nothing is stored, and
     * showFilterDialog then returns without showing anything.
     */
    public PPTThemeCategory themeCategory;

    public FsOptViewModel fsOptViewModel;

    public UserViewModel userViewModel;

    public SparkViewModel sparkViewModel;

    public PptViewModel pptViewModel;

    public PrivacyTracker privacyTracker;

    public SwipeRefreshLayout refreshLayout;

    public EmptyView emptyView;

    public EmptyView netErrorView;

    public LoadMoreScrollHelper listHelper;

    /**
     * Read from the "outline" argument; besides being forwarded, it decides whether net_switch and
     * record_id are passed to the detail fragment.
     */
    public boolean outline;

    public boolean netSwitch;

    public String recordId;

    public TemplateFilterDialog filterDialog;

    /**
     * Selected positions in the dialog's option arrays, handed back to the dialog so it reopens
     * with the last choice; reset to 0 when the dialog returns null.
     */
    public int industryIndex;

    public int styleIndex;

    public int colorIndex;

    /**
     * Set by reload and cleared by the first non-empty list delivery after it, so an empty result
     * leaves it set for the next delivery.
     */
    public boolean scrollPending;

    /**
     * Filter codes sent to the view model; an empty string is the value used when no filter is
     * chosen or the dialog result is cleared.
     */
    public String styleCode = "";

    public String colorCode = "";

    public String industryCode = "";

    @Override
    public String getPageName() {
        return "PPTTemplateListFragment";
    }

    @Override
    public boolean onBackPressedHandled() {
        return super.onBackPressedHandled();
    }

    private static void onViewClick(View view) {
        view.getId();
    }

    public final View.OnClickListener clickListener = view -> onViewClick(view);

    /**
     * Registered in onStart and unregistered in onStop, so reconnection triggers a reload only
     * while the fragment is started.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            Intrinsics.checkNotNullParameter(networkType, "networkType");
            PPTTemplateListFragment.this.logDebug("onConnected", "" + networkType);

            PPTTemplateListFragment.this.reload();
        }

        @Override
        public void onDisconnected() {
            PPTTemplateListFragment.this.logDebug("onDisconnected");
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setStatusBarColorRes(com.iflytek.sparkdoc.R.color.white);

        String jsonString = PrefsStore.getDefault().getString("key_sp_ppt_template_category");
        // The double negation turns an empty string into null, so only non-empty JSON reaches
        // fromJson.
        if (!(!(jsonString == null || jsonString.length() == 0))) {
            jsonString = null;
        }
        if (jsonString != null) {
            this.themeCategory = HttpRequestUtils.fromJson(jsonString, PPTThemeCategory.class);
        }

        Bundle arguments = getArguments();
        // Without arguments, outline and netSwitch stay false and recordId stays null.
        if (arguments != null) {
            this.outline = arguments.getBoolean("outline", false);
            this.netSwitch = arguments.getBoolean("net_switch", false);
            this.recordId = arguments.getString("record_id");
        }

        this.fsOptViewModel = createViewModelProvider().get(FsOptViewModel.class);
        this.userViewModel = createViewModelProvider().get(UserViewModel.class);
        this.sparkViewModel = createViewModelProvider().get(SparkViewModel.class);
        this.pptViewModel = createViewModelProvider().get(PptViewModel.class);
        this.privacyTracker = createViewModelProvider().get(PrivacyTracker.class);

        // Enables the toolbar's filter button; onHiddenChanged later turns it off while a detail
        // fragment hides this one.
        updateToolbarMore(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(com.iflytek.sparkdoc.R.layout.fragment_ppt_template_list_view, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return inflate;
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open filter dialog before the views go away, then clears the shared
        // binder's params, which openTemplateDetail switches to the input binder.
        dismissFilterDialog();
        ParamsPPTInputListBinder.getInstance().clearParams();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateToolbarMore(!hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkUtils.registerNetworkStatusChangedListener(this.networkListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkUtils.unregisterNetworkStatusChangedListener(this.networkListener);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);

        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(com.iflytek.sparkdoc.R.id.srl_rv_container);
        this.recyclerView = (RecyclerView) view.findViewById(com.iflytek.sparkdoc.R.id.rv_list_view);
        this.emptyView = (EmptyView) view.findViewById(com.iflytek.sparkdoc.R.id.ev_empty);
        this.netErrorView = (EmptyView) view.findViewById(com.iflytek.sparkdoc.R.id.ev_net_error);

        // Both setup calls read the view fields assigned just above, so they must run after the
        // findViewById calls.
        setupRefresh();
        setupRecycler();
    }

    /**
     * Needs both an activity and a stored category; otherwise it returns without creating a
     * dialog.
     */
    public final void showFilterDialog() {
        FragmentActivity it = getActivity();
        if (it == null) {
            return;
        }
        if (this.themeCategory == null) {
            return;
        }
        TemplateFilterDialog dialog = new TemplateFilterDialog(it);
        this.filterDialog = dialog;

        PPTThemeCategory category = this.themeCategory;
        if (category != null) {
            Map<String, String> industry = category.getIndustry();
            // Option labels are the map values, in the map's iteration order; the codes the dialog
            // reports back are not taken from these arrays here.
            String[] industryNames = industry != null ? industry.values().toArray(new String[0]) : null;
            Map<String, String> style = category.getStyle();
            String[] styleNames = style != null ? style.values().toArray(new String[0]) : null;
            Map<String, String> color = category.getColor();
            String[] colorNames = color != null ? color.values().toArray(new String[0]) : null;

            // Each option list starts with an "all" entry
            String[] industryOptions = null;
            // A null map leaves that option array null; otherwise the "all" label is prepended, so
            // three industries give four options with "all" at index 0.
            if (industryNames != null) {
                List res = new ArrayList();
                res.add("全部");
                CollectionsKt.addAll(res, industryNames);
                industryOptions = (String[]) res.toArray(new String[0]);
            }

            String[] styleOptions = null;
            if (styleNames != null) {
                List res = new ArrayList();
                res.add("全部");
                CollectionsKt.addAll(res, styleNames);
                styleOptions = (String[]) res.toArray(new String[0]);
            }

            String[] colorOptions = null;
            if (colorNames != null) {
                List res = new ArrayList();
                res.add("全部");
                CollectionsKt.addAll(res, colorNames);
                colorOptions = (String[]) res.toArray(new String[0]);
            }

            dialog.setNames(industryOptions, styleOptions, colorOptions);
        }
        // Restores the previous selection even when no category names were set.
        dialog.setIndexes(this.industryIndex, this.styleIndex, this.colorIndex);

        // The result is a triple of (code, index) pairs. For example, an industry pair ("x", 2)
        // sets industryCode "x" and industryIndex 2, while a null pair gives "" and 0. A null
        // triple clears all three filters, and every outcome reloads.
        dialog.setResultCallback((value) -> {
             if (value != null) {
                 Pair industry = (Pair) value.getFirst();
                 String aValue = industry != null ? (String) industry.getFirst() : null;
                 this.industryCode = aValue != null ? aValue : "";
                 this.industryIndex = industry != null ? ((Number) industry.getSecond()).intValue() : 0;

                 Pair style = (Pair) value.getSecond();
                 String bValue = style != null ? (String) style.getFirst() : null;
                 this.styleCode = bValue != null ? bValue : "";
                 this.styleIndex = style != null ? ((Number) style.getSecond()).intValue() : 0;

                 Pair color = (Pair) value.getThird();
                 String cValue = color != null ? (String) color.getFirst() : null;
                 this.colorCode = cValue != null ? cValue : "";
                 this.colorIndex = color != null ? ((Number) color.getSecond()).intValue() : 0;
             } else {
                 this.industryCode = "";
                 this.industryIndex = 0;
                 this.styleCode = "";
                 this.styleIndex = 0;
                 this.colorCode = "";
                 this.colorIndex = 0;
             }

             this.reload();
        });
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // When offline, the host activity is finished and no observers are registered or data
        // requested.
        boolean isTargetActivity = isNetworkOnline();
        if (!isTargetActivity) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        getArguments();

        PptViewModel viewModel = this.pptViewModel;
        if (viewModel != null) {
            LiveData<List<PPTTemplateItem>> items = viewModel.getTemplateList();
            // Each delivery first clears the load-more flag, so the helper can ask for another
            // page whether or not the list is empty.
            items.observe(getViewLifecycleOwner(), (it) -> {
                LoadMoreScrollHelper emptyView = this.listHelper;
                if (emptyView != null) {
                    emptyView.setLoading(false);
                }

                boolean isEmpty = it == null || it.isEmpty();
                if (!isEmpty) {
                    showViews(this.recyclerView);
                    hideViews(this.netErrorView, this.emptyView);

                    BaseRecyclerAdapter adapter = this.adapter;
                    if (adapter != null) {
                        adapter.setData(it);
                    }

                    // The scroll to position 0 is posted 100 ms after setData and happens once per
                    // reload, because the flag is cleared first.
                    if (this.scrollPending) {
                        this.scrollPending = false;
                        postDelayed(() -> {
                            if (this.recyclerView != null) {
                                this.recyclerView.scrollToPosition(0);
                            }
                        }, 100L);
                    }
                } else {
                    // A null or empty list shows the empty view with its icon and prompt and hides
                    // both the list and the network-error view.
                    showViews(this.emptyView);
                    showEmptyPrompt();
                    hideViews(this.netErrorView, this.recyclerView);
                }
            });

            // The view model's loading state drives the swipe-refresh spinner, so the spinner also
            // shows during loads started by reload or onLoadMore.
            LiveData<Boolean> refresh = viewModel.getLoading();
            refresh.observe(getViewLifecycleOwner(), (it) -> {
                if (this.refreshLayout != null) {
                    this.refreshLayout.setRefreshing(it);
                }
            });

            LiveData<Boolean> loading = viewModel.getLoading();
            loading.observe(getViewLifecycleOwner(), (it) -> {
                if (this.refreshLayout != null) {
                    this.refreshLayout.setRefreshing(it);
                }
            });
        }

        // The first request uses whatever filter codes are held, which are the empty defaults on a
        // fresh fragment.
        reload();
    }


    @Override
    public void onItemSelect(PPTTemplateItem pptTemplateItem, int position) {
        // Null items are ignored; the position is not used.
        if (pptTemplateItem == null) {
            return;
        }
        openTemplateDetail(pptTemplateItem);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void setupRecycler() {
        // All setup runs inside runWithActivity, which supplies the context for the
        // GridLayoutManager.
        runWithActivity((activity) -> {
            if (recyclerView != null) {
                int spanCount = 2;
                GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
                recyclerView.setLayoutManager(layoutManager);
            }
            if (recyclerView != null) {
                int spanCount = 2;
                // 12 dp gaps are applied across the same two columns as the layout manager; both
                // span counts must match.
                int spacing = CommonUtils.dpToPx(12.0F);
                recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, false));
            }

            this.adapter = new PPTTemplateAdapter();
            if (adapter != null) {
                adapter.setItemSelectListener(this);
            }
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }

            // The helper gets this fragment as its ListPageCallback, so scrolling near the end
            // calls onLoadMore and then requestNextPage.
            this.listHelper = new LoadMoreScrollHelper(recyclerView, this);
        });
    }

    public final void setupRefresh() {
        if (this.refreshLayout != null) {
            this.refreshLayout.setOnRefreshListener(() -> {
                 // Guests only see the spinner stopped; no request is made.
                 if (UserManager.getInstance().isGuest()) {
                     this.refreshLayout.setRefreshing(false);
                 } else {
                     this.reload();
                 }
            });
        }
    }

    /**
     * Works only when hosted by PPTTemplateListActivity with a toolbar; otherwise it does nothing.
     */
    public final void updateToolbarMore(boolean enable) {
        FragmentActivity it = getActivity();
        PPTTemplateListActivity activity = (it instanceof PPTTemplateListActivity) ? (PPTTemplateListActivity) it : null;
        if (activity == null) {
            return;
        }

        AppToolBar2 bar = activity.getToolBar();
        if (bar == null) {
            return;
        }

        // While disabled, the listener ignores the tap.
        bar.setOnMoreListener(() -> {
            // enable is captured when the listener is set, so the latest call to updateToolbarMore
            // decides whether taps open the dialog.
            if (enable) {
                this.showFilterDialog();
            }
        });

        bar.setMore1Visible(enable);
    }

    // Scrolls back to the top once the first page has been delivered
    public final void reload() {
        // The flag is set before the request so the observer sees it when the new first page
        // arrives.
        scrollPending = true;
        requestFirstPage();
    }

    public final void showEmptyPrompt() {
        if (this.emptyView != null) {
            int iconRes = com.iflytek.sparkdoc.R.drawable.ic_empty_list2;
            this.emptyView.setIconSrc(iconRes);
            int prompt = com.iflytek.sparkdoc.R.string.str_empty;
            this.emptyView.setPrompt(prompt);
        }
    }

    /**
     * Arguments go in style, color, industry order; the view model receives empty strings for
     * unset filters.
     */
    public final void requestFirstPage() {
        PptViewModel viewModel = this.pptViewModel;
        if (viewModel != null) {
            viewModel.reloadTemplates(this.styleCode, this.colorCode, this.industryCode);
        }
    }

    @Override
    public void onLoadMore() {
        requestNextPage();
    }

    /**
     * Asks for further results with the same filter codes as the first page, so pages stay
     * consistent until the filters change and reload runs.
     */
    public final void requestNextPage() {
        PptViewModel viewModel = this.pptViewModel;
        if (viewModel != null) {
            viewModel.refreshTemplates(this.styleCode, this.colorCode, this.industryCode);
        }
    }

    public final void openTemplateDetail(PPTTemplateItem pptTemplateItem) {
        // The binder is switched before the activity check, so this happens even if the method
        // then returns.
        ParamsPPTInputListBinder.getInstance().changeToPPTInputBinder();

        if (getActivity() == null) {
            return;
        }

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = beginAnimatedTransaction(fragmentManager);
        // This fragment is hidden, not removed, so its list, filters and scroll position survive;
        // onHiddenChanged disables the filter button meanwhile.
        transaction.hide(this);

        Bundle bundle = new Bundle();
        // The detail fragment receives the item's detail image list under "template_item" and its
        // index id under "template_id", not the item itself.
        bundle.putSerializable("template_item", pptTemplateItem.getDetailImageList());
        bundle.putBoolean("outline", this.outline);
        bundle.putString("template_id", pptTemplateItem.getTemplateIndexId());

        // net_switch and record_id are forwarded only in outline mode, so the detail fragment gets
        // them only when this fragment received outline as true.
        if (this.outline) {
            bundle.putBoolean("net_switch", this.netSwitch);
            bundle.putString("record_id", this.recordId);
        }

        PPTTemplateDetailFragment fragment = PPTTemplateDetailFragment.companion.newInstance(bundle);
        transaction.add(com.iflytek.sparkdoc.R.id.fl_ppt_template_list_container, fragment);
        // With the back stack entry, pressing back removes the detail fragment and shows this one
        // again.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public final void dismissFilterDialog() {
        TemplateFilterDialog dialog = this.filterDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Empty holder exposed through the static companion field; it declares no members.
     */
    public static final class Companion {
        public Companion() {}
    }

}
