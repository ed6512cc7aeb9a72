/*
 * Collects the fields of an invitation and launches generation of the full text, switching between
 * a required-fields container and an optional-fields container. mRequestViewBoLiveData chooses
 * which container is shown; its observer swaps them, updates the toolbar icon and resets any AI
 * request. The plan and reason fields can be filled by an AI request sent through SparkViewModel,
 * whose result comes back to the observer set in onCreate. The fields inviteExtra, otherAiChangeBo
 * and inviteTypeCheck carry state between the click handlers, the AI request and that observer.
 * The generate button packs every non-empty field into a Bundle and starts ShowContentActivity.
 */
package com.iflytek.sparkdoc.home.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;
import com.iflytek.sparkdoc.viewmodels.LoginViewModel;
import com.iflytek.sparkdoc.viewmodels.SparkViewModel;
import com.iflytek.sparkdoc.views.drawables.TriangleBackgroundDrawable;

import java.util.Arrays;

/**
 * 创建邀请书fragment
*/
public class CreateDocInviteFragment extends BaseFragment {

    private View rootView;
    private RadioGroup rgType;
    private CommonDocEditItemView devInviteTheme;
    private CommonDocEditItemView devInviteGuest;
    private CommonDocEditItemView devInviteTime;
    private CommonDocEditItemView devInviteRole;
    private CommonDocEditItemView devInvitePlace;
    private CommonDocEditItemView devInvitePlan;
    private CommonDocEditItemView devInviteReason;
    private LinearLayout llOtherAiChange;
    private TextView tvOtherAiChange;
    private TextView tvOtherAiHelp;
    private View ilOtherContainer;
    private TextView tvGen;
    private LinearLayout llRequireContainer;
    private AiGenLoadingView llAiGenLoading;
    private TextView tvEditParam;


    private SparkViewModel mSparkViewModel;

    private LoginViewModel mLoginViewModel;

    private FsOptViewModel mFsOptViewModel;

    /**
     * True while the required-fields container is shown and false while the optional one is shown.
     * The edit-container click, onBackPressed and the toolbar back button change it. It starts as
     * true, so the unboxing getValue() calls here never see null.
     */
    public MutableLiveData<Boolean> mRequestViewBoLiveData = new MutableLiveData<>(true);

    /**
     * Set to true by the first non-empty AI result and never cleared in this fragment. From then
     * on, resetHelpOrChange shows the AI change button instead of the help text.
     */
    private boolean otherAiChangeBo = false;

    /**
     * Holds the id of the plan or reason item whose own AI change started the current request. It
     * is set back to -1 after each result and each reset, and it starts at 0 before the first of
     * those.
     */
    private int inviteExtra;

    /**
     * 发生类型选择:对公 or 对私
    */
    private String inviteTypeCheck = "对公";

    public CreateDocInviteFragment() {
    }

