/*
 * Builds the home "create" screen. Clicks on creation entries, tool chips and banner popups start
 * other activities, with analytics events logged along the way. Notice banners and popups come
 * from UserViewModel LiveData. The PPT usage result and the VIP flag decide whether PPT usage is
 * requested again. A visibility LiveData in PrivacyTracker, fed by lifecycle and hidden-state
 * changes, pauses or resumes banner auto-scroll. The lifecycle order matters: onCreate obtains the
 * view models, onViewCreated binds views and creates the banner controller, and onActivityCreated
 * attaches observers and event listeners, which onDestroyView unregisters along with dismissing
 * any popup.
 */
package ai.process;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.editor.selection.BaseFragment;
import app.util.DelayedClickListener;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.dialog.CustomPicDialog;
import app.event.EventEmitter;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonBanner;
import app.util.FileUtils3;
import app.util.HeadBannerView;
import app.util.CommonUtils;
import app.viewmodel.MeetViewModel;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustRadioTextView;
import com.iflytek.sparkdoc.core.constants.dto.resp.BannerDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.UsageTimeDto;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoNewBanner;
import com.iflytek.sparkdoc.create.activity.AIProcessActivity;
import com.iflytek.sparkdoc.create.activity.DeepCreateActivity;
import com.iflytek.sparkdoc.create.activity.FreeCreateActivity;
import com.iflytek.sparkdoc.create.views.CreateMasterItemView;
import com.iflytek.sparkdoc.function.by_manuscript.activity.ManuscriptActivity;
import com.iflytek.sparkdoc.function.h5.activity.H5NewActivity;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetActivity;
import com.iflytek.sparkdoc.function.ppt.activity.PPTActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Each listener and observer reads and writes the shared fields below (banner controller, popup
 * dialog, VIP and PPT-limit flags), so changing one path can change what the others see.
 */
public final class CreateFragment extends BaseFragment {

    /**
     * Shared factory behind newInstance(). It gives every fragment an empty arguments Bundle.
     */
    public static final Factory FACTORY = new Factory();

    public UserViewModel userViewModel;
    public MeetViewModel meetViewModel;
    public SparkViewModel sparkViewModel;
    public PrivacyTracker privacyViewModel;
    public HeadBannerView bannerController;
    /**
     * VIP-or-SVIP status. While it is true, showPptTip sends no usage request. It is seeded from
     * prefs in onCreate and updated by the user info observer.
     */
    public boolean isVip_java;

    /**
     * Holds the most recent notice popup. showNoticePopup replaces it each time, dismissing the
     * previous one first if it is showing.
     */
    public CustomPicDialog popupDialog;
    public CreateMasterItemView deepCreateItemView;
    public CreateMasterItemView freeCreateItemView;
    public View manuscriptView;
    public View aiMeetView;
    public View aiPptView;

    /**
     * These four chips all route through clickListener to openAiProcess. ruxieToolView is bound to
     * the crtv_tool_xuxie view, so it opens "ai_type_xuxie".
     */
    public CustRadioTextView runseToolView;
    public CustRadioTextView kuoxieToolView;
    public CustRadioTextView ruxieToolView;
    public CustRadioTextView suoxieToolView;

    public LinearLayout bannerContainer;

    /**
     * True once a PPT usage response reports the feature disabled. In memory it follows every
     * response, but prefs only ever record true, per uid, so a limit survives restarts for that
     * user.
     */
    public boolean pptLastLimitTime_Java;

    /**
     * One listener for every bound view, dispatching on view id. Ids not listed fall to default
     * and do nothing.
     */
    public final View.OnClickListener clickListener;
    public final Consumer<Boolean> pptGenDoneListener;
    /**
     * Acts only on a true payload, i.e. a change to logged in: it refreshes user state and
     * refetches the notice bar. A false payload is ignored.
     */
    public final Consumer<Boolean> loginUpdateListener;

