/*
 * Hosts a floating panel that streams an AI rewrite of a selected note passage into an embedded
 * editor view, then lets the user stop, retry, copy or replace with the result. When the editor
 * page reports DOM loaded, sendRequest has SparkViewModel verify the arguments. startAiGeneration
 * then checks the user's point balance and asks the view model to stream into the shared
 * SseEventListener. The listener's callbacks, set up in onCreate, write chunks into the editor and
 * restore the idle UI on completion or failure. The flags stop, outputPaused and clearOnOpen are
 * shared between the click handler and those callbacks, so their order of setting matters.
 */
package com.iflytek.sparkdoc.function.note.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsEditorView;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.SseResponseResultDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.home.views.AiGenLoadingView;

import app.util.Analytics;
import app.util.CommonUtils;

import java.util.concurrent.TimeUnit;

import app.util.StringUtils;
import app.util.JsonUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import app.viewmodel.SparkViewModel;
import app.sse.SseEventListener;
import app.exception.ApiException;
import app.session.UserManager;
import app.event.LiveDataStore;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.impl.NoteEventHandlerImpl;
import app.editor.selection.BaseFragment;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.network.BaseDefaultObserver;
import app.repository.BaseRepository;

/**
 * Expects arguments with key_tag, content, selectionStr and title; tag picks the request type, the
 * toolbar title and every analytics event name.
 */
public class AiToolbarFragment extends BaseFragment {
    /**
     * Created in onCreate; runs the verification, point lookup and streaming requests and owns the
     * stream disposables that cancelPendingTasks disposes.
     */
    public SparkViewModel aiViewModel;
    public String title = "";
    public String content = "";
    /**
     * Sent as the text to rewrite; when empty, retry shows a toast instead of requesting.
     */
    public String selectionText = "";
    public IFlyDocsEditorView editorArticleView;
    public WebView editorWebView;
    public StringBuilder stringBuilder = new StringBuilder();
    public StringBuilder stringBuilder2 = new StringBuilder();
    public View iv_article_ing_stop;
    public View csvg_article_gen_ing;
    public ImageView iv_article_gen_ing;
    public View ll_ai_content_btn;
    public LinearLayout ll_ai_gen_content_container;
    public View btn_article_copy, btn_article_retry, btn_article_replace;
    //请求是否中断，确保不再输出文案
    public boolean stop = false;
    //标记是否需要重置
    public boolean clearOnOpen = false;
    /**
     * Subscription of the latest credit-check chain from startAiGeneration; disposed and nulled by
     * cancelPendingTasks.
     */
    public Disposable disposable;
    public TextView tv_ai_tip, tv_ai_bar_title;
    public ImageView iv_ai_bar_close;
    /**
     * Created in onCreate and reused by every request, since polishContent receives it and its
     * callbacks drive the editor; set to null in onDestroy.
     */
    public SseEventListener session = null;

    /**
     * Receives the cleaned full text on replace; when null, replace only closes the panel.
     */
    public ResultCallback resultCallback;
    /**
     * Compared against the str_ai_runse, str_ai_kuoxie and str_ai_suoxie labels in that order; any
     * other value takes the last branch (xuxie events and XUXIE_2_CONTENT).
     */
    public String tag = "";
    public AiGenLoadingView ll_ai_gen_loading;
    //为true时不再处理流式返回的数据
    public volatile boolean outputPaused = false;
    /**
     * Only DOM load and stream termination are acted on; the other page hooks are empty.
     */
    public final NoteEventHandlerImpl editorEventHandler = new NoteEventHandlerImpl() {
        @Override
        public void onDomLoaded() {
            // The panel's page is a text view; scripts run once it is set up.
            editorArticleView.initTextView("");
            // The request is started only once the page is ready to receive text; the editor is
            // then emptied and made read-only while the result streams in.
            sendRequest();
            editorArticleView.clearContent();
            editorArticleView.resetParagraphs();
            editorArticleView.enableEditor(false);
        }

        @Override
        public void onSseTerminated() {
            // The page ended the stream: return to the idle state with buttons shown and flag the
            // next opened stream to clear old content.
            resetEditorView();
            resetBuffers();
        }

        @Override
        public void editorContainerHeight(int progress) {

        }

        @Override
        public void editorContentLength(int status) {

        }

        @Override
        public void onHtmlData(String text) {

        }

        @Override
        public void onIndexOpenUrl(String text) {

        }
    };

