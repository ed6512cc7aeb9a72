/*
 * Hosts a two-level collaborator screen: a tab strip bound to a ViewPager2 whose page count equals
 * the title array from resources. Each page is a CollaboratorsFragment, with position 0 for peers
 * and every other position for upper-level collaborators. Titles must be loaded in onViewCreated
 * before the adapter and TabLayoutMediator read them, and the mediator created there is detached
 * in onDestroy. Hidden-state changes are forwarded to the visible child page so that it can
 * reload.
 */
package com.iflytek.sparkdoc.collaborator;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.iflytek.sparkdoc.R;
import app.util.ToastUtils;

import java.util.List;

/**
 * @Description: 人员协作, 分为同级和上级
 */
public class CollaboratorListFragment extends Fragment {

    public static final String TAG = CollaboratorListFragment.class.getSimpleName();

    // 控件
    private TabLayoutMediator mTabLayoutMediator;
    private String[] mTabTitleArray;

    // 接口
    private View.OnClickListener viewClick = view -> {
        // Shared by the prompt and back buttons wired in initView; the prompt only shows a toast,
        // and back finishes the hosting activity.
        switch (view.getId()) {
            case R.id.iv_prompt: {
                ToastUtils.show("触发信息操作");
                break;
            }

            case R.id.iv_back: {
                getActivity().finish();
                break;
            }
        }
    };

    private View createTabView(int position) {
        TextView tabView = new TextView(getContext());
        // The selected state set is listed first because a ColorStateList takes the first matching
        // entry. The empty set matches anything, so unselected tabs get grey7 and the selected tab
        // gets grey8.
        int[][] states = new int[2][1];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{};
        int[] colors = new int[2];
        colors[0] = getResources().getColor(R.color.grey8);
        colors[1] = getResources().getColor(R.color.grey7);
        //构造 ColorStateList对象
        ColorStateList csl = new ColorStateList(states, colors);
        tabView.setTextColor(csl);
        tabView.setTypeface(Typeface.DEFAULT_BOLD);
        tabView.setText(mTabTitleArray[position]);
        return tabView;
    }

    private void initView(View view) {
        view.findViewById(R.id.iv_prompt).setOnClickListener(viewClick);
        view.findViewById(R.id.iv_back).setOnClickListener(viewClick);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collaborator_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // mTabLayoutMediator is assigned only in onViewCreated, so this relies on the view having
        // been created.
        mTabLayoutMediator.detach();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        // Only the first child that is both added and visible receives the flag; hidden or
        // detached pages are skipped, and the loop stops after one.
        for (Fragment fragment : fragmentList) {
            if (!fragment.isAdded() || !fragment.isVisible()) {
                continue;
            }
            //  hidden表示当前fragment是否显示,此方法需要下层传递，否则不会进入
            fragment.onHiddenChanged(hidden);
            break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabTitleArray = getResources().getStringArray(R.array.collaborator_list_title);
        ViewPager2 viewPager2 = view.findViewById(R.id.view_pager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        viewPager2.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        // With swiping off, pages change only when a tab is tapped, through the mediator.
        viewPager2.setUserInputEnabled(false);
        viewPager2.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {

            @Override
            public Fragment createFragment(int position) {
                // Position 0 maps to the peer list. With a title array longer than two, every
                // extra page would also be an upper-level list.
                return CollaboratorsFragment.newInstance(position == 0 ? CollaboratorsFragment.TYPE_PEER : CollaboratorsFragment.TYPE_UPPER);
            }

            @Override
            public int getItemCount() {
                // The page count follows the title array, so adding a title adds a page.
                return mTabTitleArray.length;
            }
        });

        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //将TableLayout和ViewPager2进行关联, 实现联动
        mTabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, true, (tab, position) -> {
            tab.setCustomView(createTabView(position));
        });
        // attach builds the tabs and calls the lambda once per page to install the custom text
        // view. With autoRefresh set to true, the tabs are rebuilt when the adapter's data
        // changes.
        mTabLayoutMediator.attach();
    }
}
