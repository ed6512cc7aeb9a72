/*
 * Collects the inputs for a report, then either opens full content generation or asks the spark
 * view model for AI text for the two optional fields. mRequestViewBoLiveData holds which of the
 * two panels is shown: true shows the required-field container and false shows the optional
 * container. Its observer swaps the panels and the toolbar back icon, then resets the AI controls.
 * Clicks from plain views and edit items all go through one onClick switch keyed by view id. An AI
 * request runs requestAiGenExtraParams, then processAiHelpOrChange after a login check and a 100
 * ms delay, and the result observer writes the returned strings back by position. reportExtra and
 * otherAiChangeBo carry state between the request, result and reset steps.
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

public class CreateDocReportFragment extends BaseFragment {
    /**
     * True while the required-field panel is shown and false while the optional panel is shown; it
     * starts true, so the screen opens on the required fields.
     */
    public MutableLiveData<Boolean> mRequestViewBoLiveData = new MutableLiveData<>(true);
    private View rootView, ilOtherContainer;
    private LoginViewModel mLoginViewModel;
    private CommonDocEditItemView devReportTitle, devReportAbstract, devReportPlan;
    private CommonDocEditItemView devReportBg, devReportThink;
    private LinearLayout llRequireContainer, llOtherAiChange;
    private TextView tvEditParam, tvGen, tvOtherAiHelp, tvOtherAiChange;
    private AiGenLoadingView llAiGenLoading;
    private RadioGroup rgType;
    private SparkViewModel mSparkViewModel;
    private FsOptViewModel mFsOptViewModel;
    /**
     * Set once a non-empty AI result has arrived; from then on a reset shows the change control
     * instead of the help text.
     */
    private boolean otherAiChangeBo = false;
    /**
     * Label of the checked report-type radio button; genFullContent compares it with a fixed
     * literal to pick the sub topic.
     */
    private String reportTypeCheck = "综合性报告";
    /**
     * Id of the edit item whose AI change was requested, so its result goes only to that field; -1
     * means the request covers both optional fields.
     */
    private int reportExtra;
    @SuppressLint("NonConstantResourceId")
    private final CommonDocEditItemView.OnAIDocChange aiDocChange = (view) -> {
        reportExtra = view.getId();
        requestAiGenExtraParams();
    };
    private final CommonDocEditItemView.OnAIDocHelp aiDocHelp = (view) -> {
    };

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = (view) -> onClick(view.getId());

    public static CreateDocReportFragment newInstance() {
        Bundle args = new Bundle();
        CreateDocReportFragment fragment = new CreateDocReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dispatches on view id. The -1 case is the synthetic call from the radio group, which
     * rechecks the required fields just like an edit of those fields does.
     */
    private void onClick(int id) {
        switch (id) {
            case R.id.dev_report_title, R.id.dev_report_abstract, R.id.dev_report_plan_abstract, -1: {
                // The generate button is enabled only when the report type, title, plan and
                // abstract are all non-empty; the two optional fields play no part.
                enableGenBtn(StringUtils.isNotEmpty(reportTypeCheck)
                        && StringUtils.isNotEmpty(devReportTitle.getEditContent())
                        && StringUtils.isNotEmpty(devReportPlan.getEditContent())
                        && StringUtils.isNotEmpty(devReportAbstract.getEditContent()));
                break;
            }
            case R.id.tv_other_ai_help:
            case R.id.ll_other_ai_change_container: {
                requestAiGenExtraParams();
                break;
            }
            case R.id.tv_common_gen:
                // Focus is cleared and the keyboard hidden before leaving the screen, so the soft
                // input is not left open over the next activity.
                View view = requireActivity().getCurrentFocus();
                if (view instanceof EditText) {
                    view.clearFocus();
                    hideSoftInput();
                }
                if (!mRequestViewBoLiveData.getValue()) {
                    //如果在参数编辑
                    resetAiOtherView();
                    resetHelpOrChange();
                }
                // Generation runs only through the login gate and after 100 ms, and a pending AI
                // request is disposed inside genFullContent before the new activity starts.
                UserManager.get().jumpLoginActivity(requireActivity(), () -> postDelayed(this::genFullContent, 100L));
                break;
            case R.id.ll_doc_edit_container: {
                // Switching panels is allowed only when the same required-field check passes;
                // otherwise a toast asks for the missing information and the state stays
                // unchanged.
                boolean genBtnEnable = StringUtils.isNotEmpty(reportTypeCheck)
                        && StringUtils.isNotEmpty(devReportTitle.getEditContent())
                        && StringUtils.isNotEmpty(devReportPlan.getEditContent())
                        && StringUtils.isNotEmpty(devReportAbstract.getEditContent());
                View focusView = requireActivity().getCurrentFocus();
                if (focusView instanceof EditText) {
                    focusView.clearFocus();
                    hideSoftInput();
                }
                if (genBtnEnable) {
                    Boolean value = mRequestViewBoLiveData.getValue();
                    // Flips between the two panels, and the LiveData observer in onCreate performs
                    // the visibility and toolbar changes.
                    mRequestViewBoLiveData.setValue(!value);
                } else ToastUtils.show(getString(R.string.str_require_info_tip));
                break;
            }
        }
    }

    /**
     * Cancels the in-flight AI request held by the view model if there is one, so a late result
     * cannot overwrite fields after a reset or a navigation.
     */
    private void disposableRetrofit() {
        if (mSparkViewModel != null && mSparkViewModel.mDisposable != null)
            if (!mSparkViewModel.mDisposable.isDisposed())
                mSparkViewModel.mDisposable.dispose();
    }

    private void genFullContent() {
        // Sub topic "1" is the default, and only the second radio label switches it to "2". The
        // main topic is always "1".
        String reportType = "1";
        if ("专业性报告".equals(reportTypeCheck)) {
            reportType = "2";
        }

        ExtraParams params = new ExtraParams();
        String title = devReportTitle.getEditContent();
        String abstractTxt = devReportAbstract.getEditContent();
        String plan = devReportPlan.getEditContent();
        String reflection = devReportThink.getEditContent();
        String background = devReportBg.getEditContent();
        params.title = title;
        params.content = abstractTxt;
        params.plan = plan;
        params.reflection = reflection;
        params.background = background;
        // Empty strings are dropped from both arrays; for example title "T", abstract "" and plan
        // "P" become {"T", "P"}. The full values still travel unfiltered in extra_params.
        String[] requestParams = {title, abstractTxt, plan};
        String[] requestParams1 = {reflection, background};
        requestParams = Arrays.stream(requestParams).filter(s -> s.length() > 0).toArray(String[]::new);
        requestParams1 = Arrays.stream(requestParams1).filter(s -> s.length() > 0).toArray(String[]::new);
        disposableRetrofit();
        Intent intent = new Intent(requireContext(), ShowContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.str_report));
        bundle.putStringArray("params", requestParams);
        bundle.putStringArray("params1", requestParams1);
        bundle.putString("topic", "1");
        bundle.putString("sub_topic", reportType);
        bundle.putSerializable("extra_params", params);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Wraps the parameters into the request element the view model expects, parsing the topic
     * string into an int, so a non-numeric topic would throw NumberFormatException.
     */
    private RequestParamElement obtainRequestParamElement(ExtraParams params, String topic) {
        RequestParamElement reportElement = new RequestParamElement();
        reportElement.title = params.title;
        reportElement.createType = 3;
        reportElement.topicType = Integer.parseInt(topic);
        reportElement.extraParams = params;
        return reportElement;
    }

    /**
     * Null check covers calls that arrive before onCreateView has bound tvGen.
     */
    private void enableGenBtn(boolean enable) {
        if (tvGen != null) tvGen.setEnabled(enable);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping anywhere outside an edit text clears its focus and hides the keyboard. The
        // listener returns false so the touch still reaches child views.
        rootView.setOnTouchListener((v, event) -> {
            if (!(v instanceof EditText)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View focusEdit = requireActivity().getCurrentFocus();
                    if (focusEdit instanceof EditText) {
                        focusEdit.clearFocus();
                        hideSoftInput();
                    }
                }
            }
            return false;
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        mFsOptViewModel = getViewModelProvider().get(FsOptViewModel.class);
        mLoginViewModel = getViewModelProvider().get(LoginViewModel.class);

        mSparkViewModel = createViewModel(SparkViewModel.class);
        // Handles the AI result. The loading animation stops either way, a non-empty array is
        // written into the optional fields, and an empty one restores the controls through
        // resetHelpOrChange.
        mSparkViewModel.getGenReportResult().observe(this, contents -> {
            tvOtherAiHelp.setVisibility(View.INVISIBLE);
            llAiGenLoading.stopAnimation();
            if (contents.length > 0) {
                otherAiChangeBo = true;
                processAiResults(contents);
                enableOtherChange();
            } else {
                resetHelpOrChange();
            }
            reportExtra = -1;
        });

        // LiveData delivers this only while the fragment is started, after onCreateView has bound
        // tvEditParam and the containers. The host activity is cast to CreateDocActivity to reach
        // its toolbar.
        mRequestViewBoLiveData.observe(this, (value) -> {
            tvEditParam.setText(!value ? R.string.str_doc_gen_edit_require : R.string.str_doc_gen_edit_complex);
            CreateDocActivity baseActivity = (CreateDocActivity) getActivity();
            if (value) {
                baseActivity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
                setVisibleViews(llRequireContainer);
                setGoneViews(ilOtherContainer);
            } else {
                baseActivity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
                baseActivity.scrollToTop();
                setVisibleViews(ilOtherContainer);
                setGoneViews(llRequireContainer);
            }
            resetHelpOrChange();
        });
    }

    /**
     * Picks the target fields from reportExtra and passes null placeholders so positions stay
     * fixed: index 0 is the reflection field and index 1 the background field. For example, with a
     * background-only request and results {"a", "b"}, only the background field gets "b".
     */
    private void processAiResults(String[] contents) {
        if (reportExtra == R.id.dev_report_think) {
            commonDocEditItemViewEnableAiChange(true, devReportThink, null);
            insertAiContent(contents, devReportThink, null);
        } else if (reportExtra == R.id.dev_report_bg) {
            commonDocEditItemViewEnableAiChange(true, null, devReportBg);
            insertAiContent(contents, null, devReportBg);
        } else {
            commonDocEditItemViewEnableAiChange(true, devReportThink, devReportBg);
            insertAiContent(contents, devReportThink, devReportBg);
        }
    }

    /**
     * Builds the request from the three required fields only; the optional fields are the ones
     * being generated, so their current text is not sent.
     */
    private void processAiHelpOrChange() {
        llAiGenLoading.startAnimation();
        ExtraParams params = new ExtraParams();
        String title = devReportTitle.getEditContent();
        String abstractTxt = devReportAbstract.getEditContent();
        String plan = devReportPlan.getEditContent();

        params.title = title;
        params.content = abstractTxt;
        params.plan = plan;

        RequestParamElement element = obtainRequestParamElement(params, "1");

        mSparkViewModel.genExtraParamsReport(element);
    }


    /**
     * Disposes any pending request and stops the loading animation. It then re-enables AI change
     * on the single item that requested it, looked up by its stored id, and clears the marker.
     */
    private void resetHelpOrChange() {
        disposableRetrofit();
        llAiGenLoading.stopAnimation();
        if (reportExtra != -1) {
            CommonDocEditItemView item = requireView().findViewById(reportExtra);
            commonDocEditItemViewEnableAiChange(true, item);
            reportExtra = -1;
        }
        if (otherAiChangeBo) {
            enableOtherChange();
        } else {
            resetAiOtherView();
        }
    }

    /**
     * Returns the optional panel to its initial state, with the help text visible and clickable.
     */
    private void resetAiOtherView() {
        setVisibleViews(tvOtherAiHelp);
        if (tvOtherAiHelp != null)
            tvOtherAiHelp.setEnabled(true);
        llAiGenLoading.stopAnimation();
    }

    /**
     * The help text becomes invisible rather than gone, so the layout keeps its space while the
     * change control shows in its place.
     */
    private void enableOtherChange() {
        tvOtherAiHelp.setVisibility(View.INVISIBLE);
        setVisibleViews(llOtherAiChange);
        llOtherAiChange.setEnabled(true);
        tvOtherAiChange.setEnabled(true);
    }

    /**
     * Disabled while a request is pending so repeated taps cannot start overlapping requests.
     */
    private void disableOtherView() {
        tvOtherAiHelp.setEnabled(false);
        llOtherAiChange.setEnabled(false);
        tvOtherAiChange.setEnabled(false);
    }

    private void requestAiGenExtraParams() {
        View view = requireActivity().getCurrentFocus();
        if (view instanceof EditText) {
            view.clearFocus();
            hideSoftInput();
        }

        // Controls are disabled only after the login gate lets the action through. The request
        // then starts 100 ms later, after the keyboard has been hidden.
        UserManager.get().jumpLoginActivity(requireActivity(), () -> {
            disableOtherView();
            postDelayed(this::processAiHelpOrChange, 100L);
        });
    }

    @Override
    public void onDestroy() {
        // Lets each edit item release its own resources before the fragment is destroyed.
        clearCommonDocEditItemView(devReportTitle, devReportAbstract, devReportPlan);
        clearCommonDocEditItemView(devReportBg, devReportThink);
        super.onDestroy();
    }

    /**
     * Pairs contents[i] with views[i] by position and skips null views and empty strings, so an
     * empty result keeps the field's existing text.
     */
    private void insertAiContent(String[] contents, CommonDocEditItemView... views) {
        for (int i = 0; i < views.length; i++) {
            CommonDocEditItemView tmpView = views[i];
            if (tmpView != null && StringUtils.isNotEmpty(contents[i]))
                tmpView.setEditContent(contents[i]);
        }
    }

    @Override
    public boolean onBackPressed() {
        // When the optional panel is showing, back returns to the required panel and reports the
        // event as consumed. Otherwise it returns false and leaves the default handling to the
        // caller.
        if (!mRequestViewBoLiveData.getValue()) {
            mRequestViewBoLiveData.setValue(true);
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        CreateDocActivity baseActivity = (CreateDocActivity) getActivity();
        // Replaces the toolbar click listener each time the fragment starts. Back closes the
        // activity from the required panel but only switches panels from the optional one,
        // matching onBackPressed.
        baseActivity.toolBar.setOnToolBarClickListener((v) -> {
            if (v.getId() == R.id.btn_bar_back) {
                if (mRequestViewBoLiveData.getValue())
                    baseActivity.finish();
                else
                    mRequestViewBoLiveData.setValue(true);
                return true;
            }
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the back icon with the current panel when returning to the screen, because the
        // activity may have changed it while the fragment was paused.
        CreateDocActivity baseActivity = (CreateDocActivity) getActivity();
        Boolean value = mRequestViewBoLiveData.getValue();
        if (value)
            baseActivity.toolBar.setBtnBackSrc(R.drawable.ic_toolbar_close);
        else
            baseActivity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        View requireView = layoutInflater.inflate(R.layout.fragment_create_doc_report, viewGroup, false);
        rgType = requireView.findViewById(R.id.rg_report_type);
        // Fires the required-field check through onClick(-1), then stores the newly checked label.
        rgType.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioBtn = group.findViewById(checkedId);
            onClick(-1);
            reportTypeCheck = radioBtn.getText().toString();
        });

        devReportTitle = requireView.findViewById(R.id.dev_report_title);
        devReportAbstract = requireView.findViewById(R.id.dev_report_abstract);
        devReportPlan = requireView.findViewById(R.id.dev_report_plan_abstract);
        setCommonDocEditItemViewClick(devReportTitle, devReportAbstract, devReportPlan);

        devReportThink = requireView.findViewById(R.id.dev_report_think);
        devReportBg = requireView.findViewById(R.id.dev_report_bg);
        // Only the two optional fields get the AI change listener; the three required fields
        // report plain edits to onClick.
        setCommonDocEditItemAIDocChange(devReportBg, devReportThink);

        llRequireContainer = requireView.findViewById(R.id.ll_require_container);

        ilOtherContainer = requireView.findViewById(R.id.il_other_container);
        otherView(ilOtherContainer);

        View triangleDown = requireView.findViewById(R.id.triangle_down);
        triangleDown.setBackground(new TriangleBackgroundDrawable(requireContext().getColor(R.color.color_primary_gray)));

        View contentContainer = requireView.findViewById(R.id.ll_doc_edit_container);
        tvEditParam = requireView.findViewById(R.id.tv_common_edit);
        setViewClick(contentContainer);

        tvGen = requireView.findViewById(R.id.tv_common_gen);
        setViewClick(tvGen);

        // Kept for onViewCreated, which attaches the touch listener that clears focus.
        rootView = requireView;
        return requireView;
    }

    /**
     * Binds the AI controls inside the optional container; both the help text and the change
     * container lead to the same request in onClick.
     */
    private void otherView(View parent) {
        tvOtherAiHelp = parent.findViewById(R.id.tv_other_ai_help);
        llOtherAiChange = parent.findViewById(R.id.ll_other_ai_change_container);
        tvOtherAiChange = parent.findViewById(R.id.tv_ai_ohter_change);

        llAiGenLoading = parent.findViewById(R.id.ll_ai_gen_loading);
        setViewClick(tvOtherAiHelp, llOtherAiChange);
    }

    private void setViewClick(View... views) {
        for (View view : views) {
            if (view != null)
                view.setOnClickListener(viewClick);
        }
    }

    /**
     * Routes select-item clicks to the shared onClick dispatcher, skipping null entries.
     */
    private void setCommonDocSelectItemViewClick(CommonDocSelectItemView... views) {
        for (CommonDocSelectItemView view : views) {
            if (view != null)
                view.setOnItemSelectClickListener(viewClick);
        }
    }

    private void setCommonDocEditItemViewClick(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null)
                view.setOnItemEditListener(viewClick);
        }
    }

    private void setCommonDocEditItemAIDocChange(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null)
                view.setItemOnAIDocChangeListener(aiDocChange);
        }
    }

    private void clearCommonDocEditItemView(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null)
                view.onClear();
        }
    }

    /**
     * Null entries are skipped, which lets callers pass placeholder nulls in the same layout used
     * by insertAiContent.
     */
    private void commonDocEditItemViewEnableAiChange(boolean enable, CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null)
                view.enableAiChange(enable);
        }
    }
}
