/*
 * Hosts two child lists, article and paragraph, in one container and keeps the filter values each
 * one is refreshed with. selectTab sets currentTab, and switchFragment hides the old child and
 * adds or shows the new one. updateFragmentInfo then pushes theme, articleType or xiuci and the
 * star flag into that child. Option lists are seeded from stored JSON in onCreate, prefixed with
 * 全部 by mergeOptions, and replaced when the view model's three LiveData sources emit. The filter
 * dialog writes the values and indexes back and reselects a tab, while the search button copies
 * them into an Intent for the search screen.
 */
package app.material.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.editor.selection.BaseFragment;
import app.util.DelayedClickListener;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.event.EventEmitter;
import app.util.ActivityTransitionUtils;
import app.util.HttpRequestUtils;
import app.viewmodel.MaterialViewModel;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustRadioTextView;
import com.iflytek.sparkdoc.material.activity.MaterialPersonActivity;
import com.iflytek.sparkdoc.material.activity.MaterialSearchActivity;

import material.dialog.MaterialFilterDialog;

import com.blankj.utilcode.util.KeyboardUtils;

import kotlin.Pair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * 范文、金句
 */
public final class MaterialFragment extends BaseFragment {

    /**
     * Shared factory used by newInstance; every fragment it builds gets an empty arguments Bundle.
     */
    public static final Companion companion = new Companion();

    /**
     * 视图、viewModel
     */
    public CustRadioTextView masterTab;
    public CustRadioTextView personTab;
    public ImageView starView;
    public MaterialViewModel viewModel;

    /**
     * 基础数据：都指当前index
     */
    public final String[] tabTitles = {"范文", "金句"};
    /**
     * tabTitles, tabTags and tabFragments are parallel arrays indexed by currentTab; the tags let
     * the child FragmentManager find a restored child after recreation.
     */
    public final String[] tabTags = {"material_fragment_article", "fragment_material_paragraph_tag"};
    public final BaseFragment[] tabFragments = {new MaterialArticleListFragment(), new ParagraphListFragment()};
    /**
     * -1 means no tab shown yet, so the first selectTab(0) from onActivityCreated always differs
     * from it and runs switchFragment.
     */
    public int currentTab = -1;
    public BaseFragment currentFragment;

    /**
     * Tab选择列表，主题/体裁/修辞
     */
    public List<String> themeOptions = new ArrayList<>();
    /**
     * The three option lists are filled through mergeOptions, so a non-empty list starts with 全部;
     * the dialog receives them as arrays together with the saved indexes below.
     */
    public int themeIndex;
    public String theme = "";
    public List<String> typeOptions;
    public int typeIndex;
    public String articleType = "";
    public List<String> paragraphOptions;
    public int xiuciIndex;
    public String xiuci = "";
    /**
     * Tab position last chosen in the filter dialog, passed back to the dialog as its initially
     * selected tab.
     */
    public int filterIndex;

    public MaterialFragment() {
        typeOptions = new ArrayList<>();
        paragraphOptions = new ArrayList<>();
    }

    public static final MaterialFragment newInstance() {
        return companion.create();
    }

    @Override
    public String getPageName() {
        return "MaterialFragment";
    }

    /**
     * Requires currentTab to be 0 or 1 before the call, because it indexes tabFragments and
     * tabTags directly.
     */
    public final void switchFragment() {
        final int newIndex = currentTab;
        final FragmentManager manager = getChildFragmentManager();
        // Reuse children the child fragment manager restored under their tags.
        for (int i = 0; i < tabTags.length; i++) {
            final Fragment restored = manager.findFragmentByTag(tabTags[i]);
            if (restored instanceof BaseFragment) {
                tabFragments[i] = (BaseFragment) restored;
            }
        }
        final BaseFragment showFragment = tabFragments[newIndex];
        final FragmentTransaction tx = manager.beginTransaction();

        // The previous child is hidden rather than removed, so each list keeps its state and a
        // later visit only has to show it again.
        if (currentFragment != null && currentFragment.isAdded()) {
            tx.hide(currentFragment);
        }
        // The first visit adds the child under its tag so the restore loop above can find it
        // later; after that it is only shown.
        if (!showFragment.isAdded()) {
            tx.add(R.id.fl_material_container, showFragment, tabTags[newIndex]);
        }else {
            tx.show(showFragment);
        }
        // commit is scheduled, not immediate, but currentFragment is updated right away so the
        // filter push below targets the new child.
        tx.commit();
        currentFragment = showFragment;
        updateFragmentInfo(currentFragment);
    }

