/*
 * Shows a set of generated text items in an expanded bottom sheet, one tab and one swipeable page
 * per item, and lets the user adopt either the current item or all of them. newInstance packs
 * parallel arrays of ids, titles and contents plus a preselected id into the arguments. onCreate
 * reads them back and builds one AiTestShowItemFragment per title, and onViewCreated wires the
 * TabLayout and ViewPager so that each follows the other. Adopted items leave through
 * AdoptResultListener as (id, content) pairs, and a network listener is registered only between
 * onStart and onStop.
 */
package app.createdoc.report;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;

import app.dialog.BottomSheetDialogBase;

public class AiTestDialog extends BottomSheetDialogBase {


    /**
     * Argument keys written by newInstance and read back in onCreate, so each value must use the
     * same key on both sides.
     */
    private static final String KEY_AI_TEST_SHOW_TYPE = "key_ai_test_show_type";
    private static final String KEY_AI_TEST_SHOW_TITLE = "key_ai_test_show_title";
    private static final String KEY_AI_TEST_SHOW_CONTENT = "key_ai_test_show_content";
    private static final String KEY_AI_TEST_SHOW_IDS = "key_ai_test_show_ids";
    private static final String KEY_AI_TEST_SELECT_ID = "key_ai_test_select_id";


    /**
     * Parallel arrays in which index i of titles, contents and ids describes one item;
     * titles.length sets the number of tabs, pages and pairs adopted at once.
     */
    public String[] titles;
    public String[] contents;
    public int[] ids;
    /**
     * An item id, not a position; onViewCreated searches ids for it to choose the starting page.
     */
    public int selectedId;
    public String type;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * One page fragment per title, built in onCreate and returned by the pager adapter's getItem.
     */
    public AiTestShowItemFragment[] fragments;
    /**
     * Receives adopted items; while it is null, submitResult neither dismisses nor reports
     * anything.
     */
    public AdoptResultListener resultListener;

    public AiTestDialog() {
    }

    /**
     * Inputs go into the arguments Bundle rather than fields, so onCreate reads them again
     * whenever the framework rebuilds this fragment from its arguments.
     */
    public static AiTestDialog newInstance(String type, int[] ids, String[] titles, String[] contents, int selectId) {

        Bundle args = new Bundle();

        AiTestDialog fragment = new AiTestDialog();
        args.putString(KEY_AI_TEST_SHOW_TYPE, type);
        args.putIntArray(KEY_AI_TEST_SHOW_IDS, ids);
        args.putInt(KEY_AI_TEST_SELECT_ID, selectId);
        args.putStringArray(KEY_AI_TEST_SHOW_TITLE, titles);
        args.putStringArray(KEY_AI_TEST_SHOW_CONTENT, contents);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "CreateAIElementShowFragment";
    }

    /**
     * Shared by both adopt buttons through bindClickListeners; onViewClicked tells them apart by
     * view id.
     */
    public final View.OnClickListener clickListener = this::onViewClicked;

