/*
 * Drives a form for creating a work-method document in one of three variants, each with its own
 * required fields and optional extra fields. The chosen variant is a display label kept in
 * workMethodType. It is persisted in preferences and compared against resource strings wherever a
 * branch depends on it. requireModeState switches the screen between the required-fields container
 * (true) and the extra-fields container (false); its observer swaps containers, toolbar icon and
 * hint, and resets AI state. Per-field AI fills go through requestAiContent (required fields) or
 * requestAiExtra (extra fields), which hand results to RequireParamsCallback or
 * ExtraParamsCallback. Generation gathers every field and opens either the plain content screen
 * or, with the advanced switch on, the intelligent screen after a document is created.
 */
package app.createdoc.report;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.DocParamsBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsIntelligentOutlineBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.enums.ContentTopicType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.function.intelligent.activity.IntelligentActivity;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;
import com.iflytek.sparkdoc.home.views.CommonDocSwitchItemView;
import com.iflytek.sparkdoc.home.views.LinearTextView;

import app.util.PrefsStore;
import app.util.StringUtils;

import com.blankj.utilcode.util.KeyboardUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import app.session.UserManager;

import app.util.ActivityTransitionUtils;
import app.util.Analytics;

/**
 * Several members used here, such as hintText, arrowIcon, usageViewModel, netSearchOn, advanceOn
 * and the show/hide helpers, come from DocEditFragment.
 */
public final class CreateDocWorkMethodFragment extends DocEditFragment {
    /**
     * Single shared factory; the null argument picks the marker constructor, which just delegates
     * to the no-argument one.
     */
    public static final Factory FACTORY = new Factory(null);
    public TextView genButton;
    public TextView violateTip;
    /**
     * Display label of the current variant, compared against str_work_method_type1..3. onCreate
     * loads it from preferences (type1 label when absent), initTypeSelector may override it from
     * arguments, and onTypeSelected replaces it.
     */
    public String workMethodType;
    /**
     * True shows required fields, false shows extra fields. It starts true, so the first dispatch
     * after onStart shows required mode. The toolbar back handler and handleActionClick call
     * checkNotNull on its value, and the shown code only ever sets booleans.
     */
    public MutableLiveData<Boolean> requireModeState = new MutableLiveData<>(Boolean.TRUE);
    public CommonDocSwitchItemView netSwitch;
    public CommonDocSwitchItemView intelligentSwitch;
    public CommonDocSwitchItemView deepSeekSwitch;
    public LinearLayout requireContainer;
    public View otherContainer;
    public LinearTextView titlePreContainer;
    /**
     * Id of the extra field whose AI change or help was last tapped. onAiChangeRefresh reads it,
     * and ExtraParamsCallback sets it back to -1 once a result is written.
     */
    public int selectedElementId;
    /**
     * Bound to the required fields; tapping help requests content with changeRequest false.
     */
    public final CommonDocEditItemView.AiHelpListener aiHelpListener = this::onRequireAiHelp;

    /**
     * Form fields. totalNeed, masterTask, masterPlan and activityTheme/Time/Content are the
     * required fields of the three variants; writeBg1, workNeed, workPath, protectMeasure,
     * writeBg2 and activityPurpose/Place/Part/WorkNeed are the extra fields.
     */
    public CommonDocEditItemView titleView, totalNeed, masterTask, writeBg1, workNeed, workPath, protectMeasure,
            masterPlan, writeBg2, activityTheme, activityTime, activityContent, activityPurpose, activityPlace,
            activityPart, activityWorkNeed;
    /**
     * Routes clicks from the title, the required fields, the edit container and the generate
     * button into handleActionClick by view id.
     */
    public final View.OnClickListener onItemEditListener = this::onItemClick;
    /**
     * Bound only to the extra fields. useAi only picks which analytics event is logged (change
     * versus help); both paths record the field id in selectedElementId and call onAiChangeRefresh
     * with useAi as the regenerate flag.
     */
    @SuppressLint("NonConstantResourceId")
    public final CommonDocEditItemView.AiChangeListener aiChangeListener = ((v, useAi) -> {
        int vId = v.getId();
        String eventId = useAi ? "str_event_work_method_ai_change" : "str_event_work_method_ai_help";
        Analytics.trackEventWithProperty(eventId, useAi ?
                        R.string.str_event_work_method_ai_change : R.string.str_event_work_method_ai_help,
                "1.0.0", v.getNameTag());
        // Must be set before onAiChangeRefresh, which reads the id from this field rather than
        // from v.
        selectedElementId = vId;
        onAiChangeRefresh(useAi);
    });

    /**
     * Bound to the required fields, not the extra ones. It always asks requestAiContent for
     * regenerated content (changeRequest true) for the tapped field.
     */
    public final CommonDocEditItemView.AiChangeListener aiExtraChangeListener = ((v, useAi) -> {
        Analytics.trackEventWithProperty("str_event_work_method_require_ai_change", R.string.str_event_work_method_require_ai_change,
                "1.0.0", v.getNameTag());
        requestAiContent(v, true);
    });

    /**
     * Clears AI extra state on every extra field of all three variants, not only the visible ones.
     */
    public final void clearExtraFields() {
        clearAiExtraState(writeBg1, workNeed, workPath, protectMeasure);
        clearAiExtraState(writeBg2);
        clearAiExtraState(activityPurpose, activityPlace, activityPart, activityWorkNeed);
    }

    public final void resetExtraFieldsShown() {
        resetExtraShown(writeBg1, workNeed, workPath, protectMeasure);
        resetExtraShown(writeBg2);
        resetExtraShown(activityPurpose, activityPlace, activityPart, activityWorkNeed);
    }

    /**
     * Re-enables AI change on all extra fields at once; ExtraParamsCallback re-enables only the
     * single field it has just filled.
     */
    public final void enableExtraAiChange() {
        setAiChangeEnabled(true, writeBg1, workNeed, workPath, protectMeasure, writeBg2,
                activityPurpose, activityPlace, activityPart, activityWorkNeed);
    }

    public final void resetRequireFieldsShown() {
        resetRequireShown(totalNeed, masterTask);
        resetRequireShown(masterPlan);
        resetRequireShown(activityTheme, activityTime, activityContent);
    }

    /**
     * Required-field counterpart of clearExtraFields, covering all three variants regardless of
     * which is shown.
     */
    public final void clearRequireFields() {
        clearAiRequireState(totalNeed, masterTask);
        clearAiRequireState(masterPlan);
        clearAiRequireState(activityTheme, activityTime, activityContent);
    }