    /**
     * Tab 0 receives theme through onPageEvent and articleType through onPageLog, and tab 1
     * receives xiuci through onPageLog; any other index skips both calls. onShowDialog then gets
     * an empty keyword, the star toggle state and false, and the keyboard is hidden. A null
     * fragment makes the whole call a no-op.
     */
    public final void updateFragmentInfo(final BaseFragment fragment) {
        if (fragment != null) {
            switch (currentTab) {
                case 0 -> {
                    fragment.onPageEvent(theme);
                    fragment.onPageLog(articleType);
                }
                case 1 -> fragment.onPageLog(xiuci);
            }
            logDebug("checkInfos", "mArticleTheme:"+ theme + ",mArticleType:" + articleType + ",mParagraphXiuci:" + xiuci);
            fragment.onShowDialog("", starView != null && starView.isSelected(), false);
            hideKeyboard();
        }
    }

    /**
     * Rewrites targetList in place so the field keeps the same list object; for example options
     * [A, B] give [全部, A, B]. A null on either side leaves the target untouched.
     */
    public final void mergeOptions(List<String> targetList, List<String> options) {
        if (targetList == null || options == null) {
            return;
        }
        targetList.clear();
        targetList.add("全部");
        targetList.addAll(options);
    }

    /**
     * runWithActivity supplies the host activity; the person screen is started with the shared
     * transition animation.
     */
    public final void onPersonClick() {
        runWithActivity(activity -> {
            ActivityTransitionUtils.startActivityWithAnimation(activity,
                    new Intent(activity, MaterialPersonActivity.class));
        });
    }

    /**
     * The extras use the same key names MaterialSearchFragment reads from its arguments: tab
     * index, theme, type, xiuci and star flag.
     */
    public final void onSearchClick() {
        runWithActivity(activity -> {
            Intent searchIntent = new Intent(activity, MaterialSearchActivity.class);
            searchIntent.putExtra("key_material_search_index", currentTab);
            searchIntent.putExtra("key_material_search_theme", theme);
            searchIntent.putExtra("key_material_search_type", articleType);
            searchIntent.putExtra("key_material_search_xiuci", xiuci);
            // Reads false when starView has not been bound yet.
            searchIntent.putExtra("key_material_search_star", starView != null && starView.isSelected());
            ActivityTransitionUtils.startActivityWithAnimation(activity, searchIntent);
        });
    }

    /**
     * Null views are skipped, so a layout without one of the ids does not throw.
     */
    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    public final void updateTabStyle(CustRadioTextView tab, boolean selected) {
        if (tab != null) {
            tab.setChecked(selected);
            tab.setBold(selected);
            // The selected tab is drawn bold at size 18, the unselected one at 16.
            tab.setSize(selected ? 18 : 16);
        }
    }