    /**
     * This one listener serves plain views, edit items and select items alike, so every action in
     * this fragment goes through onClick's switch on view id.
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = v -> onClick(v.getId());

    /**
     * Handles clicks by view id; -1 is passed when the invite type selection changes.
     */
    @SuppressLint("NonConstantResourceId")
    private void onClick(int id) {
        // Only the edit-container branch sets this flag, after checking that the type, guest and
        // theme are all non-empty.
        boolean requiredFilled = false;
        switch (id) {
            case -1:
            case R.id.dev_invite_guest:
            case R.id.dev_invite_theme:
                // The generate button is enabled only when theme, guest and invite type are all
                // non-empty. The radio group reuses this branch by passing -1.
                enableGenBtn(StringUtils.isNotEmpty(devInviteTheme.getEditContent())
                        && StringUtils.isNotEmpty(devInviteGuest.getEditContent())
                        && StringUtils.isNotEmpty(inviteTypeCheck));
                break;
            // Tapping the edit header switches containers, but only once the three required values
            // are present; otherwise a toast is shown and the view stays as it is.
            case R.id.ll_doc_edit_container: {
                if (StringUtils.isNotEmpty(inviteTypeCheck)
                        && StringUtils.isNotEmpty(devInviteGuest.getEditContent())
                        && StringUtils.isNotEmpty(devInviteTheme.getEditContent())) {
                    requiredFilled = true;
                }
                // Focus is cleared before the switch so the keyboard does not stay open over the
                // container that replaces it.
                View currentFocus = requireActivity().getCurrentFocus();
                if (currentFocus instanceof EditText) {
                    currentFocus.clearFocus();
                    hideSoftInput();
                }
                if (requiredFilled) {
                    Boolean value = mRequestViewBoLiveData.getValue();
                    // Flips the mode: true becomes false and shows the optional fields, false
                    // becomes true and shows the required ones again.
                    mRequestViewBoLiveData.setValue(!value);
                    break;
                }
                ToastUtils.show(getString(R.string.str_require_info_tip));
                break;
            }
            case R.id.ll_other_ai_change_container:
            case R.id.tv_other_ai_help:
                requestAiGenExtraParams();
                break;
            case R.id.tv_common_gen: {
                View currentFocus = requireActivity().getCurrentFocus();
                if (currentFocus instanceof EditText) {
                    currentFocus.clearFocus();
                    hideSoftInput();
                }
                // From the optional view, any AI request in progress is cancelled and its loading
                // and button state set back to idle before generation starts.
                if (!mRequestViewBoLiveData.getValue()) {
                    resetAiOtherView();
                    resetHelpOrChange();
                }
                // Generation is passed to jumpLoginActivity as a callback and then posted with a
                // 100 ms delay.
                UserManager.get().jumpLoginActivity(requireActivity(),
                        () -> postDelayed(this::genFullContent, 100L));
                break;
            }
            default:
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    private final CommonDocEditItemView.OnAIDocChange aiDocChange = view -> {
        // Records which item asked, so processAiResults fills only that field and
        // resetHelpOrChange can re-enable that item's button.
        inviteExtra = view.getId();
        requestAiGenExtraParams();
    };

    private final CommonDocEditItemView.OnAIDocHelp aiDocHelp = view -> {

    };

    private void clearCommonDocEditItemView(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.onClear();
            }
        }
    }