    public CreateFragment() {
        // These lambdas are built once in the constructor and kept in final fields, so the same
        // instances passed to EventEmitter on() are later passed to off().
        clickListener = v -> {
            switch (v.getId()) {
                case R.id.ceihv_create_ai_meet:
                    Analytics.trackEventSimple("str_event_home_meet", R.string.str_event_home_meet, "1.0.0");
                    startMeet();
                    break;
                case R.id.ceihv_create_ai_ppt:
                    Analytics.trackEventSimple("Homepage_AIPPT", R.string.str_event_home_ai_ppt, "1.0.0");
                    startPpt();
                    break;
                case R.id.ceihv_create_by_manuscript:
                    Analytics.trackEventSimple("str_event_bms_enter", R.string.str_event_bms_enter, "1.0.0");
                    startManuscript();
                    break;
                case R.id.cmiv_deep_create:
                    Analytics.trackEventSimple("str_event_home_deep_create", R.string.str_event_home_deep_create, "1.0.0");
                    startDeepCreate();
                    break;
                case R.id.cmiv_free_create:
                    Analytics.trackEventSimple("str_event_home_free_create", R.string.str_event_home_free_create, "1.0.0");
                    startFreeCreate();
                    break;
                case R.id.crtv_tool_kuoxie:
                    // Tool chips launch first and log afterwards, the reverse of the creation
                    // entries above.
                    openAiProcess("ai_type_kuoxie");
                    Analytics.trackEventSimple("str_event_home_kuoxie", R.string.str_event_home_kuoxie, "1.0.0");
                    break;
                case R.id.crtv_tool_runse:
                    openAiProcess("ai_type_runse");
                    Analytics.trackEventSimple("str_event_home_runse", R.string.str_event_home_runse, "1.0.0");
                    break;
                case R.id.crtv_tool_suoxie:
                    openAiProcess("ai_type_suoxie");
                    Analytics.trackEventSimple("str_event_home_suoxie", R.string.str_event_home_suoxie, "1.0.0");
                    break;
                case R.id.crtv_tool_xuxie:
                    openAiProcess("ai_type_xuxie");
                    Analytics.trackEventSimple("str_event_home_xuxie", R.string.str_event_home_xuxie, "1.0.0");
                    break;
                default:
                    break;
            }
        };
        // Reload the PPT usage tip a few seconds after a PPT has been generated
        pptGenDoneListener = done -> runDelayed(() -> refreshPptTip(), 3000L);
        loginUpdateListener = loggedIn -> {
            if (loggedIn) {
                logDebug("user change ", "Anonymity -> login");
                refreshUserState(true);
                loadUserInfo();
            }
        };
    }

    /**
     * Same as calling FACTORY.newInstance(); kept static for callers.
     */
    public static CreateFragment newInstance() {
        return FACTORY.newInstance();
    }

