/*
 * Hosts a tabbed mention picker: a ViewPager2 with one fragment page per entry of the
 * mention_title array, linked to a TabLayout whose tabs are bold custom text views. On creation it
 * reads the "fid" intent extra, passes it to every page and asks the view model to fetch mentions
 * with an empty query. A title bar and a search bar swap visibility in search mode. Each mode
 * switch and each edit of the search text publishes a (search mode, trimmed text) pair on
 * queryData for its observers.
 */
package com.iflytek.sparkdoc.function.note.mention;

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

import java.util.concurrent.TimeUnit;

import com.blankj.utilcode.util.KeyboardUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import mention.MentionFragment;
import app.viewmodel.FsOptViewModel;

public class MultipleMentionActivity extends BaseImplActivity {

    /**
     * Set in onCreate before the adapter is attached; its length fixes the page and tab count, and
     * createTabView indexes it by position.
     */
    public String[] titles;
    public String fid;
    public FsOptViewModel viewModel;
    /**
     * First value is whether search mode is on, second the trimmed search text; always set on the
     * main thread through setValue.
     */
    public MutableLiveData<Pair<Boolean, String>> queryData = new MutableLiveData<>();

    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public TabLayoutMediator mediator;
    public View searchView, clearButton, titleView;
    public EditText searchInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        viewModel = createViewModelProvider().get(FsOptViewModel.class);
        logDebug("onCreate: 123" + viewModel);
        setContentView(R.layout.activity_multiple_mention);
        // Must run right after setContentView, because the pager, tab and watcher setup below all
        // use the fields it fills.
        bindViews();
        fid = getIntent().getStringExtra("fid");
        titles = getResources().getStringArray(R.array.mention_title);
        viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        // Swiping is off, so pages change only when a tab is tapped through the mediator.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @Override
            public int getItemCount() {
                return titles.length;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return createPage(position);
            }
        });
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Passing true lets the mediator rebuild the tabs when the adapter's data changes;
        // configureTab gives each tab its custom text view.
        mediator = new TabLayoutMediator(tabLayout, viewPager, true, this::configureTab);
        mediator.attach();
        searchInput.addTextChangedListener(textWatcher);
        // The fid is null when the intent has no such extra.
        viewModel.fetchMention(fid, "");
    }

    private void onViewClick(View view) {
        // Handles the four views wired in bindViews; any other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.iv_back -> finish();
            case R.id.iv_search -> switchSearchMode(true);
            case R.id.tv_cancel -> switchSearchMode(false);
            case R.id.iv_delete -> searchInput.setText("");
        }
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setCustomView(createTabView(position));
    }

    @SuppressLint("CheckResult")
    public final void switchSearchMode(boolean show) {
        if (show) {
            titleView.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        layoutParams.width = show ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        tabLayout.setLayoutParams(layoutParams);

        // The cast holds because createTabView always returns a TextView.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            ((TextView) tab.getCustomView()).setText(show ? "全部" : "最近");
        }

        if (show) {
            // The field takes focus first so the delayed keyboard request below targets it.
            searchInput.requestFocus();
            // show the keyboard after a short delay, on the main thread
            Observable.timer(200L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showKeyboard);
        } else {
            // Clearing the text fires textWatcher, which publishes (true, "") before the (false,
            // "") published below.
            searchInput.setText("");
            KeyboardUtils.hideSoftInput(this);
        }
        // After hiding, this is always empty. On showing, it is whatever the field still holds.
        String input = searchInput.getText().toString().trim();
        queryData.setValue(Pair.create(show, input));
    }

    /**
     * The timer tick value is ignored.
     */
    private void showKeyboard(Long tick) throws Exception {
        KeyboardUtils.showSoftInput(MultipleMentionActivity.this);
    }

    public View.OnClickListener clickListener = view -> onViewClick(view);

    public final void bindViews() {
        searchView = findViewById(R.id.mention_search);
        clearButton = findViewById(R.id.iv_delete);
        searchInput = findViewById(R.id.et_input);
        titleView = findViewById(R.id.mention_title);
        tabLayout = findViewById(R.id.mention_tab_layout);
        viewPager = findViewById(R.id.mention_view_pager);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_search).setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
    }

    /**
     * ColorStateList uses the first state set that matches. The empty set matches every state, so
     * it must stay last, or the selected color would never apply.
     */
    public final View createTabView(int position) {
        TextView textView = new TextView(this);
        int[][] states = {
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = {
                getResources().getColor(R.color.font_color_semi),
                getResources().getColor(R.color.grey6)
        };
        textView.setTextColor(new ColorStateList(states, colors));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(titles[position]);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        return textView;
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null or empty text stays "", and other text is trimmed, so "  ab " publishes "ab".
            // Whitespace-only input counts as blank and hides the clear button.
            String content = "";
            if (!TextUtils.isEmpty(s)) {
                content = s.toString().trim();
            }
            clearButton.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            // Always flags search mode as true, even when the change comes from the clearing step
            // in switchSearchMode(false).
            queryData.setValue(Pair.create(true, content));
        }
    };

    public final Fragment createPage(int position) {
        // Position 0 maps to type 1, position 1 to type 2 and position 2 to type 3. Any other
        // position also falls back to type 1.
        return switch (position) {
            case 1 -> MentionFragment.newInstance(2, fid);
            case 2 -> MentionFragment.newInstance(3, fid);
            default -> MentionFragment.newInstance(1, fid);
        };
    }

    @Override
    public void onDestroy() {
        // Detaching unlinks the tabs from the pager before the activity is torn down.
        mediator.detach();
        super.onDestroy();
        searchInput.removeTextChangedListener(textWatcher);
    }
}