    private void commonDocEditItemViewEnableAiChange(boolean enable, CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.enableAiChange(enable);
            }
        }
    }

    private void disableOtherView() {
        tvOtherAiHelp.setEnabled(false);
        llOtherAiChange.setEnabled(false);
        tvOtherAiChange.setEnabled(false);
    }

    private void disposableRetrofit() {
        // The null checks allow this to be called before any request exists. Disposing the
        // subscription keeps a pending result from reaching the observer.
        if (mSparkViewModel != null && mSparkViewModel.mDisposable != null && !mSparkViewModel.mDisposable.isDisposed()) {
            mSparkViewModel.mDisposable.dispose();
        }
    }

    private void enableGenBtn(boolean enable) {
        if (tvGen != null) {
            tvGen.setEnabled(enable);
        }
    }

    private void enableOtherChange() {
        // INVISIBLE keeps the help text's space in the layout, so the change button appears
        // without shifting the views around it.
        tvOtherAiHelp.setVisibility(View.INVISIBLE);
        setVisibleViews(llOtherAiChange);
        llOtherAiChange.setEnabled(true);
        tvOtherAiChange.setEnabled(true);
    }

    private void genFullContent() {
        // The topic is fixed at "7", the same value processAiHelpOrChange sends. Example: the type
        // "对私" gives subTopic "2", while "对公" or any other text gives "1".
        String topic = "7";
        String subTopic = "对私".equals(inviteTypeCheck) ? "2" : "1";
        ExtraParams requestParamElement = new ExtraParams();
        String theme = devInviteTheme.getEditContent();
        String guest = devInviteGuest.getEditContent();
        requestParamElement.title = "无";
        requestParamElement.theme = theme;
        requestParamElement.invitee = guest;

        String time = devInviteTime.getEditContent();
        String role = devInviteRole.getEditContent();
        String place = devInvitePlace.getEditContent();
        String plan = devInvitePlan.getEditContent();
        String reason = devInviteReason.getEditContent();
        requestParamElement.date = time;
        // The place field goes into venue and the role field goes into intiator.
        requestParamElement.venue = place;
        requestParamElement.intiator = role;
        requestParamElement.arrangement = plan;
        requestParamElement.reason = reason;

        String[] params = new String[]{theme, guest};
        String[] params1 = new String[]{time, role, place, plan, reason};
        // Only non-empty values go into the arrays. For example, if only role holds "Host",
        // params1 is ["Host"]. Calling length() requires getEditContent to return non-null.
        String[] params_data = Arrays.stream(params).filter(text -> text.length() > 0).toArray(String[]::new);

        String[] params1_data = Arrays.stream(params1).filter(text -> text.length() > 0).toArray(String[]::new);

        // Any AI request still running is cancelled before leaving for the content screen.
        disposableRetrofit();
        Intent intent = new Intent(requireContext(), ShowContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.str_invite));
        bundle.putStringArray("params", params_data);
        bundle.putStringArray("params1", params1_data);
        bundle.putString("topic", topic);
        bundle.putString("sub_topic", subTopic);
        bundle.putSerializable("extra_params", requestParamElement);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * result[index] is paired with views[index]. A null entry in views skips its slot while
     * keeping the positions aligned, so result must have at least as many entries as there are
     * views. An empty result entry leaves its field unchanged.
     */
    private void insertAiContent(String[] result, CommonDocEditItemView... views) {
        for (int index = 0; index < views.length; index++) {
            CommonDocEditItemView view = views[index];
            if (view != null && StringUtils.isNotEmpty(result[index])) {
                view.setEditContent(result[index]);
            }
        }
    }

    public static CreateDocInviteFragment newInstance() {
        Bundle bundle = new Bundle();
        CreateDocInviteFragment fragment = new CreateDocInviteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private RequestParamNotificationAndInvite obtainrequestParamRequestParamElement(ExtraParams extraParams, String topic,
            String subTopic) {
        RequestParamNotificationAndInvite invite = new RequestParamNotificationAndInvite();
        invite.title = extraParams.title;
        // createType is always 3. The topic strings must be numeric, or Integer.parseInt throws
        // NumberFormatException.
        invite.createType = 3;
        invite.topicType = Integer.parseInt(topic);
        invite.subTopicType = Integer.parseInt(subTopic);
        invite.extraParams = extraParams;
        return invite;
    }

    private void otherView(View view) {
        // These lookups run inside the optional container passed in, not the whole root view.
        tvOtherAiHelp = (TextView) view.findViewById(R.id.tv_other_ai_help);
        llOtherAiChange = (LinearLayout) view.findViewById(R.id.ll_other_ai_change_container);
        tvOtherAiChange = (TextView) view.findViewById(R.id.tv_ai_ohter_change);
        llAiGenLoading = (AiGenLoadingView) view.findViewById(R.id.ll_ai_gen_loading);
        setViewClick(tvOtherAiHelp, llOtherAiChange);
    }

    private void processAiHelpOrChange() {
        // The loading animation starts before the request is sent; the result observer or a reset
        // stops it.
        llAiGenLoading.startAnimation();
        ExtraParams requestParamElement = new ExtraParams();
        String theme = devInviteTheme.getEditContent();
        String guest = devInviteGuest.getEditContent();
        requestParamElement.theme = theme;
        requestParamElement.invitee = guest;
        RequestParamNotificationAndInvite invite = obtainrequestParamRequestParamElement(requestParamElement, "7",
                "对私".equals(inviteTypeCheck) ? "2" : "1");
        // The answer is delivered asynchronously to the getGenInviteResult observer registered in
        // onCreate.
        mSparkViewModel.genExtraParamsInvite(invite);
    }

    private void processAiResults(String[] result) {
        int inviteExtra = this.inviteExtra;
        // result[0] always maps to plan and result[1] to reason. Passing null for the other slot
        // means a request started from one item changes only that item.
        if (inviteExtra == R.id.dev_invite_reason) {
            commonDocEditItemViewEnableAiChange(true, null, devInviteReason);
            insertAiContent(result, null, devInviteReason);
        } else if (inviteExtra == R.id.dev_invite_plan) {
            commonDocEditItemViewEnableAiChange(true, devInvitePlan, null);
            insertAiContent(result, devInvitePlan, null);
        } else {
            // Any other value fills both fields, for example -1 when the request came from the
            // optional container's help or change buttons.
            commonDocEditItemViewEnableAiChange(true, devInvitePlan, devInviteReason);
            insertAiContent(result, devInvitePlan, devInviteReason);
        }
    }

    private void requestAiGenExtraParams() {
        View currentFocus = requireActivity().getCurrentFocus();
        if (currentFocus instanceof EditText) {
            currentFocus.clearFocus();
            hideSoftInput();
        }
        // The other-container buttons are disabled only inside the callback, and the request
        // itself runs 100 ms later.
        UserManager.get().jumpLoginActivity(requireActivity(), () -> {
            disableOtherView();
            postDelayed(this::processAiHelpOrChange, 100L);
        });
    }

    private void resetAiOtherView() {
        setVisibleViews(tvOtherAiHelp);
        if (tvOtherAiHelp != null) {
            tvOtherAiHelp.setEnabled(true);
        }
        llAiGenLoading.stopAnimation();
    }

    private void resetHelpOrChange() {
        // Cancelling first keeps a late result from refilling the fields after this reset.
        disposableRetrofit();
        llAiGenLoading.stopAnimation();
        if (inviteExtra != -1) {
            // Re-enables AI change on the item whose request was in progress, finding it by its
            // stored id, and then clears that id.
            commonDocEditItemViewEnableAiChange(true, (CommonDocEditItemView) requireView().findViewById(inviteExtra));
            inviteExtra = -1;
        }
        // After any successful result the change button is shown; before one, the help text is
        // shown again.
        if (otherAiChangeBo) {
            enableOtherChange();
        } else {
            resetAiOtherView();
        }
    }

    private void setCommonDocEditItemAIDocChange(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.setItemOnAIDocChangeListener(aiDocChange);
            }
        }
    }

    private void setCommonDocEditItemViewClick(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.setOnItemEditListener(viewClick);
            }
        }
    }

    private void setCommonDocSelectItemViewClick(CommonDocSelectItemView... views) {
        for (CommonDocSelectItemView view : views) {
            if (view != null) {
                view.setOnItemSelectClickListener(viewClick);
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

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public boolean onBackPressed() {
        // In the optional view, back returns to the required view and returns true to report the
        // press as handled. Otherwise the caller handles it.
        if (!mRequestViewBoLiveData.getValue()) {
            mRequestViewBoLiveData.setValue(true);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getArguments();
        mFsOptViewModel = getViewModelProvider().get(FsOptViewModel.class);
        mLoginViewModel = getViewModelProvider().get(LoginViewModel.class);
        mSparkViewModel = createViewModel(SparkViewModel.class);
        // The help text is hidden and loading stops for every result. A non-empty array fills the
        // fields and shows the change button; an empty one resets everything to idle.
        mSparkViewModel.getGenInviteResult().observe(this, result -> {
            tvOtherAiHelp.setVisibility(View.INVISIBLE);
            llAiGenLoading.stopAnimation();
            if (result.length > 0) {
                otherAiChangeBo = true;
                processAiResults(result);
                enableOtherChange();
            } else {
                resetHelpOrChange();
            }
            // Cleared after each result so that a following request from the other-container
            // buttons fills both fields.
            inviteExtra = -1;
        });
        // LiveData delivers to an observer only once its owner is started, so the initial true
        // arrives after onCreateView has bound tvEditParam and the containers. Every switch of
        // mode also resets the AI state.
        mRequestViewBoLiveData.observe(this, requestView -> {
            tvEditParam.setText(!requestView ? R.string.str_doc_gen_edit_require : R.string.str_doc_gen_edit_complex);
            // The cast assumes the host activity is a CreateDocActivity.
            CreateDocActivity activity = (CreateDocActivity) getActivity();
            if (requestView) {
                activity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
                setVisibleViews(llRequireContainer);
                setGoneViews(ilOtherContainer);
            } else {
                activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
                activity.scrollToTop();
                setVisibleViews(ilOtherContainer);
                setGoneViews(llRequireContainer);
            }
            resetHelpOrChange();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_create_doc_invite, container, false);
        rgType = (RadioGroup) view.findViewById(R.id.rg_invite_type);
        // onClick(-1) rechecks the generate button before the new button's text is stored. The
        // stored visible text is later compared with "对私" to choose the sub-topic.
        rgType.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            RadioButton button = (RadioButton) radioGroup.findViewById(checkedId);
            onClick(-1);
            inviteTypeCheck = button.getText().toString();
        });
        devInviteTheme = (CommonDocEditItemView) view.findViewById(R.id.dev_invite_theme);
        devInviteGuest = (CommonDocEditItemView) view.findViewById(R.id.dev_invite_guest);
        setCommonDocEditItemViewClick(devInviteTheme, devInviteGuest);
        devInviteTime = (CommonDocEditItemView) view.findViewById(R.id.dev_invite_time);
        devInvitePlace = (CommonDocEditItemView) view.findViewById(R.id.dev_invite_place);
        devInviteRole = (CommonDocEditItemView) view.findViewById(R.id.dev_invite_role);
        devInvitePlan = (CommonDocEditItemView) view.findViewById(R.id.dev_invite_plan);
        devInviteReason = (CommonDocEditItemView) view.findViewById(R.id.dev_invite_reason);
        llRequireContainer = (LinearLayout) view.findViewById(R.id.ll_require_container);
        ilOtherContainer = view.findViewById(R.id.il_other_container);
        otherView(ilOtherContainer);
        view.findViewById(R.id.triangle_down)
                .setBackground(new TriangleBackgroundDrawable(requireContext().getColor(R.color.color_primary_gray)));
        // Only plan and reason get AI change listeners, matching the two result slots that
        // processAiResults fills.
        setCommonDocEditItemAIDocChange(devInvitePlan, devInviteReason);
        View editContainer = view.findViewById(R.id.ll_doc_edit_container);
        tvEditParam = (TextView) view.findViewById(R.id.tv_common_edit);
        setViewClick(editContainer);
        tvGen = (TextView) view.findViewById(R.id.tv_common_gen);
        setViewClick(tvGen);
        rootView = view;
        return view;
    }

    @Override
    public void onDestroy() {
        // Clears all seven edit items when the fragment is destroyed.
        clearCommonDocEditItemView(devInviteGuest, devInviteTheme);
        clearCommonDocEditItemView(devInvitePlace, devInviteTime, devInviteRole);
        clearCommonDocEditItemView(devInviteReason, devInvitePlan);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        // Sets the back icon from the current mode each time the fragment resumes.
        if (mRequestViewBoLiveData.getValue()) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        // Sets the toolbar listener again on every start. Back closes the activity from the
        // required view and returns to that view from the optional one; other buttons return false
        // so they are not reported as handled.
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

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Touching outside an input field drops its focus and hides the keyboard
        rootView.setOnTouchListener((touchedView, event) -> {
            // Returning false lets the touch continue to normal handling after the focus is
            // cleared.
            if (!(touchedView instanceof EditText) && event.getAction() == MotionEvent.ACTION_DOWN) {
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