    @Override
    public String getPageName() {
        return "CreateFragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key includes the uid so a limit seen by one account does not suppress requests for
        // another. For example, uid 42 gives "key_sp_time_ppt_42". A null uid concatenates as
        // "null".
        final String pptKey = "key_sp_time_ppt_" + UserManager.getInstance().getUid();
        this.pptLastLimitTime_Java = PrefsStore.getDefault().getBoolean(pptKey, false);
        // Requests start here, before the observers below are attached. LiveData hands its latest
        // value to an observer when it is registered, so results that arrive first are still
        // delivered.
        refreshUserState(false);
        loadBannerData();
        loadUserInfo();
        SparkViewModel sparkViewModel = this.sparkViewModel;
        if (sparkViewModel != null) {
            LiveData<UsageTimeDto> pptUsage = sparkViewModel.pptUsage;
            if (pptUsage != null) {
                pptUsage.observe(getViewLifecycleOwner(), dto -> {
                    // A null dto counts as not limited. Only enable == false marks the limit and
                    // writes the pref.
                    boolean limited = dto != null && !dto.getEnable();
                    this.pptLastLimitTime_Java = limited;
                    if (limited) {
                        PrefsStore.getDefault().putBoolean(pptKey, true);
                    }
                });
            }
        }
        UserViewModel userViewModel = this.userViewModel;
        if (userViewModel != null) {
            LiveData<UserInfo> userInfoLiveData = userViewModel.getUserInfoLiveData();
            if (userInfoLiveData != null) {
                userInfoLiveData.observe(getViewLifecycleOwner(), userInfo -> {
                    boolean vipOrSVip = userInfo.isVipOrSVip();
                    // Only updates the field. Nothing is refreshed here; the new value matters on
                    // the next showPptTip call.
                    if (vipOrSVip != this.isVip_java) {
                        this.isVip_java = vipOrSVip;
                    }
                });
            }
        }
        PrivacyTracker privacyViewModel = this.privacyViewModel;
        if (privacyViewModel != null) {
            LiveData<Boolean> visibilityLive = privacyViewModel.getVisibilityLive();
            if (visibilityLive != null) {
                // Visibility drives banner auto-scroll: true resumes it and false pauses it. The
                // values come from setVisibilityFlag.
                visibilityLive.observe(getViewLifecycleOwner(), visible -> toggleBannerPlayback(visible));
            }
        }
        // Observes the fragment lifecycle, not the view lifecycle. Every event except ON_RESUME
        // writes false, so ON_PAUSE pauses banner scrolling. ON_RESUME writes true only if
        // isVisible() also holds.
        getLifecycle().addObserver((LifecycleEventObserver) (lifecycleOwner, event) -> {
            boolean resumed = event == Lifecycle.Event.ON_RESUME;
            setVisibilityFlag(isVisible() && resumed);
        });
        // Paired with the off() calls in onDestroyView. Without them, the emitter would keep
        // calling into a fragment whose view is gone.
        EventEmitter.instance.on("key_event_login_update", this.loginUpdateListener);
        EventEmitter.instance.on("key_event_ppt_gen_done", this.pptGenDoneListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar color is reapplied only when the fragment becomes shown; hiding it leaves
        // the color unchanged.
        if (!hidden) {
            setStatusBarColorRes(R.color.font2_color_normal2);
        }
        // Hiding pauses banner scrolling through the visibility LiveData, and showing resumes it.
        setVisibilityFlag(!hidden);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStatusBarColorRes(R.color.font2_color_normal2);
        // The view models are obtained in onCreate so they exist before onViewCreated and
        // onActivityCreated use them. Later methods still null-check each one.
        this.userViewModel = createViewModelProvider().get(UserViewModel.class);
        this.sparkViewModel = createViewModelProvider().get(SparkViewModel.class);
        this.meetViewModel = createViewModelProvider().get(MeetViewModel.class);
        this.privacyViewModel = createViewModelProvider().get(PrivacyTracker.class);
        // Starts from the cached VIP flag so showPptTip can skip the usage request before
        // user info loads.
        this.isVip_java = PrefsStore.getDefault().getBoolean("key_sp_user_vip_or_svip", false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_create_view, viewGroup, false);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.deepCreateItemView = (CreateMasterItemView) view.findViewById(R.id.cmiv_deep_create);
        this.freeCreateItemView = (CreateMasterItemView) view.findViewById(R.id.cmiv_free_create);
        // The views are bound as soon as they are found. Any id missing from the layout yields
        // null, which bindClickListeners skips.
        bindClickListeners(this.deepCreateItemView, this.freeCreateItemView);
        this.aiMeetView = view.findViewById(R.id.ceihv_create_ai_meet);
        this.manuscriptView = view.findViewById(R.id.ceihv_create_by_manuscript);
        this.aiPptView = view.findViewById(R.id.ceihv_create_ai_ppt);
        bindClickListeners(this.aiMeetView, this.manuscriptView, this.aiPptView);
        this.bannerContainer = (LinearLayout) view.findViewById(R.id.ll_banner_container);
        // Runs before the activity observers, so a controller exists when the first banner data
        // arrives; bannerContainer must be assigned first.
        createBannerView();
        this.runseToolView = (CustRadioTextView) view.findViewById(R.id.crtv_tool_runse);
        this.kuoxieToolView = (CustRadioTextView) view.findViewById(R.id.crtv_tool_kuoxie);
        this.ruxieToolView = (CustRadioTextView) view.findViewById(R.id.crtv_tool_xuxie);
        this.suoxieToolView = (CustRadioTextView) view.findViewById(R.id.crtv_tool_suoxie);
        bindClickListeners(this.runseToolView, this.kuoxieToolView, this.ruxieToolView, this.suoxieToolView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Dialog dialog = this.popupDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        EventEmitter.instance.off("key_event_login_update", this.loginUpdateListener);
        EventEmitter.instance.off("key_event_ppt_gen_done", this.pptGenDoneListener);
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread. Both callers here run from
     * lifecycle callbacks.
     */
    public final void setVisibilityFlag(boolean visible) {
        MutableLiveData<Boolean> liveData;
        PrivacyTracker privacyTracker = this.privacyViewModel;
        if (!(privacyTracker == null || (liveData = privacyTracker.getVisibilityLive()) == null)) {
            liveData.setValue(Boolean.valueOf(visible));
        }
    }

    /**
     * Null-tolerant entry for the popup. It is called on every non-null notice emission, and
     * showNoticePopup decides whether anything actually shows.
     */
    public final void showPopup(DtoNewBanner dtoNewBanner) {
        if (dtoNewBanner != null) {
            showNoticePopup(dtoNewBanner);
        }
    }

    /**
     * Rebuilds the carousel when bannerNewUpdate is set or the first banner's id differs from the
     * saved activity id. Example: saved "A", first id "B", flag false: the new-update pref is
     * removed, "B" is saved, and the carousel is rebuilt. Saved "A", first id "A", flag false:
     * nothing happens.
     */
    public final void addBannerItems(List<? extends DtoNewBanner> banners, String savedActivityId, boolean bannerNewUpdate, List<CommonBanner> commonBanners) {
        boolean activityChanged;
        // An empty list leaves the current banner view untouched; callers pass the list straight
        // from the banner DTO, only after a null check.
        if (banners.isEmpty()) {
            return;
        }
        // Only the first banner's id identifies the activity; the ids of later banners are never
        // compared.
        String activityId = banners.get(0).id;
        logDebug("getBanners", "businessActivityId:", activityId, "activityId:", savedActivityId);
        // A blank id returns before any pref is written or any view is touched.
        if (StringUtils.isBlank(activityId)) {
            return;
        }
        if (!CommonUtils.isEqual(savedActivityId, activityId)) {
            if (!bannerNewUpdate) {
                PrefsStore.getDefault().remove("key_sp_banner_new_update", true);
            }
            PrefsStore.getDefault().putString("key_sp_banner_new_update_ACTIVITY_ID", activityId);
            activityChanged = true;
        } else {
            activityChanged = false;
        }
        if (bannerNewUpdate || activityChanged) {
            // With no controller yet, a new one is created. Otherwise the existing controller and
            // the container are hidden, then refilled and shown again below.
            if (this.bannerController == null) {
                createBannerView();
            } else {
                removeBannerView();
            }
            HeadBannerView bannerController = this.bannerController;
            if (bannerController != null) {
                bannerController.showBanners(commonBanners);
            }
            HeadBannerView bannerController2 = this.bannerController;
            // The controller's root view is appended to the container, and showViews then makes
            // the container visible.
            View bannerView = bannerController2 != null ? bannerController2.getRootView() : null;
            LinearLayout linearLayout = this.bannerContainer;
            if (linearLayout != null) {
                linearLayout.addView(bannerView);
            }
            showViews(this.bannerContainer);
        }
    }

    /**
     * initUserInfo runs for every user. The PPT tip, write time, spark points and privacy tracking
     * are requested only when logged in.
     */
    public final void refreshUserState(boolean fromLogin) {
        UserViewModel userViewModel = this.userViewModel;
        if (userViewModel != null) {
            userViewModel.initUserInfo();
        }
        if (UserManager.getInstance().isLoggedIn()) {
            refreshPptTip();
            MeetViewModel meetViewModel = this.meetViewModel;
            if (meetViewModel != null) {
                meetViewModel.fetchWriteTime();
            }
            SparkViewModel sparkViewModel = this.sparkViewModel;
            if (sparkViewModel != null) {
                sparkViewModel.fetchSparkPoints();
            }
            PrivacyTracker privacyTracker = this.privacyViewModel;
            if (privacyTracker != null) {
                privacyTracker.trackPrivacy();
            }
        }
    }

    /**
     * Requests PPT usage only for non-VIP users with no recorded limit. The reply comes back
     * through the pptUsage observer in onActivityCreated, which can set the limit and stop later
     * requests.
     */
    public final void showPptTip() {
        SparkViewModel sparkViewModel;
        if (!this.isVip_java && !this.pptLastLimitTime_Java && (sparkViewModel = this.sparkViewModel) != null) {
            sparkViewModel.loadPptUsage();
        }
    }

    /**
     * Shows a banner's popup at most once per intervalTime for each uid and banner. The result and
     * action listeners feed back to the user view model or open the banner's target.
     */
    public final void showNoticePopup(DtoNewBanner dtoNewBanner) {
        if (!isFragmentAlive() || dtoNewBanner == null) {
            return;
        }
        UserManager userManager = UserManager.getInstance();
        Long uid = userManager.getUid();
        String bannerId = dtoNewBanner.id;
        // Key format is "key_sp_notice_bar_popup-<uid>-<bannerId>". Its value, written after show,
        // is "<millis>,<bannerId>".
        String popupKey = "key_sp_notice_bar_popup-" + uid + "-" + bannerId;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        String lastShown = PrefsStore.getDefault().getString(popupKey, "");
        // Read once when the popup is built. The feedback listener uses this snapshot, so a login
        // while the popup is open does not change it.
        boolean isGuest = userManager.isGuest();
        // Skip the popup if the same banner was shown within its interval
        if (StringUtils.isNotBlank(lastShown)) {
            try {
                // A limit of -1 keeps trailing empty fields. A value without a comma, a
                // non-numeric time or a null intervalTime throws, is swallowed, and the popup then
                // shows. Example: stored "1000,b7", now 1500, interval 600: 500 < 600, so it
                // returns. At 1700, 700 >= 600, so it shows.
                String[] parts = lastShown.split(",", -1);
                String shownId = parts[1];
                long shownTime = Long.parseLong(parts[0]);
                if (CommonUtils.isEqual(shownId, dtoNewBanner.id) && currentTimeMillis - shownTime < dtoNewBanner.intervalTime.longValue()) {
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        // The visible popup is dismissed before its reference is replaced, so it is not left on
        // screen with nothing able to close it.
        Dialog dialog = this.popupDialog;
        if (dialog != null && dialog.isShowing()) {
            CustomPicDialog popupDialog = this.popupDialog;
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
        }
        CustomPicDialog customPicDialog = new CustomPicDialog(activity);
        this.popupDialog = customPicDialog;
        customPicDialog.setBanner(dtoNewBanner).setListener(result -> {
            // Guests submit no feedback; for everyone else the dialog's result goes to
            // submitFeedback with the banner id.
            if (isGuest) {
                return;
            }
            UserViewModel userViewModel = this.userViewModel;
            if (userViewModel != null) {
                userViewModel.submitFeedback(dtoNewBanner.id, result);
            }
        }).setActionClickListener(view -> userManager.checkLoginThen(activity, () -> {
            Long tag = dtoNewBanner.tag;
            if (tag == null || tag.longValue() != 2001L) {
                Long actionTag = dtoNewBanner.tag;
                if (actionTag != null && actionTag.longValue() == 2002L) {
                    try {
                        Map<String, String> params = FileUtils3.parseParams(dtoNewBanner.action, ",");
                        if (!params.isEmpty()) {
                            String pkgName = params.get("pkg_name");
                            String className = params.get("class_name");
                            if (pkgName != null && className != null) {
                                Intent intent = new Intent();
                                intent.setClassName(pkgName, className);
                                ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else {
                H5NewActivity.start(activity, dtoNewBanner.action);
            }
            Dialog shownDialog = this.popupDialog;
            if (shownDialog != null && shownDialog.isShowing()) {
                CustomPicDialog popupDialog = this.popupDialog;
                if (popupDialog != null) {
                    popupDialog.dismiss();
                }
            }
        })).show();
        // The shown time is recorded right after show(), whether or not the user interacts. It
        // starts the interval checked above.
        PrefsStore.getDefault().putString(popupKey, currentTimeMillis + "," + dtoNewBanner.id);
    }

    /**
     * Delegates to showPptTip. Used after login and, via the delayed listener, after PPT
     * generation.
     */
    public final void refreshPptTip() {
        showPptTip();
    }

    /**
     * Hides the controller and container but keeps the controller, so a later addBannerItems
     * reuses it instead of creating a new one.
     */
    public final void removeBannerView() {
        HeadBannerView bannerController = this.bannerController;
        if (bannerController != null) {
            bannerController.hide();
        }
        hideViews(this.bannerContainer);
    }

    /**
     * A null notice dto hides the banner. A null bannerList skips the carousel, but the popup is
     * still offered on every non-null emission.
     */
    public final void loadBannerData() {
        // Both values are read once here and captured by the observer, so later writes in
        // addBannerItems do not affect this observer's comparisons.
        boolean bannerNewUpdate = PrefsStore.getDefault().getBoolean("key_sp_banner_new_update", true);
        final String activityId = PrefsStore.getDefault().getString("key_sp_banner_new_update_ACTIVITY_ID", "");
        UserViewModel userViewModel = this.userViewModel;
        if (userViewModel != null) {
            LiveData<BannerDetailDto> noticeBannerLiveData = userViewModel.noticeBannerLiveData;
            if (noticeBannerLiveData != null) {
                noticeBannerLiveData.observe(getViewLifecycleOwner(), dto -> {
                    if (dto == null) {
                        removeBannerView();
                        return;
                    }
                    List<DtoNewBanner> bannerList = dto.bannerList;
                    if (bannerList != null) {
                        // Each DtoNewBanner maps in order to a CommonBanner, with bannerUrl
                        // becoming the picture URL.
                        List<CommonBanner> commonBanners = new ArrayList<>();
                        bannerList.forEach(dtoBanner -> {
                            CommonBanner commonBanner = new CommonBanner();
                            commonBanner.setId(dtoBanner.id);
                            commonBanner.setTag(dtoBanner.tag);
                            commonBanner.setCloseAble(dtoBanner.closeAble);
                            commonBanner.setAction(dtoBanner.action);
                            commonBanner.setPictureUrl(dtoBanner.bannerUrl);
                            commonBanners.add(commonBanner);
                        });
                        addBannerItems(bannerList, activityId, bannerNewUpdate, commonBanners);
                    }
                    showPopup(dto.popup);
                });
            }
        }
    }

    /**
     * Only triggers fetchNoticeBar. It is called from onActivityCreated and after login.
     */
    public final void loadUserInfo() {
        UserViewModel userViewModel = this.userViewModel;
        if (userViewModel != null) {
            userViewModel.fetchNoticeBar();
        }
    }

    /**
     * Null entries are skipped. Each view gets its own DelayedClickListener.wrap around the shared
     * clickListener.
     */
    public final void bindClickListeners(final View... viewArr) {
        int length = viewArr.length;
        for (int i = 0; i < length; i++) {
            View view = viewArr[i];
            if (view != null) {
                view.setOnClickListener(DelayedClickListener.wrap(this.clickListener));
            }
        }
    }

    /**
     * true resumes and false pauses auto-scroll. With no controller yet, both are no-ops.
     */
    public final void toggleBannerPlayback(boolean play) {
        if (play) {
            HeadBannerView bannerController = this.bannerController;
            if (bannerController != null) {
                bannerController.resumeAutoScroll();
                return;
            }
            return;
        }
        HeadBannerView bannerController = this.bannerController;
        if (bannerController != null) {
            bannerController.pauseAutoScroll();
        }
    }

    /**
     * Uses bannerContainer as it stands at call time, so onViewCreated assigns the container
     * before calling this.
     */
    public final void createBannerView() {
        // No controller is created while detached; later banner updates then call
        // createBannerView again.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            this.bannerController = new HeadBannerView(activity, this.bannerContainer);
        }
    }

    /**
     * Passes the tool type under "key_ai_type". Nothing launches once the fragment is no longer
     * alive.
     */
    public final void openAiProcess(String aiType) {
        if (isFragmentAlive()) {
            Context requireContext = requireContext();
            Intent intent = new Intent(requireContext, AIProcessActivity.class);
            intent.putExtra("key_ai_type", aiType);
            ActivityTransitionUtils.startActivityWithAnimation(requireContext, intent);
        }
    }

    /**
     * isFragmentAlive is checked again inside the callback, since runWithActivity may invoke it
     * after the fragment has gone.
     */
    public final void startDeepCreate() {
        runWithActivity(activity -> {
            if (!isFragmentAlive()) {
                return;
            }
            ActivityTransitionUtils.startActivityWithAnimation(activity, new Intent(activity, DeepCreateActivity.class));
        });
    }

    public final void startManuscript() {
        runWithActivity(activity -> {
            if (!isFragmentAlive()) {
                return;
            }
            ActivityTransitionUtils.startActivityWithAnimation(activity, new Intent(activity, ManuscriptActivity.class));
        });
    }

    /**
     * PPT goes through checkLoginThen, as does free create; meet, manuscript and deep create
     * launch directly.
     */
    public final void startPpt() {
        runWithActivity(activity -> {
            if (!isFragmentAlive()) {
                return;
            }
            UserManager.getInstance().checkLoginThen(activity,
                    () -> ActivityTransitionUtils.startActivityWithAnimation(activity, new Intent(activity, PPTActivity.class)));
        });
    }

    public final void startMeet() {
        runWithActivity(activity -> {
            if (!isFragmentAlive()) {
                return;
            }
            ActivityTransitionUtils.startActivityWithAnimation(activity, new Intent(activity, MeetActivity.class));
        });
    }

    public final void startFreeCreate() {
        runWithActivity(activity -> {
            if (!isFragmentAlive()) {
                return;
            }
            UserManager.getInstance().checkLoginThen(activity,
                    () -> ActivityTransitionUtils.startActivityWithAnimation(activity, new Intent(activity, FreeCreateActivity.class)));
        });
    }

    /**
     * Builds fragments with an empty arguments Bundle already set.
     */
    public static final class Factory {
        public Factory() {
        }

        public final CreateFragment newInstance() {
            Bundle bundle = new Bundle();
            CreateFragment createFragment = new CreateFragment();
            createFragment.setArguments(bundle);
            return createFragment;
        }
    }
}