    public static AiToolbarFragment newInstance() {
        return new AiToolbarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_ai_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_ai_bar_title = view.findViewById(R.id.tv_ai_bar_title);
        iv_ai_bar_close = view.findViewById(R.id.iv_ai_bar_close);
        ll_ai_gen_content_container = view.findViewById(R.id.ll_ai_gen_content_container);
        ll_ai_gen_loading = view.findViewById(R.id.ll_ai_gen_loading);
        editorArticleView = view.findViewById(R.id.tv_ai_gen_content_editor);
        // Attaching editorEventHandler below is what lets onDomLoaded start the request.
        editorWebView = editorArticleView.getmWebView();
        editorWebView.setBackgroundColor(Color.parseColor("#F4F7FA"));
        tv_ai_tip = view.findViewById(R.id.tv_ai_tip);
        editorArticleView.setNoteEditorEventHandler(editorEventHandler);
        iv_article_ing_stop = view.findViewById(R.id.iv_article_ing_stop);
        ll_ai_content_btn = view.findViewById(R.id.ll_ai_content_btn);
        csvg_article_gen_ing = view.findViewById(R.id.csvg_article_gen_ing);
        btn_article_copy = view.findViewById(R.id.crtv_btn_copy);
        btn_article_retry = view.findViewById(R.id.crtv_btn_retry);
        btn_article_replace = view.findViewById(R.id.crtv_btn_replace);
        iv_article_gen_ing = view.findViewById(R.id.iv_article_gen_ing);

        //消费点击事件，阻止事件向下传递
        view.setOnClickListener(AiToolbarFragment::onRootClick);
        //绑定事件点击监听
        bindClickListeners(iv_article_ing_stop, btn_article_copy, btn_article_retry, btn_article_replace);

        // The title shows the tag read from the arguments in onCreate, which runs before this
        // method.
        tv_ai_bar_title.setText(tag);
        bindClickListeners(iv_ai_bar_close);

        // Opens in the loading state; the action buttons and the spinner container are hidden
        // until a later state change.
        showGeneratingView();
        hideViews(ll_ai_content_btn, csvg_article_gen_ing);
    }

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = this::onToolbarClick;


    public interface ResultCallback {
        void onResult(String result);
    }


    public void setCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    public static void onRootClick(View v) {
    }

    /**
     * Null views are skipped, so an id missing from the layout does not throw.
     */
    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    private void onToolbarClick(View v) {
        switch (v.getId()) {
            // stop makes the content callback drop chunks still queued for the main thread; the
            // session is aborted, all pending subscriptions are disposed and the panel returns to
            // idle.
            case R.id.iv_article_ing_stop:
                stop = true;
                outputPaused = false;
                session.abort();

                cancelPendingTasks();
                resetEditorView();
                resetBuffers();
                logStopEvent();
                break;
            case R.id.crtv_btn_retry:
                // Retry needs the original selection and reuses the same session with retry set to
                // true.
                if (StringUtils.isEmpty(selectionText)) {
                    showToastResource(R.string.str_selection_empty);
                } else {
                    logChangeEvent();
                    editorArticleView.resetParagraphs();
                    showGeneratingView();

                    startAiGeneration(true);
                }
                break;
            case R.id.crtv_btn_copy:
                // getContentInfo answers through a callback, so the copy is posted to the main
                // thread before copyText fetches the full content.
                editorArticleView.getContentInfo(json -> {
                    runOnMainThread(() -> {
                        copyText(json);
                    });
                });

                break;
            case R.id.crtv_btn_replace:
                // replaceOnUi makes the same main-thread hop before requesting the full content.
                editorArticleView.getContentInfo(json -> {
                    replaceOnUi(json);
                });
                break;
            case R.id.iv_ai_bar_close:
                closeToolbar();
                break;

            default:
                break;
        }
    }

    @Override
    public String getPageName() {
        return "AIToolbarFragment";
    }

