/*
 * Collects the details for an invitation document on two pages and launches its generation. The
 * first page holds the required fields (the public/private choice, theme and guests); the second
 * holds optional fields, including plan and reason, whose text can be filled by AI. The
 * requireMode LiveData picks the page: clicking the edit container flips it, and back or the
 * toolbar returns it to the required page. Generating checks login, creates a document, stores the
 * filled ExtraParams in ParamsContentBinder and opens ShowContentActivity with the topic,
 * sub-topic and document id. AI requests for plan or reason go through usageViewModel, and
 * lastItemId records which item the current request is for.
 */
package app.createdoc.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.DocParamsBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementWithSubTopicDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;
import com.iflytek.sparkdoc.home.views.LinearTextView;

import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.DateTimeUtils;
import app.session.UserManager;
import app.util.StringUtils;
import com.blankj.utilcode.util.KeyboardUtils;

import java.util.Arrays;

/**
 * Fragment for creating an invitation document.
 */
public class CreateDocInviteFragment extends DocEditFragment {

    /**
     * Public/private choice; the text of the checked radio becomes visibility.
     */
    public RadioGroup inviteTypeGroup;
    public CommonDocEditItemView themeItem;
    public LinearTextView titlePreContainer;
    public CommonDocEditItemView guestItem;
    public CommonDocEditItemView timeItem;
    public CommonDocEditItemView placeItem;
    public CommonDocEditItemView roleItem;
    public CommonDocEditItemView planItem;
    public CommonDocEditItemView reasonItem;
    public TextView violateTip;
    @Nullable public TextView genButton;
    public LinearLayout requireContainer;
    public View otherContainer;

    /**
     * True while the required-fields page is shown and false on the optional page;
     * updateRequireMode observes it and switches the containers, toolbar icon and hint.
     */
    public MutableLiveData<Boolean> requireMode = new MutableLiveData<>(true);
    /**
     * Holds the checked radio's text; it is compared with "对私" to choose sub-topic "2", and any
     * other value gives "1".
     */
    public String visibility = "对公";

    /**
     * View id of the item whose AI content was last requested; regenerateCurrent reads it when the
     * request is sent, and applyAiContent sets it back to -1.
     */
    public int lastItemId;

    /**
     * Shared by the theme and guest edit listeners, the edit container and the generate button; it
     * routes each view's id to onItemClicked.
     */
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener =
            this::onViewClicked;
    /**
     * Installed on the plan and reason items; a change there records the item and requests new AI
     * content.
     */
    @SuppressLint("NonConstantResourceId")
    public final CommonDocEditItemView.AiChangeListener aiChangeListener =
            this::onItemAiChanged;
    public final CommonDocEditItemView.AiHelpListener editListener =
            (e) -> onItemEdited(e);

    public CreateDocInviteFragment() {
        // Required empty public constructor
    }

    /**
     * The empty Bundle makes getArguments non-null, so onViewCreated always checks a radio, the
     * first one by default.
     */
    public static CreateDocInviteFragment newInstance() {
        final Bundle args = new Bundle();
        final CreateDocInviteFragment fragment = new CreateDocInviteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_create_doc_invite, container, false);

        inviteTypeGroup = root.findViewById(R.id.rg_invite_type);
        // Logged on creation because the initial visibility is the public one.
        Analytics.trackEventSimple("str_event_invite_public", R.string.str_event_invite_public, "1.0.0");
        inviteTypeGroup.setOnCheckedChangeListener((group, checkId) -> {
            onInviteTypeChanged(group, checkId);
        });

        themeItem = root.findViewById(R.id.dev_invite_theme);
        titlePreContainer = root.findViewById(R.id.ltv_invite_title_pre_container);
        // Fills the title-prefix chips from a string array; clicking a chip goes to
        // onTitlePreClicked.
        titlePreContainer.setTextsId(R.array.array_texts_invite_pre);
        titlePreContainer.setClickListener(v -> {
            onTitlePreClicked(v);
        });
        guestItem = root.findViewById(R.id.dev_invite_guest);
        // Edits to theme or guest go to onItemClicked with the item's id, which re-runs
        // checkGenEnable.
        bindEditListeners(themeItem, guestItem);
        timeItem = root.findViewById(R.id.dev_invite_time);
        // The time placeholder shows an example built from today's date.
        timeItem.setPlaceholder("例：" + DateTimeUtils.todayDateText() + " 上午10点");
        placeItem = root.findViewById(R.id.dev_invite_place);
        roleItem = root.findViewById(R.id.dev_invite_role);
        planItem = root.findViewById(R.id.dev_invite_plan);
        reasonItem = root.findViewById(R.id.dev_invite_reason);
        violateTip = root.findViewById(R.id.tv_violate_tip);
        requireContainer = root.findViewById(R.id.ll_require_container);
        otherContainer = root.findViewById(R.id.il_other_container);
        // Only plan and reason get the AI change listener.
        bindAiListeners(planItem, reasonItem);

