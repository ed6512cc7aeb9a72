/*
 * Drives a two-mode form for a request-type document: title, reason and content are required, and
 * recipient, sender, date, contact and conclusion are optional extras. The boolean LiveData
 * editModeState picks the mode (true shows the required inputs, false shows the extras), and
 * onModeChanged swaps containers, toolbar icon and hint, then resets pending AI work. AI callbacks
 * on the reason and content items go through generateRequire and the view model's sub-topic
 * request, while conclusion callbacks record lastFocusedId and go through confirmAiGenerate and
 * generateExtra. The generate button checks login, then builds ExtraParams, creates a document via
 * createDoc and opens ShowContentActivity with the values handed over through ParamsContentBinder.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.DocParamsBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;
import com.iflytek.sparkdoc.home.views.LinearTextView;

import com.blankj.utilcode.util.KeyboardUtils;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.DateTimeUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 创建请示类文档的页面
 */
public class CreateDocInstructFragment extends DocEditFragment {

	/**
	 * The three required inputs; the buttons are enabled only while every one of them holds text.
	 */
	public CommonDocEditItemView titleItem, reasonItem, contentItem;

	public TextView violateTip;

	public String[] requireTitles;

	public LinearTextView preTitleContainer;

	public static final String[] SERVER_AI_INPUT_KEYS = {
		"server-ai-input-request-reason",
		"server-ai-input-request-abstract"
	};

	/**
	 * Optional inputs; when they are empty, request building sends "无" in their place.
	 */
	public CommonDocEditItemView masterItem, senderItem, dateItem, telItem, conclusionItem;

	public LinearLayout requireContainer;

	public View otherContainer;

	public TextView genButton;

	/**
	 * Id of the item whose extra content was asked for; read when the post-login callback runs,
	 * and reset to -1 once a result is applied.
	 */
	public int lastFocusedId;

	/**
	 * Keys are the item view id, "_" and that item's text, such as "100_abc"; in each value, first
	 * holds (target view id, text before) and second's second element holds the replacement text
	 * shown by the AI test dialog.
	 */
	public HashMap<String, Pair<Pair<Integer, String>, Pair<String, String>>> aiPairs = new HashMap<>();

	/**
	 * True means required-input mode; starts true, so the form opens on the required fields.
	 */
	public MutableLiveData<Boolean> editModeState = new MutableLiveData<>(Boolean.TRUE);

