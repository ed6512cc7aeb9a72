/*
 * Drives a two-page form for creating a speech draft inside CreateDocActivity: a required page
 * (title, scene, abstract) and an optional page (speaker role, audience, background). The boolean
 * in mRequestViewBoLiveData picks the page, and its observer swaps container visibility and the
 * toolbar back icon. Every button and field-edit callback goes through the single viewClick
 * listener. The AI path asks for login, disables the AI controls and sends all six fields through
 * SparkViewModel, whose result observer writes the first suggestion into the background field. The
 * generate path opens ShowContentActivity with the non-empty field values and an ExtraParams.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamElement;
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
 * 讲话稿
 */
public class CreateDocSpeakerFragment extends BaseFragment {

    private LinearLayout llContainer;

    private LinearLayout llRequireContainer;

    private CommonDocEditItemView devSpeakerTitle;

    private CommonDocEditItemView devSpeakerPlace;

    private CommonDocEditItemView devSpeakerAbstract;

    /**
     * Root of the optional page; it is visible only while mRequestViewBoLiveData is false.
     */
    private View ilOtherContainer;

    /**
     * Started by processAiHelpOrChange and stopped by the result observer, resetHelpOrChange and
     * resetAiOtherView.
     */
    private AiGenLoadingView llAiGenLoading;
    private TextView tvOtherAiChange;
    private TextView tvOtherAiHelp;

    private LinearLayout llOtherAiChange;

    private TextView tvGen;

    private CommonDocEditItemView devSpeakerRole;

    private CommonDocEditItemView devSpeakerAudius;

    private CommonDocEditItemView devSpeakerBg;

    private String mType = "";

    private SparkViewModel mSparkViewModel;
    private LoginViewModel mLoginViewModel;
    private FsOptViewModel mFsOptViewModel;


    /**
     * 默认是必填页面，复杂页面
     */
    public MutableLiveData<Boolean> mRequestViewBoLiveData = new MutableLiveData<>(true);
    /**
     * 填写按钮
     */
    private TextView tvEditParam;

    /**
     * 仅更换一次
     */
    private boolean otherAiChangeBo = false;

