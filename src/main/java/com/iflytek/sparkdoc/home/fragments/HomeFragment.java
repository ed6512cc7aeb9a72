/*
 * Home screen fragment holding a header bar, a search bar and a child container that shows either
 * the created-file list or a search result fragment. User data from two view models feeds
 * refreshUser, which switches the header between anonymous and logged-in states and reloads the
 * list. Typing in the search field is debounced into processSearchStr, which shows or updates the
 * search fragment. Clearing the field or pressing back leaves the search screen. The list fragment
 * reports whether it is scrolled to its top, and the search bar is hidden while it is.
 */
package com.iflytek.sparkdoc.home.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.core.database.realm.RealmManager;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.material.activity.MaterialActivity;
import com.iflytek.sparkdoc.mine.activity.MineActivity;
import com.iflytek.sparkdoc.utils.DebounceUtil;
import com.iflytek.sparkdoc.utils.IntentUtil;
import com.iflytek.sparkdoc.utils.MultiClickUtils;
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;
import com.iflytek.sparkdoc.viewmodels.LoginViewModel;
import com.iflytek.sparkdoc.viewmodels.UserViewModel;
import com.iflytek.sparkdoc.common.views.BindingImageView;

public class HomeFragment extends BaseFragment implements CreateFsListFragment.OnProcessShowFirstItem {

    /**
     * Created with the fragment and kept for its whole life; onCreate registers this fragment as
     * its first-item listener, and refreshUser reloads it.
     */
    private final CreateFsListFragment mCreateFsListFragment = CreateFsListFragment.newInstance();
    /**
     * Created lazily on the first search and reused afterwards. It is set back to null when back
     * leaves the search screen, so the next search builds a new one with the current keyword.
     */
    private HomeSearchFragment mHomeSearchFragment1 = null;
    private FsOptViewModel mFsOptViewModel;

