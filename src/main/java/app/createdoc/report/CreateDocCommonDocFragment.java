/*
 * Builds a two-step form for creating a common document: a required step with title and abstract,
 * and a second step with a background field and a net-search switch. The complexMode LiveData
 * chooses the visible step, and its observer swaps containers, the toolbar icon and the hint text;
 * the toolbar back button and system back both return from the second step to the first. AI assist
 * actions run only after UserManager's login check, send a RequestParamElementDto with topic type
 * 5 through usageViewModel, and write the observed text back into the item view. The generate
 * button collects the fields, hands them to ParamsOutlineBinder and opens ShowContentActivity.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.DocParamsBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;
import com.iflytek.sparkdoc.home.views.CommonDocSwitchItemView;
import com.iflytek.sparkdoc.home.views.LinearTextView;

import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import com.blankj.utilcode.util.KeyboardUtils;
import app.util.StringUtils;
import app.session.UserManager;

import java.util.Arrays;
import java.util.HashMap;

public class CreateDocCommonDocFragment extends DocEditFragment {

    /**
     * Shown while complexMode is true and hidden otherwise, by onModeChanged.
     */
    public LinearLayout requireContainer;

    public TextView violateTip;

    /**
     * Holds the second-step fields; it is visible only while complexMode is false.
     */
    public View otherContainer;

    public LinearTextView preTitleContainer;

    /**
     * Id of the item whose AI change was last requested. onRegenerateGranted reads it after the
     * login check, and applyAiExtraContent resets it to -1.
     */
    public int lastClickedId;

    public CommonDocEditItemView titleItem;
    public CommonDocEditItemView abstractItem;
    public CommonDocEditItemView backgroundItem;

    public CommonDocSwitchItemView netSwitchItem;

    public HashMap<String,Pair<Pair<Integer,String>,Pair<String,String>>> elementNameMap=new HashMap<>();

    public TextView genButton;

    /**
     * True shows the required step with a close icon, and false shows the second step with a back
     * arrow. It starts true, so the form opens on the required step.
     */
    public MutableLiveData<Boolean> complexMode=new MutableLiveData<>(true);

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = view -> {
        Activity activity=getActivity();
        if (activity==null){
            return;
        }
        int viewId = view.getId();
        // Editing either required field recomputes the enabled state. The buttons are enabled only
        // when both title and abstract are non-empty, so filling the title alone keeps them
        // disabled.
        if (viewId == R.id.dev_common_doc_abstract
                || viewId == R.id.dev_common_doc_title
                || viewId == View.NO_ID) {
            if (StringUtils.isNotEmpty(titleItem.getEditContent())
                && StringUtils.isNotEmpty(abstractItem.getEditContent())) {
                setButtonsEnabled(true);
            } else {
                setButtonsEnabled(false);
            }
        } else if (viewId == R.id.ll_doc_edit_container) {
            // The toggle row needs both required fields; otherwise it shows a toast and the mode
            // stays unchanged.
            boolean edited = StringUtils.isNotEmpty(titleItem.getEditContent())
                    && StringUtils.isNotEmpty(abstractItem.getEditContent());

            View focusView = activity.getCurrentFocus();
            if (focusView instanceof EditText) {
                focusView.clearFocus();
                hideKeyboard();
            }

            if (edited) {
                Boolean isComplex = complexMode.getValue();
                // Flips the mode: true becomes false and false becomes true. A null value also
                // becomes false, because Boolean.FALSE.equals(null) is false.
                complexMode.setValue(Boolean.FALSE.equals(isComplex));
            } else {
                showToast(getStringSafe(R.string.str_require_info_tip));
            }
        } else if (viewId == R.id.tv_common_gen) {
            View focus = activity.getCurrentFocus();
            if (focus instanceof EditText) {
                focus.clearFocus();
                hideKeyboard();
            }
            Boolean complex = complexMode.getValue();
            // When generating from the second step, pending topic requests are cancelled and the
            // AI states are reset before the outline page opens.
            if (Boolean.FALSE.equals(complex)) {
                refreshState();
            }

            // The outline page is opened only once the login check passes, after a 100 ms delay
            // set in scheduleOutline.
            UserManager.getInstance().checkLoginThen(activity, this::scheduleOutline);
        }
    };

    @SuppressLint("NonConstantResourceId")
    public final CommonDocEditItemView.AiChangeListener aiChangeListener = (view, isFirst) -> onAiDocChange(view, isFirst);

    /**
     * Logs an analytics event for the background item, records which item asked so the post-login
     * callback can find it, then starts the AI request flow.
     */
    private void onAiDocChange(CommonDocEditItemView view, boolean isFirst) {
        int viewId = view.getId();
        if (viewId == R.id.dev_common_doc_bg) {
            Analytics.trackEventSimple("str_event_common_doc_bg_change", R.string.str_event_common_doc_extra_bg_change, "1.0.0");
        }
        lastClickedId = viewId;
        onAiItemSelected(isFirst);
    }

    public final CommonDocEditItemView.AiHelpListener aiHelpListener = this::onHelpClick;

    /**
     * The help action asks for generated require text for the item, with the regenerate flag set
     * to false.
     */
    private void onHelpClick(CommonDocEditItemView view) {
        Analytics.trackEventWithProperty("str_event_common_doc_require_help", R.string.str_event_common_doc_require_help, "1.0.0", view.getNameTag());
        requestRequire(view, false);
    }

    public final CommonDocEditItemView.AiChangeListener requireChangeListener = this::onRequireChange;

    /**
     * Asks for the same request as the help action, but with the regenerate flag set to true.
     */
    private void onRequireChange(CommonDocEditItemView view, boolean isFirst) {
        Analytics.trackEventWithProperty("str_event_common_doc_require_change", R.string.str_event_common_doc_require_change, "1.0.0", view.getNameTag());
        requestRequire(view, true);
    }

    public CreateDocCommonDocFragment() {
    }

    /**
     * Observer of complexMode. It takes true as the required step: that step's container, the
     * close icon and the visible violate tip. False scrolls to the top, shows the other container
     * and the back arrow, and hides the tip. Every change ends with refreshState, so pending
     * requests and AI states never carry across the switch.
     */
    private void onModeChanged(Boolean isRequire) {
        hintText.setText(!isRequire ?
                R.string.str_doc_gen_edit_require : R.string.str_doc_gen_edit_complex);
        // The cast assumes the host is a CreateDocActivity, because its toolBar field is used.
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        setViolateTipVisible(isRequire);
        if (isRequire) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
            showViews(requireContainer);
            hideViews(otherContainer);
            Analytics.trackEventSimple("str_event_common_doc_require_modify", R.string.str_event_common_doc_require_modify, "1.0.0");
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
            scrollToTop();
            showViews(otherContainer);
            hideViews(requireContainer);
            Analytics.trackEventSimple("str_event_common_doc_extra_modify", R.string.str_event_common_doc_extra_modify, "1.0.0");
        }
        refreshState();
    }

    @SuppressWarnings("unused")
    public static app.createdoc.report.CreateDocCommonDocFragment newInstance() {
        Bundle bundle = new Bundle();
        app.createdoc.report.CreateDocCommonDocFragment fragment = new app.createdoc.report.CreateDocCommonDocFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Values left in the DocParamsBinder singleton prefill the form. clearParams is then
        // called, after they are read.
        DocParamsBinder binder=DocParamsBinder.getInstance();
        String title=binder.getTitle();
        ExtraParams extraParams = binder.getExtraParams();
        fillFromParams(title,extraParams);
        binder.clearParams();
        // Observing with the view lifecycle triggers onModeChanged once the view is started, which
        // sets the layout from the current value on every view creation.
        complexMode.observe(getViewLifecycleOwner(),this::onModeChanged);
    }

    /**
     * The fields are filled only when extraParams is non-null. A title with null extraParams is
     * ignored.
     */
    public final void fillFromParams(String title, ExtraParams extraParams) {
        if (extraParams!=null){
            titleItem.setTextWithFlag(title,true);
            backgroundItem.setTextWithFlag(extraParams.background,true);
            abstractItem.setTextWithFlag(extraParams.contentElement,true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tip starts visible to match the initial true mode. observeData comes from the base
        // class.
        setViolateTipVisible(true);
        observeData();
    }

    @Override
    public void onDestroyView() {
        // The observer is registered with the view lifecycle in onViewCreated and removed here, so
        // it does not outlive the view whose fields it touches.
        if (complexMode!=null){
            complexMode.removeObservers(getViewLifecycleOwner());
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Sets the back icon from the current mode again, so the icon matches the mode when the
        // screen returns to the foreground.
        super.onResume();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        if (complexMode.getValue()) {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_close_gray);
        } else {
            activity.toolBar.setBtnBackSrc(R.drawable.ic_arrow_left);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CreateDocActivity activity = (CreateDocActivity) getActivity();
        // The toolbar listener is installed again on every start, with this fragment's back
        // handling.
        activity.toolBar.setOnToolBarClickListener(view -> onBackClick(activity, view));
    }

    /**
     * The back button leaves the screen from the required step and returns to the required step
     * from the second step. It returns true only for the back button id, so other toolbar clicks
     * are not consumed.
     */
    private boolean onBackClick(CreateDocActivity activity, View view) {
        if (view.getId() == R.id.btn_bar_back) {
            Boolean require = complexMode.getValue();
            if (require) {
                Analytics.trackEventSimple("str_event_common_doc_exit", R.string.str_event_common_doc_exit, "1.0.0");
                activity.onBackPressed();
            } else {
                Analytics.trackEventSimple("str_event_common_doc_extra_back", R.string.str_event_common_doc_extra_back, "1.0.0");
                complexMode.setValue(true);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public String getPageName() {
        return "CreateDocCommonDocFragment";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the views and wires their listeners. The buttons start disabled because both
        // required fields are empty at first.
        View view = inflater.inflate(R.layout.fragment_create_doc_common_doc, container, false);
        titleItem = view.findViewById(R.id.dev_common_doc_title);

        preTitleContainer=view.findViewById(R.id.ltv_common_doc_title_pre_container);
        // Fills a row of preset title texts from a string array, and a tap on one goes to
        // onPreTitleClick.
        preTitleContainer.setTextsId(R.array.array_texts_common_doc_pre);
        preTitleContainer.setClickListener(v -> onPreTitleClick(v));

        abstractItem = view.findViewById(R.id.dev_common_doc_abstract);
        // The title and abstract report edits to clickListener. Only the abstract gets the help
        // and require-change listeners.
        bindEditListener(titleItem, abstractItem);
        bindAiHelpListener(abstractItem);
        bindRequireChangeListener(abstractItem);

        backgroundItem = view.findViewById(R.id.dev_common_doc_bg);

        violateTip = view.findViewById(R.id.tv_violate_tip);

        netSwitchItem = view.findViewById(R.id.dsv_common_doc_net);
        // The initial net-search flag is true only if the switch is visible and checked.
        netSearchOn = isViewVisible(netSwitchItem) && netSwitchItem.isSwitchChecked();
        netSwitchItem.setOnSwitchClick(this::onNetSwitch);
        netSwitchItem.setRestrictedClick(this::onRestrictedClick);

        // Only the background item gets the AI change listener, which handles the extra-content
        // flow.
        bindAiChangeListener(backgroundItem);

        requireContainer = view.findViewById(R.id.ll_require_container);
        otherContainer = view.findViewById(R.id.il_other_container);

        // Clicks on the toggle row and the generate button are both routed to clickListener.
        View doc_edit = view.findViewById(R.id.ll_doc_edit_container);
        hintText = view.findViewById(R.id.tv_common_edit);
        arrowIcon = view.findViewById(R.id.iv_common_edit);
        bindClicks(doc_edit);

        genButton = view.findViewById(R.id.tv_common_gen);
        bindClicks(genButton);

        setButtonsEnabled(false);

        return view;
    }

    /**
     * A preset text with a placeholder X is put into the title with every X removed, and the
     * cursor goes where the first X was. For example, "Report on X" becomes "Report on " with the
     * cursor at 10. With no X, the cursor goes to the end. A preset equal to the current title
     * does nothing.
     */
    private void onPreTitleClick(View v) {
        TextView textView=(TextView)v;
        if (textView!=null){
            String text = textView.getText().toString();
            if (!TextUtils.equals(titleItem.getEditContent(),text)){
                String result = text.replace("X", "");
                int index = text.indexOf("X");
                if (index==-1){
                    index=result.length();
                }
                titleItem.setEditContent(result);
                titleItem.requestEditFocus();
                titleItem.setEditSelection(index);

                Analytics.trackEventByName("str_event_common_doc_pre_title_click",text,"1.0.0",null);
                // The keyboard is shown 200 ms later, after the title edit has taken focus.
                postDelayed(KeyboardUtils::showSoftInput,200);
            }
        }
    }

    /**
     * Turning the switch on first calls restrictNetSearch(true). If the base class then reports
     * net search as restricted, the flag is forced to false and nothing is logged. Otherwise the
     * flag follows the switch, and an on or off label is logged.
     */
    private void onNetSwitch(View view,boolean isOpen){
        if (isOpen) {
            restrictNetSearch(true);
        }
        if (isNetSearchRestricted()){
            netSearchOn=false;
        }else {
            Analytics.trackEventWithProperty("str_event_common_doc_ai_net_search", R.string.str_event_common_doc_ai_net_search, "1.0.0", isOpen ? "开" : "关");
            netSearchOn=isOpen;
        }
    }

    private void onRestrictedClick(View view){
        restrictNetSearch(false);
    }

    /**
     * The bind helpers skip null views so a layout without one of the items still works.
     */
    public final void bindAiChangeListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.setItemOnAIDocChangeListener(aiChangeListener);
            }
        }
    }

    public final void bindAiHelpListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.setItemOnAIDocHelpListener(aiHelpListener);
            }
        }
    }

    /**
     * This uses the same setter as bindAiChangeListener, so the item keeps only the require-change
     * listener if both are bound to it.
     */
    public final void bindRequireChangeListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.setItemOnAIDocChangeListener(requireChangeListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Text watchers are removed from all three edit items before the fragment goes away.
        removeTextWatchers(titleItem, abstractItem);
        removeTextWatchers(backgroundItem);
        super.onDestroy();
    }

    public final void bindEditListener(CommonDocEditItemView... views) {
        for (CommonDocEditItemView view : views) {
            if (view != null) {
                view.setOnItemEditListener(clickListener);
            }
        }
    }

    public final void bindClicks(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Shows the tip, or hides it with invisibleViews.
     */
    public final void setViolateTipVisible(boolean visible) {
        if (visible) {
            showViews(violateTip);
        } else {
            invisibleViews(violateTip);
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        if (super.onBackPressedHandled()){
            return true;
        }
        Boolean require=complexMode.getValue();
        if (Boolean.FALSE.equals(require)){
            Analytics.trackEventSimple("str_event_common_doc_extra_back", R.string.str_event_common_doc_extra_back, "1.0.0");
            complexMode.setValue(true);
            return true;
        }else {
            Analytics.trackEventSimple("str_event_common_doc_exit", R.string.str_event_common_doc_exit, "1.0.0");
            return false;
        }
    }

    public final void enableBackgroundItem() {
        setAiChangeEnabled(true, backgroundItem);
    }

    @Override
    public CommonDocSwitchItemView getNetSearchSwitchView() {
        return netSwitchItem;
    }

    /**
     * Resets the AI state: it cancels pending topic and sub-topic requests, re-enables the
     * background item, and clears the abstract's require state and the background's extra state.
     */
    public final void refreshState() {
        cancelRequests();
        enableBackgroundItem();
        clearAbstractState();
        clearBackgroundState();
    }

    public final void clearBackgroundState() {
        clearAiExtraState(backgroundItem);
    }

    public final void clearAbstractState() {
        clearAiRequireState(abstractItem);
    }

    public final void cancelRequests() {
        // Does nothing when there is no usageViewModel.
        if (usageViewModel != null) {
            usageViewModel.cancelPendingTopicRequests();
            usageViewModel.cancelPendingSubTopicRequests();
        }
    }

    /**
     * Each view is null-checked, because clickListener may call this before every view is bound.
     */
    public final void setButtonsEnabled(boolean enabled) {
        if (genButton!=null){
            genButton.setEnabled(enabled);
        }
        if (hintText!=null){
            hintText.setEnabled(enabled);
        }
        if (arrowIcon!=null){
            arrowIcon.setEnabled(enabled);
        }
    }

    /**
     * Clears focus and hides the keyboard, then waits for the login check. The isFirst flag
     * reaches requestAiExtra as its regenerate flag.
     */
    public final void onAiItemSelected(boolean isFirst) {
        Activity activity=getActivity();
        if (activity==null){
            return;
        }
        View focusView = activity.getCurrentFocus();
        if (focusView instanceof EditText) {
            focusView.clearFocus();
            hideKeyboard();
        }

        UserManager.getInstance().checkLoginThen(activity, () -> onRegenerateGranted(isFirst));
    }

    private void onRegenerateGranted(boolean isRegenerate) {
        int viewId = lastClickedId;
        requestAiExtra(viewId, isRegenerate);
    }

    /**
     * The type string is parsed to an int, so "5" gives topic type 5. A non-numeric type would
     * throw NumberFormatException. The create type is always ELEMENT_2_SUB_NEW.
     */
    public final RequestParamElementDto createElementDto(ExtraParams extraParams, String type) {
        RequestParamElementDto elementDto = new RequestParamElementDto();
        elementDto.title = extraParams.title;
        elementDto.createType = ContentCreateType.ELEMENT_2_SUB_NEW.getType();

        int topicType = Integer.parseInt(type);
        elementDto.topicType = topicType;
        elementDto.extraParams = extraParams;
        return elementDto;
    }

    /**
     * Sends the current title and abstract as context for generating one item's content. The
     * element name comes from findElementPair, so only the background id gets a target name.
     */
    public final void requestAiExtra(int viewId, boolean isRegenerate) {
        ExtraParams extraParams = new ExtraParams();
        String title = titleItem.getEditContent();
        String abstractText = abstractItem.getEditContent();
        extraParams.title = title;
        extraParams.contentElement = abstractText;

        RequestParamElementDto elementDto = createElementDto(extraParams, "5");
        elementDto.regenerate = isRegenerate;

        Pair<String, String> pair = findElementPair(viewId);
        if (pair != null) {
            elementDto.targetElementName = pair.second;
        }

        View rootView = requireView();

        // If the id does not match a view in this layout, nothing is sent and no state changes.
        CommonDocEditItemView docEditItemView = rootView.findViewById(viewId);
        if (docEditItemView == null) {
            return;
        }
        // The item shows its start state before the request is made. applyAiExtraContent later
        // re-enables AI change on that item.
        docEditItemView.setAiExtraState(CommonDocEditItemView.ExtraState.AI_EXTRA_START);

        // The result is observed with the view lifecycle owner, so it is not delivered after the
        // view is destroyed.
        usageViewModel.fetchTopicParamContent(elementDto).observe(getViewLifecycleOwner(), s -> onExtraReceived(viewId, docEditItemView, s));
    }

    private void onExtraReceived(int viewItemId, CommonDocEditItemView docEditItemView, String content) {
        applyAiExtraContent(viewItemId, content, docEditItemView);
    }

    /**
     * Empty or null content becomes "". The text is then passed to replaceKeyword with the item's
     * display label, which is empty for ids that have no pair.
     */
    public final void applyAiExtraContent(int viewId, String content, CommonDocEditItemView docEditItemView) {
        if (StringUtils.isEmpty(content)) {
            content = "";
        }
        logDebug("extraContentFunc", content);

        String target = "";
        Pair<String, String> pair = findElementPair(viewId);
        if (pair != null) {
            target = pair.first;
        }
        content = replaceKeyword(content, target);

        docEditItemView.setAiExtraContent(content);
        setAiChangeEnabled(true, docEditItemView);
        lastClickedId = -1;
    }

    /**
     * Maps an item id to a pair of display label and request element name. Only the background
     * item has a pair; other ids return null.
     */
    public final Pair<String, String> findElementPair(int viewId) {
        Pair<String, String> tuple = null;
        if (viewId == R.id.dev_common_doc_bg) {
            tuple = Pair.create("写作背景","writing_background");
        }

        return tuple;
    }

    /**
     * Same mapping for require requests. Only the abstract item has a pair.
     */
    @Nullable
    public final Pair<String, String> findRequirePair(int viewId) {
        Pair<String, String> tuple = null;
        switch (viewId){
            case R.id.dev_common_doc_abstract:
                tuple = Pair.create("内容提要","content_summary");
                break;
        }
        
        return tuple;
    }

    private void scheduleOutline() {
        postDelayed(this::openOutlinePage, 100L);
    }

    /**
     * Collects the fields for the outline page. An empty background is replaced with a
     * placeholder, so it always passes the non-empty filter. For example, title "A" with an empty
     * abstract gives titleParams ["A"] and contentParams holding just the background value.
     */
    public final void openOutlinePage() {
        Analytics.trackEventSimple("str_event_common_doc_gen_outline", R.string.str_event_common_doc_gen_outline, "1.0.0");
        ExtraParams extraParams = new ExtraParams();
        String title = titleItem.getEditContent();
        String background = backgroundItem.getEditContent();
        if (background.isEmpty()) {
            background = "无";
        }
        String contentElement = abstractItem.getEditContent();
        extraParams.title = title;
        extraParams.background = background;
        extraParams.contentElement = contentElement;

        String[] titles = {title};
        String[] contents = {contentElement, background};
        final String[] titleParams = Arrays.stream(titles).filter(s -> isNonEmptyTitle(s)).toArray((int value) -> newTitleArray(value));
        final String[] contentParams = Arrays.stream(contents).filter(s -> isNonEmptyContent(s)).toArray((int value) -> newContentArray(value));

        // Pending AI requests are cancelled before leaving, even if the page then fails to open
        // because the activity is gone.
        cancelRequests();

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(requireContext(), ShowContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", getStringSafe(R.string.str_common_doc));
        bundle.putString("topic", "5");
        bundle.putBoolean("net_switch", netSearchOn);

        // The arrays and extraParams are handed over through the ParamsOutlineBinder singleton.
        // The intent carries only the page title, the topic "5" and the net-search flag.
        ParamsOutlineBinder binder = ParamsOutlineBinder.getInstance();
        binder.bindParams(titleParams, contentParams, extraParams);

        intent.putExtras(bundle);
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    @SuppressLint("NonConstantResourceId")
    public final void requestRequire(CommonDocEditItemView docEditItemView, boolean isRetry) {
        ExtraParams extraParams = new ExtraParams();
        String title = titleItem.getEditContent();
        String abstractText = abstractItem.getEditContent();
        if (StringUtils.isEmpty(title)) {
            showToast("请先填写标题");
            return;
        }
        // The start state is set before the activity check below, so it is set even if that check
        // then returns.
        docEditItemView.setAiRequireState(CommonDocEditItemView.RequireState.AI_REQUIRE_START);
        extraParams.title = title;
        String selected = "无";
        extraParams.contentElement = selected;
        String background = backgroundItem.getEditContent();
        if (background.isEmpty()) {
            background = "无";
        }
        extraParams.background = background;

        RequestParamElementDto elementDto = createElementDto(extraParams, "5");
        elementDto.regenerate = isRetry;
        int viewItemId = docEditItemView.getId();
        Pair<String, String> pair = findRequirePair(viewItemId);
        if (pair != null) {
            elementDto.targetElementName = pair.second;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The request is sent only after the login check passes.
        UserManager.getInstance().checkLoginThen(activity, () -> fetchRequire(elementDto, viewItemId, docEditItemView));
    }

    private void fetchRequire(RequestParamElementDto elementDto, int viewItemId, CommonDocEditItemView docEditItemView) {
        // The result is observed with the fragment as lifecycle owner rather than its view
        // lifecycle.
        usageViewModel.fetchSubTopicParamContent(elementDto).observe(this, s -> showRequireContent(viewItemId, docEditItemView, s));
    }

    /**
     * Null content becomes "", and the text is passed to replaceKeyword with the abstract's label
     * before it is shown in the item.
     */
    private void showRequireContent(int viewItemId, CommonDocEditItemView docEditItemView, String content) {
        if (content == null) {
            content = "";
        }

        String target = "";
        Pair<String, String> extraContentpair = findRequirePair(viewItemId);
        if (extraContentpair != null) {
            target = extraContentpair.first;
        }
        logDebug("genRequireParamsNew", content);
        content = replaceKeyword(content, target);
        docEditItemView.setRequireContent(content);
    }

    /**
     * These four helpers are the stream filter and array factory used by openOutlinePage.
     */
    public static boolean isNonEmptyTitle(String s) {
        return !s.isEmpty();
    }

    public static boolean isNonEmptyContent(String s) {
        return !s.isEmpty();
    }

    public static String[] newTitleArray(int v) {
        return new String[v];
    }

    public static String[] newContentArray(int v) {
        return new String[v];
    }

}
