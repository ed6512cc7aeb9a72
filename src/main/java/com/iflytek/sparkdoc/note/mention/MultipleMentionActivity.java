/*
 * Hosts a three-tab mention list for the document whose id arrives in the "fid" extra, plus a
 * search bar that replaces the title when opened. Each tab is a MentionFragment built with a type
 * code and that id. onCreate must load the tab titles and the id before the ViewPager2 adapter is
 * attached, because the adapter reads both when it builds pages. It then asks FsOptViewModel for
 * the mention items with an empty search string. Search state leaves through searchLiveData as
 * (searching, trimmed text) pairs. A pair is posted when the bar opens or closes and on every text
 * change.
 */
package com.iflytek.sparkdoc.note.mention;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import com.blankj.utilcode.util.KeyboardUtils;

public class MultipleMentionActivity extends BaseImplActivity {
    private String[] mTabTitleArray;
    /**
     * Document id from the "fid" intent extra, or null when the extra is absent; passed to every
     * tab page and to the view-model request.
     */
    public String mFid;
    private TabLayoutMediator mTabLayoutMediator;
    public FsOptViewModel mFsOptViewModel;

    public View mentionSearch;
    public View mentionSearchDelete;
    public EditText mentionSearchEdit;
    public View mentionTitle;
    public TabLayout mentionTabLayout;
    public ViewPager2 mentionViewPager;

    private static final String TAG = "MultipleMentionActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        mFsOptViewModel = getViewModelProvider().get(FsOptViewModel.class);
        logDebug("onCreate: 123"+mFsOptViewModel);
        setContentView(R.layout.activity_multiple_mention);
        initView();
        // Read before the adapter is set below, because createFragment passes it to each page.
        mFid = getIntent().getStringExtra("fid");

        // The array length fixes the page count and each entry labels a tab, so it must be loaded
        // before the adapter and mediator are attached.
        mTabTitleArray = getResources().getStringArray(R.array.mention_title);
        mentionViewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        // Swiping is disabled, so pages change only by tapping a tab.
        mentionViewPager.setUserInputEnabled(false);
        mentionViewPager.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return getTabFragment(position);
            }

            @Override
            public int getItemCount() {
                return mTabTitleArray.length;
            }
        });
        mentionTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // The true argument lets the mediator rebuild tabs when the adapter's data changes; each
        // tab gets a bold TextView as its custom view, which switchSearchStatus later relabels.
        mTabLayoutMediator = new TabLayoutMediator(mentionTabLayout, mentionViewPager, true, (tab, position) -> {
            tab.setCustomView(createTabView(position));
        });
        mTabLayoutMediator.attach();
        mentionSearchEdit.addTextChangedListener(mTextWatcher);
        mFsOptViewModel.getMentionItemList(mFid, "");
    }

    @Override
    public void onDestroy() {
        mTabLayoutMediator.detach();
        super.onDestroy();
        mentionSearchEdit.removeTextChangedListener(mTextWatcher);
    }

    /**
     * Maps tab index to the type code given to MentionFragment: 0 to 1, 1 to 2, 2 to 3; any other
     * index also falls back to 1.
     */
    private Fragment getTabFragment(int position) {
        switch (position) {
            case 1:
                return MentionFragment.newInstance(2, mFid);
            case 2:
                return MentionFragment.newInstance(3, mFid);
            default:
                return MentionFragment.newInstance(1, mFid);
        }
    }

    private View createTabView(int position) {
        TextView textView = new TextView(this);
        // The selected state comes first because ColorStateList uses the first matching state set;
        // the empty set matches everything and acts as the unselected fallback.
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
        int[] colors = new int[]{getResources().getColor(R.color.font_color_semi), getResources().getColor(R.color.grey6)};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        textView.setTextColor(colorStateList);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(mTabTitleArray[position]);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        return textView;
    }

    private void initView() {
        mentionSearch = findViewById(R.id.mention_search);
        mentionSearchDelete = findViewById(R.id.iv_delete);
        mentionSearchEdit = findViewById(R.id.et_input);
        mentionTitle = findViewById(R.id.mention_title);
        mentionTabLayout = findViewById(R.id.mention_tab_layout);
        mentionViewPager = findViewById(R.id.mention_view_pager);

        findViewById(R.id.iv_back).setOnClickListener(viewClick);
        findViewById(R.id.iv_search).setOnClickListener(viewClick);
        mentionSearchDelete.setOnClickListener(viewClick);
        findViewById(R.id.tv_cancel).setOnClickListener(viewClick);
    }

    /**
     * One listener for the back, search, delete and cancel views, dispatched by view id.
     */
    private View.OnClickListener viewClick = (view) -> {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                switchSearchStatus(true);
                break;
            case R.id.iv_delete:
                // Clearing the field fires mTextWatcher, which hides this button and posts an
                // empty search.
                mentionSearchEdit.setText("");
                break;
            case R.id.tv_cancel:
                switchSearchStatus(false);
                break;
        }
    };

    /**
     * Toggles title mode and search mode: swaps title and search bar, stretches the tab strip to
     * full width while searching, relabels the first tab ("全部" when searching, "最近" otherwise),
     * shows or hides the keyboard, then posts the new state to searchLiveData.
     */
    @SuppressLint("CheckResult")
    private void switchSearchStatus(boolean isSearch) {
        if (isSearch) {
            mentionTitle.setVisibility(View.GONE);
            mentionSearch.setVisibility(View.VISIBLE);
        } else {
            mentionSearch.setVisibility(View.GONE);
            mentionTitle.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams layoutParams = mentionTabLayout.getLayoutParams();
        layoutParams.width = isSearch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        mentionTabLayout.setLayoutParams(layoutParams);
        TabLayout.Tab tabAt = mentionTabLayout.getTabAt(0);
        if (tabAt != null) {
            // The cast holds because every tab's custom view is the TextView built by
            // createTabView.
            TextView customView = (TextView) tabAt.getCustomView();
            customView.setText(isSearch ? "全部" : "最近");
        }
        if (isSearch) {
            mentionSearchEdit.requestFocus();
            // Show the keyboard shortly after the search field has taken focus
            Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> KeyboardUtils.showSoftInput(this));
        } else {
            // Clearing fires mTextWatcher first, which posts (true, ""); the setValue below then
            // replaces it with (false, ""), so observers end on the closed state.
            mentionSearchEdit.setText("");
            KeyboardUtils.hideSoftInput(this);
        }
        // On closing this is always empty because the field was just cleared.
        String searchContent = mentionSearchEdit.getText().toString().trim();
        searchLiveData.setValue(Pair.create(isSearch, searchContent));
    }

    /**
     * Each value is (search mode on, trimmed query); setValue requires the main thread, which the
     * click handler and text watcher run on.
     */
    public MutableLiveData<Pair<Boolean, String>> searchLiveData = new MutableLiveData<>();

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trims the text, e.g. "  ab " becomes "ab"; whitespace-only input becomes empty and
            // hides the delete button.
            String searchStr = !TextUtils.isEmpty(editable) ? editable.toString().trim() : "";

            mentionSearchDelete.setVisibility(TextUtils.isEmpty(searchStr) ? View.GONE : View.VISIBLE);
            // Posts on every edit, including programmatic clears, with the mode flag fixed to
            // true.
            searchLiveData.setValue(Pair.create(true, searchStr));
        }
    };

}
