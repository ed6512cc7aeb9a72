/*
 * Base for the document-creation forms: it manages the create request, the VIP-only tip text and
 * the usage limits of the net search, deep reasoning and advanced-mode switches. The usage flags
 * come from prefs in onActivityCreated and from the three SparkViewModel usage streams; each
 * handler stores the flag, saves a restriction per user id and refreshes the switches and tip.
 * isPendingVisible holds the VIP status: when it is true, every isXRestricted check returns false
 * and the tip is hidden. Subclasses supply the switch views, isSwitchEnabled and allowsCreate, and
 * must call observeData after the view exists, since it observes with the view lifecycle owner;
 * onDestroy unregisters the two event listeners.
 */
package app.createdoc.report;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;

import app.editor.selection.BaseFragment;
import app.util.Analytics;
import app.util.CommonUtils;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.LoginViewModel;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;
import app.event.EventEmitter;
import app.session.UserManager;
import app.util.PrefsStore;
import app.util.ResourceUtils;
import app.util.StringUtils;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.UsageTimeDto;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;
import com.iflytek.sparkdoc.home.views.CommonDocSwitchItemView;

import java.util.HashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DocEditFragment extends BaseFragment {
    public LoginViewModel dataRepo;
    public boolean flagJ = false, flagK = false, flagL = false;
    public FsOptViewModel createDocRepo;

    /**
     * Raw limit flags, true once the server reports usage as disabled; the isXRestricted methods
     * combine them with the VIP status before use.
     */
    public boolean netSearchRestricted, deepSeekRestricted, advanceRestricted;
    /** The form's switches as last set: net search, advanced (agent) mode, deep reasoning. */
    public boolean netSearchOn, advanceOn, deepSeekOn;
    /**
     * Shared tip line under the switches, rewritten by both refreshAdvanceTip and refreshTips;
     * whichever runs last sets its text.
     */
    public TextView hintText, tipText;
    public ImageView arrowIcon;
    public SparkViewModel usageViewModel;
    /**
     * Guards createDoc against a second request while one is in flight; it is cleared in
     * handleCreateResult.
     */
    public boolean creatingDoc;
    public UserViewModel userViewModel;

    /**
     * Kept as final fields so that the same instances passed to EventEmitter.on in observeData can
     * be removed with off in onDestroy.
     */
    public final Consumer<Boolean> loginUpdateListener = value -> onLoginUpdate(value);
    public final Consumer<Boolean> aiGenDoneListener = value -> onAiGenDone(value);
    public NestedScrollView scrollView;
    public View containerChild;

    /**
     * A change in VIP status is copied into isPendingVisible before the tip is redrawn, so the tip
     * reflects the new status right away.
     */
    private void onUserInfoChanged(UserInfo info) {
        boolean vip = info.isVipOrSVip();
        if (vip != isPendingVisible) {
            isPendingVisible = vip;
        }
        refreshAdvanceTip();
    }

    /**
     * The flag is cleared on success and failure alike; the callback gets the new fid, or null on
     * failure, and is skipped if the fragment is no longer alive.
     */
    private void handleCreateResult(Consumer consumer, BaseDto dto) {
        creatingDoc = false;
        String fid = dto.isSuccess() ? ((FsItemTb) dto.getData()).getFid() : null;
        if (isFragmentAlive()) {
            consumer.accept(fid);
        }
    }

    private void onLoginUpdate(Boolean value) {
        if (value) {
            refreshUserInfo();
        }
    }

    /**
     * The 3000 ms delay gives the server time to record the finished generation before the usage
     * counts are fetched again.
     */
    private void onAiGenDone(Boolean value) {
        postDelayed(this::refreshUsageStates, 3000);
    }

    /**
     * A null usage counts as not restricted. Only true is ever written to the per-user key, so a
     * restriction saved here is read back on the next onActivityCreated.
     */
    private void onNetSearchUsage(Long uid, UsageTimeDto usage) {
        netSearchRestricted = usage != null && !usage.getEnable();
        if (netSearchRestricted) {
            PrefsStore.getDefault().putBoolean("key_sp_time_net_search_" + uid, true);
        }
        refreshTips();
    }

    private void onDeepSeekUsage(Long uid, UsageTimeDto usage) {
        deepSeekRestricted = usage != null && !usage.getEnable();
        if (deepSeekRestricted) {
            PrefsStore.getDefault().putBoolean("key_sp_time_deep_seek_" + uid, true);
        }
        refreshTips();
    }

    /**
     * Unlike the other two handlers, this one refreshes only the advanced-mode tip, and its flag
     * is never restored from prefs in onActivityCreated.
     */
    private void onAdvanceModelUsage(Long uid, UsageTimeDto usage) {
        advanceRestricted = usage != null && !usage.getEnable();
        if (advanceRestricted) {
            PrefsStore.getDefault().putBoolean("key_sp_time_advance_model_" + uid, true);
        }
        refreshAdvanceTip();
    }

    /**
     * Tapping the tip opens the VIP page, with no toast, only while a limit applies; the
     * advanced-mode limit is checked before the combined net-search and deep-reasoning one.
     */
    private void onAdvanceTipClick(View v) {
        if (advanceRestricted) {
            showFreeLimitDialog(false);
            Analytics.trackEventSimple("str_event_vip_enter_advance_mode_restricted", R.string.str_event_vip_enter_advance_mode_restricted, "1.0.0");
        } else if (isNetSearchAndDeepSeekRestricted()) {
            showFreeLimitDialog(false);
            Analytics.trackEventSimple("str_event_vip_enter_deep_seek_net_search_restricted", R.string.str_event_vip_enter_deep_seek_net_search_restricted, "1.0.0");
        }
    }

    /**
     * A press on anything other than a text field clears focus from the field that has it and
     * hides the keyboard; returning false lets the touch carry on to scrolling and clicks.
     */
    private boolean onChildTouch(View v, MotionEvent event) {
        if (!(v instanceof EditText) && event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getActivity().getCurrentFocus();
            if (view instanceof EditText) {
                view.clearFocus();
                hideKeyboard();
            }
        }
        return false;
    }

    /**
     * Called when the advanced switch is turned on: if the limit applies, the switch is turned
     * back off, the VIP page opens and an event is logged; otherwise nothing happens.
     */
    public final void restrictIntelligent(boolean needTip) {
        if (isAdvanceRestricted()) {
            CommonDocSwitchItemView sw = getAdvanceSwitchView();
            if (sw != null) {
                sw.setSwitchChecked(false);
            }
            showFreeLimitDialog(needTip);
            Analytics.trackEventSimple("str_event_vip_enter_intelligent_restricted", R.string.str_event_vip_enter_intelligent_restricted, "1.0.0");
        }
    }

    public final void restrictNetSearch(boolean needTip) {
        if (isNetSearchRestricted()) {
            CommonDocSwitchItemView sw = getNetSearchSwitchView();
            if (sw != null) {
                sw.setSwitchChecked(false);
            }
            showFreeLimitDialog(needTip);
            Analytics.trackEventSimple("str_event_vip_enter_net_search_restricted", R.string.str_event_vip_enter_net_search_restricted, "1.0.0");
        }
    }


    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * With no VIP status the tip reads "restricted" when the limit is hit, or shows a trial count
     * of 10; for VIP users the tip is hidden. The arrow icon and the alternate color are applied
     * only in the restricted case.
     */
    public final void refreshAdvanceTip() {
        CommonDocSwitchItemView sw = getAdvanceSwitchView();
        if (!isFragmentAlive()) {
            return;
        }
        boolean flag = advanceRestricted;
        if (!isPendingVisible) {
            // Falls back to the account's current VIP flag, so a status known to UserManager but
            // not yet stored here still hides the tip.
            isPendingVisible = UserManager.getInstance().isVip();
        }
        CharSequence tip = "";
        if (!isPendingVisible) {
            tip = flag ? getStringSafe(R.string.str_doc_vip_restricted) : buildTrialTip(10);
            if (flag && sw != null) {
                sw.setSwitchChecked(false);
                sw.setVisibleRestricted(false);
            }
        }
        if (tipText != null) {
            if (isPendingVisible) {
                hideViews(tipText);
            }
            tipText.setText(tip);
            int color = Color.parseColor("#6B2E00");
            if (flag) {
                color = ResourceUtils.getColor(R.color.font_color_siyuan);
                tipText.setCompoundDrawablePadding(CommonUtils.dpToPx(2));
                tipText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_red, 0);
            }
            tipText.setTextColor(color);
        }
    }

    /**
     * VIP users get the switch unlocked; otherwise a hit limit unchecks it and marks it
     * restricted. When neither case applies, the switch keeps its current state.
     */
    public final void refreshDeepSeekSwitch() {
        if (!isFragmentAlive()) {
            return;
        }
        CommonDocSwitchItemView sw = getDeepSeekSwitchView();
        if (sw == null) {
            return;
        }
        if (isPendingVisible) {
            sw.setVisibleRestricted(false);
        } else if (deepSeekRestricted) {
            sw.setSwitchChecked(false);
            sw.setVisibleRestricted(true);
        }
    }

    public final void refreshNetSearchSwitch() {
        if (!isFragmentAlive()) {
            return;
        }
        CommonDocSwitchItemView sw = getNetSearchSwitchView();
        if (sw == null) {
            return;
        }
        if (isPendingVisible) {
            sw.setVisibleRestricted(false);
        } else if (isNetSearchRestricted()) {
            sw.setSwitchChecked(false);
            sw.setVisibleRestricted(true);
        }
    }

    /**
     * The two switch refreshes run first, and the tip is then built like refreshAdvanceTip but
     * with a trial count of 15.
     */
    public final void refreshTips() {
        refreshNetSearchSwitch();
        refreshDeepSeekSwitch();
        if (!isFragmentAlive()) {
            return;
        }
        CommonDocSwitchItemView net = getNetSearchSwitchView();
        CommonDocSwitchItemView deep = getDeepSeekSwitchView();
        boolean ss = isNetSearchAndDeepSeekRestricted();
        // The restricted text appears only when the subclass enables its switches and both net
        // search and deep reasoning are used up; isSwitchEnabled returns false here, so by default
        // the trial count is shown.
        boolean flag = isSwitchEnabled() && ss;
        if (!isPendingVisible) {
            isPendingVisible = UserManager.getInstance().isVip();
        }
        CharSequence tip = "";
        if (!isPendingVisible) {
            tip = flag ? getStringSafe(R.string.str_doc_vip_restricted) : buildTrialTip(15);
            if (flag) {
                if (net != null) {
                    net.setVisibleRestricted(false);
                }
                if (deep != null) {
                    deep.setVisibleRestricted(false);
                }
            }
        }
        if (tipText != null) {
            if (isPendingVisible) {
                hideViews(tipText);
            }
            tipText.setText(tip);
            int color = Color.parseColor("#6B2E00");
            if (flag) {
                color = ResourceUtils.getColor(R.color.font_color_siyuan);
                tipText.setCompoundDrawablePadding(CommonUtils.dpToPx(2));
                tipText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_red, 0);
            }
            tipText.setTextColor(color);
        }
    }

    /**
     * The user-info observer and the first two refreshes rely on the view lifecycle, so this must
     * run after onViewCreated; the event listeners registered here are removed in onDestroy.
     */
    public void observeData() {
        userViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), v -> onUserInfoChanged(v));
        refreshUserInfo();
        refreshUsageStates();
        EventEmitter.instance.on("key_event_ai_gen_done", aiGenDoneListener);
        EventEmitter.instance.on("key_event_login_update", loginUpdateListener);
    }

    public void removeTextWatchers(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.removeWatcher();
            }
        }
    }

    /**
     * Fields that are null or already empty are skipped, so no needless empty write reaches their
     * watchers.
     */
    public void clearEditContents(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                int len = v.getEditLength();
                if (len > 0) {
                    v.setEditContent("");
                }
            }
        }
    }

    // 上报数据
    public void reportEvent(String event, int eventDesc, String keyword, boolean isHint, String fid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("intelligent", "" + isHint);
        if (StringUtils.isNotBlank(fid)) {
            map.put("fid", fid);
        }
        if (StringUtils.isNotBlank(keyword)) {
            map.put("title", keyword);
        }
        Analytics.trackEventWithMap(event, eventDesc, map);
    }

    // 重置操作状态
    public void resetExtraShown(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.resetExtraShown();
            }
        }
    }

    // 拓展按钮
    public void clearAiExtraState(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.setAiExtraState(CommonDocEditItemView.ExtraState.AI_EXTRA_NONE);
            }
        }
    }

    /**
     * 必填按钮
     */
    public void resetRequireShown(CommonDocEditItemView... view) {
        for (CommonDocEditItemView v : view) {
            if (v != null) {
                v.resetRequireShown();
            }
        }
    }

    // 重置
    public void clearAiRequireState(CommonDocEditItemView... view) {
        for (CommonDocEditItemView v : view) {
            if (v != null) {
                v.setAiRequireState(CommonDocEditItemView.RequireState.AI_REQUIRE_NONE);
            }
        }
    }

    // 设置Enable
    public void setAiChangeEnabled(boolean enabled, CommonDocEditItemView... view) {
        for (CommonDocEditItemView v : view) {
            if (v != null) {
                v.setAiChangeEnabled(enabled);
            }
        }
    }

    /**
     * The call returns with no callback when offline or when a request is already running, so the
     * consumer is not always invoked. The new document is a "note" placed in the user's plain
     * folder.
     */
    @SuppressLint("CheckResult")
    public void createDoc(String name, Consumer<String> fid) {
        if (!isNetworkOnline()) {
            return;
        }
        if (creatingDoc) {
            showToastResource(R.string.str_processing_tip);
            return;
        }
        creatingDoc = true;
        VoDocCreateDto dto = new VoDocCreateDto();
        dto.parentFid = UserManager.getInstance().getPlainFolderFid();
        dto.docType = "note";
        dto.spaceType = 1;
        // The placeholder returned by getEditContentOrDefault is not used as a name, so a form
        // left empty creates an unnamed document.
        if (StringUtils.isNotBlank(name) && !CommonUtils.isEqual(name, "无")) {
            dto.name = name;
        }
        Observer<BaseDto> createObserver = observer -> handleCreateResult(fid, observer);
        createDocRepo.createDoc(dto).observe(getViewLifecycleOwner(), createObserver);
    }


    /**
     * Builds the fixed prefix, the count in the font2_color_normal color and the fixed suffix; for
     * s = 10, only the "10" is colored.
     */
    public final CharSequence buildTrialTip(int s) {
        SpannableStringBuilder str = new SpannableStringBuilder("");
        SpannableString left = new SpannableString("普通用户可免费试用");
        SpannableString value = new SpannableString(s + "");
        value.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.font2_color_normal)), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString right = new SpannableString("次");
        str.append(left);
        str.append(value);
        str.append(right);
        return str;
    }

    /**
     * The three switch getters return null unless a subclass overrides them, and every caller
     * skips its switch updates on null.
     */
    public CommonDocSwitchItemView getDeepSeekSwitchView() {
        return null;
    }


    public CommonDocSwitchItemView getAdvanceSwitchView() {
        return null;
    }

    public CommonDocSwitchItemView getNetSearchSwitchView() {
        return null;
    }

    // 默认文字
    public String getEditContentOrDefault(CommonDocEditItemView view) {
        // A blank or whitespace-only field yields the same placeholder that createDoc treats as
        // having no name.
        String content = view.getEditContent();
        if (StringUtils.isNotBlank(content)) {
            return content;
        }
        return "无";
    }

    public final void refreshUserInfo() {
        if (userViewModel != null) {
            userViewModel.fetchUserInfo();
        }
    }

    /**
     * Picks which limits refreshUsageStates checks: true, the default, checks only advanced mode;
     * false checks net search and deep reasoning.
     */
    public boolean allowsCreate() {
        return true;
    }

    public final boolean isNetSearchAndDeepSeekRestricted() {
        return !isPendingVisible && deepSeekRestricted && netSearchRestricted;
    }

    public final boolean isDeepSeekRestricted() {
        return !isPendingVisible && deepSeekRestricted;
    }

    public final boolean isAdvanceRestricted() {
        return !isPendingVisible && advanceRestricted;
    }

    public final boolean isNetSearchRestricted() {
        return !isPendingVisible && netSearchRestricted;
    }

    public boolean isSwitchEnabled() {
        return false;
    }

    /**
     * The toast shows only when showHint is true; the VIP page opens in both cases.
     */
    public final void showFreeLimitDialog(boolean showHint) {
        if (showHint) {
            showToast("免费次数已用完，开通会员享无限次使用");
        }
        openVipPage();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the saved net-search and deep-reasoning limits for this user before any server
        // response, so the switches start locked if a limit was hit earlier.
        Long uid = UserManager.getInstance().getUid();
        netSearchRestricted = PrefsStore.getDefault().getBoolean("key_sp_time_net_search_" + uid, false);
        deepSeekRestricted = PrefsStore.getDefault().getBoolean("key_sp_time_deep_seek_" + uid, false);
        usageViewModel.deepSearchUsage.observe(getViewLifecycleOwner(), v -> onNetSearchUsage(uid, v));
        usageViewModel.reasoningUsage.observe(getViewLifecycleOwner(), v -> onDeepSeekUsage(uid, v));
        usageViewModel.advancedModeUsage.observe(getViewLifecycleOwner(), v -> onAdvanceModelUsage(uid, v));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the VIP status from prefs so the isXRestricted checks give the right answer before
        // user info is fetched.
        isPendingVisible = PrefsStore.getDefault().getBoolean("key_sp_user_vip_or_svip", false);
        this.createDocRepo = createViewModelProvider().get(FsOptViewModel.class);
        this.dataRepo = createViewModelProvider().get(LoginViewModel.class);
        // usageViewModel must be set here, since onActivityCreated observes its streams straight
        // away.
        this.usageViewModel = getViewModel(SparkViewModel.class);
        this.userViewModel = createViewModelProvider().get(UserViewModel.class);
    }

    @Override
    public void onDestroy() {
        EventEmitter.instance.off("key_event_ai_gen_done", aiGenDoneListener);
        EventEmitter.instance.off("key_event_login_update", loginUpdateListener);
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipText = view.findViewById(R.id.tv_advance_vip_tip);
        scrollView = view.findViewById(R.id.nsv_fl_container);
        if (tipText != null) {
            tipText.setOnClickListener(v -> onAdvanceTipClick(v));
        }
        if (scrollView != null) {
            // Only the scroll view's first child gets the touch listener; this assumes the
            // NestedScrollView has a child, as NestedScrollView allows only one.
            containerChild = scrollView.getChildAt(0);
            containerChild.setOnTouchListener((v, event) -> onChildTouch(v, event));
        }
    }

    /**
     * Strips leading '#' characters and the spaces after them, then a leading copy of the keyword optionally followed by
     * ':', '|' or '：' and one newline. For "## Title：\nbody" with keyword "Title" this gives
     * "body".
     */
    public String replaceKeyword(String markdown, String keyword) {
        logDebug("replaceKeyword keyword:", keyword);
        if (StringUtils.isNotBlank(keyword)) {
            // Without MULTILINE, ^ matches only the start of the whole input, so both patterns act
            // only on the first line; Pattern.quote makes regex characters in the keyword match
            // literally.
            Pattern pp = Pattern.compile("^#*[ \\t]*");
            markdown = pp.matcher(markdown).replaceAll("");
            Pattern ppValue = Pattern.compile("^" + Pattern.quote(keyword) + "([:|：])?(\n)?");
            Matcher matcher = ppValue.matcher(markdown);
            markdown = matcher.replaceAll("");
        }
        return markdown;
    }

    /**
     * VIP users skip the check. A limit already known only redraws the tip; otherwise usage is
     * fetched, and the result arrives through onAdvanceModelUsage.
     */
    public void refreshAdvanceState() {
        if (isPendingVisible) {
            return;
        }
        if (advanceRestricted) {
            refreshAdvanceTip();
        } else {
            usageViewModel.loadAdvancedModeUsage();
        }
    }

    public void refreshDeepSeekState() {
        if (isPendingVisible) {
            return;
        }
        if (deepSeekRestricted) {
            refreshTips();
        } else {
            usageViewModel.loadReasoningUsage();
        }
    }

    public void refreshNetSearchState() {
        if (isPendingVisible) {
            return;
        }
        if (netSearchRestricted) {
            refreshTips();
        } else {
            usageViewModel.loadDeepSearchUsage();
        }
    }

    /**
     * For example, a subclass that returns false from allowsCreate refreshes net search and deep
     * reasoning, each of which either redraws the tips from a known limit or asks the server
     * again.
     */
    public final void refreshUsageStates() {
        if (!isFragmentAlive()) {
            return;
        }
        if (!allowsCreate()) {
            refreshNetSearchState();
            refreshDeepSeekState();
        } else {
            refreshAdvanceState();
        }
    }

    /**
     * Same flow as restrictNetSearch, for the deep-reasoning switch and its own analytics event.
     */
    public final void restrictDeepSeek(boolean needTip) {
        if (isDeepSeekRestricted()) {
            CommonDocSwitchItemView deep = getDeepSeekSwitchView();
            if (deep != null) {
                deep.setSwitchChecked(false);
            }
            showFreeLimitDialog(needTip);
            Analytics.trackEventSimple("str_event_vip_enter_deep_seek_restricted", R.string.str_event_vip_enter_deep_seek_restricted, "1.0.0");
        }
    }
}