    /**
     * Attaches an empty arguments bundle, so the fragment carries no launch parameters.
     */
    public static CreateDocSpeakerFragment newInstance() {
        Bundle args = new Bundle();
        CreateDocSpeakerFragment fragment = new CreateDocSpeakerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        mFsOptViewModel = getViewModelProvider().get(FsOptViewModel.class);
        mLoginViewModel = getViewModelProvider().get(LoginViewModel.class);
        mSparkViewModel = createViewModel(SparkViewModel.class);
        // Runs for every AI result. It first hides the help button, re-enables AI change on the
        // background field and stops the loading view. A non-empty array puts results[0] into the
        // background field and shows the change control, while an empty array falls back to
        // resetHelpOrChange.
        mSparkViewModel.getGenSpeakerResult().observe(this, results -> {
            tvOtherAiHelp.setVisibility(View.INVISIBLE);
            devSpeakerBg.enableAiChange(true);
            llAiGenLoading.stopAnimation();
            if (results.length > 0) {
                otherAiChangeBo = true;
                devSpeakerBg.setEditContent(results[0]);
                enableOtherChange();
            } else {
                resetHelpOrChange();
            }
        });

        // True means the required page. The button label uses the opposite state, so each page
        // labels the toggle with the other mode.
        mRequestViewBoLiveData.observe(this, requireState -> {
            tvEditParam.setText(!requireState ? R.string.str_doc_gen_edit_require : R.string.str_doc_gen_edit_complex);

            // The cast assumes the host is CreateDocActivity; any other host throws
            // ClassCastException here and in onResume and onStart.
            CreateDocActivity createDocActivity = ((CreateDocActivity) getActivity());

            if (requireState) {
                createDocActivity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
                setVisibleViews(llRequireContainer);
                setGoneViews(ilOtherContainer);
            } else {
                createDocActivity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
                // Scrolls the activity to the top when moving to the optional page, so it starts
                // at its first field.
                createDocActivity.scrollToTop();
                setVisibleViews(ilOtherContainer);
                setGoneViews(llRequireContainer);
            }

            // Each page switch cancels any pending AI request and restores the AI controls to
            // their idle state.
            resetHelpOrChange();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_doc_speaker, container, false);

        llRequireContainer = rootView.findViewById(R.id.ll_speaker_require_container);

        devSpeakerTitle = rootView.findViewById(R.id.dev_speaker_title);
        devSpeakerPlace = rootView.findViewById(R.id.dev_speaker_place);
        devSpeakerAbstract = rootView.findViewById(R.id.dev_speaker_abstract);

        // Draws the small downward triangle in code, tinted with the primary gray color.
        rootView.findViewById(R.id.triangle_down).setBackground(new TriangleBackgroundDrawable(requireContext().getColor(R.color.color_primary_gray)));

        ilOtherContainer = rootView.findViewById(R.id.il_speaker_other_container);

        // Must run before the observers fire, because they touch the AI views bound here.
        otherView(ilOtherContainer);

        devSpeakerRole = rootView.findViewById(R.id.dev_speaker_role);
        devSpeakerAudius = rootView.findViewById(R.id.dev_speaker_audius);
        devSpeakerBg = rootView.findViewById(R.id.dev_speaker_bg);
        // Edits in these three fields reach viewClick, which re-checks whether generation can be
        // enabled.
        setCommonDocEditItemViewClick(devSpeakerTitle, devSpeakerPlace, devSpeakerAbstract);
        // Only the background field offers AI change; its callback starts the same request as the
        // help button.
        setCommonDocEditItemAIDocChange(devSpeakerBg);


        View llDocEditContainer = rootView.findViewById(R.id.ll_doc_edit_container);
        tvEditParam = rootView.findViewById(R.id.tv_common_edit);
        setViewClick(llDocEditContainer);

        tvGen = rootView.findViewById(R.id.tv_common_gen);

        setViewClick(tvGen);

        llContainer = rootView.findViewById(R.id.ll_speaker_container);
        placeholderView = rootView.findViewById(R.id.v_place);
        // Kept in a field so onViewCreated can attach the touch listener.
        this.rootView = rootView;

        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On ACTION_DOWN, if an EditText holds focus, clears the focus and hides the keyboard.
        // Returning false lets the touch carry on to child views.
        rootView.setOnTouchListener((view1, motionEvent) -> {
            if (!(view1 instanceof EditText)) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    //点击空白位置 隐藏软键盘
                    View v = getActivity().getCurrentFocus();
                    if (v instanceof EditText) {
                        v.clearFocus();
                        hideSoftInput();
                    }
                }
            }

            return false;
        });
    }

