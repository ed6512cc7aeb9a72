/*
 * Runs the input form for an experience document, where one of three experience types decides
 * which require and extra fields are shown and which fields feed each request. The editMode
 * LiveData switches the screen between a require panel and an extra panel. Opening the extra panel
 * needs title, writing background and the type's require field to be non-blank, and those same
 * fields decide whether the generate button is enabled. Require and extra fields can fetch AI text
 * from the view model through a RequestParamElementDto with topic 6 and a subtopic set by the
 * type, sent only after a login check. Generating first creates a document, then opens the content
 * or intelligent-outline screen, with the gathered parameters handed over through binder
 * singletons.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.DocParamsBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsIntelligentOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.function.intelligent.activity.IntelligentActivity;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;
import com.iflytek.sparkdoc.home.views.CommonDocSwitchItemView;
import com.iflytek.sparkdoc.home.views.LinearTextView;

import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.PrefsStore;
import app.util.StringUtils;
import com.blankj.utilcode.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Extends DocEditFragment, which supplies usageViewModel, hintText, arrowIcon, the advanceOn,
 * netSearchOn and deepSeekOn flags, and the show/hide, toast, keyboard and delay helpers called
 * here; its own fields hold the form views and the selected experience type.
 */
public class ExperienceDocFragment extends DocEditFragment {

    /**
     * Generate button; setGenerateEnabled enables or disables it together with hintText and
     * arrowIcon.
     */
    public TextView genButton;
    public LinearTextView preTitleContainer;
    /**
     * titleItem, writeBgItem, and requirePlanItem for type 2 or requireThinkItem otherwise, are
     * the fields the enable checks require; abstractItem, with extraThinkItem for type 2 or
     * extraPlanItem otherwise, are the extra fields that receive AI text through
     * requestExtraGeneration.
     */
    public CommonDocEditItemView titleItem, writeBgItem, requirePlanItem,
            requireThinkItem,
            abstractItem,
            extraThinkItem,
            extraPlanItem;

    /**
     * onEditModeChanged shows exactly one of otherContainer and requireContainer and hides the
     * other.
     */
    public View otherContainer;
    public LinearLayout requireContainer;

    /**
     * Display text of the selected type, compared with the str_experience_type1/2/3 strings;
     * updatePlaceholders handles any value other than type 1 or type 2 in its type 3 branch.
     */
    public String experienceType;

    public String[] requireTitles;

    public int aiPendingState = 0;

    /**
     * Id of the extra field whose text last changed, set by onItemChanged and read by
     * regenerateCurrent; applyExtraContent resets it to -1, which getExtraPairFor maps to no
     * element.
     */
    public int currentElementId;

    public TextView violateTip;

    /**
     * Cached AI suggestions keyed as "<viewId>_<field text>"; each value holds (view id, label)
     * and (element, content), and collectMatchingPairs keeps only entries whose label is
     * non-blank.
     */
    public HashMap<String, Pair<Pair<Integer, String>, Pair<String, String>>> cachedPairs = new HashMap<>();

    /**
     * In onCreateView the checked state of each visible switch seeds advanceOn, netSearchOn and
     * deepSeekOn; the switch handlers keep those flags current afterwards.
     */
    public CommonDocSwitchItemView netSwitch, deepSeekSwitch, intelligentSwitch;

    public static final String[] AI_INPUT_KEYS = {
            "server-ai-input-experience-reason",
            "server-ai-input-experience-plan"
    };

    // true 时显示要求项容器，false 时显示其它容器
    public MutableLiveData<Boolean> editMode = new MutableLiveData<>(true);

    /**
     * 当补充项内容被修改后，触发该项的重新生成
     */
    public final CommonDocEditItemView.AiChangeListener aiDocChangeListener = this::onItemChanged;
    /**
     * Attached to the writing-background and require fields; a text change requests fresh AI
     * require text, with regenerate set to true.
     */
    public final CommonDocEditItemView.AiChangeListener requireChangeListener = this::onRequireChanged;
    /**
     * Attached to the same three fields; an AI-help click requests require text with regenerate
     * set to false.
     */
    public final CommonDocEditItemView.AiHelpListener aiDocHelpListener = this::onRequireHelpClick;

    /**
     * Logs an event matching the changed extra field's id, records that field as the current
     * element, then clears focus and regenerates it; byUserEdit travels on as the request's
     * regenerate flag.
     */
    @SuppressLint("NonConstantResourceId")
    private void onItemChanged(CommonDocEditItemView view, boolean byUserEdit) {
        int viewId = view.getId();

        if (viewId == R.id.dev_experience_abstract) {
            Analytics.trackEventSimple(
                    "str_event_experience_content_abstract_change", R.string.str_event_experience_content_abstract_change, "1.0.0"
            );
        } else if (viewId == R.id.dev_experience_quote) {
            Analytics.trackEventSimple(
                    "str_event_experience_content_quote_change", R.string.str_event_experience_content_quote_change, "1.0.0"
            );
        } else if (viewId == R.id.dev_experience_extra_think) {
            Analytics.trackEventSimple(
                    "str_event_experience_think_change", R.string.str_event_experience_think_change, "1.0.0"
            );
        } else if (viewId == R.id.dev_experience_extra_plan) {
            Analytics.trackEventSimple(
                    "str_event_experience_plan_change", R.string.str_event_experience_plan_change, "1.0.0"
            );
        } else if (viewId == R.id.dev_experience_conclusion) {
            Analytics.trackEventSimple(
                    "str_event_experience_conclusion_change", R.string.str_event_experience_conclusion_change, "1.0.0"
            );
        }

        currentElementId = viewId;

        hideKeyboardAndRegenerate(byUserEdit);
    }

    /**
     * Logs the click with the field's name tag as the event property before sending the request.
     */
    private void onRequireHelpClick(CommonDocEditItemView view) {
        Analytics.trackEventWithProperty(
                "str_event_experience_require_ai_help",
                R.string.str_event_experience_require_ai_help,
                "1.0.0",
                view.getNameTag()
        );
        // 入口1：AI 帮助点击
        requestRequireGeneration(view, false);
    }

    private void onRequireChanged(CommonDocEditItemView view, boolean byUserEdit) {
        // 入口2：要求项文本变化
        Analytics.trackEventWithProperty(
                "str_event_experience_require_ai_change",
                R.string.str_event_experience_require_ai_change,
                "1.0.0",
                view.getNameTag()
        );
        requestRequireGeneration(view, true);
    }