    @SuppressLint("NonConstantResourceId")
    public final void onViewClicked(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_ai_test_show_adopt:
                dismiss();
                // Adopt all builds one (ids[i], contents[i]) pair per title, so three titles give
                // three pairs in tab order; ids and contents must be at least as long as titles.
                Pair<Integer, String>[] contentAndId = new Pair[this.titles.length];
                for (int i = 0; i < this.titles.length; i++) {
                    contentAndId[i] = new Pair(ids[i], contents[i]);
                }
                submitResult(contentAndId);
                break;
            case R.id.tv_ai_test_show_item_adopt:
                // Adopt one uses the pager's current page to pick a single pair; for example, page
                // 1 sends (ids[1], contents[1]).
                int position = viewPager.getCurrentItem();
                submitResult(new Pair[]{new Pair(ids[position], contents[position])});
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the dialog is created so that the custom bottom-sheet style is applied to
        // it.
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_ai_test_show_style);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.type = bundle.getString(KEY_AI_TEST_SHOW_TYPE);
            this.titles = bundle.getStringArray(KEY_AI_TEST_SHOW_TITLE);
            this.contents = bundle.getStringArray(KEY_AI_TEST_SHOW_CONTENT);
            this.ids = bundle.getIntArray(KEY_AI_TEST_SHOW_IDS);
            this.selectedId = bundle.getInt(KEY_AI_TEST_SELECT_ID);
        }

        // Without contents or ids, no page fragments are built and fragments stays null.
        if (contents == null || ids == null) {
            return;
        }


        // Sized by titles so that the page count matches the tab count; each page takes the same
        // index from all three arrays.
        fragments = new AiTestShowItemFragment[titles.length];
        for (int i = 0; i < fragments.length; i++) {

            AiTestShowItemFragment fragment = AiTestShowItemFragment.newInstance(ids[i], titles[i], contents[i]);
            fragments[i] = fragment;
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view itself.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_create_doc_ai_test_show, container, false);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkUtils.registerNetworkStatusChangedListener(connectionListener);
        // Opens the sheet fully on each start instead of at its peek height; a null behavior skips
        // this.
        final BottomSheetBehavior<View> behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so the listener registered in onStart gets no
        // callbacks while the dialog is stopped.
        NetworkUtils.unregisterNetworkStatusChangedListener(connectionListener);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        tabLayout = view.findViewById(R.id.tl_ai_test_show);
        viewPager = view.findViewById(R.id.view_pager_ai_test_show);

        // Tabs and adapter must both exist before the preselection loop below moves the pager.
        setupTabs(tabLayout);
        setupViewPager(viewPager);

        View tvItemAdopt = view.findViewById(R.id.tv_ai_test_show_adopt);
        View tvAdopt = view.findViewById(R.id.tv_ai_test_show_item_adopt);
        // INVISIBLE hides the per-item adopt button (tv_ai_test_show_item_adopt) but keeps its
        // space in the layout.
        if (titles.length == 1) {
            // 只有单个标签时，不显示“采纳该项”字样
            tvAdopt.setVisibility(View.INVISIBLE);
        }
        // Both adopt buttons share clickListener; null entries are skipped inside
        // bindClickListeners.
        bindClickListeners(tvAdopt, tvItemAdopt);
        // Only the first position whose id equals selectedId goes to viewPager.setCurrentItem. With no match,
        // nothing is called.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == selectedId) {
                viewPager.setCurrentItem(i, true);
                break;
            }
        }
    }

    public final void setupTabs(TabLayout tabLayout) {
        // Handles the tab-to-pager half of the two-way sync; the pager's page listener handles the
        // other direction.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //设置选中tab item
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);

                // Paired with onTabUnselected restyling the previous tab, so only the current tab
                // shows bold text.
                styleTab(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                styleTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        for (int i = 0; i < titles.length; i++) {
            final TabLayout.Tab tab = tabLayout.newTab();
            // Each tab gets a freshly inflated custom view whose tabText shows titles[i]; styleTab
            // later looks up views inside it by id.
            tab.view.setGravity(Gravity.BOTTOM);
            LayoutInflater mInflater = LayoutInflater.from(requireContext());
            View mView = mInflater.inflate(R.layout.layout_cust_ai_show_tab, null);
            ((TextView) mView.findViewById(R.id.tabText)).setText(titles[i]);
            tab.setCustomView(mView);
            if (i == 0) {
                //默认选中第一个
                styleTab(tab, true);
            }
            tabLayout.addTab(tab);
        }

    }

    public final void setupViewPager(ViewPager viewPager) {
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        // getCount returns titles.length, getPageTitle returns titles[position], and getItem
        // returns fragments[position],
        // so fragments must hold titles.length entries.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), 1) {
            @Override
            public int getCount() {
                return titles.length;
            }


            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            //选中某个item
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab row in step with swipes; selecting a new tab runs onTabSelected
                // above, which restyles both tabs.
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Takes varargs so that any number of views can share clickListener; null views are ignored.
     */
    public final void bindClickListeners(View... views) {
        for (View tv : views) {
            if (tv != null) {
                tv.setOnClickListener(clickListener);
            }
        }

    }

    /**
     * Network changes are only logged; this same instance must be passed to both register and
     * unregister.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener connectionListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            notifyConnected(networkType);
        }

        @Override
        public void onDisconnected() {
            notifyDisconnected();
        }
    };

    private void notifyDisconnected() {
        logArgs("onDisconnected");
    }

    private void notifyConnected(NetworkUtils.NetworkType networkType) {
        logArgs("onConnected", "" + networkType);
    }

    /**
     * Works only through the tab's custom view; a tab without one is left unchanged.
     */
    public final void styleTab(TabLayout.Tab tab, boolean bSelected) {

        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView textView = tabView.findViewById(R.id.tabText);
            LinearLayout linearLayout = tabView.findViewById(R.id.ll_tab_container);


            Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            Typeface normalTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            View splitView = tabView.findViewById(R.id.v_split);

            // The divider shows only on the selected tab when there are two or more titles; with
            // one title it stays hidden even when that tab is selected.
            splitView.setVisibility(bSelected && titles.length > 1 ? View.VISIBLE : View.INVISIBLE);
            if (bSelected) {
                textView.setTypeface(boldTypeface);
            } else {
                textView.setTypeface(normalTypeface);
            }
        }
    }

    /**
     * Dismisses and then reports only when a listener is set; a null or empty array dismisses
     * without calling onResult.
     */
    public final void submitResult(Pair<Integer, String>[] result) {
        if (resultListener != null) {
            dismiss();
            if (result != null && result.length > 0) {
                resultListener.onResult(result);
            }
        }

    }

    public void setResultListener(AdoptResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface AdoptResultListener {
        /**
         * 回调采纳结果
         *
         * @param result 采纳内容
         */
        void onResult(Pair<Integer, String>[] result);
    }
}