@SuppressLint("NonConstantResourceId")
private final View.OnClickListener viewClick = view -> {
    // Recomputed on every click, so it always reflects the current text of the three required
    // fields.
    boolean fillContent = StringUtils.isNotEmpty(devSpeakerTitle.getEditContent())
            && StringUtils.isNotEmpty(devSpeakerPlace.getEditContent())
            && StringUtils.isNotEmpty(devSpeakerAbstract.getEditContent());
    int viewId = view.getId();

    switch (viewId) {
        // Help and change share one request path; the result observer decides which control is
        // shown afterwards.
        case R.id.ll_other_ai_change_container:  //ai换一换
        case R.id.tv_other_ai_help:  //ai帮写
            requestAiGenExtraParams();
            break;
        case R.id.ll_doc_edit_container: //精确填写
            {
                View currentFocus = requireActivity().getCurrentFocus();
                if (currentFocus instanceof EditText) {
                    currentFocus.clearFocus();
                    hideSoftInput();
                }
            }
            // Switching pages needs all three required fields. The stored value starts as true and
            // is only ever set to a non-null value, so unboxing it is safe.
            if (fillContent) {
                Boolean value = mRequestViewBoLiveData.getValue();
                mRequestViewBoLiveData.setValue(!value);
            } else {
                ToastUtils.show(getString(R.string.str_require_info_tip));
            }
            break;
        case R.id.tv_common_gen: //生成
            View currentFocus = requireActivity().getCurrentFocus();
            if (currentFocus instanceof EditText) {
                currentFocus.clearFocus();
                hideSoftInput();
            }

            // When generating from the optional page, the AI controls are reset and any pending
            // request is cancelled first.
            if (!mRequestViewBoLiveData.getValue()) {
                resetAiOtherView();
                resetHelpOrChange();
            }

            // Generation runs only after the login gate's callback, and then only after a 100 ms
            // delay.
            UserManager.get().jumpLoginActivity(requireActivity(), () -> {
                postDelayed(this::genFullContent, 100L);
            });
            break;
        case R.id.dev_speaker_title: //标题
        case R.id.dev_speaker_place: //场景
        case R.id.dev_speaker_abstract: //摘要
            // Enables generation only when all three fields are non-empty. For example, with title
            // "A", scene "B" and an empty abstract, fillContent is false and the button stays
            // disabled.
            enableGenBtn(fillContent);
            break;
        default:
            break;
    }
};

    /**
     * ai 换一换、以及助写
     */
    private final CommonDocEditItemView.OnAIDocChange aiDocChange = view -> requestAiGenExtraParams();

    private final CommonDocEditItemView.OnAIDocHelp aiDocHelp = view -> {

    };

    /**
     * Binds the AI controls from the optional container. Only the help button and the change
     * container get the click listener; the change text inside the container does not.
     */
    private void otherView(View view) {
        tvOtherAiHelp = view.findViewById(R.id.tv_other_ai_help);
        llOtherAiChange = view.findViewById(R.id.ll_other_ai_change_container);
        tvOtherAiChange = view.findViewById(R.id.tv_ai_ohter_change);
        llAiGenLoading = view.findViewById(R.id.ll_ai_gen_loading);

        setViewClick(tvOtherAiHelp, llOtherAiChange);
    }

    /**
     * 请求ai助写、更换
     */
    private void requestAiGenExtraParams() {
        // Focus is cleared and the keyboard hidden before the login check, so the request sees the
        // final field text.
        View currentFocus = requireActivity().getCurrentFocus();

        if (currentFocus instanceof EditText) {
            currentFocus.clearFocus();
            hideSoftInput();
        }

        UserManager.get().jumpLoginActivity(requireActivity(), () -> {
            // Disabling the controls before the 100 ms delay stops a second tap from sending a
            // duplicate request.
            disableOtherView();
            postDelayed(this::processAiHelpOrChange, 100L);
        });

    }

    /**
     * Sends all six fields, including the current background text, so a change request gets the
     * previous suggestion as input.
     */
    private void processAiHelpOrChange() {
        llAiGenLoading.startAnimation();

        ExtraParams extraParams = new ExtraParams();
        String title = devSpeakerTitle.getEditContent();
        String abstractContent = devSpeakerAbstract.getEditContent();
        String scene = devSpeakerPlace.getEditContent();

        extraParams.title = title;
        extraParams.content = abstractContent;
        extraParams.scene = scene;

        String speakId = devSpeakerRole.getEditContent();
        String hearId = devSpeakerAudius.getEditContent();
        String dos = devSpeakerBg.getEditContent();

        // Empty optional fields are sent as the literal "不明" rather than as empty strings;
        // genFullContent does not do this.
        extraParams.speakIdentity = StringUtils.isEmpty(speakId) ? "不明" : speakId;
        extraParams.listenRole = StringUtils.isEmpty(hearId) ? "不明" : hearId;
        extraParams.speakBackground = StringUtils.isEmpty(dos) ? "不明" : dos;

        // Builds the request with topic string "2", which obtainrequestParamRequestParamElement
        // parses to an int.
        RequestParamElement requestParamElement = obtainrequestParamRequestParamElement(extraParams, "2");

        mSparkViewModel.genExtraParamsSpeaker(requestParamElement);
    }

    /**
     * These controls become enabled again only through enableOtherChange, or through
     * resetAiOtherView for the help button alone.
     */
    private void disableOtherView() {
        tvOtherAiHelp.setEnabled(false);
        llOtherAiChange.setEnabled(false);
        tvOtherAiChange.setEnabled(false);
    }

    /**
     * 只有重新更换，取消帮写
     */
    private void resetHelpOrChange() {
        // Cancels the view model's pending subscription first, then re-enables the background
        // field's AI change and stops the loading view.
        disposableRetrofit();
        devSpeakerBg.enableAiChange(true);
        llAiGenLoading.stopAnimation();
        if (otherAiChangeBo) {
            enableOtherChange();
        } else {
            resetAiOtherView();
        }

    }

    /**
     * Shows and enables only the help button; the change container keeps its current state.
     */
    private void resetAiOtherView() {
        setVisibleViews(tvOtherAiHelp);

        if (tvOtherAiHelp != null) {
            tvOtherAiHelp.setEnabled(true);
        }
        llAiGenLoading.stopAnimation();
    }


    private void enableOtherChange() {
        // INVISIBLE instead of GONE keeps the help button's space, so the layout does not shift
        // when the change control appears.
        tvOtherAiHelp.setVisibility(View.INVISIBLE);
        setVisibleViews(llOtherAiChange);
        llOtherAiChange.setEnabled(true);
        tvOtherAiChange.setEnabled(true);
    }


    /**
     * A field counts as empty if it is not VISIBLE or its text is empty.
     */
    private boolean hasEmpty(CommonDocEditItemView docSpeakerRole) {
        return docSpeakerRole.getVisibility() != View.VISIBLE || StringUtils.isEmpty(docSpeakerRole.getEditContent());
    }

    private void enableGenBtn(boolean enable) {
        if (tvGen != null) {
            tvGen.setEnabled(enable);
        }
    }


    /**
     * 用于返回
     */
    @Override
    public boolean onBackPressed() {
        // On the optional page, back returns to the required page and consumes the event. On the
        // required page it returns false so the host handles it.
        if (!mRequestViewBoLiveData.getValue()) {
            mRequestViewBoLiveData.setValue(true);
            return true;
        }
        return false;
    }

    private void disposableRetrofit() {
        // Does nothing when there is no view model, no subscription, or the subscription is
        // already disposed.
        if (mSparkViewModel != null && mSparkViewModel.mDisposable != null) {
            if (!mSparkViewModel.mDisposable.isDisposed()) {
                mSparkViewModel.mDisposable.dispose();
            }
        }
    }

    /**
     * Unlike processAiHelpOrChange, this sends the raw field text, so empty optional fields stay
     * empty in ExtraParams.
     */
    private void genFullContent() {
        ExtraParams extraParams = new ExtraParams();

        String title = devSpeakerTitle.getEditContent();
        String content = devSpeakerAbstract.getEditContent();
        String scene = devSpeakerPlace.getEditContent();

        extraParams.title = title;
        extraParams.content = content;
        extraParams.scene = scene;

        String identity = devSpeakerRole.getEditContent();
        String audience = devSpeakerAudius.getEditContent();
        String background = devSpeakerBg.getEditContent();

        extraParams.speakIdentity = identity;
        extraParams.listenRole = audience;
        extraParams.speakBackground = background;


        String[] params = {title, scene, content};
        String[] params1 = {identity, audience, background};


        // Drops empty entries while keeping their order. For example, title "A", scene "" and
        // abstract "B" give params {"A", "B"}.
        params = Arrays.stream(params).filter(item -> item.length() > 0).toArray(String[]::new);
        params1 = Arrays.stream(params1).filter(item -> item.length() > 0).toArray(String[]::new);

        // Cancels any pending AI request before leaving, so no late result writes into the form.
        disposableRetrofit();

        Intent intent = new Intent(requireContext(), ShowContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.str_speaker));
        bundle.putStringArray("params", params);
        bundle.putStringArray("params1", params1);
        // ShowContentActivity reads these bundle keys; "topic" matches the value used for AI
        // requests.
        bundle.putString("topic", "2");
        bundle.putSerializable("extra_params", extraParams);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private RequestParamElement obtainrequestParamRequestParamElement(ExtraParams extraParams, String s) {

        RequestParamElement requestParamElement = new RequestParamElement();
        requestParamElement.title = extraParams.title;
        requestParamElement.createType = 3;
        // The topic string must be numeric, because Integer.parseInt throws NumberFormatException
        // otherwise.
        requestParamElement.topicType = Integer.parseInt(s);
        requestParamElement.extraParams = extraParams;

        return requestParamElement;
    }

    /**
     * Each of these helpers skips null entries, so callers can pass views that failed to bind.
     */
    private void setCommonDocSelectItemViewClick(CommonDocSelectItemView... itemViews) {
        for (CommonDocSelectItemView itemView : itemViews) {
            if (itemView != null) {
                itemView.setOnItemSelectClickListener(viewClick);
            }
        }
    }

    private void setViewClick(View... items) {
        for (View item : items) {
            if (item != null) {
                item.setOnClickListener(viewClick);
            }
        }
    }

    private void setCommonDocEditItemAIDocChange(CommonDocEditItemView... itemViews) {
        for (CommonDocEditItemView itemView : itemViews) {
            if (itemView != null) {
                itemView.setItemOnAIDocChangeListener(aiDocChange);
            }
        }
    }

    private void setCommonDocEditItemAIDocHelp(CommonDocEditItemView... itemViews) {
        for (CommonDocEditItemView itemView : itemViews) {
            if (itemView != null) {
                itemView.setItemOnAIDocHelpListener(aiDocHelp);
            }
        }
    }

    private void setCommonDocEditItemViewClick(CommonDocEditItemView... itemViews) {
        for (CommonDocEditItemView itemView : itemViews) {
            if (itemView != null) {
                itemView.setOnItemEditListener(viewClick);
            }
        }
    }

    private void clearCommonDocEditItemView(CommonDocEditItemView... itemViews) {
        for (CommonDocEditItemView itemView : itemViews) {
            if (itemView != null) {
                itemView.onClear();
            }
        }
    }

    private View placeholderView;
    private View rootView;


    @Override
    public void onDestroy() {
        // Clears all six edit views before the superclass teardown.
        clearCommonDocEditItemView(devSpeakerTitle, devSpeakerPlace, devSpeakerAbstract);
        clearCommonDocEditItemView(devSpeakerRole, devSpeakerAudius);
        clearCommonDocEditItemView(devSpeakerBg);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        CreateDocActivity createDocActivity = ((CreateDocActivity) getActivity());
        // Re-applies the back icon for the current page each time the fragment resumes, because
        // the LiveData observer runs only when the value changes.
        if (mRequestViewBoLiveData.getValue()) {
            createDocActivity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);

        } else {
            createDocActivity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    @Override
    public void onActivityCreated(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
        CreateDocActivity createDocActivity = ((CreateDocActivity) getActivity());
        // Only the back button is handled: the required page finishes the activity and the
        // optional page returns to the required one. Other ids return false.
        createDocActivity.toolBar.setOnToolBarClickListener(view -> {
            int i = view.getId();
            if (i == R.id.btn_bar_back) {
                if (mRequestViewBoLiveData.getValue()) {
                    createDocActivity.finish();
                } else {
                    mRequestViewBoLiveData.setValue(true);
                }
                return true;
            }
            return false;
        });

    }
}
