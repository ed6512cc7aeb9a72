/*
 * Hosts three tab fragments (home, material, mine) under a RadioGroup tab bar, plus a create
 * button that is shown only on the home tab. The screen is built in onPermissionGranted: views are
 * bound, the home fragment is added after stale tagged fragments are removed, the create button's
 * width is measured after layout, and a global layout listener tracks the screen width. Switching
 * tabs hides the old fragment, shows or adds the new one (the material tab is recreated each time)
 * and animates the tab group between full width and full width minus the button. The create
 * dialog's callback creates a note through FsOptViewModel and opens it when creation succeeds.
 */
package com.iflytek.sparkdoc.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.enums.MainTypesEnum;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.login.activity.OneLoginActivity;

import app.createdoc.report.CreateDocDialog;
import app.createdoc.report.HomeFragment;
import app.editor.selection.BaseFragment;
import app.material.article.MaterialFragment;
import app.mine.MineFragment;
import app.realm.RealmManager;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.ClickUtils;
import app.util.StringUtils;
import app.viewmodel.FsListViewModel;
import app.viewmodel.FsOptViewModel;

public class MainActivity extends BaseImplActivity {

    /**
     * Order matches tabFragments; switchTab uses the MainTypesEnum ordinal as the index into both
     * arrays.
     */
    public static final String[] FRAGMENT_TAGS = {"home_fragment", "material_fragment", "mine_fragment"};
    /**
     * Created once per activity instance; the home and mine slots are reused across switches.
     */
    public final BaseFragment[] tabFragments;
    /**
     * The fresh material fragment currently added, or null; it is removed on the next switch to
     * another tab.
     */
    public Fragment activeFragment;
    /**
     * Starts at 0, matching the home fragment that addHomeFragment adds.
     */
    public int currentIndex;
    public MainTypesEnum currentType;
    /**
     * Screen width from the last global layout pass; it stays 0 until the first pass.
     */
    public int fullWidth;
    public int pendingWidth;
    /**
     * Full width minus the create button's width; it stays 0 until the button has been measured.
     */
    public int shrunkWidth;
    public int savedWidth;
    public int screenWidth;
    public int createButtonWidth;
    public FsListViewModel mainViewModel;
    public FsOptViewModel docViewModel;
    public View rootView;
    public LinearLayout tabContainer;
    public RadioGroup tabGroup;
    public ImageView createButton;
    public FrameLayout fragmentContainer;

    public MainActivity() {
        tabFragments = new BaseFragment[] {
                HomeFragment.newInstance(),
                MaterialFragment.newInstance(),
                MineFragment.newInstance()
        };
        activeFragment = null;
        currentIndex = 0;
        currentType = MainTypesEnum.HOME;
        fullWidth = 0;
        pendingWidth = 0;
        shrunkWidth = 0;
        savedWidth = 0;
    }