        // The edit container switches pages and the generate button starts generation; both go
        // through clickListener.
        View genContainer = root.findViewById(R.id.ll_doc_edit_container);
        hintText = root.findViewById(R.id.tv_common_edit);
        arrowIcon = root.findViewById(R.id.iv_common_edit);
        bindClickListeners(genContainer);
        genButton = root.findViewById(R.id.tv_common_gen);
        bindClickListeners(genButton);
        // Generation stays disabled until checkGenEnable finds theme, guest and visibility
        // non-empty.
        setGenEnabled(false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view's lifecycle, so each new view gets mode callbacks.
        requireMode.observe(getViewLifecycleOwner(), this::updateRequireMode);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "subTopicType" defaults to 1, and any other value checks the second radio;
            // checking fires onInviteTypeChanged, which sets visibility.
            int type = arguments.getInt("subTopicType", 1);
            if (type == 1) {
                inviteTypeGroup.check(R.id.rb_invite_type1);
            } else {
                inviteTypeGroup.check(R.id.rb_invite_type2);
            }
        }

        // Parameters handed over through the binder singleton are applied to the fields and then
        // cleared, so they fill the form once.
        final DocParamsBinder binder = DocParamsBinder.getInstance();
        final String title = binder.getTitle();
        final ExtraParams extraParams = binder.getExtraParams();

        fillParams(title, extraParams);
        binder.clearParams();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the tip to match the initial required page.
        setViolateTipVisible(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast requires CreateDocActivity as host; any other activity throws
        // ClassCastException here.
        CreateDocActivity cda = (CreateDocActivity) getActivity();
        // Reinstalled on each start so that toolbar back clicks reach this fragment's page logic.
        cda.toolBar.setOnToolBarClickListener(v -> onToolbarBack(cda, v));
    }

