/*
 * Hosts a bundled HTML page in an AgentWeb WebView and streams an SSE article generation into it.
 * When the page finishes loading, a chat id is requested, and that id starts the generation
 * request. SSE callbacks pass each parsed chunk to the page as JavaScript, and the stream is ended
 * on completion, error, stop or back press. The page calls back through a JS bridge for likes,
 * feedback, summaries, info indexes, previews, retries and status changes, which switch an
 * animated GIF status icon. The flags stopRequested, sseFinished and articleReady coordinate these
 * paths, and network loss swaps in an error icon until the connection returns.
 */
package app.intelligent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import ui.dialog.IntelligentFeedbackDialog;
import ui.dialog.IntelligentInfoIndexDialog;
import ui.dialog.IntelligentSummaryDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.function.note.activity.NotePreviewActivity;
import com.iflytek.sparkdoc.core.constants.binder.OpsBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsIntelligentContentBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.FreeCreateSseDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.IntelligentDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.IntelligentEventData;
import com.iflytek.sparkdoc.core.constants.dto.resp.SseResponseResultDto;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.constants.pojo.InfoIndexItem;

import app.util.Analytics;
import app.util.HttpRequestUtils;

import app.dialog.CustomTipDialog;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.event.EventEmitter;

import app.sse.SseEventListener;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import app.util.DelayedClickListener;
import app.util.JsonUtils;
import app.util.StringUtils;

import app.viewmodel.FsOptViewModel;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.SparkViewModel;

import app.exception.ApiException;

import app.bridge.JsBridge;

import app.callback.StringPairCallback;

import app.editor.selection.BaseFragment;

import com.just.agentweb.AgentWeb;

/**
 * 智能成文页面，生成中可以停止
 */
public final class IntelligentFragment extends BaseFragment {

    // ======== 常量定义 ========
    public final String INDEX_URL = "file:///android_asset/intelligent/index.html";

    // ======== 成员变量 ========
    public SparkViewModel sparkViewModel;
    public FsOptViewModel sessionViewModel;
    public PrivacyTracker dataViewModel;
    /**
     * Dialogs are kept so onDestroy can dismiss whichever were opened; each field is replaced when
     * its dialog is shown again, and finishGeneration also updates indexDialog.
     */
    public IntelligentFeedbackDialog feedbackDialog;
    public IntelligentSummaryDialog summaryDialog;
    public IntelligentInfoIndexDialog indexDialog;

    /**
     * Created in onCreate and set to null in onDestroy; the stop, back and destroy paths cancel it
     * after checking it for null.
     */
    public SseEventListener sseClient;
    public WebView webView;
    public String topic;
    public String subTopic;
    /**
     * Set from the observed chat id before the first request; sent with every generation request
     * and passed to the note preview.
     */
    public String chatId;
    /**
     * Taken from the latest streamed chunk that carries one; used for regeneration and for the doc
     * status request.
     */
    public String recordId;
    public ExtraParams extraParams;
    /**
     * True after finishGeneration and false again when a stream opens; it gates the article
     * preview action and the index dialog's ready state.
     */
    public boolean articleReady;
    /**
     * Set once, by the first streamed chunk, through markStarted.
     */
    public boolean loadingStarted;
    /**
     * Set by stopGeneration and cleared when a stream opens; while it is set, a completion result
     * no longer ends the page stream and the stop button opens no dialog.
     */
    public boolean stopRequested;
    /**
     * Set by sendSseEnd and cleared when a stream opens; while it is false, back press asks for
     * confirmation instead of leaving.
     */
    public boolean sseFinished;
    /**
     * Last status the page reported; finishGeneration sets it to done, which no status case maps
     * to an icon.
     */
    public String status = "think";
    /**
     * -1 means no icon has been recorded yet, so reconnecting restores nothing.
     */
    public int pendingIconRes = -1;
    /**
     * Starts true and is changed only by the network listener; while it is false, every icon
     * update shows the network error GIF.
     */
    public boolean networkAvailable = true;

    public ViewGroup webContainer;
    public ImageView gifView;
    public View bottomBar;
    public View stopButton;
    public TextView tipView;

