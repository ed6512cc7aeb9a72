/*
 * Shows a tab strip and a swipeable pager of article lists, one page per title in the
 * article_array resource. onCreate builds the titles and one ArticleTypeListFragment per title.
 * onViewCreated then wires the TabLayout and the ViewPager so each follows the other: picking a
 * tab moves the pager and restyles the tabs, and swiping a page selects the matching tab. search
 * passes the keywords only to the fragment of the page being shown.
 */
package com.iflytek.sparkdoc.material.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;

public class ArticleListFragment extends BaseFragment {

    /**
     * Argument key under which each page receives its article type;
     * ArticleTypeListFragment.newInstance and BaseTypeListFragment.onCreate use the same literal
     * string.
     */
    public static final String KEY_ARTICLE_TYPE = "key_article_type";
    private ViewPager mViewPagerMaterialEssay;
    private TabLayout mTabLayoutMaterialEssay;
    /**
     * Holds one child page per title, at the same index as mTabTitleArray; filled in onCreate and
     * repointed by the pager adapter after a restore.
     */
    private ArticleTypeListFragment[] mTabFragmentArray;
    private String[] mTabTitleArray;

    public ArticleListFragment() {
    }

    private final View.OnClickListener viewClick = view -> {
        int id = view.getId();

    };

    /**
     * Selects the tab whose index is stored in the touched view's tag, only when the finger is
     * lifted, and consumes every touch by returning true; the tag must hold an Integer or the cast
     * throws.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener tabOnTouchListener = (v, event) -> {
        int i = (int) v.getTag();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TabLayout.Tab tabAt = mTabLayoutMaterialEssay.getTabAt(i);
            if (tabAt != null) {
                tabAt.select();
            }
        }
        return true;
    };

    private void initTabLayout(TabLayout tabLayout) {
        // The selected tab moves the pager to the same index and gets the selected style, while
        // the tab losing selection is restyled back to normal.
        mTabLayoutMaterialEssay.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                mViewPagerMaterialEssay.setCurrentItem(position);
                updateTabText(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabText(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Each tab gets its own inflated layout_cust_tab view, whose tabText shows the title at
        // the same index.
        for (int i = 0; i < mTabTitleArray.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View item = LayoutInflater.from(requireContext()).inflate(R.layout.layout_cust_tab, null);
            TextView tabText = item.findViewById(R.id.tabText);
            tabText.setText(mTabTitleArray[i]);
            tab.setCustomView(item);
            // Page 0 is the pager's first item, so the first tab is styled as selected before it
            // is added.
            if (i == 0) {
                updateTabText(tab, true);
            }
            tabLayout.addTab(tab);
        }
    }


    private void initViewPager(ViewPager viewPager) {
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        // Flag 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page reaches
        // onResume; that is where ArticleTypeListFragment works out its topic and fetches, so
        // moving to a tab starts its load.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), 1) {
            @Override
            public int getCount() {
                return mTabTitleArray.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the fragments built in onCreate; the adapter asks for one only when it
                // has no saved fragment for that position.
                return mTabFragmentArray[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore the pager reuses its saved fragments, so keep the array pointing at them.
                Object item = super.instantiateItem(container, position);
                mTabFragmentArray[position] = (ArticleTypeListFragment) item;
                return item;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitleArray[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with swipes; selecting the tab that is already
                // selected fires onTabReselected, which does nothing.
                mTabLayoutMaterialEssay.selectTab(mTabLayoutMaterialEssay.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public static ArticleListFragment newInstance() {
        Bundle args = new Bundle();
        ArticleListFragment fragment = new ArticleListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setClickView(View... views) {
        for (View v : views) {
            v.setOnClickListener(viewClick);
        }
    }

    /**
     * Switches the text color and container background between the selected and normal styles; a
     * tab without a custom view is left unchanged. The custom view must contain both tabText and
     * ll_tab_container.
     */
    private void updateTabText(TabLayout.Tab tab, boolean selected) {
        View customView = tab.getCustomView();
        if (null != customView) {
            TextView tabText = customView.findViewById(R.id.tabText);
            LinearLayout llTabContainer = customView.findViewById(R.id.ll_tab_container);

            tabText.setTextColor(requireContext().getColor(selected ? R.color.colorText : R.color.color_primary_gray1));
            llTabContainer.setBackgroundResource(selected ? R.drawable.shape_item_tab_select : R.drawable.shape_item_tab_normal);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The number of entries in article_array sets the number of tabs, pages and child
        // fragments.
        mTabTitleArray = getResources().getStringArray(R.array.article_array);
        mTabFragmentArray = new ArticleTypeListFragment[mTabTitleArray.length];
        for (int i = 0; i < mTabFragmentArray.length; i++) {
            // Each title is also the page's article type argument, which the page later maps to a
            // topic code.
            mTabFragmentArray[i] = ArticleTypeListFragment.newInstance(mTabTitleArray[i]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_essay_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabLayoutMaterialEssay = view.findViewById(R.id.tl_material_essay);
        mViewPagerMaterialEssay = view.findViewById(R.id.view_pager_material_essay);

        // Tabs are added before the pager is wired, so the page-change listener only ever selects
        // tabs that already exist.
        initTabLayout(mTabLayoutMaterialEssay);
        initViewPager(mViewPagerMaterialEssay);
    }

    @Override
    public void search(String keywords) {
        // Only the visible page gets the query; other pages keep their keywords until their own
        // onResume reads the search box again.
        int i = mViewPagerMaterialEssay.getCurrentItem();
        mTabFragmentArray[i].search(keywords);
    }

}