    @Override
    public void onResume() {
        super.onResume();

        CreateDocActivity cda = (CreateDocActivity) getActivity();
        // Close icon on the required page and back arrow on the optional page, the same choice
        // updateRequireMode makes.
        if (requireMode.getValue()) {
            cda.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
        } else {
            cda.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    @Override
    public void onDestroyView() {
        // Observers registered with the view as owner are removed here, so updateRequireMode
        // does not run against a destroyed view.
        if (requireMode != null) {
            requireMode.removeObservers(getViewLifecycleOwner());
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Text watchers are removed from all seven items.
        removeTextWatchers(guestItem, themeItem);
        removeTextWatchers(placeItem, timeItem, roleItem);
        removeTextWatchers(reasonItem, planItem);

        super.onDestroy();
    }

    private void onViewClicked(View v) {
        final int id = v.getId();
        onItemClicked(id);
    }

    /**
     * Id -1 comes from onInviteTypeChanged and only rechecks enablement; the container id switches
     * pages after validation; the generate id starts generation after login; other ids do nothing.
     */
    public final void onItemClicked(int id) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        boolean valid = false;

        switch (id) {
            case -1:
            case R.id.dev_invite_theme:
            case R.id.dev_invite_guest:
                checkGenEnable();
                break;
            case R.id.ll_doc_edit_container:
                // Uses the same three non-empty checks as checkGenEnable; the page switch is
                // refused with a toast when any of them fails.
                valid = StringUtils.isNotEmpty(visibility) &&
                        StringUtils.isNotEmpty(guestItem.getEditContent()) &&
                        StringUtils.isNotEmpty(themeItem.getEditContent());
                // Focus is cleared and the keyboard hidden before the page changes.
                View focused = activity.getCurrentFocus();
                if (focused instanceof EditText) {
                    focused.clearFocus();
                    hideKeyboard();
                }
                if (valid) {
                    // Flipping the value makes the observer update the views; the value starts as
                    // true, so the unboxing gets a value.
                    Boolean curMode = requireMode.getValue();
                    requireMode.setValue(!curMode);
                } else {
                    showToast(getStringSafe(R.string.str_require_info_tip));
                }
                break;
            case R.id.tv_common_gen:
                focused = activity.getCurrentFocus();
                if (focused instanceof  EditText) {
                    focused.clearFocus();
                    hideKeyboard();
                }
                // On the optional page, pending AI requests are cancelled and the plan and reason
                // AI state is reset before generating.
                if (!requireMode.getValue()) {
                    refreshState();
                }
                // Generation runs only after the login check passes, and scheduleGenerate delays
                // it by 100 ms.
                UserManager.getInstance().checkLoginThen(activity,
                        () -> scheduleGenerate());
                break;
        }
    }

    /**
     * Called when plan or reason asks for AI content; value is passed as the regenerate flag of
     * the request.
     */
    private void onItemAiChanged(CommonDocEditItemView item, boolean value) {
        final int id = item.getId();
        if (id == R.id.dev_invite_reason) {
            Analytics.trackEventSimple("str_event_invite_extra_reason_change",
                    R.string.str_event_invite_extra_reason_change, "1.0.0");
        } else if (id == R.id.dev_invite_plan) {
            Analytics.trackEventSimple("str_event_invite_extra_arrangement_change",
                    R.string.str_event_invite_extra_arrangement_change, "1.0.0");
        }

        // Recorded before the login check so regenerateCurrent knows which item to fill.
        lastItemId = id;

        scheduleRegenerate(value);
    }

    public static void onItemEdited(CommonDocEditItemView item) {

    }

    /**
     * The plan and reason AI state is reset because AI content for them depends on the
     * public/private type.
     */
    private void onInviteTypeChanged(RadioGroup group, int checkId) {
        final RadioButton radio = group.findViewById(checkId);
        onItemClicked(-1);
        visibility = radio.getText().toString();
        refreshState();
        unlockPlanReason();
        resetExtraShown(planItem, reasonItem);
        if ("对私".equals(visibility)) {
            Analytics.trackEventSimple("str_event_invite_private", R.string.str_event_invite_private, "1.0.0");
        } else {
            Analytics.trackEventSimple("str_event_invite_public", R.string.str_event_invite_public, "1.0.0");
        }
    }

    /**
     * For a preset "Meeting X invite", every "X" is removed, giving "Meeting  invite", and the
     * cursor goes to index 8, where the first X was; without an X the cursor goes to the end.
     * Clicking a preset that equals the current theme does nothing.
     */
    private void onTitlePreClicked(View v) {
        final TextView titleView = (TextView) v;
        if (titleView != null) {
            final String pre = titleView.getText().toString();
            if (TextUtils.equals(themeItem.getEditContent(), pre)) {
                return;
            }
            final String title = pre.replace("X", "");
            final int xIndex = pre.indexOf("X");
            final int place = xIndex == -1 ? title.length() : xIndex;

            themeItem.setEditContent(title);
            themeItem.requestEditFocus();
            themeItem.setEditSelection(place);
            Analytics.trackEventByName("str_event_invite_pre_title_click", pre, "1.0.0", null);
            // The keyboard is shown 200 ms later, after the edit field has taken focus.
            postDelayed(KeyboardUtils::showSoftInput, 200);
        }
    }

    /**
     * Returns true when the back button was handled. On the required page the activity's back is
     * called; on the optional page the form returns to the required page.
     */
    private boolean onToolbarBack(CreateDocActivity cda, View v) {
        final int id = v.getId();
        if (id == R.id.btn_bar_back) {
            if (requireMode.getValue()) {
                Analytics.trackEventSimple("str_event_invite_exit", R.string.str_event_invite_exit, "1.0.0");
                cda.onBackPressed();
            } else {
                Analytics.trackEventSimple("str_event_invite_extra_back", R.string.str_event_invite_extra_back, "1.0.0");
                requireMode.setValue(true);
            }
            return true;
        }
        return false;
    }

    /**
     * The superclass is asked first. On the optional page, back returns to the required page and
     * counts as handled; on the required page it returns false so the activity handles back
     * itself.
     */
    @Override
    public boolean onBackPressedHandled() {
        if (super.onBackPressedHandled()) {
            return true;
        } else if (!requireMode.getValue()) {
            Analytics.trackEventSimple("str_event_invite_extra_back", R.string.str_event_invite_extra_back, "1.0.0");
            requireMode.setValue(true);
        } else {
            Analytics.trackEventSimple("str_event_invite_exit", R.string.str_event_invite_exit, "1.0.0");
            return false;
        }

        return true;
    }

    /**
     * Hiding uses invisibleViews, so the tip keeps its space in the layout.
     */
    public final void setViolateTipVisible(boolean visible) {
        if (visible) {
            showViews(violateTip);
        } else {
            invisibleViews(violateTip);
        }
    }

    @Override
    public String getPageName() {
        return "CreateDocInviteFragment";
    }

    @Override
    public boolean allowsCreate() {
        return false;
    }

    /**
     * Runs on every requireMode change: it sets the toggle hint, tip, toolbar icon and visible
     * container, then calls refreshState, which cancels pending AI requests and clears the plan
     * and reason AI state.
     */
    private void updateRequireMode(Boolean yes) {
        hintText.setText(yes ?
                R.string.str_doc_gen_edit_complex : R.string.str_doc_gen_edit_require);
        CreateDocActivity cda = (CreateDocActivity) getActivity();
        setViolateTipVisible(yes);
        if (yes) {
            cda.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
            showViews(requireContainer);
            hideViews(otherContainer);
            Analytics.trackEventSimple("str_event_invite_require_modify",
                    R.string.str_event_invite_require_modify, "1.0.0");
        } else {
            cda.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
            // The scroll goes to the top when entering the optional page.
            scrollToTop();
            showViews(otherContainer);
            hideViews(requireContainer);
            Analytics.trackEventSimple("str_event_invite_extra_modify",
                    R.string.str_event_invite_extra_modify, "1.0.0");
        }
        refreshState();
    }

    public final void clearExtra() {
    }

    public final void enablePlanReason() {
        setAiChangeEnabled(true, planItem, reasonItem);
    }

    public final void unlockPlanReason() {
        setAiChangeEnabled(true, planItem, reasonItem);
    }

    public final void resetPlanReason() {
        clearAiExtraState(planItem, reasonItem);
    }

    /**
     * Pending topic requests are cancelled first; then the plan and reason items are re-enabled
     * and their AI extra state is cleared.
     */
    public final void refreshState() {
        cancelPendingRequest();
        enablePlanReason();
        clearExtra();
        resetPlanReason();
    }

    /**
     * usageViewModel may be null, in which case there is nothing to cancel.
     */
    public final void cancelPendingRequest() {
        if (usageViewModel != null) {
            usageViewModel.cancelPendingTopicRequests();
        }
    }

    private void checkGenEnable() {
        final boolean valid = StringUtils.isNotEmpty(themeItem.getEditContent()) &&
                StringUtils.isNotEmpty(guestItem.getEditContent()) &&
                StringUtils.isNotEmpty(visibility);

        setGenEnabled(valid);
    }

    /**
     * Each view is null-checked because this may be called before all of the views are found.
     */
    public final void setGenEnabled(boolean enabled) {
        if (genButton != null) {
            genButton.setEnabled(enabled);
        }
        if (hintText != null) {
            hintText.setEnabled(enabled);
        }
        if (arrowIcon != null) {
            arrowIcon.setEnabled(enabled);
        }
    }

    /**
     * Null entries are skipped in this and the next two binders.
     */
    public final void bindAiListeners(CommonDocEditItemView...aiView) {
        for (CommonDocEditItemView view : aiView) {
            if (view != null) {
                view.setItemOnAIDocChangeListener(aiChangeListener);
            }
        }
    }

    public final void bindEditListeners(CommonDocEditItemView...editView) {
        for (CommonDocEditItemView view : editView) {
            if (view != null) {
                view.setOnItemEditListener(clickListener);
            }
        }
    }

    public final void bindClickListeners(View...view) {
        for (View v : view) {
            if (v != null) {
                v.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Copies the extra params onto the fields: intiator goes to role, date to time, venue to place
     * and arrangement to plan. Nothing is filled when params is null.
     */
    public final void fillParams(@NonNull String xTitle, @Nullable ExtraParams params) {
        if (params == null) {
            return;
        }
        themeItem.setTextWithFlag(params.theme, true);
        reasonItem.setTextWithFlag(params.reason, true);
        placeItem.setTextWithFlag(params.venue, true);
        guestItem.setTextWithFlag(params.invitee, true);
        roleItem.setTextWithFlag(params.intiator, true);
        timeItem.setTextWithFlag(params.date, true);
        planItem.setTextWithFlag(params.arrangement, true);
    }

    private void scheduleGenerate() {
        postDelayed(() -> generateContent(), 100);
    }

    /**
     * Both type strings are parsed with Integer.parseInt, so they must be numeric; callers pass
     * "7" and "1" or "2".
     */
    public final RequestParamElementWithSubTopicDto
    buildRequestDto(ExtraParams params, String topicType, String subTopicType) {
        RequestParamElementWithSubTopicDto dto = new RequestParamElementWithSubTopicDto();
        dto.title = params.title;
        dto.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        dto.topicType = Integer.parseInt(topicType);
        dto.subTopicType = Integer.parseInt(subTopicType);
        dto.extraParams = params;
        return dto;
    }

    public final void generateContent() {
        Analytics.trackEventSimple("str_event_invite_gen_content", R.string.str_event_invite_gen_content, "1.0.0");

        // Private gives sub-topic "2", and every other visibility gives "1".
        final String subtopic = "对私".equals(visibility) ? "2" : "1";
        final ExtraParams params = new ExtraParams();
        final String theme = themeItem.getEditContent();
        final String invitee = guestItem.getEditContent();

        // The title is fixed; only theme and invitee are sent as they were typed.
        params.title = "无";
        params.theme = theme;
        params.invitee = invitee;
        final String date = timeItem.getEditContent();
        final String intiator = roleItem.getEditContent();
        final String venue = placeItem.getEditContent();
        final String arrangement = planItem.getEditContent();
        final String reason = reasonItem.getEditContent();
        // empty optional fields are sent as "无"
        final String finalDate = date.isEmpty() ? "无" : date;
        final String finalIntiator = intiator.isEmpty() ? "无" : intiator;
        final String finalVenue = venue.isEmpty() ? "无" : venue;
        final String finalArrangement = arrangement.isEmpty() ? "无" : arrangement;
        final String finalReason = reason.isEmpty() ? "无" : reason;
        params.date = finalDate;
        params.intiator = finalIntiator;
        params.venue = finalVenue;
        params.arrangement = finalArrangement;
        params.reason = finalReason;

        // Keywords drop empty entries, so theme "Party" with an empty invitee gives ["Party"]. The
        // contents are never empty after the "无" substitution, so all five are kept.
        String[] keywords = {theme, invitee};
        String[] contents = {finalDate, finalIntiator, finalVenue, finalArrangement, finalReason};
        String[] nonEmptyKeywords = Arrays.stream(keywords)
                .filter(k -> isNotEmptyString(k))
                .toArray(length -> newStringArray(length));
        String[] nonEmptyContents = Arrays.stream(contents)
                .filter(k -> isNotEmptyText(k))
                .toArray(length -> newTextArray(length));

        // cancel pending request status manually
        cancelPendingRequest();
        // The checks run after the 100 ms delay and the login step, because by then the fragment
        // or its activity may be gone.
        if (!isFragmentAlive()) {
            return;
        }
        final FragmentActivity ctx = getActivity();
        if (ctx == null) {
            return;
        }

        // Creates the document and opens the result with topic "7" once the callback supplies the
        // document id.
        createDoc(params.title, (fid) ->
                startShowContent(nonEmptyKeywords, nonEmptyContents,
                        params, "7", subtopic, ctx, fid));
    }

    /**
     * The request carries only theme and invitee plus the target element name from getPresetLabel.
     * An id with no matching item view ends it before any state changes.
     */
    public final void requestExtraContent(int id, boolean regenerate) {
        final ExtraParams params = new ExtraParams();
        final String theme = themeItem.getEditContent();
        final String invitee = guestItem.getEditContent();
        params.theme = theme;
        params.invitee = invitee;
        final String subTopicType = "对私".equals(visibility) ? "2" : "1";
        final RequestParamElementWithSubTopicDto dto =
                buildRequestDto(params, "7", subTopicType);
        dto.regenerate = regenerate;
        final Pair<String, String> pair = getPresetLabel(id);
        if (pair != null) {
            dto.targetElementName = pair.second;
        }
        final View parent = requireView();
        final CommonDocEditItemView view = parent.findViewById(id);
        if (view == null) {
            return;
        }
        // The item is put in its AI start state before the fetch; the result is observed with the
        // view's lifecycle and applied by applyAiResult.
        view.setAiExtraState(CommonDocEditItemView.ExtraState.AI_EXTRA_START);
        usageViewModel.fetchSubTopicContent(dto)
                .observe(getViewLifecycleOwner(), (s) -> applyAiResult(id, view, s));
    }

    private void applyAiResult(int id, CommonDocEditItemView view, String s) {
        applyAiContent(id, s, view);
    }

    /**
     * A null or empty result becomes "". The item's preset label is passed to replaceKeyword, and
     * after the text is set, AI changes are re-enabled and lastItemId goes back to -1.
     */
    public final void applyAiContent(int id, @Nullable String extraContent,
                                CommonDocEditItemView aiView) {
        if (StringUtils.isEmpty(extraContent)) {
            extraContent = "";
        }
        logDebug("extraContentFunc", extraContent);
        Pair<String, String> pair = getPresetLabel(id);
        String label = pair == null ? "" : pair.first;

        String value = replaceKeyword(extraContent, label);

        aiView.setAiExtraContent(value);
        setAiChangeEnabled(true, aiView);
        lastItemId = -1;
    }

    /**
     * Focus is cleared and the keyboard hidden before the login check; regenerateCurrent reads
     * lastItemId when the check completes.
     */
    public final void scheduleRegenerate(boolean yes) {
        final FragmentActivity ctx = getActivity();
        if (ctx == null) {
            return;
        }
        View focused = ctx.getCurrentFocus();
        if (focused instanceof EditText) {
            focused.clearFocus();
            hideKeyboard();
        }
        UserManager.getInstance()
                .checkLoginThen(ctx, () -> regenerateCurrent(yes));
    }

    private void regenerateCurrent(boolean newTry) {
        requestExtraContent(lastItemId, newTry);
    }

    /**
     * Used as the keyword filter in generateContent; a null string would throw here.
     */
    public static boolean isNotEmptyString(String s) {
        return s.length() > 0;
    }

    /**
     * Array generator for the filtered keywords.
     */
    public static String[] newStringArray(int length) {
        return new String[length];
    }

    /**
     * Filter for the content entries in generateContent.
     */
    public static boolean isNotEmptyText(String s) {
        return s.length() > 0;
    }

    public static String[] newTextArray(int length) {
        return new String[length];
    }

    /**
     * For reason and plan, first is the label passed to replaceKeyword and second is the element
     * name sent as targetElementName; every other id gives null.
     */
    public final Pair<String, String> getPresetLabel(int id) {
        Pair<String, String> pair = null;
        if (id == R.id.dev_invite_reason) {
            pair = new Pair<>("邀请缘由", "invitation_reason");
        } else if (id == R.id.dev_invite_plan) {
            pair = new Pair<>("具体安排", "event_arrangement");
        }

        return pair;
    }

    /**
     * Does nothing when fid is empty. The keywords, contents and params travel through the
     * ParamsContentBinder singleton; the intent carries only the title, topic, sub-topic and fid.
     */
    private void startShowContent(@NonNull String[] keywords,
                                  @Nullable String[] contents,
                                  @NonNull ExtraParams extraParams,
                                  @NonNull String topicType, @NonNull String subTopicType,
                                  @NonNull FragmentActivity context,
                                  @Nullable String fid) {
        if (StringUtils.isNotEmpty(fid)) {
            final Intent intent = new Intent(requireContext(), ShowContentActivity.class);
            final Bundle b = new Bundle();

            b.putString("title", getStringSafe(R.string.str_invite));

            // save params
            ParamsContentBinder.getInstance().bindParams(keywords, contents, extraParams);
            b.putString("topic", topicType);
            b.putString("sub_topic", subTopicType);
            b.putString("fid", fid);
            intent.putExtras(b);
            ActivityTransitionUtils.startActivityWithAnimation(context, intent);
        }
    }
}
