/*
 * Hosts a tabbed collaborator screen: a ViewPager2 whose pages are CollaboratorsFragment
 * instances, with a TabLayout whose tabs are bold TextViews labelled from a string-array resource.
 * onCreateView inflates the layout and wires the back and prompt buttons to one shared listener.
 * onViewCreated loads the titles, sets the adapter and attaches a TabLayoutMediator, which
 * onDestroy detaches. The titles array is shared state: both the adapter's page count and each
 * tab's label read it, so it must be loaded before the adapter and mediator are attached.
 * Hidden-state changes are passed on to the first visible child page.
 */
package collaborator.ui;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.iflytek.sparkdoc.R;

import java.util.List;

import app.editor.selection.BaseFragment;

public class CollaboratorListFragment extends BaseFragment {
    /**
     * Filled in onViewCreated from the collaborator_list_title array; its length sets the page
     * count and each entry labels one tab.
     */
    public String[] titles;
    public TabLayoutMediator mediator;



    /**
     * One listener instance is shared by both toolbar buttons, and handleClick tells them apart by
     * the clicked view's id.
     */
    public View.OnClickListener clickListener = this::handleClick;

    private void handleClick(View view) {
        final int id = view.getId();
        if (id == R.id.iv_back) {
            // Back finishes the whole host activity rather than popping this fragment off a back
            // stack.
            getActivity().finish();
        } else if (id == R.id.iv_prompt) {
            showToast("触发信息操作");
        }
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setCustomView(createTabView(position));
    }

    @Override
    public String getPageName() {
        return "CollaboratorListFragment";
    }

    /**
     * The selected state set comes first because Android uses the first state set that matches;
     * the empty set matches any state, so unselected tabs fall through to grey7.
     */
    public final View createTabView(int position) {
        final TextView textView = new TextView(getContext());
        ColorStateList colorStateList = new ColorStateList(new int[][] {
            new int[]{android.R.attr.state_selected},
            new int[]{}
    }, new int[]{
            getResources().getColor(R.color.grey8),
            getResources().getColor(R.color.grey7)
    });
        textView.setTextColor(colorStateList);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // The mediator passes positions from 0 to titles.length - 1, because getItemCount returns
        // titles.length.
        textView.setText(titles[position]);
        return textView;
    }

    public final void bindClickListeners(View view) {
        view.findViewById(R.id.iv_prompt).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_back).setOnClickListener(clickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_collaborator_list, container, false);
        bindClickListeners(view);

        return view;
    }

    @Override
    public void onDestroy() {
        // mediator is assigned only in onViewCreated, so this depends on the view having been
        // created before the fragment is destroyed.
        mediator.detach();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        final FragmentManager fragmentManager = getChildFragmentManager();
        final List<Fragment> fragments = fragmentManager.getFragments();
        // The loop notifies only the first child that is both added and visible, and break stops
        // it there, so other retained pages do not get the flag.
        for (Fragment fragment : fragments) {
            if (fragment.isAdded() && fragment.isVisible()) {
                fragment.onHiddenChanged(hidden);
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titles = getResources().getStringArray(R.array.collaborator_list_title);

        ViewPager2 viewPager2 = view.findViewById(R.id.view_pager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // OFFSCREEN_PAGE_LIMIT_DEFAULT leaves page retention to RecyclerView's own caching instead
        // of building neighbouring pages ahead of time.
        viewPager2.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);

        // Swiping is turned off, so pages change only when a tab is selected through the mediator.
        viewPager2.setUserInputEnabled(false);

        viewPager2.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
            @Override
            public Fragment createFragment(int position) {
                // Position 0 gets the peer list and every other position gets the upper list; with
                // two titles, tab 0 is peer and tab 1 is upper.
                return CollaboratorsFragment.newInstance(position == 0 ? "type_peer" : "type_upper");
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int position = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Passing true makes the mediator rebuild the tabs when the adapter's data set changes,
        // and configureTab supplies each tab's custom view.
        mediator = new TabLayoutMediator(tabLayout, viewPager2, true, this::configureTab);
        mediator.attach();


    }




}
