/*
 * Drives a work-report creation screen that switches between two modes held in modeState: true
 * shows the required-input container, false shows the extra container for background and
 * reflection. Report type, title, work summary and work plan gate the generate button through
 * refreshActionState, which also toggles the mode. Edits to the summary and plan fields, and to
 * the background and reflection fields, ask usageViewModel for AI text through LiveData and write
 * the answer back into the same field. Generating gathers every field into ExtraParams, hands it
 * to a singleton binder and opens either the plain outline screen or the intelligent outline
 * screen, depending on advanceOn.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.DocParamsBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsIntelligentOutlineBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.function.intelligent.activity.IntelligentActivity;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;
import com.iflytek.sparkdoc.home.views.CommonDocSwitchItemView;
import com.iflytek.sparkdoc.home.views.LinearTextView;

import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.StringUtils;
import app.session.UserManager;
import com.blankj.utilcode.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CreateDocReportFragment extends DocEditFragment {

    //serverAi模块-Key(工作报告)
    public static final String[] serverAiInputKeys = {
            "server-ai-input-work-report-abstract",    //工作总结-输入内容
            "server-ai-input-work-report-plan",        //工作计划-输入内容
    };

    /**
     * Every click on the title, summary, plan, edit-container or generate view ends up in
     * refreshActionState with that view's id.
     */
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = this::onEditClick;
    @SuppressLint("NonConstantResourceId")
    public final CommonDocEditItemView.AiChangeListener aiDocEditListener = this::onAiDocChange;
    @SuppressLint("NonConstantResourceId")
    public final CommonDocEditItemView.LightClickListener lightClickListener = this::showAiTestDialog;
    /**
     * Blur handling is delegated to a helper that receives this fragment, so it can reach the
     * fragment's members.
     */
    public final CommonDocEditItemView.BlurListener blurListener = new DocEditItemDelegate(this);
    public final CommonDocEditItemView.AiHelpListener aiDocHelpListener = this::requireHelp;
    /**
     * Bound as the AI-change listener of the summary and plan fields, so a change request there
     * runs requireGenerate with the regenerate flag set.
     */
    public final CommonDocEditItemView.AiChangeListener aiDocRecheckListener = this::requireChange;
    /**
     * Holds the text of the checked radio button and is compared against the three report-type
     * string resources to pick the request subtopic.
     */
    public String reportType;              //报告类型
    public RadioGroup reportTypeGroup;     //报告类型分组
    public CommonDocEditItemView titleView;//标题(输入)
    public LinearTextView titlePreContainer;//标题前缀(展示)
    public CommonDocEditItemView abstractView;//摘要-工作总结(编辑)
    public CommonDocEditItemView planView;     //工作计划(编辑)
    public CommonDocEditItemView bgView;    //背景(编辑)
    public CommonDocEditItemView thinkView; //反思(编辑)
    public CommonDocSwitchItemView intelligentSwitch;
    public CommonDocSwitchItemView netSwitch;
    public TextView genButton;
    public String[] requireTitles;  //要求标题信息
    public View otherContainer;          //更多对象容器
    public LinearLayout requireContainer;//要求对象容器
    public TextView violateTip;          //违规提示
    /**
     * Id of the extra field (background or reflection) awaiting AI text; set in onAiDocChange,
     * read by regenerateExtra, and reset to -1 once applyExtraContent writes the result.
     */
    public int lastEditId;               //上次修改id
    /**
     * Key is reportType + "_" + viewId + "_" + field text. In the value, first pairs a view id
     * with a key text, and second.second is the value passed to the AI test dialog.
     */
    public HashMap<String, Pair<Pair<Integer, String>, Pair<String, String>>> outlineCache = new HashMap<>();

    /**
     * true means the required-input mode and false the extra mode. It starts as true, so the
     * screen opens on the required inputs.
     */
    public MutableLiveData<Boolean> modeState = new MutableLiveData<>(true);

    public CreateDocReportFragment() {
    }

    /**
     * Applies a mode switch: hint text, back icon, which container is shown and the violation tip
     * (visible only in mode true). It then clears any pending AI output, so results from the other
     * mode are not left behind.
     */
    private void onModeChanged(Boolean state) {
        hintText.setText(state ? R.string.str_doc_gen_edit_complex : R.string.str_doc_gen_edit_require);
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        setViolateTipVisible(state);
        if (state) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
            showViews(requireContainer);
            hideViews(otherContainer);
            Analytics.trackEventWithProperty("str_event_report_require_modify", R.string.str_event_report_require_modify, "1.0.0", reportType);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
            // Leaving the required inputs scrolls back to the top so the extra container is seen
            // from its start.
            scrollToTop();
            showViews(otherContainer);
            hideViews(requireContainer);
            Analytics.trackEventWithProperty("str_event_report_extra_modify", R.string.str_event_report_extra_modify, "1.0.0", reportType);
        }
        resetOutputs();
    }

    private void requireHelp(CommonDocEditItemView view) {
        Analytics.trackEventWithProperty("str_event_report_require_help", R.string.str_event_report_require_help, "1.0.0", view.getNameTag());
        requireGenerate(view, false);
    }

    /**
     * The fromFooter argument is not forwarded; a change request from either place is sent with
     * the regenerate flag set to true.
     */
    private void requireChange(CommonDocEditItemView view, boolean fromFooter) {
        Analytics.trackEventWithProperty("str_event_report_require_change", R.string.str_event_report_require_change, "1.0.0", view.getNameTag());
        requireGenerate(view, true);
    }

    /**
     * The 100 ms delay lets the focus clearing and keyboard hiding done in refreshActionState take
     * effect before the outline screen is launched.
     */
    private void genOutlineLater() {
        postDelayed(this::generateOutline, 100);
    }

    /**
     * Runs on every radio change, including the programmatic check in onViewCreated. It cancels AI
     * work and clears all five input fields before it applies the new title hint and prefix list.
     */
    private void onReportTypeChanged(RadioGroup group, int checkedId) {
        RadioButton button = group.findViewById(checkedId);
        //先统一设置一下状态
        refreshActionState(-1);
        resetOutputs();
        resetAbstractRequireShown();
        removeExtraTextWatchers();
        //再更改标题及提示信息
        reportType = button.getText().toString();
        clearEditContents(titleView);
        clearEditContents(abstractView, planView);
        clearEditContents(bgView, thinkView);
        refreshActionState(-1);
        // Type 1 and type 2 are matched by their resource text, and any other button text falls
        // through to the type-3 hint and prefix set.
        if (getStringSafe(R.string.str_report_type1).equals(reportType)) {
            titleView.setPlaceholder(R.string.str_report_title_hint1);
            titlePreContainer.setTextsId(R.array.array_texts_report_pre1);
            Analytics.trackEventSimple("str_event_report_zonghe", R.string.str_event_report_zonghe, "1.0.0");
        } else if (getStringSafe(R.string.str_report_type2).equals(reportType)) {
            titleView.setPlaceholder(R.string.str_report_title_hint2);
            titlePreContainer.setTextsId(R.array.array_texts_report_pre2);
            Analytics.trackEventSimple("str_event_report_zhuanye", R.string.str_event_report_zhuanye, "1.0.0");
        } else {
            Analytics.trackEventSimple("str_event_report_geren", R.string.str_event_report_geren, "1.0.0");
            titleView.setPlaceholder(R.string.str_report_title_hint3);
            titlePreContainer.setTextsId(R.array.array_texts_report_pre3);
        }
    }

    /**
     * Copies a tapped title prefix into the title field with every "X" removed, and puts the
     * cursor where the first "X" was. For "AXB" the field becomes "AB" with the cursor at 1; for
     * "AB" the cursor goes to the end, at 2.
     */
    private void onTitlePreClick(View preView) {
        TextView newPreView = (TextView) preView;
        if (newPreView != null) {
            String newPreText = newPreView.getText().toString();
            String editPreText = titleView.getEditContent();
            // Tapping a prefix whose text already equals the field does nothing. A prefix that
            // contains "X" never matches this way, because the field holds the text with the "X"
            // removed.
            if (TextUtils.equals(editPreText, newPreText)) return;
            titleView.setEditContent(newPreText.replace("X", ""));
            titleView.requestEditFocus();
            int index = newPreText.indexOf("X");
            if (index == -1) {
                index = newPreText.replace("X", "").length();
            }
            titleView.setEditSelection(index);
            Analytics.trackEventByName("str_event_report_pre_title_click", newPreText, "1.0.0", null);
            // The keyboard is shown after 200 ms so it opens after the focus request above has
            // been handled.
            postDelayed(KeyboardUtils::showSoftInput, 200);
        }
    }

    /**
     * Advance智能大纲
     */
    private void onIntelligentSwitch(View itemView, boolean checked) {
        // Turning the switch on first runs the inherited restriction step. If advance mode is then
        // reported as restricted, advanceOn is forced to false whatever the switch shows, and no
        // analytics event is sent.
        if (checked) restrictIntelligent(true);
        if (isAdvanceRestricted()) {
            advanceOn = false;
        } else {
            Analytics.trackEventWithProperty("str_event_report_ai_intelligent", R.string.str_event_report_ai_intelligent, "1.0.0", checked ? "开" : "关");
            advanceOn = checked;
        }
    }

    /**
     * 启用联网检索
     */
    private void onNetSearchSwitch(View itemView, boolean checked) {
        // Same pattern as the intelligent switch: the restriction step runs on enabling, and a
        // restricted state keeps netSearchOn false.
        if (checked) restrictNetSearch(true);
        if (isNetSearchRestricted()) {
            netSearchOn = false;
        } else {
            Analytics.trackEventWithProperty("str_event_report_ai_net_search", R.string.str_event_report_ai_net_search, "1.0.0", checked ? "开" : "关");
            netSearchOn = checked;
        }
    }

    /**
     * 联网限制显示
     */
    private void onNetRestricted(View itemView) {
        restrictNetSearch(false);
    }

    /**
     * Handles only the toolbar back button and reports true when it did. In mode true it leaves
     * the activity; in mode false it returns to mode true instead of leaving.
     */
    private boolean onToolbarBack(CreateDocActivity activity, View v) {
        if (v.getId() == R.id.btn_bar_back) {
            if (modeState.getValue()) {
                Analytics.trackEventWithProperty("str_event_report_exit", R.string.str_event_report_exit, "1.0.0", reportType);
                activity.onBackPressed();
            } else {
                Analytics.trackEventWithProperty("str_event_report_extra_back", R.string.str_event_report_extra_back, "1.0.0", reportType);
                modeState.setValue(true);
            }
            return true;
        }
        return false;
    }

    /**
     * 是否静默调用
     *
     * @param fromFooter
     */
    public final void runRegenerate(boolean fromFooter) {
        // Clears focus from any text field and hides the keyboard before the request, then runs
        // regenerateExtra only after the login check lets it through.
        Activity activity = getActivity();
        if (activity == null) return;
        View focusView = activity.getCurrentFocus();
        if (focusView instanceof EditText) {
            focusView.clearFocus();
            hideKeyboard();
        }
        UserManager.getInstance().checkLoginThen(activity, () -> regenerateExtra(fromFooter));
    }

    private void onEditClick(View v) {
        int vid = v.getId();
        // Tapping the summary or plan field hides any AI test result shown on it before the button
        // state is refreshed.
        if (vid == R.id.dev_report_abstract || vid == R.id.dev_report_plan_abstract) {
            ((CommonDocEditItemView) v).setTestState(CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE);
        }
        refreshActionState(v.getId());
    }

    /**
     * vid -1 means "recompute only". The generate button is enabled only when report type, title,
     * plan and summary are all non-empty. An empty title, for example, disables it no matter what
     * the other fields hold.
     */
    public final void refreshActionState(int vid) {
        Activity activity = getActivity();
        if (activity == null) return;
        boolean isOutlineEnable = false;
        switch (vid) {
            case -1:
            case R.id.dev_report_abstract:
            case R.id.dev_report_plan_abstract:
            case R.id.dev_report_title:
                isOutlineEnable = StringUtils.isNotEmpty(reportType)
                        && StringUtils.isNotEmpty(titleView.getEditContent())
                        && StringUtils.isNotEmpty(planView.getEditContent())
                        && StringUtils.isNotEmpty(abstractView.getEditContent());
                setGenEnabled(isOutlineEnable);
                break;
            // The edit-container tap switches modes only when the same four fields are filled;
            // otherwise a hint toast is shown and the mode stays as it is.
            case R.id.ll_doc_edit_container:
                isOutlineEnable = StringUtils.isNotEmpty(reportType)
                        && StringUtils.isNotEmpty(titleView.getEditContent())
                        && StringUtils.isNotEmpty(planView.getEditContent())
                        && StringUtils.isNotEmpty(abstractView.getEditContent());
                View focusView = activity.getCurrentFocus();
                if (focusView instanceof EditText) {
                    focusView.clearFocus();
                    hideKeyboard();
                }
                if (isOutlineEnable) {
                    Boolean isComplex = modeState.getValue();
                    modeState.setValue(!isComplex);
                } else {
                    showToast(getStringSafe(R.string.str_require_info_tip));
                }
                break;
            // Generate works from either mode. From the extra mode, pending AI output is cleared
            // first, then the outline is generated once login is confirmed.
            case R.id.tv_common_gen:
                focusView = activity.getCurrentFocus();
                if (focusView instanceof EditText) {
                    focusView.clearFocus();
                    hideKeyboard();
                }
                Boolean isComplex = modeState.getValue();
                if (!isComplex) resetOutputs();
                UserManager.getInstance().checkLoginThen(activity, this::genOutlineLater);
                break;
            default:
                break;
        }
    }

    /**
     * Records which extra field asked for new text, so the later regenerate call targets it after
     * the login check.
     */
    private void onAiDocChange(CommonDocEditItemView view, boolean fromFooter) {
        int vid = view.getId();
        if (vid == R.id.dev_report_think) {
            Analytics.trackEventWithProperty("str_event_report_extra_think_change", R.string.str_event_report_extra_think_change, "1.0.0", reportType);
        } else if (vid == R.id.dev_report_bg) {
            Analytics.trackEventWithProperty("str_event_report_extra_bg_change", R.string.str_event_report_extra_bg_change, "1.0.0", reportType);
        }
        lastEditId = vid;
        runRegenerate(fromFooter);
    }

    private void onExtraResult(int vid, CommonDocEditItemView target, String response) {
        applyExtraContent(vid, response, target);
    }

    /**
     * 生成问题反思 or 报告背景
     *
     * @param fromFooter 是否是静默调用
     */
    private void regenerateExtra(boolean fromFooter) {
        generateExtra(lastEditId, fromFooter);
    }

    /**
     * Both builders produce the same DTO shape: the title is copied from params, the create type
     * is fixed, and the topic and subtopic strings are parsed as integers. A non-numeric string
     * would throw NumberFormatException.
     */
    public final RequestParamElementDto buildReportParams(ExtraParams params, String topic, String subTopic) {
        RequestParamElementDto dto = new RequestParamElementDto();
        dto.title = params.title;
        dto.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        dto.topicType = Integer.parseInt(topic);
        dto.subTopicType = Integer.parseInt(subTopic);
        dto.extraParams = params;
        return dto;
    }

    public final RequestParamElementDto buildRequireParams(ExtraParams params, String topic, String subTopic) {
        RequestParamElementDto dto = new RequestParamElementDto();
        dto.title = params.title;
        dto.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        dto.topicType = Integer.parseInt(topic);
        dto.subTopicType = Integer.parseInt(subTopic);
        dto.extraParams = params;
        return dto;
    }

    @SuppressLint("NonConstantResourceId")
    public final void setEditContentById(Integer viewId, String content) {
        if (viewId != -1) {
            CommonDocEditItemView targetView = requireView().findViewById(viewId);
            if (targetView != null && StringUtils.isNotEmpty(content)) {
                targetView.setEditContent(content);
            }
        }
    }

    /**
     * Each view is null-checked because this can run before onCreateView has assigned all three.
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

    public final void resetAbstractRequireShown() {
        resetRequireShown(abstractView, planView);
    }

    public final void clearAbstractRequireState() {
        clearAiRequireState(abstractView, planView);
    }

    public final void removeExtraTextWatchers() {
        removeTextWatchers(bgView, thinkView);
    }

    public final void resetExtraViewsShown() {
        resetExtraShown(bgView, thinkView);
    }

    /**
     * Cancels pending topic and subtopic requests, so late responses no longer reach the fields,
     * then hides the AI test state on the summary and plan fields.
     */
    public final void resetAiState() {
        //Request cancel
        if (usageViewModel != null) {
            usageViewModel.cancelPendingSubTopicRequests();
            usageViewModel.cancelPendingTopicRequests();
        }
        //UI cancel
        resetAiTestState(abstractView, planView);
    }

    /**
     * Full reset, used on mode and type changes: it cancels requests, clears the summary/plan
     * requirement state and resets the extra fields' display.
     */
    public final void resetOutputs() {
        resetAiState();
        clearAbstractRequireState();
        resetExtraViewsShown();
    }

    public final void setViolateTipVisible(boolean visible) {
        if (visible) {
            showViews(violateTip);
        } else {
            invisibleViews(violateTip);
        }
    }

    /**
     * Used as a stream filter in generateOutline to drop empty strings. The value array never
     * loses an entry, because empty background and reflection were already replaced with "无".
     */
    public static boolean hasText(String text) {
        return text.length() > 0;
    }

    /**
     * Array factory for Stream.toArray, which passes the number of kept elements.
     */
    public static String[] createStringArray(int size) {
        return new String[size];
    }

    public static boolean hasValue(String value) {
        return value.length() > 0;
    }

    public static String[] createValueArray(int size) {
        return new String[size];
    }

    /**
     * The first argument goes into the title field. A null item leaves all five fields unchanged.
     */
    public final void fillParams(String topicId, ExtraParams item) {
        if (null != item) {
            titleView.setTextWithFlag(topicId, true);
            abstractView.setTextWithFlag(item.content, true);
            planView.setTextWithFlag(item.plan, true);
            thinkView.setTextWithFlag(item.reflection, true);
            bgView.setTextWithFlag(item.background, true);
        }
    }

    /**
     * Adds at most two cache entries: first the summary entry, then the plan entry. Each is built
     * from the current report type, view id and field text, and kept only if its first.second text
     * is non-empty. For type "R", id 7 and text "abc", the key checked is "R_7_abc".
     */
    public final void collectMatchingPairs(String[] allKeys, List<Pair<Pair<Integer, String>, Pair<String, String>>> result) {
        String abstractText = abstractView.getEditContent();
        int abstractId = abstractView.getId();
        String abstractKey = reportType + "_" + abstractId + "_" + abstractText;
        for (String key : allKeys) {
            if (abstractKey.equals(key)) {
                Pair<Pair<Integer, String>, Pair<String, String>> pair = outlineCache.get(key);
                if (pair != null && StringUtils.isNotEmpty(pair.first.second)) {
                    result.add(pair);
                    break;
                }
            }
        }
        // The plan lookup runs even when no summary entry matched, so the result may hold only the
        // plan entry.
        String planText = planView.getEditContent();
        int planId = planView.getId();
        String planKey = reportType + "_" + planId + "_" + planText;
        for (String key : allKeys) {
            if (planKey.equals(key)) {
                Pair<Pair<Integer, String>, Pair<String, String>> pair = outlineCache.get(key);
                if (pair != null && StringUtils.isNotEmpty(pair.first.second)) {
                    result.add(pair);
                    return;
                }
            }
        }
    }

    /**
     * Walks from last to first, filling index i of each array from the pair at the same index. ids
     * get first.first, the third argument gets first.second and the fourth gets second.second. All
     * arrays must be at least as long as the list.
     */
    public final void splitPairs(List<Pair<Pair<Integer, String>, Pair<String, String>>> pairs, int[] ids, String[] keys, String[] values) {
        for (int i = pairs.size() - 1; i >= 0; i--) {
            Pair<Pair<Integer, String>, Pair<String, String>> pair = pairs.get(i);
            Pair<Integer, String> first = pair.first;
            Pair<String, String> second = pair.second;
            //取Key
            ids[i] = first.first;
            //取Value
            keys[i] = first.second;
            values[i] = second.second;
        }
    }

    /**
     * The intelligent outline screen receives its string parameters through the Bundle and its
     * arrays and ExtraParams through the binder singleton, so the binder must be filled before the
     * activity starts.
     */
    private void startIntelligentOutline(FragmentActivity attachedActivity, String topicType, String subTopicType, String[] keys, String[] values, ExtraParams params, String fid) {
        Intent intent = new Intent(attachedActivity, IntelligentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getStringSafe(R.string.str_report));
        //一级类型传1,二级类型传1,2,3
        bundle.putString("topic", topicType);
        bundle.putString("sub_topic", subTopicType);
        bundle.putBoolean("advance_mode", advanceOn);
        //智能
        bundle.putString("key_create_type", "DEEP");
        bundle.putString("fid", fid);
        ParamsIntelligentOutlineBinder.getInstance().bindParams(keys, values, params);
        intent.putExtras(bundle);
        ActivityTransitionUtils.startActivityWithAnimation(attachedActivity, intent);
    }

    /**
     * A null result becomes empty text. The keyword in the returned text is replaced with the
     * field's label, for example "工作总结" for the summary field.
     */
    private void applyRequireContent(int vid, CommonDocEditItemView targetView, String requireContentFunc) {
        if (null == requireContentFunc) requireContentFunc = "";
        logDebug("genRequireParamsNew", requireContentFunc);
        Pair<String, String> itemKey = getAbstractTarget(vid);
        targetView.setRequireContent(replaceKeyword(requireContentFunc, itemKey != null ? itemKey.first : ""));
    }

    private void observeRequire(RequestParamElementDto dto, int vid, CommonDocEditItemView targetView) {
        LiveData<String> liveData = usageViewModel.fetchSubTopicParamContent(dto);
        // Observed with the fragment itself as owner, so the callback may still arrive after the
        // view is destroyed, as long as the fragment lives.
        liveData.observe(this, requireContentFunc -> applyRequireContent(vid, targetView, requireContentFunc));
    }

    /**
     * Empty or null responses become empty text. After the result is written, the change action is
     * re-enabled and lastEditId goes back to -1, so a later request needs a fresh trigger.
     */
    public final void applyExtraContent(int vid, String extraContentFunc, CommonDocEditItemView targetView) {
        if (StringUtils.isEmpty(extraContentFunc))
            extraContentFunc = "";
        logDebug("extraContentFunc", extraContentFunc);
        Pair<String, String> itemKey = getExtraTarget(vid);
        targetView.setAiExtraContent(replaceKeyword(extraContentFunc, itemKey != null ? itemKey.first : ""));
        setAiChangeEnabled(true, targetView);
        lastEditId = -1;
    }

    /**
     * 生成大纲
     */
    public final void generateOutline() {
        // Builds the request from every field and opens the outline screen. With advanceOn false
        // the plain outline activity opens directly; otherwise a document is created first and its
        // fid is passed to the intelligent outline activity.
        Analytics.trackEventWithProperty("str_event_report_gen_outline", R.string.str_event_report_gen_outline, "1.0.0", reportType);
        //来源接口入参数
        String topic = "1";
        // Subtopic follows the report type: type 2 gives "2", type 3 gives "3", and anything else,
        // including type 1, gives "1".
        String subTopic = getStringSafe(R.string.str_report_type2).equals(reportType) ? "2"
                : getStringSafe(R.string.str_report_type3).equals(reportType) ? "3" : "1";
        ExtraParams params = new ExtraParams();
        String title = titleView.getEditContent();
        String content = abstractView.getEditContent();
        String plan = planView.getEditContent();
        params.title = title;
        params.content = content;
        params.plan = plan;

        String reflection = thinkView.getEditContent();
        String background = bgView.getEditContent();
        // Empty optional fields are sent as "无" rather than as blanks, so both values always reach
        // the request.
        if (reflection.isEmpty()) reflection = "无";
        if (background.isEmpty()) background = "无";
        params.reflection = reflection;
        params.background = background;
        String[] err2Keys = new String[]{title, content, plan};
        String[] err2Values = new String[]{reflection, background};
        String[] ds = Arrays.stream(err2Keys).filter(CreateDocReportFragment::hasText).toArray(CreateDocReportFragment::createStringArray);
        String[] es = Arrays.stream(err2Values).filter(CreateDocReportFragment::hasValue).toArray(CreateDocReportFragment::createValueArray);
        // Pending AI requests are cancelled before navigation, so their results cannot land in the
        // fields while the outline screen is open.
        resetAiState();
        if (!isFragmentAlive()) return;
        FragmentActivity attachedActivity = getActivity();
        if (attachedActivity == null) return;
        reportEvent("str_event_deep_create_intelligent_gen_outline", R.string.str_event_deep_create_intelligent_gen_outline, params.title, advanceOn, null);
        if (!advanceOn) {
            Intent intent = new Intent(requireContext(), ShowContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", getStringSafe(R.string.str_report));
            ParamsOutlineBinder.getInstance().bindParams(ds, es, params);
            //一级类型传1,二级类型传1,2,3
            bundle.putString("topic", topic);
            bundle.putString("sub_topic", subTopic);
            intent.putExtras(bundle);
            ActivityTransitionUtils.startActivityWithAnimation(attachedActivity, intent);
        } else createDoc(params.title, fid -> startIntelligentOutline(attachedActivity, topic, subTopic, ds, es, params, fid));
    }

    /**
     * 生成扩展对象执行(问题反思/背景)
     *
     * @param vid        对象id(问题反思/背景)
     * @param fromFooter 静默调用
     */
    public final void generateExtra(int vid, boolean fromFooter) {
        // Only title, summary and plan go into the request. The target element name tells the
        // server which extra field is wanted: report_background or problem_reflection.
        String subTopic = "1";
        if (getStringSafe(R.string.str_report_type2).equals(reportType)) {
            subTopic = "2";
        } else if (getStringSafe(R.string.str_report_type3).equals(reportType)) {
            subTopic = "3";
        }
        ExtraParams params = new ExtraParams();
        String title = titleView.getEditContent();
        String content = abstractView.getEditContent();
        String plan = planView.getEditContent();
        params.title = title;
        params.content = content;
        params.plan = plan;
        RequestParamElementDto dto = buildReportParams(params, "1", subTopic);
        dto.regenerate = fromFooter;
        Pair<String, String> extraKey = getExtraTarget(vid);
        if (extraKey != null) dto.targetElementName = extraKey.second;
        CommonDocEditItemView targetView = (CommonDocEditItemView) requireView().findViewById(vid);
        // If the id does not resolve to a field, for example -1, the request is skipped after the
        // DTO has been built.
        if (targetView == null) return;
        targetView.setAiExtraState(CommonDocEditItemView.ExtraState.AI_EXTRA_START);
        LiveData<String> liveData = usageViewModel.fetchTopicParamContent(dto);
        // Observed with the view lifecycle owner, so the result is dropped once the view is
        // destroyed.
        liveData.observe(getViewLifecycleOwner(), response -> onExtraResult(vid, targetView, response));
    }

    /**
     * 根据分组具体类型id获取对应key(extra)
     */
    public final Pair<String, String> getExtraTarget(int vid) {
        // Maps an extra field id to a display label, used for keyword replacement, and a request
        // element name. Any other id gives null.
        if (vid == R.id.dev_report_bg) return new Pair<>("报告背景", "report_background");
        else if (vid == R.id.dev_report_think) return new Pair<>("问题反思", "problem_reflection");
        return null;
    }

    /**
     * 根据分组具体类型id获取对应key(工作总结/工作计划)
     */
    public final Pair<String, String> getAbstractTarget(int vid) {
        // Same mapping for the summary and plan fields. Any other id gives null, and the caller
        // then uses an empty label.
        if (vid == R.id.dev_report_abstract) return new Pair<>("工作总结", "work_summary");
        else if (vid == R.id.dev_report_plan_abstract) return new Pair<>("工作计划", "work_plan");
        return null;
    }

    /**
     * 生成编辑对象执行(工作总结/工作计划)
     *
     * @param targetView 目标对象
     * @param fromFooter 静默调用
     */
    @SuppressLint("NonConstantResourceId")
    public final void requireGenerate(CommonDocEditItemView targetView, boolean fromFooter) {
        // Asks for suggested requirement text for the summary or plan field. A title is mandatory;
        // without one a toast is shown and no state changes.
        String topic = "1";
        String subTopic = "1";
        if (getStringSafe(R.string.str_report_type2).equals(reportType)) {
            subTopic = "2";
        } else if (getStringSafe(R.string.str_report_type3).equals(reportType)) {
            subTopic = "3";
        }
        ExtraParams params = new ExtraParams();
        String title = titleView.getEditContent();
        if (StringUtils.isEmpty(title)) {
            showToast("请先填写标题");
            return;
        }
        targetView.setAiRequireState(CommonDocEditItemView.RequireState.AI_REQUIRE_START);
        params.title = title;
        // Summary and plan are sent as "无", so the suggestion depends on the title and the
        // optional fields, not on what the target field already holds.
        params.content = "无";
        params.plan = "无";

        String reflection = thinkView.getEditContent();
        String background = bgView.getEditContent();
        if (reflection.isEmpty()) reflection = "无";
        if (background.isEmpty()) background = "无";
        params.reflection = reflection;
        params.background = background;

        RequestParamElementDto dto = buildRequireParams(params, topic, subTopic);
        dto.regenerate = fromFooter;
        int vid = targetView.getId();
        Pair<String, String> extraKey = getAbstractTarget(vid);
        if (extraKey != null) {
            dto.targetElementName = extraKey.second;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The login check wraps only the observation. The loading state set above is shown even
        // while the login prompt is open.
        UserManager.getInstance().checkLoginThen(activity, () -> observeRequire(dto, vid, targetView));
    }

    /**
     * Each bind helper skips null views, so a layout without one of the fields does not throw.
     */
    public final void bindAiDocChange(CommonDocEditItemView... targets) {
        for (CommonDocEditItemView target : targets) {
            if (target != null) {
                target.setItemOnAIDocChangeListener(aiDocEditListener);
            }
        }
    }

    public final void bindAiDocHelp(CommonDocEditItemView... targets) {
        for (CommonDocEditItemView target : targets) {
            if (target != null) {
                target.setItemOnAIDocHelpListener(aiDocHelpListener);
            }
        }
    }

    /**
     * Uses the same setter as bindAiDocChange. A view bound by both keeps whichever listener was
     * set last.
     */
    public final void bindAiDocRecheck(CommonDocEditItemView... targets) {
        for (CommonDocEditItemView target : targets) {
            if (target != null) {
                target.setItemOnAIDocChangeListener(aiDocRecheckListener);
            }
        }
    }

    public final void bindItemEdit(CommonDocEditItemView... targets) {
        for (CommonDocEditItemView target : targets) {
            if (target != null) {
                target.setOnItemEditListener(clickListener);
            }
        }
    }

    public final void bindClick(View... targets) {
        for (View target : targets) {
            if (target != null) {
                target.setOnClickListener(clickListener);
            }
        }
    }

    public final void bindBlurFocus(CommonDocEditItemView... targets) {
        for (CommonDocEditItemView target : targets) {
            if (target != null) {
                target.setItemOnBlurFocus(blurListener);
            }
        }
    }

    public final void bindLightClick(CommonDocEditItemView... targets) {
        for (CommonDocEditItemView target : targets) {
            if (target != null) {
                target.setLightClick(lightClickListener);
            }
        }
    }

    public final void resetAiTestState(CommonDocEditItemView... targets) {
        for (CommonDocEditItemView target : targets) {
            if (target != null) {
                target.setTestState(CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE);
            }
        }
    }

    /**
     * Each non-null result writes its text into the field with that id and clears the field's test
     * state. Null or empty arrays are ignored.
     */
    private void applyAiTestResults(Pair<Integer, String>[] results) {
        if (results == null || results.length <= 0) return;
        for (int i = 0; i < results.length; i++) {
            Pair<Integer, String> result = results[i];
            if (null != result) {
                Integer viewId = result.first;
                String content = result.second;
                setEditContentById(viewId, content);
                CommonDocEditItemView targetView = requireView().findViewById(viewId);
                if (targetView != null) {
                    targetView.setTestState(CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE);
                }
            }
        }
    }

    /**
     * Opens the AI test dialog only when the cache holds an entry for the current type and the
     * current summary or plan text. The chosen values come back through applyAiTestResults.
     */
    public final void showAiTestDialog(CommonDocEditItemView targetView) {
        if (targetView == null) return;
        int vid = targetView.getId();
        if (outlineCache.isEmpty()) return;
        String[] allKeys  = outlineCache.keySet().toArray(new String[0]);
        List<Pair<Pair<Integer, String>, Pair<String, String>>> pairs = new ArrayList<>();
        collectMatchingPairs(allKeys, pairs);
        if (pairs.isEmpty()) return;
        int[] ids = new int[pairs.size()];
        String[]  keys = new String[pairs.size()];
        String[]  values = new String[pairs.size()];
        splitPairs(pairs, ids, values, keys);
        // The child fragment manager ties the dialog to this fragment's lifecycle rather than to
        // the activity's.
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        AiTestDialog dialog = AiTestDialog.newInstance(reportType, ids, keys, values, vid);
        dialog.show(tr, "fragment_create_ai_test_show");
        dialog.setResultListener(this::applyAiTestResults);
    }

    /**
     * Sets the default report type to type 1 before any view exists, and observes the mode with
     * the fragment as owner.
     */
    @Override
    public void onCreate(@Nullable Bundle eyRemainedState) {
        super.onCreate(eyRemainedState);
        reportType = getStringSafe(R.string.str_report_type1);
        requireTitles = getResources().getStringArray(R.array.report_require_titles);
        getArguments();
        modeState.observe(this, this::onModeChanged);
    }

    /**
     * Inflates the layout, wires every listener and starts with generation disabled. A switch's
     * initial on-state counts only if that switch is visible.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup attachedParent, @Nullable Bundle eyRemainedState) {
        View decorRoot = inflater.inflate(R.layout.fragment_create_doc_report, attachedParent, false);
        reportTypeGroup = decorRoot.findViewById(R.id.rg_report_type);
        reportTypeGroup.setOnCheckedChangeListener(this::onReportTypeChanged);
        titleView = decorRoot.findViewById(R.id.dev_report_title);
        titlePreContainer = decorRoot.findViewById(R.id.ltv_report_title_pre_container);
        titlePreContainer.setClickListener(this::onTitlePreClick);
        abstractView = decorRoot.findViewById(R.id.dev_report_abstract);
        planView = decorRoot.findViewById(R.id.dev_report_plan_abstract);
        bindItemEdit(titleView, abstractView, planView);
        bindBlurFocus(abstractView, planView);
        bindLightClick(abstractView, planView);
        bindAiDocRecheck(abstractView, planView);
        bindAiDocHelp(abstractView, planView);
        thinkView = decorRoot.findViewById(R.id.dev_report_think);
        bgView = decorRoot.findViewById(R.id.dev_report_bg);
        violateTip = decorRoot.findViewById(R.id.tv_violate_tip);
        bindAiDocChange(bgView, thinkView);
        requireContainer = decorRoot.findViewById(R.id.ll_require_container);
        otherContainer = decorRoot.findViewById(R.id.il_other_container);
        //region开关组件
        boolean advanceVisi = isViewVisible(intelligentSwitch = decorRoot.findViewById(R.id.dsv_report_intelligent));
        // advanceOn is true only when the intelligent switch is both visible and checked; a hidden
        // switch always leaves it false.
        advanceOn = advanceVisi && intelligentSwitch.isSwitchChecked();
        intelligentSwitch.setOnSwitchClick(this::onIntelligentSwitch);
        boolean onlineVisi = isViewVisible(netSwitch = decorRoot.findViewById(R.id.dsv_report_net));
        netSearchOn = onlineVisi && netSwitch.isSwitchChecked();
        netSwitch.setOnSwitchClick(this::onNetSearchSwitch);
        netSwitch.setRestrictedClick(this::onNetRestricted);
        //endregion
        bindClick(decorRoot.findViewById(R.id.ll_doc_edit_container));
        bindClick(genButton = decorRoot.findViewById(R.id.tv_common_gen));
        hintText = decorRoot.findViewById(R.id.tv_common_edit);
        arrowIcon = decorRoot.findViewById(R.id.iv_common_edit);
        setGenEnabled(false);
        return decorRoot;
    }

    /**
     * The violation tip starts visible to match the initial mode true, and the inherited data
     * observers are registered here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle eyRemainedState) {
        super.onActivityCreated(eyRemainedState);
        setViolateTipVisible(true);
        observeData();
    }

    /**
     * Observers removed in onDestroyView are added again when a new view is created, so mode
     * changes keep reaching the UI.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle eyRemainedState) {
        super.onViewCreated(view, eyRemainedState);
        if (!modeState.hasObservers()) modeState.observe(this, this::onModeChanged);
        Bundle extra = getArguments();
        if (null != extra) {
            int subTopicType = extra.getInt("subTopicType", 1);
            // subTopicType 1 or 2 checks the matching button, and any other value checks type 3. A
            // missing key defaults to 1.
            if (subTopicType == 1) {
                reportTypeGroup.check(R.id.rb_report_type1);
            } else if (subTopicType == 2) {
                reportTypeGroup.check(R.id.rb_report_type2);
            } else {
                reportTypeGroup.check(R.id.rb_report_type3);
            }
        }
        // Fields are filled after the type is checked, because the radio listener clears all
        // inputs; the binder is then cleared so the same values are not applied again.
        DocParamsBinder binder = DocParamsBinder.getInstance();
        fillParams(binder.getTitle(), binder.getExtraParams());
        binder.clearParams();
    }

    @Override
    public String getPageName() {
        return "CreateDocReportFragment";
    }

    /**
     * Brings the toolbar icon back in line with the current mode, because the mode may have
     * changed while the screen was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        Boolean isComplex = modeState.getValue();
        if (isComplex) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    /**
     * The toolbar click handler is set again on every start, and it captures the activity current
     * at that time.
     */
    @Override
    public void onStart() {
        super.onStart();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        activity.toolBar.setOnToolBarClickListener(v -> onToolbarBack(activity, v));
    }

    /**
     * In the extra mode, back returns to the required inputs and is consumed. In the required mode
     * an exit event is logged and false lets the host finish.
     */
    @Override
    public boolean onBackPressedHandled() {
        if (super.onBackPressedHandled()) return true;
        Boolean isComplex = modeState.getValue();
        if (!isComplex) {
            Analytics.trackEventWithProperty("str_event_report_extra_back", R.string.str_event_report_extra_back, "1.0.0", reportType);
            modeState.setValue(true);
            return true;
        }
        Analytics.trackEventWithProperty("str_event_report_exit", R.string.str_event_report_exit, "1.0.0", reportType);
        return false;
    }

    @Override
    public void onDestroyView() {
        if (modeState != null) {
            modeState.removeObservers(this);
        }
        super.onDestroyView();
    }

    /**
     * Resets the test state and detaches text watchers from all five fields before the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        resetAiTestState(abstractView, planView);
        removeTextWatchers(titleView, abstractView, planView);
        removeTextWatchers(bgView, thinkView);
        super.onDestroy();
    }

    @Override
    public CommonDocSwitchItemView getAdvanceSwitchView() {
        return intelligentSwitch;
    }

    @Override
    public CommonDocSwitchItemView getNetSearchSwitchView() {
        return netSwitch;
    }

    @NonNull
    public static CreateDocReportFragment newInstance() {
        Bundle args = new Bundle();
        CreateDocReportFragment fragment = new CreateDocReportFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
