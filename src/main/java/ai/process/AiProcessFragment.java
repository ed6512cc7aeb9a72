/*
 * Runs a single text-processing screen: the user types up to 500 characters, the input is checked
 * through sparkViewModel.verifyPassword, guest status and credits are checked, and then
 * polishContent streams the result back through an SseEventListener. Streamed chunks are queued in
 * messages on the main thread, and a repeating pollMessages loop copies them one character at a
 * time into genBuilder and then into genText. The shared lock object is queued as an end marker,
 * and reaching it posts state 1. stateLive drives the UI: 0 resets and starts a request, and 1
 * shows the finished layout and saves the result through createWorkContent. onCreate must set
 * aiType and the strings before initViews uses them, and initViews must set toolBar before
 * onActivityCreated.
 */
package ai.process;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.constants.dto.resp.AIWorkContentDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SseResponseResultDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.create.activity.AIProcessHistoryActivity;
import com.iflytek.sparkdoc.home.views.AiGenLoadingView;

import app.editor.selection.BaseFragment;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.DelayedClickListener;
import app.util.StringUtils;
import app.viewmodel.SparkViewModel;
import app.sse.SseEventListener;
import app.session.UserManager;
import app.network.BaseDefaultObserver;
import app.exception.ApiException;
import app.event.LiveDataStore;
import app.repository.BaseRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

public class AiProcessFragment extends BaseFragment {

    /**
     * Read from the "key_ai_type" argument in onCreate and used to choose strings, analytics
     * events and contentType; it must be non-null by then, because a switch on a null String
     * throws NullPointerException.
     */
    public String aiType; // AI 处理类型
    public String placeholder = ""; // 输入框hint文字
    public String title = ""; // toolBar 的title
    public String loadingTitle = "";
    /**
     * Holds the characters that pollMessages has typed out so far; resetProcess replaces it with
     * an empty builder, and the poll loop's onSuccess copies it into genText.
     */
    public StringBuilder genBuilder = new StringBuilder(); // 生成片段缓存
    public TextView originCountView; // 发送框统计
    public ImageView clearIcon; // 发送框内容清空按钮
    public EditText originEdit; // 发送框
    public TextView genCountView; // 生成框统计
    public TextView genText; // 生成文字区域
    public LinearLayout genLayout; // 生成框整个布局
    public NestedScrollView scrollView; // 生成框滚动view
    public TextView startView, stopView; // 开始和停止生成
    public View retryView; // 重新生成按钮
    public LinearLayout doneContainer; // 生成完成后显示的布局
    public AIWorkContentDto workContent;
    public AppToolBar toolBar;
    public SseEventListener streamer = null; // sse 事件回调
    public AiGenLoadingView loadingView;
    /**
     * Ordered queue of received text chunks (Strings) plus, at most once at the tail, the lock
     * object as an end-of-stream marker; it is appended on the main thread and read by index from
     * the poll loop.
     */
    public final List<Object> messages = new ArrayList<>();
    /**
     * Nothing here synchronizes on this object; it is only compared against entries of messages to
     * detect the end marker.
     */
    public final Object lock = new Object();
    /**
     * state is -1 before any run, 0 while generating and 1 when ready; currentMessageIndex and
     * currentCharIndex form the poll loop's cursor (which chunk, and which character inside it),
     * and contentType is set in startGeneration and later sent with createWorkContent.
     */
    public int contentType, currentMessageIndex = 0, currentCharIndex = 0, state = -1; // 默认未开始，准备好

    /**
     * Makes sure only one poll loop starts per run; resetProcess clears it, so each new run starts
     * its own loop.
     */
    public boolean started = false; // 生成开始
    /**
     * Set by onStopClick; pollMessages then ends as soon as the entry after the cursor is the end
     * marker.
     */
    public boolean stopped = false; // 停止生成
    /**
     * Passed to polishContent so the request can be marked as a regeneration; resetProcess leaves
     * it alone so it survives the state-0 reset, and addFinishMarker clears it.
     */
    public boolean retrying = false; // 是否重试
    /**
     * requestDisposable belongs to the startStream chain and streamDisposable to the poll loop;
     * cancelRequests and cancelRequest dispose them separately.
     */
    public Disposable requestDisposable, streamDisposable;

    // 生成框是否loading， 更新按钮显示、框内加载动画，生成完成后开启按钮
    public MutableLiveData<Integer> stateLive = new MutableLiveData<>(state);

