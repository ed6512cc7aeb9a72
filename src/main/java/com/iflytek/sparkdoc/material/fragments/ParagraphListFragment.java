/*
 * Shows one paragraph list page for each entry of the string array resource paragraph_array, with
 * custom-drawn tabs above a ViewPager. onCreate reads the titles and builds a
 * ParagraphTypeListFragment for each one, passing the title as its type. onViewCreated then wires
 * the tabs before it installs the pager adapter. The library does not link the tabs to the pager,
 * so two listeners keep them in step: selecting a tab sets the pager's item, and selecting a page
 * selects the matching tab. Search calls come from the parent and go to whichever page is current.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.o_2;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;

public class ParagraphListFragment extends BaseFragment {

    public static final String KEY_PARAGRAPH_TYPE = "key_paragraph_type";

    private TabLayout mTabLayoutMaterialParagraph;
    private ViewPager mViewPagerMaterialParagraph;

    /**
     * Both arrays are filled in onCreate with equal lengths, and pager position i uses title i and
     * fragment i.
     */
    private String[] mTabTitleArray;
    private ParagraphTypeListFragment[] mTabFragmentArray;

    private final View.OnClickListener viewClick = view -> {
        switch (view.getId()) {
            default:
                break;
        }
    };

    // Selects the tab whose index is stored in the touched view's tag
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener tabOnTouchListener = (view, event) -> {
        // Returns true for every event, so the touched view never handles the touch itself; the
        // tag must be an Integer tab index.
        int position = (Integer) view.getTag();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TabLayout.Tab tab = mTabLayoutMaterialParagraph.getTabAt(position);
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
        // The listener is added before any tab exists, so it also receives the selection of the
        // first tab, which TabLayout selects automatically when it is added to an empty layout.
        mTabLayoutMaterialParagraph.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Moving the pager fires onPageSelected, which selects this same tab again; that
                // call lands in the empty onTabReselected, so the two listeners do not loop.
                mViewPagerMaterialParagraph.setCurrentItem(position);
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

        // 添加带有文本的TabItem
        for (int i = 0; i < mTabTitleArray.length; i++) {
            final TabLayout.Tab newTab = tabLayout.newTab();
            // Each tab inflates its own layout_cust_tab view, and that view must contain the
            // tabText and ll_tab_container ids that updateTabText looks up.
            final View inflate = LayoutInflater.from(requireContext()).inflate(R.layout.layout_cust_tab, null);
            ((TextView) inflate.findViewById(R.id.tabText)).setText(mTabTitleArray[i]);
            newTab.setCustomView(inflate);
            // The first tab is styled as selected before it is added, because it becomes the
            // selected tab as soon as it joins the empty layout.
            if (i == 0) {
                updateTabText(newTab, true);
            }
            tabLayout.addTab(newTab);
        }
    }

    /**
     * 初始化viewPager
     *
     * @param viewPager        viewPager
     */
    private void initViewPager(ViewPager viewPager) {

        viewPager.setOffscreenPageLimit(1);

        final o_2 fragmentStatePagerAdapter = new o_2(getChildFragmentManager(), 1) {
            @Override
            public int getCount() {
                // Page count follows the title array, and onCreate sized the fragment array to the
                // same length.
                return mTabTitleArray.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mTabFragmentArray[position];
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The adapter may hand back a page restored from saved state; keep the array pointing at it.
                final Object item = super.instantiateItem(container, position);
                // The cast requires every page to be a ParagraphTypeListFragment, and search
                // relies on this array holding the page actually shown.
                mTabFragmentArray[position] = (ParagraphTypeListFragment) item;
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
                // A swipe selects the matching tab, and the tab listener then restyles the tabs;
                // its setCurrentItem call targets the page that is already current.
                mTabLayoutMaterialParagraph.selectTab(mTabLayoutMaterialParagraph.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public ParagraphListFragment() {
    }

    public static ParagraphListFragment newInstance() {

        final Bundle args = new Bundle();
        final ParagraphListFragment fragment = new ParagraphListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: a three-entry paragraph_array gives three pages, and page i is created with
        // newInstance(title i), so each page gets its own title as its paragraph type.
        mTabTitleArray = getResources().getStringArray(R.array.paragraph_array);
        mTabFragmentArray = new ParagraphTypeListFragment[mTabTitleArray.length];
        for (int i = 0; i < mTabFragmentArray.length; i++) {
            mTabFragmentArray[i] = ParagraphTypeListFragment.newInstance(mTabTitleArray[i]);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_paragraph_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabLayoutMaterialParagraph = view.findViewById(R.id.tl_material_paragraph);
        mViewPagerMaterialParagraph = view.findViewById(R.id.view_pager_material_paragraph);

        initTabLayout(mTabLayoutMaterialParagraph);
        initViewPager(mViewPagerMaterialParagraph);
    }

    private void setClickView(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }

    private void updateTabText(TabLayout.Tab tab, boolean isSelect) {
        // A tab without a custom view is left as it is. Otherwise the selected tab gets colorText
        // on shape_item_tab_select, and an unselected tab gets color_primary_gray1 on
        // shape_item_tab_normal.
        final View view = tab.getCustomView();

        if (view == null) {
            return;
        }
        final TextView tabText = view.findViewById(R.id.tabText);
        final LinearLayout linearLayout = view.findViewById(R.id.ll_tab_container);

        tabText.setTextColor(isSelect ? requireContext().getColor(R.color.colorText) : requireContext().getColor(R.color.color_primary_gray1));
        linearLayout.setBackgroundResource(isSelect ? R.drawable.shape_item_tab_select : R.drawable.shape_item_tab_normal);
    }

    @Override
    public void search(String content) {
        // Called by MaterialFragment's search runnable. Only the visible page is asked to search.
        // This reads the pager, so it needs onViewCreated to have run first.
        final int currentItem = mViewPagerMaterialParagraph.getCurrentItem();
        mTabFragmentArray[currentItem].search(content);
    }
}
