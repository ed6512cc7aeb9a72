/*
 * Drives a form for writing a notification document in one of five types, with shared title,
 * recipient and sender fields plus a per-type set of edit items whose visibility and placeholders
 * change with the selected type. Typing or clicking an item goes through handleViewAction, which
 * enables the generate controls once the title and the current type's main item are filled. Main
 * items ask the backend for guidance text, and supplementary items ask for suggested content when
 * their focus changes; both requests go through usageViewModel LiveData after a login check. The
 * modeState flag switches between a base page and a supplementary page. Generating collects every
 * field into ExtraParams, creates a document and opens a preview activity.
 */
package app.createdoc.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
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
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementWithSubTopicDto;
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
import app.util.HttpRequestUtils;
import app.util.PrefsStore;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on inherited helpers for view visibility, toasts, delayed posting, keyboard handling and
 * the usageViewModel requests. The type-specific logic is keyed on notificationType, so every type
 * branch compares it against the five str_notification_type resource strings.
 */
public class NotificationDocFragment extends DocEditFragment {
    /**
     * Edit items found in bindViews. The title, master and sender items are never hidden by
     * updateTypeLayout, so they apply to every type. Conclusion is shown only for types 1, 3 and
     * 5. Each of the remaining groups (release, approve, instruct, forward, affair) belongs to a
     * single type.
     */
    public CommonDocEditItemView conclusionItem;
    public CommonDocEditItemView abstractReleaseItem;
    public CommonDocEditItemView reasonReleaseItem;
    public CommonDocEditItemView measureReleaseItem;
    public CommonDocEditItemView abstractInstructItem;
    public CommonDocEditItemView reasonInstructItem;
    public CommonDocEditItemView approveTextInstructItem;
    public CommonDocEditItemView measureApproveItem;
    public CommonDocEditItemView adviceApproveItem;
    public CommonDocEditItemView measureForwardItem;
    public CommonDocEditItemView reasonForwardItem;
    public CommonDocEditItemView textForwardItem;
    public CommonDocEditItemView abstractAffairItem;
    public CommonDocEditItemView reasonAffairItem;
    public CommonDocEditItemView arrangementAffairItem;
    public CommonDocEditItemView masterItem;
    public CommonDocEditItemView senderItem;
    public CommonDocEditItemView titleItem;
    /**
     * Shown only in the base mode; onModeChanged hides it whenever modeState becomes false.
     */
    public TextView violateTip;
    /**
     * Exactly one of these two containers is visible at a time: contentContainer while modeState
     * is true, otherContainer while it is false.
     */
    public ConstraintLayout contentContainer;
    public View otherContainer;

    public LinearTextView titlePreView;

    public TextView genButton;

    /**
     * true is the base page and is the initial value; false is the supplementary page. The value
     * drives the toolbar back icon, which container is visible, and what back and toolbar-back
     * presses do.
     */
    public MutableLiveData<Boolean> modeState = new MutableLiveData<>(true);
    /**
     * Filled from the notification_require_titles resource array in onCreate.
     */
    public String[] requireTitles;
    /**
     * Selects the per-type branch in layout, restore, request and generate code by exact string
     * equality with the type resource strings. If it matches none of them, updateTypeLayout leaves
     * every type item hidden, and generateContent stops because textsKey stays null.
     * setupNotificationType overwrites this default before any layout work.
     */
    public String notificationType = "发布类";

    /**
     * Id of the supplementary item whose suggestion was last requested on focus change; -1 means
     * none. applyExtraContent resets it to -1 when a result arrives, so a later focus change does
     * not re-enable that item twice.
     */
    public int lastFocusedId = -1;
    public int pendingId = -1;
    /**
     * Looked up by openTestDialog with keys shaped notificationType + "_" + viewId + "_" + current
     * text. Each value pairs (item id, key) with a second pair whose second string is the text
     * offered in the test dialog. Cleared in onDestroy.
     */
    public HashMap<String, Pair<Pair<Integer, String>, Pair<String, String>>> cachedPairs = new HashMap<>();

    public static final String[] ABSTRACT_TYPES = {
            "server-ai-input-notifition-publish-abstract",
            "server-ai-input-notifition-endorsement-abstract",
            "server-ai-input-notifition-directives-abstract",
            "server-ai-input-notifition-forwarded-abstract",
            "server-ai-input-notifition-administrative-abstract"
    };

    /**
     * The arguments bundle starts empty, so setupNotificationType reads subTopicType as -1 and
     * falls back to the stored preference unless a caller adds the key before the fragment is
     * attached.
     */
    public static NotificationDocFragment newInstance() {
        Bundle args = new Bundle();
        NotificationDocFragment fragment = new NotificationDocFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters here: setupNotificationType fixes notificationType before any listeners
        // exist, but the type layout itself is applied later in onViewCreated, once titlePreView
        // and the items are bound.
        final View layoutView = inflater.inflate(R.layout.fragment_create_doc_notification,
                container, false);

        final View layoutTypes = layoutView.findViewById(R.id.il_notification_type_container);
        final View typeContainer = layoutView.findViewById(R.id.il_notification_type_container1);
        // Only the second type container is wired; its selector decides notificationType from
        // arguments, preferences or the first type string.
        setupNotificationType(typeContainer);

        //初始化控件
        bindViews(layoutView);

        // The title gets only the edit listener, so each edit re-runs handleViewAction with the
        // title's id and re-evaluates whether generation is allowed.
        bindEditListener(titleItem);

        // Supplementary items get docChangeListener, which requests an AI suggestion for the item
        // on focus change. Main items get edit, AI-help and AI-change listeners instead, so they
        // can request guidance text.
        bindDocChangeListener(conclusionItem);

        bindDocChangeListener(reasonReleaseItem, measureReleaseItem);
        bindAiHelpListener(abstractAffairItem);
        bindEditListener(abstractReleaseItem);
        bindAiHelpListener(abstractReleaseItem);
        bindAiChangeListener(abstractReleaseItem);

        bindDocChangeListener(adviceApproveItem);
        bindEditListener(measureApproveItem);
        bindAiHelpListener(measureApproveItem);
        bindAiChangeListener(measureApproveItem);

        bindDocChangeListener(reasonInstructItem, approveTextInstructItem);
        bindEditListener(abstractInstructItem);
        bindAiHelpListener(abstractInstructItem);
        bindAiChangeListener(abstractInstructItem);

        bindDocChangeListener(reasonForwardItem, textForwardItem);
        bindEditListener(measureForwardItem);
        bindAiHelpListener(measureForwardItem);
        bindAiChangeListener(measureForwardItem);

        bindDocChangeListener(reasonAffairItem, arrangementAffairItem);
        bindEditListener(abstractAffairItem);
        bindAiHelpListener(abstractAffairItem);
        bindAiChangeListener(abstractAffairItem);

        // Only the five main items, one per type, get blur handling and the light click that opens
        // the test dialog.
        bindBlurListener(abstractReleaseItem, measureApproveItem, abstractInstructItem,
                measureForwardItem, abstractAffairItem);

        bindLightClick(abstractReleaseItem, measureApproveItem, abstractInstructItem,
                measureForwardItem, abstractAffairItem);

        final View tvTitlePre = layoutView.findViewById(R.id.tv_notification_title_pre);
        titlePreView = layoutView.findViewById(R.id.ltv_notification_title_pre_container);

        View viewEdit = layoutView.findViewById(R.id.ll_doc_edit_container);
        // hintText and arrowIcon are inherited fields; setButtonsEnabled checks them for null, so
        // it tolerates being called before they are assigned.
        hintText = layoutView.findViewById(R.id.tv_common_edit);
        arrowIcon = layoutView.findViewById(R.id.iv_common_edit);
        // Both views route through itemClickListener, so onEditItemClicked and then
        // handleViewAction dispatch on their ids. Entries in the predefined title list go straight
        // to onPreTitleClicked.
        bindClickListeners(tvTitlePre, viewEdit);
        titlePreView.setClickListener(this::onPreTitleClicked);

        genButton = layoutView.findViewById(R.id.tv_common_gen);
        bindClickListeners(genButton);

        //违规提示
        violateTip = layoutView.findViewById(R.id.tv_violate_tip);
        contentContainer = layoutView.findViewById(R.id.cl_common_container);
        otherContainer = layoutView.findViewById(R.id.il_other_container);

        // Generation starts disabled; only handleViewAction turns it on once the required fields
        // are filled.
        setButtonsEnabled(false);
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The LiveData already holds true, so onModeChanged first runs with true when the view
        // lifecycle starts. That first run sets up base mode and calls resetGeneratedState.
        modeState.observe(getViewLifecycleOwner(), this::onModeChanged);
        // updateTypeLayout clears the title and every type item, so it must run before
        // restoreParams. In the other order, the restored text would be wiped.
        updateTypeLayout(notificationType);

        //恢复已保存的参数
        DocParamsBinder binder = DocParamsBinder.getInstance();
        String title = binder.getTitle();
        ExtraParams extras = binder.getExtraParams();

        restoreParams(title, extras);

        // Clearing the shared binder after restoring means the saved values are applied only once
        // and not again on a later view creation.
        binder.clearParams();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireTitles = getResources().getStringArray(R.array.notification_require_titles);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // violateTip was bound in onCreateView, which runs before this callback.
        setViolateTipVisible(true);
    }

