/*
 * Drives the form for creating a notification document, in two modes held in
 * mRequestViewBoLiveData: a request form and an AI-assisted edit panel. Picking one of five type
 * radio buttons sets notificationTypeCheck, and processNotificationType shows only that type's
 * fields. onClick re-checks the required fields after edits to enable the generate button.
 * Generating reads the visible fields into ExtraParams and opens ShowContentActivity. An AI change
 * on a single field records the field id in notificationExtra, sends a request through
 * SparkViewModel, and the result observer writes the returned strings back into the matching
 * fields.
 */
package com.iflytek.sparkdoc.home.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamNotificationAndInvite;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.AiGenLoadingView;
import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;
import com.iflytek.sparkdoc.home.views.CommonDocSelectItemView;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;
import com.iflytek.sparkdoc.viewmodels.LoginViewModel;
import com.iflytek.sparkdoc.viewmodels.SparkViewModel;
import com.iflytek.sparkdoc.views.drawables.TriangleBackgroundDrawable;

import java.util.Arrays;

import o1.m_2;

public class CreateDocNotificationFragment extends BaseFragment {
    private LinearLayout llGenContainer;
    /**
     * Two groups hold the five type buttons between them; checkedChangeListener clears the other
     * group so that only one type is checked across both.
     */
    private RadioGroup rgNotification1, rgNotification2;

    /**
     * Panel shown when mRequestViewBoLiveData is false; its AI help and change controls are looked
     * up inside it by otherView.
     */
    private View ilContainer;
    private TextView tvGen, tvEditParam, tvOtherAiHelp;
    private FsOptViewModel mFsOptViewModel;
    private SparkViewModel mSparkViewModel;
    private LoginViewModel mLoginViewModel;
    public MutableLiveData<Boolean> mRequestViewBoLiveData = new MutableLiveData<>(true);// true为切换请求参数，为false 切换ai 生成修改
    /**
     * Panel shown when mRequestViewBoLiveData is true; the observer swaps it with ilContainer.
     */
    private ConstraintLayout clContainer;
    private AiGenLoadingView llAiGenLoading;
    private LinearLayout llOtherAiChange, llContainer;
    private View placeholderView;
    private View rootView;
    private TextView tvOtherAiChange;
    private boolean otherAiChangeBo = false;//判断ai生成是否显示，修改按钮
    /**
     * Title, delivery (master) and sender fields are shared by every type; the rest belong to one
     * type each, named by their suffix (Release, Approve, Instruct, Forward, Affair), and stay
     * hidden unless that type is checked, while the conclusion field is shown for types 1, 3 and
     * 5.
     */
    private CommonDocEditItemView devNotificationTitle, devNotificationAbstractRelease, devNotificationReasonRelease, devNotificationMeasureRelease, devNotificationMeasureApprove, devNotificationAdivceApprove, devNotificationAbstractInstruct,
            devNotificationReasonInstruct, devNotificationApproveInstruct, devNotificationMeasureForward,
            devNotificationReasonForward, devNotificationTextForward, devNotificationAbstractAffiar, devNotificationReasonAffair, devNotificationArrangementAffair,
            devNotificationMaster, devNotificationSender, devNotificationConclusion;


    /**
     * Called from onDestroy; null entries are skipped, so fields missing from the layout cause no
     * error.
     */
    private void clearCommonDocEditItemView(CommonDocEditItemView... commonDocEditItemViews) {
        for (CommonDocEditItemView commonDocEditItemView : commonDocEditItemViews) {
            if (commonDocEditItemView != null) {
                commonDocEditItemView.onClear();
            }
        }
    }

    /**
     * Null entries are skipped, which lets processAiResults pass null placeholders in the same
     * positions used by insertAiContent.
     */
    private void commonDocEditItemViewEnableAiChange(boolean bo, CommonDocEditItemView... commonDocEditItemViews) {
        for (CommonDocEditItemView commonDocEditItemView : commonDocEditItemViews) {
            if (commonDocEditItemView != null) {
                commonDocEditItemView.enableAiChange(bo);
            }
        }
    }

    /**
     * Runs in the login callback before an AI request starts, so the help and change controls stay
     * inactive until resetAiOtherView or enableOtherChange turns them back on.
     */
    private void disableOtherView() {
        tvOtherAiHelp.setEnabled(false);
        llOtherAiChange.setEnabled(false);
        tvOtherAiChange.setEnabled(false);
    }

    /**
     * Runs before opening the result screen and whenever the AI panel is reset; b() is called only
     * when the view model and its mDisposable exist and a() returns false.
     */
    private void disposableRetrofit() {
        if (mSparkViewModel != null && mSparkViewModel.mDisposable != null && !mSparkViewModel.mDisposable.a()) {
            mSparkViewModel.mDisposable.b();
        }
    }

    private void enableGenBtn(boolean isNext) {
        if (tvGen != null) {
            tvGen.setEnabled(isNext);
        }
    }

    /**
     * The help text is made INVISIBLE rather than GONE, so it keeps its space while the change
     * container takes its place.
     */
    private void enableOtherChange() {
        tvOtherAiHelp.setVisibility(View.INVISIBLE);
        setVisibleViews(llOtherAiChange);
        llOtherAiChange.setEnabled(true);
        tvOtherAiChange.setEnabled(true);
    }


