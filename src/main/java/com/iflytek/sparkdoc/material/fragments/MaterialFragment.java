/*
 * Hosts a two-page material screen: a TabLayout over a ViewPager whose pages are held in
 * mTabFragmentArray, plus a search box and header buttons. onViewCreated looks up the views,
 * attaches the text watcher, links the tabs to the pager and installs the adapter. Each edit to
 * etSearch goes through debounceUtil to a runnable that drops keyboard focus and passes the query
 * to the page at the pager's current index. onDestroy detaches the watcher and cancels the
 * debouncer, and both steps need the views assigned in onViewCreated.
 */
package com.iflytek.sparkdoc.material.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.o_2;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.utils.DebounceUtil;
import app.util.ToastUtils;

import keyboard.SoftInputUtils;

public class MaterialFragment extends BaseFragment {

    public static final String Model_ESSAY = "范文";
    public static final String GOLDEN_SEN = "金句";

    private TabLayout mTabLayoutMaterial;
    private ViewPager mViewPagerMaterial;
    private EditText etSearch;
    private ImageView ivHeadSearch;

    /**
     * Search runnable: it stops if the activity is finishing, and if an EditText holds focus it
     * clears that focus, hides the keyboard and moves focus to the pager. It then calls search on
     * the fragment at the pager's current position. For example, typing "abc" while the second tab
     * is shown calls mTabFragmentArray[1].search("abc"), which ParagraphListFragment forwards to
     * its own visible page. An empty box sends an empty string, so clearing the field also reaches
     * the page.
     */
    private final DebounceUtil debounceUtil = new DebounceUtil(() -> {
                if (requireActivity().isFinishing()) {
                    return;
                }
                String content = etSearch.getText().toString();
                View currentFocus = requireActivity().getCurrentFocus();
                if (currentFocus instanceof EditText) {
                    currentFocus.clearFocus();
                    SoftInputUtils.hideSoftInput(currentFocus);
                    mViewPagerMaterial.requestFocus();
                }
                final int currentItem = mViewPagerMaterial.getCurrentItem();
                this.mTabFragmentArray[currentItem].search(StringUtils.isNotEmpty(content) ? content : "");
            }
    );

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, deletions included, goes to debounceUtil instead of searching directly;
            // the runnable reads etSearch itself, so the Editable passed here is not used.
            debounceUtil.executeDebounced();
        }
    };


    private final String[] mTabTitleArray = {Model_ESSAY, GOLDEN_SEN};
    /**
     * Created once per MaterialFragment instance (the pager's restored pages replace them after a
     * restore); indexes must match mTabTitleArray, since the pager and search both index this
     * array by position.
     */
    private final BaseFragment[] mTabFragmentArray = {
            ArticleListFragment.newInstance(),
            ParagraphListFragment.newInstance()
    };

    private final View.OnClickListener viewClick = view -> {
        switch (view.getId()) {

            case R.id.iv_head_material_back:
                requireActivity().finish();
                break;

            case R.id.iv_head_material_search:
                ToastUtils.show("去搜索");
                break;
            default:
                break;
        }
    };

    // Selects the tab whose index is stored in the touched view's tag
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener tabOnTouchListener = (view, event) -> {
        // The touched view's tag must hold an Integer tab index, or the cast fails. The tab is
        // selected only on ACTION_UP, yet true is returned for every event, so the view never
        // handles the touch itself.
        int position = (Integer) view.getTag();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TabLayout.Tab tab = mTabLayoutMaterial.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }
        return true;
    };


    /**
     * 初始化tabLayout
     *
     * @param tabLayout
     */
    private void initTabLayout(TabLayout tabLayout) {
        // 添加带有文本的TabItem
        for (int i = 0; i < mTabTitleArray.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(mTabTitleArray[i]));
        }
    }


    /**
     * 初始化viewPager
     *
     * @param viewPager          viewPager
     */
    private void initViewPager(ViewPager viewPager) {

        // Page count and pages both come from mTabFragmentArray, so this pager shows only the two
        // fragments created with this instance.
        final o_2 fragmentStatePagerAdapter = new o_2(getChildFragmentManager(), 1) {
            @Override
            public int getCount() {
                return mTabFragmentArray.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mTabFragmentArray[position];
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After a restore the pager hands back its saved pages; keep the array pointing at them.
                final Object item = super.instantiateItem(container, position);
                // Without this write, the search runnable would call search on the instance made
                // by the field initializer rather than on the page actually shown; the cast needs
                // every page to be a BaseFragment.
                mTabFragmentArray[position] = (BaseFragment) item;
                return item;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitleArray[position];
            }
        };

        viewPager.setAdapter(fragmentStatePagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.i_2() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                final String tab = mTabTitleArray[position];

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * The empty public constructor lets the framework recreate the fragment from saved state;
     * callers use newInstance.
     */
    public MaterialFragment() {
    }

    public static MaterialFragment newInstance() {
        final Bundle args = new Bundle();
        final MaterialFragment fragment = new MaterialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_view, container, false);
    }

    @Override
    public void onDestroy() {
        // Detaching the watcher and calling cancel before super keeps new edits from reaching
        // debounceUtil once the fragment is going away.
        etSearch.removeTextChangedListener(textWatcher);
        debounceUtil.cancel();
        SoftInputUtils.restoreSoftInputMode(requireActivity().getWindow());
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabLayoutMaterial = view.findViewById(R.id.tl_material);
        mViewPagerMaterial = view.findViewById(R.id.view_pager_material);

        ivHeadSearch = view.findViewById(R.id.iv_head_material_search);
        final View ivHeadBack = view.findViewById(R.id.iv_head_material_back);

        etSearch = view.findViewById(R.id.ed_material_search);
        etSearch.addTextChangedListener(textWatcher);

        // Linking the tabs to the pager makes tab taps switch pages and swipes move the indicator,
        // with tab text taken from the adapter's getPageTitle.
        mTabLayoutMaterial.setupWithViewPager(mViewPagerMaterial);
        // Keeping one page on each side of the current one means both pages of this two-page pager
        // stay alive when the user switches tabs.
        mViewPagerMaterial.setOffscreenPageLimit(1);

        initTabLayout(mTabLayoutMaterial);
        initViewPager(mViewPagerMaterial);
        setClickView(ivHeadSearch, ivHeadBack);

        // When the soft-input listener reports a value of zero or less, focus leaves the search
        // box for the pager, which is the same hand-off the search runnable makes after a query.
        SoftInputUtils.addSoftInputListener(requireActivity(), i -> {
            if (i <= 0) {
                etSearch.clearFocus();
                mViewPagerMaterial.requestFocus();
            }
        });
    }

    private void setClickView(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }

}
