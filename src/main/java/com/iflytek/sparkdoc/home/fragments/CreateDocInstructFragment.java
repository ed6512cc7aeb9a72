/*
 * Runs a two-mode form whose mode is held in mRequestViewBoLiveData: TRUE shows the required
 * container (title, reason, content), FALSE shows the other container (master, sender, date, tel,
 * conclusion). In the other mode, a request built from the three required fields goes through
 * SparkViewModel, and the result observer set up in onCreate writes into the conclusion field and
 * swaps the help button for the change button. The generate button reads all eight fields, drops
 * the empty ones and starts ShowContentActivity. The toolbar back button and onBackPressed first
 * return to required mode, and only close the activity when already in it. The host activity is
 * cast to CreateDocActivity without a check, so any other host throws ClassCastException.
 */
package com.iflytek.sparkdoc.home.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class CreateDocInstructFragment extends BaseFragment {

    /**
     * The three required fields: all must be non-empty before generate is enabled or the mode can
     * switch.
     */
    private CommonDocEditItemView devInstructTitle, devInstructReason, devInstructContent;
    private CommonDocEditItemView devInstructMaster, devInstructSender, devInstructDate, devInstructTel;
    private CommonDocEditItemView devInstructConclusion;

    /**
     * Starts TRUE and is only ever set to non-null Booleans, so the unboxing in checks like
     * !getValue() cannot throw.
     */
    public MutableLiveData<Boolean> mRequestViewBoLiveData = new MutableLiveData<>(Boolean.TRUE);
    private LinearLayout llRequireContainer;
    private View ilOtherContainer;
    private TextView tvGen;
    private TextView tvEditParam;
    private FsOptViewModel mFsOptViewModel;
    private LoginViewModel mLoginViewModel;
    private TextView tvOtherAiHelp;
    private TextView tvOtherAiChange;
    private LinearLayout llOtherAiChange;
    private AiGenLoadingView llAiGenLoading;
    /**
     * Set to true once a non-empty AI result arrives and never set back to false here, so from
     * then on resetHelpOrChange shows the change button instead of the help button.
     */
    private boolean otherAiChangeBo = false;
    private View rootView;
    private SparkViewModel mSparkViewModel;

    /**
     * Passes an empty Bundle; onCreate reads nothing from the arguments.
     */
    public static CreateDocInstructFragment newInstance() {

        Bundle args = new Bundle();

        CreateDocInstructFragment fragment = new CreateDocInstructFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each of these small helpers skips null entries, so a view missing from the layout leaves
     * that listener unset instead of throwing.
     */
    private void setCommonDocEditItemAIDocChange(CommonDocEditItemView... editItemViews) {
        for (CommonDocEditItemView editItemView : editItemViews) {
            if (editItemView != null) {
                editItemView.setItemOnAIDocChangeListener(aiDocChange);
            }
        }
    }

    private void setCommonDocEditItemViewClick(CommonDocEditItemView... editItemViews) {
        for (CommonDocEditItemView editItemView : editItemViews) {
            if (editItemView != null) {
                editItemView.setOnItemEditListener(viewClick);
            }
        }
    }

    private void setCommonDocSelectItemViewClick(CommonDocSelectItemView... editItemViews) {
        for (CommonDocSelectItemView editItemView : editItemViews) {
            if (editItemView != null) {
                editItemView.setOnItemSelectClickListener(viewClick);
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

    private void clearCommonDocEditItemView(CommonDocEditItemView... editItemViews) {
        for (CommonDocEditItemView editItemView : editItemViews) {
            if (editItemView != null) {
                editItemView.onClear();
            }
        }
    }

    /**
     * Keeps further taps from starting a second request while one is pending; enableOtherChange or
     * resetAiOtherView enables the controls again.
     */
    private void disableOtherView() {
        tvOtherAiHelp.setEnabled(false);
        llOtherAiChange.setEnabled(false);
        tvOtherAiChange.setEnabled(false);
    }

    /**
     * Uses INVISIBLE rather than GONE for the help text, so it keeps its space while the change
     * container takes over.
     */
    private void enableOtherChange() {
        tvOtherAiHelp.setVisibility(View.INVISIBLE);
        setVisibleViews(llOtherAiChange);
        llOtherAiChange.setEnabled(true);
        tvOtherAiChange.setEnabled(true);
    }

    /**
     * The conclusion field's AI-change action runs the same request path as the help and change
     * buttons.
     */
    @SuppressLint("NonConstantResourceId")
    private final CommonDocEditItemView.OnAIDocChange aiDocChange = view -> {
        requestAiGenExtraParams();
    };

    private final CommonDocEditItemView.OnAIDocHelp aiDocHelp = view -> {
    };

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = view -> {
        int id = view.getId();
        switch (id) {
            // Runs on every edit of a required field and checks all three again. For example, with
            // title and content filled but reason empty, b is false and the generate button is
            // disabled.
            case R.id.dev_instruct_title:
            case R.id.dev_instruct_reason:
            case R.id.dev_instruct_content:
                boolean b = StringUtils.isNotEmpty(devInstructTitle.getEditContent()) && StringUtils.isNotEmpty(devInstructContent.getEditContent()) && StringUtils.isNotEmpty(devInstructReason.getEditContent());
                enableGenBtn(b);
                break;
            case R.id.ll_other_ai_change_container:
            case R.id.tv_other_ai_help:
                requestAiGenExtraParams();
                break;
            case R.id.tv_common_gen:

                // Clears focus and hides the keyboard before leaving the screen.
                View currentFocus = requireActivity().getCurrentFocus();
                if (currentFocus instanceof EditText) {
                    currentFocus.clearFocus();
                    hideSoftInput();
                }

                // In other mode, puts the help and change controls back to their idle state, and
                // cancels any pending request through resetHelpOrChange, before generating.
                if (!mRequestViewBoLiveData.getValue()) {
                    resetAiOtherView();
                    resetHelpOrChange();
                }
                // genFullContent runs only inside the callback given to jumpLoginActivity, posted
                // 100 ms later, so UserManager decides whether it runs at all.
                UserManager.get().jumpLoginActivity(requireActivity(), () -> postDelayed(this::genFullContent, 100L));
                break;
            // Unlike generate, switching modes is refused with a toast until all three required
            // fields hold text.
            case R.id.ll_doc_edit_container:
                boolean b1 = StringUtils.isNotEmpty(devInstructTitle.getEditContent()) && StringUtils.isNotEmpty(devInstructContent.getEditContent()) && StringUtils.isNotEmpty(devInstructReason.getEditContent());
                View focus = requireActivity().getCurrentFocus();
                if (focus instanceof EditText) {
                    focus.clearFocus();
                    hideSoftInput();
                }
                if (b1) {
                    Boolean value = mRequestViewBoLiveData.getValue();
                    mRequestViewBoLiveData.setValue(!value);
                } else {
                    ToastUtils.show(getString(R.string.str_require_info_tip));
                }
                break;
        }
    };

    /**
     * Cancels any pending request, stops the loading animation and re-enables the conclusion's AI
     * change. It then shows the change button if a result has ever arrived, or the help button
     * otherwise.
     */
    private void resetHelpOrChange() {

        disposableRetrofit();
        llAiGenLoading.stopAnimation();
        devInstructConclusion.enableAiChange(true);
        if (otherAiChangeBo) {
            enableOtherChange();
        } else {
            resetAiOtherView();
        }
    }

    /**
     * The controls are disabled inside the login callback, right before the 100 ms delayed
     * request, so they stay enabled if that callback never runs.
     */
    private void requestAiGenExtraParams() {
        View currentFocus = requireActivity().getCurrentFocus();
        if (currentFocus instanceof EditText) {
            currentFocus.clearFocus();
            hideSoftInput();
        }


        UserManager.get().jumpLoginActivity(requireActivity(), () -> {
            disableOtherView();
            postDelayed(this::processAiHelpOrChange, 100L);
        });
    }

    /**
     * Sends only the three required fields; the answer comes back through the getGenInstructResult
     * observer registered in onCreate.
     */
    private void processAiHelpOrChange() {

        llAiGenLoading.startAnimation();
        ExtraParams extraParams = new ExtraParams();
        // Must stay a numeric string, because obtainrequestParamRequestParamElement parses it with
        // Integer.parseInt and a non-number would throw NumberFormatException.
        String docType = "8";
        String title, content, reason;
        title = devInstructTitle.getEditContent();
        content = devInstructContent.getEditContent();
        reason = devInstructReason.getEditContent();

        extraParams.title = title;
        extraParams.reason = reason;
        extraParams.content = content;

        RequestParamElement requestParamElement = obtainrequestParamRequestParamElement(extraParams, docType);
        mSparkViewModel.genExtraParamsInstruct(requestParamElement);
    }

    private void genFullContent() {

        // Collects all eight fields into one ExtraParams that travels to the next screen as a
        // Serializable.
        ExtraParams extraParams = new ExtraParams();
        String docType = "8";
        String title, content, reason, delivery, organization, date, contact, conclusion;
        title = devInstructTitle.getEditContent();
        content = devInstructContent.getEditContent();
        reason = devInstructReason.getEditContent();
        delivery = devInstructMaster.getEditContent();
        organization = devInstructSender.getEditContent();
        date = devInstructDate.getEditContent();
        contact = devInstructTel.getEditContent();
        conclusion = devInstructConclusion.getEditContent();

        extraParams.title = title;
        extraParams.reason = reason;
        extraParams.content = content;
        extraParams.delivery = delivery;
        extraParams.organization = organization;
        extraParams.contact = contact;
        extraParams.date = date;
        extraParams.conclusion = conclusion;


        String[] params = {title, reason, content};
        String[] params1 = {delivery, organization, date, contact, conclusion};
        // Drops empty strings so the receiving screen gets only filled values. Every
        // getEditContent result must be non-null, or length() throws. The first array holds the
        // required fields and the second the other fields.
        String[] newParams = Arrays.stream(params).filter(s -> s.length() > 0).toArray(String[]::new);
        String[] newParams1 = Arrays.stream(params1).filter(s -> s.length() > 0).toArray(String[]::new);
        // Cancels any pending AI request before leaving, in the same way resetHelpOrChange does.
        disposableRetrofit();
        Intent intent = new Intent(requireContext(), ShowContentActivity.class);
        Bundle bundle = new Bundle();
        // The title extra is a fixed string resource, not the user's title; the user's title
        // reaches the next screen inside params and extra_params.
        bundle.putString("title", getString(R.string.str_instruction));
        bundle.putStringArray("params", newParams);
        bundle.putStringArray("params1", newParams1);
        bundle.putString("topic", docType);
        bundle.putSerializable("extra_params", extraParams);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Copies the title out of extraParams, fixes createType at 3 and turns docType into topicType.
     * With docType "8", topicType is 8.
     */
    private RequestParamElement obtainrequestParamRequestParamElement(ExtraParams extraParams, String docType) {
        RequestParamElement requestParamElement = new RequestParamElement();
        requestParamElement.title = extraParams.title;
        requestParamElement.createType = 3;
        requestParamElement.topicType = Integer.parseInt(docType);
        requestParamElement.extraParams = extraParams;
        return requestParamElement;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

        // The first two ViewModels come from getViewModelProvider(), while SparkViewModel comes
        // from createViewModel.
        mFsOptViewModel = getViewModelProvider().get(FsOptViewModel.class);
        mLoginViewModel = getViewModelProvider().get(LoginViewModel.class);
        mSparkViewModel = createViewModel(SparkViewModel.class);
        // Both observers are tied to the fragment's own lifecycle, which delivers only once the
        // fragment is started. That is after onCreateView, so the views they touch already exist.
        // A null res would throw at res.length.
        mSparkViewModel.getGenInstructResult().observe(this, res -> {
            tvOtherAiHelp.setVisibility(View.INVISIBLE);
            llAiGenLoading.stopAnimation();
            // A non-empty result fills the conclusion from res[0] and switches to the change
            // button. An empty array counts as a failure and resets the controls.
            if (res.length > 0) {
                otherAiChangeBo = true;
                commonDocEditItemViewEnableAiChange(true, devInstructConclusion);
                insertAiContent(res, devInstructConclusion);
                enableOtherChange();
            } else {
                resetHelpOrChange();
            }
        });


        // Fires once at first start with the initial TRUE, and again on every mode change. It
        // swaps the toolbar icon and the two containers, then resets the AI controls so no loading
        // state carries across modes.
        mRequestViewBoLiveData.observe(this, aBoolean -> {

            tvEditParam.setText(aBoolean ? R.string.str_doc_gen_edit_complex : R.string.str_doc_gen_edit_require);
            CreateDocActivity createDocActivity = (CreateDocActivity) getActivity();
            if (aBoolean) {
                createDocActivity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
                setVisibleViews(llRequireContainer);
                setGoneViews(ilOtherContainer);
            } else {
                createDocActivity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
                // Scrolls the host to the top when the other container appears.
                createDocActivity.scrollToTop();
                setVisibleViews(ilOtherContainer);
                setGoneViews(llRequireContainer);
            }


            resetHelpOrChange();
        });


    }

    private void commonDocEditItemViewEnableAiChange(boolean b, CommonDocEditItemView... editItemViews) {
        for (CommonDocEditItemView editItemView : editItemViews) {
            if (editItemView != null) {
                editItemView.enableAiChange(b);
            }
        }
    }

    /**
     * Pairs res[i] with editItemViews[i], so res must be at least as long as the views passed in
     * or this throws ArrayIndexOutOfBoundsException. With only the conclusion passed, res[0] is
     * used. An empty entry leaves the field's current text unchanged.
     */
    private void insertAiContent(String[] res, CommonDocEditItemView... editItemViews) {
        for (int i = 0; i < editItemViews.length; i++) {
            CommonDocEditItemView editItemView = editItemViews[i];
            if (editItemView != null && StringUtils.isNotEmpty(res[i])) {
                editItemView.setEditContent(res[i]);
            }
        }
    }


    private void enableGenBtn(boolean b) {
        // The null check covers calls made before onCreateView has looked up the button.
        if (tvGen != null) {
            tvGen.setEnabled(b);
        }

    }

    /**
     * Only the three required fields get the edit listener that enables or disables generate; the
     * conclusion only gets the AI-change listener.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_create_doc_instruct, container, false);

        devInstructTitle = inflate.findViewById(R.id.dev_instruct_title);
        devInstructReason = inflate.findViewById(R.id.dev_instruct_reason);
        devInstructContent = inflate.findViewById(R.id.dev_instruct_content);
        setCommonDocEditItemViewClick(devInstructTitle, devInstructReason, devInstructContent);

        devInstructMaster = inflate.findViewById(R.id.dev_instruct_master);
        devInstructSender = inflate.findViewById(R.id.dev_instruct_sender);
        devInstructDate = inflate.findViewById(R.id.dev_instruct_date);
        devInstructTel = inflate.findViewById(R.id.dev_instruct_tel);
        devInstructConclusion = inflate.findViewById(R.id.dev_instruct_conclusion);
        setCommonDocEditItemAIDocChange(devInstructConclusion);
        llRequireContainer = inflate.findViewById(R.id.ll_require_container);
        ilOtherContainer = inflate.findViewById(R.id.il_other_container);
        // Looks up the AI controls inside the included other container, not in the fragment's root
        // view.
        otherView(ilOtherContainer);

        View topView = inflate.findViewById(R.id.triangle_down);
        // Gives the triangle marker a drawable tinted with the primary gray color.
        Drawable drawable = new TriangleBackgroundDrawable(requireContext().getColor(R.color.color_primary_gray));
        topView.setBackground(drawable);
        View llDocEditContainer = inflate.findViewById(R.id.ll_doc_edit_container);
        tvEditParam = inflate.findViewById(R.id.tv_common_edit);
        setViewClick(llDocEditContainer);
        tvGen = inflate.findViewById(R.id.tv_common_gen);
        setViewClick(tvGen);
        // Kept so onViewCreated can attach the touch listener that dismisses the keyboard.
        rootView = inflate;
        return inflate;
    }

    private void otherView(View ilOtherContainer) {

        tvOtherAiHelp = ilOtherContainer.findViewById(R.id.tv_other_ai_help);
        llOtherAiChange = ilOtherContainer.findViewById(R.id.ll_other_ai_change_container);
        tvOtherAiChange = ilOtherContainer.findViewById(R.id.tv_ai_ohter_change);
        llAiGenLoading = ilOtherContainer.findViewById(R.id.ll_ai_gen_loading);
        setViewClick(tvOtherAiHelp, llOtherAiChange);
    }

    /**
     * Shows and re-enables the help text and stops the loading animation; it does not hide the
     * change container.
     */
    private void resetAiOtherView() {
        setVisibleViews(tvOtherAiHelp);
        if (tvOtherAiHelp != null) {
            tvOtherAiHelp.setEnabled(true);
        }
        llAiGenLoading.stopAnimation();
    }

    /**
     * Returning true consumes the back press. In other mode it only switches back to required
     * mode, and in required mode the default handling runs.
     */
    @Override
    public boolean onBackPressed() {
        Boolean requireMode = mRequestViewBoLiveData.getValue();
        if (!requireMode) {
            mRequestViewBoLiveData.setValue(Boolean.TRUE);
            return true;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A touch going down outside an EditText clears focus and hides the keyboard. Returning
        // false leaves the touch unconsumed, so child views still get it.
        rootView.setOnTouchListener((v, event) -> {
            if (v instanceof EditText) {
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View focus = getActivity().getCurrentFocus();
                    if (focus instanceof EditText) {
                        focus.clearFocus();
                        hideSoftInput();
                    }
                }
            }

            return false;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        // The toolbar belongs to the activity, so this fragment installs its listener again on
        // every start. Back closes the activity only in required mode; otherwise it returns to
        // required mode.
        activity.toolBar.setOnToolBarClickListener(v -> {
            int id = v.getId();
            if (id == R.id.btn_bar_back) {
                if (mRequestViewBoLiveData.getValue()) {
                    activity.finish();
                } else {
                    mRequestViewBoLiveData.setValue(Boolean.TRUE);
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the toolbar icon to match the current mode whenever the fragment resumes.
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        if (mRequestViewBoLiveData.getValue()) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Both the ViewModel and its mDisposable are null-checked. b() is called only when a() returns
     * false.
     */
    private void disposableRetrofit() {

        if (mSparkViewModel != null && mSparkViewModel.mDisposable != null) {
            if (!mSparkViewModel.mDisposable.a()) {
                mSparkViewModel.mDisposable.b();
            }

        }


    }

    /**
     * Clears every edit field, required and other, before the base class runs its own destroy
     * steps.
     */
    @Override
    public void onDestroy() {

        clearCommonDocEditItemView(devInstructTitle, devInstructReason, devInstructContent);
        clearCommonDocEditItemView(devInstructMaster, devInstructSender, devInstructDate, devInstructTel);
        clearCommonDocEditItemView(devInstructConclusion);
        super.onDestroy();
    }
}