	/**
	 * Arguments bundle is empty; the form is prefilled from DocParamsBinder in onViewCreated
	 * instead.
	 */
	public static CreateDocInstructFragment newInstance() {
		Bundle args = new Bundle();
		CreateDocInstructFragment fragment = new CreateDocInstructFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The id is stored before the login check because confirmAiGenerate reaches generateExtra only
	 * through a callback; fromBtn becomes the request's regenerate flag.
	 */
	private void onExtraChanged(CommonDocEditItemView itemView, boolean fromBtn) {
		Analytics.trackEventSimple(
			"str_event_instruct_extra_conclusion_change",
			R.string.str_event_instruct_extra_conclusion_change,
			"1.0.0"
		);
		//记录-并生成
		lastFocusedId = itemView.getId();
		confirmAiGenerate(fromBtn);
	}

	private void onRequireHelp(CommonDocEditItemView itemView) {
		Analytics.trackEventWithProperty(
			"str_event_instruct_require_help",
			R.string.str_event_instruct_require_help,
			"1.0.0",
			itemView.getNameTag()
		);
		// A help request asks for a first generation, so regenerate is false.
		generateRequire(itemView, false);
	}

	private void onRequireChanged(CommonDocEditItemView itemView, boolean inputMode) {
		Analytics.trackEventWithProperty(
			"str_event_instruct_require_change",
			R.string.str_event_instruct_require_change,
			"1.0.0",
			itemView.getNameTag()
		);
		// A change request asks for a new version of existing text, so regenerate is true.
		generateRequire(itemView, true);
	}


	private void onModeChanged(Boolean inputMode) {
		// In extra mode the hint offers a way back to the required inputs; in input mode it offers
		// the extras.
		int noticeResId = !inputMode ? R.string.str_doc_gen_edit_require : R.string.str_doc_gen_edit_complex;
		hintText.setText(noticeResId);
		CreateDocActivity activity = (CreateDocActivity) getActivity();
		updateViolateTip(inputMode);
		if (inputMode) {
			activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
			showViews(requireContainer);
			hideViews(otherContainer);
			Analytics.trackEventSimple(
				"str_event_instruct_require_modify",
				R.string.str_event_instruct_require_modify,
				"1.0.0"
			);
		} else {
			activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
			// Extra mode always opens scrolled to the top of the form.
			scrollToTop();
			showViews(otherContainer);
			hideViews(requireContainer);
			Analytics.trackEventSimple(
				"str_event_instruct_extra_modify",
				R.string.str_event_instruct_extra_modify,
				"1.0.0"
			);
		}
		// Runs on every mode switch, cancelling pending AI requests so a late result cannot land
		// in a view that was just hidden.
		refreshViews();
	}

	private void onPreTitleClick(View clickView) {
		TextView clickText = (TextView) clickView;
		if (clickText != null) {
			String text = clickText.getText().toString();
			// Tapping the template that is already the title leaves the text and cursor untouched.
			if (TextUtils.equals(titleItem.getEditContent(), text)) {
				return;
			}
			// 去掉占位符，并把光标放到占位符所在位置
			String newTitle = text.replace("X", "");
			// replace drops every "X", but indexOf finds the first one; "ABXCD" gives "ABCD" with
			// the cursor at 2, and text without "X" puts the cursor at the end.
			int pos = text.indexOf("X");
			int newPos;
			if (pos == -1) {
				newPos = newTitle.length();
			} else {
				newPos = pos;
			}
			titleItem.setEditContent(newTitle);
			titleItem.requestEditFocus();
			titleItem.setEditSelection(newPos);
			Analytics.trackEventByName(
				"str_event_instruct_pre_title_click",
				text,
				"1.0.0",
				null
			);
			// Waiting 200 ms lets the focus request settle before the keyboard is shown.
			postDelayed(KeyboardUtils::showSoftInput, 200);
		}
	}

	/**
	 * Returns true only for the back button, so other toolbar clicks stay unhandled; input mode
	 * leaves the screen, extra mode returns to input mode.
	 */
	private boolean onToolBarBack(CreateDocActivity activity, View clickView) {
		if (clickView.getId() == R.id.btn_bar_back) {
			if (editModeState.getValue()) {
				Analytics.trackEventSimple(
					"str_event_instruct_exit",
					R.string.str_event_instruct_exit,
					"1.0.0"
				);
				activity.onBackPressed();
			} else {
				Analytics.trackEventSimple(
					"str_event_instruct_extra_back",
					R.string.str_event_instruct_extra_back,
					"1.0.0"
				);
				editModeState.setValue(true);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once per fragment instance, before any view is built.
		requireTitles = getResources().getStringArray(R.array.instruct_require_titles);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_create_doc_instruct, container, false);
		titleItem = rootView.findViewById(R.id.dev_instruct_title);
		preTitleContainer = rootView.findViewById(R.id.ltv_instruct_title_pre_container);
		preTitleContainer.setTextsId(R.array.array_texts_instruct_pre);
		preTitleContainer.setClickListener(this::onPreTitleClick);
		reasonItem = rootView.findViewById(R.id.dev_instruct_reason);
		contentItem = rootView.findViewById(R.id.dev_instruct_content);
		// All three required inputs report edits to itemClickListener, which re-checks whether the
		// buttons may be enabled.
		setItemEditListeners(titleItem, reasonItem, contentItem);
		// Only reason and content get the AI require, help, blur and light-click hooks; the title
		// is plain input.
		setRequireChangeListeners(reasonItem, contentItem);
		setAiHelpListeners(reasonItem, contentItem);
		setBlurListeners(reasonItem, contentItem);
		setLightClickListeners(reasonItem, contentItem);
		masterItem = rootView.findViewById(R.id.dev_instruct_master);
		senderItem = rootView.findViewById(R.id.dev_instruct_sender);
		dateItem = rootView.findViewById(R.id.dev_instruct_date);
		telItem = rootView.findViewById(R.id.dev_instruct_tel);
		conclusionItem = rootView.findViewById(R.id.dev_instruct_conclusion);
		masterItem.setPlaceholder("例：市政府");
		senderItem.setPlaceholder("例：市民政局");
		dateItem.setPlaceholder("例：" + DateTimeUtils.todayDateText());
		violateTip = rootView.findViewById(R.id.tv_violate_tip);
		// The conclusion is the only item wired to extra-content generation.
		setAiChangeListeners(conclusionItem);
		requireContainer = rootView.findViewById(R.id.ll_require_container);
		otherContainer = rootView.findViewById(R.id.il_other_container);
		//切换按钮相关
		View editContainer = rootView.findViewById(R.id.ll_doc_edit_container);
		hintText = rootView.findViewById(R.id.tv_common_edit);
		arrowIcon = rootView.findViewById(R.id.iv_common_edit);
		setClickListeners(editContainer);
		genButton = rootView.findViewById(R.id.tv_common_gen);
		setClickListeners(genButton);
		// Buttons start disabled because the required fields are still empty at this point.
		setButtonsEnabled(false);
		return rootView;
	}


	@Override
	public boolean allowsCreate() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the tip to match the initial input mode.
		updateViolateTip(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The observer is bound to the view's lifecycle, so each new view gets mode callbacks.
		editModeState.observe(getViewLifecycleOwner(), this::onModeChanged);
		//补齐表单参数
		DocParamsBinder docParamsBinder = DocParamsBinder.getInstance();
		// Values left in the singleton binder prefill the form; clearing right after means they
		// are applied once only.
		fillFromDocParams(docParamsBinder.getTitle(), docParamsBinder.getExtraParams());
		docParamsBinder.clearParams();
	}

	@Override
	public void onResume() {
		super.onResume();
		CreateDocActivity activity = (CreateDocActivity) getActivity();
		// Re-applies the toolbar icon for the current mode, since the activity's toolbar may have
		// been changed while this fragment was not resumed.
		if (editModeState.getValue()) {
			activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
		} else {
			activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		CreateDocActivity activity = (CreateDocActivity) getActivity();
		// Installed on each start; the lambda holds the activity that was current at that start.
		activity.toolBar.setOnToolBarClickListener(view -> onToolBarBack(activity, view));
	}

	@Override
	public void onDestroyView() {
		if (editModeState != null) {
			editModeState.removeObservers(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Resets the AI test state on reason and content and detaches text watchers from all eight
		// inputs.
		setAiTestState(null, reasonItem, contentItem);
		removeTextWatchers(titleItem, reasonItem, contentItem);
		removeTextWatchers(masterItem, senderItem, dateItem, telItem);
		removeTextWatchers(conclusionItem);
		super.onDestroy();
	}

	/**
	 * Does nothing when existParams is null, and then the title is left unset too; delivery maps
	 * to the master item, organization to the sender and contact to the tel item.
	 */
	public final void fillFromDocParams(String existTitle, ExtraParams existParams) {
		if (existParams != null) {
			titleItem.setTextWithFlag(existTitle, true);
			contentItem.setTextWithFlag(existParams.content, true);
			reasonItem.setTextWithFlag(existParams.reason, true);
			masterItem.setTextWithFlag(existParams.delivery, true);
			senderItem.setTextWithFlag(existParams.organization, true);
			dateItem.setTextWithFlag(existParams.date, true);
			telItem.setTextWithFlag(existParams.contact, true);
			conclusionItem.setTextWithFlag(existParams.conclusion, true);
		}
	}

	/**
	 * Returns without a dialog when no item is given, aiPairs is empty or no stored pair matches
	 * the current reason or content text; the tapped item's id is passed to the dialog as focus.
	 */
	public final void showAiTestDialog(CommonDocEditItemView iv) {
		if (iv == null) {
			return;
		}
		int focus = iv.getId();
		if (aiPairs.isEmpty()) {
			return;
		}
		List<Pair<Pair<Integer, String>, Pair<String, String>>> allMatchLimit = new ArrayList<>();
		String[] mapKeyArray = aiPairs.keySet().toArray(new String[0]);
		collectMatchingPairs(mapKeyArray, allMatchLimit);
		if (allMatchLimit.isEmpty()) {
			return;
		}
		//展示弹窗
		int[] resultResIds = new int[allMatchLimit.size()];
		String[] beforeMatches = new String[allMatchLimit.size()];
		String[] afterMatches = new String[allMatchLimit.size()];
		splitPairs(allMatchLimit, resultResIds, beforeMatches, afterMatches);
		final String FRAGMENT_TAG = "fragment_create_ai_test_show";
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		AiTestDialog dialog = AiTestDialog.newInstance(
			"", resultResIds, afterMatches, beforeMatches, focus
		);
		dialog.show(fragmentTransaction, FRAGMENT_TAG);
		// The listener writes the chosen replacements back through applyAiTestPairs.
		dialog.setResultListener(this::applyAiTestPairs);
	}

	/**
	 * Each non-null (view id, text) pair is written into that view, and the view's test marker is
	 * then cleared.
	 */
	private void applyAiTestPairs(Pair<Integer, String>[] rzResult) {
		if (rzResult != null && rzResult.length > 0) {
			for (int i = 0; i < rzResult.length; i++) {
				Pair<Integer, String> dataItem = rzResult[i];
				if (dataItem != null) {
					Integer resultResId = dataItem.first;
					String afterMatch = dataItem.second;
					fillItemContent(resultResId, afterMatch);
					setAiTestState(null, (CommonDocEditItemView) requireView().findViewById(resultResId));
				}
			}
		}
	}

	/**
	 * 收集匹配的监听对
	 */
	public final void collectMatchingPairs(String[] mapKeyArray, List<Pair<Pair<Integer, String>, Pair<String, String>>> pairsData) {
		// Keys are rebuilt from the current text, so a pair matches only while the item still
		// holds the exact text it was stored under.
		String reason = reasonItem.getEditContent();
		int reasonId = reasonItem.getId();
		String reasonKey = reasonId + "_" + reason;
		String content = contentItem.getEditContent();
		int contentId = contentItem.getId();
		String contentKey = contentId + "_" + content;
		// Adds at most one pair for reason and then one for content, and only when the stored
		// before-text is non-empty, so the list ends with zero to two entries.
		for (int i = 0; i < mapKeyArray.length; i++) {
			String instanceKey = mapKeyArray[i];
			if (reasonKey.equals(instanceKey)) {
				Pair<Pair<Integer, String>, Pair<String, String>> pair = aiPairs.get(instanceKey);
				if (pair != null && StringUtils.isNotEmpty(pair.first.second)) {
					pairsData.add(pair);
					break;
				}
			}
		}
		for (int i = 0; i < mapKeyArray.length; i++) {
			String instanceKey = mapKeyArray[i];
			if (contentKey.equals(instanceKey)) {
				Pair<Pair<Integer, String>, Pair<String, String>> pair = aiPairs.get(instanceKey);
				if (pair != null && StringUtils.isNotEmpty(pair.first.second)) {
					pairsData.add(pair);
					break;
				}
			}
		}
	}

	/**
	 * 将配对列表拆分到各个一维数组
	 */
	public final void splitPairs(List<Pair<Pair<Integer, String>, Pair<String, String>>> pairsData, int[] resultResIds, String[] beforeMatches, String[] afterMatches) {
		// Each output array must be at least as long as pairsData; index i lines up the same entry
		// across all three arrays.
		for (int i = pairsData.size() - 1; i >= 0; i--) {
			Pair<Pair<Integer, String>, Pair<String, String>> dataItem = pairsData.get(i);
			Pair<Integer, String> resultData = dataItem.first;
			Pair<String, String> matchData = dataItem.second;
			resultResIds[i] = resultData.first;
			beforeMatches[i] = resultData.second;
			afterMatches[i] = matchData.second;
		}
	}

	/**
	 * The tip is shown only in input mode.
	 */
	public final void updateViolateTip(boolean inputMode) {
		if (inputMode) {
			showViews(violateTip);
		} else {
			invisibleViews(violateTip);
		}
	}

	@Override
	public boolean onBackPressedHandled() {
		// The base class gets the first chance to consume back.
		if (super.onBackPressedHandled()) {
			return true;
		}
		// Extra mode consumes back and returns to input mode; input mode returns false so the
		// activity handles back itself.
		if (!editModeState.getValue()) {
			Analytics.trackEventSimple(
				"str_event_instruct_extra_back",
				R.string.str_event_instruct_extra_back,
				"1.0.0"
			);
			editModeState.setValue(true);
			return true;
		} else {
			Analytics.trackEventSimple(
				"str_event_instruct_exit",
				R.string.str_event_instruct_exit,
				"1.0.0"
			);
			return false;
		}
	}

	@Override
	public String getPageName() {
		return "CreateDocInstructFragment";
	}

	public final void enableConclusionAiChange() {
		setAiChangeEnabled(true, conclusionItem);
	}

	public final void clearConclusionExtraState() {
		clearAiExtraState(conclusionItem);
	}

	public final void clearReasonContentRequireState() {
		clearAiRequireState(reasonItem, contentItem);
	}

	/**
	 * topicType must be a decimal string, because parseInt throws NumberFormatException otherwise;
	 * the callers here pass "8".
	 */
	public final RequestParamElementDto buildElementParams(ExtraParams params, String topicType) {
		RequestParamElementDto elementDto = new RequestParamElementDto();
		elementDto.title = params.title;
		elementDto.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
		elementDto.topicType = Integer.parseInt(topicType);
		elementDto.extraParams = params;
		return elementDto;
	}

	private void startShowContent(String[] requireParams, String[] extraParams, ExtraParams docParams, String topicType, FragmentActivity activity, String docId) {
		Intent intent = new Intent(requireContext(), ShowContentActivity.class);
		Bundle bundle = new Bundle();
		// Only title, topic and the document id travel in the intent; the bulk parameters go
		// through ParamsContentBinder.
		bundle.putString("title", getStringSafe(R.string.str_instruct));
		//批量塞
		ParamsContentBinder paramsContentBinder = ParamsContentBinder.getInstance();
		paramsContentBinder.bindParams(requireParams, extraParams, docParams);
		//传递所需参数
		bundle.putString("topic", topicType);
		bundle.putString("fid", docId);
		intent.putExtras(bundle);
		ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
	}

	private void observeRequire(RequestParamElementDto dto, int viewId, CommonDocEditItemView itemView) {
		// Observes with the fragment as lifecycle owner, so a result reaches applyRequireContent
		// for the given item.
		usageViewModel.fetchSubTopicParamContent(dto).observe(this, content -> applyRequireContent(viewId, itemView, content));
	}

	public final void refreshViews() {
		// Order: pending requests cancelled and test markers reset first, then conclusion AI
		// change re-enabled, then require and extra states cleared.
		clearRequireState();
		enableConclusionAiChange();
		clearReasonContentRequireState();
		clearConclusionExtraState();
	}

	public final void setBlurListeners(CommonDocEditItemView... views) {
		for (CommonDocEditItemView view : views) {
			if (view != null) {
				view.setItemOnBlurFocus(blurFocusListener);
			}
		}
	}

	public final void setLightClickListeners(CommonDocEditItemView... views) {
		for (CommonDocEditItemView view : views) {
			if (view != null) {
				view.setLightClick(lightClickListener);
			}
		}
	}

	@SuppressLint("NonConstantResourceId")
	public final View.OnClickListener itemClickListener = view -> handleClick(view);

	private void delayedGenerate() {
		// Runs generation 100 ms after the login check succeeds, via the posted queue.
		postDelayed(this::generateContent, 100);
	}

	public final void setAiHelpListeners(CommonDocEditItemView... views) {
		for (CommonDocEditItemView view : views) {
			if (view != null) {
				view.setItemOnAIDocHelpListener(aiHelpListener);
			}
		}
	}

	public final void setAiChangeListeners(CommonDocEditItemView... views) {
		for (CommonDocEditItemView view : views) {
			if (view != null) {
				view.setItemOnAIDocChangeListener(extraChangeListener);
			}
		}
	}

	public final void setItemEditListeners(CommonDocEditItemView... views) {
		for (CommonDocEditItemView view : views) {
			if (view != null) {
				view.setOnItemEditListener(itemClickListener);
			}
		}
	}

	public final void setRequireChangeListeners(CommonDocEditItemView... views) {
		for (CommonDocEditItemView view : views) {
			if (view != null) {
				view.setItemOnAIDocChangeListener(requireChangeListener);
			}
		}
	}

	private void handleClick(View clickView) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Only the ids listed below act; other ids fall through with no effect.
		int id = clickView.getId();
		switch (id) {
			case R.id.dev_instruct_title:
			case R.id.dev_instruct_reason:
			case R.id.dev_instruct_content:
				// Editing text invalidates any earlier semantic-check marker on that item.
				setAiTestState(null, (CommonDocEditItemView) clickView);  //重置语义分析状态
				//必填项均非空时启用按钮
				boolean full = StringUtils.isNotEmpty(titleItem.getEditContent())
					&& StringUtils.isNotEmpty(contentItem.getEditContent())
					&& StringUtils.isNotEmpty(reasonItem.getEditContent());
				setButtonsEnabled(full);
				break;
			case R.id.ll_doc_edit_container:
				boolean require_filled = StringUtils.isNotEmpty(titleItem.getEditContent())
					&& StringUtils.isNotEmpty(contentItem.getEditContent())
					&& StringUtils.isNotEmpty(reasonItem.getEditContent());
				//取消当前焦点
				View currentFocus = activity.getCurrentFocus();
				// Focus is cleared and the keyboard hidden before the mode flips, so the hidden
				// container holds no active editor.
				if (currentFocus instanceof EditText) {
					currentFocus.clearFocus();
					hideKeyboard();
				}
				//必填项已填时切换编辑模式
				if (require_filled) {
					// Flips the mode; editModeState's observer then runs onModeChanged.
					boolean next = !editModeState.getValue();
					editModeState.setValue(next);
				} else {
					showToast(getStringSafe(R.string.str_require_info_tip));
				}
				break;
			case R.id.tv_common_gen:
				currentFocus = activity.getCurrentFocus();
				if (currentFocus instanceof EditText) {
					currentFocus.clearFocus();
					hideKeyboard();
				}
				Boolean inputMode = editModeState.getValue();
				// In extra mode, AI requests still in flight are cancelled before generating the
				// document.
				if (Boolean.FALSE.equals(inputMode)) {
					refreshViews();
				}
				UserManager.getInstance().checkLoginThen(activity, this::delayedGenerate);
				break;
		}
	}

	public final void generateContent() {
		Analytics.trackEventSimple(
			"str_event_instruct_gen_content",
			R.string.str_event_instruct_gen_content,
			"1.0.0"
		);
		//基础参数
		ExtraParams params = new ExtraParams();
		String title = titleItem.getEditContent();
		String content = contentItem.getEditContent();
		String reason = reasonItem.getEditContent();
		params.title = title;
		params.reason = reason;
		params.content = content;
		//额外参数，空值以"无"代替
		String master = masterItem.getEditContent();
		String sender = senderItem.getEditContent();
		String date = dateItem.getEditContent();
		String tel = telItem.getEditContent();
		String conclusion = conclusionItem.getEditContent();
		if (master.isEmpty()) {
			master = "无";
		}
		if (sender.isEmpty()) {
			sender = "无";
		}
		if (date.isEmpty()) {
			date = "无";
		}
		if (tel.isEmpty()) {
			tel = "无";
		}
		if (conclusion.isEmpty()) {
			conclusion = "无";
		}
		params.delivery = master;
		params.organization = sender;
		params.contact = tel;
		params.date = date;
		params.conclusion = conclusion;
		// Only an empty title, reason or content is dropped here. All five extra values are
		// non-empty at this point, so the second filter keeps them all.
		String[] requireParams = new String[]{title, reason, content};
		String[] extraParams = new String[]{master, sender, date, tel, conclusion};
		String[] filteredRequireParams = Arrays.stream(requireParams)
			.filter(text -> isNotEmptyText(text)).toArray(size -> createTitleArray(size));
		String[] filteredExtraParams = Arrays.stream(extraParams)
			.filter(text -> isNotEmptyValue(text)).toArray(size -> createValueArray(size));
		//重置所有状态
		clearRequireState();
		if (!isFragmentAlive()) {
			return;
		}
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		String finalTitle = params.title;
		// The document is created first; its id is then handed to ShowContentActivity as "fid".
		createDoc(finalTitle, docId -> startShowContent(filteredRequireParams, filteredExtraParams, params, "8", activity, docId));
	}

	@SuppressLint("NonConstantResourceId")
	public final void generateRequire(CommonDocEditItemView itemView, boolean regenerate) {
		//主题标题
		ExtraParams params = new ExtraParams();
		String title = titleItem.getEditContent();
		// Without a title nothing is sent and the item's state is left unchanged.
		if (StringUtils.isEmpty(title)) {
			showToast("请先填写标题");
			return;
		}
		// The item shows its start state before the login check runs.
		itemView.setAiRequireState(CommonDocEditItemView.RequireState.AI_REQUIRE_START);
		String content = contentItem.getEditContent();
		String reason = reasonItem.getEditContent();
		params.title = title;
		// Reason and content are sent as "无" whatever the inputs hold; the target element name
		// picks which one the server fills.
		params.reason = "无";
		params.content = "无";
		String master = masterItem.getEditContent();
		String sender = senderItem.getEditContent();
		String date = dateItem.getEditContent();
		String tel = telItem.getEditContent();
		String conclusion = conclusionItem.getEditContent();
		master = master.isEmpty() ? "无" : master;
		sender = sender.isEmpty() ? "无" : sender;
		date = date.isEmpty() ? "无" : date;
		tel = tel.isEmpty() ? "无" : tel;
		conclusion = conclusion.isEmpty() ? "无" : conclusion;
		params.delivery = master;
		params.organization = sender;
		params.contact = tel;
		params.date = date;
		params.conclusion = conclusion;
		//要生成的字段设置
		RequestParamElementDto requestParamElementDto = buildElementParamsForRequire(params, "8");
		requestParamElementDto.regenerate = regenerate;
		int itemViewId = itemView.getId();
		// Reason maps to "request_reason" and content to "request_content"; other ids leave
		// targetElementName unset.
		Pair<String, String> targetLabel = getRequestLabel(itemViewId);
		if (targetLabel != null) {
			requestParamElementDto.targetElementName = targetLabel.second;
		}
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		//观察需求内容返回
		UserManager.getInstance().checkLoginThen(
			activity,
			() -> observeRequire(requestParamElementDto, itemViewId, itemView)
		);
	}

	public final void confirmAiGenerate(boolean regenerate) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		View currentFocus = activity.getCurrentFocus();
		// Hides the keyboard before the login check and generation, as in the other generate
		// paths.
		if (currentFocus instanceof EditText) {
			currentFocus.clearFocus();
			hideKeyboard();
		}
		// lastFocusedId is read when the callback runs, not when it is queued.
		UserManager.getInstance().checkLoginThen(activity, () -> regenerateExtra(regenerate));
	}

	/**
	 * Builds the same fields as buildElementParams; the difference lies only in the ExtraParams
	 * the caller fills.
	 */
	public final RequestParamElementDto buildElementParamsForRequire(ExtraParams params, String topicType) {
		RequestParamElementDto elementDto = new RequestParamElementDto();
		elementDto.title = params.title;
		elementDto.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
		elementDto.topicType = Integer.parseInt(topicType);
		elementDto.extraParams = params;
		return elementDto;
	}

	private void applyRequireContent(int itemViewId, CommonDocEditItemView itemView, String content) {
		// A null result is treated as empty text.
		if (content == null) {
			content = "";
		}
		logDebug("genRequireParamsNew", content);
		String matchKey = null;
		Pair<String, String> targetLabel = getRequestLabel(itemViewId);
		if (targetLabel != null) {
			matchKey = targetLabel.first;
		} else {
			matchKey = "";
		}
		// The item's display label, "请示缘由" or "请示内容", is the key given to replaceKeyword; an
		// unknown id gives an empty key.
		content = replaceKeyword(content, matchKey);
		itemView.setRequireContent(content);
	}

	/**
	 * first is the display label used for keyword replacement, second is the element name sent in
	 * the request; other ids get null.
	 */
	public final Pair<String, String> getRequestLabel(int itemViewId) {
		Pair<String, String> targetLabel = null;
		if (itemViewId == R.id.dev_instruct_reason) {
			targetLabel = new Pair<>("请示缘由", "request_reason");
		} else if (itemViewId == R.id.dev_instruct_content) {
			targetLabel = new Pair<>("请示内容", "request_content");
		}
		return targetLabel;
	}

	private void regenerateExtra(boolean regenerate) {
		generateExtra(lastFocusedId, regenerate);
	}

	/**
	 * Only title, reason and content are sent; the extras are left unset in ExtraParams.
	 */
	public final void generateExtra(int itemViewId, boolean regenerate) {
		//主题标题
		ExtraParams params = new ExtraParams();
		String title = titleItem.getEditContent();
		String content = contentItem.getEditContent();
		String reason = reasonItem.getEditContent();
		params.title = title;
		params.reason = reason;
		params.content = content;
		//要生成的字段设置
		RequestParamElementDto requestParamElementDto = buildElementParams(params, "8");
		requestParamElementDto.regenerate = regenerate;
		Pair<String, String> targetLabel = getConclusionLabel(itemViewId);
		if (targetLabel != null) {
			requestParamElementDto.targetElementName = targetLabel.second;
		}

		//观察额外内容返回
		CommonDocEditItemView inEditItemView = requireView().findViewById(itemViewId);
		// After lastFocusedId is reset to -1 (View.NO_ID), the lookup returns null and no request
		// is sent.
		if (inEditItemView == null) {
			return;
		}
		inEditItemView.setAiExtraState(CommonDocEditItemView.ExtraState.AI_EXTRA_START);
		// Observes with the view lifecycle, so results stop arriving once the view is destroyed.
		usageViewModel.fetchTopicParamContent(requestParamElementDto).observe(getViewLifecycleOwner(), content1 -> applyExtraContent(itemViewId, inEditItemView, content1));
	}

	private void applyExtraContent(int itemViewId, CommonDocEditItemView inEditItemView, String content) {
		applyExtraContentState(itemViewId, content, inEditItemView);
	}

	public final void applyExtraContentState(int itemViewId, String content, CommonDocEditItemView inEditItemView) {
		// Null or empty results both become "".
		if (StringUtils.isEmpty(content)) {
			content = "";
		}
		logDebug("extraContentFunc", content);
		String matchKey = null;
		Pair<String, String> targetLabel = getConclusionLabel(itemViewId);
		if (targetLabel != null) {
			matchKey = targetLabel.first;
		} else {
			matchKey = "";
		}
		content = replaceKeyword(content, matchKey);
		inEditItemView.setAiExtraContent(content);
		// AI change is re-enabled after each result, and the focused id is cleared so a stale
		// callback finds no target.
		setAiChangeEnabled(true, inEditItemView);
		lastFocusedId = -1;
	}

	/**
	 * Only the conclusion item has a label; every other id yields null.
	 */
	public final Pair<String, String> getConclusionLabel(int itemViewId) {
		Pair<String, String> targetLabel = null;
		if (itemViewId == R.id.dev_instruct_conclusion) {
			targetLabel = new Pair<>("结语", "conclusion");
		}
		return targetLabel;
	}

	/**
	 * 将语义检测结果写回对应的输入项
	 */
	@SuppressLint("NonConstantResourceId")
	public final void fillItemContent(Integer resultResId, String afterMatch) {
		// -1 marks a result with no target view.
		if (resultResId == -1) {
			return;
		}
		CommonDocEditItemView tView = requireView().findViewById(resultResId);
		// An empty replacement never overwrites existing text.
		if (tView != null && StringUtils.isNotEmpty(afterMatch)) {
			tView.setEditContent(afterMatch);
		}
	}

	/**
	 * Each view is null-checked before use; the generate button, hint and arrow are toggled
	 * together.
	 */
	public final void setButtonsEnabled(boolean isEnabled) {
		if (genButton != null) {
			genButton.setEnabled(isEnabled);
		}
		if (hintText != null) {
			hintText.setEnabled(isEnabled);
		}
		if (arrowIcon != null) {
			arrowIcon.setEnabled(isEnabled);
		}
	}

	/**
	 * Cancels both sub-topic and topic requests, then clears test markers on reason and content.
	 */
	public final void clearRequireState() {
		if (usageViewModel != null) {
			usageViewModel.cancelPendingSubTopicRequests();
			usageViewModel.cancelPendingTopicRequests();
		}
		setAiTestState(null, reasonItem, contentItem);
	}

	/**
	 * Array generator for toArray when filtering the required values in generateContent.
	 */
	public static String[] createTitleArray(int size) {
		return new String[size];
	}


	/**
	 * Stream filter for the required values; only the empty string is dropped.
	 */
	public static boolean isNotEmptyText(String text) {
		return !text.isEmpty();
	}

	/**
	 * Array generator for toArray when filtering the extra values.
	 */
	public static String[] createValueArray(int size) {
		return new String[size];
	}


	public static boolean isNotEmptyValue(String value) {
		return !value.isEmpty();
	}

	/**
	 * The blur handler gets a reference to this fragment.
	 */
	public final CommonDocEditItemView.BlurListener blurFocusListener = new EditItemTouchListener(this);

	@SuppressLint("NonConstantResourceId")
	public final CommonDocEditItemView.LightClickListener lightClickListener = this::showAiTestDialog;

	public final CommonDocEditItemView.AiChangeListener requireChangeListener = this::onRequireChanged;

	public final CommonDocEditItemView.AiHelpListener aiHelpListener = this::onRequireHelp;

	@SuppressLint("NonConstantResourceId")
	public final CommonDocEditItemView.AiChangeListener extraChangeListener = this::onExtraChanged;

	/**
	 * A null state means AI_TEST_SHOW_NONE; null items are skipped.
	 */
	public final void setAiTestState(CommonDocEditItemView.TestState state, CommonDocEditItemView... itemViews) {
		if (state == null) {
			state = CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE;
		}
		for (CommonDocEditItemView itemView : itemViews) {
			if (itemView != null) {
				itemView.setTestState(state);
			}
		}
	}

	/**
	 * All listed views share itemClickListener, so handleClick must know each of their ids.
	 */
	public final void setClickListeners(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(itemClickListener);
			}
		}
	}
}
