/*
 * Runs a two-step form for generating a speech document: a required step (title, place, abstract)
 * and an optional extra step (role, audience, background), switched by the isComplexMode LiveData.
 * Clicks on the three required items enable the generate button only when all three are non-empty.
 * The generate button checks login, then calls genOutline, which builds ExtraParams and opens
 * either ShowContentActivity or, when advanceOn is set, IntelligentActivity after createDoc. AI
 * help and change listeners on the abstract and background items send requests through
 * usageViewModel and write each reply back into the item after replaceKeyword. The three switches
 * set the inherited netSearchOn, advanceOn and deepSeekOn flags that the generation path reads.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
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

import com.blankj.utilcode.util.KeyboardUtils;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.StringUtils;
import app.session.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CreateDocSpeakerFragment extends DocEditFragment {

    public static final String aiInputKeys[] =  {
            "server-ai-input-speech-abstract"
    };
    public LinearLayout requireContainer;
    public View otherContainer;
    public TextView violateTip;
    public CommonDocEditItemView titleItem;
    public CommonDocEditItemView placeItem;
    public CommonDocEditItemView roleItem;
    public CommonDocEditItemView audiusItem;
    public CommonDocEditItemView bgItem;
    public CommonDocEditItemView abstractItem;
    public CommonDocSwitchItemView netSwitch;
    public CommonDocSwitchItemView intelligentSwitch;
    public CommonDocSwitchItemView deepSeekSwitch;
    public TextView genButton;
    /**
     * Loaded in onCreate from the speaker_require_titles string-array resource.
     */
    public String requireTitles[];
    public LinearTextView titlePreContainer;
    public LinearTextView placePreContainer;
    /**
     * Id of the item waiting for extra AI content: onExtraBgChanged sets it,
     * regenerateExtraContent reads it, and applyExtraContent sets it back to -1 once the reply is
     * shown.
     */
    public int pendingViewId;
    /**
     * Value layout as read by splitAiTestPairs: first.first is a view id, first.second a title,
     * second.second the content; second.first is not read in this class.
     */
    public HashMap<String, Pair<Pair<Integer, String>, Pair<String, String>>> aiTestCache = new HashMap<>();
    public String lastTopic = "";

    /**
     * Switching on first calls restrictNetSearch(true); if the inherited restriction check then
     * reports restricted, the flag is forced off and nothing is tracked. Otherwise the switch
     * state is tracked and stored. The restriction check also runs when switching off.
     */
    private void onNetSearchSwitched(View view, boolean isChecked) {
        if(isChecked) {
            restrictNetSearch(true);
        }
        if (isNetSearchRestricted()) {
            netSearchOn = false;
        } else {
            Analytics.trackEventWithProperty("str_event_research_speaker_ai_net_search", R.string.str_event_research_speaker_ai_net_search, "1.0.0", isChecked ? "开" : "关");
            netSearchOn = isChecked;
        }
    }

    @Override
    public CommonDocSwitchItemView getNetSearchSwitchView() {
        return this.netSwitch;
    }

    @Override
    public CommonDocSwitchItemView getAdvanceSwitchView() {
        return this.intelligentSwitch;
    }

    @Override
    public CommonDocSwitchItemView getDeepSeekSwitchView() {
        return this.deepSeekSwitch;
    }

    /**
     * Tapping the restricted overlay lifts the restriction through restrictNetSearch(false).
     */
    private void onNetRestrictedClick(View ignoredView) {
        restrictNetSearch(false);
    }

    /**
     * Same pattern as the net switch: restrictIntelligent(true) when switching on, then advanceOn
     * is forced false while isAdvanceRestricted() holds.
     */
    private void onIntelligentSwitched(View ignoredView, boolean isChecked) {
        if (isChecked) {
            restrictIntelligent(true);
        }
        if (isAdvanceRestricted()) {
            advanceOn = false;
        } else {
            Analytics.trackEventWithProperty("str_event_speaker_ai_intelligent", R.string.str_event_speaker_ai_intelligent, "1.0.0", isChecked ? "开" : "关");
            advanceOn = isChecked;
        }
    }

    /**
     * Same pattern for deepSeekOn, with onDeepSeekRestrictedClick lifting the restriction.
     */
    private void onDeepSeekSwitched(View view, boolean isChecked) {
        if (isChecked) {
            restrictDeepSeek(true);
        }
        if (isDeepSeekRestricted()) {
            deepSeekOn = false;
        } else {
            Analytics.trackEventWithProperty("str_event_research_speaker_ai_deep_seek", R.string.str_event_research_speaker_ai_deep_seek, "1.0.0", isChecked ? "开" : "关");
            deepSeekOn = isChecked;
        }
    }

    private void onDeepSeekRestrictedClick(View view) {
        restrictDeepSeek(false);
    }

    /**
     * Inserts a preset phrase into the place field with the caret where the "X" marker was.
     */
    private void onPlacePreClick(View view) {
        final TextView presetView = (TextView) view;
        if (presetView == null) {
            return;
        }
        final String text = presetView.getText()
                .toString();
        // replace removes every "X", while indexOf finds only the first. For the preset "Meeting
        // at X", value is "Meeting at " and index is 11. With no "X", the caret goes to the end of
        // the value.
        String value = text.replace("X", "");
        int index = text.indexOf("X");
        index = index == -1 ? value.length() : index;
        // Returns early when the field already holds exactly the raw preset text.
        if (TextUtils.equals(placeItem.getEditContent(), text)) {
            return;
        }
        placeItem.setEditContent(value);
        placeItem.requestEditFocus();
        placeItem.setEditSelection(index);
        Analytics.trackEventByName("str_event_speaker_pre_place_click", text, "1.0.0", null);
        // The soft keyboard opens 200 ms later, after the focus request above.
        postDelayed(KeyboardUtils::showSoftInput, 200L);
    }

    /**
     * Same insertion logic as onPlacePreClick, applied to the title field and tracked under the
     * title event.
     */
    private void onTitlePreClick(View view) {
        final TextView presetView = (TextView) view;
        if (presetView == null) {
            return;
        }
        String text = presetView.getText()
                .toString();
        String value = text.replace("X", "");
        int index = text.indexOf("X");
        index = index == -1 ? value.length() : index;
        if (TextUtils.equals(titleItem.getEditContent(), text)) {
            return;
        }
        titleItem.setEditContent(value);
        titleItem.requestEditFocus();
        titleItem.setEditSelection(index);
        Analytics.trackEventByName("str_event_speaker_pre_title_click", text, "1.0.0", null);
        postDelayed(KeyboardUtils::showSoftInput, 200L);
    }

    @Override
    public String getPageName() {
        return "CreateDocSpeakerFragment";
    }

    /**
     * Observer of isComplexMode. true shows the required step with a close icon and the violate
     * tip; false scrolls to top, shows the extra step with a back arrow and hides the tip.
     * hintText shows the label for the other step.
     */
    private void onModeChanged(Boolean isRequire) {
        hintText.setText(isRequire ? R.string.str_doc_gen_edit_complex : R.string.str_doc_gen_edit_require);
        // The cast requires the host to be CreateDocActivity, otherwise a ClassCastException is
        // thrown.
        final CreateDocActivity activity = (CreateDocActivity) getActivity();
        setViolateTipVisible(isRequire);
        if (isRequire) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
            showViews(requireContainer);
            hideViews(otherContainer);
            Analytics.trackEventSimple("str_event_speaker_require_modify", R.string.str_event_speaker_require_modify, "1.0.0");
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
            scrollToTop();
            showViews(otherContainer);
            hideViews(requireContainer);
            Analytics.trackEventSimple("str_event_speaker_extra_modify", R.string.str_event_speaker_extra_modify, "1.0.0");
        }
        // Each step change cancels pending AI requests and clears the abstract and background AI
        // states.
        resetAiState();
    }

    /**
     * Reorders the arguments to match applyExtraContent.
     */
    private void applyAiExtraContent(int viewId, CommonDocEditItemView targetCdei2, String s) {
        applyExtraContent(viewId, s, targetCdei2);
    }

    /**
     * The target item is whatever pendingViewId holds when the login check completes.
     */
    private void regenerateExtraContent(boolean isRegenerate) {
        requestExtraContent(pendingViewId, isRegenerate);
    }

    /**
     * Result callback of AiTestDialog. Each non-null pair is (view id, text): the text goes into
     * that item, and the item's test badge is reset. A null or empty array does nothing.
     */
    private void onAiTestApplied(Pair<Integer, String>[] combinations) {
        if (combinations == null || combinations.length <= 0) {
            return;
        }
        for (int i = 0; i < combinations.length; i++) {
            Pair<Integer, String> combination = combinations[i];
            if (combination != null) {
                Integer viewId = combination.first;
                applyAiContentToItem(viewId, combination.second);
                CommonDocEditItemView cdei = requireView().findViewById(viewId);
                if (cdei != null) {
                    cdei.setTestState(CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE);
                }
            }
        }
    }

    /**
     * Handles only the toolbar back button, returning true for it. On the required step it exits
     * through the activity's back handling; on the extra step it returns to the required step. Any
     * other id returns false.
     */
    private boolean onToolBarBackClick(CreateDocActivity activity, View v) {
        if (v.getId() == R.id.btn_bar_back) {
            if (isComplexMode.getValue()) {
                Analytics.trackEventSimple("str_event_speaker_exit", R.string.str_event_speaker_exit, "1.0.0");
                activity.onBackPressed();
            } else {
                Analytics.trackEventSimple("str_event_speaker_extra_back", R.string.str_event_speaker_extra_back, "1.0.0");
                isComplexMode.setValue(true);
            }
            return true;
        }
        return false;
    }

    /**
     * true means the required step is showing. It starts true, and callers unbox getValue()
     * directly.
     */
    public MutableLiveData<Boolean> isComplexMode = new MutableLiveData<Boolean>(true);
    
    /**
     * Arguments bundle is created empty.
     */
    public static CreateDocSpeakerFragment newInstance() {
        final Bundle args = new Bundle();
        final CreateDocSpeakerFragment fragment = new CreateDocSpeakerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout and wires every item. Title, place and abstract share editClickListener.
     * The abstract also gets require-help, require-change, blur and light-click listeners. The
     * background item gets the extra-content change listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_create_doc_speaker, container, false);
        requireContainer = view.findViewById(R.id.ll_speaker_require_container);
        titleItem = view.findViewById(R.id.dev_speaker_title);
        titlePreContainer = view.findViewById(R.id.ltv_speaker_title_pre_container);
        titlePreContainer.setTextsId(R.array.array_texts_speaker_pre);
        titlePreContainer.setClickListener(this::onTitlePreClick);
        placeItem = view.findViewById(R.id.dev_speaker_place);
        placePreContainer = view.findViewById(R.id.ltv_speaker_place_pre_container);
        placePreContainer.setTextsId(R.array.array_texts_speaker_place_pre);
        placePreContainer.setClickListener(this::onPlacePreClick);
        abstractItem = view.findViewById(R.id.dev_speaker_abstract);
        violateTip = view.findViewById(R.id.tv_violate_tip);
        otherContainer = view.findViewById(R.id.il_speaker_other_container);
        roleItem = view.findViewById(R.id.dev_speaker_role);
        audiusItem = view.findViewById(R.id.dev_speaker_audius);
        bgItem = view.findViewById(R.id.dev_speaker_bg);
        bindItemEditListeners(titleItem, placeItem, abstractItem);
        // The abstract item and the background item both use setItemOnAIDocChangeListener, but
        // with different listeners: this one routes to requestRequireItem, the one below to the
        // extra-content request.
        bindRequireChangeListeners(abstractItem);
        bindAiDocHelpListeners(abstractItem);
        bindBlurListeners(abstractItem);
        bindLightClickListeners(abstractItem);
        bindAiDocChangeListeners(bgItem);
        netSwitch = view.findViewById(R.id.dsv_speaker_net);
        // A hidden switch counts as off whatever its checked state.
        netSearchOn = isViewVisible(netSwitch) && netSwitch.isSwitchChecked();
        netSwitch.setOnSwitchClick(this::onNetSearchSwitched);
        netSwitch.setRestrictedClick(this::onNetRestrictedClick);
        intelligentSwitch = view.findViewById(R.id.dsv_speaker_intelligent);
        advanceOn = isViewVisible(intelligentSwitch) && intelligentSwitch.isSwitchChecked();
        intelligentSwitch.setOnSwitchClick(this::onIntelligentSwitched);
        deepSeekSwitch = view.findViewById(R.id.dsv_speaker_deepseek);
        deepSeekOn = isViewVisible(deepSeekSwitch) && deepSeekSwitch.isSwitchChecked();
        deepSeekSwitch.setOnSwitchClick(this::onDeepSeekSwitched);
        deepSeekSwitch.setRestrictedClick(this::onDeepSeekRestrictedClick);
        final View btnEdit = view.findViewById(R.id.ll_doc_edit_container);
        hintText = view.findViewById(R.id.tv_common_edit);
        arrowIcon = view.findViewById(R.id.iv_common_edit);
        bindClickListeners(btnEdit);
        genButton = view.findViewById(R.id.tv_common_gen);
        bindClickListeners(genButton);
        // Generation starts disabled until onEditItemClick finds all three required fields filled.
        setGenEnabled(false);
        return view;
    }

    /**
     * Shows AiTestDialog for the cached AI test result that matches the abstract item's current
     * text. No dialog opens if the cache is empty or nothing matches.
     */
    public final void showAiTestDialog(CommonDocEditItemView itemView) {
        if (itemView == null) {
            return;
        }
        final int viewId = itemView.getId();
        if (aiTestCache.isEmpty()) {
            return;
        }
        List<Pair<Pair<Integer, String>, Pair<String, String>>> aiTests = new ArrayList<>();
        String[] keys = aiTestCache.keySet().toArray(new String[0]);
        findMatchingAiTest(keys, aiTests);
        if (aiTests.isEmpty()) {
            return;
        }
        // Parallel arrays are sized to the match count, which findMatchingAiTest keeps at one at
        // most because it breaks after the first hit.
        final int[] ids = new int[aiTests.size()];
        final String[] titles = new String[aiTests.size()];
        final String[] contents = new String[aiTests.size()];
        splitAiTestPairs(aiTests, ids, contents, titles);
        // The dialog is shown through the child fragment manager, and its result listener is set
        // right after show().
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        final AiTestDialog fragment = AiTestDialog.newInstance("", ids, titles, contents, viewId);
        fragment.show(ft, "fragment_create_ai_test_show");
        fragment.setResultListener(this::onAiTestApplied);
    }

    // Cache keys are "<viewId>_<edit content>"
    public final void findMatchingAiTest(String[] keys, List<Pair<Pair<Integer, String>, Pair<String, String>>> aiTestList) {
        // Only the abstract item's key is looked up. For an item id of 42 holding "Hello", the key
        // is "42_Hello". The first equal key whose cached title is non-empty is added, and the
        // loop stops.
        String abstractItemText = abstractItem.getEditContent();
        String abstractItemKey = abstractItem.getId() + "_" + abstractItemText;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (abstractItemKey.equals(key)) {
                Pair<Pair<Integer, String>, Pair<String, String>> cached = aiTestCache.get(key);
                if (cached != null && StringUtils.isNotEmpty(cached.first.second)) {
                    aiTestList.add(cached);
                    break;
                }
            }
        }
    }

    /**
     * Copies each cached pair into the three arrays at the same index as the list, walking from
     * the last entry to the first. The arrays must be at least as long as the list.
     */
    public final void splitAiTestPairs(List<Pair<Pair<Integer, String>, Pair<String, String>>> aiTestList, int[] ids, String[] titles, String[] contents) {
        for (int i = aiTestList.size() - 1; i >= 0; i--) {
            Pair<Pair<Integer, String>, Pair<String, String>> pair = aiTestList.get(i);
            Pair<Integer, String> firstPair = pair.first;
            Pair<String, String> secondPair = pair.second;
            ids[i] = firstPair.first;
            titles[i] = firstPair.second;
            contents[i] = secondPair.second;
        }
    }

    /**
     * Null items are skipped; each remaining item gets the shared light-click listener that opens
     * the AI test dialog.
     */
    public final void bindLightClickListeners(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (item != null) {
                item.setLightClick(lightClickListener);
            }
        }
    }

    /**
     * Null items are skipped; each remaining item gets the require-help listener.
     */
    public final void bindAiDocHelpListeners(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (item != null) {
                item.setItemOnAIDocHelpListener(aiDocHelpListener);
            }
        }
    }

    /**
     * Null items are skipped; each remaining item gets the shared blur listener.
     */
    public final void bindBlurListeners(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (item != null) {
                item.setItemOnBlurFocus(blurFocusListener);
            }
        }
    }

    /**
     * Prefills all six items from a stored ExtraParams. Nothing happens when extraParams is null,
     * including the title. The mapping is scene to place, content to abstract, listenRole to
     * audience, speakIdentity to role and speakBackground to background.
     */
    public final void fillFromDocParams(String title, ExtraParams extraParams) {
        if (extraParams != null) {
            titleItem.setTextWithFlag(title, true);
            placeItem.setTextWithFlag(extraParams.scene, true);
            abstractItem.setTextWithFlag(extraParams.content, true);
            audiusItem.setTextWithFlag(extraParams.listenRole, true);
            roleItem.setTextWithFlag(extraParams.speakIdentity, true);
            bgItem.setTextWithFlag(extraParams.speakBackground, true);
        }
    }

    /**
     * Single click dispatcher for the three required items, the step toggle container and the
     * generate button.
     */
    private void onEditItemClick(View view) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final int viewId = view.getId();
        switch (viewId) {
            case R.id.dev_speaker_abstract:
            case R.id.dev_speaker_place:
            case R.id.dev_speaker_title: {
                ((CommonDocEditItemView) view).setTestState(CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE);
                // Only title, place and abstract gate generation; role, audience and background
                // may stay empty.
                final boolean enable = StringUtils.isNotEmpty(titleItem.getEditContent())
                        && StringUtils.isNotEmpty(placeItem.getEditContent())
                        && StringUtils.isNotEmpty(abstractItem.getEditContent());
                setGenEnabled(enable);
            }
            break;
            case R.id.ll_doc_edit_container: {
                final boolean valid = StringUtils.isNotEmpty(titleItem.getEditContent())
                        && StringUtils.isNotEmpty(placeItem.getEditContent())
                        && StringUtils.isNotEmpty(abstractItem.getEditContent());
                // Focus is cleared and the keyboard hidden before the step toggles.
                final View focusView = activity.getCurrentFocus();
                if (focusView instanceof EditText) {
                    focusView.clearFocus();
                    hideKeyboard();
                }
                if (valid) {
                    // Toggles in both directions, but only when all three required fields are
                    // filled; otherwise a tip toast is shown.
                    boolean complex = isComplexMode.getValue();
                    isComplexMode.setValue(!complex);
                } else {
                    showToast(getStringSafe(R.string.str_require_info_tip));
                }
            }
            break;
            case R.id.tv_common_gen: {
                final View focusView = activity.getCurrentFocus();
                if (focusView instanceof EditText) {
                    focusView.clearFocus();
                    hideKeyboard();
                }
                // On the extra step, AI state is reset before leaving.
                if (!this.isComplexMode.getValue()) {
                    resetAiState();
                }
                // genOutlineDelayed is the callback passed to the login check.
                UserManager.getInstance().checkLoginThen(activity, this::genOutlineDelayed);
            }
            break;
        }
    }

    /**
     * Runs genOutline 100 ms after posting.
     */
    private void genOutlineDelayed() {
        postDelayed(this::genOutline, 100L);
    }

    /**
     * Builds ExtraParams from all six fields and opens the outline screen. Empty optional fields
     * are replaced by the fixed fallback literal.
     */
    public final void genOutline() {
        Analytics.trackEventSimple("str_event_speaker_gen_outline", R.string.str_event_speaker_gen_outline, "1.0.0");
        final ExtraParams params = new ExtraParams();
        final String title = this.titleItem.getEditContent();
        final String content = this.abstractItem.getEditContent();
        final String scene = this.placeItem.getEditContent();
        params.title = title;
        params.content = content;
        params.scene = scene;
        final String speakIdentity = this.roleItem.getEditContent();
        final String listenRole = this.audiusItem.getEditContent();
        final String speakBackground = this.bgItem.getEditContent();
        params.speakIdentity = speakIdentity.isEmpty() ? "不明" : speakIdentity;
        params.listenRole = listenRole.isEmpty() ? "不明" : listenRole;
        params.speakBackground = speakBackground.isEmpty() ? "不明" : speakBackground;
        // titles holds the raw required values and contents the optional values after fallback.
        // Because of the fallback, contents always keeps three entries: with role empty it is
        // {fallback, audience, background}. titles loses an entry only when a required field is
        // empty.
        final String [] titles = {title, scene, content};
        final String [] contents = {params.speakIdentity, params.listenRole, params.speakBackground};
        final String [] nonEmptyTitles = Arrays.stream(titles)
                .filter(CreateDocSpeakerFragment::isNonEmptyTitle)
                .toArray(CreateDocSpeakerFragment::newTitleArray);

        final String [] nonEmptyContents = Arrays.stream(contents)
                .filter(CreateDocSpeakerFragment::isNonEmptyContent)
                .toArray(CreateDocSpeakerFragment::newContentArray);
        // Pending AI requests are cancelled before the alive and activity checks, so cancellation
        // happens even when the method returns early.
        cancelPendingAiRequests();
        if (!isFragmentAlive()) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Records the title and the current advanceOn value for this generation.
        reportEvent("str_event_deep_create_intelligent_gen_outline", R.string.str_event_deep_create_intelligent_gen_outline, params.title, advanceOn, null);
        if (!advanceOn) {
            final Intent intent = new Intent(requireContext(), ShowContentActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString("title", getStringSafe(R.string.str_speaker));
            // The parameters travel through the ParamsOutlineBinder singleton; the bundle carries
            // only the title string and topic "2".
            ParamsOutlineBinder.getInstance()
                    .bindParams(nonEmptyTitles, nonEmptyContents, params);
            bundle.putString("topic", "2");
            intent.putExtras(bundle);
            ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
        } else {
            // startIntelligentOutline reads advanceOn again when the callback runs, not
            // at the time of this call.
            createDoc(title, fromCreate -> startIntelligentOutline(activity, "2", nonEmptyTitles, nonEmptyContents, params, fromCreate));
        }
    }

    /**
     * Array generator for the title stream's toArray.
     */
    public static String [] newTitleArray(int length) {
        return new String[length];
    }

    /**
     * Stream filter for titles. It calls isEmpty directly, so a null element would throw.
     */
    public static boolean isNonEmptyTitle(String title) {
        return !title.isEmpty();
    }

    /**
     * Array generator for the content stream's toArray.
     */
    public static String [] newContentArray(int length) {
        return new String[length];
    }

    /**
     * Stream filter for contents, with the same null behaviour as isNonEmptyTitle.
     */
    public static boolean isNonEmptyContent(String content) {
        return !content.isEmpty();
    }

    /**
     * Opens IntelligentActivity with title, topic, advance_mode, create type "DEEP" and the fid
     * passed back by createDoc. The parameter arrays go through the ParamsIntelligentOutlineBinder
     * singleton rather than the bundle.
     */
    private void startIntelligentOutline(FragmentActivity activity, String topic, String[] nonEmptyTitles, String[] nonEmptyContents, ExtraParams params, String fid) {
        final Intent intent = new Intent(activity, IntelligentActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("title", getStringSafe(R.string.str_speaker));
        bundle.putString("topic", topic);
        bundle.putBoolean("advance_mode", advanceOn);
        bundle.putString("key_create_type", "DEEP");
        bundle.putString("fid", fid);
        ParamsIntelligentOutlineBinder.getInstance()
                .bindParams(nonEmptyTitles, nonEmptyContents, params);
        intent.putExtras(bundle);
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    /**
     * Requests AI content for the item with viewId, using the current form values. Empty role and
     * audience fall back to the literal, and speakBackground is always sent as the literal.
     */
    public final void requestExtraContent(int viewId, boolean isRegenerate) {
        final ExtraParams extraParams = new ExtraParams();
        final String title = titleItem.getEditContent();
        final String content = abstractItem.getEditContent();
        final String scene = placeItem.getEditContent();
        extraParams.title = title;
        extraParams.content = content;
        extraParams.scene = scene;
        final String speakIdentity = roleItem.getEditContent();
        final String listenRole = audiusItem.getEditContent();
        final String speakBackground = bgItem.getEditContent();
        extraParams.speakIdentity = StringUtils.isEmpty(speakIdentity) ? "不明" : speakIdentity;
        extraParams.listenRole = StringUtils.isEmpty(listenRole) ? "不明" : listenRole;
        extraParams.speakBackground = "不明";
        final RequestParamElementDto extraContentDto = buildElementRequest(extraParams, "2");
        extraContentDto.regenerate = isRegenerate;
        // Only the background item id yields a target element name ("speech_background"); for any
        // other id targetElementName is left unset.
        final Pair<String, String> pair = getBgPrompt(viewId);
        if (pair != null) {
            extraContentDto.targetElementName = pair.second;
        }
        // Returns before marking the start state if the id is not in this view.
        final CommonDocEditItemView targetCdei = requireView().findViewById(viewId);
        if (targetCdei == null) {
            return;
        }
        targetCdei.setAiExtraState(CommonDocEditItemView.ExtraState.AI_EXTRA_START);
        // The observer is bound to the view lifecycle, and each call observes the LiveData
        // returned by that call.
        usageViewModel.fetchTopicParamContent(extraContentDto)
                .observe(getViewLifecycleOwner(), s -> applyAiExtraContent(viewId, targetCdei, s));
    }

    /**
     * For the background item, returns (keyword passed to replaceKeyword, request element name);
     * for any other id, returns null.
     */
    public final Pair<String, String> getBgPrompt(int viewId) {
        if (viewId == R.id.dev_speaker_bg) {
            return new Pair<>("发言背景", "speech_background");
        }
        return null;
    }

    @SuppressLint("NonConstantResourceId")
    public final void requestRequireItem(CommonDocEditItemView itemView, boolean isRegenerate) {
        // Asks the AI to fill the abstract item from the title, scene and optional fields. An
        // empty title shows a toast and returns before any state change.
        final ExtraParams extraParams = new ExtraParams();
        final String title = titleItem.getEditContent();
        if (StringUtils.isEmpty(title)) {
            showToast("请先填写标题");
            return;
        }
        // The item enters the start state before the activity null check and the login check run.
        itemView.setAiRequireState(CommonDocEditItemView.RequireState.AI_REQUIRE_START);
        extraParams.title = title;
        final String abstractText = abstractItem.getEditContent();
        final String scene = placeItem.getEditContent();
        extraParams.title = title;
        // The content parameter is sent as a fixed literal, not the abstract text.
        extraParams.content = "无";
        extraParams.scene = scene;
        final String speakIdentity = roleItem.getEditContent();
        final String listenRole = audiusItem.getEditContent();
        final String speakBackground = bgItem.getEditContent();
        extraParams.speakIdentity = StringUtils.isEmpty(speakIdentity) ? "不明" : speakIdentity;
        extraParams.listenRole = StringUtils.isEmpty(listenRole) ? "不明" : listenRole;
        extraParams.speakBackground = StringUtils.isEmpty(speakBackground) ? "不明" : speakBackground;
        final RequestParamElementDto requireDto = buildRequireRequest(extraParams, "2");
        requireDto.regenerate = isRegenerate;
        final int viewId = itemView.getId();
        // Only the abstract item id yields a target element name ("speech_content").
        final Pair<String, String> pair = getAbstractPrompt(viewId);
        if (pair != null) {
            requireDto.targetElementName = pair.second;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The request is built now but sent only inside the login callback.
        UserManager.getInstance().checkLoginThen(activity, () -> observeRequireContent(requireDto, viewId, itemView));
    }

    /**
     * Observes with the fragment itself as the lifecycle owner, unlike requestExtraContent, which
     * uses the view lifecycle owner.
     */
    private void observeRequireContent(RequestParamElementDto requireDto, int viewId, CommonDocEditItemView itemView) {
        usageViewModel.fetchSubTopicParamContent(requireDto)
                .observe(this, s -> applyRequireContent(viewId, itemView, s));
    }

    /**
     * Wraps ExtraParams in a request of type ELEMENT_2_SUB_NEW. tType is parsed as an int, so "2"
     * gives topicType 2 and a non-numeric value throws NumberFormatException.
     */
    public final RequestParamElementDto buildElementRequest(ExtraParams extraParams, String tType) {
        final RequestParamElementDto req = new RequestParamElementDto();
        req.title = extraParams.title;
        req.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        req.topicType = Integer.parseInt(tType);
        req.extraParams = extraParams;
        return req;
    }

    /**
     * Builds a request the same way as buildElementRequest, used for the abstract help flow.
     */
    public final RequestParamElementDto buildRequireRequest(ExtraParams extraParams, String tType) {
        final RequestParamElementDto req = new RequestParamElementDto();
        req.title = extraParams.title;
        req.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        req.topicType = Integer.parseInt(tType);
        req.extraParams = extraParams;
        return req;
    }

    /**
     * Counterpart of getBgPrompt for the abstract item.
     */
    public final Pair<String, String> getAbstractPrompt(int viewId) {
        if (viewId == R.id.dev_speaker_abstract) {
            return new Pair<>("发言内容", "speech_content");
        }
        return null;
    }

    /**
     * A null reply becomes "". replaceKeyword gets the abstract keyword, or "" for any other id,
     * and the result is set as the item's require content.
     */
    private void applyRequireContent(int viewId, CommonDocEditItemView itemView, String s) {
        final String value = s == null ? "" : s;
        logDebug("genRequireParamsNew", value);
        final Pair<String, String> pair = getAbstractPrompt(viewId);
        String key = "";
        if (pair != null) {
            key = pair.first;
        }
        String content = replaceKeyword(value, key);
        itemView.setRequireContent(content);
    }

    /**
     * A null or empty reply becomes "" before keyword replacement. The item's AI change action is
     * then re-enabled and pendingViewId cleared, so a new extra request can target any item.
     */
    public final void applyExtraContent(int viewId, String s, CommonDocEditItemView itemView) {
        final String value = StringUtils.isEmpty(s) ? "" : s;
        logDebug("extraContentFunc", value);
        final Pair<String, String> pair = getBgPrompt(viewId);
        String key = "";
        if (pair != null) {
            key = pair.first;
        }
        itemView.setAiExtraContent(replaceKeyword(value, key));
        setAiChangeEnabled(true, itemView);
        pendingViewId = -1;
    }

    @SuppressLint("NonConstantResourceId")
    public final void applyAiContentToItem(Integer viewId, String content) {
        // -1 means no target. The cast assumes the id belongs to a CommonDocEditItemView, and
        // empty content leaves the field unchanged.
        if (viewId != -1) {
            final View itemView = requireView().findViewById(viewId);
            CommonDocEditItemView cdei = (CommonDocEditItemView) itemView;
            if (cdei != null && StringUtils.isNotEmpty(content)) {
                cdei.setEditContent(content);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Observers were registered against the view in onViewCreated, so they are removed here
        // before the view is torn down.
        if (isComplexMode != null) {
            isComplexMode.removeObservers(getViewLifecycleOwner());
        }
        super.onDestroyView();
    }

    /**
     * Reads requireTitles; getResources() requires the fragment to be attached, which holds in
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireTitles = getResources().getStringArray(R.array.speaker_require_titles);
        final Bundle bundle = getArguments();
    }

    /**
     * The tip starts visible to match the initial required step; observeData is the inherited data
     * hookup.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViolateTipVisible(true);
        observeData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view's lifecycle, so each new view gets mode callbacks.
        isComplexMode.observe(getViewLifecycleOwner(), this::onModeChanged);
        // The binder is cleared after prefilling, so its stored values fill only the first view
        // created after they were set.
        final DocParamsBinder binder = DocParamsBinder.getInstance();
        fillFromDocParams(binder.getTitle(), binder.getExtraParams());
        binder.clearParams();
    }

    /**
     * The toolbar listener is set again on every start and captures the current host activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        final CreateDocActivity activity = (CreateDocActivity) getActivity();
        activity.toolBar.setOnToolBarClickListener(v -> onToolBarBackClick(activity, v));
    }

    /**
     * Reapplies the back icon that matches the current step, using the same mapping as
     * onModeChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        final CreateDocActivity activity = (CreateDocActivity) getActivity();
        boolean complex = isComplexMode.getValue();
        if (complex) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    /**
     * The parent handler gets the first chance. On the extra step, back returns to the required
     * step and is consumed; on the required step the exit is tracked and false lets the host
     * finish.
     */
    @Override
    public boolean onBackPressedHandled() {
        if (super.onBackPressedHandled()) {
            return true;
        }
        if (!this.isComplexMode.getValue()) {
            Analytics.trackEventSimple("str_event_speaker_extra_back", R.string.str_event_speaker_extra_back, "1.0.0");
            this.isComplexMode.setValue(true);
            return true;
        }
        Analytics.trackEventSimple("str_event_speaker_exit", R.string.str_event_speaker_exit, "1.0.0");
        return false;
    }

    /**
     * Clears the abstract test badge and removes text watchers from all six items before
     * destruction.
     */
    @Override
    public void onDestroy() {
        resetAiTestState(abstractItem);
        removeTextWatchers(titleItem, placeItem, abstractItem);
        removeTextWatchers(roleItem, audiusItem);
        removeTextWatchers(bgItem);
        super.onDestroy();
    }

    /**
     * Cancels requests, re-enables the background AI change action, and clears the abstract
     * require state and background extra state.
     */
    public final void resetAiState() {
        cancelPendingAiRequests();
        bgItem.setAiChangeEnabled(true);
        clearAbstractRequireState();
        clearBgExtraState();
    }

    /**
     * usageViewModel may be null; the test badge is reset either way.
     */
    public final void cancelPendingAiRequests() {
        if (usageViewModel != null) {
            usageViewModel.cancelPendingTopicRequests();
            usageViewModel.cancelPendingSubTopicRequests();
        }
        resetAiTestState(abstractItem);
    }

    /**
     * Each view is null-checked, so this can run before or after the views are bound.
     */
    public final void setGenEnabled(boolean enabled) {
        if (genButton != null) genButton.setEnabled(enabled);
        if (hintText != null) hintText.setEnabled(enabled);
        if (arrowIcon != null) arrowIcon.setEnabled(enabled);
    }

    /**
     * One instance is shared by bindClickListeners and bindItemEditListeners, so onEditItemClick
     * must branch on the view id.
     */
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener editClickListener = this::onEditItemClick;

    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(editClickListener);
            }
        }
    }

    public final void bindItemEditListeners(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (item != null) {
                item.setOnItemEditListener(editClickListener);
            }
        }
    }

    /**
     * Bound only to the background item, through bindAiDocChangeListeners.
     */
    @SuppressLint("NonConstantResourceId")
    public final CommonDocEditItemView.AiChangeListener aiDocChangeListener = this::onExtraBgChanged;

    /**
     * Stores the item id before starting, because the request after the login check finds its
     * target through pendingViewId.
     */
    private void onExtraBgChanged(CommonDocEditItemView view, boolean isRegenerate) {
        Analytics.trackEventSimple("str_event_speaker_extra_bg_change", R.string.str_event_speaker_extra_bg_change, "1.0.0");
        pendingViewId = view.getId();
        startExtraAiRequest(isRegenerate);
    }

    /**
     * Clears any focused EditText and hides the keyboard, then runs the extra request once the
     * login check calls back.
     */
    public final void startExtraAiRequest(boolean isRegenerate) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final View focusView = activity.getCurrentFocus();
        if (focusView instanceof EditText) {
            focusView.clearFocus();
            hideKeyboard();
        }
        UserManager.getInstance().checkLoginThen(activity, () -> regenerateExtraContent(isRegenerate));
    }

    /**
     * Null items are skipped; each remaining item gets the extra-content change listener.
     */
    public final void bindAiDocChangeListeners(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (item != null) {
                item.setItemOnAIDocChangeListener(aiDocChangeListener);
            }
        }
    }

    /**
     * Help on the abstract item requests a first generation (isRegenerate false).
     */
    public final CommonDocEditItemView.AiHelpListener aiDocHelpListener = this::onRequireHelpClick;

    private void onRequireHelpClick(CommonDocEditItemView itemView) {
        Analytics.trackEventWithProperty("str_event_speaker_require_help", R.string.str_event_speaker_require_help, "1.0.0", itemView.getNameTag());
        requestRequireItem(itemView, false);
    }

    /**
     * Change on the abstract item calls requestRequireItem with true.
     */
    public final CommonDocEditItemView.AiChangeListener aiRequireChangeListener = this::onRequireChanged;

    private void onRequireChanged(CommonDocEditItemView itemView, boolean isRegenerate) {
        Analytics.trackEventWithProperty("str_event_speaker_require_change", R.string.str_event_speaker_require_change, "1.0.0", itemView.getNameTag());
        requestRequireItem(itemView, true);
    }

    /**
     * Null items are skipped; each remaining item gets the require-change listener.
     */
    public final void bindRequireChangeListeners(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (item != null) {
                item.setItemOnAIDocChangeListener(aiRequireChangeListener);
            }
        }
    }

    /**
     * Hiding uses invisibleViews rather than hideViews.
     */
    public final void setViolateTipVisible(boolean visible) {
        if (visible) {
            showViews(violateTip);
        } else {
            invisibleViews(violateTip);
        }
    }

    public final void clearAbstractRequireState() {
        clearAiRequireState(abstractItem);
    }

    public final void clearBgExtraState() {
        clearAiExtraState(bgItem);
    }

    /**
     * A light click on an item opens the AI test dialog for that item.
     */
    @SuppressLint("NonConstantResourceId")
    public final CommonDocEditItemView.LightClickListener lightClickListener = this::showAiTestDialog;

    /**
     * The blur listener is an EditItemClickListener that holds this fragment.
     */
    public final CommonDocEditItemView.BlurListener blurFocusListener = new EditItemClickListener(this);

    /**
     * Null items are skipped; each remaining item's test badge is reset to AI_TEST_SHOW_NONE.
     */
    public final void resetAiTestState(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (item != null) {
                item.setTestState(CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE);
            }
        }
    }
}