    /**
     * Picks the event by comparing tag with each localized label in turn; an unmatched tag logs
     * the xuxie event.
     */
    public final void logOpenEvent() {
        if (tag.equals(getStringSafe(R.string.str_ai_runse)))
            Analytics.trackEventSimple("str_event_note_runse", R.string.str_event_note_runse, "1.0.0");
        else if (tag.equals(getStringSafe(R.string.str_ai_kuoxie)))
            Analytics.trackEventSimple("str_event_note_kuoxie", R.string.str_event_note_kuoxie, "1.0.0");
        else if (tag.equals(getStringSafe(R.string.str_ai_suoxie)))
            Analytics.trackEventSimple("str_event_note_suoxie", R.string.str_event_note_suoxie, "1.0.0");
        else
            Analytics.trackEventSimple("str_event_note_xuxie", R.string.str_event_note_xuxie, "1.0.0");
    }

    /**
     * Same tag-to-event mapping as logOpenEvent, with the tag also sent as a property.
     */
    public final void logStopEvent() {

        if (tag.equals(getStringSafe(R.string.str_ai_runse)))
            Analytics.trackEventWithProperty("str_event_note_runse_stop", R.string.str_event_note_runse_stop, "1.0.0", tag);
        else if (tag.equals(getStringSafe(R.string.str_ai_kuoxie)))
            Analytics.trackEventWithProperty("str_event_note_kuoxie_stop", R.string.str_event_note_kuoxie_stop, "1.0.0", tag);
        else if (tag.equals(getStringSafe(R.string.str_ai_suoxie)))
            Analytics.trackEventWithProperty("str_event_note_suoxie_stop", R.string.str_event_note_suoxie_stop, "1.0.0", tag);
        else
            Analytics.trackEventWithProperty("str_event_note_xuxie_stop", R.string.str_event_note_xuxie_stop, "1.0.0", tag);
    }

    /**
     * Copy variant of the same tag-to-event mapping.
     */
    public final void logCopyEvent() {

        if (tag.equals(getStringSafe(R.string.str_ai_runse)))
            Analytics.trackEventWithProperty("str_event_note_runse_copy", R.string.str_event_note_runse_copy, "1.0.0", tag);
        else if (tag.equals(getStringSafe(R.string.str_ai_kuoxie)))
            Analytics.trackEventWithProperty("str_event_note_kuoxie_copy", R.string.str_event_note_kuoxie_copy, "1.0.0", tag);
        else if (tag.equals(getStringSafe(R.string.str_ai_suoxie)))
            Analytics.trackEventWithProperty("str_event_note_suoxie_copy", R.string.str_event_note_suoxie_copy, "1.0.0", tag);
        else
            Analytics.trackEventWithProperty("str_event_note_xuxie_copy", R.string.str_event_note_xuxie_copy, "1.0.0", tag);
    }

    /**
     * Replace variant of the same tag-to-event mapping.
     */
    public final void logReplaceEvent() {

        if (tag.equals(getStringSafe(R.string.str_ai_runse)))
            Analytics.trackEventWithProperty("str_event_note_runse_replace", R.string.str_event_note_runse_replace, "1.0.0", tag);
        else if (tag.equals(getStringSafe(R.string.str_ai_kuoxie)))
            Analytics.trackEventWithProperty("str_event_note_kuoxie_replace", R.string.str_event_note_kuoxie_replace, "1.0.0", tag);
        else if (tag.equals(getStringSafe(R.string.str_ai_suoxie)))
            Analytics.trackEventWithProperty("str_event_note_suoxie_replace", R.string.str_event_note_suoxie_replace, "1.0.0", tag);
        else
            Analytics.trackEventWithProperty("str_event_note_xuxie_replace", R.string.str_event_note_xuxie_replace, "1.0.0", tag);
    }

    /**
     * Retry variant of the same tag-to-event mapping, logged before a new generation starts.
     */
    public final void logChangeEvent() {

        if (tag.equals(getStringSafe(R.string.str_ai_runse)))
            Analytics.trackEventWithProperty("str_event_note_runse_change", R.string.str_event_note_runse_change, "1.0.0", tag);
        else if (tag.equals(getStringSafe(R.string.str_ai_kuoxie)))
            Analytics.trackEventWithProperty("str_event_note_kuoxie_change", R.string.str_event_note_kuoxie_change, "1.0.0", tag);
        else if (tag.equals(getStringSafe(R.string.str_ai_suoxie)))
            Analytics.trackEventWithProperty("str_event_note_suoxie_change", R.string.str_event_note_suoxie_change, "1.0.0", tag);
        else
            Analytics.trackEventWithProperty("str_event_note_xuxie_change", R.string.str_event_note_xuxie_change, "1.0.0", tag);
    }


