/*
 * Search screen for the same two child lists, article and paragraph, narrowed by filter values
 * received in its arguments. onCreate reads theme, articleType, xiuci, tab index and star flag,
 * picks up children restored by tag, and calls switchFragment to show the chosen child. Each
 * search action (the search icon, IME search or done, or Enter) runs updateFragmentInfo. That
 * method reads the keyword from the input, pushes the filters into the visible child and calls
 * onShowDialog with the keyword, the star flag and true. The text watcher only toggles the clear
 * button.
 */
package app.material.article;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.editor.selection.BaseFragment;
import app.util.DelayedClickListener;
import app.viewmodel.MaterialViewModel;

import com.iflytek.sparkdoc.R;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * 范文、金句 搜索
 */
public final class MaterialSearchFragment extends BaseFragment {

    /**
     * Assigned in the static block below; the class declares no members.
     */
    public static final Companion Companion;

    public ImageView clearButton;
    public EditText searchInput;
    public MaterialViewModel viewModel;

    public final String[] tabTitles = {"范文", "金句"};
    public final String[] tabTags = {"material_fragment_article", "fragment_material_paragraph_tag"};
    public final BaseFragment[] tabFragments = {new MaterialArticleListFragment(), new ParagraphListFragment()};
    public BaseFragment currentFragment;
    /**
     * Set from arguments in onCreate with a default of 0, and switchFragment needs it to be 0 or
     * 1.
     */
    public int currentTab = -1;
    public String theme = "";
    public String articleType = "";
    public String xiuci = "";
    public boolean starChecked;
    /**
     * Null whenever the input is empty, so children get null rather than an empty string.
     */
    public String keyword;

    public MaterialSearchFragment() {
    }

    @Override
    public String getPageName() {
        return "MaterialSearchFragment";
    }

    /**
     * First called from onCreate, before onViewCreated binds searchInput, so that first push keeps
     * keyword at its initial null.
     */
    public final void switchFragment() {
        final int newIndex = currentTab;
        final BaseFragment showFragment = tabFragments[newIndex];
        final FragmentManager manager = getChildFragmentManager();
        final FragmentTransaction tx = manager.beginTransaction();

        // The previous child is hidden rather than removed, so its list state survives the tab
        // change.
        if (currentFragment != null && currentFragment.isAdded()) {
            tx.hide(currentFragment);
        }
        if (!showFragment.isAdded()) {
            tx.add(R.id.fl_material_search_container, showFragment, tabTags[newIndex]);
        }else {
            tx.show(showFragment);
        }
        tx.commit();
        currentFragment = showFragment;
        updateFragmentInfo(currentFragment);
    }

