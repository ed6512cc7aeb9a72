/*
 * Collects input for an experience-style document in two modes held in mRequestViewBoLiveData.
 * When it is true, the three required fields (title, background, plan) are shown; when it is
 * false, the other container is shown with four further fields and the AI help/change controls. An
 * AI request sends the three required fields through SparkViewModel.genExtraParamsExperience with
 * topic 6. The result observer writes the returned strings into one or all four fields by
 * position. Generating packs every field into Bundle extras and starts ShowContentActivity. Back
 * and the toolbar back button return from the other mode to the required-fields mode before they
 * close the activity.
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

import i3.b_2;

import java.util.Arrays;

public class CreateDocExperienceFragment extends BaseFragment {
    /**
     * Starts as true. The mode observer, onBackPressed, the toolbar listener, onResume and the
     * generate click all branch on it, so every mode switch should go through setValue to keep
     * them in step.
     */
    public MutableLiveData<Boolean> mRequestViewBoLiveData = new MutableLiveData<>(true);
    private AiGenLoadingView llAiGenLoading;
    private TextView tvOtherAiHelp;
    private TextView tvOtherAiChange;
    private LinearLayout llOtherAiChange;
    private TextView tvEditParam;
    private LinearLayout llContainer;
    private TextView tvGen;
    private CommonDocEditItemView devExperienceTitle;
    private CommonDocEditItemView devExperienceWriteBg;
    private CommonDocEditItemView devExperiencePlan;
    private CommonDocEditItemView devExperienceAbstract;
    private CommonDocEditItemView devExperienceQuote;
    private CommonDocEditItemView devExperienceThink;
    private CommonDocEditItemView devExperienceConclusion;
    private SparkViewModel mSparkViewModel;
    private FsOptViewModel mFsOptViewModel;
    private LoginViewModel mLoginViewModel;
    /**
     * Holds the view id of the field whose AI change was requested. The result observer and
     * resetHelpOrChange set it to -1. processAiResults fills all four fields when it matches none
     * of their ids.
     */
    private int experienceExtra;
    private View placeholderView;
    private LinearLayout llRequireContainer;
    private View ilOtherContainer;
    /**
     * Becomes true after the first non-empty AI result. From then on, resetHelpOrChange shows the
     * change control instead of the help button.
     */
    private boolean otherAiChangeBo = false;
    private View rootView;

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = (v) -> {
        int id = v.getId();
        boolean generatingBo;
        View focusView;
        switch (id) {
            //选中编辑需求信息
            case R.id.dev_experience_title:
            case R.id.dev_experience_write_bg:
            case R.id.dev_experience_plan:
                // The three required edit items report edits through this listener, so the
                // generate button is re-evaluated after each one. It is enabled only while all
                // three are non-empty.
                boolean buttonEnable = StringUtils.isNotEmpty(devExperienceTitle.getEditContent()) &&
                        StringUtils.isNotEmpty(devExperienceWriteBg.getEditContent()) &&
                        StringUtils.isNotEmpty(devExperiencePlan.getEditContent());
                enableGenBtn(buttonEnable);
                break;
            case R.id.tv_other_ai_help:
            case R.id.ll_other_ai_change_container:
                requestAiGenExtraParams();
                break;
            case R.id.tv_common_gen:
                // Focus is cleared and the keyboard hidden before leaving for the next screen.
                focusView = requireActivity().getCurrentFocus();
                if (focusView instanceof EditText) {
                    focusView.clearFocus();
                    hideSoftInput();
                }
                // In the other mode, the AI controls are restored before generating, which also
                // runs disposableRetrofit through resetHelpOrChange.
                generatingBo = mRequestViewBoLiveData.getValue();
                if (!generatingBo) {
                    resetAiOtherView();
                    resetHelpOrChange();
                }
                // genFullContent runs from the callback given to jumpLoginActivity, 100 ms after
                // that callback fires.
                UserManager.get().jumpLoginActivity(requireActivity(), () -> {
                    postDelayed(() -> {
                        genFullContent();
                    }, 100);
                });
                break;
            case R.id.ll_doc_edit_container:
                // The mode switches, in either direction, only when all three required fields hold
                // text; otherwise the tip toast is shown and the mode stays.
                boolean hasEditData = StringUtils.isNotEmpty(devExperienceTitle.getEditContent()) &&
                        StringUtils.isNotEmpty(devExperienceWriteBg.getEditContent()) &&
                        StringUtils.isNotEmpty(devExperiencePlan.getEditContent());
                focusView = requireActivity().getCurrentFocus();
                if (focusView instanceof EditText) {
                    focusView.clearFocus();
                    hideSoftInput();
                }
                if (hasEditData) {
                    boolean value = mRequestViewBoLiveData.getValue();
                    mRequestViewBoLiveData.setValue(!value);
                } else {
                    ToastUtils.show(getString(R.string.str_require_info_tip));
                }
                break;
        }
    };

    @SuppressLint("NonConstantResourceId")
    private final CommonDocEditItemView.OnAIDocChange aiDocChange = (v) -> {
        experienceExtra = v.getId();
        requestAiGenExtraParams();
    };

    private final CommonDocEditItemView.OnAIDocHelp aiDocHelp = (v) -> {
    };

    public static CreateDocExperienceFragment newInstance() {
        Bundle args = new Bundle();
        CreateDocExperienceFragment fragment = new CreateDocExperienceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        boolean generatingBo = mRequestViewBoLiveData.getValue();
        if (!generatingBo) {
            mRequestViewBoLiveData.setValue(true);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        mFsOptViewModel = getViewModelProvider().a(FsOptViewModel.class);
        mLoginViewModel = getViewModelProvider().a(LoginViewModel.class);

        mSparkViewModel = createViewModel(SparkViewModel.class);
        // hides help, stops the loading animation, and either fills the fields (non-empty result)
        // or restores the controls (empty result). experienceExtra is cleared only after
        // processAiResults has read it, since that method uses it to pick the target field.
        mSparkViewModel.getGenExperenceResult().observe(this, result -> {
            tvOtherAiHelp.setVisibility(View.INVISIBLE);
            llAiGenLoading.stopAnimation();
            if (result.length > 0) {
                otherAiChangeBo = true;
                processAiResults(result);
                enableOtherChange();
            } else {
                resetHelpOrChange();
            }
            experienceExtra = -1;
        });

        // Runs on every mode change: it swaps the edit-label text, the toolbar back icon (close
        // versus arrow) and the visible container. The cast means this fragment must be hosted by
        // CreateDocActivity.
        mRequestViewBoLiveData.observe(this, aBoolean -> {
            tvEditParam.setText(!aBoolean ? R.string.str_doc_gen_edit_require : R.string.str_doc_gen_edit_complex);
            CreateDocActivity activity = (CreateDocActivity) getActivity();
            if (aBoolean) {
                activity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
                setVisibleViews(llRequireContainer);
                setGoneViews(ilOtherContainer);
            } else {
                activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
                // Entering the other mode scrolls the activity to the top so the newly shown
                // container starts in view.
                activity.scrollToTop();
                setVisibleViews(ilOtherContainer);
                setGoneViews(llRequireContainer);
            }
            resetHelpOrChange();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_create_doc_experience, container, false);

        devExperienceTitle = rootLayout.findViewById(R.id.dev_experience_title);
        devExperienceWriteBg = rootLayout.findViewById(R.id.dev_experience_write_bg);
        devExperiencePlan = rootLayout.findViewById(R.id.dev_experience_plan);
        // Only the three required fields get the edit listener, so only their edits re-evaluate
        // the generate button.
        setCommonDocEditItemViewClick(devExperienceTitle,devExperienceWriteBg,devExperiencePlan);

        devExperienceAbstract = rootLayout.findViewById(R.id.dev_experience_abstract);
        devExperienceQuote = rootLayout.findViewById(R.id.dev_experience_quote);
        devExperienceThink = rootLayout.findViewById(R.id.dev_experience_think);
        devExperienceConclusion = rootLayout.findViewById(R.id.dev_experience_conclusion);
        // Only the four later fields get the AI change listener; their ids are the ones
        // processAiResults recognises.
        setCommonDocEditItemAIDocChange(devExperienceAbstract,devExperienceQuote,devExperienceThink,devExperienceConclusion);

        llRequireContainer = rootLayout.findViewById(R.id.ll_require_container);
        ilOtherContainer = rootLayout.findViewById(R.id.il_other_container);
        // The AI help/change controls and the loading view are looked up inside ilOtherContainer,
        // not in the whole layout.
        otherView(ilOtherContainer);

        rootLayout.findViewById(R.id.triangle_down).setBackground(new TriangleBackgroundDrawable(requireContext().getColor(R.color.color_primary_gray)));
        View view = rootLayout.findViewById(R.id.ll_doc_edit_container);
        tvEditParam = rootLayout.findViewById(R.id.tv_common_edit);
        setViewClick(view);

        tvGen = rootLayout.findViewById(R.id.tv_common_gen);
        setViewClick(tvGen);

        llContainer = rootLayout.findViewById(R.id.ll_speaker_container);
        placeholderView = rootLayout.findViewById(R.id.v_place);
        // Kept so onViewCreated can attach the outside-touch listener to the whole layout.
        rootView = rootLayout;
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // All seven edit items are cleared, and the helper skips nulls, so this also runs if the
        // view was never created.
        clearCommonDocEditItemView(devExperienceTitle, devExperienceWriteBg, devExperiencePlan);
        clearCommonDocEditItemView(devExperienceAbstract, devExperienceQuote, devExperienceThink, devExperienceConclusion);
        super.onDestroy();
    }

    private void clearCommonDocEditItemView(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.onClear();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar belongs to the activity, so the icon is re-applied on each resume to match
        // the current mode, as the mode observer does.
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        boolean generatingBo = mRequestViewBoLiveData.getValue();
        if (generatingBo) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        // Replaces the activity's toolbar listener on each start. Back in the other mode returns
        // to the required-fields mode; in the required-fields mode it finishes the activity. Other
        // ids return false and are left to the toolbar.
        activity.toolBar.setOnToolBarClickListener((v) -> {
            int id = v.getId();
            if (id == R.id.btn_bar_back) {
                boolean generatingBo = mRequestViewBoLiveData.getValue();
                if (!generatingBo) {
                    mRequestViewBoLiveData.setValue(true);
                    return true;
                }
                activity.finish();
                return true;
            }
            return false;
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A press on the root layout clears focus from any focused EditText and hides the
        // keyboard. Returning false lets the touch continue to normal handling.
        rootView.setOnTouchListener((v, event) -> {
            if (!(v instanceof EditText)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View focusedView = getActivity().getCurrentFocus(); // 获取当前焦点
                    if (focusedView instanceof EditText) {
                        EditText editText = (EditText) focusedView;
                        editText.clearFocus();
                        hideSoftInput();
                    }
                }
            }
            return false;
        });
    }

    /**
     * Only the three required fields are sent for AI help or change; the four later fields are not
     * part of this request.
     */
    private void processAiHelpOrChange() {
        llAiGenLoading.startAnimation();
        ExtraParams extraParams = new ExtraParams();
        String title = devExperienceTitle.getEditContent();
        String writeBg = devExperienceWriteBg.getEditContent();
        String plan = devExperiencePlan.getEditContent();
        extraParams.title = title;
        extraParams.reason = writeBg;
        extraParams.plan = plan;
        RequestParamElement param = obtainrequestParamRequestParamElement(extraParams,"6");
        mSparkViewModel.genExtraParamsExperience(param);
    }

    /**
     * topicType must be a numeric string, since Integer.parseInt throws NumberFormatException
     * otherwise; for example, "6" becomes 6. createType is fixed at 3, and the title is copied to
     * the top-level param as well as sitting in extraParams.
     */
    private RequestParamElement obtainrequestParamRequestParamElement(ExtraParams extraParams, String topicType) {
        RequestParamElement param = new RequestParamElement();
        param.title = extraParams.title;
        param.createType = 3;
        param.topicType = Integer.parseInt(topicType);
        param.extraParams = extraParams;
        return param;
    }

    private void disableOtherView() {
        // Disabled when a request starts. enableOtherChange re-enables the change controls after a
        // result, and resetAiOtherView re-enables help.
        tvOtherAiHelp.setEnabled(false);

        llOtherAiChange.setEnabled(false);
        tvOtherAiChange.setEnabled(false);
    }

    private void enableOtherChange() {
        tvOtherAiHelp.setVisibility(View.INVISIBLE);

        setVisibleViews(llOtherAiChange);
        llOtherAiChange.setEnabled(true);
        tvOtherAiChange.setEnabled(true);
    }

    private void resetAiOtherView() {
        setVisibleViews(tvOtherAiHelp);

        // Unlike the other AI helpers, this one checks tvOtherAiHelp for null before enabling it.
        if (tvOtherAiHelp != null) {
            tvOtherAiHelp.setEnabled(true);
        }

        llAiGenLoading.stopAnimation();
    }

    /**
     * Reads every field into ExtraParams and builds two arrays of only the non-empty texts. For
     * example, title "A", background "", plan "C" gives params ["A", "C"]. The filter calls
     * length() on each text, so getEditContent must not return null.
     */
    private void genFullContent() {
        ExtraParams extraParams = new ExtraParams();
        String title = devExperienceTitle.getEditContent();
        String writeBg = devExperienceWriteBg.getEditContent();
        String plan = devExperiencePlan.getEditContent();
        extraParams.title = title;
        extraParams.reason = writeBg;
        extraParams.plan = plan;

        String devAbstract = devExperienceAbstract.getEditContent();
        String devQuote = devExperienceQuote.getEditContent();
        String devThink = devExperienceThink.getEditContent();
        String devConclusion = devExperienceConclusion.getEditContent();
        extraParams.describe = devAbstract;
        extraParams.quote = devQuote;
        extraParams.think = devThink;
        extraParams.conclusion = devConclusion;
        String[] editContents = new String[]{title, writeBg, plan};
        String[] editContents1 = new String[]{devAbstract, devQuote, devThink, devConclusion};
        // Filtering drops blank entries, so array positions do not map to fixed fields;
        // extra_params still carries every field by name.
        String[] contentString = Arrays.stream(editContents).filter(s -> s.length() > 0).toArray(String[]::new);
        String[] contentString1 = Arrays.stream(editContents1).filter(s -> s.length() > 0).toArray(String[]::new);
        // Runs disposableRetrofit before the new screen is started.
        disposableRetrofit();

        Intent intent = new Intent(requireContext(), ShowContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.str_experience));
        bundle.putStringArray("params", contentString);
        bundle.putStringArray("params1", contentString1);
        bundle.putString("topic", "6");
        bundle.putSerializable("extra_params", extraParams);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Null-guarded on both the view model and its mDisposable. Calls b() only when a() returns
     * false. Called before generating and on every AI-control reset.
     */
    private void disposableRetrofit() {
        if (mSparkViewModel != null) {
            b_2 disposable = mSparkViewModel.mDisposable;
            if (disposable != null && !disposable.a()) {
                mSparkViewModel.mDisposable.b();
            }
        }
    }

    /**
     * Stops loading and re-enables AI change on the recorded field, found by id in the view, then
     * clears the id. It then shows the change control if any result has arrived, or the help
     * button otherwise.
     */
    private void resetHelpOrChange() {
        disposableRetrofit();
        llAiGenLoading.stopAnimation();
        if (experienceExtra != -1) {
            commonDocEditItemViewEnableAiChange(true,(CommonDocEditItemView) requireView().findViewById(experienceExtra));
            experienceExtra = -1;
        }
        if (otherAiChangeBo) {
            enableOtherChange();
        } else {
            resetAiOtherView();
        }
    }

    /**
     * Result entries map by position to abstract, quote, think and conclusion. Passing nulls for
     * the other slots keeps each field at its own index. A quote request, for example, reads only
     * result[1], so the array must reach that index.
     */
    private void processAiResults(String[] result) {
        if (experienceExtra == R.id.dev_experience_abstract) {
            commonDocEditItemViewEnableAiChange(true,devExperienceAbstract,null,null,null);
            insertAiContent(result, devExperienceAbstract,null,null,null);
        } else if (experienceExtra == R.id.dev_experience_quote) {
            commonDocEditItemViewEnableAiChange(true,null,devExperienceQuote,null,null);
            insertAiContent(result, null,devExperienceQuote,null,null);
        } else if (experienceExtra == R.id.dev_experience_think) {
            commonDocEditItemViewEnableAiChange(true,null,null,devExperienceThink,null);
            insertAiContent(result, null,null,devExperienceThink,null);
        } else if (experienceExtra == R.id.dev_experience_conclusion) {
            commonDocEditItemViewEnableAiChange(true,null,null,null,devExperienceConclusion);
            insertAiContent(result, null,null,null,devExperienceConclusion);
        }else {
            commonDocEditItemViewEnableAiChange(true,devExperienceAbstract, devExperienceQuote, devExperienceThink, devExperienceConclusion);
            insertAiContent(result, devExperienceAbstract,devExperienceQuote,devExperienceThink,devExperienceConclusion);
        }
    }

    private void commonDocEditItemViewEnableAiChange(boolean enableAiChange,CommonDocEditItemView... views){
        // Null entries are skipped, which lets callers pass placeholders to keep positions fixed.
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.enableAiChange(enableAiChange);
            }
        }
    }

    private void insertAiContent(String[] result, CommonDocEditItemView... views) {
        for (int i = 0; i < views.length; i++) {
            CommonDocEditItemView view = views[i];
            if (view != null ) {
                // result[i] is read only for non-null views, so the array needs to be only as long
                // as the last non-null position. Empty strings leave the field's current text as
                // it is.
                String s = result[i];
                if(StringUtils.isNotEmpty(s)){
                    view.setEditContent(s);
                }
            }
        }
    }

    private void requestAiGenExtraParams() {
        // Shared by the help button, the change control and per-field change. After the login
        // callback it disables the controls and starts the request 100 ms later.
        View focusView = requireActivity().getCurrentFocus();
        if (focusView instanceof EditText) {
            focusView.clearFocus();
            hideSoftInput();
        }
        UserManager.get().jumpLoginActivity(requireActivity(), () -> {
            disableOtherView();
            postDelayed(() -> {
                processAiHelpOrChange();
            }, 100);
        });
    }

    private void otherView(View rootLayout) {
        tvOtherAiHelp = rootLayout.findViewById(R.id.tv_other_ai_help);
        llOtherAiChange = rootLayout.findViewById(R.id.ll_other_ai_change_container);
        tvOtherAiChange = rootLayout.findViewById(R.id.tv_ai_ohter_change);
        llAiGenLoading = rootLayout.findViewById(R.id.ll_ai_gen_loading);
        // Only the help button and the change container get the click listener; the change label
        // and the loading view do not.
        setViewClick(tvOtherAiHelp, llOtherAiChange);
    }

    /**
     * Null views are skipped, so a missing id in the layout does not throw here.
     */
    private void setViewClick(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(viewClick);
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

    private void setCommonDocEditItemViewClick(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.setOnItemEditListener(viewClick);
            }
        }
    }

    private void setCommonDocEditItemAIDocChange(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.setItemOnAIDocChangeListener(aiDocChange);
            }
        }
    }

    /**
     * Null-checked because viewClick can call this on any of the three required fields' edits.
     */
    private void enableGenBtn(boolean enable) {
        if (tvGen != null) {
            tvGen.setEnabled(enable);
        }
    }

}