    /**
     * Registered in onStart and unregistered in onStop. Each callback acts only on a real change
     * of state, so repeated connect or disconnect events do nothing extra.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("有网络，网络链接");
            if (!networkAvailable) {
                networkAvailable = true;
                // Example: while searching, the search GIF is recorded; a disconnect shows the
                // error GIF, and on reconnect the search GIF is loaded again.
                if (pendingIconRes != -1) {
                    updateLoadingIcon(pendingIconRes);
                }
            }
        }

        @Override
        public void onDisconnected() {
            logDebug("无网络，网络断开");
            if (networkAvailable) {
                networkAvailable = false;
                showNetErrorIcon();
            }
        }
    };

    /**
     * Installed on the WebView in setupWebView, replacing any chrome client set before.
     */
    public final WebChromeClient chromeClient = new TitleChromeClient();

    /**
     * WebView客户端
     */
    public final WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page load starts a chat id request, which in turn starts generation.
            handlePageFinished();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * Receives every action the page sends through the bridge object registered in setupWebView.
     */
    public final StringPairCallback jsHandler = (name, data) -> handleJsEvent(this, name, data);

    /**
     * Shared by all views given to bindClickListeners; onStopClicked filters by view id.
     */
    public final View.OnClickListener clickListener = v -> onStopClicked(this, v);

    /**
     * Posted with a delay by postDelayedRun, and also removed and run directly when a stream
     * opens.
     */
    public final Runnable exitRunnable = () -> exitFragment(this);