    /**
     * Builds a require request for the given field: it stops with a toast when the title is blank,
     * marks the field AI_REQUIRE_START, gathers the other inputs, and runs loadRequireContent once
     * the user is logged in.
     */
    @SuppressLint("NonConstantResourceId")
    public final void requestRequireGeneration(CommonDocEditItemView view, boolean byUserEdit) {
        ExtraParams params = new ExtraParams();
        String title = titleItem.getEditContent();

        if (StringUtils.isBlank(title)) {
            showToast("请先填写标题");
            return;
        }

        view.setAiRequireState(
                CommonDocEditItemView.RequireState.AI_REQUIRE_START
        );

        writeBgItem.getEditContent();

        // Type 2 takes its thought from extraThinkItem and leaves plan as 无; the other types take
        // their plan from extraPlanItem and leave think as 无.
        boolean isType2 = getStringSafe(R.string.str_experience_type2).equals(experienceType);

        String plan = "无";
        String think = "无";

        if (isType2) {
            think = extraThinkItem.getEditContent();
        } else {
            plan = extraPlanItem.getEditContent();
        }

        String describe = abstractItem.getEditContent();

        // An empty input is sent as 无 rather than as an empty string, the same placeholder used
        // for fields that do not apply to the type.
        describe = describe.isEmpty() ? "无" : describe;
        think = think.isEmpty() ? "无" : think;
        plan = plan.isEmpty() ? "无" : plan;

        params.title = title;
        // Require requests always send the writing reason as 无, so the server never receives the
        // background text as an input here.
        params.reason = "无";
        params.plan = plan;
        params.describe = describe;
        params.think = think;


        RequestParamElementDto dto = buildRequestDto(params, "6");
        // Help clicks arrive with false and text changes with true, so only edits ask the server
        // to regenerate.
        dto.regenerate = byUserEdit;

        int viewId = view.getId();
        // For example, requirePlanItem maps to the element name future_plan; an id with no mapping
        // leaves targetElementName unset.
        Pair<String, String> pair = getRequirePairFor(viewId);

        if (pair != null) {
            dto.targetElementName = pair.second;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Nothing is loaded until the login check passes; the field has already been put in its
        // start state by then.
        UserManager.getInstance()
                .checkLoginThen(activity, () -> loadRequireContent(dto, viewId, view)
                );
    }

    /**
     * Each value the LiveData emits goes to updateRequireContent for the same field; the fragment
     * itself is the lifecycle owner.
     */
    private void loadRequireContent(RequestParamElementDto dto, int viewId, CommonDocEditItemView view) {
        LiveData<String> liveData = usageViewModel.fetchSubTopicParamContent(dto);
        liveData.observe(this, (content) -> {
            updateRequireContent(viewId ,view, content);
        });
    }

    /**
     * A null result becomes an empty string, and replaceKeyword gets the field's label, for
     * example 撰写缘由 for the writing-background field, or an empty tag when the id has no mapping.
     */
    private void updateRequireContent(int viewId,CommonDocEditItemView view, String content) {
        if (content == null) content = "";
        Pair<String, String> pair = getRequirePairFor(viewId);
        String viewTag = pair != null ? pair.first : "";

        logDebug("genRequireParamsNew", content);
        view.setRequireContent(replaceKeyword(content, viewTag));

    }

    public ExperienceDocFragment() {
    }

    /**
     * The arguments bundle is empty, so setupTypeSelector finds no subTopicType and keeps the type
     * saved in preferences.
     */
    public static ExperienceDocFragment newInstance() {
        Bundle args = new Bundle();
        ExperienceDocFragment fragment = new ExperienceDocFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The violation tip starts out visible because the screen opens in edit mode; observeData
     * comes from the base fragment.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setErrorTipVisible(true);
        observeData();
    }

    /**
     * The type is read from preferences before any view exists, so that setupTypeSelector and
     * updatePlaceholders in onCreateView already have a value; it falls back to the type 1 string.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requireTitles = getResources().getStringArray(R.array.experience_require_titles);

        getArguments();

        experienceType = PrefsStore.getDefault().getString("key_experience_type_str", getStringSafe(R.string.str_experience_type1));
    }

    /**
     * Runs for each editMode value: it swaps the hint text, the toolbar icon, the tip visibility
     * and the visible container, logs which panel was opened, then cancels and clears every AI
     * state.
     */
    private void onEditModeChanged(Boolean isEdit) {
        // The require panel shows str_doc_gen_edit_complex and the extra panel shows
        // str_doc_gen_edit_require.
        hintText.setText(!isEdit ? R.string.str_doc_gen_edit_require : R.string.str_doc_gen_edit_complex);
        CreateDocActivity activity = (CreateDocActivity) getActivity();

        setErrorTipVisible(isEdit);

        if (isEdit) {
            // A close icon in the require panel and a back arrow in the extra panel match what
            // onToolbarBack does in each mode: exit, or return to the require panel.
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
            // 显示要求项容器，隐藏其它容器
            showViews(requireContainer);
            hideViews(otherContainer);
            Analytics.trackEventSimple(
                    "str_event_experience_require_modify", R.string.str_event_experience_require_modify, "1.0.0"
            );
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
            // 显示其它容器，隐藏要求项容器
            scrollToTop();
            showViews(otherContainer);
            hideViews(requireContainer);
            Analytics.trackEventSimple(
                    "str_event_experience_extra_modify", R.string.str_event_experience_extra_modify, "1.0.0"
            );
        }
        // Any in-flight topic or subtopic request is cancelled on every panel switch, so a late
        // response cannot fill the panel that was just left.
        refreshAllState();
    }

    /**
     * Inflates the layout, looks up every field and switch, and wires their listeners; the lookup
     * order matters because setupTypeSelector touches fields found earlier.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_create_doc_experience, container, false);
        titleItem = rootView.findViewById(R.id.dev_experience_title);

        preTitleContainer = rootView.findViewById(R.id.ltv_experience_title_pre_container);

        preTitleContainer.setClickListener(this::onPreTitleClick);

        writeBgItem = rootView.findViewById(R.id.dev_experience_write_bg);
        requirePlanItem = rootView.findViewById(R.id.dev_experience_require_plan);

        extraPlanItem = rootView.findViewById(R.id.dev_experience_extra_plan);

        requireThinkItem = rootView.findViewById(R.id.dev_experience_require_think);
        extraThinkItem = rootView.findViewById(R.id.dev_experience_extra_think);

        intelligentSwitch = rootView.findViewById(R.id.dsv_experience_intelligent);
        // A hidden switch leaves its flag false even if the switch is checked.
        advanceOn = isViewVisible(intelligentSwitch) && intelligentSwitch.isSwitchChecked();
        intelligentSwitch.setOnSwitchClick(this::onIntelligentSwitch);

        netSwitch = rootView.findViewById(R.id.dsv_experience_net);
        netSearchOn = isViewVisible(netSwitch) && netSwitch.isSwitchChecked();
        netSwitch.setOnSwitchClick(this::onNetSearchSwitch);
        netSwitch.setRestrictedClick(this::onNetSearchRestricted);

        deepSeekSwitch = rootView.findViewById(R.id.dsv_experience_deepseek);
        deepSeekOn = isViewVisible(deepSeekSwitch) && deepSeekSwitch.isSwitchChecked();
        deepSeekSwitch.setOnSwitchClick(this::onDeepSeekSwitch);
        deepSeekSwitch.setRestrictedClick(this::onDeepSeekRestricted);

        // Writing background, plan and think each get help, change, edit, focus, blur and
        // light-click listeners; the title only gets the edit listener bound below.
        bindHelpListener(writeBgItem, requirePlanItem, requireThinkItem);

        bindRequireChange(writeBgItem,
                requirePlanItem, requireThinkItem);

        bindEditListener(titleItem,
                writeBgItem, requirePlanItem,
                requireThinkItem);

        bindFocusListener(writeBgItem, requirePlanItem, requireThinkItem);
        bindBlurListener(writeBgItem, requirePlanItem, requireThinkItem);

        bindLightClick(writeBgItem, requirePlanItem, requireThinkItem);

        abstractItem = rootView.findViewById(R.id.dev_experience_abstract);

        violateTip = rootView.findViewById(R.id.tv_violate_tip);

        // Must come after preTitleContainer and all seven form items are found, because
        // updatePlaceholders sets placeholders on them and shows or hides them.
        setupTypeSelector(rootView);

        // Extra fields report changes to onItemChanged, which regenerates only the field that
        // changed.
        bindExtraChange(abstractItem, extraThinkItem, extraPlanItem);

        requireContainer = rootView.findViewById(R.id.ll_require_container);
        otherContainer = rootView.findViewById(R.id.il_other_container);

        View editContainer = rootView.findViewById(R.id.ll_doc_edit_container);

        hintText = rootView.findViewById(R.id.tv_common_edit);
        arrowIcon = rootView.findViewById(R.id.iv_common_edit);
        // The edit container and the generate button share clickListener, so updateGenerateEnabled
        // tells them apart by view id.
        bindClickListeners(editContainer);
        genButton = rootView.findViewById(R.id.tv_common_gen);
        bindClickListeners(genButton);
        // Generating stays disabled until an edit or refreshGenerateState finds the required
        // fields filled.
        setGenerateEnabled(false);

        return rootView;
    }

    /**
     * Clears the AI test marks on the require fields and detaches the text watchers from all seven
     * fields before the base fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        setAiShowState(null, requirePlanItem, writeBgItem, requireThinkItem);
        removeTextWatchers(titleItem,
                writeBgItem, requirePlanItem,
                requireThinkItem);

        removeTextWatchers(abstractItem, extraThinkItem,extraPlanItem);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (editMode != null) {
            editMode.removeObservers(this);
        }
        super.onDestroyView();
    }

    /**
     * Reapplies the toolbar icon for the current panel on every resume; editMode starts as true
     * and is only ever set to true or false, so the unboxing below gets a value.
     */
    @Override
    public void onResume() {
        super.onResume();

        CreateDocActivity activity = (CreateDocActivity) getActivity();
        boolean isEdit = editMode.getValue();

        if (isEdit) {

            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }

    }

    /**
     * Installs the toolbar click handler on each start, bound to the current activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        activity.toolBar.setOnToolBarClickListener(view -> onToolbarBack(activity, view));
    }


    /**
     * editMode is observed with the view lifecycle owner, so the observer follows the view.
     * Parameters stored in DocParamsBinder fill the form once and are then cleared, so a later
     * view creation does not fill it again.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        editMode.observe(getViewLifecycleOwner(), this::onEditModeChanged);
        DocParamsBinder binder = DocParamsBinder.getInstance();
        fillFromParams(binder.getTitle(), binder.getExtraParams());
        binder.clearParams();
    }

    /**
     * Does nothing when params is null, and the title is filled only in that case too. Type 2 puts
     * plan into requirePlanItem and think into extraThinkItem; the other types put think into
     * requireThinkItem. extraPlanItem gets plan for every type.
     */
    public final void fillFromParams(String title, ExtraParams params) {

        if (params != null) {

            titleItem.setTextWithFlag(title, true);
            writeBgItem.setTextWithFlag(params.reason, true);

            if (getStringSafe(R.string.str_experience_type2).equals(experienceType)) {
                requirePlanItem.setTextWithFlag(params.plan, true);
            } else {
                requireThinkItem.setTextWithFlag(params.think, true);
            }

            abstractItem.setTextWithFlag(params.describe, true);
            extraPlanItem.setTextWithFlag(params.plan, true);

            if (getStringSafe(R.string.str_experience_type2).equals(experienceType)) {
                extraThinkItem.setTextWithFlag(params.think, true);
            }

        }
    }

    /**
     * Handles only the toolbar back button and returns false for any other id. In the require
     * panel it logs an exit and forwards to the activity's back handling; in the extra panel it
     * returns to the require panel.
     */
    @SuppressLint("NonConstantResourceId")
    private boolean onToolbarBack(CreateDocActivity activity, View view) {

        int vid = view.getId();
        boolean handled = false;

        if (vid == R.id.btn_bar_back) {
            if (editMode.getValue()) {
                Analytics.trackEventSimple(
                        "str_event_experience_exit", R.string.str_event_experience_exit, "1.0.0"
                );

                activity.onBackPressed();
            } else {

                Analytics.trackEventSimple(
                        "str_event_experience_extra_back", R.string.str_event_experience_extra_back, "1.0.0"
                );

                editMode.setValue(true);
            }
            handled = true;
        }
        return handled;
    }

    /**
     * A subTopicType argument is a one-based index into array_texts_experience_type; for example,
     * 2 selects types[1]. That type overrides the saved one and is saved itself, so onCreate reads
     * it next time. Without the argument, -1 keeps the saved type.
     */
    public final void setupTypeSelector(View rootView) {
        LinearTextView typeSelect = rootView.findViewById(R.id.ltv_experience_type);

        Bundle args = getArguments();
        if (args != null) {
            int subTopicType = args.getInt("subTopicType", -1);

            if (subTopicType != -1) {
                String[] types = getResources().getStringArray(R.array.array_texts_experience_type);

                String currentType = types[subTopicType - 1];
                PrefsStore.getDefault().putString(
                        "key_experience_type_str",
                        currentType
                );
                experienceType = currentType;
            }
        }

        updatePlaceholders();

        typeSelect.setSelectedStr(experienceType);
        typeSelect.setClickListener(this::onExperienceTypeClick);
    }

    /**
     * Switching type first cancels all AI work and resets each field's shown state, then clears
     * every field's text, logs the new type, refreshes placeholders and visibility, and saves the
     * choice.
     */
    private void onExperienceTypeClick(View view) {
        TextView ltv = (TextView) view;
        refreshAllState();

        resetRequireItemsShown();
        resetExtraItemsShown();

        // The previous type is kept so that onExperienceTypeChanged receives both values.
        String oldType = experienceType;
        experienceType = ltv.getText().toString();

        clearEditContents(titleItem);
        clearEditContents(titleItem,
                writeBgItem,
                requirePlanItem,
                requireThinkItem);

        clearEditContents(abstractItem, extraThinkItem, extraPlanItem);


        if (experienceType.equals(getStringSafe(R.string.str_experience_type1))) {
            Analytics.trackEventSimple(
                    "str_event_experience_type_1",
                    R.string.str_event_experience_type_1,
                    "1.0.0"
            );
        } else if (experienceType.equals(getStringSafe(R.string.str_experience_type2))) {
            Analytics.trackEventSimple(
                    "str_event_experience_type_2",
                    R.string.str_event_experience_type_2,
                    "1.0.0"
            );
        } else {
            Analytics.trackEventSimple(
                    "str_event_experience_type_3",
                    R.string.str_event_experience_type_3,
                    "1.0.0"
            );
        }

        updatePlaceholders();

        PrefsStore.getDefault().putString("key_experience_type_str", experienceType);

        onExperienceTypeChanged(experienceType, oldType);

        // The button state is checked again 10 ms later, after the clears have taken effect; with
        // the title now empty, updateGenerateEnabled(-1) disables generating.
        postDelayed(this::refreshGenerateState, 10);
    }

    /**
     * 体验类型变化回调
     */
    public final void onExperienceTypeChanged(String newType, String oldType) {
    }

    /**
     * Sets the pre-title suggestions and placeholders for the type. Type 2 shows requirePlanItem
     * and extraThinkItem and hides their counterparts. Type 1 and every other value show
     * requireThinkItem and extraPlanItem instead.
     */
    public final void updatePlaceholders() {
        if (experienceType.equals(getStringSafe(R.string.str_experience_type1))) {
            preTitleContainer.setTextsId(R.array.array_texts_experience_pre1);
            titleItem.setPlaceholder(R.string.str_experience_title_hint1);
            writeBgItem.setPlaceholder(R.string.str_experience_write_bg_hint1);
            requireThinkItem.setPlaceholder(R.string.str_experience_think_hint1);
            abstractItem.setPlaceholder(R.string.str_experience_abstract_hint);
            extraPlanItem.setPlaceholder(R.string.str_experience_plan_hint);

            hideViews(requirePlanItem, extraThinkItem);
            showViews(extraPlanItem, requireThinkItem);
        } else if (experienceType.equals(getStringSafe(R.string.str_experience_type2))) {
            preTitleContainer.setTextsId(R.array.array_texts_experience_pre2);
            titleItem.setPlaceholder(R.string.str_experience_title_hint2);
            writeBgItem.setPlaceholder(R.string.str_experience_write_bg_hint2);
            requirePlanItem.setPlaceholder(R.string.str_experience_plan_hint);
            abstractItem.setPlaceholder(R.string.str_experience_abstract_hint);
            extraThinkItem.setPlaceholder(R.string.str_experience_think_hint2);

            showViews(requirePlanItem, extraThinkItem);
            hideViews(extraPlanItem, requireThinkItem);
        } else {
            preTitleContainer.setTextsId(R.array.array_texts_experience_pre3);
            titleItem.setPlaceholder(R.string.str_experience_title_hint3);
            writeBgItem.setPlaceholder(R.string.str_experience_write_bg_hint3);
            requireThinkItem.setPlaceholder(R.string.str_experience_think_hint3);
            abstractItem.setPlaceholder(R.string.str_experience_abstract_hint);
            extraPlanItem.setPlaceholder(R.string.str_experience_plan_hint);

            hideViews(requirePlanItem, extraThinkItem);
            showViews(extraPlanItem, requireThinkItem);
        }
    }

    /**
     * Regenerates the extra field recorded in currentElementId, but only when that id maps to a
     * non-blank element name; with -1 or an unmapped id no request is made.
     */
    @SuppressLint("NonConstantResourceId")
    public final void regenerateCurrent(boolean isEdit) {
        Pair<String, String> pair = getExtraPairFor(currentElementId);
        String elementName = pair != null ? pair.second : null;

        // aiPendingState is reset on every call, whether or not a request follows.
        aiPendingState = 0;

        if (StringUtils.isNotBlank(elementName)) requestExtraGeneration(currentElementId, isEdit);
    }


    public final void bindBlurListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) view.setItemOnBlurFocus(blurListener);
        }
    }

    /**
     * The blur listener is built with this fragment as its argument.
     */
    public final CommonDocEditItemView.BlurListener blurListener = new ItemBlurListener(this);


    public final void bindFocusListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) view.setItemOnFocusFocus(focusListener);
        }
    }

    public final CommonDocEditItemView.FocusListener focusListener = new ItemFocusListener();

    /**
     * A light click on a require field opens the test dialog for cached suggestions.
     */
    public final CommonDocEditItemView.LightClickListener lightClickListener = this::showTestDialog;

    public final void bindLightClick(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) view.setLightClick(lightClickListener);
        }
    }

    /**
     * Does nothing for a null view, an empty cache, or when neither current require text matches a
     * cached key. Otherwise it splits the matches into parallel arrays, shows AiTestDialog in the
     * child fragment manager along with the clicked view's id, and routes the dialog's result to
     * applyTestPairs.
     */
    @SuppressLint("NonConstantResourceId")
    public final void showTestDialog(CommonDocEditItemView view) {
        if (view == null) return;

        int viewId = view.getId();

        if (cachedPairs.isEmpty()) return;

        List<Pair<Pair<Integer, String>, Pair<String, String>>> result = new ArrayList<>();
        String[] keys = cachedPairs.keySet().toArray(new String[0]);

        collectMatchingPairs(keys, result);

        if (result.isEmpty()) return;

        // There is one slot per match, so the arrays hold one or two entries.
        int len = result.size();
        int[] ids = new int[len];
        String[] tags = new String[len];
        String[] contents = new String[len];

        splitPairs(result, ids, contents, tags);

        androidx.fragment.app.FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        AiTestDialog dialog = AiTestDialog.newInstance("", ids, tags, contents, viewId);

        dialog.show(fragmentTransaction, "fragment_create_ai_test_show");

        dialog.setResultListener(this::applyTestPairs);
    }

    /**
     * Ignores a null or empty result and skips null entries. For each remaining pair it writes the
     * text into the view with that id and resets the view's test mark to none.
     */
    @SuppressLint("NonConstantResourceId")
    private void applyTestPairs(Pair<Integer, String>[] pairs) {
        if (pairs == null || pairs.length <= 0) return;
        for (int i = 0; i < pairs.length; i++) {
            Pair<Integer, String> pair = pairs[i];

            if (pair == null) continue;

            Integer viewId = pair.first;

            fillPairContent(viewId, pair.second);

            CommonDocEditItemView view = requireView().findViewById(viewId);

            setAiShowState(null, view);
        }
    }

    /**
     * Skips the id -1, an id with no view in this fragment, and blank content, so existing text is
     * only overwritten with real text.
     */
    @SuppressLint("NonConstantResourceId")
    public final void fillPairContent(Integer viewId, String content) {
        if (viewId == -1) return;

        CommonDocEditItemView titleView =
                requireView().findViewById(viewId);

        if (titleView == null) return;

        if (StringUtils.isNotBlank(content))
            titleView.setEditContent(content);
    }

    /**
     * Element i of result fills index i of each array, so every array needs at least result.size()
     * slots; walking backwards does not change that layout.
     */
    public final void splitPairs(List<Pair<Pair<Integer, String>, Pair<String, String>>> result, int[] ids, String[] tags, String[] contents) {
        for (int i = result.size() - 1; i >= 0; i--) {
            Pair<Pair<Integer, String>, Pair<String, String>> pair = result.get(i);

            Pair<Integer, String> viewPair = pair.first;
            Pair<String, String> elementPair = pair.second;

            ids[i] = viewPair.first;
            tags[i] = viewPair.second;
            contents[i] = elementPair.second;
        }
    }

    /**
     * Builds the lookup key "<viewId>_<text>" for the writing-background field and for the type's
     * require field. For example, view id 42 with text abc gives "42_abc". It adds at most one
     * matching cached pair per field, background first, so result ends up with zero to two
     * entries.
     */
    public final void collectMatchingPairs(String[] keys,
                                      List<Pair<Pair<Integer, String>, Pair<String, String>>> result) {

        // ---- writeBgItem 对应的 key
        String sub = writeBgItem.getEditContent();
        String writeBgItemKey = writeBgItem.getId() + "_" + sub;

        // ---- 要求项（计划或思考）对应的 key
        CommonDocEditItemView targetView =
                getStringSafe(R.string.str_experience_type2).equals(experienceType) ? requirePlanItem : requireThinkItem;

        String targetContent = targetView.getEditContent();
        String requireThinkKey = targetView.getId() + "_" + targetContent;

        // ---- 第一部分：匹配 writeBgItem 的 key
        for (String key : keys) {
            if (writeBgItemKey.equals(key)) {

                Pair<Pair<Integer, String>, Pair<String, String>> pair = cachedPairs.get(key);

                if (pair != null && StringUtils.isNotBlank(pair.first.second)) {
                    result.add(pair);

                    // Keys in a HashMap are unique, so the break only ends the scan early once the
                    // single match is found.
                    break;
                }
            }
        }

        // ---- 第二部分：匹配要求项的 key
        for (String key : keys) {
            if (requireThinkKey.equals(key)) {

                Pair<Pair<Integer, String>, Pair<String, String>> pair = cachedPairs.get(key);

                if (pair != null && StringUtils.isNotBlank(pair.first.second)) {
                    result.add(pair);
                    break;
                }
            }
        }
    }

    /**
     * Returns without regenerating when the fragment is detached. Focus is cleared and the
     * keyboard hidden only when an EditText holds focus.
     */
    public final void hideKeyboardAndRegenerate(boolean isEdit) {
        Activity activity = getActivity();
        if (activity == null) return;
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus instanceof EditText) {
            currentFocus.clearFocus();
            hideKeyboard();
        }

        regenerateCurrent(isEdit);
    }

    /**
     * Handles every click routed through clickListener, by view id. Ids that only need the enabled
     * state recomputed fall through to setGenerateEnabled; the container and generate-button cases
     * return early and leave the enabled state alone.
     */
    @SuppressLint("NonConstantResourceId")
    public final void updateGenerateEnabled(int viewId) {

        String type = experienceType;

        Activity activity = getActivity();
        if (activity == null) return;

        boolean enable = false;
        switch (viewId) {
            // Enabled only if title, writing background and the type's require field are all
            // non-blank; for example, a title of T and a thought of B with an empty background
            // gives false. The id -1 comes from refreshGenerateState.
            case -1:
            case R.id.dev_experience_title:
            case R.id.dev_experience_write_bg:
            case R.id.dev_experience_require_plan:
            case R.id.dev_experience_require_think:
                CommonDocEditItemView editItemView = getStringSafe(R.string.str_experience_type2).equals(type) ? requirePlanItem : requireThinkItem;


                enable = StringUtils.isNotBlank(titleItem.getEditContent())
                        && StringUtils.isNotBlank(writeBgItem.getEditContent())
                        && StringUtils.isNotBlank(editItemView.getEditContent());

                break;
            // Moves between panels only when the three required fields are filled; otherwise a
            // toast asks for them. The keyboard is dismissed in both cases.
            case R.id.ll_doc_edit_container: {
                CommonDocEditItemView requireItem = getStringSafe(R.string.str_experience_type2).equals(type) ? requirePlanItem : requireThinkItem;
                boolean boolEnable = StringUtils.isNotBlank(titleItem.getEditContent())
                        && StringUtils.isNotBlank(writeBgItem.getEditContent())
                        && StringUtils.isNotBlank(requireItem.getEditContent());

                View currentFocus = activity.getCurrentFocus();

                if (currentFocus instanceof EditText) {
                    currentFocus.clearFocus();
                    hideKeyboard();
                }

                if (boolEnable) {
                    Boolean isEdit = editMode.getValue();
                    editMode.setValue(!isEdit);
                } else {
                    showToast(getStringSafe(R.string.str_require_info_tip));
                }
            }
            return;
            // In the extra panel it first cancels and clears all AI state, then schedules
            // generateContent once the login check passes.
            case R.id.tv_common_gen: {
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus instanceof EditText) {
                    currentFocus.clearFocus();
                    hideKeyboard();
                }

                Boolean isEdit = editMode.getValue();

                if (Boolean.FALSE.equals(isEdit)) {
                    refreshAllState();
                }

                UserManager.getInstance().checkLoginThen(
                        activity,
                        () -> {
                            scheduleGenerate();
                        }
                );

                return;
            }
            // Any other id changes nothing.
            default:
                return;
        }
        setGenerateEnabled(enable);
    }


    /**
     * generateContent runs 100 ms after the login callback.
     */
    private void scheduleGenerate() {
        postDelayed(this::generateContent, 100);
    }

    /**
     * Cancels pending requests and clears the require test marks, lets extra fields report changes
     * again, then clears the AI states of the require and extra fields, in that order.
     */
    public final void refreshAllState() {
        resetAiState();
        enableExtraAiChange();
        resetRequireAiState();
        resetExtraAiState();
    }

    /**
     * The subtopic follows the type: type 2 gives 2, type 3 gives 3, and anything else gives 1.
     * For example, type 3 with topic "6" yields topicType 6 and subTopicType 3. The params object
     * is attached as is, not copied.
     */
    public final RequestParamElementDto buildRequestDto(ExtraParams params, String topicId) {
        boolean isType2 = getStringSafe(R.string.str_experience_type2).equals(experienceType);
        boolean isType3 = getStringSafe(R.string.str_experience_type3).equals(experienceType);

        String subTopicId = isType2 ? "2" : isType3 ? "3" : "1";

        RequestParamElementDto dto = new RequestParamElementDto();
        dto.title = params.title;
        dto.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        dto.topicType = Integer.parseInt(topicId);
        dto.subTopicType = Integer.parseInt(subTopicId);
        dto.extraParams = params;

        return dto;
    }

    @Override
    public String getPageName() {
        return "CreateDocExperienceFragment";
    }

    /**
     * The base class gets the first chance to handle back. In the extra panel, back returns to the
     * require panel and consumes the press; in the require panel it logs an exit and returns
     * false, so the activity handles it.
     */
    @Override
    public boolean onBackPressedHandled() {
        if (super.onBackPressedHandled()) return true;

        boolean isEdit = editMode.getValue();
        if (!isEdit) {

            // 当前显示其它容器，点击返回时切回要求项
            Analytics.trackEventSimple(
                    "str_event_experience_extra_back", R.string.str_event_experience_extra_back, "1.0.0"
            );

            editMode.setValue(true);
            return true;
        } else {
            Analytics.trackEventSimple(
                    "str_event_experience_exit", R.string.str_event_experience_exit, "1.0.0"
            );
            return false;
        }
    }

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
     * Switching on first calls restrictIntelligent(true); if the feature is then restricted,
     * advanceOn is forced to false and nothing is logged, otherwise the checked state is logged
     * and stored. The net-search and DeepSeek handlers below follow the same pattern.
     */
    private void onIntelligentSwitch(View view, boolean checked) {

        if (checked) restrictIntelligent(true);

        if (isAdvanceRestricted()) advanceOn = false;
        else {
            Analytics.trackEventWithProperty(
                    "str_event_experience_ai_intelligent",
                    R.string.str_event_experience_ai_intelligent,
                    "1.0.0",
                    checked ? "开" : "关"
            );

            advanceOn = checked;
        }
    }

    private void onNetSearchSwitch(View view, boolean checked) {

        if (checked) restrictNetSearch(true);

        if (isNetSearchRestricted()) netSearchOn = false;
        else {
            Analytics.trackEventWithProperty(
                    "str_event_experience_ai_net_search",
                    R.string.str_event_experience_ai_net_search,
                    "1.0.0",
                    checked ? "开" : "关"
            );

            netSearchOn = checked;
        }
    }

    /**
     * A click on the restricted switch calls restrictNetSearch with false, unlike the true passed
     * when a checked toggle arrives.
     */
    private void onNetSearchRestricted(View view) {
        restrictNetSearch(false);
    }

    private void onDeepSeekSwitch(View view, boolean checked) {
        if (checked) restrictDeepSeek(true);

        if (isDeepSeekRestricted()) deepSeekOn = false;
        else {
            Analytics.trackEventWithProperty(
                    "str_event_experience_ai_deep_seek",
                    R.string.str_event_experience_ai_deep_seek,
                    "1.0.0",
                    checked ? "开" : "关"
            );

            deepSeekOn = checked;
        }
    }

    private void onDeepSeekRestricted(View view) {
        restrictDeepSeek(false);
    }

    /**
     * 将点击事件绑定编辑文本框
     */
    public final void bindEditListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            // Edit events land in clickListener, so editing the title or a require field re-runs
            // updateGenerateEnabled with that field's id.
            if (view != null) view.setOnItemEditListener(clickListener);
        }
    }

    /**
     * 将点击监听绑定到编辑容器和生成按钮上
     */
    public final void bindClickListeners(View... views) {
        for (View container : views) {
            if (container != null) container.setOnClickListener(clickListener);
        }
    }

    /**
     * One shared listener for edit events, the edit container and the generate button.
     */
    public final View.OnClickListener clickListener = view -> updateGenerateEnabled(view.getId());

    /**
     * Puts a tapped pre-title suggestion into the title with each X removed and the caret where
     * the first X was. For example, abcXdef becomes abcdef with the caret at 3; text without an X
     * puts the caret at the end.
     */
    private void onPreTitleClick(View view) {
        TextView textView = (TextView) view;
        if (textView == null) return;
        String text = textView.getText().toString();
        String xedText = titleItem.getEditContent();

        // Tapping a suggestion that already matches the title changes nothing and logs nothing.
        if (TextUtils.equals(xedText, text)) return;

        String replacedText = text.replace("X", "");

        int index = text.indexOf("X");

        if (index == -1) index = replacedText.length();

        titleItem.setEditContent(replacedText);
        titleItem.requestEditFocus();

        titleItem.setEditSelection(index);
        Analytics.trackEventByName(
                "str_event_experience_pre_title_click", text, "1.0.0", null
        );

        // The editor is focused first so the caret shows, then the keyboard is shown after 200 ms.
        postDelayed(KeyboardUtils::showSoftInput, 200);
    }

    /**
     * 绑定AI帮帮我的监听器
     */
    public final void bindHelpListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) view.setItemOnAIDocHelpListener(aiDocHelpListener);
        }
    }

    public final void resetRequireItemsShown() {
        resetRequireShown(writeBgItem, requirePlanItem, requireThinkItem);
    }

    public final void resetExtraItemsShown() {
        resetExtraShown(extraPlanItem, extraThinkItem, abstractItem);
    }

    /**
     * Lets all three extra fields report AI change events again.
     */
    public final void enableExtraAiChange() {
        setAiChangeEnabled(true, abstractItem, extraThinkItem, extraPlanItem);
    }


    public final void bindExtraChange(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views)
            if (view != null)
                view.setItemOnAIDocChangeListener(aiDocChangeListener);
    }

    public final void bindRequireChange(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views)
            if (view != null)
                view.setItemOnAIDocChangeListener(requireChangeListener);
    }

    /**
     * A null state means AI_TEST_SHOW_NONE, which callers pass to clear the marks; null views are
     * skipped.
     */
    public final void setAiShowState(CommonDocEditItemView.TestState state, CommonDocEditItemView... views) {
        if (state == null) state = CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE;
        for (CommonDocEditItemView view : views) {
            if (view != null) view.setTestState(state);
        }
    }

    /**
     * Cancels both kinds of pending request when the view model exists, then clears the test marks
     * on the require fields.
     */
    public final void resetAiState() {
        if (usageViewModel != null) {
            usageViewModel.cancelPendingTopicRequests();
            usageViewModel.cancelPendingSubTopicRequests();
        }
        setAiShowState(null, writeBgItem, requirePlanItem, requireThinkItem);
    }

    public final void resetRequireAiState() {
        clearAiRequireState(writeBgItem, requirePlanItem, requireThinkItem);
    }

    public final void resetExtraAiState() {
        clearAiExtraState(extraPlanItem, extraThinkItem, abstractItem);
    }

    /**
     * Each view is null-checked, so the call is harmless before the views are bound.
     */
    public final void setGenerateEnabled(boolean enabled) {
        if (genButton != null) genButton.setEnabled(enabled);
        if (hintText != null) hintText.setEnabled(enabled);
        if (arrowIcon != null) arrowIcon.setEnabled(enabled);
    }

    /**
     * Builds an extra-field request from every current input, blanks out the target field's own
     * value, marks the view AI_EXTRA_START, and after the login check observes the result through
     * observeExtraParams.
     */
    public final void requestExtraGeneration(int viewId, boolean regenerate) {
        ExtraParams params = new ExtraParams();

        String title = titleItem.getEditContent();
        String writeBg = writeBgItem.getEditContent();

        boolean isType2 = getStringSafe(R.string.str_experience_type2).equals(experienceType);

        String plan = "无";
        String think = "无";

        // Type 2 takes its plan from the require field and its thought from the extra field; the
        // other types take think from the require field and plan from the extra field.
        if (isType2) {
            plan = requirePlanItem.getEditContent();
            think = "无";
        } else {
            plan = "无";
            think = requireThinkItem.getEditContent();
        }

        String describe = abstractItem.getEditContent();

        if (getStringSafe(R.string.str_experience_type2).equals(experienceType))
            think = extraThinkItem.getEditContent();
        else plan = extraPlanItem.getEditContent();

        plan = plan.isEmpty() ? "无" : plan;
        describe = describe.isEmpty() ? "无" : describe;
        think = think.isEmpty() ? "无" : think;

        params.title = title;
        params.reason = writeBg;
        params.describe = describe;
        params.think = think;
        params.plan = plan;

        // The field being generated is sent as 无, so its own current text is not fed back in. For
        // example, regenerating the abstract while it holds xyz sends describe as 无.
        if (viewId == R.id.dev_experience_abstract) params.describe = "无";
        else if (viewId == R.id.dev_experience_extra_think) params.think = "无";
        else if (viewId == R.id.dev_experience_extra_plan) params.plan = "无";

        RequestParamElementDto dto = buildRequestDto(params, "6");
        dto.regenerate = regenerate;

        Pair<String, String> pair = getExtraPairFor(viewId);

        if (pair != null) {
            dto.targetElementName = pair.second;
        }

        // Returns early when this fragment's view has no field with that id, before any state
        // changes.
        CommonDocEditItemView view = requireView().findViewById(viewId);

        if (view == null) return;

        view.setAiExtraState(CommonDocEditItemView.ExtraState.AI_EXTRA_START);

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        UserManager.getInstance()
                .checkLoginThen(activity, () -> observeExtraParams(dto, viewId, view));
    }

    /**
     * Observing with the view lifecycle owner drops the observer when the view is destroyed.
     */
    private void observeExtraParams(RequestParamElementDto dto, int viewId, CommonDocEditItemView view) {
        LiveData<String> liveData = usageViewModel.fetchTopicParamContent(dto);
        liveData.observe(getViewLifecycleOwner(), (elementContent) -> applyExtraContent(viewId, view, elementContent));
    }

    /**
     * Blank content becomes an empty string and is passed through replaceKeyword with the field's
     * label. The field then receives the text and reports AI changes again, and currentElementId
     * goes back to -1.
     */
    private void applyExtraContent(int viewId, CommonDocEditItemView view, String content) {
        if (StringUtils.isBlank(content)) content = "";

        logDebug("genExtraParamsExperienceNew", content);

        Pair<String, String> pair = getExtraPairFor(viewId);

        String viewTag = "";

        if (pair != null) {
            viewTag = pair.first;
        }

        content = replaceKeyword(content, viewTag);
        view.setAiExtraContent(content);
        setAiChangeEnabled(true, view);
        currentElementId = -1;
    }

    /**
     * The first value is the label passed to replaceKeyword and the second is the element name
     * sent as targetElementName; ids with no entry return null.
     */
    public final Pair<String, String> getExtraPairFor(int viewId) {
        if (viewId == R.id.dev_experience_abstract)
            return new Pair<>("内容提要", "content_summary");
        if (viewId == R.id.dev_experience_quote)
            return new Pair<>("内容引述", "内容引述");
        if (viewId == R.id.dev_experience_extra_think)
            return new Pair<>("个人思考", "personal_thinking");
        if (viewId == R.id.dev_experience_conclusion)
            return new Pair<>("结束语", "closing_statement");
        if (viewId == R.id.dev_experience_extra_plan)
            return new Pair<>("未来计划", "future_plan");
        return null;
    }

    /**
     * The same label and element pairs for the three require-side fields; it returns null for all
     * other ids.
     */
    public final Pair<String, String> getRequirePairFor(int viewId) {
        if (viewId == R.id.dev_experience_write_bg)
            return new Pair<>("撰写缘由", "writing_reason");
        if (viewId == R.id.dev_experience_require_plan)
            return new Pair<>("未来计划", "future_plan");
        if (viewId == R.id.dev_experience_require_think)
            return new Pair<>("个人思考", "personal_thinking");
        return null;
    }

    /**
     * Collects the inputs by type, builds the title and element arrays, cancels any AI work, logs
     * the event, then creates the document and opens the next screen with its fid.
     */
    public final void generateContent() {
        Analytics.trackEventSimple(
                "str_event_experience_gen_content", R.string.str_event_experience_gen_content, "1.0.0"
        );
        // 生成 content 参数并生成内容
        String experienceType = this.experienceType;

        String topicId = "6";
        String subTopicId;

        // The defaults suit types 1 and 3: plan comes from the extra plan field and think from the
        // require think field; type 2 swaps both sources.
        String plan = extraPlanItem.getEditContent();
        String think = requireThinkItem.getEditContent();

        if (getStringSafe(R.string.str_experience_type2).equals(experienceType)) {
            subTopicId = "2";

            plan = requirePlanItem.getEditContent();
            think = extraThinkItem.getEditContent();
        } else if (getStringSafe(R.string.str_experience_type3).equals(experienceType)) {
            subTopicId = "3";
        } else {
            subTopicId = "1";
        }

        ExtraParams extraParam = new ExtraParams();

        String title1 = titleItem.getEditContent();
        String writeBg = writeBgItem.getEditContent();


        String describe = abstractItem.getEditContent();

        // describe and think are always non-empty after this, so both element entries survive the
        // filter below. plan is not normalized, so an empty plan is dropped from the title array.
        describe = describe.isEmpty() ? "无" : describe;
        think = think.isEmpty() ? "无" : think;

        extraParam.title = title1;
        extraParam.reason = writeBg;
        extraParam.plan = plan;
        extraParam.describe = describe;
        extraParam.think = think;

        // For example, title T, background W and an empty plan give a title array of {T, W}.
        String[] titles = {title1, writeBg, plan};
        String[] elements = {describe, think};

        String[] title = Arrays.stream(titles)
                .filter(ExperienceDocFragment::isNonEmptyText)
                .toArray(ExperienceDocFragment::createStringArray);

        String[] elems = Arrays.stream(elements).filter(ExperienceDocFragment::isNonEmptyContent)
                .toArray(ExperienceDocFragment::createEmptyStringArray);

        // A detached fragment stops here, before any AI state is reset or a document is created.
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        //  重置AI的状态
        resetAiState();

        String finalTitle = extraParam.title;

        // advanceOn is passed to the report, so the event records which screen will follow.
        reportEvent("str_event_deep_create_intelligent_gen_content", R.string.str_event_deep_create_intelligent_gen_content, finalTitle, advanceOn, null);

        // The document is created first. The next screen opens only after createDoc delivers the
        // fid, and advanceOn chooses which screen that is.
        if (!advanceOn) {
            createDoc(finalTitle, (fid) -> startContentActivity(title, elems, extraParam, topicId, subTopicId, activity, fid)
            );
        } else {
            createDoc(finalTitle, (fid) -> startIntelligentActivity(activity, topicId, subTopicId, title, elems, extraParam, fid)
            );
        }
    }

    /**
     * Filter for the title array: an empty string is dropped.
     */
    public static boolean isNonEmptyText(String item) {
        return !item.isEmpty();
    }

    /**
     * Array factory for Stream.toArray, sized to the filtered count.
     */
    public static String[] createStringArray(int size) {
        return new String[size];
    }

    public static boolean isNonEmptyContent(String item) {
        return !item.isEmpty();
    }

    public static String[] createEmptyStringArray(int size) {
        return new String[size];
    }

    /**
     * Only plain strings and flags go in the bundle; the title and element arrays and the params
     * travel through ParamsIntelligentOutlineBinder. advance_mode carries advanceOn and the create
     * type is DEEP.
     */
    private void startIntelligentActivity(FragmentActivity activity, String topicId, String subTopicId, String[] title, String[] elems, ExtraParams extraParams, String fid) {
        Intent intent = new Intent(activity, IntelligentActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("title", getStringSafe(R.string.str_experience));
        bundle.putString("topic", topicId);
        bundle.putString("sub_topic", subTopicId);
        bundle.putBoolean("advance_mode", advanceOn);

        bundle.putString("key_create_type", "DEEP");
        bundle.putString("fid", fid);

        ParamsIntelligentOutlineBinder.getInstance().bindParams(title, elems, extraParams);
        intent.putExtras(bundle);
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    /**
     * Like the intelligent screen, but the arrays go through ParamsContentBinder, and the bundle
     * carries no advance flag or create type.
     */
    private void startContentActivity(String[] title, String[] elems, ExtraParams extraParams, String topicId, String subTopicId, FragmentActivity activity, String fid) {
        Intent intent = new Intent(requireContext(), ShowContentActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("title", getStringSafe(R.string.str_experience));
        ParamsContentBinder.getInstance().bindParams(title, elems, extraParams);

        bundle.putString("topic", topicId);
        bundle.putString("sub_topic", subTopicId);
        bundle.putString("fid", fid);

        intent.putExtras(bundle);
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);

    }

    /**
     * The tip shows in the require panel and is hidden in the extra panel through invisibleViews
     * rather than hideViews.
     */
    public final void setErrorTipVisible(boolean isEdit) {
        if (isEdit) showViews(violateTip);
        else invisibleViews(violateTip);
    }

    /**
     * Re-evaluates the button with id -1, which takes the plain three-field check in
     * updateGenerateEnabled.
     */
    private void refreshGenerateState() {
        updateGenerateEnabled(-1);
    }
}