    //关闭浮窗
    public void closeToolbar() {
        // Posts -1 to event_toolbar, then removal also posts TRUE to event_ai_finish.
        LiveDataStore.get("event_toolbar").postValue(-1);
        dismissFragment();
    }


    /**
     * 发送AI编辑相关请求
     */
    public final void sendRequest() {
        // Content, tag and selection are packed into one parameter string; the verdict LiveData is
        // bound to the view lifecycle, so a verdict arriving after the view is gone is dropped.
        String params = CommonUtils.describeParams(new String[]{content, tag, selectionText}, new String[]{});
        aiViewModel.verifyPassword(params, 3 + "").observe(getViewLifecycleOwner(), verdict -> {
            // Only "pass" starts generation; "code" and "fail" return quietly to idle, and any
            // other verdict also shows a toast.
            switch (verdict) {
                case "pass":
                    //开始请求智能服务
                    startAiGeneration(false);
                    break;
                case "code":
                case "fail":
                    resetEditorView();
                    resetBuffers();
                    break;
                default:
                    showToast("信息填写存在异常，请重新填写");
                    resetEditorView();
                    resetBuffers();
                    break;
            }
        });
    }


    //重置缓冲以及标记
    public final void resetBuffers() {
        // Fresh builders rather than clearing in place; clearOnOpen makes the next opened stream
        // wipe the editor.
        stringBuilder = new StringBuilder();
        stringBuilder2 = new StringBuilder();
        clearOnOpen = true;
    }

    public final void showGeneratingView() {
        // Routed through runOnMainThread because requestAiContent calls it from a background
        // thread.
        runOnMainThread(this::showEditorState);
    }

    /**
     * The inverse of showEditorState: animation cleared, loading view finished, buttons and tip
     * shown, loading views hidden.
     */
    private void showIdleState() {
        clearStatusIcon();
        ll_ai_gen_loading.finishLoading();
        showViews(ll_ai_content_btn, tv_ai_tip);
        hideViews(ll_ai_gen_loading, csvg_article_gen_ing);
    }

    public final void resetEditorView() {
        runOnMainThread(this::showIdleState);
        // The scroll to the bottom waits 50 ms so it follows the visibility changes posted just
        // before.
        postDelayed(this::refreshEditor, 50);
    }

    public final void clearStatusIcon() {
        if (iv_article_gen_ing != null) {
            // Clearing through Glide cancels the GIF load from startGenAnimation; the drawable is
            // then nulled so no last frame remains.
            Glide.with(iv_article_gen_ing).clear(iv_article_gen_ing);
            iv_article_gen_ing.setImageDrawable(null);
        }
    }

    private void refreshEditor() {
        editorArticleView.scrollToBottom();
    }