    @Override
    public void onDestroyView() {
        if (null != modeState) {
            modeState.removeObservers(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Tears down in this order: the test cache, then the text watchers on every item, then the
        // test state of the main items, then the superclass.
        cachedPairs.clear();
        //取消loading状态
        removeTextWatchers(titleItem);
        removeTextWatchers(masterItem, senderItem);
        removeTextWatchers(conclusionItem);
        removeTextWatchers(abstractReleaseItem, measureReleaseItem, reasonReleaseItem);
        removeTextWatchers(measureApproveItem, adviceApproveItem);
        removeTextWatchers(abstractInstructItem, reasonInstructItem, approveTextInstructItem);
        removeTextWatchers(measureForwardItem, reasonForwardItem, textForwardItem);
        removeTextWatchers(abstractAffairItem, reasonAffairItem, arrangementAffairItem);

        //重置AI扩写/AI测试状态
        resetAiStates(abstractReleaseItem, measureApproveItem, abstractInstructItem,
                measureForwardItem, abstractAffairItem);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors the icon choice in onModeChanged so the host toolbar matches the current mode
        // when the fragment resumes. The cast assumes the host is CreateDocActivity.
        final CreateDocActivity activity = (CreateDocActivity) getActivity();
        if (modeState.getValue()) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        final CreateDocActivity activity = (CreateDocActivity) getActivity();
        // Registered on every start, so the host toolbar's clicks go to onToolbarBack while this
        // fragment is visible.
        activity.toolBar.setOnToolBarClickListener(v -> onToolbarBack(activity, v));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getPageName() {
        return "CreateDocNotificationFragment";
    }

    /**
     * The superclass gets the first chance. In supplementary mode, back returns to the base page
     * and consumes the event. In base mode, it records an exit event and returns false so the host
     * handles the press.
     */
    @Override
    public boolean onBackPressedHandled() {
        if (super.onBackPressedHandled()) {
            return true;
        }
        if (!modeState.getValue()) {
            Analytics.trackEventWithProperty("str_event_notification_extra_back", R.string.str_event_notification_extra_back, "1.0.0", notificationType);
            modeState.setValue(true);
            return true;
        }
        Analytics.trackEventWithProperty("str_event_notification_exit", R.string.str_event_notification_exit, "1.0.0", notificationType);
        return false;
    }

    @Override
    public boolean allowsCreate() {
        return false;
    }

    /**
     * 初始化控件
     */
    public final void bindViews(View layoutView) {
        //标题
        titleItem = layoutView.findViewById(R.id.dev_notification_title);

        //所有类型
        abstractReleaseItem = layoutView.findViewById(R.id.dev_notification_abstract_release);
        reasonReleaseItem = layoutView.findViewById(R.id.dev_notification_reason_release);
        measureReleaseItem = layoutView.findViewById(R.id.dev_notification_measure_release);
        abstractInstructItem = layoutView.findViewById(R.id.dev_notification_abstract_instruct);
        reasonInstructItem = layoutView.findViewById(R.id.dev_notification_reason_instruct);
        approveTextInstructItem = layoutView.findViewById(R.id.dev_notification_approvetext_instruct);
        measureApproveItem = layoutView.findViewById(R.id.dev_notification_measure_approve);
        adviceApproveItem = layoutView.findViewById(R.id.dev_notification_advice_approve);
        measureForwardItem = layoutView.findViewById(R.id.dev_notification_measure_forward);
        reasonForwardItem = layoutView.findViewById(R.id.dev_notification_reason_forward);
        textForwardItem = layoutView.findViewById(R.id.dev_notification_text_forward);
        abstractAffairItem = layoutView.findViewById(R.id.dev_notification_abstract_affair);
        reasonAffairItem = layoutView.findViewById(R.id.dev_notification_reason_affair);
        arrangementAffairItem = layoutView.findViewById(R.id.dev_notification_arrangement_affair);
        masterItem = layoutView.findViewById(R.id.dev_notification_master);
        senderItem = layoutView.findViewById(R.id.dev_notification_sender);
        conclusionItem = layoutView.findViewById(R.id.dev_notification_conclusion);
    }

    /**
     * Picks the type in this order: the subTopicType argument, then the stored preference, then
     * str_notification_type1. subTopicType is 1-based into array_texts_notification_type, so 2
     * selects texts[1], and it must lie between 1 and the array length. An argument-chosen type is
     * also written to the preference so it persists.
     */
    public final void setupNotificationType(View typeContainer) {
        final LinearTextView btnTypes = typeContainer.findViewById(R.id.ltv_notification_type);
        final PrefsStore localStorage = PrefsStore.getDefault();
        String selectedStr = localStorage.getString("key_notification_type_extra_str",
                getStringSafe(R.string.str_notification_type1));

        //参数中指定了通知类型时优先使用
        final BaseBundle bundle = getArguments();
        if (null != bundle) {
            int subTopicType = bundle.getInt("subTopicType", -1);
            if (subTopicType != -1) {
                String[] texts = getResources().getStringArray(R.array.array_texts_notification_type);
                selectedStr = texts[subTopicType - 1];
                localStorage.putString("key_notification_type_extra_str", selectedStr);
            }
        }

        btnTypes.setSelectedStr(selectedStr);
        notificationType = selectedStr;
        btnTypes.setClickListener(this::onNotificationTypeSelected);
    }

    /**
     * These listeners are single shared instances, so every item bound with the same helper calls
     * the same handler and tells items apart by view id.
     */
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener itemClickListener = this::onEditItemClicked;

    @SuppressLint("NonConstantResourceId")
    public final CommonDocEditItemView.LightClickListener lightClickListener = this::openTestDialog;
    public final CommonDocEditItemView.BlurListener blurFocusListener = new DocEditItemBinder(this);
    public final CommonDocEditItemView.AiHelpListener aiHelpListener = this::onRequireHelpClicked;
    public final CommonDocEditItemView.AiChangeListener aiChangeListener = this::onRequireChanged;

    @SuppressLint("NonConstantResourceId")
    public final CommonDocEditItemView.AiChangeListener docChangeListener = this::onItemFocusChanged;

    /**
     * Each bind helper skips null entries, so an id missing from the inflated layout does not stop
     * the remaining items from being wired.
     */
    public final void bindLightClick(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (null != item) {
                item.setLightClick(lightClickListener);
            }
        }
    }

    public final void bindBlurListener(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (null != item) {
                item.setItemOnBlurFocus(blurFocusListener);
            }
        }
    }

    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (null != view) {
                view.setOnClickListener(itemClickListener);
            }
        }
    }

    public final void bindEditListener(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (null != item) {
                item.setOnItemEditListener(itemClickListener);
            }
        }
    }

    public final void bindAiHelpListener(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (null != item) {
                item.setItemOnAIDocHelpListener(aiHelpListener);
            }
        }
    }

    public final void bindAiChangeListener(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (null != item) {
                item.setItemOnAIDocChangeListener(aiChangeListener);
            }
        }
    }

    /**
     * Uses the same setter as bindAiChangeListener, so the handler an item ends up with depends on
     * which of the two helpers was called for it.
     */
    public final void bindDocChangeListener(CommonDocEditItemView... items) {
        for (CommonDocEditItemView item : items) {
            if (null != item) {
                item.setItemOnAIDocChangeListener(docChangeListener);
            }
        }
    }

    /**
     * 点击编辑项
     */
    private void onEditItemClicked(View view) {
        // For the five main items, a click first hides any AI test display. The cast holds because
        // these ids belong to CommonDocEditItemView items. Every id then falls through to
        // handleViewAction.
        switch (view.getId()) {
            case R.id.dev_notification_abstract_release:
            case R.id.dev_notification_measure_approve:
            case R.id.dev_notification_abstract_instruct:
            case R.id.dev_notification_measure_forward:
            case R.id.dev_notification_abstract_affair:
                CommonDocEditItemView editView = (CommonDocEditItemView) view;
                editView.setTestState(CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE);
                break;
        }

        handleViewAction(view.getId());
    }

    /**
     * 恢复页面字段参数
     */
    public final void restoreParams(String title, ExtraParams extras) {
        // Does nothing when extras is null. Otherwise it restores the title, then maps ExtraParams
        // fields back to the current type's items, using the same field assignment that
        // generateContent writes. For example, type 2 puts measure into measureApproveItem and
        // option into adviceApproveItem, and type 5 puts measure into arrangementAffairItem.
        if (null != extras) {
            titleItem.setTextWithFlag(title,true);
            if (notificationType.equals(getStringSafe(R.string.str_notification_type1))) {
                abstractReleaseItem.setTextWithFlag(extras.content,true);
                masterItem.setTextWithFlag(extras.delivery,true);
                senderItem.setTextWithFlag(extras.organization,true);
                reasonReleaseItem.setTextWithFlag(extras.reason,true);
                measureReleaseItem.setTextWithFlag(extras.measure,true);
                conclusionItem.setTextWithFlag(extras.conclusion,true);
            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type2))) {
                measureApproveItem.setTextWithFlag(extras.measure,true);
                masterItem.setTextWithFlag(extras.delivery,true);
                senderItem.setTextWithFlag(extras.organization,true);
                adviceApproveItem.setTextWithFlag(extras.option,true);
            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type3))) {
                abstractInstructItem.setTextWithFlag(extras.option,true);
                masterItem.setTextWithFlag(extras.delivery,true);
                senderItem.setTextWithFlag(extras.organization,true);
                reasonInstructItem.setTextWithFlag(extras.reason,true);
                approveTextInstructItem.setTextWithFlag(extras.instruction,true);
                conclusionItem.setTextWithFlag(extras.conclusion,true);
            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type4))) {
                measureForwardItem.setTextWithFlag(extras.measure,true);
                masterItem.setTextWithFlag(extras.delivery,true);
                senderItem.setTextWithFlag(extras.organization,true);
                reasonForwardItem.setTextWithFlag(extras.reason,true);
                textForwardItem.setTextWithFlag(extras.content,true);
            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type5))) {
                abstractAffairItem.setTextWithFlag(extras.content,true);
                masterItem.setTextWithFlag(extras.delivery,true);
                senderItem.setTextWithFlag(extras.organization,true);
                reasonAffairItem.setTextWithFlag(extras.reason,true);
                arrangementAffairItem.setTextWithFlag(extras.measure,true);
                conclusionItem.setTextWithFlag(extras.conclusion,true);
            }
        }
    }

    /**
     * 点击`获取要求帮助`
     */
    private void onRequireHelpClicked(CommonDocEditItemView item) {
        // The analytics property joins the type and the item's name tag with "--". The false
        // argument marks this as a first request, not a regeneration.
        Analytics.trackEventWithProperty("str_event_notification_require_help", R.string.str_event_notification_require_help,
                "1.0.0", notificationType + "--" + item.getNameTag());
        generateRequire(item, false);
    }

    /**
     * 点击`换一换`指导要求内容
     */
    private void onRequireChanged(CommonDocEditItemView item, boolean isGuide) {
        // Same request as the help click, but marked as a regeneration.
        Analytics.trackEventWithProperty("str_event_notification_require_change", R.string.str_event_notification_require_change,
                "1.0.0", notificationType + "--" + item.getNameTag());
        generateRequire(item, true);
    }

    /**
     * 生成代填语料(指导要求)
     */
    @SuppressLint("NonConstantResourceId")
    public final void generateRequire(final CommonDocEditItemView item, boolean regenerate) {
        // Builds the guidance request for a main item. The title is required; without it, a toast
        // is shown and no state changes. The other visible fields are sent with 无 ("none")
        // standing in for blanks, while the field being requested is always sent as 无. For
        // example, in type 2 with master filled and sender empty, delivery is the master text,
        // organization is 无, measure is 无 and elementType is "2".
        final ExtraParams extras = new ExtraParams();
        String elementType = "";
        if (StringUtils.isNotEmpty(notificationType)) {
            final String title = titleItem.getEditContent();
            if (StringUtils.isEmpty(title)) {
                showToast("请先填写标题");
                return;
            }

            // The requirement state is set to started only after the title check passes, so an
            // empty title never leaves the item in a loading state.
            item.setAiRequireState(CommonDocEditItemView.RequireState.AI_REQUIRE_START);

            if (notificationType.equals(getStringSafe(R.string.str_notification_type1))) {
                final String master = masterItem.getEditContent();
                final String sender = senderItem.getEditContent();
                final String reason = reasonReleaseItem.getEditContent();
                final String measure = measureReleaseItem.getEditContent();
                final String conclusion = conclusionItem.getEditContent();
                final String masterTemp = master.isEmpty() ? "无" : master;
                final String senderTemp = sender.isEmpty() ? "无" : sender;
                final String reasonTemp = reason.isEmpty() ? "无" : reason;
                final String measureTemp = measure.isEmpty() ? "无" : measure;
                final String conclusionTemp = conclusion.isEmpty() ? "无" : conclusion;

                extras.title = title;
                extras.content = "无";
                extras.delivery = masterTemp;
                extras.organization = senderTemp;
                extras.reason = reasonTemp;
                extras.measure = measureTemp;
                extras.conclusion = conclusionTemp;

                elementType = "1";

            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type2))) {
                final String master = masterItem.getEditContent();
                final String sender = senderItem.getEditContent();
                final String consent = adviceApproveItem.getEditContent();

                final String masterTemp = master.isEmpty() ? "无" : master;
                final String senderTemp = sender.isEmpty() ? "无" : sender;
                final String consentTemp = consent.isEmpty() ? "无" : consent;

                extras.title = title;
                extras.measure = "无";
                extras.delivery = masterTemp;
                extras.organization = senderTemp;
                extras.option = consentTemp;

                elementType = "2";

            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type3))) {
                final String master = masterItem.getEditContent();
                final String sender = senderItem.getEditContent();
                final String reason = reasonInstructItem.getEditContent();
                final String text = approveTextInstructItem.getEditContent();
                final String conclusion = conclusionItem.getEditContent();
                final String masterTemp = master.isEmpty() ? "无" : master;
                final String senderTemp = sender.isEmpty() ? "无" : sender;
                final String reasonTemp = reason.isEmpty() ? "无" : reason;
                final String textTemp = text.isEmpty() ? "无" : text;
                final String conclusionTemp = conclusion.isEmpty() ? "无" : conclusion;

                extras.title = title;
                extras.option = "无";
                extras.delivery = masterTemp;
                extras.organization = senderTemp;
                extras.reason = reasonTemp;
                extras.instruction = textTemp;
                extras.conclusion = conclusionTemp;

                elementType = "3";

            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type4))) {
                final String master = masterItem.getEditContent();
                final String sender = senderItem.getEditContent();
                final String reason = reasonForwardItem.getEditContent();
                final String text = textForwardItem.getEditContent();
                final String masterTemp = master.isEmpty() ? "无" : master;
                final String senderTemp = sender.isEmpty() ? "无" : sender;
                final String reasonTemp = reason.isEmpty() ? "无" : reason;
                final String textTemp = text.isEmpty() ? "无" : text;

                extras.title = title;
                extras.measure = "无";
                extras.delivery = masterTemp;
                extras.organization = senderTemp;
                extras.reason = reasonTemp;
                extras.content = textTemp;

                elementType = "4";

            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type5))) {
                final String master = masterItem.getEditContent();
                final String sender = senderItem.getEditContent();
                final String reason = reasonAffairItem.getEditContent();
                final String text = arrangementAffairItem.getEditContent();
                final String conclusion = conclusionItem.getEditContent();
                final String masterTemp = master.isEmpty() ? "无" : master;
                final String senderTemp = sender.isEmpty() ? "无" : sender;
                final String reasonTemp = reason.isEmpty() ? "无" : reason;
                final String textTemp = text.isEmpty() ? "无" : text;
                final String conclusionTemp = conclusion.isEmpty() ? "无" : conclusion;

                extras.title = title;
                extras.content = "无";
                extras.delivery = masterTemp;
                extras.organization = senderTemp;
                extras.reason = reasonTemp;
                extras.measure = textTemp;
                extras.conclusion = conclusionTemp;

                elementType = "5";
            }
        }

        // Topic "3" is used for every notification request; elementType carries the type number 1
        // to 5. targetElementName takes the English key from getItemElementName, and is left unset
        // for ids outside the five main items.
        final RequestParamElementWithSubTopicDto dto = buildRequireParams(extras, "3", elementType);
        dto.regenerate = regenerate;
        final int id = item.getId();
        final Pair<String, String> pair = getItemElementName(id);
        if (null != pair) {
            dto.targetElementName =pair.second;
        }

        // The request is sent only from the login callback, so it runs after checkLoginThen is
        // satisfied.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        //先检测是否需要登录
        UserManager.getInstance().checkLoginThen(activity, () -> {
            requestRequireContent(dto, id, item);
        });
    }

    /**
     * 请求后台，获取指导内容
     *
     * @param dto  dto
     * @param item item
     */
    private void requestRequireContent(RequestParamElementWithSubTopicDto dto, int id,
                                       final CommonDocEditItemView item) {
        // The dto is serialized to JSON for this call. The result is observed with the fragment as
        // owner, and each click adds a fresh LiveData observation that feeds applyRequireContent.
        final LiveData<String> data = usageViewModel.fetchSubTopicContentByText(HttpRequestUtils.toJson(dto));
        data.observe(this, content -> applyRequireContent(id, item, content));
    }

    /**
     * 应用指导要求内容
     *
     * @param id      id
     * @param item    item
     * @param content content
     */
    private void applyRequireContent(int id, final CommonDocEditItemView item, String content) {
        // A null response becomes an empty string. The item's Chinese element name, the first
        // value of the pair, is passed to replaceKeyword before the text is shown on the item.
        if (null == content) {
            content = "";
        }

        logDebug("genRequireParamsNew", content);
        final Pair<String, String> pair = getItemElementName(id);
        final String name = null != pair ? pair.first : "";
        item.setRequireContent(replaceKeyword(content, name));
    }

    /**
     * 构建指导要求的请求参数
     */
    public final RequestParamElementWithSubTopicDto buildRequireParams(final ExtraParams params,
                                                                  final String topicType, final String subTopicType) {
        // Converts the numeric topic strings with Integer.parseInt, so "3" becomes 3. Both
        // arguments must be digit strings.
        RequestParamElementWithSubTopicDto dto = new RequestParamElementWithSubTopicDto();
        dto.title = params.title;
        dto.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        dto.topicType = Integer.parseInt(topicType);
        dto.subTopicType = Integer.parseInt(subTopicType);
        dto.extraParams = params;
        return dto;
    }

    /**
     * 处理点击事件
     */
    @SuppressLint("NonConstantResourceId")
    public final void handleViewAction(int id) {
        // Dispatches by view id. The id -1 comes from refreshActions and means "recompute button
        // state only", so it skips the type prompt.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        boolean enabled = false;
        switch (id) {
            case -1:
            case R.id.dev_notification_title:
            case R.id.dev_notification_abstract_release:
            case R.id.dev_notification_measure_approve:
            case R.id.dev_notification_abstract_instruct:
            case R.id.dev_notification_measure_forward:
            case R.id.dev_notification_abstract_affair:
                //未选择类型时先提示选择类型
                if (StringUtils.isEmpty(notificationType) && id != -1) {
                    showToast(getStringSafe(R.string.str_notification_type_tip));
                    return;
                }

                //检测生成按钮是否可用
                final String title = titleItem.getEditContent();
                // Enabled needs three things: a non-empty title, a non-empty type, and at least
                // one main item that is visible and filled. isItemEmpty counts hidden items as
                // empty, so only the current type's main item matters. For example, with type 2, a
                // title and some measureApproveItem text, the controls are enabled.
                if (!StringUtils.isEmpty(title)
                        && ((!isItemEmpty(abstractReleaseItem))
                        || (!isItemEmpty(measureApproveItem))
                        || (!isItemEmpty(measureForwardItem))
                        || (!isItemEmpty(abstractAffairItem))
                        || (!isItemEmpty(abstractInstructItem)))
                        && !StringUtils.isEmpty(notificationType)) {
                    enabled = true;
                }
                setButtonsEnabled(enabled);

                break;

            // Switching pages uses the same readiness check. Focus and the keyboard are cleared
            // first, and then the mode flips only when ready; otherwise a hint toast is shown.
            case R.id.ll_doc_edit_container:
                final String titleText = titleItem.getEditContent();
                if (!StringUtils.isEmpty(titleText) && ((!isItemEmpty(abstractReleaseItem))
                        || (!isItemEmpty(measureApproveItem))
                        || (!isItemEmpty(measureForwardItem))
                        || (!isItemEmpty(abstractAffairItem))
                        || (!isItemEmpty(abstractInstructItem)))
                        && !StringUtils.isEmpty(notificationType)) {
                    enabled = true;
                }

                final View focusedView = getActivity().getCurrentFocus();
                if (focusedView instanceof EditText) {
                    focusedView.clearFocus();
                    hideKeyboard();
                }

                if (enabled) {
                    final Boolean state = modeState.getValue();
                    modeState.setValue(!state);
                } else {
                    showToast(getStringSafe(R.string.str_require_info_tip));
                }
                break;

            // Leaving supplementary mode through generate first cancels pending requests and
            // clears the AI states. Generation then waits for the login check and a short delay.
            case R.id.tv_common_gen:
                final View focusedView1 = activity.getCurrentFocus();
                if (focusedView1 instanceof EditText) {
                    focusedView1.clearFocus();
                    hideKeyboard();
                }

                final Boolean isBase = modeState.getValue();
                if (!isBase) {
                    resetAllItems();
                    clearAbstractRequireStates();
                    clearOptionalExtraStates();
                }

                //先检测是否需要登录
                UserManager.getInstance().checkLoginThen(activity, () -> {
                    generateDelayed();
                });
                break;

            case R.id.tv_notification_title_pre:
                onTitlePreClick();
                break;

            default:

                break;
        }
    }

    /**
     * The tv_notification_title_pre case routes here; choosing a predefined title is handled
     * separately by onPreTitleClicked.
     */
    public final void onTitlePreClick() {
        //空的实现
    }

    private void generateDelayed() {
        // Runs generateContent 100 ms later instead of directly inside the login callback.
        postDelayed(this::generateContent, 100L);
    }

    /**
     * 点击预定义标题
     *
     * @param tv tv
     */
    private void onPreTitleClicked(View tv) {
        // Fills the title from a predefined template by removing every "X" and placing the cursor
        // where the first X was. For example, "ABXCD" becomes "ABCD" with the cursor at 2. With no
        // X, the cursor goes to the end. Text before the first X is unchanged, so the index always
        // fits the trimmed text.
        final TextView textView = (TextView) tv;
        if (null != textView) {
            final CharSequence text = textView.getText();
            final String content = text.toString();

            //标题已是该内容，则跳过
            if (TextUtils.equals(titleItem.getEditContent(), content)) {
                return;
            }

            final String trimContext = content.replace("X", "");
            int index = content.indexOf("X");
            if(index == -1) {
                index = trimContext.length();
            }
            titleItem.setEditContent(trimContext);
            titleItem.requestEditFocus();
            titleItem.setEditSelection(index);

            //记录统计数据
            Analytics.trackEventWithProperty("str_event_notification_pre_title_click", R.string.str_event_notification_pre_title_click,
                    "1.0.0", notificationType);

            // The keyboard is shown 200 ms later, after the focus change has been processed.
            postDelayed(KeyboardUtils::showSoftInput, 200L);
        }
    }

    /**
     * Resets the shown-guidance state on the five main items, one per type.
     */
    public final void resetAbstractStates() {
        resetRequireShown(abstractReleaseItem, measureApproveItem, abstractInstructItem,
                measureForwardItem, abstractAffairItem);
    }

    public final void clearAbstractRequireStates() {
        clearAiRequireState(abstractReleaseItem, measureApproveItem, abstractInstructItem,
                measureForwardItem, abstractAffairItem);
    }

    public final void setViolateTipVisible(boolean visible) {
        if (visible) {
            showViews(violateTip);
        } else {
            invisibleViews(violateTip);
        }
    }

    /**
     * 切换基本要素/补充要素模式
     */
    private void onModeChanged(Boolean moreExtras) {
        // A true value (the base page) shows contentContainer, violateTip and the close icon, and
        // sets the complex hint text. A false value scrolls to the top, shows otherContainer and
        // uses the arrow icon. Both paths finish with resetGeneratedState, so each mode flip
        // cancels pending requests and clears AI states.
        hintText.setText(moreExtras ? R.string.str_doc_gen_edit_complex :
                R.string.str_doc_gen_edit_require);

        final CreateDocActivity activity = (CreateDocActivity) getActivity();
        setViolateTipVisible(moreExtras);

        if (moreExtras) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
            showViews(contentContainer);
            hideViews(otherContainer);

            Analytics.trackEventSimple("str_event_notification_require_modify", R.string.str_event_notification_require_modify,
                    "1.0.0");

        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
            scrollToTop();
            showViews(otherContainer);
            hideViews(contentContainer);

            Analytics.trackEventSimple("str_event_notification_extra_modify", R.string.str_event_notification_extra_modify,
                    "1.0.0");
        }

        //重置所有状态
        resetGeneratedState();

    }

    /**
     * 点击切换消息类型
     */
    private void onNotificationTypeSelected(View v) {
        // Clears generation, guidance and suggestion state before switching, then stores the new
        // type in preferences. updateTypeLayout then empties the title and all type items. The
        // posted refresh therefore normally leaves the generate controls disabled, because the
        // title is now blank.
        final TextView textView = (TextView) v;
        final CharSequence text = textView.getText();
        resetGeneratedState();
        resetAbstractStates();
        resetOptionalExtraShown();

        notificationType = text.toString();
        PrefsStore.getDefault().putString("key_notification_type_extra_str", notificationType);

        //按类型显示/隐藏对应区域
        updateTypeLayout(notificationType);

        //稍后刷新按钮可用状态
        postDelayed(this::refreshActions, 10L);
    }

    /**
     * 切换消息类型时，恢复初始化布局
     */
    public final void updateTypeLayout(String notificationType) {
        //重置初始状态
        clearEditContents(titleItem, conclusionItem);

        hideViews(conclusionItem);
        hideViews(abstractReleaseItem, measureReleaseItem, reasonReleaseItem);
        hideViews(measureApproveItem, adviceApproveItem);
        hideViews(abstractInstructItem, reasonInstructItem, approveTextInstructItem);
        hideViews(measureForwardItem, reasonForwardItem, textForwardItem);
        hideViews(abstractAffairItem, reasonAffairItem, arrangementAffairItem);

        //清空状态
        clearEditContents(abstractReleaseItem, measureReleaseItem, reasonReleaseItem);
        clearEditContents(measureApproveItem, adviceApproveItem);
        clearEditContents(abstractInstructItem, reasonInstructItem, approveTextInstructItem);
        clearEditContents(measureForwardItem, reasonForwardItem, textForwardItem);
        clearEditContents(abstractAffairItem, reasonAffairItem, arrangementAffairItem);

        if (notificationType.equals(getStringSafe(R.string.str_notification_type1))) {
            //发布式
            Analytics.trackEventSimple("str_event_notification_type1", R.string.str_event_notification_type1, "1.0.0");
            showViews(abstractReleaseItem, measureReleaseItem, reasonReleaseItem);
            showViews(conclusionItem);
            titlePreView.setTextsId(R.array.array_texts_notification_pre1);
            titleItem.setPlaceholder(R.string.str_notification_title_hint_1);
            measureReleaseItem.setPlaceholder(R.string.str_notification_measure_hint_);
            reasonReleaseItem.setPlaceholder(R.string.str_notification_reason_hint);
            conclusionItem.setPlaceholder(R.string.str_notification_conclusion_hint_);
        } else if (notificationType.equals(getStringSafe(R.string.str_notification_type2))) {
            //批准式
            Analytics.trackEventSimple("str_event_notification_type2", R.string.str_event_notification_type2, "1.0.0");
            titlePreView.setTextsId(R.array.array_texts_notification_pre2);
            titleItem.setPlaceholder(R.string.str_notification_title_hint_2);
            showViews(measureApproveItem, adviceApproveItem);
            measureApproveItem.setPlaceholder(R.string.str_notification_measure_hint_1);
            adviceApproveItem.setPlaceholder(R.string.str_notification_advice_approve_hint);

        } else if (notificationType.equals(getStringSafe(R.string.str_notification_type3))) {
            //批示式
            Analytics.trackEventSimple("str_event_notification_type3", R.string.str_event_notification_type3, "1.0.0");
            showViews(abstractInstructItem, reasonInstructItem, approveTextInstructItem);
            showViews(conclusionItem);
            titlePreView.setTextsId(R.array.array_texts_notification_pre3);
            titleItem.setPlaceholder(R.string.str_notification_title_hint_3);
            abstractInstructItem.setPlaceholder(R.string.str_notification_abstract_instruct_hint);
            reasonInstructItem.setPlaceholder(R.string.str_notification_reason_instruct_hint);
            approveTextInstructItem.setPlaceholder(R.string.str_notification_approvetext_instruct_hint);
            conclusionItem.setPlaceholder(R.string.str_notification_conclusion_hint_);
        } else if (notificationType.equals(getStringSafe(R.string.str_notification_type4))) {
            //转发式
            Analytics.trackEventSimple("str_event_notification_type4", R.string.str_event_notification_type4, "1.0.0");
            showViews(measureForwardItem, reasonForwardItem, textForwardItem);
            titlePreView.setTextsId(R.array.array_texts_notification_pre4);
            titleItem.setPlaceholder(R.string.str_notification_title_hint_4);
            measureForwardItem.setPlaceholder(R.string.str_notification_measure_forward_hint);
            reasonForwardItem.setPlaceholder(R.string.str_notification_reason_forward_hint);
            textForwardItem.setPlaceholder(R.string.str_notification_forwardtext_forward_hint);
        } else if (notificationType.equals(getStringSafe(R.string.str_notification_type5))) {
            //事务式
            Analytics.trackEventSimple("str_event_notification_type5", R.string.str_event_notification_type5, "1.0.0");
            showViews(abstractAffairItem, reasonAffairItem, arrangementAffairItem);
            showViews(conclusionItem);
            titlePreView.setTextsId(R.array.array_texts_notification_pre5);
            titleItem.setPlaceholder(R.string.str_notification_title_hint_5);
            reasonAffairItem.setPlaceholder(R.string.str_notification_reason_affair_hint);
            arrangementAffairItem.setPlaceholder(R.string.str_notification_arrangement_affair_hint);
            conclusionItem.setPlaceholder(R.string.str_notification_conclusion_hint_);
        }
    }

    /**
     * 更新底部操作按钮
     */
    private void refreshActions() {
        // Passes -1 so handleViewAction recomputes the button state without showing the type
        // prompt.
        handleViewAction(-1);
    }

    /**
     * 重置生成相关的状态
     */
    public final void resetGeneratedState() {
        // Cancels pending requests and clears test states through resetAllItems, then clears the
        // guidance states on main items and the suggestion states on supplementary items.
        resetAllItems();
        clearAbstractRequireStates();
        clearOptionalExtraStates();
    }

    /**
     * Enables or disables the generate button, hint text and arrow icon together, skipping any
     * that are still null.
     */
    public final void setButtonsEnabled(boolean enabled) {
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
     * 获取焦点后重新生成
     */
    public final void regenerateAfterFocus(boolean regenerate) {
        // Clears focus and hides the keyboard before the login check. The regenerate flag is
        // passed on unchanged to requestRegenerate for lastFocusedId.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focusedView = activity.getCurrentFocus();
        if (focusedView instanceof EditText) {
            focusedView.clearFocus();
            hideKeyboard();
        }
        //先检测是否需要登录
        UserManager.getInstance().checkLoginThen(activity, () -> {
            regenerateFocused(regenerate);
        });
    }

    /**
     * When focus moves from another supplementary item, the earlier item's AI change control is
     * re-enabled before lastFocusedId is updated. The new id is stored before the request, because
     * regenerateFocused reads the field.
     */
    private void onItemFocusChanged(final CommonDocEditItemView item, final boolean hasFocus) {
        int id = item.getId();
        trackExtraChange(id);
        if (lastFocusedId != -1 && id != lastFocusedId) {
            final CommonDocEditItemView itemView = requireView().findViewById(lastFocusedId);
            setAiChangeEnabled(true, itemView);
        }

        lastFocusedId = id;
        regenerateAfterFocus(hasFocus);
    }

    /**
     * The four reason items share one event. Each other supplementary item has its own event,
     * while title, master and sender record nothing.
     */
    public final void trackExtraChange(int id) {
        if ((id == R.id.dev_notification_reason_release)
                || (id == R.id.dev_notification_reason_instruct)
                || (id == R.id.dev_notification_reason_affair)
                || (id == R.id.dev_notification_reason_forward)) {
            Analytics.trackEventWithProperty("str_event_notification_extra_reason_change", R.string.str_event_notification_extra_reason_change,
                    "1.0.0", notificationType);
        } else if (id == R.id.dev_notification_measure_release) {
            Analytics.trackEventWithProperty("str_event_notification_extra_measure_change", R.string.str_event_notification_extra_measure_change,
                    "1.0.0", notificationType);
        } else if (id == R.id.dev_notification_approvetext_instruct) {
            Analytics.trackEventWithProperty("str_event_notification_extra_approve_text_change", R.string.str_event_notification_extra_approve_text_change,
                    "1.0.0", notificationType);
        } else if (id == R.id.dev_notification_text_forward) {
            Analytics.trackEventWithProperty("str_event_notification_extra_forward_text_change", R.string.str_event_notification_extra_forward_text_change,
                    "1.0.0", notificationType);
        } else if (id == R.id.dev_notification_advice_approve) {
            Analytics.trackEventWithProperty("str_event_notification_extra_approve_advice_change", R.string.str_event_notification_extra_approve_advice_change,
                    "1.0.0", notificationType);
        } else if (id == R.id.dev_notification_arrangement_affair) {
            Analytics.trackEventWithProperty("str_event_notification_extra_affair_arrangement_change", R.string.str_event_notification_extra_affair_arrangement_change,
                    "1.0.0", notificationType);
        } else if (id == R.id.dev_notification_conclusion) {
            Analytics.trackEventWithProperty("str_event_notification_extra_conclusion_change", R.string.str_event_notification_extra_conclusion_change,
                    "1.0.0", notificationType);
        }
    }

    private void regenerateFocused(boolean regenerate) {
        requestRegenerate(lastFocusedId, regenerate);
    }

    /**
     * Unlike generateRequire, this request does not check the title or replace blanks with 无. It
     * sends the title, master, sender and only the current type's main field, and returns early
     * when the type is empty. The lastFocusedId parameter shadows the field, so the result is
     * applied to the id captured at call time even after the field changes.
     */
    public final void requestRegenerate(int lastFocusedId, boolean regenerate) {
        if (StringUtils.isEmpty(notificationType)) {
            return;
        }
        final ExtraParams extras = new ExtraParams();
        final String title = titleItem.getEditContent();
        final String master = masterItem.getEditContent();
        final String sender = senderItem.getEditContent();
        extras.title = title;
        extras.delivery = master;
        extras.organization = sender;

        String elementType = "";

        if (notificationType.equals(getStringSafe(R.string.str_notification_type1))) {
            final String abstr = abstractReleaseItem.getEditContent();
            extras.content = abstr;
            elementType = "1";

        } else if (notificationType.equals(getStringSafe(R.string.str_notification_type2))) {
            final String measure = measureApproveItem.getEditContent();
            extras.measure = measure;
            elementType = "2";

        } else if (notificationType.equals(getStringSafe(R.string.str_notification_type3))) {
            final String abstr = abstractInstructItem.getEditContent();
            extras.option = abstr;

            elementType = "3";

        } else if (notificationType.equals(getStringSafe(R.string.str_notification_type4))) {
            final String measure = measureForwardItem.getEditContent();
            extras.measure = measure;
            elementType = "4";

        } else if (notificationType.equals(getStringSafe(R.string.str_notification_type5))) {
            final String abstr = abstractAffairItem.getEditContent();
            extras.content = abstr;
            elementType = "5";
        }

        final RequestParamElementWithSubTopicDto dto = buildGenerateParams(extras, "3", elementType);
        dto.regenerate = regenerate;

        final Pair<String, String> pair = getTypeElementName(lastFocusedId);
        if (null != pair) {
            dto.targetElementName = pair.second;
        }

        // Stops before any state change when the id has no view in this layout, for example -1.
        final CommonDocEditItemView view = requireView().findViewById(lastFocusedId);
        if (null == view) {
            return;
        }

        view.setAiExtraState(CommonDocEditItemView.ExtraState.AI_EXTRA_START);
        final LiveData<String> data = usageViewModel.fetchSubTopicContent(dto);
        // Observed with the view lifecycle owner, so results stop arriving once the view is
        // destroyed.
        data.observe(getViewLifecycleOwner(), content -> applyExtraContent(lastFocusedId, content,
                view));
    }

    /**
     * Builds the same dto as buildRequireParams: parsed topic numbers, the ELEMENT_2_SUB_NEW
     * create type, and the given params.
     */
    public final RequestParamElementWithSubTopicDto buildGenerateParams(final ExtraParams params,
                                                           final String topicType, final String subTopicType) {
        RequestParamElementWithSubTopicDto dto = new RequestParamElementWithSubTopicDto();
        dto.title = params.title;
        dto.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();
        dto.topicType = Integer.parseInt(topicType);
        dto.subTopicType = Integer.parseInt(subTopicType);
        dto.extraParams = params;
        return dto;
    }

    /**
     * Null or empty content becomes an empty string before replaceKeyword receives the item's
     * Chinese element name. The item's change control is then re-enabled, and lastFocusedId is
     * cleared so the next focus change has no earlier item to re-enable.
     */
    public final void applyExtraContent(int id, String content, final CommonDocEditItemView item) {
        if (StringUtils.isEmpty(content)) {
            content = "";
        }
        logDebug("extraContentFunc", content);
        final Pair<String, String> pair = getTypeElementName(id);
        final String name = null != pair ? pair.first : "";
        item.setAiExtraContent(replaceKeyword(content, name));
        setAiChangeEnabled(true, item);
        lastFocusedId = -1;
    }

    /**
     * Maps supplementary item ids to a Chinese display name and a server key. All three reason
     * items share notification_reason, and the conclusion key is the same for every type. Main
     * items, title, master and sender return null.
     */
    public final Pair<String, String> getTypeElementName(int id) {
        String element = "";
        String targetElement = "";
        if (id == R.id.dev_notification_reason_release) {
            element = "通知缘由";
            targetElement = "notification_reason";
        } else if (id == R.id.dev_notification_measure_release) {
            element = "执行要求";
            targetElement = "execution_requirements";
        } else if (id == R.id.dev_notification_reason_forward) {
            element = "转发缘由";
            targetElement = "forwarding_reason";
        } else if (id == R.id.dev_notification_text_forward) {
            element = "转发内容";
            targetElement = "forwarded_content";
        } else if (id == R.id.dev_notification_advice_approve) {
            element = "批复意见";
            targetElement = "approval_opinion";
        } else if (id == R.id.dev_notification_reason_instruct) {
            element = "通知缘由";
            targetElement = "notification_reason";
        } else if (id == R.id.dev_notification_approvetext_instruct) {
            element = "批示内容";
            targetElement = "directive_basis";
        } else if (id == R.id.dev_notification_reason_affair) {
            element = "通知缘由";
            targetElement = "notification_reason";
        } else if (id == R.id.dev_notification_arrangement_affair) {
            element = "工作安排";
            targetElement = "work_arrangement";
        } else if (id == R.id.dev_notification_conclusion) {
            element = "结语";
            targetElement = "conclusion";
        } else {
            return null;
        }

        return new Pair<>(element, targetElement);
    }

    /**
     * Clears suggestion state on every supplementary item of every type, not only the visible
     * ones.
     */
    public final void clearOptionalExtraStates() {
        clearAiExtraState(reasonReleaseItem, measureReleaseItem);
        clearAiExtraState(adviceApproveItem);
        clearAiExtraState(reasonInstructItem, approveTextInstructItem);
        clearAiExtraState(reasonForwardItem, textForwardItem);
        clearAiExtraState(reasonAffairItem, arrangementAffairItem);
        clearAiExtraState(conclusionItem);
    }

    public final void resetOptionalExtraShown() {
        resetExtraShown(reasonReleaseItem, measureReleaseItem);
        resetExtraShown(adviceApproveItem);
        resetExtraShown(reasonInstructItem, approveTextInstructItem);
        resetExtraShown(reasonForwardItem, textForwardItem);
        resetExtraShown(reasonAffairItem, arrangementAffairItem);
        resetExtraShown(conclusionItem);
    }

    /**
     * 填充数据
     */
    @SuppressLint("NonConstantResourceId")
    public final void fillItemContent(Integer id, String content) {
        // -1 marks "no item". Missing views are skipped, and empty content leaves the existing
        // text untouched.
        if (id == -1) {
            return;
        }

        final CommonDocEditItemView item = requireView().findViewById(id);
        if (null == item) {
            return;
        }

        if (StringUtils.isNotEmpty(content)) {
            item.setEditContent(content);
        }
    }

    /**
     * 将测试弹窗返回的内容填入对应项
     */
    private void applyTestResults(Pair[] results) {
        // The raw Pair entries must hold an Integer view id first and a String second. Each entry
        // fills its item and then hides that item's test display; null entries are skipped.
        if (results != null && results.length > 0) {
            for (Pair result : results) {
                if (result != null) {
                    final Integer id = (Integer) result.first;
                    fillItemContent(id, (String) result.second);
                    final CommonDocEditItemView item = requireView().findViewById(id);
                    if (item != null) {
                        item.setTestState(CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE);
                    }
                }
            }
        }
    }

    /**
     * 生成内容
     */
    public final void generateContent() {
        // textsKey holds the title and the current type's main field, which is not substituted.
        // textsValue holds the optional fields with 无 for blanks, in the order master, sender,
        // then the type's own fields. For example, type 1 with only the reason filled gives values
        // 无, 无, reason, 无, 无. extras receives the same values under the field names that
        // restoreParams reads back.
        Analytics.trackEventWithProperty("str_event_notification_gen_content", R.string.str_event_notification_gen_content,
                "1.0.0", notificationType);

        final ExtraParams extras = new ExtraParams();

        String templateType = "";
        String[] textsKey = null;
        String[] textsValue = null;

        if (!StringUtils.isEmpty(notificationType)) {
            final String title = titleItem.getEditContent();

            if (notificationType.equals(getStringSafe(R.string.str_notification_type1))) {
                //发布
                final String abstr = abstractReleaseItem.getEditContent();
                final String master = masterItem.getEditContent();
                final String sender = senderItem.getEditContent();
                final String reason = reasonReleaseItem.getEditContent();
                final String measure = measureReleaseItem.getEditContent();
                final String conclusion = conclusionItem.getEditContent();
                final String masterTemp = master.isEmpty() ? "无" : master;
                final String senderTemp = sender.isEmpty() ? "无" : sender;
                final String reasonTemp = reason.isEmpty() ? "无" : reason;
                final String measureTemp = measure.isEmpty() ? "无" : measure;
                final String conclusionTemp = conclusion.isEmpty() ? "无" : conclusion;

                textsKey = new String[]{title, abstr};
                textsValue = new String[]{masterTemp, senderTemp, reasonTemp, measureTemp,
                        conclusionTemp};
                templateType = "1";
                
                extras.title = title;
                extras.content = abstr;
                extras.delivery = masterTemp;
                extras.organization = senderTemp;
                extras.reason = reasonTemp;
                extras.measure = measureTemp;
                extras.conclusion = conclusionTemp;

            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type2))) {
                //批准
                final String measure = measureApproveItem.getEditContent();
                final String master = masterItem.getEditContent();
                final String sender = senderItem.getEditContent();
                final String consent = adviceApproveItem.getEditContent();
                final String masterTemp = master.isEmpty() ? "无" : master;
                final String senderTemp = sender.isEmpty() ? "无" : sender;
                final String consentTemp = consent.isEmpty() ? "无" : consent;
                textsKey = new String[]{title, measure};
                textsValue = new String[]{masterTemp, senderTemp, consentTemp};
                templateType = "2";

                extras.title = title;
                extras.measure = measure;
                extras.delivery = masterTemp;
                extras.organization = senderTemp;
                extras.option = consentTemp;
                
            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type3))) {
                //批示
                final String abstr = abstractInstructItem.getEditContent();
                final String master = masterItem.getEditContent();
                final String sender = senderItem.getEditContent();
                final String reason = reasonInstructItem.getEditContent();
                final String text = approveTextInstructItem.getEditContent();
                final String conclusion = conclusionItem.getEditContent();
                final String masterTemp = master.isEmpty() ? "无" : master;
                final String senderTemp = sender.isEmpty() ? "无" : sender;
                final String reasonTemp = reason.isEmpty() ? "无" : reason;
                final String textTemp = text.isEmpty() ? "无" : text;
                final String conclusionTemp = conclusion.isEmpty() ? "无" : conclusion;
                textsKey = new String[]{title, abstr};
                textsValue = new String[]{masterTemp, senderTemp, reasonTemp, textTemp,
                        conclusionTemp};
                templateType = "3";

                extras.title = title;
                extras.option = abstr;
                extras.delivery = masterTemp;
                extras.organization = senderTemp;
                extras.reason = reasonTemp;
                extras.instruction = textTemp;
                extras.conclusion = conclusionTemp;


            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type4))) {
                //转发
                final String measure = measureForwardItem.getEditContent();
                final String master = masterItem.getEditContent();
                final String sender = senderItem.getEditContent();
                final String reason = reasonForwardItem.getEditContent();
                final String text = textForwardItem.getEditContent();
                final String masterTemp = master.isEmpty() ? "无" : master;
                final String senderTemp = sender.isEmpty() ? "无" : sender;
                final String reasonTemp = reason.isEmpty() ? "无" : reason;
                final String textTemp = text.isEmpty() ? "无" : text;
                textsKey = new String[]{title, measure};
                textsValue = new String[]{masterTemp, senderTemp, reasonTemp, textTemp};
                templateType = "4";

                extras.title = title;
                extras.measure = measure;
                extras.delivery = masterTemp;
                extras.organization = senderTemp;
                extras.reason = reasonTemp;
                extras.content = textTemp;

            } else if (notificationType.equals(getStringSafe(R.string.str_notification_type5))) {
                //事务
                final String abstr = abstractAffairItem.getEditContent();
                final String master = masterItem.getEditContent();
                final String sender = senderItem.getEditContent();
                final String reason = reasonAffairItem.getEditContent();
                final String text = arrangementAffairItem.getEditContent();
                final String conclusion = conclusionItem.getEditContent();
                final String masterTemp = master.isEmpty() ? "无" : master;
                final String senderTemp = sender.isEmpty() ? "无" : sender;
                final String reasonTemp = reason.isEmpty() ? "无" : reason;
                final String textTemp = text.isEmpty() ? "无" : text;
                final String conclusionTemp = conclusion.isEmpty() ? "无" : conclusion;
                textsKey = new String[]{title, abstr};
                textsValue = new String[]{masterTemp, senderTemp, reasonTemp, textTemp,
                        conclusionTemp};
                templateType = "5";

                extras.title = title;
                extras.content = abstr;
                extras.delivery = masterTemp;
                extras.organization = senderTemp;
                extras.reason = reasonTemp;
                extras.measure = textTemp;
                extras.conclusion = conclusionTemp;
            }
        }

        if (textsKey == null) {
            return;
        }

        // An empty title or main field is dropped from the keys. The values are all non-empty
        // after the 无 substitution, so the value filter keeps every entry.
        final String[] filterKeys = Arrays.stream(textsKey).filter(NotificationDocFragment::hasText).
                toArray(NotificationDocFragment::newTextArray);

        final String[] filterValues = Arrays.stream(textsValue).
                filter(NotificationDocFragment::hasValue).toArray(NotificationDocFragment::newValueArray);
        final String[] keys = filterKeys;
        final String[] values = filterValues;
        final ExtraParams params = extras;

        // Pending AI requests are cancelled before leaving for the preview, so late results do not
        // change the items.
        resetAllItems();

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final String templateTypeTemp = templateType;
        // The activity is read before the asynchronous createDoc call and captured by the
        // callback. The callback receives the created document id and passes it on to the preview.
        createDoc(extras.title,fid -> {
            openContentPreview(keys,values,params,templateTypeTemp,"3", activity, fid);
        });
    }

    /**
     * 打开生成内容页面
     */
    private void openContentPreview(String[] keys, String[] values, ExtraParams params, String subTopic,
                                    String topic, FragmentActivity activity, String fid) {
        // Keys, values and params travel through the ParamsContentBinder singleton, not the
        // intent. The bundle carries only the page title, sub_topic (the type number), topic "3"
        // and fid.
        Intent intent = new Intent(requireContext(), ShowContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getStringSafe(R.string.str_notification));
        ParamsContentBinder.getInstance().bindParams(keys, values, params);
        bundle.putString("sub_topic", subTopic);
        bundle.putString("topic", topic);
        bundle.putString("fid", fid);
        intent.putExtras(bundle);
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    /**
     * Cancels both pending topic and sub-topic requests when usageViewModel exists, then hides the
     * test display on the five main items.
     */
    public final void resetAllItems() {
        // 取消未完成的请求
        if (usageViewModel != null) {
            usageViewModel.cancelPendingTopicRequests();
            usageViewModel.cancelPendingSubTopicRequests();
        }

        //重置AI扩写状态
        resetAiStates(abstractReleaseItem, measureApproveItem, abstractInstructItem,
                measureForwardItem, abstractAffairItem);
    }

    /**
     * 重置AI扩写/AI测试状态
     */
    public final void resetAiStates(CommonDocEditItemView... items) {
        // Null items are skipped, so callers can pass every main item whether or not it was bound.
        for (CommonDocEditItemView item : items) {
            if (null == item) {
                continue;
            }
            item.setTestState(CommonDocEditItemView.TestState.AI_TEST_SHOW_NONE);
        }
    }

    /**
     * hasValue and hasText are the stream filters in generateContent; both keep strings with at
     * least one character. newValueArray and newTextArray are the array constructors for toArray.
     */
    public static boolean hasValue(String text) {
        return text.length() > 0;
    }

    public static String[] newValueArray(int x) {
        return new String[x];
    }

    public static boolean hasText(String text) {
        return text.length() > 0;
    }

    public static String[] newTextArray(int x) {
        return new String[x];
    }

    /**
     * Handles only the back button id and returns false for other toolbar views. In base mode it
     * records an exit and delegates to the activity's back handling. In supplementary mode it
     * returns to the base page.
     */
    private boolean onToolbarBack(CreateDocActivity activity, View view) {
        if (view.getId() == R.id.btn_bar_back) {
            final Boolean state = modeState.getValue();
            if (state) {
                Analytics.trackEventWithProperty("str_event_notification_exit", R.string.str_event_notification_exit, "1.0.0", notificationType);
                activity.onBackPressed();
            } else {
                Analytics.trackEventWithProperty("str_event_notification_extra_back", R.string.str_event_notification_extra_back, "1.0.0", notificationType);
                modeState.setValue(true);
            }
            return true;
        }
        return false;
    }

    /**
     * An item counts as empty when it is null, not VISIBLE, or has empty text. Items of other
     * types are therefore always empty here.
     */
    public final boolean isItemEmpty(CommonDocEditItemView item) {
        return null == item || item.getVisibility() != View.VISIBLE || StringUtils.isEmpty(item.getEditContent());
    }

    /**
     * 打开测试弹窗
     */
    public final void openTestDialog(CommonDocEditItemView item) {
        // Needs an exact cache key built from the current type, this item's id and its current
        // text. For example, type T, id 42 and text "abc" give "T_42_abc". The loop stops at the
        // first match and keeps it only if its key string is non-empty, so the dialog arrays hold
        // at most one entry. No match, or an empty cache, means no dialog.
        if (null == item) {
            return;
        }

        final int itemId = item.getId();
        if (cachedPairs.isEmpty()) {
            return;
        }

        List<Pair<Pair<Integer, String>, Pair<String, String>>> list = new ArrayList<>();
        final String[] cachedKeys = cachedPairs.keySet().toArray(new String[0]);

        final String value = item.getEditContent();
        final int id = item.getId();
        for (String key : cachedKeys) {
            if (key.equals(notificationType + "_" + id + "_" + value)) {
                final Pair<Pair<Integer, String>, Pair<String, String>> result = cachedPairs.get(key);
                if (null != result && StringUtils.isNotEmpty(result.first.second)) {
                    list.add(result);
                }
                break;
            }
        }

        if (list.isEmpty()) {
            return;
        }

        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        int[] ids = new int[list.size()];
        String[] texts = new String[list.size()];
        String[] keys = new String[list.size()];

        for (int i = list.size() - 1; i >= 0; i--) {
            final Pair<Pair<Integer, String>, Pair<String, String>> entry = list.get(i);
            final Pair<Integer, String> first = entry.first;
            final Pair<String, String> second = entry.second;
            ids[i] = first.first;
            keys[i] = first.second;
            texts[i] = second.second;
        }

        // The dialog gets the type, the ids, texts and keys, and the id of the clicked item. Its
        // results are written back to the form by applyTestResults.
        final AiTestDialog dialog = AiTestDialog.newInstance(notificationType, ids, texts, keys, itemId);
        dialog.show(ft, "fragment_create_ai_test_show");
        dialog.setResultListener(this::applyTestResults);
    }

    /**
     * 获取要素名称
     */
    @SuppressLint("NonConstantResourceId")
    public final Pair<String, String> getItemElementName(int id) {
        // Maps main item ids to a Chinese display name and a server key. The approve and forward
        // measure items share execution_requirements, release and instruct share a display name
        // but have different keys, and every other id returns null.
        String element = "";
        String targetElement = "";
        switch (id) {
            case R.id.dev_notification_abstract_release:
                element = "通知内容";
                targetElement = "published_content";
                break;
            case R.id.dev_notification_measure_approve:
            case R.id.dev_notification_measure_forward:
                element = "执行要求";
                targetElement = "execution_requirements";
                break;
            case R.id.dev_notification_abstract_instruct:
                element = "通知内容";
                targetElement = "notification_items";
                break;
            case R.id.dev_notification_abstract_affair:
                element = "工作内容";
                targetElement = "work_content";
                break;
            default:
                return null;
        }

        return new Pair<>(element, targetElement);
    }

}
