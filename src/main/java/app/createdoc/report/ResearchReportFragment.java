/*
 * Drives a research-report input form whose fields depend on one of three report types. The type
 * comes from a saved preference or the fragment arguments, and is matched by comparing
 * researchType with the type1..type3 string resources. The backState LiveData switches between a
 * key-point view holding the required fields and an extra view holding the optional analysis
 * fields; both back paths leave the extra view first. Edits and clicks flow into
 * updateActionState, which enables submission or switches views. AI help and regenerate actions
 * build requests through collectParams and write the fetched text into the clicked item, while
 * generation hands the collected fields to a binder singleton and opens a content screen.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.DocParamsBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsIntelligentOutlineBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementWithSubTopicDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.function.intelligent.activity.IntelligentActivity;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;
import com.iflytek.sparkdoc.home.views.CommonDocSwitchItemView;
import com.iflytek.sparkdoc.home.views.LinearTextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.HttpRequestUtils;
import app.util.PrefsStore;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ResearchReportFragment extends DocEditFragment {
    /**
     * Per-type key lists, each ordered as reason, type-specific field, suggestion; the three lists
     * differ only in their middle entry.
     */
    public static final String[] TYPE1_REASON_KEYS = {
            "server-ai-input-research-reason",
            "server-ai-input-research-chanllage",
            "server-ai-input-research-suggestion"};

    public static final String[] TYPE2_REASON_KEYS = {
            "server-ai-input-research-reason",
            "server-ai-input-research-performance",
            "server-ai-input-research-suggestion"};

    public static final String[] TYPE3_REASON_KEYS = {
            "server-ai-input-research-reason",
            "server-ai-input-research-significance",
            "server-ai-input-research-suggestion"};

    /**
     * Index 0, 1 and 2 hold the lists for type1, type2 and type3, the same row order that onCreate
     * uses for requireTitles.
     */
    public static final String[][] TYPE_KEYS = {TYPE1_REASON_KEYS, TYPE2_REASON_KEYS, TYPE3_REASON_KEYS};
    /**
     * Built in onCreate from three string-array resources, one row per report type in type1,
     * type2, type3 order.
     */
    public String[][] requireTitles;

    /**
     * containerLayout holds the key-point items and otherContainer the extra items; onModeChanged
     * shows one and hides the other depending on backState.
     */
    public ConstraintLayout containerLayout;
    public View otherContainer;
    /**
     * Returned by getAdvanceSwitchView and getNetSearchSwitchView; their click handlers keep
     * advanceOn and netSearchOn in step with the switch state.
     */
    public CommonDocSwitchItemView intelligentSwitch, netSwitch;
    /**
     * Key-point items: title, reason and suggestion are used by every type, while changeItem,
     * efficientItem and meanItem are the type-specific middle field for type1, type2 and type3.
     * efficientItem and meanItem are used only by their own type.
     */
    public CommonDocEditItemView titleItem, reasonItem, suggestionItem, changeItem, efficientItem, meanItem;
    /**
     * Extra items shown in the extra view; applyTypeLayout decides which are visible, and
     * collectParams sends them as references rather than contents.
     */
    public CommonDocEditItemView methodItem, experienceItem, currentAnalysisItem, reasonAnalysisItem, measureItem,
            extraChangeItem;
    public LinearTextView titlePreContainer;
    public TextView violateTip, generateButton;
    /**
     * Display text of the selected type, compared with the type string resources everywhere a
     * branch depends on the type; stored under key_research_report_type_str so the choice is
     * restored next time.
     */
    public String researchType;
    /**
     * Id of the extra item whose regenerate action fired last. regenerateOutline reads it from the
     * login callback instead of taking it as a parameter, and applyExtraContent resets it to -1
     * once content arrives.
     */
    public int lastClickedId;

    /**
     * Looked up with keys built as researchType + "_" + view id + "_" + current text, so an entry
     * matches only while the item holds exactly that text. In each value, first.first is the
     * target view id, first.second a file id that must be non-blank, and second.second the name
     * shown in the dialog.
     */
    public HashMap<String, Pair<Pair<Integer, String>, Pair<String, String>>> aiTestMap = new HashMap<>();
    /**
     * TRUE means key-point mode and FALSE the extra mode. It starts TRUE, so the observer added in
     * onViewCreated first receives TRUE and shows the key-point view.
     */
    public MutableLiveData<Boolean> backState = new MutableLiveData<>(Boolean.TRUE);

    /**
     * Cleared in onDestroy together with the text watchers.
     */
    public final HashMap<String, String[]> paramsCache = new HashMap<>();

    /**
     * Shared by the title item, the key-point items, the edit container and the generate button;
     * updateActionState tells them apart by view id.
     */
    public final View.OnClickListener editListener = this::onEditClick;

    /**
     * Forwards only the clicked view's id, so every source above ends in the same switch.
     */
    @SuppressLint("NonConstantResourceId")
    private void onEditClick(View view) {
        updateActionState(view.getId());
    }

    /**
     * Bound to the extra items only; the key-point items get changeListener through the same
     * setter.
     */
    public final CommonDocEditItemView.AiChangeListener aiChangeListener = this::onItemAiDocChange;

    @SuppressLint("NonConstantResourceId")
    private void onItemAiDocChange(final CommonDocEditItemView view, boolean regenerate) {
        // The id chain below only records which extra item was regenerated; every branch then
        // falls through to the same regeneration path.
        int id = view.getId();
        //点击扩展项
        if (id == R.id.dev_research_report_method) {
            //点击了调研方法下的换一换
            Analytics.trackEventWithProperty("str_event_research_report_extra_method_change", R.string.str_event_research_report_extra_method_change, "1.0.0",
                researchType);
        } else if (id == R.id.dev_research_report_experience) {
            //点击了经验借鉴下的换一换
            Analytics.trackEventWithProperty("str_event_research_report_extra_experience_change", R.string.str_event_research_report_extra_experience_change, "1.0.0",
                researchType);
        } else if (id == R.id.dev_research_report_current_analysis) {
            //点击了现状分析下的换一换
            Analytics.trackEventWithProperty("str_event_research_report_extra_current_analysis_change", R.string.str_event_research_report_extra_current_analysis_change,
                "1.0.0", researchType);
        } else if (id == R.id.dev_research_report_reason_analysis) {
            //点击了原因分析下的换一换
            Analytics.trackEventWithProperty("str_event_research_report_extra_reason_analysis_change", R.string.str_event_research_report_extra_reason_analysis_change, "1.0.0",
                researchType);
        } else if (id == R.id.dev_research_report_measure) {
            //点击了工作措施下的换一换
            Analytics.trackEventWithProperty("str_event_research_report_extra_measure_change", R.string.str_event_research_report_extra_measure_change, "1.0.0",
                researchType);
        } else if (id == R.id.dev_research_report_extra_change) {
            //点击了问题挑战下的换一换
            Analytics.trackEventWithProperty("str_event_research_report_extra_change_change", R.string.str_event_research_report_extra_change_change, "1.0.0",
                researchType);
        }
        // Stored before dispatching because regeneration runs later inside the login callback and
        // reads this field.
        lastClickedId = id;
        dispatchRegenerate(regenerate);
    }

    /**
     * Shared entry for extra-item regeneration: it quits when the fragment has no activity, drops
     * the keyboard, then hands regenerateOutline to the login check as a callback.
     */
    public final void dispatchRegenerate(boolean regenerate) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        //清除焦点并收起键盘
        View v = activity.getCurrentFocus();
        // Focus is cleared and the keyboard hidden only when an EditText holds focus; other
        // focused views are left alone.
        if (v instanceof EditText) {
            v.clearFocus();
            hideKeyboard();
        }
        UserManager.getInstance().checkLoginThen(activity, () -> regenerateOutline(regenerate));
    }

    /**
     * Bound to the key-point items; the flag from the view is passed through as the regenerate
     * flag of the request.
     */
    public final CommonDocEditItemView.AiChangeListener changeListener = this::onItemChangeFocus;

    @SuppressLint("NonConstantResourceId")
    private void onItemChangeFocus(final CommonDocEditItemView view, boolean isChange) {
        // The event property joins the type and the item's name tag with "-", so each type and
        // field pair is counted separately.
        Analytics.trackEventWithProperty("str_event_research_report_require_change", R.string.str_event_research_report_require_change, "1.0.0",
            researchType + "-" + view.getNameTag());
        generateRequire(view, isChange);
    }

    /**
     * Help asks for a first generation, so it always passes regenerate as false, unlike
     * changeListener which forwards the view's flag.
     */
    public final CommonDocEditItemView.AiHelpListener aiHelpListener = this::onHelpClick;

    private void onHelpClick(final CommonDocEditItemView view) {
        Analytics.trackEventWithProperty("str_event_research_report_require_help", R.string.str_event_research_report_require_help, "1.0.0",
            researchType + "-" + view.getNameTag());
        generateRequire(view, false);
    }

    /**
     * Opens the AI test dialog for the tapped key-point item.
     */
    public final CommonDocEditItemView.LightClickListener lightClickListener = this::showAiTestDialog;

    /**
     * Bound to the reason, suggestion, change, efficient and mean items in onCreateView.
     */
    public final CommonDocEditItemView.BlurListener blurListener = new DocEditItemCallback(this);

    /**
     * Runs generateOutline 100 ms later rather than inside the click, after the focus and keyboard
     * handling in updateActionState.
     */
    private void scheduleGenerate() {
        postDelayed(this::generateOutline, 100);
    }

    /**
     * Filter used on contents: drops null and empty strings but keeps whitespace-only text.
     */
    public static boolean isNonEmptyText(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * Array generator so Stream.toArray returns String[] instead of Object[].
     */
    public static String[] newTextArray(int n) {
        return new String[n];
    }

    /**
     * Gathers the form into ExtraParams plus content and reference arrays. Mode 0, used by
     * generateOutline, fills empty optional analysis fields with "无". Modes 1 and 2 null out
     * method, experience and the type's optional fields, so requests only carry the key-point
     * text. The result pairs ("9", type digit) with (params, (contents, references)).
     */
    public final Pair<Pair<String, String>, Pair<ExtraParams, Pair<String[], String[]>>> collectParams(int type) {
        final ExtraParams data = new ExtraParams();
        String title = titleItem.getEditContent();
        String reason = reasonItem.getEditContent();
        data.title = title;
        data.reason = reason;
        String suggestion = suggestionItem.getEditContent();
        data.measureSuggestion = suggestion;
        String method = methodItem.getEditContent();
        String experience = experienceItem.getEditContent();
        // Method and experience are nulled for modes 1 and 2 in every type, so they reach the
        // request only in mode 0.
        if (type == 1 || type == 2) {
            method = null;
            experience = null;
        }
        data.researchMethod = method;
        data.experienceReference = experience;

        String[] contents;
        String[] references;
        String typeStr;

        // The type3 branch collects mean as the middle content and reads the optional challenge
        // and status analysis from extraChangeItem and currentAnalysisItem.
        if (researchType.equals(getStringSafe(R.string.str_research_report_type3))) {
            String mean = meanItem.getEditContent();
            String extraChange = extraChangeItem.getEditContent();
            String currentAnalysis = currentAnalysisItem.getEditContent();
            String nonePlaceholder = "无";
            // In mode 0 an empty optional field becomes "无", so it survives the empty filter below
            // while method and experience, with no placeholder, are dropped when empty.
            if (type == 0) {
                if (extraChange.isEmpty()) {
                    extraChange = nonePlaceholder;
                }
                if (currentAnalysis.isEmpty()) {
                    currentAnalysis = nonePlaceholder;
                }
            }
            if (type == 1 || type == 2) {
                extraChange = null;
                currentAnalysis = null;
            }
            // Contents keep a fixed order of title, reason, middle field, suggestion; references
            // keep method, two type-specific fields, experience.
            contents = new String[]{title, reason, mean, suggestion};
            references = new String[]{method, extraChange, currentAnalysis, experience};
            data.researchSignificance = mean;
            data.challenge = extraChange;
            data.statusAnalysis = currentAnalysis;
            typeStr = "3";
        } else if (researchType.equals(getStringSafe(R.string.str_research_report_type2))) {
            String measure = measureItem.getEditContent();
            String efficient = efficientItem.getEditContent();
            String extraChange = extraChangeItem.getEditContent();
            String nonePlaceholder = "无";
            if (type == 0) {
                if (measure.isEmpty()) {
                    measure = nonePlaceholder;
                }
                if (extraChange.isEmpty()) {
                    extraChange = nonePlaceholder;
                }
            }
            if (type == 1 || type == 2) {
                measure = null;
                extraChange = null;
            }
            contents = new String[]{title, reason, efficient, suggestion};
            references = new String[]{method, extraChange, measure, experience};
            data.performance = efficient;
            data.challenge = extraChange;
            data.workInitiative = measure;
            typeStr = "2";
        } else {
            String extraChange = changeItem.getEditContent();
            String currentAnalysis = currentAnalysisItem.getEditContent();
            String reasonAnalysis = reasonAnalysisItem.getEditContent();
            String nonePlaceholder = "无";
            if (type == 0) {
                if (currentAnalysis.isEmpty()) {
                    currentAnalysis = nonePlaceholder;
                }
                if (reasonAnalysis.isEmpty()) {
                    reasonAnalysis = nonePlaceholder;
                }
            }
            if (type == 1 || type == 2) {
                currentAnalysis = null;
                reasonAnalysis = null;
            }
            contents = new String[]{title, reason, extraChange, suggestion};
            references = new String[]{method, currentAnalysis, reasonAnalysis, experience};
            data.challenge = extraChange;
            data.statusAnalysis = currentAnalysis;
            data.reasonAnalysis = reasonAnalysis;
            typeStr = "1";
        }

        // Removing null and empty entries lets the array shrink, so receivers must not rely on
        // fixed positions.
        contents = Arrays.stream(contents)
                .filter(s -> isNonEmptyText(s))
                .toArray(ResearchReportFragment::newTextArray);
        // In modes 1 and 2 every reference is null, so references come out as an empty array.
        references = Arrays.stream(references)
                .filter(s -> isNonBlankText(s))
                .toArray(ResearchReportFragment::newBlankArray);
        // "9" is the main topic and becomes topicType through Integer.parseInt in the request
        // builders; typeStr becomes subTopicType.
        return new Pair<>(new Pair<>("9", typeStr),
                new Pair<>(data, new Pair<>(contents, references)));
    }

    /**
     * Despite the name, this tests only for null and empty, exactly like isNonEmptyText, so
     * whitespace-only references are kept.
     */
    public static boolean isNonBlankText(String s) {
        return s != null && !s.isEmpty();
    }

    public static String[] newBlankArray(int n) {
        return new String[n];
    }

    /**
     * Maps an extra item id to a pair: first is the label passed as the prefix to replaceKeyword,
     * second the element name sent as targetElementName. Any other id gives null, which callers
     * treat as no label.
     */
    public final Pair<String, String> getExtraLabel(int viewId) {
        if (viewId == R.id.dev_research_report_method) return new Pair<>("调研方法", "research_method");
        if (viewId == R.id.dev_research_report_current_analysis) return new Pair<>("现状分析", "current_status_analysis");
        if (viewId == R.id.dev_research_report_reason_analysis) return new Pair<>("原因分析", "cause_analysis");
        if (viewId == R.id.dev_research_report_experience) return new Pair<>("经验借鉴", "experience_reference");
        if (viewId == R.id.dev_research_report_measure) return new Pair<>("工作举措", "work_measures");
        if (viewId == R.id.dev_research_report_extra_change) return new Pair<>("问题挑战", "problem_challenge");
        return null;
    }

    /**
     * Copies the title and params into a sub-topic request with create type ELEMENT_2_SUB_NEW. The
     * topic strings must be numeric because they go through Integer.parseInt, as "9" and "1".."3"
     * from collectParams are.
     */
    public final RequestParamElementWithSubTopicDto buildExtraParams(ExtraParams params, String mainTopic,
                                                               String subTopic) {
        RequestParamElementWithSubTopicDto extra = new RequestParamElementWithSubTopicDto();
        extra.title = params.title;
        extra.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        extra.topicType = Integer.parseInt(mainTopic);
        extra.subTopicType = Integer.parseInt(subTopic);
        extra.extraParams = params;
        return extra;
    }

    /**
     * Builds the same fields as buildExtraParams; the callers set regenerate and targetElementName
     * afterwards.
     */
    public final RequestParamElementWithSubTopicDto buildRequireParams(ExtraParams params, String mainTopic,
                                                                 String subTopic) {
        RequestParamElementWithSubTopicDto require = new RequestParamElementWithSubTopicDto();
        require.title = params.title;
        require.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        require.topicType = Integer.parseInt(mainTopic);
        require.subTopicType = Integer.parseInt(subTopic);
        require.extraParams = params;
        return require;
    }

    /**
     * Each view is null-checked because this also runs from onCreateView, where all three are
     * looked up just before the call.
     */
    public final void setSubmitEnabled(boolean enabled) {
        if (generateButton != null) {
            generateButton.setEnabled(enabled);
        }
        if (hintText != null) {
            hintText.setEnabled(enabled);
        }
        if (arrowIcon != null) {
            arrowIcon.setEnabled(enabled);
        }
    }

    /**
     * Opens the AI test dialog for entries that still match the current key-point text, passing
     * the tapped item's id as the last argument. Nothing opens when the map is empty or no entry
     * matches.
     */
    public final void showAiTestDialog(final CommonDocEditItemView view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        if (aiTestMap.isEmpty()) {
            return;
        }
        final List<Pair<Pair<Integer, String>, Pair<String, String>>> testList = new ArrayList<>();
        // Snapshot of the map keys; collectAiTests compares them against keys rebuilt from the
        // items' current text.
        String[] keys = aiTestMap.keySet().toArray(new String[0]);
        collectAiTests(keys, testList);
        if (testList.isEmpty()) {
            return;
        }
        // The three arrays are parallel, sized to the match count and filled by index in
        // unpackAiTests.
        int size = testList.size();
        int[] viewIds = new int[size];
        String[] fileids = new String[size];
        String[] aitestNames = new String[size];
        unpackAiTests(testList, viewIds, fileids, aitestNames);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        AiTestDialog dialog = AiTestDialog.newInstance(researchType, viewIds, aitestNames, fileids, viewId);
        dialog.show(ft, "fragment_create_ai_test_show");
        // Set after show, so the dialog's results land in applyAiTestResults.
        dialog.setResultListener(this::applyAiTestResults);
    }

    /**
     * Builds lookup keys for reason, the type-specific item and suggestion from their current ids
     * and text. Only the three keys of the current type are searched, so the result holds at most
     * three entries in reason, middle, suggestion order.
     */
    public final void collectAiTests(String[] keys, List<Pair<Pair<Integer, String>, Pair<String, String>>> result) {
        String reasonContent = reasonItem.getEditContent();
        int reasonId = reasonItem.getId();
        String reasonKey = researchType + "_" + reasonId + "_" + reasonContent;

        String suggestionContent = suggestionItem.getEditContent();
        int suggestionId = suggestionItem.getId();
        String suggestionKey = researchType + "_" + suggestionId + "_" + suggestionContent;

        String changeContent = changeItem.getEditContent();
        int changeId = changeItem.getId();
        String changeKey = researchType + "_" + changeId + "_" + changeContent;

        String efficientContent = efficientItem.getEditContent();
        int efficientId = efficientItem.getId();
        String efficientKey = researchType + "_" + efficientId + "_" + efficientContent;

        String meanContent = meanItem.getEditContent();
        int meanId = meanItem.getId();
        String meanKey = researchType + "_" + meanId + "_" + meanContent;

        final String[] type1Keys = {reasonKey, changeKey, suggestionKey};
        final String[] type2Keys = {reasonKey, efficientKey, suggestionKey};
        final String[] type3Keys = {reasonKey, meanKey, suggestionKey};
        // As elsewhere, any type that is not type1 or type2 uses the type3 keys.
        if (researchType.equals(getStringSafe(R.string.str_research_report_type1))) {
            collectMatchingTests(keys, result, type1Keys);
        } else if (researchType.equals(getStringSafe(R.string.str_research_report_type2))) {
            collectMatchingTests(keys, result, type2Keys);
        } else {
            collectMatchingTests(keys, result, type3Keys);
        }
    }

    /**
     * For each required key, in order, adds the map entry whose key is equal and whose file id is
     * non-blank. The break stops scanning the remaining keys once a match is added.
     */
    public final void collectMatchingTests(String[] keys, List<Pair<Pair<Integer, String>, Pair<String, String>>> result,
                                     String[] requiredKeys) {
        for (String requiredKey : requiredKeys) {
            for (String key : keys) {
                if (requiredKey.equals(key)) {
                    Pair<Pair<Integer, String>, Pair<String, String>> aiTest = aiTestMap.get(key);
                    // An entry with a blank file id is skipped, so a key can exist in the map and
                    // still be left out of the dialog.
                    if (aiTest != null && StringUtils.isNotBlank(aiTest.first.second)) {
                        result.add(aiTest);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Splits each entry into the three parallel arrays at the same index; the loop runs backwards
     * but writes index i, so the order of list is kept.
     */
    public final void unpackAiTests(List<Pair<Pair<Integer, String>, Pair<String, String>>> list, int[] viewIds,
                              String[] fileids, String[] aitestNames) {
        for (int i = list.size() - 1; i >= 0; i--) {
            Pair<Pair<Integer, String>, Pair<String, String>> aiTest = list.get(i);
            Pair<Integer, String> left = aiTest.first;
            Pair<String, String> right = aiTest.second;
            viewIds[i] = left.first;
            fileids[i] = left.second;
            aitestNames[i] = right.second;
        }
    }

    /**
     * Each non-null result carries a view id and the text to put there; null slots are skipped.
     */
    private void applyAiTestResults(Pair<Integer, String>[] results) {
        if (results == null || results.length <= 0) {
            return;
        }
        for (int i = 0; i < results.length; i++) {
            Pair<Integer, String> result = results[i];
            if (result != null) {
                Integer viewId = result.first;
                fillEditContent(viewId, result.second);
                // After filling, the item's test state is reset, since setAiTestState turns a null
                // state into AI_TEST_SHOW_NONE.
                setAiTestState(null, requireView().findViewById(viewId));
            }
        }
    }

    /**
     * An id of -1 means no target. Blank content never overwrites the item, and an id with no
     * matching view is ignored.
     */
    @SuppressLint("NonConstantResourceId")
    public final void fillEditContent(Integer viewId, String content) {
        if (viewId == -1) {
            return;
        }
        CommonDocEditItemView view = requireView().findViewById(viewId);
        if (view != null && StringUtils.isNotBlank(content)) {
            view.setEditContent(content);
        }
    }

    @Override
    public String getPageName() {
        return "CreateDocResearchReportFragment";
    }

    /**
     * Creates the fragment with an empty argument bundle; initTypeSelector reads subTopicType from
     * the arguments and falls back to the stored type when it is absent.
     */
    public static ResearchReportFragment newInstance() {
        Bundle wrapper = new Bundle();
        ResearchReportFragment fragment = new ResearchReportFragment();
        fragment.setArguments(wrapper);
        return fragment;
    }

    @Override
    public boolean onBackPressedHandled() {
        // The superclass gets the first chance to consume the back press.
        if (super.onBackPressedHandled()) {
            return true;
        }
        // From the extra view, back returns to the key-point view and consumes the press; from the
        // key-point view it logs the exit and returns false so the host handles it.
        if (!backState.getValue()) {
            //由高级编辑返回要点编辑
            Analytics.trackEventSimple("str_event_research_report_extra_back", R.string.str_event_research_report_extra_back, "1.0.0");
            backState.setValue(Boolean.TRUE);
            return true;
        }
        Analytics.trackEventSimple("str_event_research_report_exit", R.string.str_event_research_report_exit, "1.0.0");
        return false;
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        Bundle wrapper = getArguments();
        // Loaded here rather than in a field initializer because getResources needs the fragment
        // to be attached.
        requireTitles = new String[][]{
                getResources().getStringArray(R.array.research_report_require_titles_type1),
                getResources().getStringArray(R.array.research_report_require_titles_type2),
                getResources().getStringArray(R.array.research_report_require_titles_type3)};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        // Set-up order matters: items are looked up before listeners are bound, and
        // titlePreContainer must be found before initTypeSelector sets its texts. applyTypeLayout
        // then shows the right items for the type and clears them.
        View root = inflater.inflate(R.layout.fragment_create_doc_research_report, container, false);
        titleItem = root.findViewById(R.id.dev_research_report_title);
        bindItems(root);
        intelligentSwitch = root.findViewById(R.id.dsv_research_report_intelligent);
        // advanceOn starts true only when the switch is visible and checked; netSearchOn below
        // follows the same rule.
        advanceOn = isViewVisible(intelligentSwitch) && intelligentSwitch.isSwitchChecked();
        intelligentSwitch.setOnSwitchClick(this::onIntelligentSwitch);
        netSwitch = root.findViewById(R.id.dsv_research_report_net);
        netSearchOn = isViewVisible(netSwitch) && netSwitch.isSwitchChecked();
        netSwitch.setOnSwitchClick(this::onNetSwitch);
        netSwitch.setRestrictedClick(this::onNetRestricted);
        // Defaults to the type1 text when nothing is stored; initTypeSelector may still replace it
        // from the arguments.
        researchType = PrefsStore.getDefault().getString("key_research_report_type_str",
                getStringSafe(R.string.str_research_report_type1));
        titlePreContainer = root.findViewById(R.id.ltv_research_report_title_pre_container);
        initTypeSelector(root);
        // Passing the same value twice sets up the first layout.
        applyTypeLayout(researchType, researchType);

        //标题预设
        titlePreContainer.setClickListener(this::onPreTitleClick);
        //编辑文本框
        bindEditListener(titleItem);
        // The title and every key-point item report edits through editListener, so the submit
        // state is recomputed for each of them.
        bindEditListener(reasonItem, changeItem, suggestionItem, efficientItem, meanItem);
        //智能编写按钮
        bindHelpListener(reasonItem, changeItem, suggestionItem, efficientItem, meanItem);
        // Key-point items get changeListener while extra items get aiChangeListener through the
        // same setter, so the two bindings do not overwrite each other.
        bindChangeListener(reasonItem, changeItem, suggestionItem, efficientItem, meanItem);
        bindBlurListener(reasonItem, suggestionItem);
        bindBlurListener(changeItem, efficientItem, meanItem);
        bindLightClick(reasonItem, suggestionItem);
        bindLightClick(changeItem, efficientItem, meanItem);

        violateTip = root.findViewById(R.id.tv_violate_tip);

        // The six extra items share aiChangeListener and are told apart by id in
        // onItemAiDocChange.
        bindAiChangeListener(methodItem, experienceItem, currentAnalysisItem, reasonAnalysisItem, measureItem,
                extraChangeItem);

        containerLayout = root.findViewById(R.id.cl_common_container);
        otherContainer = root.findViewById(R.id.il_other_container);

        //生成大纲
        View editContainer = root.findViewById(R.id.ll_doc_edit_container);
        // hintText and arrowIcon are disabled together with the generate button in
        // setSubmitEnabled.
        hintText = root.findViewById(R.id.tv_common_edit);
        arrowIcon = root.findViewById(R.id.iv_common_edit);
        // Tapping the edit container runs through updateActionState, which switches views only
        // when the required fields are filled.
        bindClickListeners(editContainer);
        generateButton = root.findViewById(R.id.tv_common_gen);
        bindClickListeners(generateButton);

        // Submission starts disabled because applyTypeLayout just cleared every input.
        setSubmitEnabled(false);
        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle saved) {
        super.onViewCreated(root, saved);
        // Bound to the view's lifecycle, so each new view gets mode callbacks.
        backState.observe(getViewLifecycleOwner(), this::onModeChanged);
        DocParamsBinder binder = DocParamsBinder.getInstance();
        String title = binder.getTitle();
        ExtraParams params = binder.getExtraParams();
        // Runs after onCreateView's applyTypeLayout, so passed-in values are not wiped by its
        // clearing.
        fillFromParams(title, params);
        // Clearing the shared binder makes the passed-in values apply once and not again when the
        // view is recreated.
        binder.clearParams();
    }

    @Override
    public void onDestroyView() {
        // Observers are removed with the view as owner, matching the owner used in
        // onViewCreated, so re-created views don't stack duplicate observers.
        LiveData<Boolean> data = backState;
        if (data != null) {
            data.removeObservers(getViewLifecycleOwner());
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Teardown also removes the text watchers from the title and key-point items and empties
        // the extra items.
        paramsCache.clear();
        removeTextWatchers(titleItem);
        clearEditContents(methodItem, experienceItem, currentAnalysisItem, reasonAnalysisItem, measureItem,
                extraChangeItem);
        removeTextWatchers(reasonItem, changeItem, suggestionItem, efficientItem, meanItem);
        super.onDestroy();
    }

    /**
     * Looks up every item except the title; the caller assigns the title first.
     */
    public final void bindItems(View root) {
        reasonItem = root.findViewById(R.id.dev_research_report_reason);
        suggestionItem = root.findViewById(R.id.dev_research_report_suggestion);
        changeItem = root.findViewById(R.id.dev_research_report_change);
        efficientItem = root.findViewById(R.id.dev_research_report_efficient);
        meanItem = root.findViewById(R.id.dev_research_report_mean);
        methodItem = root.findViewById(R.id.dev_research_report_method);
        experienceItem = root.findViewById(R.id.dev_research_report_experience);
        currentAnalysisItem = root.findViewById(R.id.dev_research_report_current_analysis);
        reasonAnalysisItem = root.findViewById(R.id.dev_research_report_reason_analysis);
        measureItem = root.findViewById(R.id.dev_research_report_measure);
        extraChangeItem = root.findViewById(R.id.dev_research_report_extra_change);
    }

    /**
     * A subTopicType argument is treated as 1-based into array_texts_research_report_type: 2 picks
     * the second entry. The chosen text is saved and replaces researchType, then the title
     * placeholder, preset titles and selector follow it.
     */
    public final void initTypeSelector(View root) {
        LinearTextView selector = root.findViewById(R.id.ltv_research_report_type);
        Bundle params = getArguments();
        if (params != null) {
            int type = params.getInt("subTopicType", -1);
            // -1 is the default, meaning no type was passed, so the stored or default type stays.
            if (type != -1) {
                String[] types = getResources().getStringArray(R.array.array_texts_research_report_type);
                String researdreportType = types[type - 1];
                PrefsStore.getDefault().putString("key_research_report_type_str",
                        researdreportType);
                researchType = researdreportType;
            }
        }
        if (researchType.equals(getStringSafe(R.string.str_research_report_type1))) {
            titleItem.setPlaceholder(R.string.str_research_report_title_hint1);
            titlePreContainer.setTextsId(R.array.array_texts_research_report_pre1);
        } else if (researchType.equals(getStringSafe(R.string.str_research_report_type2))) {
            titleItem.setPlaceholder(R.string.str_research_report_title_hint2);
            titlePreContainer.setTextsId(R.array.array_texts_research_report_pre2);
        } else {
            titleItem.setPlaceholder(R.string.str_research_report_title_hint3);
            titlePreContainer.setTextsId(R.array.array_texts_research_report_pre3);
        }
        selector.setSelectedStr(researchType);
        // Type changes from the selector go to onTypeSelected.
        selector.setClickListener(this::onTypeSelected);
    }

    /**
     * The bind helpers skip null views so they can be given any item list; each one only attaches
     * a listener.
     */
    public final void bindBlurListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.setItemOnBlurFocus(blurListener);
            }
        }
    }

    public final void bindEditListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.setOnItemEditListener(editListener);
            }
        }
    }

    public final void bindAiChangeListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.setItemOnAIDocChangeListener(aiChangeListener);
            }
        }
    }

    public final void bindClickListeners(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(editListener);
            }
        }
    }

    /**
     * Uses the same setter as bindAiChangeListener, so an item bound by both keeps the listener
     * bound last.
     */
    public final void bindChangeListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.setItemOnAIDocChangeListener(changeListener);
            }
        }
    }

    public final void bindHelpListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.setItemOnAIDocHelpListener(aiHelpListener);
            }
        }
    }

    public final void bindLightClick(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.setLightClick(lightClickListener);
            }
        }
    }

    /**
     * Writes passed-in values back into the form, using the same type-to-field mapping as
     * collectParams. Nothing happens when params is null, which leaves the title empty as well.
     */
    public final void fillFromParams(String title, ExtraParams params) {
        if (params == null) {
            return;
        }
        // The title and the shared fields are written for every type before the type-specific
        // branch.
        titleItem.setTextWithFlag(title, true);
        reasonItem.setTextWithFlag(params.reason, true);
        suggestionItem.setTextWithFlag(params.measureSuggestion, true);
        methodItem.setTextWithFlag(params.researchMethod, true);
        experienceItem.setTextWithFlag(params.experienceReference, true);
        if (researchType.equals(getStringSafe(R.string.str_research_report_type3))) {
            meanItem.setTextWithFlag(params.researchSignificance, true);
            extraChangeItem.setTextWithFlag(params.challenge, true);
            currentAnalysisItem.setTextWithFlag(params.statusAnalysis, true);
        } else if (researchType.equals(getStringSafe(R.string.str_research_report_type2))) {
            efficientItem.setTextWithFlag(params.performance, true);
            measureItem.setTextWithFlag(params.workInitiative, true);
            extraChangeItem.setTextWithFlag(params.challenge, true);
        } else {
            changeItem.setTextWithFlag(params.challenge, true);
            currentAnalysisItem.setTextWithFlag(params.statusAnalysis, true);
            reasonAnalysisItem.setTextWithFlag(params.reasonAnalysis, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);
        // The violation tip starts visible, which matches key-point mode.
        setViolateTipVisible(true);
        observeData();
    }

    /**
     * Hiding uses invisibleViews rather than hideViews, unlike the containers in onModeChanged.
     */
    public final void setViolateTipVisible(boolean visible) {
        if (visible) {
            showViews(violateTip);
        } else {
            invisibleViews(violateTip);
        }
    }

    /**
     * Called by the backState observer: true shows the key-point view with a close icon, false the
     * extra view with a back arrow scrolled to the top.
     */
    private void onModeChanged(Boolean requireMode) {
        hintText.setText(requireMode ? R.string.str_doc_gen_edit_complex : R.string.str_doc_gen_edit_require);
        // The cast requires the host to be CreateDocActivity, because the toolbar lives there.
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        setViolateTipVisible(requireMode);
        if (requireMode) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
            showViews(containerLayout);
            hideViews(otherContainer);
            //要点修改
            Analytics.trackEventSimple("str_event_research_report_require_modify", R.string.str_event_research_report_require_modify,
                "1.0.0");
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
            scrollToTop();
            showViews(otherContainer);
            hideViews(containerLayout);
            //高级编辑
            Analytics.trackEventSimple("str_event_research_report_extra_modify", R.string.str_event_research_report_extra_modify, "1.0.0");
        }
        // Switching views in either direction cancels pending topic requests and clears the AI
        // state of both item groups.
        resetAiState();
    }

    /**
     * Order: pending requests are cancelled before the item states are cleared.
     */
    public final void resetAiState() {
        cancelAiPending();
        clearRequireItemsState();
        clearExtraItemsState();
    }

    /**
     * Does nothing when usageViewModel is null.
     */
    public final void cancelAiPending() {
        if (usageViewModel != null) {
            usageViewModel.cancelPendingTopicRequests();
            usageViewModel.cancelPendingSubTopicRequests();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar belongs to the activity, so its icon is re-set from backState on every
        // resume.
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        if (backState.getValue()) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        // Installed on each start so the toolbar's back button is routed to this fragment's
        // onBackClick.
        activity.toolBar.setOnToolBarClickListener(v -> onBackClick(activity, v));
    }

    @SuppressLint("NonConstantResourceId")
    private boolean onBackClick(CreateDocActivity activity, final View v) {
        int id = v.getId();
        //退出按钮
        if (id == R.id.btn_bar_back) {
            if (backState.getValue()) {
                //退出
                Analytics.trackEventSimple("str_event_research_report_exit", R.string.str_event_research_report_exit, "1.0.0");
                activity.onBackPressed();
            } else {
                //由高级编辑返回要点编辑
                Analytics.trackEventSimple("str_event_research_report_extra_back", R.string.str_event_research_report_extra_back, "1.0.0");
                backState.setValue(true);
            }
            // True marks the click as handled; any other toolbar id returns false.
            return true;
        }
        return false;
    }

    @Override
    public CommonDocSwitchItemView getAdvanceSwitchView() {
        return intelligentSwitch;
    }

    @Override
    public CommonDocSwitchItemView getNetSearchSwitchView() {
        return netSwitch;
    }

    /**
     * Turning the switch on first calls restrictIntelligent(true); then advanceOn becomes false
     * whenever isAdvanceRestricted reports a restriction, and otherwise follows the switch and
     * logs the change.
     */
    @SuppressLint("NonConstantResourceId")
    private void onIntelligentSwitch(View v, boolean isChecked) {
        if (isChecked) {
            restrictIntelligent(true);
        }
        if (isAdvanceRestricted()) {
            advanceOn = false;
        } else {
            // 高级模式开启关闭操作埋点
            Analytics.trackEventWithProperty("str_event_research_report_ai_intelligent", R.string.str_event_research_report_ai_intelligent, "1.0.0",
                (isChecked ? "开" : "关"));
            advanceOn = isChecked;
        }
    }

    /**
     * Same pattern as onIntelligentSwitch for net search, with restrictNetSearch and
     * isNetSearchRestricted.
     */
    @SuppressLint("NonConstantResourceId")
    private void onNetSwitch(View v, boolean isChecked) {
        if (isChecked) {
            restrictNetSearch(true);
        }
        if (isNetSearchRestricted()) {
            netSearchOn = false;
        } else {
            // 联网检索开启关闭操作埋点
            Analytics.trackEventWithProperty("str_event_research_report_ai_net_search", R.string.str_event_research_report_ai_net_search, "1.0.0",
                (isChecked ? "开" : "关"));
            netSearchOn = isChecked;
        }
    }

    /**
     * A restricted-click tap calls restrictNetSearch with false, unlike the true passed when the
     * switch is turned on.
     */
    private void onNetRestricted(View v) {
        restrictNetSearch(false);
    }

    /**
     * Fills the title from a preset. The comparison with the current title uses the raw preset, so
     * it can only match presets that contain no X.
     */
    private void onPreTitleClick(View v) {
        TextView textView = (TextView) v;
        if (textView != null) {
            String selectText = textView.getText().toString();
            //如果是相同的文本内容，跳过
            if (TextUtils.equals(titleItem.getEditContent(), selectText)) {
                return;
            }
            // replace removes every X. For the preset "ABXCD" the title becomes "ABCD" and the
            // cursor goes to index 2, where the first X was; with no X the cursor goes to the end.
            String title = selectText.replace("X", "");
            // 光标定位到原文本中 X 的位置
            int p = selectText.indexOf("X");
            if (p == -1) {
                p = title.length();
            }
            titleItem.setEditContent(title);
            titleItem.requestEditFocus();
            titleItem.setEditSelection(p);
            // 标题预设按钮点击的埋点
            Analytics.trackEventByName("str_event_research_report_pre_title_click", textView.getText().toString(), "1.0.0", null);
            // The keyboard opened by requestEditFocus is hidden 200 ms later.
            postDelayed(() -> {
                KeyboardUtils.hideSoftInput(ActivityUtils.getTopActivity());
            }, 200);
        }
    }

    /**
     * Order: AI state and item flags are reset first, then the type changes, every item is
     * cleared, and the placeholders, preference and layout follow the new type.
     */
    private void onTypeSelected(View v) {
        TextView textView = (TextView) v;
        resetAiState();
        resetRequireItemsShown();
        resetExtraItemsShown();
        String old_type = researchType;
        researchType = textView.getText().toString();
        //先清空编辑框
        clearEditContents(titleItem);
        // Reason and suggestion appear in all three calls, so the middle items of all three types
        // get cleared whatever the old type was.
        clearEditContents(reasonItem, changeItem, suggestionItem);
        clearEditContents(reasonItem, efficientItem, suggestionItem);
        clearEditContents(reasonItem, meanItem, suggestionItem);
        clearEditContents(methodItem, experienceItem, currentAnalysisItem,
                reasonAnalysisItem, measureItem, extraChangeItem);
        //切换编辑界面
        if (researchType.equals(getStringSafe(R.string.str_research_report_type1))) {
            titleItem.setPlaceholder(R.string.str_research_report_title_hint1);
            titlePreContainer.setTextsId(R.array.array_texts_research_report_pre1);
            Analytics.trackEventSimple("str_event_research_report_type_problem", R.string.str_event_research_report_type_problem, "1.0.0");
        } else if (researchType.equals(getStringSafe(R.string.str_research_report_type2))) {
            titleItem.setPlaceholder(R.string.str_research_report_title_hint2);
            titlePreContainer.setTextsId(R.array.array_texts_research_report_pre2);
            Analytics.trackEventSimple("str_event_research_report_type_experience", R.string.str_event_research_report_type_experience, "1.0.0");
        } else {
            titleItem.setPlaceholder(R.string.str_research_report_title_hint3);
            titlePreContainer.setTextsId(R.array.array_texts_research_report_pre3);
            Analytics.trackEventSimple("str_event_research_report_type_research", R.string.str_event_research_report_type_research, "1.0.0");
        }
        // Saved here so onCreateView restores this type next time; the submit state is recomputed
        // 10 ms later with id -1.
        PrefsStore.getDefault().putString("key_research_report_type_str", researchType);
        //根据选择的类型切换相应的编辑输入界面
        applyTypeLayout(researchType, old_type);
        //按钮enable判断
        postDelayed(this::updateSubmitState, 10);
    }

    /**
     * Covers every key-point item regardless of type, hidden ones included.
     */
    public final void clearRequireItemsState() {
        clearAiRequireState(reasonItem, suggestionItem, changeItem, efficientItem, meanItem);
    }

    public final void resetRequireItemsShown() {
        resetRequireShown(reasonItem, suggestionItem, changeItem, efficientItem, meanItem);
    }

    /**
     * -1 takes the recompute branch of updateActionState without any view being clicked.
     */
    private void updateSubmitState() {
        updateActionState(-1);
    }

    /**
     * Covers all six extra items regardless of the current type.
     */
    public final void resetExtraItemsShown() {
        resetExtraShown(methodItem, currentAnalysisItem, reasonAnalysisItem,
                extraChangeItem, measureItem, experienceItem);
    }

    public final void clearExtraItemsState() {
        clearAiExtraState(methodItem, currentAnalysisItem, reasonAnalysisItem,
                extraChangeItem, measureItem, experienceItem);
    }

    /**
     * Sets the placeholders for the given type, shows the items that type uses and clears every
     * input. With an unknown type no placeholder changes and changeItem, efficientItem and
     * meanItem are all hidden.
     */
    public final void applyTypeLayout(String type, String old_type) {
        reasonItem.getEditContent();
        reasonItem.getAiTestState();
        suggestionItem.getEditContent();
        suggestionItem.getAiTestState();
        methodItem.getEditContent();
        experienceItem.getEditContent();

        if (type.equals(getStringSafe(R.string.str_research_report_type1))) {
            reasonItem.setPlaceholder(R.string.str_research_report_reason_hint1);
            changeItem.setPlaceholder(R.string.str_research_report_change_hint1);
            suggestionItem.setPlaceholder(R.string.str_research_report_suggestion_hint1);
            methodItem.setPlaceholder(R.string.str_research_report_method_hint1);
            reasonAnalysisItem.setPlaceholder(R.string.str_research_report_reason_analysis_hint);
            currentAnalysisItem.setPlaceholder(R.string.str_research_report_current_analysis_hint1);
            experienceItem.setPlaceholder(R.string.str_research_report_experience_hint1);
        } else if (type.equals(getStringSafe(R.string.str_research_report_type2))) {
            reasonItem.setPlaceholder(R.string.str_research_report_reason_hint2);
            efficientItem.setPlaceholder(R.string.str_research_report_efficient_hint);
            suggestionItem.setPlaceholder(R.string.str_research_report_suggestion_hint2);
            methodItem.setPlaceholder(R.string.str_research_report_method_hint2);
            measureItem.setPlaceholder(R.string.str_research_report_measure_hint);
            extraChangeItem.setPlaceholder(R.string.str_research_report_change_hint2);
            experienceItem.setPlaceholder(R.string.str_research_report_experience_hint2);
        } else if (type.equals(getStringSafe(R.string.str_research_report_type3))) {
            reasonItem.setPlaceholder(R.string.str_research_report_reason_hint3);
            meanItem.setPlaceholder(R.string.str_research_report_mean_hint);
            suggestionItem.setPlaceholder(R.string.str_research_report_suggestion_hint3);
            methodItem.setPlaceholder(R.string.str_research_report_method_hint3);
            extraChangeItem.setPlaceholder(R.string.str_research_report_change_hint3);
            currentAnalysisItem.setPlaceholder(R.string.str_research_report_current_analysis_hint3);
            experienceItem.setPlaceholder(R.string.str_research_report_experience_hint3);
        }

        //当前类型所展示的编辑框
        reasonItem.setVisibility(View.VISIBLE);
        suggestionItem.setVisibility(View.VISIBLE);
        // Exactly one of changeItem, efficientItem and meanItem is visible for a known type, which
        // matches the middle field in collectParams and updateActionState.
        changeItem.setVisibility(type.equals(getStringSafe(R.string.str_research_report_type1)) ?
                View.VISIBLE : View.GONE);
        efficientItem.setVisibility(type.equals(getStringSafe(R.string.str_research_report_type2)) ?
                View.VISIBLE : View.GONE);
        meanItem.setVisibility(type.equals(getStringSafe(R.string.str_research_report_type3)) ?
                View.VISIBLE : View.GONE);

        methodItem.setVisibility(View.VISIBLE);
        experienceItem.setVisibility(View.VISIBLE);
        // Extra visibility: type1 shows current and reason analysis, type2 measure and extra
        // change, type3 extra change and current analysis; method and experience always show.
        currentAnalysisItem.setVisibility(type.equals(getStringSafe(R.string.str_research_report_type2)) ?
                View.GONE : View.VISIBLE);
        reasonAnalysisItem.setVisibility(type.equals(getStringSafe(R.string.str_research_report_type1)) ?
                View.VISIBLE : View.GONE);
        measureItem.setVisibility(type.equals(getStringSafe(R.string.str_research_report_type2)) ?
                View.VISIBLE : View.GONE);
        extraChangeItem.setVisibility(type.equals(getStringSafe(R.string.str_research_report_type1)) ?
                View.GONE : View.VISIBLE);
        //清空内容
        clearInputs(reasonItem, suggestionItem, changeItem, efficientItem, meanItem);
        // Text and AI test state of every item, hidden ones included, are cleared so values from a
        // previous type do not reach collectParams.
        clearInputs(methodItem, experienceItem, currentAnalysisItem, reasonAnalysisItem, measureItem, extraChangeItem);
    }

    /**
     * A hidden item never counts as filled, whatever text it holds.
     */
    public final boolean isFilled(CommonDocEditItemView view) {
        return view != null && view.getVisibility() == View.VISIBLE
                && StringUtils.isNotBlank(view.getEditContent());
    }

    /**
     * Clears both the text and the AI test state; null entries are skipped.
     */
    public final void clearInputs(CommonDocEditItemView... views) {
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.setEditContent("");
                v.setmAiTestState("");
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    public final void updateActionState(int viewId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (viewId) {
            case -1:
            case R.id.dev_research_report_title:
            case R.id.dev_research_report_change:
            case R.id.dev_research_report_efficient:
            case R.id.dev_research_report_mean:
            case R.id.dev_research_report_reason:
            case R.id.dev_research_report_suggestion: {
                // Required: a non-blank title, reason and suggestion, plus the type's middle item.
                // The title is checked without isFilled, so its visibility does not matter.
                boolean type1 = StringUtils.isNotBlank(titleItem.getEditContent())
                        && isFilled(reasonItem)
                        && isFilled(suggestionItem);
                if (researchType.equals(getStringSafe(R.string.str_research_report_type3))) {
                    type1 &= isFilled(meanItem);
                } else if (researchType.equals(getStringSafe(R.string.str_research_report_type2))) {
                    type1 &= isFilled(efficientItem);
                } else {
                    type1 &= isFilled(changeItem);
                }
                // A blank researchType disables submission even when every field is filled.
                type1 &= StringUtils.isNotBlank(researchType);
                setSubmitEnabled(type1);
                break;
            }
            case R.id.tv_common_gen: {
                View v = activity.getCurrentFocus();
                if (v instanceof EditText) {
                    v.clearFocus();
                    hideKeyboard();
                }
                // When generating from the extra view, pending AI requests and item states are
                // reset first.
                if (!backState.getValue()) {
                    resetAiState();
                }
                // Generation is handed to the login check as a callback, and scheduleGenerate adds
                // its own 100 ms delay.
                UserManager.getInstance().checkLoginThen(activity, this::scheduleGenerate);
                break;
            }
            // Uses the same completeness rule as the recompute branch, but here it decides between
            // switching views and showing a hint toast.
            case R.id.ll_doc_edit_container: {
                boolean emptyState = StringUtils.isNotBlank(titleItem.getEditContent())
                        && isFilled(reasonItem)
                        && isFilled(suggestionItem);
                //报告类型不同判断的逻辑不同
                if (researchType.equals(getStringSafe(R.string.str_research_report_type3))) {
                    emptyState &= isFilled(meanItem);
                } else if (researchType.equals(getStringSafe(R.string.str_research_report_type2))) {
                    emptyState &= isFilled(efficientItem);
                } else {
                    emptyState &= isFilled(changeItem);
                }
                emptyState &= StringUtils.isNotBlank(researchType);
                //清除焦点并收起键盘
                View v = getActivity().getCurrentFocus();
                if (v instanceof EditText) {
                    v.clearFocus();
                    hideKeyboard();
                }
                // Only a complete form switches views, in either direction, by negating the
                // current backState.
                if (emptyState) {
                    Boolean status = backState.getValue();
                    backState.setValue(!status);
                    return;
                }
                showToast(getStringSafe(R.string.str_require_info_tip));
                break;
            }
            default:
                break;
        }
    }
    /**
     * A null state means AI_TEST_SHOW_NONE.
     */
    public final void setAiTestState(CommonDocEditItemView.TestState state, CommonDocEditItemView... views) {
        if (state == null) {
            state = CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE;
        }
        for (CommonDocEditItemView v : views) {
            if (v != null) {
                v.setTestState(state);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    public final void applyExtraContent(int viewId, String rawContent, final CommonDocEditItemView view) {
        String content = StringUtils.isBlank(rawContent) ? "" : rawContent;
        logDebug("extraContentFunc", content);
        Pair<String, String> label = getExtraLabel(viewId);
        String prefix = label != null ? label.first : "";
        view.setAiExtraContent(replaceKeyword(content, prefix));
        setAiChangeEnabled(true, view);
        lastClickedId = -1;
    }

    /**
     * Uses lastClickedId, set by onItemAiDocChange before the login check.
     */
    private void regenerateOutline(boolean regenerate) {
        regenerateExtra(lastClickedId, regenerate);
    }

    /**
     * Collects in mode 0, so empty optional fields travel as "无". The outline opens in
     * ShowContentActivity, or in IntelligentActivity after createDoc when advanceOn is set.
     */
    public final void generateOutline() {
        final Pair<Pair<String, String>, Pair<ExtraParams, Pair<String[], String[]>>> collected = collectParams(0);
        Pair<String, String> topics = collected.first;
        Pair<ExtraParams, Pair<String[], String[]>> extra = collected.second;
        String mainTopic = topics.first;
        String subTopic = topics.second;
        ExtraParams params = extra.first;
        final String[] contents = extra.second.first;
        final String[] references = extra.second.second;

        Analytics.trackEventSimple("str_event_research_report_gen_outline", R.string.str_event_research_report_gen_outline, "1.0.0");
        // Pending topic requests are cancelled before the liveness checks, so they are dropped
        // even if this returns early.
        cancelAiPending();
        if (!isFragmentAlive()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        reportEvent("str_event_deep_create_intelligent_gen_outline",
                R.string.str_event_deep_create_intelligent_gen_outline, params.title,
                advanceOn, null);
        if (!advanceOn) {
            Intent intent = new Intent(requireContext(), ShowContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", getStringSafe(R.string.str_research_report));
            // The arrays and params travel through the binder singleton, and only the title and
            // topic strings go in the Intent.
            ParamsOutlineBinder.getInstance().bindParams(contents, references, params);
            bundle.putString("topic", mainTopic);
            bundle.putString("sub_topic", subTopic);
            intent.putExtras(bundle);
            ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
        } else {
            // In advance mode the binder is filled and the activity started only once createDoc
            // delivers the fid.
            createDoc(params.title, fid -> {
                Intent intent = new Intent(activity, IntelligentActivity.class);
                Bundle args = new Bundle();
                args.putString("title", getStringSafe(R.string.str_research_report));
                args.putString("topic", mainTopic);
                args.putString("sub_topic", subTopic);
                args.putBoolean("advance_mode", advanceOn);
                args.putString("key_create_type", "DEEP");
                args.putString("fid", fid);
                ParamsIntelligentOutlineBinder.getInstance().bindParams(contents, references
                        , params);
                intent.putExtras(args);
                ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
            });
        }
    }

    /**
     * Mode 2 leaves method, experience and the optional fields null, so the request carries the
     * key-point text only. The target element name comes from getExtraLabel, and nothing is sent
     * when the id has no view.
     */
    public final void regenerateExtra(int viewId, boolean regenerate) {
        Pair<Pair<String, String>, Pair<ExtraParams, Pair<String[], String[]>>> collected = collectParams(2);
        Pair<String, String> topics = collected.first;
        Pair<ExtraParams, Pair<String[], String[]>> extra = collected.second;
        String mainTopic = topics.first;
        String subTopic = topics.second;
        ExtraParams params = extra.first;
        final String[] contents = extra.second.first;
        final String[] references = extra.second.second;

        RequestParamElementWithSubTopicDto extraRequest = buildExtraParams(params, mainTopic,
                subTopic);
        extraRequest.regenerate = regenerate;
        Pair<String, String> label = getExtraLabel(viewId);
        if (label != null) {
            extraRequest.targetElementName = label.second;
        }
        // A lastClickedId of -1 or any id missing from the layout ends the call before a request
        // is made.
        final CommonDocEditItemView view = requireView().findViewById(viewId);
        if (view == null) {
            return;
        }
        // The item shows its start state before the request; applyExtraContent re-enables its
        // change action when content arrives.
        view.setAiExtraState(CommonDocEditItemView.ExtraState.AI_EXTRA_START);
        // Observed with the view lifecycle, so results arriving after the view is destroyed are
        // not delivered.
        usageViewModel.fetchSubTopicContent(extraRequest)
                .observe(getViewLifecycleOwner(), content -> applyExtraContent(viewId, content, view));
    }

    @SuppressLint("NonConstantResourceId")
    public final void generateRequire(final CommonDocEditItemView view, boolean regenerate) {
        // Mode 2 is used, then the key-point fields below are overwritten with "无", so the request
        // carries the real title and "无" in their place.
        Pair<Pair<String, String>, Pair<ExtraParams, Pair<String[], String[]>>> collected
                = collectParams(2);
        Pair<String, String> topics = collected.first;
        Pair<ExtraParams, Pair<String[], String[]>> extra = collected.second;
        String mainTopic = topics.first;
        String subTopic = topics.second;
        ExtraParams params = extra.first;
        // A blank title stops the request with a toast.
        if (StringUtils.isBlank(params.title)) {
            showToast("请先填写标题");
            return;
        }
        // Overwrites even the field being generated.
        params.reason = "无";
        params.challenge = "无";
        params.performance = "无";
        params.measureSuggestion = "无";
        params.researchSignificance = "无";
        // The start state is set before the login check, which runs fetchRequireContent in its
        // callback.
        view.setAiRequireState(CommonDocEditItemView.RequireState.AI_REQUIRE_START);

        RequestParamElementWithSubTopicDto requireRequest = buildRequireParams(params, mainTopic,
                subTopic);

        requireRequest.regenerate = regenerate;

        int viewId = view.getId();

        Pair<String, String> label = getRequireLabel(viewId);
        if (label != null) {
            requireRequest.targetElementName = label.second;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        UserManager.getInstance().checkLoginThen(activity, () -> fetchRequireContent(requireRequest, viewId, view));
    }

    /**
     * The request is sent as a JSON string, and the result is observed with the fragment itself as
     * lifecycle owner.
     */
    private void fetchRequireContent(RequestParamElementWithSubTopicDto params,
                                     final int viewId, final CommonDocEditItemView view) {
        usageViewModel.fetchSubTopicContentByText(HttpRequestUtils.toJsonString(params))
                .observe(this, content -> applyRequireContent(viewId, view, content));
    }

    @SuppressLint("NonConstantResourceId")
    private void applyRequireContent(int viewId, final CommonDocEditItemView view, String rawContent) {
        // Only null becomes "", unlike applyExtraContent, which also replaces blank text.
        String content = rawContent == null ? "" : rawContent;
        logDebug("genRequireParamsNew", content);
        Pair<String, String> label = getRequireLabel(viewId);
        String prefix = label != null ? label.first : "";
        view.setRequireContent(replaceKeyword(content, prefix));
    }

    /**
     * Key-point counterpart of getExtraLabel: the label goes to replaceKeyword and the name to
     * targetElementName, and the title or any other id gives null.
     */
    public final Pair<String, String> getRequireLabel(int viewId) {
        if (viewId == R.id.dev_research_report_reason) return new Pair<>("调研缘由", "research_reason");
        if (viewId == R.id.dev_research_report_change) return new Pair<>("问题挑战", "problem_challenge");
        if (viewId == R.id.dev_research_report_suggestion) return new Pair<>("对策建议", "countermeasure_suggestion");
        if (viewId == R.id.dev_research_report_efficient) return new Pair<>("工作成效", "work_effectiveness");
        if (viewId == R.id.dev_research_report_mean) return new Pair<>("研究意义", "research_significance");
        return null;
    }

}