    /**
     * Disposes the credit-check chain and both stream subscriptions held by the view model; each
     * check tolerates null or already disposed values. Only the local reference is nulled; the
     * view model fields keep their disposed objects.
     */
    public final void cancelPendingTasks() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        if (aiViewModel != null && aiViewModel.streamDisposable != null && !aiViewModel.streamDisposable.isDisposed()) {
            aiViewModel.streamDisposable.dispose();
        }
        if (aiViewModel != null && aiViewModel.sseDisposable != null && !aiViewModel.sseDisposable.isDisposed()) {
            aiViewModel.sseDisposable.dispose();
        }
    }

    public final void dismissFragment() {
        LiveDataStore.get("event_ai_finish").postValue(Boolean.TRUE);
        // commitAllowingStateLoss lets the panel close even after the activity has saved its
        // state.
        getParentFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    /**
     * Turns the guest flag into one point count. Guests fail at once with code 9993; otherwise the
     * first value of the result decides, e.g. 5 emits 5 and completes, 0 fails with 400070, and -2
     * fails with the result's message and -2 as code.
     */
    private ObservableSource<Integer> buildCreditCheck(Boolean isGuest) throws Exception {
        return Observable.create((ObservableEmitter<Integer> emitter) -> {
            if (isGuest) {
                BaseRepository.emitError(emitter, new ApiException("匿名状态，禁止操作。", 9993));
            } else {
                // The observer is tied to the view lifecycle, so if the view is destroyed first
                // the emitter never signals.
                aiViewModel.fetchSparkPointsAlt().observe(getViewLifecycleOwner(), result -> {
                    Integer first = result.first;
                    String second = result.second;
                    if (first > 0) {
                        BaseRepository.emitNext(emitter, first);
                        BaseRepository.emitComplete(emitter);
                    } else if (first == 0) {
                        BaseRepository.emitError(emitter, new ApiException("你没有足够的星火值进行此操作，请购买。", 400070));
                    } else {
                        BaseRepository.emitError(emitter, new ApiException(second, first));
                    }
                });
            }
        });
    }

    private void requestAiContent(boolean retry, Integer points) throws Exception {
        // Runs from doOnNext after the 200 ms delay, which moves it off the main thread, so the
        // fragment may already be gone.
        if (!isFragmentAlive()) {
            return;
        }

        showGeneratingView();
        int type;
        // Maps tag to a content type in the same order as the analytics methods.
        if (tag.equals(getStringSafe(R.string.str_ai_runse))) {
            type = ContentCreateType.RUNSE_2_CONTENT.getType();
        } else if (tag.equals(getStringSafe(R.string.str_ai_kuoxie))) {
            type = ContentCreateType.KUOXIE_2_CONTENT.getType();
        } else if (tag.equals(getStringSafe(R.string.str_ai_suoxie))) {
            type = ContentCreateType.SUOXIE_2_CONTENT.getType();
        } else {
            type = ContentCreateType.XUXIE_2_CONTENT.getType();
        }
        // The view model streams into session, whose callbacks from onCreate write chunks to the
        // editor.
        aiViewModel.polishContent(type, selectionText, retry, session);
    }

    public final void startAiGeneration(boolean retry) {
        // Buffers are reset and the session's current stream is cancelled before a new one, so the
        // new output starts from a cleared editor.
        resetBuffers();
        session.cancelSilently();

        // Guest flag, then point check, then a 200 ms delay, then the request; the outcome is
        // observed on the main thread and errors reach onFailure.
        Observable.just(UserManager.getInstance().isGuest())
                .flatMap(this::buildCreditCheck)
                .delay(200, TimeUnit.MILLISECONDS)
                .doOnNext(value -> requestAiContent(retry, value))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseDefaultObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Kept so a stop click can dispose the chain before the request is sent.
                        AiToolbarFragment.this.disposable = d;
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        resetEditorView();
                        resetBuffers();
                        // 400070 is the not-enough-points code raised by buildCreditCheck, shown
                        // as a purchase dialog instead of a toast.
                        if (e.getCode() == 400070) {
                            showPurchaseDialog();
                        } else {
                            showToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Integer data) {
                    }
                });
    }

    public final void startGenAnimation() {
        // The GIF is not loaded while the spinner container is hidden.
        if (csvg_article_gen_ing.getVisibility() == View.GONE) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (iv_article_gen_ing != null) {
            Glide.with(activity)
                    .asGif()
                    .disallowHardwareConfig()
                    .load(R.drawable.animate_article_gen)
                    .into(iv_article_gen_ing);
        }
    }

    private void showEditorState() {
        startGenAnimation();
        hideViews(ll_ai_content_btn, tv_ai_tip);
        showViews(ll_ai_gen_loading, csvg_article_gen_ing);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    // 初始化 SSE 相关
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything created here is used once the view exists, and onCreate always runs before
        // onViewCreated.
        aiViewModel = createViewModelProvider().get(SparkViewModel.class);
        session = new SseEventListener();
        session.setFlagged(true);
        session.setEnabled(true);
        Bundle arguments = this.getArguments();
        // Arguments must be present; without key_tag the tag stays empty and content, selection
        // and title keep their defaults.
        if (arguments.containsKey("key_tag")) {
            tag = arguments.getString("key_tag");
            logOpenEvent();
            content = arguments.getString("content");
            selectionText = arguments.getString("selectionStr");
            title = arguments.getString("title");
        }
        requireContext().getColor(R.color.font_color_siyuan1);
        // While output is not paused, an empty result with blockStop shows a toast, and the editor
        // stream is closed with the aborted flag passed through.
        session.setCompleteCallback((SseResponseResultDto result, boolean blockStop, boolean showWording, boolean aborted) -> {
            if (result != null) {
                runOnMainThread(() -> {
                    // Callbacks can arrive after the fragment detached; a null context means the
                    // update is skipped.
                    if (getContext() == null) {
                        return;
                    }

                    if (!outputPaused) {
                        if (StringUtils.isEmpty(result.text)) {
                            if (blockStop)
                                showToast(getStringSafe(R.string.str_content_no_see));
                        }
                        editorArticleView.closeSse(aborted);
                    }
                });
            }
        });

        // An exception resets to idle and shows the purchase dialog or a toast, as onFailure does;
        // a response closes the editor stream as aborted.
        session.setFailureCallback((response, e) -> {
            if (e != null) {
                runOnMainThread(() -> {
                    if (getContext() == null) {
                        return;
                    }

                    resetEditorView();
                    resetBuffers();

                    if (e.getCode() == 400070) {
                        showPurchaseDialog();
                    } else {
                        showToast(e.getMessage());
                    }

                });
            }

            if (response != null) {
                runOnMainThread(() -> {
                    if (getContext() == null) {
                        return;
                    }

                    editorArticleView.closeSse(true);
                });
            }
        });

        // On open, output is unpaused and, on the main thread, paragraph state is reset and stop
        // is cleared so new chunks are shown.
        session.setOpenCallback(() -> {
            outputPaused = false;
            runOnMainThread(() -> {
                editorArticleView.resetParagraphs();
                // clearOnOpen is set by every resetBuffers call and consumed here once. The first
                // stream that opens after a reset undoes all earlier editor history, then clears
                // the flag so later opens keep their content.
                if (clearOnOpen) {
                    editorArticleView.clearContent();
                    clearOnOpen = false;
                }
                stop = false;
            });
        });

        // Empty chunks are dropped before posting; stop is read on the main thread, so chunks
        // queued before a stop click are discarded.
        session.setContentCallback(chunk -> {
            if (StringUtils.isNotEmpty(chunk)) {
                runOnMainThread(() -> {
                    if (getContext() == null) {
                        return;
                    }

                    if (stop) {
                        return;
                    }
                    editorArticleView.handleEditorNotice(chunk);
                });
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Views found in onViewCreated are still used here, after onDestroyView; the editor is
        // released, loading stopped and the session cancelled and dropped.
        if (editorArticleView != null) {
            editorArticleView.destroy();
        }

        ll_ai_gen_loading.stopLoading();
        session.cancelSilently();
        session = null;
        super.onDestroy();
    }

    private void replaceOnUi(String json) {
        runOnMainThread(() -> requestReplace(json));
    }

    /**
     * A length of 1 is treated as no content and only shows a toast; otherwise the full body is
     * fetched with -1.
     */
    private void requestReplace(String json) {//替换全文
        logReplaceEvent();
        if (JsonUtils.getInt(json, "length") == 1) {
            showToast(getStringSafe(R.string.no_content_replace));
        } else {
            editorArticleView.getContentJson(-1, contentJson -> {
                applyReplaceResult(contentJson);
            });
        }
    }

    private void applyReplaceResult(String json) {
        String body = JsonUtils.getString(json, "body");
        if (body == null)
            return;
        // Collapses only when the whole body is two or more newlines; e.g. "\n\n\n" becomes "\n"
        // and then "" after the trailing newline below is cut, while "ab\n" becomes "ab".
        if (body.matches("\\n{2,}"))
            body = body.replaceAll("\\n{2,}", "\n");
        if (body.endsWith("\n"))
            body = body.substring(0, body.length() - 1);
        if (resultCallback != null) {
            resultCallback.onResult(body);
        }
        closeToolbar();
    }

    private void copyText(String json) {
        logCopyEvent();
        if (JsonUtils.getInt(json, "length") == 1) {
            showToast(getStringSafe(R.string.no_content_copy));
        } else {
            editorArticleView.getContentJson(-1, contentJson -> {//复制全文
                applyCopyResult(contentJson);
            });
        }
    }

    /**
     * Unlike replace, every run of two or more newlines anywhere is collapsed, e.g. "a\n\n\nb"
     * becomes "a\nb", and no trailing newline is cut before the panel closes.
     */
    private void applyCopyResult(String json) {
        String body = JsonUtils.getString(json, "body");
        if (body == null)
            return;
        copyToClipboard(body.replaceAll("\\n{2,}", "\n"));
        closeToolbar();
    }
}