    // 对应ViewModel
    public SparkViewModel sparkViewModel;
    public TextView tipView;

    /**
     * Keeps the clear and start buttons enabled only while the input is non-empty, and shows the
     * count against the 500 limit, for example "3/500" after typing "abc"; checkLength enforces
     * the limit itself.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            setEnabledAll(length > 0, clearIcon, startView);
            originCountView.setText(length + "/" + 500);
        }
    };

    /**
     * One shared wrapper for every view passed to bindClicks, so all of them go through
     * DelayedClickListener; the stop button gets its own direct listener in initViews.
     */
    public final View.OnClickListener clickListener = DelayedClickListener.wrap(this::onClick);

    /**
     * The type is stored under "key_ai_type", the same key onCreate reads back.
     */
    public static AiProcessFragment newInstance(String aiType) {
        Bundle args = new Bundle();
        AiProcessFragment fragment = new AiProcessFragment();
        args.putString("key_ai_type", aiType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "AIProcessFragment";
    }


    @Override
    public boolean onBackPressedHandled() {
        return super.onBackPressedHandled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_process_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The view model is created here so that onActivityCreated can observe it; an unknown type
     * leaves placeholder, title and loadingTitle as empty strings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            aiType = args.getString("key_ai_type");
        }
        sparkViewModel = createViewModelProvider().get(SparkViewModel.class);
        switch (aiType) {
            case "ai_type_runse":
                placeholder = getStringSafe(R.string.str_runse_placeholder);
                title = getStringSafe(R.string.str_ai_runse);
                loadingTitle = getStringSafe(R.string.str_ai_runse_loading);
                break;
            case "ai_type_kuoxie":
                placeholder = getStringSafe(R.string.str_kuoxie_placeholder);
                title = getStringSafe(R.string.str_ai_kuoxie);
                loadingTitle = getStringSafe(R.string.str_ai_kuoxie_loading);
                break;
            case "ai_type_suoxie":
                placeholder = getStringSafe(R.string.str_suoxie_placeholder);
                title = getStringSafe(R.string.str_ai_suoxie);
                loadingTitle = getStringSafe(R.string.str_ai_suoxie_loading);
                break;
            case "ai_type_xuxie":
                placeholder = getStringSafe(R.string.str_xuxie_placeholder);
                title = getStringSafe(R.string.str_ai_xuxie);
                loadingTitle = getStringSafe(R.string.str_ai_xuxie_loading);
                break;
            default:
                break;
        }
    }

    /**
     * Streamer callbacks are wired as follows: complete goes to onStreamDelta, failure to
     * onStreamResult, open to onStreamDone and content to onMessageReceived. All observers are
     * tied to the view lifecycle, so they stop when the view is destroyed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化sse事件监听
        streamer = new SseEventListener();
        streamer.setFlagged(true);
        streamer.setCompleteCallback(this::onStreamDelta);
        streamer.setFailureCallback(this::onStreamResult);
        streamer.setOpenCallback(this::onStreamDone);
        streamer.setContentCallback(this::onMessageReceived);
        // 订阅ui状态
        stateLive.observe(getViewLifecycleOwner(), this::onStateChanged);
        // 订阅生成内容
        LiveDataStore.getInstance().<AIWorkContentDto>getOrCreateLiveData("key_event_update_spark_content_data").observe(getViewLifecycleOwner(), this::onContentUpdate);
        // 观察内容是否存在
        sparkViewModel.workContent.observe(getViewLifecycleOwner(), this::onContentLoaded);
        // 初始化状态
        stateLive.setValue(state);
        //标题
        toolBar.setTitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColorRes(R.color.white);
    }

    /**
     * Drops the queued chunks and cancels the streamer without callbacks before the view goes
     * away; onActivityCreated builds a new streamer when a new view is created.
     */
    @Override
    public void onDestroyView() {
        messages.clear();
        // 取消状态监听
        stateLive.removeObservers(getViewLifecycleOwner());
        // 取消发送框内容监听
        originEdit.removeTextChangedListener(textWatcher);
        loadingView.stopLoading();
        if (streamer != null) {
            streamer.cancelSilently();
            streamer = null;
        }
        super.onDestroyView();
    }

    /**
     * Disposes everything this screen may still have running: the startStream chain, the view
     * model's stream and SSE subscriptions, and the poll loop.
     */
    @Override
    public void onDestroy() {
        cancelRequests();
        cancelRequest();
        super.onDestroy();
    }