    /**
     * Cancels pending topic requests (used by requestAiExtra) and sub-topic requests (used by
     * requestAiContent) on the view model; nothing happens while usageViewModel is still null.
     */
    public final void clearGenerating() {
        if (this.usageViewModel != null) {
            this.usageViewModel.cancelPendingTopicRequests();
            this.usageViewModel.cancelPendingSubTopicRequests();
        }
    }

    /**
     * Enables or disables the generate button together with the edit container's hint text and
     * arrow icon. Each view is null-checked, so this can run before onViewCreated has found them.
     */
    public final void setGenEnabled(boolean enabled) {
        if (genButton != null) genButton.setEnabled(enabled);
        if (hintText != null) hintText.setEnabled(enabled);
        if (arrowIcon != null) arrowIcon.setEnabled(enabled);
    }

    /**
     * Asks the AI for one extra field. Every field of the current variant is sent with its current
     * value, except the target, which is replaced with the placeholder "无". Example: in variant 1
     * with workPath as target, background, workRequirement and measures carry the user's text
     * while implementationStep is "无". Returns quietly if the id does not resolve to a field in
     * the view or there is no activity.
     */
    public final void requestAiExtra(int elementId, boolean changeRequest) {
        String wishTopicType = String.valueOf(ContentTopicType.WORK_METHOD_TOPIC_TYPE.getType());
        ExtraParams ep = new ExtraParams();
        String title = titleView != null ? titleView.getEditContent() : null;
        // requireView throws when the fragment has no view, so this may only run while the view
        // exists.
        final CommonDocEditItemView extraItemView = requireView().findViewById(elementId);
        if (extraItemView == null) return;
        ep.title = title;
        // These branches must stay in step with getEditItemsForType, updateTypeLayout and
        // generateContent; an unrecognised label sends only the title.
        if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type1))) {
            ep.totalRequirement = getEditContentOrDefault(totalNeed);
            ep.task = getEditContentOrDefault(masterTask);
            ep.background = getEditContentOrDefault(writeBg1);
            ep.workRequirement = getEditContentOrDefault(workNeed);
            ep.implementationStep = getEditContentOrDefault(workPath);
            ep.measures = getEditContentOrDefault(protectMeasure);
            // The target is blanked after all values are read, so it overrides the value copied
            // just above.
            if (Intrinsics.areEqual(extraItemView, writeBg1)) {
                ep.background = "无";
            } else if (Intrinsics.areEqual(extraItemView, workNeed)) {
                ep.workRequirement = "无";
            } else if (Intrinsics.areEqual(extraItemView, workPath)) {
                ep.implementationStep = "无";
            } else if (Intrinsics.areEqual(extraItemView, protectMeasure)) {
                ep.measures = "无";
            }
        } else if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type2))) {
            ep.plan = getEditContentOrDefault(masterPlan);
            ep.background = getEditContentOrDefault(writeBg2);
            if (Intrinsics.areEqual(extraItemView, writeBg2)) {
                ep.background = "无";
            }
        } else if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type3))) {
            ep.theme = getEditContentOrDefault(activityTheme);
            ep.time = getEditContentOrDefault(activityTime);
            ep.content = getEditContentOrDefault(activityContent);
            ep.objective = getEditContentOrDefault(activityPurpose);
            ep.place = getEditContentOrDefault(activityPlace);
            ep.participant = getEditContentOrDefault(activityPart);
            ep.requirements = getEditContentOrDefault(activityWorkNeed);
            if (Intrinsics.areEqual(extraItemView, activityPurpose)) {
                ep.objective = "无";
            } else if (Intrinsics.areEqual(extraItemView, activityPlace)) {
                ep.place = "无";
            } else if (Intrinsics.areEqual(extraItemView, activityPart)) {
                ep.participant = "无";
            } else if (Intrinsics.areEqual(extraItemView, activityWorkNeed)) {
                ep.requirements = "无";
            }
        }
        // The sub-topic number comes from workMethodType inside buildRequestDto, not from
        // elementId.
        final RequestParamElementDto request = buildRequestDto(ep, wishTopicType);
        request.regenerate = changeRequest;
        // The second element is the backend field name; an id unknown to getExtraElementInfo
        // leaves targetElementName unset.
        Pair<String, String> requestInfo = getExtraElementInfo(elementId);
        if (requestInfo != null) {
            request.targetElementName = requestInfo.second;
        }
        // Puts the field into its loading state before the login check; ExtraParamsCallback later
        // writes the content.
        extraItemView.setAiExtraState(CommonDocEditItemView.ExtraState.AI_EXTRA_START);
        FragmentActivity async = this.getActivity();
        if (async == null) return;
        final CreateDocWorkMethodFragment self = this;
        // The fetch only starts once the login check passes. The result is observed with the view
        // lifecycle owner, so observation ends when the view is destroyed.
        UserManager.getInstance().checkLoginThen(async, () -> {
            LiveData data = self.usageViewModel.fetchTopicParamContent(request);
            Function1 callback = new ExtraParamsCallback(self, elementId, extraItemView);
            data.observe(self.getViewLifecycleOwner(), (extraContent) -> invokeExtraCallback(callback, extraContent));
        });
    }

    /**
     * Regenerates the selected extra field only if selectedElementId maps to an extra element with
     * a non-blank backend name. A value of -1, or a required-field id, does nothing beyond hiding
     * the keyboard.
     */
    public final void onAiChangeRefresh(boolean changeRequest) {
        hideSoftInput(true);
        // 局部更新
        Pair<String, String> requestInfo = getExtraElementInfo(selectedElementId);
        String name = requestInfo != null ? requestInfo.second : null;
        if (StringUtils.isNotBlank(name)) {
            requestAiExtra(selectedElementId, changeRequest);
        }
    }

    public final void setViolateTipVisible(boolean visible) {
        if (visible) showViews(violateTip);
        else invisibleViews(violateTip);
    }

    /**
     * The bind helpers below skip null entries, so fields missing from the layout can be passed
     * without checks.
     */
    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) view.setOnClickListener(onItemEditListener);
        }
    }

    public final void bindChangeListeners(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) view.setItemOnAIDocChangeListener(aiChangeListener);
        }
    }

    public final void bindHelpListeners(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) view.setItemOnAIDocHelpListener(aiHelpListener);
        }
    }

    public final void bindItemEditListeners(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) view.setOnItemEditListener(onItemEditListener);
        }
    }

    public final void bindExtraChangeListeners(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) view.setItemOnAIDocChangeListener(aiExtraChangeListener);
        }
    }

    /**
     * Help on a required field: requests fresh content for it with changeRequest false.
     */
    private void onRequireAiHelp(CommonDocEditItemView v) {
        Analytics.trackEventWithProperty("str_event_work_method_require_ai_help", R.string.str_event_work_method_require_ai_help, "1.0.0", v.getNameTag());
        requestAiContent(v, false);
    }

    /**
     * Prefills the form from params parked in DocParamsBinder. Only the current variant's fields
     * are written, so params must match workMethodType to land anywhere. A null params leaves even
     * the title untouched.
     */
    public final void fillFromParams(String title, ExtraParams params) {
        if (params == null) return;
        // The true flag is passed to every field the same way; its effect lies inside
        // setTextWithFlag.
        if (titleView != null) titleView.setTextWithFlag(title, true);
        if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type1))) {
            if (totalNeed != null) totalNeed.setTextWithFlag(params.totalRequirement, true);
            if (masterTask != null) masterTask.setTextWithFlag(params.task, true);
            if (writeBg1 != null) writeBg1.setTextWithFlag(params.background, true);
            if (workNeed != null) workNeed.setTextWithFlag(params.workRequirement, true);
            if (workPath != null) workPath.setTextWithFlag(params.implementationStep, true);
            if (protectMeasure != null) protectMeasure.setTextWithFlag(params.measures, true);
        } else if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type2))) {
            if (masterPlan != null) masterPlan.setTextWithFlag(params.plan, true);
            if (writeBg2 != null) writeBg2.setTextWithFlag(params.background, true);
        } else if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type3))) {
            if (activityTheme != null) activityTheme.setTextWithFlag(params.theme, true);
            if (activityTime != null) activityTime.setTextWithFlag(params.time, true);
            if (activityContent != null) activityContent.setTextWithFlag(params.content, true);
            if (activityPurpose != null) activityPurpose.setTextWithFlag(params.objective, true);
            if (activityPlace != null) activityPlace.setTextWithFlag(params.place, true);
            if (activityPart != null) activityPart.setTextWithFlag(params.participant, true);
            if (activityWorkNeed != null) activityWorkNeed.setTextWithFlag(params.requirements, true);
        }
    }

    /**
     * Sets up the variant selector. A subTopicType argument other than -1 picks the label from the
     * type array, persists it and overrides the stored preference. The layout is then applied and
     * clicks on the selector go to onTypeSelected.
     */
    public final void initTypeSelector(View root) {
        LinearTextView typeView = root.findViewById(R.id.ltv_work_method_type);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // -1 is the default when the key is absent, which is the case for instances made by
            // newInstance.
            int subType = bundle.getInt("subTopicType", -1);
            if (subType != -1) {
                String[] texts = getResources().getStringArray(R.array.array_texts_work_method_type);
                // sub topic types 2 and 3 are listed in swapped order
                if (subType == 2) {
                    subType = 3;
                } else if (subType == 3) {
                    subType = 2;
                }
                // Indices are 1-based: subType 1 reads texts[0], 2 is turned into 3 and reads
                // texts[2], and 3 is turned into 2 and reads texts[1]. Any value outside 1 to the
                // array length throws ArrayIndexOutOfBoundsException.
                String typeStr = texts[subType - 1];
                PrefsStore.getDefault().putString("key_work_method_type_str", typeStr);
                workMethodType = typeStr;
            }
        }

        // Runs after workMethodType is settled, since every branch in updateTypeLayout compares
        // against it.
        updateTypeLayout();
        typeView.setSelectedStr(workMethodType);
        typeView.setClickListener(v -> onTypeSelected(this, v));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so the fields and workMethodType that fillFromParams relies on
        // are already set.
        super.onActivityCreated(savedInstanceState);
        // Starts visible, matching requireModeState's initial true.
        setViolateTipVisible(true);
        observeData();
        DocParamsBinder binder = DocParamsBinder.getInstance();
        String title = binder.getTitle();
        ExtraParams params = binder.getExtraParams();
        fillFromParams(title, params);
        // The binder is cleared right after reading, so its values are applied once per read.
        binder.clearParams();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the persisted variant before any view exists, so initTypeSelector and
        // updateTypeLayout later see a label.
        super.onCreate(savedInstanceState);
        workMethodType = PrefsStore.getDefault().getString("key_work_method_type_str", this.getStringSafe(R.string.str_work_method_type1));
        // Applies a mode switch. True shows required fields with a close icon; false scrolls to
        // the top and shows extra fields with a back arrow. Each switch ends with resetEditState,
        // which cancels pending AI requests and clears field AI states.
        Function1<Boolean, Unit> modeObserver = (x) -> {
            if (hintText != null) hintText.setText(x ? R.string.str_doc_gen_edit_complex : R.string.str_doc_gen_edit_require);
            FragmentActivity activity = this.getActivity();
            // The toolbar is only touched when the host is a CreateDocActivity; any other host
            // just gets the container and tip changes.
            CreateDocActivity createDocActivity = (activity instanceof CreateDocActivity) ? (CreateDocActivity) activity : null;
            setViolateTipVisible(x);
            if (x) {
                if (createDocActivity != null && createDocActivity.toolBar != null) {
                    createDocActivity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
                }
                showViews(requireContainer);
                hideViews(otherContainer);
                Analytics.trackEventSimple("str_event_work_method_require_modify", R.string.str_event_work_method_require_modify, "1.0.0");
            } else {
                if (createDocActivity != null && createDocActivity.toolBar != null) {
                    createDocActivity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
                }
                scrollToTop();
                showViews(otherContainer);
                hideViews(requireContainer);
                Analytics.trackEventSimple("str_event_work_method_extra_modify", R.string.str_event_work_method_extra_modify, "1.0.0");
            }
            resetEditState();
            return Unit.INSTANCE;
        };
        // The owner is the fragment, so the observer first receives the initial true once the
        // fragment starts, after onViewCreated has bound hintText and the containers.
        requireModeState.observe(this, value -> invokeModeObserver(modeObserver, value));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching; every view lookup happens later in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_create_doc_work_method, container, false);
    }

    /**
     * Reapplies the toolbar back icon for the current mode on every resume: close in required
     * mode, left arrow otherwise. It has no effect when hosted outside CreateDocActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = this.getActivity();
        CreateDocActivity createDocActivity = (activity instanceof CreateDocActivity) ? (CreateDocActivity) activity : null;
        if (Intrinsics.areEqual(requireModeState.getValue(), Boolean.TRUE)) {
            if (createDocActivity != null && createDocActivity.toolBar != null) {
                createDocActivity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
            }
        } else {
            if (createDocActivity != null && createDocActivity.toolBar != null) {
                createDocActivity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
            }
        }
    }

    @Override
    public void onStart() {
        // Takes over the host toolbar's click handling each time the fragment starts.
        super.onStart();
        FragmentActivity activity = this.getActivity();
        CreateDocActivity createDocActivity = (activity instanceof CreateDocActivity) ? (CreateDocActivity) activity : null;
        if (createDocActivity != null && createDocActivity.toolBar != null) {
            createDocActivity.toolBar.setOnToolBarClickListener((v) -> {
                // Back in required mode leaves through the activity's back handling; back in extra
                // mode only returns to required mode, and the observer then resets AI state.
                // Returning true marks the click as handled; other toolbar ids return false.
                if (v.getId() == R.id.btn_bar_back) {
                    Boolean requireState = requireModeState.getValue();
                    Intrinsics.checkNotNull(requireState);
                    if (requireState) {
                        Analytics.trackEventSimple("str_event_work_method_exit", R.string.str_event_work_method_exit, "1.0.0");
                        createDocActivity.onBackPressed();
                    } else {
                        Analytics.trackEventSimple("str_event_work_method_extra_back", R.string.str_event_work_method_extra_back, "1.0.0");
                        requireModeState.setValue(true);
                    }
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Field lookups happen here, before initTypeSelector, because updateTypeLayout sets their
        // visibility and placeholder.
        titleView = view.findViewById(R.id.dev_work_method_title);
        titlePreContainer = view.findViewById(R.id.ltv_work_method_title_pre_container);
        // Preset titles: a tap copies the tapped text into the title field through
        // onTitlePreClick.
        if (titlePreContainer != null) titlePreContainer.setClickListener(this::onTitlePreClick);

        totalNeed = view.findViewById(R.id.dev_work_method_total_need);
        masterTask = view.findViewById(R.id.dev_work_method_master_task);
        writeBg1 = view.findViewById(R.id.dev_work_method_write_bg1);
        workNeed = view.findViewById(R.id.dev_work_method_work_need);
        workPath = view.findViewById(R.id.dev_work_method_work_path);
        protectMeasure = view.findViewById(R.id.dev_work_method_protect_measure);
        masterPlan = view.findViewById(R.id.dev_work_method_master_plan);
        writeBg2 = view.findViewById(R.id.dev_work_method_write_bg2);
        activityTheme = view.findViewById(R.id.dev_work_method_activity_theme);
        activityTime = view.findViewById(R.id.dev_work_method_activity_time);
        activityContent = view.findViewById(R.id.dev_work_method_activity_content);
        activityPurpose = view.findViewById(R.id.dev_work_method_activity_purpose);
        activityPlace = view.findViewById(R.id.dev_work_method_activity_place);
        activityPart = view.findViewById(R.id.dev_work_method_activity_part);
        activityWorkNeed = view.findViewById(R.id.dev_work_method_activity_work_need);
        netSwitch = view.findViewById(R.id.dsv_work_method_net);
        // A switch that is hidden or missing starts off whatever its checked state.
        netSearchOn = isViewVisible(netSwitch) && netSwitch != null && netSwitch.isSwitchChecked();
        if (netSwitch != null) netSwitch.setOnSwitchClick(this::onNetSwitchChanged);
        if (netSwitch != null) netSwitch.setRestrictedClick(this::onNetRestrictedClick);

        intelligentSwitch = view.findViewById(R.id.dsv_work_method_intelligent);
        advanceOn = isViewVisible(intelligentSwitch) && intelligentSwitch != null && intelligentSwitch.isSwitchChecked();
        if (intelligentSwitch != null) intelligentSwitch.setOnSwitchClick(this::onIntelligentSwitchChanged);

        deepSeekSwitch = view.findViewById(R.id.dsv_work_method_deepseek);
        deepSeekOn = isViewVisible(deepSeekSwitch) && deepSeekSwitch != null && deepSeekSwitch.isSwitchChecked();
        if (deepSeekSwitch != null) deepSeekSwitch.setOnSwitchClick(this::onDeepSeekSwitchChanged);
        if (deepSeekSwitch != null) deepSeekSwitch.setRestrictedClick(this::onDeepSeekRestrictedClick);

        // Required fields get help and change listeners plus an edit listener that rechecks the
        // generate button; extra fields below only get aiChangeListener.
        bindHelpListeners(totalNeed, masterTask);
        bindExtraChangeListeners(totalNeed, masterTask);
        bindHelpListeners(masterPlan);
        bindExtraChangeListeners(masterPlan);
        bindHelpListeners(activityTheme, activityTime, activityContent);
        bindExtraChangeListeners(activityTheme, activityTime, activityContent);
        // The title's edit listener makes title changes recheck the generate button as well.
        bindItemEditListeners(titleView);
        bindItemEditListeners(totalNeed, masterTask);
        bindItemEditListeners(masterPlan);
        bindItemEditListeners(activityTheme, activityTime, activityContent);

        bindChangeListeners(writeBg1, workNeed, workPath, protectMeasure);
        bindChangeListeners(writeBg2);
        bindChangeListeners(activityPurpose, activityPlace, activityPart, activityWorkNeed);

        violateTip = view.findViewById(R.id.tv_violate_tip);
        // Called after titlePreContainer and all fields are found. The containers and hint views
        // bound below are not touched by updateTypeLayout.
        initTypeSelector(view);

        requireContainer = view.findViewById(R.id.ll_require_container);
        otherContainer = view.findViewById(R.id.il_other_container);
        View genContainer = view.findViewById(R.id.ll_doc_edit_container);
        hintText = view.findViewById(R.id.tv_common_edit);
        arrowIcon = view.findViewById(R.id.iv_common_edit);
        // Tapping the edit container toggles the mode through handleActionClick when all required
        // fields are filled.
        bindClickListeners(genContainer);

        genButton = view.findViewById(R.id.tv_common_gen);
        bindClickListeners(genButton);
        // The generate button starts disabled until handleActionClick finds every required field
        // filled.
        setGenEnabled(false);
    }

    @SuppressLint("NonConstantResourceId")
    public final void requestAiContent(CommonDocEditItemView targetItemView, boolean changeRequest) {
        String topicTypeStr = String.valueOf(ContentTopicType.WORK_METHOD_TOPIC_TYPE.getType());
        ExtraParams params = new ExtraParams();
        String title = this.titleView != null ? this.titleView.getEditContent() : null;
        if (StringUtils.isBlank(title)) {
            showToast("请先填写标题");
            return;
        }
        // The loading state is set only after the title check has passed.
        targetItemView.setAiRequireState(CommonDocEditItemView.RequireState.AI_REQUIRE_START);
        params.title = title;
        if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type1))) {
            params.task = getEditContentOrDefault(masterTask);
            params.totalRequirement = getEditContentOrDefault(totalNeed);
            if (Intrinsics.areEqual(targetItemView, totalNeed)) {
                params.totalRequirement = "无";
            } else if (Intrinsics.areEqual(targetItemView, masterTask)) {
                params.task = "无";
            }
            // Extra fields are fixed to the placeholder, so their current text never reaches this
            // request.
            params.background = "无";
            params.workRequirement = "无";
            params.implementationStep = "无";
            params.measures = "无";

        } else if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type2))) {
            if (Intrinsics.areEqual(targetItemView, masterPlan)) {
                params.plan = "无";
            } else {
                params.plan = getEditContentOrDefault(masterPlan);
            }
            params.background = "无";
        } else if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type3))) {
            params.theme = getEditContentOrDefault(activityTheme);
            params.time = getEditContentOrDefault(activityTime);
            params.content = getEditContentOrDefault(activityContent);
            if (Intrinsics.areEqual(targetItemView, activityTheme)) {
                params.theme = "无";
            } else if (Intrinsics.areEqual(targetItemView, activityTime)) {
                params.time = "无";
            } else if (Intrinsics.areEqual(targetItemView, activityContent)) {
                params.content = "无";
            }
            params.objective = "无";
            params.place = "无";
            params.participant = "无";
            params.requirements = "无";
        }
        final RequestParamElementDto request = buildRequestDto(params, topicTypeStr);
        request.regenerate = changeRequest;
        // Captured as a final local so the login callback can hand it to RequireParamsCallback.
        final int currentId = targetItemView.getId();
        // Uses the required-field table; an id it does not know leaves targetElementName unset.
        Pair<String, String> requestInfo = getRequireElementInfo(currentId);
        if (requestInfo != null) {
            request.targetElementName = requestInfo.second;
        }
        FragmentActivity async = this.getActivity();
        if (async == null) return;
        final CreateDocWorkMethodFragment self = this;
        UserManager.getInstance().checkLoginThen(async, () -> {
            LiveData data = self.usageViewModel.fetchSubTopicParamContent(request);
            Function1 callback = new RequireParamsCallback(self, currentId, targetItemView);
            // Unlike requestAiExtra, this observes with the fragment itself, so observation
            // follows the fragment's lifecycle rather than its view's.
            data.observe(self, (requireResult) -> invokeRequireCallback(callback, requireResult));
        });
    }

    /**
     * Central click dispatcher keyed by view id; the switch on R.id values relies on them being
     * compile-time constants. Title and required-field ids, plus -1 from onTypeSelected, only
     * recompute whether generation is enabled. The edit container toggles the mode when all
     * required fields are filled. The generate button resets AI state in extra mode and then
     * schedules generation after a login check.
     */
    @SuppressLint("NonConstantResourceId")
    public final void handleActionClick(int actionId) {
        FragmentActivity async = this.getActivity();
        // Returns before any case runs when the fragment has no activity, so even the button state
        // is not refreshed then.
        if (async == null) return;
        boolean editNotEmpty;
        switch (actionId) {
            case R.id.dev_work_method_title:
            case R.id.dev_work_method_master_task:
            case R.id.dev_work_method_total_need:
            case R.id.dev_work_method_master_plan:
            case R.id.dev_work_method_activity_theme:
            case R.id.dev_work_method_activity_time:
            case R.id.dev_work_method_activity_content:
            case -1:
                // Checks the variant's required fields in order and stops at the first blank one,
                // skipping nulls. With an empty list, or only nulls, editNotEmpty stays true.
                // Example: variant 1 with title and totalNeed filled but masterTask blank gives
                // false and disables generation.
                List<CommonDocEditItemView> toCheckList = getEditItemsForType(workMethodType);
                editNotEmpty = true;
                for (CommonDocEditItemView item : toCheckList) {
                    if (item == null) {
                        continue;
                    }
                    editNotEmpty = StringUtils.isNotBlank(item.getEditContent());
                    if (!editNotEmpty) {
                        break;
                    }
                }
                setGenEnabled(editNotEmpty);
                break;
            // Same check as above, but used to decide whether the mode may flip.
            case R.id.ll_doc_edit_container:
                List<CommonDocEditItemView> toCheckList2 = getEditItemsForType(workMethodType);
                editNotEmpty = true;
                for (CommonDocEditItemView item : toCheckList2) {
                    if (item == null) {
                        continue;
                    }
                    editNotEmpty = StringUtils.isNotBlank(item.getEditContent());
                    if (!editNotEmpty) {
                        break;
                    }
                }
                hideSoftInput(true);
                if (editNotEmpty) {
                    Boolean currentState = requireModeState.getValue();
                    Intrinsics.checkNotNull(currentState);
                    // Flips in both directions: required to extra, or extra back to required,
                    // always behind the filled-fields check.
                    requireModeState.setValue(!currentState);
                } else {
                    showToast(this.getStringSafe(R.string.str_require_info_tip));
                }
                break;
            case R.id.tv_common_gen:
                hideSoftInput(true);
                Boolean currentState = requireModeState.getValue();
                // Only in extra mode are pending requests cancelled and AI states cleared here;
                // generateContent cancels requests once more in either mode.
                if (Intrinsics.areEqual(Boolean.FALSE, currentState)) {
                    resetEditState();
                }
                final CreateDocWorkMethodFragment self = this;
                // Generation waits for the login check and then runs after a 100 ms delay via
                // postGenerateContent.
                UserManager.getInstance().checkLoginThen(async, () -> postGenerateContent(self));
                break;
        }
    }

    private void onItemClick(View v) {
        handleActionClick(v.getId());
    }

    /**
     * Builds the element request shared by both AI paths. Sub-topic numbering swaps variants 2 and
     * 3 relative to the label order: the type1 label gives 1, type2 gives 3, type3 gives 2, and
     * any other label falls back to 1. topicTypeStr is parsed back to an int, so it must be
     * numeric.
     */
    public final RequestParamElementDto buildRequestDto(ExtraParams params, String topicTypeStr) {
        String subTopicIndex = Intrinsics.areEqual(this.getStringSafe(R.string.str_work_method_type2),
                workMethodType) ? "3" : (Intrinsics.areEqual(this.getStringSafe(R.string.str_work_method_type3),
                workMethodType) ? "2" : "1");
        RequestParamElementDto dto = new RequestParamElementDto();
        dto.title = params.title;
        // Every element request uses ELEMENT_2_SUB_NEW; callers then set regenerate and
        // targetElementName on the returned object.
        dto.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        dto.topicType = Integer.parseInt(topicTypeStr);
        dto.subTopicType = Integer.parseInt(subTopicIndex);
        dto.extraParams = params;
        return dto;
    }

    /**
     * Maps an extra-field id to a pair: first is the display label that ExtraParamsCallback passes
     * to replaceKeyword, second the backend name sent as targetElementName. writeBg1 and writeBg2
     * share one pair. Unknown ids, including -1 and required-field ids, give null.
     */
    @SuppressLint("NonConstantResourceId")
    public final Pair<String, String> getExtraElementInfo(int elementId) {
        switch (elementId) {
            case R.id.dev_work_method_activity_part:
                return new Pair<>("参与对象", "participant");
            case R.id.dev_work_method_activity_place:
                return new Pair<>("活动地点", "event_location");
            case R.id.dev_work_method_activity_purpose:
                return new Pair<>("活动目的", "activity_objective");
            case R.id.dev_work_method_activity_work_need:
                return new Pair<>("工作要求", "activity_requirement");
            case R.id.dev_work_method_protect_measure:
                return new Pair<>("保障措施", "guarantee_measures");
            case R.id.dev_work_method_work_need:
                return new Pair<>("工作要求", "work_requirement");
            case R.id.dev_work_method_work_path:
                return new Pair<>("实施步骤", "implementation_step");
            case R.id.dev_work_method_write_bg1:
                return new Pair<>("写作背景", "writing_background");
            case R.id.dev_work_method_write_bg2:
                return new Pair<>("写作背景", "writing_background");
            default:
                return null;
        }
    }

    /**
     * Required-field table with the same pair layout as getExtraElementInfo; the title,
     * extra-field ids and -1 give null.
     */
    @SuppressLint("NonConstantResourceId")
    public final Pair<String, String> getRequireElementInfo(int elementId) {
        switch (elementId) {
            case R.id.dev_work_method_activity_content:
                return new Pair<>("活动内容", "activity_content");
            case R.id.dev_work_method_activity_theme:
                return new Pair<>("活动主题", "activity_theme");
            case R.id.dev_work_method_activity_time:
                return new Pair<>("活动时间", "event_time");
            case R.id.dev_work_method_master_plan:
                return new Pair<>("主要计划", "work_plan");
            case R.id.dev_work_method_master_task:
                return new Pair<>("主要任务", "main_task");
            case R.id.dev_work_method_total_need:
                return new Pair<>("总体要求", "total_requirement");
            default:
                return null;
        }
    }

    /**
     * Lists the fields that must be non-blank before generation is enabled or the mode may switch;
     * the title always comes first. Unknown labels get an empty list, which handleActionClick
     * treats as all filled.
     */
    public final List<CommonDocEditItemView> getEditItemsForType(String typeLabel) {
        if (Intrinsics.areEqual(typeLabel, this.getStringSafe(R.string.str_work_method_type1))) {
            return CollectionsKt.listOf(titleView, totalNeed, masterTask);
        }
        if (Intrinsics.areEqual(typeLabel, this.getStringSafe(R.string.str_work_method_type2))) {
            return CollectionsKt.listOf(titleView, masterPlan);
        }
        if (Intrinsics.areEqual(typeLabel, this.getStringSafe(R.string.str_work_method_type3))) {
            return CollectionsKt.listOf(titleView, activityTheme, activityTime, activityContent);
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Shows the current variant's required and extra fields, hides the rest, and sets the preset
     * title texts and the placeholder. Any label other than type1 and type2 gets the type3 layout,
     * whereas getEditItemsForType returns an empty list for such a label.
     */
    public final void updateTypeLayout() {
        if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type1))) {
            if (titlePreContainer != null) titlePreContainer.setTextsId(R.array.array_texts_work_method_pre1);
            if (titleView != null) titleView.setPlaceholder(R.string.str_work_method_title_hint1);
            showViews(titleView, totalNeed, masterTask);
            hideViews(masterPlan, activityTheme, activityTime, activityContent);

            showViews(writeBg1, workNeed, workPath, protectMeasure);
            hideViews(writeBg2, activityPurpose, activityPlace, activityPart, activityWorkNeed);
        } else if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type2))) {
            if (titlePreContainer != null) titlePreContainer.setTextsId(R.array.array_texts_work_method_pre2);
            if (titleView != null) titleView.setPlaceholder(R.string.str_work_method_title_hint2);
            showViews(titleView);
            hideViews(totalNeed, masterTask);
            showViews(masterPlan);
            hideViews(activityTheme, activityTime, activityContent);

            hideViews(writeBg1, workNeed, workPath, protectMeasure);
            showViews(writeBg2);
            hideViews(activityPurpose, activityPlace, activityPart, activityWorkNeed);
        } else {
            if (titlePreContainer != null) titlePreContainer.setTextsId(R.array.array_texts_work_method_pre3);
            if (titleView != null) titleView.setPlaceholder(R.string.str_work_method_title_hint3);
            showViews(titleView);
            hideViews(totalNeed, masterTask);
            hideViews(masterPlan);
            showViews(activityTheme, activityTime, activityContent);

            hideViews(writeBg1, workNeed, workPath, protectMeasure);
            hideViews(writeBg2);
            showViews(activityPurpose, activityPlace, activityPart, activityWorkNeed);
        }
    }

    /**
     * Cancels pending requests first, then re-enables extra AI change and clears both sets of
     * field states. Field text stays; onTypeSelected clears it separately.
     */
    public final void resetEditState() {
        clearGenerating();
        enableExtraAiChange();
        clearRequireFields();
        clearExtraFields();
    }

    /**
     * The three switch views are exposed to DocEditFragment through these overrides; any may be
     * null if the layout lacks the id.
     */
    @Override
    public CommonDocSwitchItemView getNetSearchSwitchView() {
        return netSwitch;
    }

    @Override
    public CommonDocSwitchItemView getAdvanceSwitchView() {
        return intelligentSwitch;
    }

    @Override
    public CommonDocSwitchItemView getDeepSeekSwitchView() {
        return deepSeekSwitch;
    }

    /**
     * Always creates a fragment with an empty argument bundle, so initTypeSelector finds no
     * subTopicType and the stored variant is kept.
     */
    public static final CreateDocWorkMethodFragment newInstance() {
        return FACTORY.create();
    }

    public static final class Factory {
        public Factory() {}
        /**
         * The marker argument is ignored; this overload only delegates.
         */
        public Factory(DefaultConstructorMarker marker) { this(); }

        public final CreateDocWorkMethodFragment create() {
            Bundle bundle = new Bundle();
            CreateDocWorkMethodFragment fragment = new CreateDocWorkMethodFragment();
            // A non-null bundle means getArguments never returns null for fragments made here.
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public String getPageName() { return "CreateDocWorkMethodFragment"; }

    /**
     * Defers generateContent by 100 ms through the fragment's postDelayed.
     */
    private static void postGenerateContent(CreateDocWorkMethodFragment self) {
        self.postDelayed(() -> self.generateContent(), 100);
    }

    /**
     * Collects every field of the current variant, cancels pending AI requests and opens the next
     * screen. With the advanced switch off, params go to ParamsOutlineBinder and
     * ShowContentActivity opens with the page title, topic and sub-topic. With it on, createDoc
     * runs first and IntelligentActivity opens with the fid it supplies.
     */
    public final void generateContent() {
        Analytics.trackEventSimple("str_event_work_method_gen_content", R.string.str_event_work_method_gen_content, "1.0.0");
        String wishTopicType = String.valueOf(ContentTopicType.WORK_METHOD_TOPIC_TYPE.getType());
        // Held in a Ref so the lambda passed to createDoc can read it; the values follow
        // buildRequestDto's mapping (type2 gives 3, type3 gives 2, otherwise 1).
        Ref.ObjectRef<String> subTopicIndexRef = new Ref.ObjectRef<>();
        subTopicIndexRef.element = "1";
        if (Intrinsics.areEqual(getStringSafe(R.string.str_work_method_type2), workMethodType)) {
            subTopicIndexRef.element = "3";
        } else if (Intrinsics.areEqual(getStringSafe(R.string.str_work_method_type3), workMethodType)) {
            subTopicIndexRef.element = "2";
        }
        ExtraParams params = new ExtraParams();
        // Unlike requestAiContent, a blank title is not rejected here; the button is only enabled
        // once handleActionClick has found the title filled.
        params.title = titleView != null ? titleView.getEditContent() : null;
        if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type1))) {
            params.totalRequirement = getEditContentOrDefault(totalNeed);
            params.task = getEditContentOrDefault(masterTask);
            params.background = getEditContentOrDefault(writeBg1);
            params.workRequirement = getEditContentOrDefault(workNeed);
            params.implementationStep = getEditContentOrDefault(workPath);
            params.measures = getEditContentOrDefault(protectMeasure);
        } else if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type2))) {
            params.plan = getEditContentOrDefault(masterPlan);
            params.background = getEditContentOrDefault(writeBg2);
        } else if (Intrinsics.areEqual(workMethodType, this.getStringSafe(R.string.str_work_method_type3))) {
            params.theme = getEditContentOrDefault(activityTheme);
            params.time = getEditContentOrDefault(activityTime);
            params.content = getEditContentOrDefault(activityContent);
            params.objective = getEditContentOrDefault(activityPurpose);
            params.place = getEditContentOrDefault(activityPlace);
            params.participant = getEditContentOrDefault(activityPart);
            params.requirements = getEditContentOrDefault(activityWorkNeed);
        }

        // Cancelled before the activity check, so pending requests are dropped even when no screen
        // opens.
        clearGenerating();
        FragmentActivity async = this.getActivity();
        if (async == null) return;
        final String title = params.title;
        // Reports whether the advanced mode was on at the moment of generation.
        reportEvent("str_event_deep_create_intelligent_gen_outline", R.string.str_event_deep_create_intelligent_gen_outline,
                title, advanceOn, null);

        if (!advanceOn) {
            Intent intent = new Intent(async, ShowContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", this.getStringSafe(R.string.str_work_method));
            bundle.putString("topic", wishTopicType);
            bundle.putString("sub_topic", subTopicIndexRef.element);
            // Both arrays are empty; only params carries content to the next screen.
            ParamsOutlineBinder.getInstance().bindParams(new String[0], new String[0], params);
            intent.putExtras(bundle);
            ActivityTransitionUtils.startActivityWithAnimation(async, intent);
        } else {
            final CreateDocWorkMethodFragment self = this;
            // The intelligent screen is opened from the callback given to createDoc, using the fid
            // it passes in.
            createDoc(title, (fid) -> startIntelligentActivity(async, self, wishTopicType, subTopicIndexRef, params, fid));
        }
    }

    /**
     * Same bundle as the plain path plus the advance flag, the DEEP create type and the document
     * id; params go through ParamsIntelligentOutlineBinder instead.
     */
    private static void startIntelligentActivity(FragmentActivity activity, CreateDocWorkMethodFragment fragment, String topicType, Ref.ObjectRef<String> subTopicIndexRef, ExtraParams params, String fid) {
        Intent intent = new Intent(activity, IntelligentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", fragment.getStringSafe(R.string.str_work_method));
        bundle.putString("topic", topicType);
        bundle.putString("sub_topic", subTopicIndexRef.element);
        bundle.putBoolean("advance_mode", fragment.advanceOn);
        bundle.putString("key_create_type", "DEEP");
        bundle.putString("fid", fid);
        ParamsIntelligentOutlineBinder.getInstance().bindParams(new String[0], new String[0], params);
        intent.putExtras(bundle);
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    /**
     * Copies a preset title into the title field. Every X is removed and the cursor goes where the
     * first X was, or to the end when there is none. Example: "AXB" becomes "AB" with the cursor
     * at 1. Nothing happens only when the field already holds exactly the preset text, X included.
     */
    private void onTitlePreClick(View view) {
        TextView textView = view instanceof TextView ? (TextView) view : null;
        if (textView != null) {
            String preTitle = textView.getText().toString();
            boolean sameText = TextUtils.equals(titleView != null ? titleView.getEditContent() : null, preTitle);
            if (sameText) return;
            String newTitle = StringsKt.replace(preTitle, "X", "", false);
            int charIndex = StringsKt.indexOf(preTitle, "X", 0, false);
            if (charIndex == -1) {
                charIndex = newTitle.length();
            }
            if (titleView != null) {
                titleView.setEditContent(newTitle);
                titleView.requestEditFocus();
                titleView.setEditSelection(charIndex);
            }
            Analytics.trackEventByName("str_event_work_method_pre_title_click", preTitle, "1.0.0", null);
            // The keyboard is shown 200 ms later, after requestEditFocus has run.
            postDelayed(KeyboardUtils::showSoftInput, 200);
        }
    }

    /**
     * Turning the switch on first calls restrictNetSearch(true). If the fragment then reports the
     * feature restricted, the flag is forced off and nothing is logged; otherwise the new state is
     * logged and stored.
     */
    private void onNetSwitchChanged(View v, boolean checked) {
        if (checked) restrictNetSearch(true);
        if (isNetSearchRestricted()) {
            netSearchOn = false;
        } else {
            boolean on = checked;
            Analytics.trackEventWithProperty("str_event_work_method_ai_net_search", R.string.str_event_work_method_ai_net_search, "1.0.0", on ? "开" : "关");
            netSearchOn = on;
        }
    }

    /**
     * A tap while the switch is restricted calls restrictNetSearch(false) and leaves netSearchOn
     * as it is.
     */
    private void onNetRestrictedClick(View view) {
        restrictNetSearch(false);
    }

    /**
     * Same pattern as the network switch, for advanceOn, which generateContent reads to choose
     * between the two target screens.
     */
    private void onIntelligentSwitchChanged(View view, boolean checked) {
        if (checked) restrictIntelligent(true);
        if (isAdvanceRestricted()) {
            advanceOn = false;
        } else {
            boolean on = checked;
            Analytics.trackEventWithProperty("str_event_work_method_ai_intelligent", R.string.str_event_work_method_ai_intelligent, "1.0.0", on ? "开" : "关");
            advanceOn = on;
        }
    }

    /**
     * Same pattern again, for deepSeekOn and its own restriction check.
     */
    private void onDeepSeekSwitchChanged(View view, boolean checked) {
        if (checked) restrictDeepSeek(true);
        if (isDeepSeekRestricted()) {
            deepSeekOn = false;
        } else {
            boolean on = checked;
            Analytics.trackEventWithProperty("str_event_work_method_ai_deep_seek", R.string.str_event_work_method_ai_deep_seek, "1.0.0", on ? "开" : "关");
            deepSeekOn = on;
        }
    }

    private void onDeepSeekRestrictedClick(View view) {
        restrictDeepSeek(false);
    }

    /**
     * These helpers forward each observed value unchanged to a Kotlin function object; the
     * callbacks then cast it to String.
     */
    private static final void invokeExtraCallback(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void invokeRequireCallback(Function1 callback, Object value) {
        callback.invoke(value);
    }

    private static final void invokeModeObserver(Function1 callback, Object value) {
        callback.invoke(value);
    }

    /**
     * Static accessors used by the callback classes: setSelectedId clears the pending extra
     * selection, and the info helpers expose the two id-to-name tables.
     */
    public static final void setSelectedId(CreateDocWorkMethodFragment self, int elementId) {
        self.selectedElementId = elementId;
    }

    public static final Pair extraElementInfoOf(CreateDocWorkMethodFragment self, int elementId) {
        return self.getExtraElementInfo(elementId);
    }

    public static final void logEvent(CreateDocWorkMethodFragment self, Object... args) {
        self.logDebug(args);
    }

    public static final Pair requireElementInfoOf(CreateDocWorkMethodFragment self, int elementId) {
        return self.getRequireElementInfo(elementId);
    }

    /**
     * Only updates the violate tip; containers and toolbar are changed by the mode observer
     * instead.
     */
    public static final void applyRequireMode(CreateDocWorkMethodFragment self, boolean requireModeOn) {
        self.setViolateTipVisible(requireModeOn);
    }

    public static final void hideViewsOf(CreateDocWorkMethodFragment self, View... views) {
        self.hideViews(views);
    }

    public static final void showViewsOf(CreateDocWorkMethodFragment self, View... views) {
        self.showViews(views);
    }

    public static final void resetEditStateOf(CreateDocWorkMethodFragment self) {
        self.resetEditState();
    }

    public static final View getOtherContainer(CreateDocWorkMethodFragment self) {
        return self.otherContainer;
    }

    public static final LinearLayout getRequireContainer(CreateDocWorkMethodFragment self) {
        return self.requireContainer;
    }

    /**
     * Handles a new variant pick. AI states are reset first, then the label is switched and every
     * field of every variant is cleared. Analytics fire next, the layout is rebuilt and the label
     * persisted. A label other than type1 or type2 is logged as type 3.
     */
    private static final void onTypeSelected(CreateDocWorkMethodFragment self, View view) {
        TextView textView = (TextView) view;
        self.resetEditState();
        self.resetRequireFieldsShown();
        self.resetExtraFieldsShown();
        // The label comes straight from the tapped view's text, so it must match one of the type
        // resource strings for the branches elsewhere to pick it up.
        self.workMethodType = textView.getText().toString();
        self.clearEditContents(self.titleView);
        self.clearEditContents(self.totalNeed, self.masterTask);
        self.clearEditContents(self.masterPlan);
        self.clearEditContents(self.activityTheme, self.activityTime, self.activityContent);
        self.clearEditContents(self.writeBg1, self.workNeed, self.workPath, self.protectMeasure);
        self.clearEditContents(self.writeBg2);
        self.clearEditContents(self.activityPurpose, self.activityPlace, self.activityPart, self.activityWorkNeed);
        String type = self.workMethodType;
        if (Intrinsics.areEqual(type, self.getStringSafe(R.string.str_work_method_type1))) {
            Analytics.trackEventSimple("str_event_work_method_type_1", R.string.str_event_work_method_type_1, "1.0.0");
        } else if (Intrinsics.areEqual(type, self.getStringSafe(R.string.str_work_method_type2))) {
            Analytics.trackEventSimple("str_event_work_method_type_2", R.string.str_event_work_method_type_2, "1.0.0");
        } else {
            Analytics.trackEventSimple("str_event_work_method_type_3", R.string.str_event_work_method_type_3, "1.0.0");
        }
        self.updateTypeLayout();
        // Persisted so onCreate restores this variant on the next visit.
        PrefsStore.getDefault().putString("key_work_method_type_str", self.workMethodType);
        // After 10 ms, handleActionClick(-1) rechecks the new variant's required fields to set the
        // generate button state.
        self.postDelayed(() -> resetSelectedElement(self), 10);
    }

    private static final void resetSelectedElement(CreateDocWorkMethodFragment self) {
        self.handleActionClick(-1);
    }
}