    /**
     * The arguments bundle is empty; onCreate reads it but uses nothing from it.
     */
    public static CreateDocNotificationFragment newInstance() {
        Bundle args = new Bundle();

        CreateDocNotificationFragment fragment = new CreateDocNotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the label text of the checked type button and is compared with the
     * str_notification_type1..5 strings; this literal start value is what onViewCreated passes to
     * processNotificationType before any button is checked.
     */
    private String notificationTypeCheck = "发布类";
    /**
     * View id of the field whose AI change is in progress, or -1 when none; processAiResults uses
     * it to choose which fields get the result, and resetHelpOrChange puts it back to -1.
     */
    private int notificationExtra = -1;

    /**
     * createType is fixed at 3 and both topic strings go through Integer.parseInt, so they must be
     * decimal strings; an empty sub_topic, left when no type string matches, throws
     * NumberFormatException.
     */
    private RequestParamNotificationAndInvite obtainrequestParamNotificationAndInviteExtraParams(ExtraParams extraParams, String topic, String sub_topic) {
        RequestParamNotificationAndInvite requestParamNotificationAndInvite = new RequestParamNotificationAndInvite();
        requestParamNotificationAndInvite.title = extraParams.title;
        requestParamNotificationAndInvite.createType = 3;
        requestParamNotificationAndInvite.topicType = Integer.parseInt(topic);
        requestParamNotificationAndInvite.subTopicType = Integer.parseInt(sub_topic);
        requestParamNotificationAndInvite.extraParams = extraParams;
        return requestParamNotificationAndInvite;
    }

    private int getPlacehHeight(String checkType) {
        DisplayMetrics dm = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int contentHeight = dm.heightPixels - Utils.dp2px(140);
        int height = contentHeight;
        if (checkType.equals(getString(R.string.str_notification_type1))) {
            height = height - Utils.dp2px(574);
        } else if (checkType.equals(getString(R.string.str_notification_type2))) {
            height = height - Utils.dp2px(354);
        } else if (checkType.equals(getString(R.string.str_notification_type3))) {
            height = height - Utils.dp2px(554);
        } else if (checkType.equals(getString(R.string.str_notification_type4))) {
            height = height - Utils.dp2px(454);
        } else {
            height = height - Utils.dp2px(554);
        }
        logDebug("getPlacehHeight", height + "", contentHeight + "");
        return height;
    }

    /**
     * Reads the fields of the checked type into two arrays and an ExtraParams, then opens
     * ShowContentActivity; when notificationTypeCheck matches none of the five type strings,
     * params stays null and nothing is opened.
     */
    private void genFullContent() {
        ExtraParams extraParams = new ExtraParams();

        // params carries the title and the type's main field; params1 carries delivery,
        // organization and the type's remaining fields, in that order.
        String[] params = null;
        String[] params1 = null;

        String title = "";
        // Notifications always use topic "3"; sub_topic is set to "1" through "5" by the branch
        // that matches the checked type.
        String topic = "3";
        String sub_topic = "";
        String content = "";
        String delivery = "";//主送机关
        String organization = "";//签发机关
        String reason = "";
        String measure = "";
        String conclusion = "";
        String approvalOpinions = "";//意见
        String approvalContent = "";//批复内容
        String arrangement = "";//安排
        String forwardReason = "";
        String forwardContent = "";
        if (!StringUtils.isEmpty(notificationTypeCheck)) {
            title = devNotificationTitle.getEditContent();
            if (notificationTypeCheck.equals(getString(R.string.str_notification_type1))) {
                content = devNotificationAbstractRelease.getEditContent();
                delivery = devNotificationMaster.getEditContent();
                organization = devNotificationSender.getEditContent();
                reason = devNotificationReasonRelease.getEditContent();
                measure = devNotificationMeasureRelease.getEditContent();
                conclusion = devNotificationConclusion.getEditContent();
                sub_topic = "1";
                // Types 1, 3 and 5 send the abstract field as content, while types 2 and 4 send a
                // measure field in the second slot instead.
                params = new String[]{title, content};
                params1 = new String[]{delivery, organization, reason, measure, conclusion};
                extraParams.title = title;
                extraParams.content = content;
                extraParams.delivery = delivery;
                extraParams.organization = organization;
                extraParams.reason = reason;
                extraParams.measure = measure;
                extraParams.conclusion = conclusion;
            } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type2))) {
                measure = devNotificationMeasureApprove.getEditContent();
                delivery = devNotificationMaster.getEditContent();
                organization = devNotificationSender.getEditContent();
                approvalOpinions = devNotificationAdivceApprove.getEditContent();
                sub_topic = "2";
                params = new String[]{title, measure};
                params1 = new String[]{delivery, organization, approvalOpinions};
                extraParams.title = title;
                extraParams.measure = measure;
                extraParams.delivery = delivery;
                extraParams.organization = organization;
                extraParams.approvalOpinions = approvalOpinions;
            } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type3))) {
                content = devNotificationAbstractInstruct.getEditContent();
                delivery = devNotificationMaster.getEditContent();
                organization = devNotificationSender.getEditContent();
                reason = devNotificationReasonInstruct.getEditContent();
                approvalContent = devNotificationApproveInstruct.getEditContent();
                conclusion = devNotificationConclusion.getEditContent();
                sub_topic = "3";
                params = new String[]{title, content};
                params1 = new String[]{delivery, organization, reason, approvalContent, conclusion};
                extraParams.title = title;
                extraParams.content = content;
                extraParams.delivery = delivery;
                extraParams.organization = organization;
                extraParams.reason = reason;
                extraParams.approvalContent = approvalContent;
                extraParams.conclusion = conclusion;
            } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type4))) {
                measure = devNotificationMeasureForward.getEditContent();
                delivery = devNotificationMaster.getEditContent();
                organization = devNotificationSender.getEditContent();
                forwardReason = devNotificationReasonForward.getEditContent();
                forwardContent = devNotificationTextForward.getEditContent();
                sub_topic = "4";
                params = new String[]{title, measure};
                params1 = new String[]{delivery, organization, forwardReason, forwardContent};
                extraParams.title = title;
                extraParams.measure = measure;
                extraParams.delivery = delivery;
                extraParams.organization = organization;
                extraParams.forwardReason = forwardReason;
                extraParams.forwardContent = forwardContent;
            } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type5))) {
                content = devNotificationAbstractAffiar.getEditContent();
                delivery = devNotificationMaster.getEditContent();
                organization = devNotificationSender.getEditContent();
                reason = devNotificationReasonAffair.getEditContent();
                arrangement = devNotificationArrangementAffair.getEditContent();
                conclusion = devNotificationConclusion.getEditContent();
                sub_topic = "5";
                params = new String[]{title, content};
                params1 = new String[]{delivery, organization, reason, arrangement, conclusion};
                extraParams.title = title;
                extraParams.content = content;
                extraParams.delivery = delivery;
                extraParams.organization = organization;
                extraParams.reason = reason;
                extraParams.arrangement = arrangement;
                extraParams.conclusion = conclusion;
            }
        }
        // Empty strings are dropped from both arrays, so a skipped optional field leaves no gap:
        // for type 2 with title "A", measure "B", delivery "", organization "C" and opinions "",
        // params becomes {"A","B"} and params1 becomes {"C"}.
        if (params != null) {

            params = Arrays.stream(params).filter(p -> p.length() > 0).toArray(String[]::new);
            params1 = Arrays.stream(params1).filter(p -> p.length() > 0).toArray(String[]::new);
            // Any AI field request still tracked by the view model is handled here before leaving
            // for the result screen.
            disposableRetrofit();
            Intent intent = new Intent(requireContext(), ShowContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.str_notification));
            bundle.putStringArray("params", params);
            bundle.putStringArray("params1", params1);
            bundle.putString("sub_topic", sub_topic);
            bundle.putString("topic", topic);
            // ExtraParams travels as a Serializable extra, keeping the unfiltered field values
            // next to the filtered arrays.
            bundle.putSerializable("extra_params", extraParams);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * Position i of params goes to position i of the views; null views and empty strings are
     * skipped, so an existing text is kept when the AI returns nothing for it. params needs at
     * least as many entries as views are passed, or params[i] throws
     * ArrayIndexOutOfBoundsException.
     */
    private void insertAiContent(String[] params, CommonDocEditItemView... contentCommonDocEditItemViews) {
        for (int i = 0; i < contentCommonDocEditItemViews.length; i++) {
            CommonDocEditItemView itemView = contentCommonDocEditItemViews[i];
            if (itemView != null) {
                if (StringUtils.isNotEmpty(params[i])) {
                    itemView.setEditContent(params[i]);
                }
            }
        }
    }

    /**
     * A field counts as empty when it is missing, hidden or blank, so the hidden fields of the
     * other types always count as empty in the checks in onClick.
     */
    private boolean hasEmpty(CommonDocEditItemView commonDocEditItemView) {
        return commonDocEditItemView == null || commonDocEditItemView.getVisibility() != View.VISIBLE || StringUtils.isEmpty(commonDocEditItemView.getEditContent());
    }

    private void notificationTypeView(View view) {
        rgNotification1 = view.findViewById(R.id.rg_notification_1);
        rgNotification2 = view.findViewById(R.id.rg_notification_2);
        setOnCheckListener(view.findViewById(R.id.rb_notification_type1), view.findViewById(R.id.rb_notification_type2), view.findViewById(R.id.rb_notification_type3), view.findViewById(R.id.rb_notification_type4), view.findViewById(R.id.rb_notification_type5));
    }

    /**
     * Central handler for view clicks, field edits and the synthetic id -1 posted after a type
     * change.
     */
    @SuppressLint("NonConstantResourceId")
    private void onClick(int id) {
        switch (id) {
            // The title and the five main fields route here through setOnItemEditListener, so each
            // edit re-checks whether generating is allowed.
            case R.id.dev_notification_title:
            case R.id.dev_notification_abstract_affair:
            case R.id.dev_notification_abstract_instruct:
            case R.id.dev_notification_measure_forward:
            case R.id.dev_notification_measure_approve:
            case R.id.dev_notification_abstract_release:
            case -1:
                // Without a checked type, an edit gives a hint toast and stops; id -1 comes only
                // after a type is checked, so it skips this hint.
                if ((StringUtils.isEmpty(notificationTypeCheck)) && (id != -1)) {
                    ToastUtils.show(getString(R.string.str_notification_type_tip));
                    return;
                }
                // Changing type drops any earlier AI result: otherAiChangeBo goes false and the
                // panel returns to the help state.
                if (id == -1) {
                    otherAiChangeBo = false;
                    resetAiOtherView();
                }
                // Generating is allowed only when the title is filled, a type is checked and at
                // least one of the five main fields is visible and filled. Since only the checked
                // type's main field is visible, e.g. type 2 with title and the approve-measure
                // field filled gives true, while a blank title gives false.
                enableGenBtn(StringUtils.isEmpty(devNotificationTitle.getEditContent()) || ((hasEmpty(devNotificationAbstractRelease) && hasEmpty(devNotificationMeasureApprove) && hasEmpty(devNotificationMeasureForward)) && hasEmpty(devNotificationAbstractAffiar) && hasEmpty(devNotificationAbstractInstruct)) || StringUtils.isEmpty(notificationTypeCheck) ? false : true);
                break;
            case R.id.tv_common_gen:
                // Closing the keyboard first lets the edit text settle before the fields are read.
                View currentGenFocus = requireActivity().getCurrentFocus();
                if (currentGenFocus instanceof EditText) {
                    currentGenFocus.clearFocus();
                    hideSoftInput();
                }
                // When in the AI panel, its controls and any pending field request are reset
                // before leaving.
                if (!mRequestViewBoLiveData.getValue()) {
                    resetAiOtherView();
                    resetHelpOrChange();
                }
                // genFullContent runs only through the login callback, with a 100 ms delay after
                // it.
                UserManager.get().jumpLoginActivity(requireActivity(), () -> {
                    postDelayed(() -> {
                        genFullContent();
                    }, 100);
                });
                break;
            case R.id.ll_doc_edit_container:
                // Same rule as the generate button: title, checked type, and a visible filled main
                // field.
                boolean isNext = (StringUtils.isEmpty(devNotificationTitle.getEditContent())) || ((hasEmpty(devNotificationAbstractRelease) && hasEmpty(devNotificationMeasureApprove) && hasEmpty(devNotificationMeasureForward)) && hasEmpty(devNotificationAbstractAffiar) && hasEmpty(devNotificationAbstractInstruct)) || StringUtils.isEmpty(notificationTypeCheck) ? false : true;
                View currentEdit = getActivity().getCurrentFocus();
                if (currentEdit instanceof EditText) {
                    currentEdit.clearFocus();
                    hideSoftInput();
                }
                // Switching modes is done only through the LiveData; its observer swaps the panels
                // and resets the AI controls.
                if (isNext) {
                    Boolean value = mRequestViewBoLiveData.getValue();
                    mRequestViewBoLiveData.setValue(!value);
                } else {
                    ToastUtils.show(getString(R.string.str_require_info_tip));
                }
                break;
            case R.id.ll_other_ai_change_container:
            case R.id.tv_other_ai_help:
                // Both the help text and the change container start the same AI request; which
                // fields get the result depends on notificationExtra.
                requestAiGenExtraParams();
                break;
            case R.id.tv_notification_title_pre:
                if (devNotificationTitle != null) {
                    TextView tvPre = rootView.findViewById(R.id.tv_notification_title_pre);
                    // Every "X" is removed from the prefix label's text before it becomes the
                    // title.
                    String preTitle = tvPre.getText().toString().replace("X", "");
                    devNotificationTitle.setEditContent(preTitle);
                    devNotificationTitle.requireEditFocus();
                    // The cursor goes to offset 2 of the new title; m_2::k is posted 200 ms later,
                    // once focus has been requested.
                    devNotificationTitle.setEditSelection(2);
                    postDelayed(m_2::k, 200);
                }
                break;
        }
    }

    /**
     * Views are looked up inside the AI panel rather than the whole layout.
     */
    private void otherView(View view) {
        tvOtherAiHelp = view.findViewById(R.id.tv_other_ai_help);
        llOtherAiChange = view.findViewById(R.id.ll_other_ai_change_container);
        tvOtherAiChange = view.findViewById(R.id.tv_ai_ohter_change);
        llAiGenLoading = view.findViewById(R.id.ll_ai_gen_loading);
        setViewClick(tvOtherAiHelp, llOtherAiChange);
    }

    /**
     * One listener for every clickable view; it passes the view id to onClick.
     */
    private final View.OnClickListener viewClick = view -> onClick(view.getId());

    /**
     * Builds the AI request from the title, delivery, organization and the checked type's main
     * field only; the reply comes through getGenNotificationResult, which is observed in onCreate.
     */
    private void processAiHelpOrChange() {
        // The loading animation starts before the type check, and the observer or
        // resetHelpOrChange stops it.
        llAiGenLoading.startAnimation();
        String topic = "3";
        String sub_topic = "";
        if (StringUtils.isEmpty(notificationTypeCheck))
            return;
        ExtraParams extraParams = new ExtraParams();
        String title = devNotificationTitle.getEditContent();
        String delivery = devNotificationMaster.getEditContent();
        String organization = devNotificationSender.getEditContent();
        extraParams.title = title;
        extraParams.delivery = delivery;
        extraParams.organization = organization;
        // Types 1, 3 and 5 put the main field into content; types 2 and 4 put it into measure,
        // matching genFullContent.
        if (notificationTypeCheck.equals(getString(R.string.str_notification_type1))) {
            String content = devNotificationAbstractRelease.getEditContent();
            extraParams.content = content;
            sub_topic = "1";
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type2))) {
            String measure = devNotificationMeasureApprove.getEditContent();
            extraParams.measure = measure;
            sub_topic = "2";
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type3))) {
            String content = devNotificationAbstractInstruct.getEditContent();
            extraParams.content = content;
            sub_topic = "3";
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type4))) {
            String measure = devNotificationMeasureForward.getEditContent();
            extraParams.measure = measure;
            sub_topic = "4";
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type5))) {
            String content = devNotificationAbstractAffiar.getEditContent();
            extraParams.content = content;
            sub_topic = "5";
        }
        RequestParamNotificationAndInvite requestParamInvite = obtainrequestParamNotificationAndInviteExtraParams(extraParams, topic, sub_topic);
        mSparkViewModel.genExtraParamsNotification(requestParamInvite);
    }

    /**
     * Puts AI results into the fields of the checked type; notificationExtra picks one target
     * field, and any other value fills all of that type's AI fields. The null placeholders keep
     * each field at a fixed index: for type 1, values[0] goes to reason, values[1] to measure,
     * values[2] to conclusion, so a measure-only request uses values[1].
     */
    private void processAiResults(String[] values, String notificationTypeCheck) {
        if (StringUtils.isEmpty(notificationTypeCheck)) {
            return;
        }
        if (notificationTypeCheck.equals(getString(R.string.str_notification_type1))) {
            if (notificationExtra == R.id.dev_notification_measure_release) {
                commonDocEditItemViewEnableAiChange(true, null, devNotificationMeasureRelease, null);
                insertAiContent(values, null, devNotificationMeasureRelease, null);
            } else if (notificationExtra == R.id.dev_notification_reason_release) {
                commonDocEditItemViewEnableAiChange(true, devNotificationReasonRelease, null, null);
                insertAiContent(values, devNotificationReasonRelease, null, null);
            } else if (notificationExtra == R.id.dev_notification_conclusion) {
                commonDocEditItemViewEnableAiChange(true, null, null, devNotificationConclusion);
                insertAiContent(values, null, null, devNotificationConclusion);
            } else {
                commonDocEditItemViewEnableAiChange(true, devNotificationReasonRelease, devNotificationMeasureRelease, devNotificationConclusion);
                insertAiContent(values, devNotificationReasonRelease, devNotificationMeasureRelease, devNotificationConclusion);
            }

        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type2))) {
            // Type 2 has a single AI field, so values[0] goes to the opinion field.
            if (notificationExtra == R.id.dev_notification_advice_approve) {
                insertAiContent(values, devNotificationAdivceApprove);
                commonDocEditItemViewEnableAiChange(true, devNotificationAdivceApprove);
            } else {
                insertAiContent(values, devNotificationAdivceApprove);
                commonDocEditItemViewEnableAiChange(true, devNotificationAdivceApprove);
            }
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type3))) {
            if (notificationExtra == R.id.dev_notification_reason_instruct) {
                commonDocEditItemViewEnableAiChange(true, devNotificationReasonInstruct, null, null);
                insertAiContent(values, devNotificationReasonInstruct, null, null);
            } else if (notificationExtra == R.id.dev_notification_approvetext_instruct) {
                commonDocEditItemViewEnableAiChange(true, null, devNotificationApproveInstruct, null);
                insertAiContent(values, null, devNotificationApproveInstruct, null);
            } else if (notificationExtra == R.id.dev_notification_conclusion) {
                commonDocEditItemViewEnableAiChange(true, null, null, devNotificationConclusion);
                insertAiContent(values, null, null, devNotificationConclusion);
            } else {
                commonDocEditItemViewEnableAiChange(true, devNotificationReasonInstruct, devNotificationApproveInstruct, devNotificationConclusion);
                insertAiContent(values, devNotificationReasonInstruct, devNotificationApproveInstruct, devNotificationConclusion);
            }
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type4))) {
            // Type 4 uses two positions: values[0] for the forward reason and values[1] for the
            // forward text.
            if (notificationExtra == R.id.dev_notification_reason_forward) {
                commonDocEditItemViewEnableAiChange(true, devNotificationReasonForward, null);
                insertAiContent(values, devNotificationReasonForward, null);
            } else if (notificationExtra == R.id.dev_notification_text_forward) {
                commonDocEditItemViewEnableAiChange(true, null, devNotificationTextForward);
                insertAiContent(values, null, devNotificationTextForward);
            } else {
                commonDocEditItemViewEnableAiChange(true, devNotificationReasonForward, devNotificationTextForward);
                insertAiContent(values, devNotificationReasonForward, devNotificationTextForward);
            }
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type5))) {
            if (notificationExtra == R.id.dev_notification_reason_affair) {
                commonDocEditItemViewEnableAiChange(true, devNotificationReasonAffair, null, null);
                insertAiContent(values, devNotificationReasonAffair, null, null);
            } else if (notificationExtra == R.id.dev_notification_arrangement_affair) {
                commonDocEditItemViewEnableAiChange(true, null, devNotificationArrangementAffair, null);
                insertAiContent(values, null, devNotificationArrangementAffair, null);
            } else if (notificationExtra == R.id.dev_notification_conclusion) {
                commonDocEditItemViewEnableAiChange(true, null, null, devNotificationConclusion);
                insertAiContent(values, null, null, devNotificationConclusion);
            } else {
                commonDocEditItemViewEnableAiChange(true, devNotificationReasonAffair, devNotificationArrangementAffair, devNotificationConclusion);
                insertAiContent(values, devNotificationReasonAffair, devNotificationArrangementAffair, devNotificationConclusion);
            }
        }
    }

    /**
     * Hides every type-specific field, then shows those of the given type; title, delivery and
     * sender are never touched here. A label that matches none of the five types leaves all
     * type-specific fields hidden.
     */
    private void processNotificationType(String notificationTypeCheck) {
        setGoneViews(devNotificationConclusion);
        setGoneViews(devNotificationAbstractRelease, devNotificationMeasureRelease, devNotificationReasonRelease);
        setGoneViews(devNotificationMeasureApprove, devNotificationAdivceApprove);
        setGoneViews(devNotificationAbstractInstruct, devNotificationReasonInstruct, devNotificationApproveInstruct);
        setGoneViews(devNotificationMeasureForward, devNotificationReasonForward, devNotificationTextForward);
        setGoneViews(devNotificationAbstractAffiar, devNotificationReasonAffair, devNotificationArrangementAffair);
        if (notificationTypeCheck.equals(getString(R.string.str_notification_type1))) {
            setVisibleViews(devNotificationAbstractRelease, devNotificationMeasureRelease, devNotificationReasonRelease);
            setVisibleViews(devNotificationConclusion);
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type2))) {
            setVisibleViews(devNotificationMeasureApprove, devNotificationAdivceApprove);
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type3))) {
            setVisibleViews(devNotificationAbstractInstruct, devNotificationReasonInstruct, devNotificationApproveInstruct);
            setVisibleViews(devNotificationConclusion);
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type4))) {
            setVisibleViews(devNotificationMeasureForward, devNotificationReasonForward, devNotificationTextForward);
        } else if (notificationTypeCheck.equals(getString(R.string.str_notification_type5))) {
            setVisibleViews(devNotificationAbstractAffiar, devNotificationReasonAffair, devNotificationArrangementAffair);
            setVisibleViews(devNotificationConclusion);
        }
    }

    /**
     * Shared by the panel controls and aiDocChange; the focused edit text is cleared first so the
     * request reads settled text.
     */
    private void requestAiGenExtraParams() {
        View currentFocus = requireActivity().getCurrentFocus();
        if (currentFocus instanceof EditText) {
            currentFocus.clearFocus();
            hideSoftInput();
        }
        // The request runs only through the login callback; the controls are disabled at once and
        // the request follows 100 ms later.
        UserManager.get().jumpLoginActivity(requireActivity(), () -> {
            disableOtherView();
            postDelayed(() -> {
                processAiHelpOrChange();
            }, 100);
        });
    }

    /**
     * Returns the panel to its help state: help text shown and enabled, change container gone,
     * loading stopped.
     */
    private void resetAiOtherView() {
        setVisibleViews(tvOtherAiHelp);
        setGoneViews(llOtherAiChange);
        if (tvOtherAiHelp != null) {
            tvOtherAiHelp.setEnabled(true);
        }
        llAiGenLoading.stopAnimation();
    }

    /**
     * Puts the AI controls back into a resting state, from the mode observer, the generate button
     * and an empty AI result.
     */
    private void resetHelpOrChange() {
        disposableRetrofit();
        llAiGenLoading.stopAnimation();
        // notificationExtra is a view id from aiDocChange; the view is found in the fragment's
        // view and cast, then the id is cleared so a later result fills all of the type's fields.
        if (notificationExtra != -1) {
            View viewById = requireView().findViewById(notificationExtra);
             commonDocEditItemViewEnableAiChange(true, (CommonDocEditItemView) viewById);
            notificationExtra = -1;
        }
        // A successful earlier result keeps the change button; otherwise the help text comes back.
        if (otherAiChangeBo) {
            enableOtherChange();
        } else {
            resetAiOtherView();
        }
    }

    /**
     * Fields given this listener start a single-field AI change through aiDocChange.
     */
    private void setCommonDocEditItemAIDocChange(CommonDocEditItemView... commonDocEditItemViews) {
        for (CommonDocEditItemView commonDocEditItemView : commonDocEditItemViews) {
            if (commonDocEditItemView != null) {
                commonDocEditItemView.setItemOnAIDocChangeListener(aiDocChange);
            }
        }
    }

    private void setCommonDocEditItemAIDocHelp(CommonDocEditItemView... commonDocEditItemViews) {
        for (CommonDocEditItemView commonDocEditItemView : commonDocEditItemViews) {
            if (commonDocEditItemView != null) {
                commonDocEditItemView.setItemOnAIDocHelpListener(aiDocHelp);
            }
        }
    }

    /**
     * Fields given this listener report edits to onClick through viewClick.
     */
    private void setCommonDocEditItemViewClick(CommonDocEditItemView... commonDocEditItemViews) {
        for (CommonDocEditItemView commonDocEditItemView : commonDocEditItemViews) {
            if (commonDocEditItemView != null) {
                commonDocEditItemView.setOnItemEditListener(viewClick);
            }
        }
    }

    private void setCommonDocSelectItemViewClick(CommonDocSelectItemView... commonDocSelectItemViews) {
        for (CommonDocSelectItemView commonDocSelectItemView : commonDocSelectItemViews) {
            if (commonDocSelectItemView != null) {
                commonDocSelectItemView.setOnItemSelectClickListener(viewClick);
            }
        }
    }

    /**
     * One shared listener for all five buttons, since they sit in two separate groups.
     */
    private void setOnCheckListener(RadioButton... radioButtons) {
        for (RadioButton radioButton : radioButtons) {
            if (radioButton != null) {
                radioButton.setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    private void setViewClick(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(viewClick);
            }
        }
    }

    /**
     * Looks up every field in the inflated layout; it must run before any listener setup or
     * visibility change that uses them.
     */
    private void viewNotification(View view) {
        devNotificationTitle = view.findViewById(R.id.dev_notification_title);
        devNotificationAbstractRelease = view.findViewById(R.id.dev_notification_abstract_release);
        devNotificationReasonRelease = view.findViewById(R.id.dev_notification_reason_release);
        devNotificationMeasureRelease = view.findViewById(R.id.dev_notification_measure_release);
        devNotificationAbstractInstruct = view.findViewById(R.id.dev_notification_abstract_instruct);
        devNotificationReasonInstruct = view.findViewById(R.id.dev_notification_reason_instruct);
        devNotificationApproveInstruct = view.findViewById(R.id.dev_notification_approvetext_instruct);
        devNotificationMeasureApprove = view.findViewById(R.id.dev_notification_measure_approve);
        devNotificationAdivceApprove = view.findViewById(R.id.dev_notification_advice_approve);
        devNotificationMeasureForward = view.findViewById(R.id.dev_notification_measure_forward);
        devNotificationReasonForward = view.findViewById(R.id.dev_notification_reason_forward);
        devNotificationTextForward = view.findViewById(R.id.dev_notification_text_forward);
        devNotificationAbstractAffiar = view.findViewById(R.id.dev_notification_abstract_affair);
        devNotificationReasonAffair = view.findViewById(R.id.dev_notification_reason_affair);
        devNotificationArrangementAffair = view.findViewById(R.id.dev_notification_arrangement_affair);
        devNotificationMaster = view.findViewById(R.id.dev_notification_master);

        devNotificationSender = view.findViewById(R.id.dev_notification_sender);

        devNotificationConclusion = view.findViewById(R.id.dev_notification_conclusion);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * In the AI panel a back press returns to the request form and is consumed; in the request
     * form it is left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (!mRequestViewBoLiveData.getValue()) {
            mRequestViewBoLiveData.setValue(true);
            return true;
        }
        return false;
    }

    /**
     * ViewModels are taken from getViewModelProvider(); observers use this fragment as lifecycle
     * owner, so they only deliver while it is started, after onCreateView has set the views they
     * touch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();

        //关联viewModel
        mFsOptViewModel = getViewModelProvider().a(FsOptViewModel.class);
        mSparkViewModel = getViewModelProvider().a(SparkViewModel.class);
        mLoginViewModel = getViewModelProvider().a(LoginViewModel.class);

        //观察title切换
        mRequestViewBoLiveData.observe(this, aBoolean -> {
            // The observer also fires for the initial value true, so the request form and close
            // icon are set when the fragment first starts. getActivity() is cast to
            // CreateDocActivity, so the host must be that activity.
            tvEditParam.setText(aBoolean ? R.string.str_doc_gen_edit_complex : R.string.str_doc_gen_edit_require);
            CreateDocActivity activity = (CreateDocActivity) getActivity();
            if (aBoolean) {
                activity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
                setVisibleViews(clContainer);
                setGoneViews(ilContainer);
            } else {
                activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
                activity.scrollToTop();
                setVisibleViews(ilContainer);
                setGoneViews(clContainer);
            }
            // Any mode change ends an AI request in progress and resets the panel controls.
            resetHelpOrChange();
        });
        // An empty result array is handled as a failure: the controls reset and no field changes.
        mSparkViewModel.getGenNotificationResult().observe(this, strings -> {
            tvOtherAiHelp.setVisibility(View.INVISIBLE);
            llAiGenLoading.stopAnimation();
            if (strings.length > 0) {
                // Set before processAiResults so resetHelpOrChange later keeps the change button
                // visible.
                otherAiChangeBo = true;
                processAiResults(strings, notificationTypeCheck);
                enableOtherChange();
            } else {
                resetHelpOrChange();
            }
            // Cleared after processAiResults has read it, so the next request fills all fields
            // unless another field sets it again.
            notificationExtra = -1;
        });
    }

    /**
     * Clearing the other group keeps one type checked across both groups; that clearing fires this
     * listener again with isChecked false, which only clears again and does not change the type.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        if (rgNotification1 == null && rgNotification2 == null)
            return;
        int checkId = buttonView.getId();
        if (rgNotification1.findViewById(checkId) != null) {
            rgNotification2.clearCheck();
        } else {
            rgNotification1.clearCheck();
        }
        if (isChecked) {
            // The type is the button's label text, and every type check compares it with the
            // str_notification_type strings.
            notificationTypeCheck = ((RadioButton) buttonView).getText().toString();
            processNotificationType(notificationTypeCheck);
            // onClick(-1) is posted 10 ms later so it runs after both groups have settled,
            // resetting the AI panel and re-checking the generate button.
            postDelayed(() -> {
                onClick(-1);
            }, 10);
        }
    };


    /**
     * Inflates the layout, looks up the fields and wires listeners: the title and each main field
     * get edit callbacks, the secondary fields get AI-change callbacks, and the affair abstract
     * also gets the help callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_doc_notification, container, false);
        notificationTypeView(view.findViewById(R.id.il_notification_type_container));
        viewNotification(view);
        setCommonDocEditItemViewClick(devNotificationTitle);
        setCommonDocEditItemAIDocChange(devNotificationConclusion);
        setCommonDocEditItemAIDocChange(devNotificationReasonRelease, devNotificationMeasureRelease);
        setCommonDocEditItemAIDocHelp(devNotificationAbstractAffiar);
        setCommonDocEditItemViewClick(devNotificationAbstractRelease);
        setCommonDocEditItemAIDocChange(devNotificationAdivceApprove);
        setCommonDocEditItemViewClick(devNotificationMeasureApprove);
        setCommonDocEditItemAIDocChange(devNotificationReasonInstruct, devNotificationApproveInstruct);
        setCommonDocEditItemViewClick(devNotificationAbstractInstruct);
        setCommonDocEditItemAIDocChange(devNotificationReasonForward, devNotificationTextForward);
        setCommonDocEditItemViewClick(devNotificationMeasureForward);
        setCommonDocEditItemAIDocChange(devNotificationReasonAffair, devNotificationArrangementAffair);
        setCommonDocEditItemViewClick(devNotificationAbstractAffiar);
        View titlePreView = view.findViewById(R.id.tv_notification_title_pre);
        View containerView = view.findViewById(R.id.ll_doc_edit_container);
        tvEditParam = view.findViewById(R.id.tv_common_edit);
        setViewClick(titlePreView, containerView);
        tvGen = view.findViewById(R.id.tv_common_gen);
        setViewClick(tvGen);
        llGenContainer = view.findViewById(R.id.ll_common_gen_container);
        llContainer = view.findViewById(R.id.ll_notification_container);
        clContainer = view.findViewById(R.id.cl_common_container);
        ilContainer = view.findViewById(R.id.il_other_container);
        // The help and change controls live inside the AI panel, so they are looked up from
        // ilContainer.
        otherView(ilContainer);
        View triangleView = view.findViewById(R.id.triangle_down);
        triangleView.setBackground(new TriangleBackgroundDrawable(requireContext().getColor(R.color.color_primary_gray)));
        placeholderView = view.findViewById(R.id.ll_place);
        // Kept for later lookups in onClick and for the touch listener set in onViewCreated.
        rootView = view;
        return view;
    }

    /**
     * Clears every field, including the shared delivery and sender fields, before the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        clearCommonDocEditItemView(devNotificationTitle);
        clearCommonDocEditItemView(devNotificationMaster, devNotificationSender);
        clearCommonDocEditItemView(devNotificationConclusion);
        clearCommonDocEditItemView(devNotificationAbstractRelease, devNotificationMeasureRelease, devNotificationReasonRelease);
        clearCommonDocEditItemView(devNotificationMeasureApprove, devNotificationAdivceApprove);
        clearCommonDocEditItemView(devNotificationAbstractInstruct, devNotificationReasonInstruct, devNotificationApproveInstruct);
        clearCommonDocEditItemView(devNotificationMeasureForward, devNotificationReasonForward, devNotificationTextForward);
        clearCommonDocEditItemView(devNotificationAbstractAffiar, devNotificationReasonAffair, devNotificationArrangementAffair);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets the toolbar icon again for the current mode each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        if (mRequestViewBoLiveData.getValue()) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    private final CommonDocEditItemView.OnAIDocHelp aiDocHelp = calendarClickListener -> {

    };


    /**
     * Records which field asked for an AI change before the request, so processAiResults and
     * resetHelpOrChange target only that field.
     */
    private final CommonDocEditItemView.OnAIDocChange aiDocChange = bentyExtraParamsClickListener -> {
        notificationExtra = bentyExtraParamsClickListener.getId();
        requestAiGenExtraParams();
    };

    /**
     * The toolbar back button closes the activity from the request form and returns to it from the
     * AI panel; returning true marks the click as consumed.
     */
    @Override
    public void onStart() {
        super.onStart();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        activity.toolBar.setOnToolBarClickListener(view -> {
            if (view.getId() == R.id.btn_bar_back) {
                if (mRequestViewBoLiveData.getValue()) {
                    activity.finish();
                } else {
                    mRequestViewBoLiveData.setValue(true);
                }
                return true;
            }
            return false;
        });
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            DisplayMetrics dm = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels - Utils.dp2px(100);
            int measuredHeight = llContainer.getHeight();
            if (measuredHeight >= height) {
                return;
            }

            ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
            layoutParams.height = height - measuredHeight;
            placeholderView.setLayoutParams(layoutParams);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Applies the default type label before any button is checked, then closes the keyboard on
     * taps outside an edit text.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        processNotificationType(notificationTypeCheck);
        rootView.setOnTouchListener((view1, motionEvent) -> {
            if (!(view1 instanceof EditText)) {
                // Only ACTION_DOWN clears focus, and the listener always returns false so the
                // touch still reaches other handlers.
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus instanceof EditText) {
                    currentFocus.clearFocus();
                    hideSoftInput();
                }
            }
            return false;
        });
    }
}