    /**
     * Returns false so the touch is not consumed after the keyboard is hidden.
     */
    private boolean onTouch(View view, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    /**
     * Waits 100 ms before opening the history and returns true to the toolbar callback.
     */
    private boolean onMoreClick() {
        postDelayed(this::openHistoryIfLoggedIn, 100);
        return true;
    }

    /**
     * 历史记录，需要登录的页面
     */
    private void openHistoryIfLoggedIn() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        UserManager.getInstance().checkLoginThen(activity, () -> openHistory(activity));
    }

    /**
     * 打开历史记录页面
     */
    private void openHistory(FragmentActivity activity) {
        // Passes the same aiType key on to the history screen.
        Intent intent = new Intent(activity, AIProcessHistoryActivity.class);
        intent.putExtra("key_ai_type", aiType);
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    /**
     * A null value is ignored, so an earlier workContent is kept.
     */
    private void onContentLoaded(AIWorkContentDto aiWorkContentDto) {
        if (null != aiWorkContentDto) {
            // 更新当前作品内容
            workContent = aiWorkContentDto;
        }
    }

    /**
     * Content published under "key_event_update_spark_content_data" replaces workContent and is
     * also shown in the generated-text box.
     */
    private void onContentUpdate(final AIWorkContentDto newContent) {
        if (null != newContent) {
            // 统一通过新生成的workContent更新AI作品内容
            workContent = newContent;
            // 更新生成框内容
            setGenText(workContent.content);
        }
    }

    /**
     * Invisible views are ignored. Start and edit run only after the login check passes. Retry
     * needs non-empty input and clears the old output first, so old and new text are not mixed.
     * Edit needs both generated text and a workContent, and copy needs generated text. Setting
     * state to 0 starts a run through onStateChanged.
     */
    @SuppressLint("NonConstantResourceId")
    public final void onClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_origin_clear:
                originEdit.setText("");
                break;
            case R.id.tv_ai_process_start:
                logStartEvent();
                UserManager.getInstance().checkLoginThen(activity, () -> {
                    // 开始生成
                    state = 0;
                    stateLive.setValue(state);
                });
                break;
            case R.id.ll_ai_process_retry:
                logChangeEvent();
                // 输入框为空，不允许生成
                if (originEdit.getText().length() <= 0) {
                    // 悬浮提示
                    showToast(placeholder);
                    return;
                }
                // 清空生成框，防止新旧内容混为一体
                setGenText("");
                // 开始生成
                retrying = true;
                // 重新生成
                state = 0;
                stateLive.setValue(state);
                break;
            case R.id.tv_ai_edit:
                logEditEvent();
                CharSequence playText = genText.getText();
                if (playText.length() <= 0) {
                    showToast("生成内容为空，无法编辑");
                    return;
                }
                if (null == workContent) {
                    showToast("正在保存，请稍后");
                    return;
                }
                UserManager.getInstance().checkLoginThen(activity, () -> {
                    // 跳转编辑页面
                    openEditFragment();
                });
                break;
            case R.id.tv_ai_copy_page:
                logCopyEvent();
                CharSequence copyText = genText.getText();
                if (copyText.length() <= 0) {
                    showToast("生成内容为空，无法复制");
                    return;
                }
                copyToClipboard(copyText.toString());
                break;
        }
    }

    private void openEditFragment() {
        // The edit fragment is added on top of this one inside fl_ai_content rather than replacing
        // it, and goes on the back stack so that Back returns here with this view intact.
        FragmentTransaction ft = beginAnimatedTransaction(getParentFragmentManager());
        ft.addToBackStack(null);
        String editTag = "fragment_ai_process_type_edit_tag";
        ft.add(R.id.fl_ai_content, AIProcessEditFragment.newInstance(aiType, workContent), editTag).commit();
    }


    /**
     * Picks the analytics event from aiType; any type other than the first three checked records
     * the xuxie event, and aiType must be non-null because equals is called on it.
     */
    public final void logChangeEvent() {
        if (aiType.equals("ai_type_runse")) {
            Analytics.trackEventSimple("str_event_ai_runse_change", R.string.str_event_ai_runse_change, "1.0.0");
        } else if (aiType.equals("ai_type_kuoxie")) {
            Analytics.trackEventSimple("str_event_ai_kuoxie_change", R.string.str_event_ai_kuoxie_change, "1.0.0");
        } else if (aiType.equals("ai_type_suoxie")) {
            Analytics.trackEventSimple("str_event_ai_kuoxie_change", R.string.str_event_ai_kuoxie_change, "1.0.0");
        } else {
            Analytics.trackEventSimple("str_event_ai_xuxie_change", R.string.str_event_ai_xuxie_change, "1.0.0");
        }
    }

    /**
     * Uses the same type-to-event selection as logChangeEvent, for the copy action.
     */
    public final void logCopyEvent() {
        if (aiType.equals("ai_type_runse")) {
            Analytics.trackEventSimple("str_event_ai_runse_copy", R.string.str_event_ai_runse_copy, "1.0.0");
        } else if (aiType.equals("ai_type_kuoxie")) {
            Analytics.trackEventSimple("str_event_ai_kuoxie_copy", R.string.str_event_ai_kuoxie_copy, "1.0.0");
        } else if (aiType.equals("ai_type_suoxie")) {
            Analytics.trackEventSimple("str_event_ai_kuoxie_copy", R.string.str_event_ai_kuoxie_copy, "1.0.0");
        } else {
            Analytics.trackEventSimple("str_event_ai_xuxie_copy", R.string.str_event_ai_xuxie_copy, "1.0.0");
        }
    }

    /**
     * Uses the same type-to-event selection as logChangeEvent, for the edit action.
     */
    public final void logEditEvent() {
        if (aiType.equals("ai_type_runse")) {
            Analytics.trackEventSimple("str_event_ai_runse_edit", R.string.str_event_ai_runse_edit, "1.0.0");
        } else if (aiType.equals("ai_type_kuoxie")) {
            Analytics.trackEventSimple("str_event_ai_kuoxie_edit", R.string.str_event_ai_kuoxie_edit, "1.0.0");
        } else if (aiType.equals("ai_type_suoxie")) {
            Analytics.trackEventSimple("str_event_ai_kuoxie_edit", R.string.str_event_ai_kuoxie_edit, "1.0.0");
        } else {
            Analytics.trackEventSimple("str_event_ai_xuxie_edit", R.string.str_event_ai_xuxie_edit, "1.0.0");
        }
    }

    /**
     * Uses the same type-to-event selection as logChangeEvent, for the start action.
     */
    public final void logStartEvent() {
        if (aiType.equals("ai_type_runse")) {
            Analytics.trackEventSimple("str_event_ai_runse_start", R.string.str_event_ai_runse_start, "1.0.0");
        } else if (aiType.equals("ai_type_kuoxie")) {
            Analytics.trackEventSimple("str_event_ai_kuoxie_start", R.string.str_event_ai_kuoxie_start, "1.0.0");
        } else if (aiType.equals("ai_type_suoxie")) {
            Analytics.trackEventSimple("str_event_ai_kuoxie_start", R.string.str_event_ai_kuoxie_start, "1.0.0");
        } else {
            Analytics.trackEventSimple("str_event_ai_xuxie_start", R.string.str_event_ai_xuxie_start, "1.0.0");
        }
    }

    /**
     * Uses the same type-to-event selection as logChangeEvent, for the stop action.
     */
    public final void logStopEvent() {
        if (aiType.equals("ai_type_runse")) {
            Analytics.trackEventSimple("str_event_ai_runse_stop", R.string.str_event_ai_runse_stop, "1.0.0");
        } else if (aiType.equals("ai_type_kuoxie")) {
            Analytics.trackEventSimple("str_event_ai_kuoxie_stop", R.string.str_event_ai_kuoxie_stop, "1.0.0");
        } else if (aiType.equals("ai_type_suoxie")) {
            Analytics.trackEventSimple("str_event_ai_kuoxie_stop", R.string.str_event_ai_kuoxie_stop, "1.0.0");
        } else {
            Analytics.trackEventSimple("str_event_ai_xuxie_stop", R.string.str_event_ai_xuxie_stop, "1.0.0");
        }
    }

    /**
     * Empty chunks are dropped. Appending happens on the main thread, and if the fragment has
     * already lost its context the poll loop is cancelled and the chunk is discarded.
     */
    private void onMessageReceived(final String text) {
        if (StringUtils.isNotEmpty(text)) {
            runOnMainThread(() -> {
                if (null == getContext()) {
                    cancelRequest();
                    return;
                }
                // 保存消息，等待打印
                messages.add(text);
            });
        }
    }

    /**
     * Adding the marker twice is prevented: for messages ["a", "b", lock], a second call sees lock
     * at the tail and returns. retrying is cleared either way, because the current run has ended.
     */
    public final void addFinishMarker() {
        retrying = false;
        if (!messages.isEmpty()) {
            int size = messages.size();
            // 已有结束标记则不重复添加
            if (CommonUtils.isEqual(messages.get(size - 1), lock)) {
                return;
            }
        }
        // 消息加载完成标记
        messages.add(lock);
    }

    /**
     * In case 0, resetProcess runs before requestSummary so the new run starts from an empty queue
     * and cursor. Case 1 re-enables the input and saves the result. Any other value, including the
     * initial -1, only restores the normal title and shows the toolbar's more button.
     */
    private void onStateChanged(final int value) {
        String newTitle = title;
        int moreTitleVisible = View.VISIBLE;
        switch (value) {
            // 开始生成，进入解析中
            case 0:
                newTitle = loadingTitle;
                // 重置数据
                resetProcess();
                moreTitleVisible = View.INVISIBLE;
                setEnabledAll(false, clearIcon, originEdit);
                showViews(stopView, genLayout, loadingView);
                loadingView.startLoading();
                hideViews(doneContainer);
                invisibleViews(startView, tipView);
                requestSummary();
                break;
            // 解析完成
            case 1:
                loadingView.finishLoading();
                setEnabledAll(true, clearIcon, originEdit);
                showViews(doneContainer, genLayout);
                hideViews(stopView, loadingView, startView);
                // 提示并保存作品
                submitRequest();
                break;
        }
        toolBar.setTitle(newTitle);
        toolBar.setMoreTitleVisible(moreTitleVisible);
    }

    /**
     * Builds the question from the current input with CommonUtils.describeParams and passes "3" as
     * the second argument; the answer arrives in onCheckResult.
     */
    public final void requestSummary() {
        String question = CommonUtils.describeParams(new String[]{originEdit.getText().toString()}, new String[0]);
        int nChange = 3;
        sparkViewModel.verifyPassword(question, nChange + "").observe(getViewLifecycleOwner(), this::onCheckResult);
    }

    /**
     * "pass" starts streaming. "code" and "fail" quietly return to the ready state. Any other
     * value shows a toast before resetting. resChange must be non-null, because equals is called
     * on it.
     */
    private void onCheckResult(String resChange) {

        if (resChange.equals("pass")) {
            // 判定通过
            startStream();
        } else if (resChange.equals("code") || resChange.equals("fail")) {
            // 审核未通过
            setStateReady();
            resetProcess();
        } else {
            // 其他异常
            showToast("信息填写存在异常，请重新填写");
            setStateReady();
            resetProcess();
        }
    }

    /**
     * Saves only when both the input and the output are non-empty; workContent's id is sent when
     * one is known, otherwise null.
     */
    public final void submitRequest() {
        if (sparkViewModel != null) {
            String originText = originEdit.getText().toString();
            String genTextString = genText.getText().toString();
            if (StringUtils.isNotEmpty(originText) && StringUtils.isNotEmpty(genTextString)) {
                showViews(tipView);
                String contentId = null != workContent ? workContent.id : null;
                sparkViewModel.createWorkContent(contentId, originText, genTextString, contentType);
            }
        }
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * The counter shows CommonUtils.countChars of the displayed text, and scrolling is posted so
     * that it runs after the new text has been laid out.
     */
    public final void setGenText(String newGenText) {
        genText.setText(newGenText);
        String generateCount = CommonUtils.countChars(genText.getText().toString()) + "";
        genCountView.setText(generateCount);
        scrollView.post(this::scrollToBottom);
    }

    /**
     * Handles the completion callback; a null response is ignored, and a non-null one is processed
     * on the main thread.
     */
    private void onStreamDelta(final SseResponseResultDto aiResp, final boolean success, final boolean loading, final boolean needRetry) {
        if (aiResp != null) {
            runOnMainThread(() -> onFinalResult(success, aiResp));
        }
    }

    /**
     * An error and a response are checked independently, so when both are present both handlers
     * run.
     */
    private void onStreamResult(final SseResponseResultDto resp, final ApiException error) {
        if (error != null) {
            runOnMainThread(() -> onStreamError(error));
        }
        if (resp != null) {
            runOnMainThread(this::onStreamEnd);
        }
    }

    /**
     * Opening the stream changes nothing here; only an empty task is posted to the main thread.
     */
    private void onStreamDone() {
        runOnMainThread(() -> {
        });
    }

    private void onStreamEnd() {
        if (null == getContext()) {
            cancelRequest();
            return;
        }
        addFinishMarker();
    }

    /**
     * When the response succeeded but its text is empty, the user is told the content can't be
     * shown. The end marker is added in every case once the context check passes, so the poll loop
     * can finish.
     */
    private void onFinalResult(boolean success, SseResponseResultDto aiResp) {
        if (null == getContext()) {
            cancelRequest();
            return;
        }
        // 处理最终的结果
        if (success && StringUtils.isEmpty(aiResp.text)) {
            // 内容为空值不可见
            showToast(getStringSafe(R.string.str_content_no_see));
        }
        addFinishMarker();
    }


    /**
     * Code 400070 opens the purchase dialog; any other error shows its message.
     */
    private void onStreamError(final ApiException error) {
        if (null == getContext()) {
            cancelRequest();
            return;
        }
        if (error.getCode() == 400070) {
            showPurchaseDialog();
        } else {
            showToast(error.getMessage());
        }
    }

    /**
     * Cancels any earlier SSE stream, then checks guest status and credits in loadCredits and
     * waits 200 ms. Because RxJava's delay emits on the computation scheduler, startGeneration
     * runs there, before observeOn moves results to the main thread. A failure returns to the
     * ready state and shows either the purchase dialog (code 400070) or the error message.
     */
    public final void startStream() {
        streamer.cancelSilently();
        Observable.just(UserManager.getInstance().isGuest())
                .flatMap(this::loadCredits)
                .delay(200L, TimeUnit.MILLISECONDS)
                .doOnNext(this::startGeneration)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseDefaultObserver<Integer>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        requestDisposable = disposable;
                    }

                    // Nothing is needed here, because generation was already started in doOnNext.
                    @Override
                    public void onSuccess(Integer integer) {

                    }

                    @Override
                    public void onFailure(ApiException ex) {
                        // 重置状态
                        setStateReady();
                        if (ex.getCode() == 400070) {
                            showPurchaseDialog();
                        } else {
                            showToast(ex.getMessage());
                        }
                    }

                });
    }

    /**
     * Wraps checkAnonymous so that the guest check and the credit fetch become one emission or
     * error in the startStream chain.
     */
    private ObservableSource<Integer> loadCredits(Boolean isGuest) throws Exception {
        return Observable.create(emitter -> {
            checkAnonymous(isGuest, emitter);
        });
    }

    /**
     * Each call advances the typing cursor by at most one step and returns true to end
     * repeatUntil. It sleeps 500 ms while no unread entry is waiting and 20 ms otherwise. For
     * example, with ["ab", lock]: two calls append 'a' and 'b', the third moves to index 1, and
     * the fourth finds lock, posts state 1 and returns true.
     */
    private boolean pollMessages() throws Exception {
        boolean waiting = messages.size() == currentMessageIndex;
        // 等待更多消息时放慢轮询
        SystemClock.sleep(waiting ? 500L : 20L);
        boolean finished = false;
        if (currentMessageIndex < messages.size()) {
            Object message = messages.get(currentMessageIndex);
            String text = message instanceof String ? (String) message : "";
            Object next = messages.get(currentMessageIndex);
            if (CommonUtils.isEqual(next, lock)) {
                // 结束
                logDebug("到达终止值1");
                // 结束生成状态
                setStateReady();
                finished = true;
            }
            // 当前文本未打印完
            if (currentCharIndex < text.length()) {
                // 打印下一个字符
                char ch = text.charAt(currentCharIndex);
                genBuilder.append(ch);
                currentCharIndex++;
                // Looks one entry ahead, or at the current entry when it is the last one. With
                // stopped set and ["abc", lock], the lookahead finds lock after 'a', so typing
                // stops early with only "a".
                next = messages.get(currentMessageIndex + 1 > (messages.size() - 1) ? currentMessageIndex : currentMessageIndex + 1);
                if (CommonUtils.isEqual(next, lock) && stopped) {
                    // 用户停止生成时提前结束
                    logDebug("到达终止值2");
                    setStateReady();
                    finished = true;
                }
            } else {
                // 下一句文本
                currentMessageIndex++;
                currentCharIndex = 0;
                logDebug("run currentMessageIndex: " + currentMessageIndex, "size: " + messages.size());
            }
        } else {
            // 没有更多文本
            logDebug("wait size: " + messages.size());
        }
        return finished;
    }

    /**
     * Resubscribes a one-item source each time it completes, until pollMessages returns true, with
     * the schedulers supplied by BaseRepository.applySchedulers; onSuccess copies genBuilder into
     * the visible text.
     */
    public final void startPolling() {
        Observable.just("").repeatUntil(this::pollMessages)
                .compose(BaseRepository.applySchedulers())
                .subscribe(new BaseDefaultObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        streamDisposable = disposable;
                    }

                    @Override
                    public void onSuccess(String s) {
                        setGenText(genBuilder.toString());
                    }
                });
    }

    /**
     * A positive first value is emitted as the credit count and completes the source, for example
     * (5, null) emits 5. Zero becomes an error with code 400070. A negative value becomes an error
     * carrying the second value as its message and the first as its code.
     */
    private static void onCreditResult(ObservableEmitter emitter, Pair value) {
        Integer errorCode = (Integer) value.first;
        String errorMessage = (String) value.second;
        if (errorCode > 0) {
            BaseRepository.emitNext(emitter, errorCode);
            BaseRepository.emitComplete(emitter);
        } else if (errorCode == 0) {
            BaseRepository.emitError(emitter, new ApiException("你没有足够的星火值进行此操作，请购买。", 400070));
        } else {
            BaseRepository.emitError(emitter, new ApiException(errorMessage, errorCode));
        }
    }

    /**
     * A guest fails at once with code 9993. Otherwise the credits are observed through LiveData;
     * this runs on the main thread because startStream is called from a LiveData observer and the
     * chain has no subscribeOn.
     */
    private void checkAnonymous(Boolean isGuest, ObservableEmitter emitter) throws Exception {
        if (isGuest) {
            // 匿名状态，禁止操作
            BaseRepository.emitError(emitter, new ApiException("匿名状态，禁止操作。", 9993));
            return;
        }
        // 重新获取最新积分
        sparkViewModel.fetchSparkPoints().observe(getViewLifecycleOwner(), value -> {
            onCreditResult(emitter, value);
        });
    }

    /**
     * Null views are skipped, so callers may pass views that are not yet found.
     */
    public final void setEnabledAll(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Does nothing once the fragment is no longer alive. started keeps to one poll loop per run.
     * An aiType outside the first three checked maps to the RUNSE content type. The streamer is
     * passed on so the stream's callbacks return to this fragment.
     */
    private void startGeneration(Integer integer) throws Exception {
        if (!isFragmentAlive())
            return;
        // 可以生成新内容了
        if (!started) {
            started = true;
            startPolling();
        }
        if (TextUtils.equals(aiType, "ai_type_xuxie")) {
            contentType = ContentCreateType.XUXIE_2_CONTENT.getType();
        } else if (TextUtils.equals(aiType, "ai_type_kuoxie")) {
            contentType = ContentCreateType.KUOXIE_2_CONTENT.getType();
        } else if (TextUtils.equals(aiType, "ai_type_suoxie")) {
            contentType = ContentCreateType.SUOXIE_2_CONTENT.getType();
        } else {
            contentType = ContentCreateType.RUNSE_2_CONTENT.getType();
        }

        sparkViewModel.polishContent(contentType, originEdit.getText().toString(), retrying, streamer);
    }

    /**
     * Disposes the startStream chain and the view model's stream and SSE subscriptions; the local
     * poll loop is handled separately by cancelRequest.
     */
    public final void cancelRequests() {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        if (sparkViewModel != null && sparkViewModel.streamDisposable != null && !sparkViewModel.streamDisposable.isDisposed()) {
            sparkViewModel.streamDisposable.dispose();
        }
        if (sparkViewModel != null && sparkViewModel.sseDisposable != null && !sparkViewModel.sseDisposable.isDisposed()) {
            sparkViewModel.sseDisposable.dispose();
        }
    }

    /**
     * Stops only the poll loop that types text into genBuilder.
     */
    public final void cancelRequest() {
        if (streamDisposable != null && !streamDisposable.isDisposed()) {
            streamDisposable.dispose();
            streamDisposable = null;
        }
    }

    /**
     * Known types return their title followed by the result suffix; any other type gets one fixed
     * title.
     */
    public static String getTitleFor(Context context, String aiType) {
        switch (aiType) {
            case "ai_type_xuxie":
                return context.getString(R.string.str_ai_xuxie) + "结果";
            case "ai_type_kuoxie":
                return context.getString(R.string.str_ai_kuoxie) + "结果";
            case "ai_type_suoxie":
                return context.getString(R.string.str_ai_suoxie) + "结果";
            case "ai_type_runse":
                return context.getString(R.string.str_ai_runse) + "结果";
            default:
                return "生成结果";
        }
    }

    /**
     * Uses postValue because it is also called from the poll loop's thread; onStateChanged then
     * handles case 1 on the main thread.
     */
    public final void setStateReady() {
        state = 1;
        stateLive.postValue(state);
    }

    /**
     * retrying is deliberately left unchanged so that a retry started through state 0 still
     * reaches polishContent with its flag set.
     */
    public final void resetProcess() {
        started = false;
        stopped = false;
        messages.clear();
        // 重置索引
        currentCharIndex = currentMessageIndex = 0;
        // 重置生成记录
        genBuilder = new StringBuilder();
    }

    /**
     * Replaces all existing input filters; a max of zero or less leaves the field unchanged.
     */
    public final void checkLength(EditText editText, int max) {
        if (max <= 0) {
            return;
        }
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /**
     * getTitleFor relies on aiType already being set by onCreate.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews(View view) {
        // 触摸任意区域隐藏键盘
        view.setOnTouchListener(this::onTouch);
        // 工具栏
        toolBar = view.findViewById(R.id.tool_bar);
        // 工具栏更多回调
        toolBar.setOnMoreClickListener(this::onMoreClick);
        // 初始化控件
        loadingView = view.findViewById(R.id.ll_ai_gen_loading);
        // 生成结果标题
        ((TextView) view.findViewById(R.id.tv_ai_gen_title)).setText(getTitleFor(requireContext(), aiType));
        // 文字滑动区域
        scrollView = view.findViewById(R.id.slv_ai_process);
        // 原文清空按钮
        clearIcon = view.findViewById(R.id.iv_origin_clear);
        // 原文统计框
        originCountView = view.findViewById(R.id.tv_origin_count);
        // 原文输入框
        originEdit = view.findViewById(R.id.et_ai_origin);
        // 生成内容统计框
        genCountView = view.findViewById(R.id.tv_ai_gen_count);
        // 生成内容
        genText = view.findViewById(R.id.tv_ai_gen);
        // 提示
        tipView = view.findViewById(R.id.tv_ai_tip);
        // Runs after genText, genCountView and scrollView are found, because setGenText uses all
        // three.
        setGenText(workContent != null ? workContent.content : "");
        // 生成框布局
        genLayout = view.findViewById(R.id.ai_gen_layout);
        // 完成生成后的布局
        doneContainer = view.findViewById(R.id.ll_ai_done_container);
        // 重新生成按钮
        retryView = view.findViewById(R.id.ll_ai_process_retry);
        // 复制按钮
        View copyView = view.findViewById(R.id.tv_ai_copy_page);
        // 编辑按钮
        View editView = view.findViewById(R.id.tv_ai_edit);
        // 开始生成按钮
        startView = view.findViewById(R.id.tv_ai_process_start);
        // 停止生成按钮
        stopView = view.findViewById(R.id.tv_ai_process_stop);
        // The stop button bypasses clickListener and its visibility check, so it calls onStopClick
        // directly.
        stopView.setOnClickListener(this::onStopClick);
        // Start and clear stay disabled until textWatcher sees some input.
        setEnabledAll(false, clearIcon, startView);
        originCountView.setText("0/" + 500);
        checkLength(originEdit, 500);
        originEdit.setHint(placeholder);
        originEdit.addTextChangedListener(textWatcher);
        // 需要处理事件的View
        bindClicks(clearIcon, startView, copyView, editView, retryView);
    }

    /**
     * No null check is made here, so every view passed in must exist in the layout.
     */
    public final void bindClicks(View... views) {
        for (View v : views) {
            v.setOnClickListener(clickListener);
        }
    }

    /**
     * If nothing has arrived yet, the poll loop is stopped and the screen returns to ready at
     * once. Otherwise the end marker is queued so that, with stopped set, pollMessages finishes
     * soon. In both cases the network work is then cancelled and the streamer is aborted.
     */
    private void onStopClick(View view) {
        logStopEvent();
        // 停止生成
        stopped = true;
        if (messages.isEmpty()) {
            cancelRequest();
            setStateReady();
        } else {
            addFinishMarker();
        }
        cancelRequests();
        streamer.abort();
    }
}