    public final void applyStatusBar() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Reapplied from onHiddenChanged, so the colour returns whenever this fragment is shown
        // again.
        activity.getWindow().setStatusBarColor(activity.getColor(R.color.white));
    }

    /**
     * Reselecting the current tab only re-sends the filters without a transaction, while a
     * different index swaps the visible child.
     */
    public final void selectTab(int tab) {
        if (currentTab == tab) {
            updateFragmentInfo(currentFragment);
            return;
        }
        currentTab = tab;
        switchFragment();
    }

    private void checkSearchAvailable() {
        // Registers a soft-input listener on the host activity; when the reported height drops to
        // 0 or below, meaning the keyboard closed, edit focus is cleared.
        runWithActivity(activity ->
                KeyboardUtils.registerSoftInputChangedListener(activity, count -> {
                    if (count <= 0) {
                        clearEditFocus();
                    }
                })
        );
    }

    public final void showFilterDialog() {
        new MaterialFilterDialog((dialog, result) -> {
            dialog.dismiss();
            // The callback needs exactly four (label, index) pairs in the order tab, type, theme,
            // xiuci; any other length is ignored and no field changes.
            if (result.length == 4) {
                logDebug("tipFilterDialog", Arrays.toString(result));
                String tabTitle = result[0].first;
                filterIndex = result[0].second.intValue();
                articleType = result[1].first;
                typeIndex = result[1].second.intValue();
                theme = result[2].first;
                themeIndex = result[2].second.intValue();
                xiuci = result[3].first;
                xiuciIndex = result[3].second.intValue();
                // The tab is matched by its title label. A label matching neither title stores the
                // new filters but pushes nothing until the next refresh.
                if ("范文".equals(tabTitle)) {
                    selectTab(0);
                } else if ("金句".equals(tabTitle)) {
                    selectTab(1);
                }
            }
        }).setSelectedTab(filterIndex)
                .setTypesIndex(typeIndex)
                .setThemesIndex(themeIndex)
                .setXiuciIndex(xiuciIndex)
                .setTypes(typeOptions.toArray(new String[0]))
                .setThemes(themeOptions.toArray(new String[0]))
                .setXiuci(paragraphOptions.toArray(new String[0]))
                .show(getChildFragmentManager(), "dialog_material_type_tag");
    }

    /**
     * Clicks are routed by view id. The star toggles its own selection and re-pushes the filters
     * so the visible list receives the new flag.
     */
    public final View.OnClickListener clickListener = DelayedClickListener.FACTORY.create(v -> {
        switch (v.getId()) {
            case R.id.iv_material_filter -> showFilterDialog();
            case R.id.iv_material_star -> {
                if (starView != null) {
                    starView.setSelected(!starView.isSelected());
                    updateFragmentInfo(currentFragment);
                }
            }
            case R.id.crvg_search_tool -> onSearchClick();
            case R.id.crtv_person -> onPersonClick();
        }
    });

    /**
     * Handles (id, starred) pairs from the app event bus; blank ids are dropped, and the others
     * reach only the visible child through onReportEvent.
     */
    public final Consumer<Pair<String, Boolean>> starChangeListener = resp -> {
        String id = resp.getFirst();
        boolean isStar = resp.getSecond();
        if (StringUtils.isBlank(id)) {
            return;
        }
        // 通过当前Fragment通知状态变化
        if (currentFragment != null) {
            currentFragment.onReportEvent(id, isStar);
        }
    };

    // Fragment回调
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        masterTab = view.findViewById(R.id.crtv_master);
        // The master tab is styled selected at once, and personTab opens another screen instead of
        // switching children.
        updateTabStyle(masterTab, true);
        personTab = view.findViewById(R.id.crtv_person);
        bindClickListeners(personTab);
        ImageView filterView = view.findViewById(R.id.iv_material_filter);
        starView = view.findViewById(R.id.iv_material_star);
        View searchTarget = view.findViewById(R.id.crvg_search_tool);
        bindClickListeners(filterView, starView, searchTarget, searchTarget);
        // Paired with the off call in onDestroyView, so the listener lives only as long as this
        // view.
        EventEmitter.instance.on("key_event_material_change_star", starChangeListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyStatusBar();
        // Runs before the view model check, so the article list is shown even when no option data
        // has loaded.
        selectTab(0);
        if (viewModel != null) {
            // Groups 1, 2 and 3 fill the theme, type and paragraph option lists in turn. Each
            // non-null emission replaces what onCreate read from preferences, and the observers
            // stop with the view lifecycle.
            viewModel.loadMaterialTypes(1).observe(getViewLifecycleOwner(), types -> {
                if (types != null) {
                    mergeOptions(themeOptions, types);
                }
            });
            viewModel.loadMaterialTypes(2).observe(getViewLifecycleOwner(), types -> {
                if (types != null) {
                    mergeOptions(typeOptions, types);
                }
            });
            viewModel.loadMaterialTypes(3).observe(getViewLifecycleOwner(), types -> {
                if (types != null) {
                    mergeOptions(paragraphOptions, types);
                }
            });
        }
        checkSearchAvailable();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModelProvider().get(MaterialViewModel.class);

        // Cached lists from preferences give the dialog options before the view model emits; blank
        // strings are skipped.
        String themesJson = PrefsStore.getDefault().getString("key_sp_material_article_themes");
        String typesJson = PrefsStore.getDefault().getString("key_sp_material_article_types");
        // One token serves all three lists, since each is stored as a JSON array of strings.
        Type token = new ThemeListToken().getType();
        if (StringUtils.isNotBlank(themesJson)) {
            List<String> options = (List<String>) HttpRequestUtils.fromJson(themesJson, token);
            mergeOptions(themeOptions, options);
        }
        if (StringUtils.isNotBlank(typesJson)) {
            List<String> options = (List<String>) HttpRequestUtils.fromJson(typesJson, token);
            mergeOptions(typeOptions, options);
        }
        String paragraphJson = PrefsStore.getDefault().getString("key_sp_material_paragraph_types");
        if (StringUtils.isNotBlank(paragraphJson)) {
            List<String> options = (List<String>) HttpRequestUtils.fromJson(paragraphJson, token);
            mergeOptions(paragraphOptions, options);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached options go with the view, so a new view relies on the observers in
        // onActivityCreated to refill them.
        themeOptions.clear();
        typeOptions.clear();
        paragraphOptions.clear();
        EventEmitter.instance.off("key_event_material_change_star", starChangeListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible matters, since it restores the white status bar.
        if (!hidden) {
            applyStatusBar();
        }
    }

    public static final class Companion{
        /**
         * Builds the fragment with an empty arguments Bundle.
         */
        public MaterialFragment create() {
            final Bundle bundle = new Bundle();
            final MaterialFragment newFragment = new MaterialFragment();
            newFragment.setArguments(bundle);
            return newFragment;
        }
    }
}