    @Override
    public void onPermissionGranted(Bundle savedInstanceState) {
        super.onPermissionGranted(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(rootView);
        mainViewModel = createViewModelProvider().get(FsListViewModel.class);
        docViewModel = createViewModelProvider().get(FsOptViewModel.class);
        findViews();

        addHomeFragment();
        // Read in a posted runnable because the button has no width until it is laid out.
        createButton.post(this::measureCreateButton);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::onGlobalLayout;

    private void onGlobalLayout() {
        int width = CommonUtils.getScreenSize()[0];
        // Runs only when the width changes; the first pass moves fullWidth off 0, and a width
        // change passes isScreenRotation true so the bar is resized even on a non-home tab.
        if (width != fullWidth) {
            fullWidth = width;
            updateTabWidths(currentType, true);
        }
    }

    @SuppressLint("NonConstantResourceId")
    public final RadioGroup.OnCheckedChangeListener tabCheckListener = (radioGroup, id) -> {
        switch (id) {
            case R.id.rb_home:
            case R.id.rb_main_home:
                switchTab(MainTypesEnum.HOME);
                break;
            case R.id.rb_material:
            case R.id.rb_main_material:
                Analytics.trackEventWithResId("str_event_home_material", R.string.str_event_home_material, "1.0.0", R.string.str_event_home_material_login);
                switchTab(MainTypesEnum.MATERIAL);
                break;
            case R.id.rb_mine:
            case R.id.rb_main_mine:
                switchTab(MainTypesEnum.MINE);
                break;
            default:
                break;
        }
    };

    public final void switchTab(MainTypesEnum mainType) {
        int index = mainType.ordinal();
        // Enum values without a matching fragment are ignored.
        if (index >= tabFragments.length) {
            return;
        }
        // Reselecting the shown tab does nothing.
        if (index == currentIndex) {
            return;
        }

        updateTabWidths(mainType, false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment oldFragment = tabFragments[currentIndex];
        transaction.hide(oldFragment);
        Fragment newFragment = tabFragments[index];
        String tag = FRAGMENT_TAGS[index];

        currentIndex = index;
        currentType = mainType;
        // The material tab always gets a fresh fragment instance
        if (mainType == MainTypesEnum.MATERIAL) {
            BaseFragment fragment = MaterialFragment.newInstance();
            transaction.add(R.id.fl_main, fragment, tag);
            activeFragment = fragment;
        } else {
            // Leaving the material tab removes its fresh instance instead of keeping it hidden.
            if (activeFragment != null) {
                transaction.remove(activeFragment);
                activeFragment = null;
            }
            // A tab's first visit adds its fragment; later visits only show it again.
            if (!newFragment.isAdded()) {
                transaction.add(R.id.fl_main, newFragment, tag).show(newFragment);
            } else {
                transaction.show(newFragment);
            }
        }
        transaction.commit();
    }

    // Narrows the tab bar while the create button is shown on the home tab, widens it otherwise
    public final void updateTabWidths(MainTypesEnum mainType, boolean isScreenRotation) {
        if (createButtonWidth > 0) {
            // For example, fullWidth 1080 and a button width of 180 give 900. If the button was
            // never measured, shrunkWidth stays 0 and animateTabWidth returns without animating.
            shrunkWidth = fullWidth - createButtonWidth;
        }
        int expandWidth = fullWidth;
        int shrinkWidth = shrunkWidth;
        if (mainType == MainTypesEnum.HOME) {
            showView(createButton);
            animateTabWidth(tabGroup, expandWidth, shrinkWidth);
        } else if (createButton.getVisibility() != View.GONE || isScreenRotation) {
            hideView(createButton);
            animateTabWidth(tabGroup, shrinkWidth, expandWidth);
        }
    }

    public final void animateTabWidth(final View view, int startWidth, int endWidth) {
        // Zero widths mean the measurements aren't ready yet, so nothing is animated.
        if (startWidth <= 0 || endWidth <= 0) return;
        ValueAnimator animator = ValueAnimator.ofInt(startWidth, endWidth);
        animator.addUpdateListener(valueAnimator -> {
            applyAnimatedWidth(view, valueAnimator);
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(200L);
        animator.start();
    }

    public static void applyAnimatedWidth(View view, ValueAnimator animator) {
        int width = (int) animator.getAnimatedValue();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Weight is zeroed so the explicit pixel width decides the size instead of the layout
        // weight.
        params.weight = 0f;
        params.width = width;
        view.setLayoutParams(params);
    }

    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public final void bindTabViews(View view) {
        tabGroup = view.findViewById(R.id.rg_main_container);
        RadioButton tabMaterial = view.findViewById(R.id.rb_main_material);

        // For guests the touch is consumed, so the material tab never gets checked; the login
        // check and tracking run only on ACTION_DOWN.
        tabMaterial.setOnTouchListener((v, event) -> onMaterialTouch(v, event));
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        createButton = view.findViewById(R.id.iv_main_create_gw);
        bindCreateClick(createButton);
    }

    private boolean onMaterialTouch(View view, MotionEvent event) {
        if (UserManager.getInstance().isGuest()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Analytics.trackEventWithResId("str_event_home_material", R.string.str_event_home_material, "1.0.0", R.string.str_event_home_material_nologin);
                UserManager.getInstance().checkLoginThen(this, null);
            }
            return true;
        }
        return false;
    }

    public final void showView(final View view) {
        view.animate().translationX(0f).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.clearAnimation();
                    }
                }).start();
        // Made visible at once so the fade-in can be seen; hideView sets GONE only after its
        // slide-out finishes.
        view.setVisibility(View.VISIBLE);
    }

    public final void hideView(final View view) {
        // Slides right by the view's own width while fading out over 300 ms.
        view.animate().translationX((float) view.getWidth()).alpha(0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.clearAnimation();
                        view.setVisibility(View.GONE);
                    }
                }).start();
    }

    public final void bindCreateClick(View... views) {
        for (View view : views) {
            view.setOnClickListener(createClickListener);
        }
    }

    /**
     * Reacts only to the create button; the dialog's created callback always creates a "note" with
     * a null suffix.
     */
    public final ClickUtils.ThrottledClickListener createClickListener = new ClickUtils.ThrottledClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == R.id.iv_main_create_gw) {
                Analytics.trackEventSimple("str_event_home_click_create", R.string.str_event_home_click_create, "1.0.0");
                CreateDocDialog dialog = CreateDocDialog.newInstance();
                dialog.show(getSupportFragmentManager(), "home_create_fragment");
                dialog.setOnDocCreatedListener(() -> createNote());
            }
        }

        private void createNote() {
            createDoc("note", null);
        }
    };

    public final void findViews() {
        tabContainer = findViewById(R.id.ll_main_tab_container);
        fragmentContainer = findViewById(R.id.fl_main);
        bindTabViews(tabContainer);
    }

    public final void addHomeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragments restored under these tags are removed first, so only the new home instance
        // ends up in the container.
        for (String tag : FRAGMENT_TAGS) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
            if (restored != null) {
                transaction.remove(restored);
            }
        }
        transaction.add(R.id.fl_main, tabFragments[0], FRAGMENT_TAGS[0]).commit();
    }

    private void measureCreateButton() {
        createButtonWidth = createButton.getWidth();
    }

    public void createDoc(String type, String suffix) {
        VoDocCreateDto createDto = new VoDocCreateDto();
        createDto.parentFid = UserManager.getInstance().getPlainFolderFid();
        createDto.docType = type;
        createDto.suffix = suffix;
        createDto.spaceType = 1;

        Observer<BaseDto<FsItemTb>> proxyObserver = this::onDocCreated;
        // Notes can be created offline; any other type needs the network.
        if (!"note".equals(type) && !isNetworkOnline()) {
            showErrorToastRes(R.string.no_net);
            return;
        }
        // A non-empty type goes through createDoc, otherwise a non-empty suffix goes through
        // createDocSilent; with neither set, only an error toast is shown.
        if (!StringUtils.isEmpty(type)) {
            docViewModel.createDoc(createDto).observe(this, proxyObserver);
        } else if (!StringUtils.isEmpty(suffix)) {
            docViewModel.createDocSilent(createDto).observe(this, proxyObserver);
        } else {
            showErrorToast("不支持操作");
        }
    }

    private void onDocCreated(BaseDto<FsItemTb> dto) {
        // On failure nothing is opened, but the loading state is dismissed either way.
        if (dto.isSuccess()) {
            FsItemTb fsItem = dto.getData();
            Intent intent = buildOpenIntent(fsItem.getDocType(), fsItem.getFid(), fsItem.getFileType());
            if (intent != null) {
                ActivityTransitionUtils.startActivityWithAnimation(this, intent);
            }
        }
        dismissLoadingWhenOnline();
    }

    public final Intent buildOpenIntent(String docType, String fid, Integer fileType) {
        Intent intent = null;
        // Returns null when fid is empty. A non-note type also gets null, as no target component is
        // set for it here.
        if (!StringUtils.isEmpty(fid)) {
            intent = new Intent();
            if ("note".equals(docType)) {
                intent = new Intent(this, NoteDocActivity_.class);
            }
            intent.putExtra("fid", fid);
        }
        return intent != null && intent.getComponent() != null ? intent : null;
    }

    @Override
    public void onBackPressed() {
        // ClickUtils.debounceRun chooses whether showExitTip or exitApp runs for this press.
        ClickUtils.debounceRun(this::showExitTip, this::exitApp);
    }

    private void showExitTip() {
        showToastRes(R.string.tip_exit_app);
    }

    private void exitApp() {
        // The local Realm is closed before the activity finishes.
        RealmManager.getInstance().getLocalRealm().close();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        // animateOnFinish is set after super.onCreate, overriding whatever the base class set
        // there.
        animateOnFinish = false;
        this.screenWidth = CommonUtils.getScreenWidth();
        requestPhoneInfo();
    }

    public final void requestPhoneInfo() {
        if (UserManager.getInstance().isLoggedIn()) {
            return;
        }
        OneKeyLoginManager.getInstance().getPhoneInfo(this::onPhoneInfo);
    }

    private void onPhoneInfo(final int code, final String msg) {
        logDebug("getPhoneInfo  i=" + code + "----s=" + msg);
        // Code 1022 clears the one-key-finish flag and any other code sets it.
        if (code == 1022) {
            OneLoginActivity.setFinishOneKeyFlag(false);
        } else {
            OneLoginActivity.setFinishOneKeyFlag(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // rootView is set only in onPermissionGranted, so it may be null before permission is
        // granted.
        if (rootView != null) {
            // Removing the listener stops onGlobalLayout from running for a destroyed activity.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