    /**
     * An empty field sets keyword to null, and a non-empty one such as "spring" sets it to that
     * text. If searchInput is still null, keyword keeps its last value.
     */
    public final void updateFragmentInfo(final BaseFragment fragment) {
        if (searchInput != null) {
            final CharSequence sequence = searchInput.getText();
            if (sequence != null) {
                keyword = sequence.length() == 0 ? null : sequence.toString();
            }
        }
        if (fragment != null) {
            switch (currentTab) {
                case 0 -> {
                    fragment.onPageEvent(theme);
                    fragment.onPageLog(articleType);
                }
                case 1 -> fragment.onPageLog(xiuci);
            }
            logDebug("checkInfos", "mArticleTheme:"+ theme + ",mArticleType:" + articleType + ",mParagraphXiuci:" + xiuci + ",mKeyword:" + keyword);
            // Passes true as the last argument, where MaterialFragment passes false, together with
            // the typed keyword.
            fragment.onShowDialog(keyword, starChecked, true);
            hideKeyboard();
        }
    }

    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    public final void applyStatusBar() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(activity.getColor(R.color.white));
    }

    /**
     * Clears edit focus whenever the soft keyboard reports a height of 0 or below.
     */
    private void checkSearchAvailable() {
        runWithActivity(activity ->
                KeyboardUtils.registerSoftInputChangedListener(activity, count -> {
                    if (count <= 0) {
                        clearEditFocus();
                    }
                }));
    }

    /**
     * Posted 200 ms after view creation to focus the input and open the keyboard; it does nothing
     * if the fragment is no longer alive by then.
     */
    private final Runnable requestFocusCallback = () -> {
        if (!isFragmentAlive()) {
            return;
        }
        if (searchInput != null) {
            searchInput.requestFocus();
            KeyboardUtils.showSoftInput(searchInput);
        }
    };

    public final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null text counts as non-empty here, so the clear button is shown in that case.
            boolean isEmpty = s != null && s.length() == 0;
            if (isEmpty) {
                if (clearButton != null) {
                    clearButton.setVisibility(View.GONE);
                }
            }else {
                if (clearButton != null) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Clear empties the input, and the watcher then hides the clear button. Cancel also hides the
     * keyboard and finishes the host activity. The search icon re-runs the query.
     */
    public final View.OnClickListener clickListener = DelayedClickListener.FACTORY.create(v -> {
        switch (v.getId()) {
            case R.id.iv_material_search_clear -> {
                if (searchInput != null) {
                    searchInput.setText("");
                }
            }
            case R.id.tv_material_search_cancel -> {
                if (searchInput != null) {
                    searchInput.setText("");
                    hideKeyboard();
                }
                runWithActivity(Activity::finish);
            }
            case R.id.iv_material_search -> updateFragmentInfo(currentFragment);
        }
    });

    // Fragment回调
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_search_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clearButton = view.findViewById(R.id.iv_material_search_clear);
        View cancelButton = view.findViewById(R.id.tv_material_search_cancel);
        View commitButton = view.findViewById(R.id.iv_material_search);
        searchInput = view.findViewById(R.id.ed_material_search);
        if (searchInput != null) {
            searchInput.addTextChangedListener(textWatcher);
            searchInput.setOnEditorActionListener((v, actionId, event) -> {
                // Handles IME search, IME done and a hardware Enter key-down; returning true
                // consumes them, and any other action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    updateFragmentInfo(currentFragment);
                    return true;
                }
                return false;
            });
        }
        bindClickListeners(commitButton, clearButton, cancelButton);
        // The delay lets the view attach before focus is requested.
        postDelayed(requestFocusCallback, 200);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyStatusBar();
        checkSearchAvailable();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModelProvider().get(MaterialViewModel.class);
        Bundle bundle = getArguments();
        // Defaults are empty strings, tab 0 and star false for any key the caller left out.
        if (bundle != null) {
            theme = bundle.getString("key_material_search_theme", "");
            articleType = bundle.getString("key_material_search_type", "");
            xiuci = bundle.getString("key_material_search_xiuci", "");
            currentTab = bundle.getInt("key_material_search_index", 0);
            starChecked = bundle.getBoolean("key_material_search_star", false);
            logDebug("onCreate", "mArticleTheme:"+ theme + ",mArticleType:" + articleType + ",mParagraphXiuci:" + xiuci
                    + ",mCurrentTabIndex:" + currentTab + ",mStar:" + starChecked);
        }
        // After recreation the restored children replace the fresh array entries, so
        // switchFragment shows them instead of adding a second child under the same tag.
        if (savedInstanceState != null) {
            for (int i = 0; i < tabTags.length; i++) {
                final Fragment restored = getChildFragmentManager().findFragmentByTag(tabTags[i]);
                if (restored instanceof BaseFragment) {
                    tabFragments[i] = (BaseFragment) restored;
                }
            }
        }
        // Shows the chosen child already in onCreate, using the tab index read from the arguments.
        switchFragment();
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
        if (searchInput != null) {
            // Matches the addTextChangedListener in onViewCreated, which runs again for a new
            // view.
            searchInput.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible reapplies the white status bar.
        if (!hidden) {
            applyStatusBar();
        }
    }

    static {
        Companion = new Companion();
    }

    public static final class Companion{
    }
}