    /**
     * 开始生成
     */
    public final void sendSseRequest(boolean isRegenerate) {
        FreeCreateSseDto dto = new FreeCreateSseDto();
        // Creation type falls back to 1 when there are no extra params or they carry none;
        // keywords fall back to an empty string.
        int t = extraParams != null && extraParams.creationType != null ? extraParams.creationType : 1;
        dto.setCreationType(t);
        dto.setChatId(chatId);
        dto.setKeywords(extraParams != null && extraParams.task != null ? extraParams.task : "");
        // A regeneration sends the record id last taken from the stream; a first request sends
        // none.
        if (isRegenerate) {
            dto.setRegenerate(true);
            dto.setRecordId(recordId);
        } else {
            dto.setRegenerate(false);
        }
        // Without the view model nothing is sent; the server's events reach the listener built in
        // onCreate.
        if (sparkViewModel != null) {
            sparkViewModel.startFreeCreate(dto, sseClient);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "IntelligentFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendEmptyEvent();
        Bundle args = getArguments();
        if (args != null) {
            topic = args.getString("topic");
            subTopic = args.getString("sub_topic");
        }
        // Extra params come from a shared binder that onDestroy clears, so they are read once
        // here.
        extraParams = ParamsContentBinder.getInstance().getExtraParams();
        sparkViewModel = createViewModelProvider().get(SparkViewModel.class);
        dataViewModel = createViewModelProvider().get(PrivacyTracker.class);
        sessionViewModel = createViewModelProvider().get(FsOptViewModel.class);
        SseEventListener listener = new SseEventListener();
        sseClient = listener;
        listener.cancelSilently();
        final IntelligentFragment fragment = this;
        // The complete, failure and open callbacks post their work to the main thread; the content
        // callback handles each chunk directly.
        listener.setCompleteCallback((dto, close, error, complete) -> onSseResult(fragment, dto, close, error, complete));
        listener.setFailureCallback((dto, apiError) -> onSseError(fragment, dto, apiError));
        listener.setOpenCallback(() -> onSseEvent(fragment));
        listener.setOtherTextCallback(content -> onSseContent(fragment, content));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs and the GIF are released before the shared params are cleared and the stream is
        // cancelled; afterwards sseClient is null, which the stop and back paths check for.
        dismissDialogs();
        clearGif();
        ParamsContentBinder.getInstance().clearParams();
        if (sseClient != null) {
            sseClient.cancelSilently();
        }
        sseClient = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Network changes are tracked only between onStart and onStop.
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intelligent_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webContainer = view.findViewById(R.id.fl_intelligent_web);
        // The web view is built before the other views are looked up; the page loads
        // asynchronously and starts the chat id request later.
        setupWebView(webContainer);
        gifView = view.findViewById(R.id.iv_intelligent_gif);
        bottomBar = view.findViewById(R.id.csvg_intelligent_bottom);
        stopButton = view.findViewById(R.id.iv_intelligent_stop);
        tipView = view.findViewById(R.id.tv_intelligent_tip);
        // Hides the bottom bar at startup; force true skips finishGeneration, so no finished state
        // is shown before anything has run.
        setLoadingState(false, true);
        bindClickListeners(stopButton);
    }

    @Override
    public boolean onBackPressedHandled() {
        // While a stream has not ended, back opens the stop confirmation and consumes the press.
        // Confirming ends the stream as the stop button does and then closes the activity, but
        // leaves stopRequested unset.
        if (!sseFinished) {
            confirmStop(() -> {
                // The finished state and the doc status request come first; the stream is
                // cancelled next, and sendSseEnd(true) marks sseFinished and tells the page before
                // the activity closes.
                finishGeneration();
                reportRecordId();
                if (sseClient != null) {
                    sseClient.cancelSilently();
                }
                sendSseEnd(true);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            });
            return true;
        }
        return super.onBackPressedHandled();
    }

    /**
     * 创建Web帮助类
     */
    public final AgentWeb.CommonBuilder createWebHelper(ViewGroup container) {
        // The web view fills its container in both directions.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // No progress indicator is shown while the page loads.
        return AgentWeb.with(this)
                .setAgentWebParent(container, lp)
                .closeIndicator();
    }

    public final JsBridge createJsHandler() {
        // The bridge forwards page calls to jsHandler.
        return new JsBridge(jsHandler);
    }

    /**
     * Loads the bundled index page at once.
     */
    public final AgentWeb createWebSession(ViewGroup container) {
        return createWebHelper(container)
                .createAgentWeb()
                .ready()
                .go(INDEX_URL);
    }

    public final void setupWebView(ViewGroup container) {
        // resourceHolder is a base-class field; if it is null, no JS bridge is added and webView
        // stays unset.
        resourceHolder = createWebSession(container);
        // This is a static setting, so remote debugging is switched off for every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled(false);
        if (resourceHolder != null) {
            webView = resourceHolder.getWebCreator().getWebView();
            WebSettings settings = resourceHolder.getAgentWebSettings().getWebSettings();
            // The bundled page is always loaded without the HTTP cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The page reaches handleJsEvent through the object named JSHandler.
            resourceHolder.getJsInterfaceHolder().addJavaObject("JSHandler", createJsHandler());
            // The JS access entry goes into the base-class field of the same name, which this
            // class's own webView field hides.
            super.webView = resourceHolder.getJsAccessEntrace();
        }
        if (webView != null) {
            // Custom clients are set after AgentWeb has built the view, replacing any set earlier.
            webView.setWebViewClient(webClient);
            webView.setWebChromeClient(chromeClient);
            Context context = requireContext();
            webView.setBackgroundColor(context.getColor(R.color.white));
        }
    }

    public final void sendContentToJs(String payload) {
        // The payload is placed inside a single-quoted JS literal, so it must be escaped first.
        // For example, it's becomes it\'s. evaluateJsSimple runs the script as it is (the
        // formatted form would escape the escaped payload a second time).
        evaluateJsSimple(String.format("handler.sseContent('%s')", escapeJsString(payload)));
    }

    /**
     * Escapes characters that would end or break a single-quoted JavaScript string. Angle brackets
     * and control characters below hex 20 become six-character backslash-u escapes with four hex
     * digits: '<' gives hex 003c and a tab gives 0009. Null gives an empty string.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        // The extra capacity allows a few escapes before the builder grows.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // U+2028 and U+2029 are escaped because older JavaScript engines treat them as
                // line terminators inside string literals.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    public final void sendSseStart() {
        evaluateJsSimple("handler.sseStart()");
    }

    /**
     * Marks the stream finished before telling the page, so back press stops asking for
     * confirmation. Callers pass true for stop, back press and errors; handleSseResult passes true
     * only for an empty closed result.
     */
    public final void sendSseEnd(boolean fallback) {
        sseFinished = true;
        evaluateJsFormatted("handler.sseEnd(%s)", fallback);
        // Completion is announced app-wide on every end, including stops and errors.
        EventEmitter.instance.emit("key_event_ai_gen_done", true);
    }

    /**
     * Sent only after the server accepts a like; sendDislikeStatus below does the same for a
     * dislike.
     */
    public final void sendLikeStatus() {
        evaluateJsSimple("handler.likeStatus()");
    }

    public final void sendDislikeStatus() {
        evaluateJsSimple("handler.dislikeStatus()");
    }

    public final void updateTip(boolean running) {
        if (running) {
            if (tipView != null) {
                tipView.setText("正在执行任务中…");
            }
        } else {
            if (tipView != null) {
                tipView.setText("任务完成");
            }
        }
    }

    public final void updateStopVisibility(boolean show) {
        if (show) {
            showViews(stopButton);
        } else {
            hideViews(stopButton);
        }
    }

    /**
     * Null views are skipped; each view gets its own listener built by the DelayedClickListener
     * factory around the shared clickListener.
     */
    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(DelayedClickListener.FACTORY.create(clickListener));
            }
        }
    }

    /**
     * Needs an attached activity, or requireNonNull throws; onConfirm runs only from the dialog's
     * sure button.
     */
    public final void confirmStop(Runnable onConfirm) {
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        CustomTipDialog dialog = new CustomTipDialog(activity);
        dialog.show();
        dialog.setContentAligned("点击终止按钮后，此任务将不可继续，确认终止此任务吗？", true)
                .setTitle("提示")
                .setSureText("终止")
                .setCancelTextRes(R.string.cancel)
                .setSureListener(() -> runIfPresent(onConfirm));
    }

    /**
     * Puts the page into its completed state. An open index dialog is marked ready, the article
     * can be previewed, the finish GIF is requested and the stop button is hidden. The GIF request
     * is skipped while the bottom bar is invisible, for example after a retry.
     */
    public final void finishGeneration() {
        if (indexDialog != null) {
            indexDialog.setReady(true);
        }
        articleReady = true;
        // done matches no status-message case, so any other status the page sends later switches
        // the icon again.
        status = "done";
        showFinishIcon();
        updateTip(false);
        updateStopVisibility(false);
    }

    /**
     * Runs only once a streamed chunk has supplied a record id.
     */
    public final void reportRecordId() {
        if (TextUtils.isEmpty(recordId)) {
            return;
        }
        if (sparkViewModel != null) {
            sparkViewModel.requestDocStatus(recordId);
        }
    }

    /**
     * Cancels Glide's request for the view before dropping its drawable, so a load still in flight
     * cannot set the image afterwards.
     */
    public final void clearGif() {
        if (gifView != null) {
            Glide.with(this).clear(gifView);
            gifView.setImageDrawable(null);
        }
    }

    public final void dismissDialogs() {
        if (feedbackDialog != null) {
            feedbackDialog.dismiss();
        }
        if (summaryDialog != null) {
            summaryDialog.dismiss();
        }
        if (indexDialog != null) {
            indexDialog.dismiss();
        }
    }

    public static void exitFragment(IntelligentFragment fragment) {
        // exitRunnable runs this, whether posted with a delay or called directly when a stream
        // opens.
        fragment.releaseResources();
    }

    /**
     * Dispatches page actions by exact name and ignores unknown ones; payloads are JSON strings
     * read through JsonUtils.
     */
    public static void handleJsEvent(IntelligentFragment fragment, String action, String payload) {
        if ("iflydocs-intelligent-like".equals(action)) {
            String id = JsonUtils.getString(payload, "recordId");
            String cancel = JsonUtils.getString(payload, "cancel");
            fragment.logDebug("js ret like", "recordId:" + id);
            // cancel counts as true only when the payload field is exactly the string true.
            fragment.sendLike(id, String.valueOf(true).equals(cancel));
        } else if ("iflydocs-intelligent-dislike".equals(action)) {
            String id = JsonUtils.getString(payload, "recordId");
            String cancel = JsonUtils.getString(payload, "cancel");
            fragment.logDebug("js ret dislike", "recordId:" + id);
            fragment.showDislikeDialog(id, String.valueOf(true).equals(cancel));
        } else if ("iflydocs-intelligent-search".equals(action)) {
            // The payload is a JSON array, parsed into info-index items through
            // InfoIndexTypeToken.
            List<InfoIndexItem> list = (List<InfoIndexItem>) HttpRequestUtils.fromJson(payload, new InfoIndexTypeToken().getType());
            fragment.showInfoIndex(list);
        } else if ("iflydocs-intelligent-summary".equals(action)) {
            String summary = JsonUtils.getString(payload, "summary");
            fragment.showSummary(summary);
        } else if ("iflydocs-intelligent-article".equals(action)) {
            // Before finishGeneration has run, the preview is refused with a wait message; an
            // empty payload is ignored.
            if (!fragment.articleReady) {
                fragment.showToast("请稍后");
                return;
            }
            if (StringUtils.isNotEmpty(payload)) {
                fragment.openNotePreview(payload);
            }
        } else if ("iflydocs-intelligent-end-message".equals(action)) {
            fragment.finishGeneration();
        } else if ("iflydocs-intelligent-retry".equals(action)) {
            // 重试功能
            String recordId = JsonUtils.getString(payload, "recordId");
            // Only the stored recordId field goes into the regeneration request; the id read from
            // the payload is just logged.
            fragment.logDebug("js ret retry", "recordId:" + recordId);

            // 重置加载状态
            fragment.setLoadingState(false, false);

            fragment.sendEmptyEvent();
            // Mask 1 sets the delay to 5000 ms, so exitRunnable is queued before the new request;
            // the stream's open event removes it and runs it directly.
            postDelayedRunDefault(fragment, 0L, 1, null);
            fragment.sendSseRequest(true);

            Analytics.trackEventSimple(
                    "str_event_free_create_intelligent_retry_content",
                    R.string.str_event_free_create_intelligent_retry_content,
                    "1.0.0"
            );
        } else if ("iflydocs-intelligent-status-message".equals(action)) {
            String s = JsonUtils.getString(payload, "status");
            if (Objects.equals(fragment.status, s)) {
                return;
            }
            // A missing status counts as think. Example: current think and payload search shows
            // the search GIF, and the same status again returns early. An unknown status is stored
            // without changing the icon.
            fragment.status = s == null ? "think" : s;
            switch (fragment.status) {
                case "article":
                    fragment.showArticleIcon();
                    break;
                case "search":
                    fragment.showSearchIcon();
                    break;
                case "think":
                    fragment.showThinkIcon();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * SSE事件处理
     * @param fragment The fragment to update
     * @param result The SSE result data
     */
    public static void onSseResult(IntelligentFragment fragment, SseResponseResultDto result, boolean close, boolean error, boolean complete) {
        // Only the close flag reaches handleSseResult; error and complete are not read here, and a
        // null result is dropped.
        if (result != null) {
            fragment.runOnMainThread(() -> {
                handleSseResult(fragment, result, close);
            });
        }
    }

    public static void handleSseResult(IntelligentFragment fragment, SseResponseResultDto dto, boolean flag) {
        if (!fragment.isFragmentAlive()) {
            return;
        }
        // Example: close true with empty otherText shows the toast and calls sseEnd(true); close
        // false with empty text calls sseEnd(false) with no toast.
        boolean empty = StringUtils.isEmpty(dto.otherText);
        boolean failed = empty && flag;
        if (failed) {
            fragment.showToast(fragment.getStringSafe(R.string.str_content_no_see));
        }
        // After a user stop, stopGeneration has already ended the page stream, so only the toast
        // may still appear.
        if (fragment.stopRequested) {
            return;
        }
        fragment.sendSseEnd(failed);
    }

    /**
     * SSE事件处理
     * @param fragment The fragment to update
     * @param result The SSE error result data
     */
    public static void onSseError(IntelligentFragment fragment, SseResponseResultDto result, ApiException error) {
        // Error and result are posted as separate main-thread tasks, and either may be null.
        if (error != null) {
            fragment.runOnMainThread(() -> {
                handleSseError(fragment, error);
            });
        }
        if (result != null) {
            fragment.runOnMainThread(() -> {
                handleSseComplete(fragment);
            });
        }
    }

    public static void handleSseError(IntelligentFragment fragment, ApiException dto) {
        if (!fragment.isFragmentAlive()) {
            return;
        }
        // Ends the page stream with fallback true before showing the error message.
        fragment.sendSseEnd(true);
        fragment.showToast(dto.getMessage());
    }

    public static void handleSseComplete(IntelligentFragment fragment) {
        if (!fragment.isFragmentAlive()) {
            return;
        }
    }

    /**
     * SSE事件处理
     * @param fragment The fragment to update
     */
    public static void onSseEvent(IntelligentFragment fragment) {
        fragment.runOnMainThread(() -> {
            resetSse(fragment);
        });
    }

    /**
     * Runs when a stream opens. It clears the finished and stop flags, removes any delayed
     * exitRunnable and runs it at once. Then it shows the running state and tells the page that a
     * stream started.
     */
    public static void resetSse(IntelligentFragment fragment) {
        if (!fragment.isFragmentAlive()) {
            return;
        }
        fragment.sseFinished = false;
        fragment.stopRequested = false;
        fragment.handler.removeCallbacks(fragment.exitRunnable);
        fragment.exitRunnable.run();
        // Mask 2 sets force to false, which setLoadingState ignores anyway while loading is true.
        setLoadingStateDefault(fragment, true, false, 2, null);
        fragment.sendSseStart();
    }

    // mask 中置位的参数使用默认值
    public static void sendSseRequestDefault(IntelligentFragment fragment, boolean retry, int mask, Object legacy) {
        // Mask 1 overrides retry with false, so the first generation, which passes mask 1, never
        // regenerates.
        retry = (mask & 1) != 0 ? false : retry;
        fragment.sendSseRequest(retry);
    }

    /**
     * SSE事件处理
     * @param fragment The fragment to update
     * @param of The SSE data string
     */
    public static void onSseContent(IntelligentFragment fragment, String of) {
        // Runs on the callback's own thread without posting. Each chunk is parsed, its record id
        // is kept when present, and it is serialized again and sent to the page.
        fragment.markStarted();

        try {
            IntelligentDto dto = HttpRequestUtils.fromJson(of, IntelligentDto.class);
            if (dto == null) {
                return;
            }

            IntelligentEventData ed = dto.getEventData();
            // A chunk without a record id keeps the previous one.
            if (ed != null && ed.getRecordId() != null) {
                ed = dto.getEventData();
                String recordId = ed != null ? ed.getRecordId() : null;
                fragment.recordId = recordId;
            }

            String json = HttpRequestUtils.toJsonString(dto);
            fragment.sendContentToJs(json);
        } catch (Exception e) {
        }
    }

    public final void markStarted() {
        if (loadingStarted) {
            return;
        }
        loadingStarted = true;
    }

    /**
     * 反馈提交
     * @param recordId The recordId
     * @param value 不喜欢的原因和反馈内容
     */
    public static void onDislikeReasonsSelected(IntelligentFragment fragment, String recordId, Pair value) {
        // The pair's first element is cast to the list of reason ids and its second to the
        // feedback text.
        fragment.sendFeedback(recordId, false, (List<Integer>) value.getFirst(), (String) value.getSecond());
    }

    /**
     * 发送反馈
     * @param recordId The recordId
     * @param isCancel The isCancel status
     * @param dislikeReasons The dislike reasons
     * @param feedback The feedback
     */
    public final void sendFeedback(String recordId, boolean isCancel, List<Integer> dislikeReasons, String feedback) {
        // Cancelling a dislike sends only recordId, like false and cancel true; a new dislike also
        // sends the reasons and the free text. like is false in both branches.
        Map<String, Object> dataParam;
        if (isCancel) {
            Pair<String, Object>[] pair = new Pair[]{
                    TuplesKt.to("recordId", recordId),
                    TuplesKt.to("like", false),
                    TuplesKt.to("cancel", true)
            };
            dataParam = MapsKt.mapOf(pair);
        } else {
            Pair<String, Object>[] pair = new Pair[]{
                    TuplesKt.to("recordId", recordId),
                    TuplesKt.to("like", false),
                    TuplesKt.to("cancel", false),
                    TuplesKt.to("dislikeReasons", dislikeReasons),
                    TuplesKt.to("feedback", feedback)
            };
            dataParam = MapsKt.mapOf(pair);
        }
        submitFeedbackRequest(false, dataParam);
    }

    /**
     * 发送喜欢
     * @param recordId The recordId
     * @param isCancel The isCancel status
     */
    public final void sendLike(String recordId, boolean isCancel) {
        // The cancel flag is passed through, so the same call either likes or withdraws a like.
        Pair<String, Object>[] pair = new Pair[]{
                TuplesKt.to("recordId", recordId),
                TuplesKt.to("like", true),
                TuplesKt.to("cancel", isCancel)
        };
        Map<String, Object> map = MapsKt.mapOf(pair);
        submitFeedbackRequest(true, map);
    }

    /**
     * 提交反馈请求
     * @param isLike The isLike status
     * @param map The request parameters
     */
    public final void submitFeedbackRequest(boolean isLike, Map<String, ? extends Object> map) {
        // Returns without a request when there is no activity, view model or LiveData.
        if (getActivity() == null) {
            return;
        }
        SparkViewModel viewModel = sparkViewModel;
        if (viewModel == null) {
            return;
        }
        LiveData data = viewModel.saveSettings((Map<String, Object>) map);
        if (data == null) {
            return;
        }

        // Observed with the view lifecycle, so the observer ends with the view; a null value
        // throws, and false shows nothing.
        data.observe(getViewLifecycleOwner(), o -> {
            Boolean success = (Boolean) o;
            Objects.requireNonNull(success);
            if (success) {
                showToast("感谢您的反馈");
                // On success, the page is told to show the matching like or dislike state.
                if (isLike) {
                    sendLikeStatus();
                } else {
                    sendDislikeStatus();
                }
            }
        });
    }

    /**
     * 显示停止确认对话框
     */
    public static void onStopClicked(IntelligentFragment fragment, View view) {
        // Only the stop button acts; once a stop has been requested, further clicks open no
        // dialog.
        if (view.getId() == R.id.iv_intelligent_stop) {
            if (fragment.stopRequested) {
                return;
            }
            fragment.confirmStop(() -> { stopGeneration(fragment); });
        }
    }

    /**
     * stopRequested is set first, so a completion result arriving later skips its own sseEnd. The
     * stream is cancelled after the finished state and the doc status request, and the page is
     * told with fallback true.
     */
    public static void stopGeneration(IntelligentFragment fragment) {
        if (!fragment.stopRequested) {
            fragment.stopRequested = true;
        }
        fragment.finishGeneration();
        fragment.reportRecordId();
        if (fragment.sseClient != null) {
            fragment.sseClient.cancelSilently();
        }
        fragment.sendSseEnd(true);
    }

    /**
     * Each icon helper goes through updateLoadingIcon, which records the icon and respects the
     * network state.
     */
    public final void showThinkIcon() {
        updateLoadingIcon(R.drawable.animate_intelligent_think);
    }

    public final void showSearchIcon() {
        updateLoadingIcon(R.drawable.animate_intelligent_search);
    }

    public final void showArticleIcon() {
        updateLoadingIcon(R.drawable.animate_intelligent_article);
    }

    public final void showFinishIcon() {
        updateLoadingIcon(R.drawable.animate_intelligent_finish);
    }

    public final void showNetErrorIcon() {
        updateLoadingIcon(R.drawable.animate_intelligent_net_error);
    }

    public final void handlePageFinished() {
        observeSessionCreate();
    }

    /**
     * 观察会话创建
     */
    public final void observeSessionCreate() {
        // Returns without a request when there is no view model or LiveData.
        SparkViewModel viewModel = sparkViewModel;
        if (viewModel == null) {
            return;
        }
        LiveData chatIdData = viewModel.requestChatId();
        if (chatIdData == null) {
            return;
        }

        // Each emitted chat id queues exitRunnable 5000 ms ahead. An empty id then finishes the
        // activity; any other id is stored and starts the first, non-regenerating request.
        chatIdData.observe(getViewLifecycleOwner(), o -> {
            String id = (String) o;
            postDelayedRunDefault(IntelligentFragment.this, 0L, 1, null);
            if (StringUtils.isEmpty(id)) {
                showToast("创建会话失败，请重试");
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                return;
            }
            chatId = id;
            sendSseRequestDefault(IntelligentFragment.this, false, 1, null);
            Analytics.trackEventSimple(
                    "str_event_free_create_intelligent_gen_content",
                    R.string.str_event_free_create_intelligent_gen_content,
                    "1.0.0"
            );
        });
    }

    /**
     * 设置加载状态
     * @param loading The loading status
     * @param force The force status
     */
    public static void setLoadingStateDefault(IntelligentFragment fragment, boolean loading, boolean force, int mask, Object legacy) {
        // Mask bit 2 replaces force with false.
        force = (mask & 2) != 0 ? false : force;
        fragment.setLoadingState(loading, force);
    }

    /**
     * force matters only when loading is false: false runs finishGeneration after hiding the bar,
     * and true skips it. The bar is made invisible, not gone, which is the state updateLoadingIcon
     * checks.
     */
    public final void setLoadingState(boolean loading, boolean force) {
        if (loading) {
            updateStopVisibility(true);
            showViews(bottomBar);
            updateTip(true);
            resetForThinking();
        } else {
            invisibleViews(bottomBar);
            if (!force) {
                finishGeneration();
            }
        }
    }

    /**
     * A new stream re-locks the article preview until finishGeneration runs again.
     */
    public final void resetForThinking() {
        articleReady = false;
        showThinkIcon();
    }

    /**
     * Uses the base-class handler; resetSse removes these posts when a stream opens.
     */
    public final void postDelayedRun(long delayMillis) {
        handler.postDelayed(exitRunnable, delayMillis);
    }

    /**
     * Returns while the bottom bar is invisible, or when there is no activity or GIF view, and in
     * those cases records no icon either.
     */
    public final void updateLoadingIcon(int iconRes) {
        if (bottomBar != null && bottomBar.getVisibility() == View.INVISIBLE) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (gifView == null) {
            return;
        }

        // 网络错误图标不记录，网络恢复后用于还原
        if (iconRes != R.drawable.animate_intelligent_net_error) {
            pendingIconRes = iconRes;
        }

        int finalIconRes;
        // Example: offline with a search icon requested, the search icon is recorded but the
        // network error GIF is shown.
        if (!networkAvailable) {
            finalIconRes = R.drawable.animate_intelligent_net_error;
        } else {
            finalIconRes = iconRes;
        }
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        // Glide decodes the drawable as an animated GIF without hardware bitmaps and loads it into
        // the view, replacing any earlier request on it.
        RequestBuilder<GifDrawable> req = Glide.with(activity)
                .asGif()
                .disallowHardwareConfig()
                .listener(new IconLoadListener())
                .load(finalIconRes);
        req.into(gifView);
    }

    /**
     * 显示不喜欢反馈对话框
     * @param recordId The recordId
     * @param isCancel The isCancel status
     */
    public final void showDislikeDialog(String recordId, boolean isCancel) {
        // Cancelling sends the feedback at once with mask 12, which nulls both the reasons and the
        // text. Otherwise a new feedback dialog is shown, and submitting it sends the dislike.
        if (getActivity() == null) {
            return;
        }
        if (isCancel) {
            String id = recordId;
            sendFeedbackDefaults(this, id, true, null, null, 12, null);
        } else {
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            IntelligentFeedbackDialog dialog = new IntelligentFeedbackDialog(activity, 0, 2, null);
            feedbackDialog = dialog;
            final IntelligentFragment fragment = this;
            dialog.setSubmitListener(value -> onDislikeReasonsSelected(fragment, recordId, value));
            if (feedbackDialog != null) {
                Dialog dialog2 = feedbackDialog;
                dialog2.show();
            }
        }
    }

    public static void sendFeedbackDefaults(IntelligentFragment fragment, String recordId, boolean isCancel, List list, String feedback, int mask, Object legacy) {
        // Mask bit 4 clears the list and bit 8 the feedback text; 12 clears both.
        list = (mask & 4) != 0 ? null : list;
        feedback = (mask & 8) != 0 ? null : feedback;
        fragment.sendFeedback(recordId, isCancel, list, feedback);
    }

    /**
     * 显示信息索引
     */
    public final void showInfoIndex(List<? extends InfoIndexItem> items) {
        if (getActivity() == null) {
            return;
        }
        // An empty list shows a toast instead. The dialog starts ready only if the article has
        // finished, and finishGeneration marks it ready later.
        if (items.isEmpty()) {
            showToast("暂无信息索引！");
            return;
        }
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        IntelligentInfoIndexDialog dialog = new IntelligentInfoIndexDialog(activity, 0, 2, null);
        indexDialog = dialog;
        dialog.setReady(articleReady);
        dialog.setInfoItems(items);
        dialog.show();
    }

    /**
     * 显示摘要
     */
    public final void showSummary(String summary) {
        if (getActivity() == null) {
            return;
        }
        // Null and empty summaries both show a toast instead of a dialog.
        if (summary == null || summary.length() == 0) {
            showToast("暂无摘要信息！");
            return;
        }
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        IntelligentSummaryDialog dialog = new IntelligentSummaryDialog(activity);
        summaryDialog = dialog;
        dialog.setSummary(summary);
        dialog.show();
    }

    /**
     * 打开笔记预览
     */
    public final void openNotePreview(String content) {
        if (getActivity() == null) {
            return;
        }
        // The content goes to a shared snapshot holder rather than into the intent. The extra
        // params are bound again with empty arrays, and topic and chatId go as extras.
        OpsBinder.getInstance().setSnapshot(content);
        Intent intent = new Intent(getActivity(), NotePreviewActivity.class);
        ParamsIntelligentContentBinder.getInstance().bindParams(new String[0], new String[0], extraParams);
        intent.putExtra("topic", topic);
        intent.putExtra("chatId", chatId);
        startActivity(intent);
    }

    /**
     * 执行确认后的操作
     */
    public static void runIfPresent(Runnable r) {
        // Null runnables are ignored.
        if (r != null) {
            r.run();
        }
    }

    public static void postDelayedRunDefault(IntelligentFragment fragment, long delay, int mask, Object legacy) {
        // Mask bit 1 replaces the delay with 5000 ms. Both callers pass 0 with mask 1, so the exit
        // runs after five seconds unless a stream opens first and runs it at once.
        delay = (mask & 1) != 0 ? 5000L : delay;
        fragment.postDelayedRun(delay);
    }
}