    //head
    private BindingImageView tvHeadUserImg;
    private TextView tvHeadUsername;
    private TextView tvHeadLogin;
    private TextView tvHeadSearch;
    //search
    private EditText edSearch;
    private LinearLayout llHomeSearch;
    private LoginViewModel mLoginViewModel;
    private UserViewModel userViewModel;
    /**
     * Runs processSearchStr once the debounce expires; the boolean returned by cancel() is stored
     * in onStop as whether a search was still pending.
     */
    private DebounceUtil debouncingUtils = new DebounceUtil(()->processSearchStr());
    /** A search still waiting out its debounce when the fragment stopped; onStart runs it again. */
    private boolean searchPendingAtStop;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Snapshot of the login state; onResume uses it to keep re-initialising user data until
        // the user is no longer anonymous.
        isAnonymity = UserManager.get().isAnonymity();
        // The login result and the stored user info both go to refreshUser, observed for the
        // view's lifetime.
        mLoginViewModel.loginUserLiveData.observe(getViewLifecycleOwner(), userTokenInfo -> {
            refreshUser(userTokenInfo);
        });
        userViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), userInfo -> {
            refreshUser(userInfo);
        });
        userViewModel.init();
    }

    /**
     * Always consumes the back press and drops a search still waiting out its debounce, so it cannot
     * reopen the search screen. An open search screen is popped first; otherwise a fast
     * second press closes the local Realm and finishes the activity.
     */
    @Override
    public boolean onBackPressed() {
        debouncingUtils.cancel();
        int backStackEntryCount = getChildFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            getChildFragmentManager().F0();
            mHomeSearchFragment1 = null;
            return true;
        } else if (MultiClickUtils.onDoubleClickFast(getString(R.string.tip_exit_app))) {
            RealmManager.get().getLocalRealm().close();
            requireActivity().finish();
            return true;
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userViewModel = getViewModelProvider().get(UserViewModel.class);
        mFsOptViewModel = getViewModelProvider().get(FsOptViewModel.class);
        mLoginViewModel = createViewModel(LoginViewModel.class);
        mCreateFsListFragment.setOnProcessShowFirstItem(this);
        mLoginViewModel.init();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_view, container, false);
    }

    private boolean isAnonymity = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While anonymous, each resume reloads user data and re-reads the flag; once the user has
        // logged in, the reload stops.
        if (isAnonymity) {
            userViewModel.init();
            isAnonymity = UserManager.get().isAnonymity();
        }
    }

    @Override
    public void onShowFirstItem(boolean showFirstItem) {
        // Ignored when the list fragment is not showing, for example while the search fragment is
        // visible.
        if (mCreateFsListFragment.isVisible()) {
            llHomeSearch.setVisibility(showFirstItem ? View.GONE : View.VISIBLE);
            if (showFirstItem) {
                // Focus is cleared before the text, so the text watcher, which requires focus,
                // neither schedules a search nor calls onBackPressed for this empty text.
                edSearch.clearFocus();
                edSearch.setText("");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The watcher is attached only while started, so text set while stopped, such as restored
        // view state, triggers no search.
        edSearch.addTextChangedListener(textWatcher);
        if (searchPendingAtStop) {
            // Re-runs a search that onStop cancelled, starting its debounce again.
            debouncingUtils.executeDebounced();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        edSearch.removeTextChangedListener(textWatcher);
        // A debounced search must not commit its fragment transaction after the state is saved.
        searchPendingAtStop = debouncingUtils.cancel();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View headBar = view.findViewById(R.id.head_bar);
        llHomeSearch = view.findViewById(R.id.ll_home_search);
        initHeadBar(headBar);
        initSearch(llHomeSearch);

        setClickView(tvHeadSearch);
        // The list fragment is placed into fl_home on each view creation; the search fragment
        // later uses the same container.
        FragmentTransaction fragmentManager = getChildFragmentManager().beginTransaction();
        fragmentManager.s(R.id.fl_home, mCreateFsListFragment, "home_create_list_©fragment");
        fragmentManager.h();
    }

    private void initHeadBar(View view) {
        View llHeadContainer = view.findViewById(R.id.ll_mine_head_container);
        tvHeadUsername = view.findViewById(R.id.tv_head_username);
        tvHeadLogin = view.findViewById(R.id.tv_head_login);
        tvHeadUserImg = view.findViewById(R.id.iv_head_user_img);
        tvHeadSearch = view.findViewById(R.id.tv_head_search);
        TextView tvHeadMaterial = view.findViewById(R.id.tv_head_material);
        setClickView(llHeadContainer);
        setClickView(tvHeadMaterial, tvHeadLogin);
    }

    private void initSearch(LinearLayout llHomeSearch) {
        edSearch = llHomeSearch.findViewById(R.id.ed_home_search);
        View ivHomeSearch = llHomeSearch.findViewById(R.id.iv_home_search);
        setClickView(ivHomeSearch);
        edSearch.setOnEditorActionListener((v, actionId, event) -> {
            // An IME done, next or send action, or an Enter key-down, runs the search at once,
            // bypassing the debounce, and consumes the event.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_SEND ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                processSearchStr();
                return true;
            }
            return false;
        });
    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the current text. A search fragment that is not visible is placed into fl_home, while
     * a visible one only gets its keyword updated, so repeated typing reuses one instance.
     */
    private void processSearchStr() {
        String keyWord = edSearch.getText().toString();
        if (mHomeSearchFragment1 == null) {
            mHomeSearchFragment1 = HomeSearchFragment.newInstance(keyWord);
        }
        if (!mHomeSearchFragment1.isVisible()) {
            FragmentTransaction fragmentManager = getChildFragmentManager().beginTransaction();
            fragmentManager.f(null);
            fragmentManager.s(R.id.fl_home, mHomeSearchFragment1, "home_serach_list_fragment");
            fragmentManager.h();
        } else {
            mHomeSearchFragment1.setKeyWord(keyWord);
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Searches are scheduled only while the search bar is shown and the field has focus,
            // so text set from code elsewhere does not search.
            if (llHomeSearch.getVisibility()==View.VISIBLE && edSearch.hasFocus()) {
                debouncingUtils.executeDebounced();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // onTextChanged has just scheduled a search for this same change; onBackPressed
            // cancels it and leaves the search screen, so emptying the field returns to the list.
            if (llHomeSearch.getVisibility()==View.VISIBLE && edSearch.hasFocus() && StringUtils.isEmpty(s.toString())) {
                onBackPressed();
            }
        }

    };

    private final View.OnClickListener viewClick = v -> {
        switch (v.getId()) {
            case R.id.iv_home_search:
                // The search icon goes through the debounce, unlike the keyboard action, which
                // searches at once.
                debouncingUtils.executeDebounced();
                break;
            case R.id.ll_mine_head_container:
                // Each header action hands jumpLoginActivity a callback; the login button's
                // callback is empty.
                UserManager.get().jumpLoginActivity(requireActivity(), () -> {
                    IntentUtil.startActivity(requireContext(), MineActivity.class);
                });
                break;
            case R.id.tv_head_material:
                UserManager.get().jumpLoginActivity(requireActivity(), () -> {
                    IntentUtil.startActivity(requireContext(), MaterialActivity.class);
                });
                break;
            case R.id.tv_head_login:
                UserManager.get().jumpLoginActivity(requireActivity(), () -> {
                });
                break;
            default:
                break;
        }
    };

    private void setClickView(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }


    private void refreshUser(UserInfo userInfo) {
        cancelLoading();
        // The avatar is updated for both anonymous and logged-in users.
        BindingImageView.setImageUrl(tvHeadUserImg, userInfo.getHeadPhotoUrl(), false);
        //匿名用户
        if (UserManager.get().isAnonymity()) {
            setVisibleViews(tvHeadLogin);
            setGoneViews(tvHeadUsername);
            // The username view is hidden for anonymous users, but it is still given the travel
            // text.
            tvHeadUsername.setText(R.string.travel);
        } else {
            setVisibleViews(tvHeadUsername);
            setGoneViews(tvHeadLogin);
            String nickName = userInfo.getNickname();
            // Falls back to the mobile number when the nickname is empty, then reloads the
            // created-file list for the logged-in user.
            tvHeadUsername.setText(StringUtils.isEmpty(nickName) ? userInfo.getMobile() : nickName);
            if (mCreateFsListFragment != null) {
                mCreateFsListFragment.onRefresh();
            }
        }
    }
}
