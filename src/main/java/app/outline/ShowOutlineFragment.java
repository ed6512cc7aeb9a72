/*
 * Hosts an outline editor in a WebView loaded from a local asset page and keeps it in step with a
 * server-side outline generation stream. Native code drives the page by evaluating handler.*
 * JavaScript calls, and the page reports back through a bridge object that delivers named JSON
 * messages to onBridgeMessage. A ContentState value, published through the shared PrivacyTracker
 * live data, switches between the loading view and the generate button. When no document id is
 * passed in, the flow is: page load, then document creation, then an element-attribute request,
 * then the stream request. Stream chunks are inserted into the page on the main thread until a
 * completion or failure callback calls finishGeneration. The generate button either restarts
 * generation or opens the content fragment with the outline read back from the page.
 */
package app.outline;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.bridge.JsBridge;
import app.callback.StringPairCallback;
import app.dialog.CustomTipDialog;
import io.reactivex.disposables.Disposable;
import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.exception.ApiException;
import com.blankj.utilcode.util.KeyboardUtils;
import app.network.BaseDefaultObserver;
import io.reactivex.Observable;
import app.session.UserManager;
import app.sse.SseEventListener;
import app.ui.dialog.SubItemDialog;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.DelayedClickListener;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.SparkViewModel;
import com.just.agentweb.AgentWeb;
import app.repository.BaseRepository;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar2;
import com.iflytek.sparkdoc.common.views.RingLoadingView;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestElementAttributeDto;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamOutlineDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocElementInfoDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocInfoSourceDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SseResponseResultDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.constants.pojo.InfoIndexItem;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kotlin.Unit;

/**
 * Fragment that displays an outline document editor using a WebView.
 * It communicates with a JavaScript front-end via a JsBridge to manage outline items (add, delete, sync).
 * It also handles SSE (Server-Sent Events) to dynamically receive content from the backend.
 */
public final class ShowOutlineFragment extends BaseFragment {

    /**
     * The three view models are fetched in onCreate. sparkViewModel runs the stream and the
     * attribute and source requests, fileViewModel creates and looks up documents, and
     * sharedViewModel carries the content-state live data observed in onActivityCreated.
     */
    public SparkViewModel sparkViewModel;
    public FsOptViewModel fileViewModel;
    public PrivacyTracker sharedViewModel;
    /**
     * Created and wired in onCreate, then cancelled and set to null in onDestroy. Its callbacks
     * arrive through the static on* handlers, and those handlers post any view work to the main
     * thread.
     */
    public SseEventListener sseClient;
    /**
     * Holds the subscription of the 200 ms delay timer from requestOutlineGen so that disposeSse
     * can cancel a pending stream start.
     */
    public Disposable disposable;

    /**
     * Both come from the fragment arguments. buildOutlineRequest parses them as integers, while
     * requestElementAttributes sends them as strings.
     */
    public String topic;
    public String subTopic;
    /**
     * Set once in onCreate to the decimal text of ELEMENT_2_OUTLINE's type, and parsed back to an
     * int whenever a request is built.
     */
    public String createType;
    /**
     * Holds the structOutline string of the last sync-data message whose JSON parsed as an array.
     */
    public String lastStructOutline;
    /**
     * Document id. It comes from the arguments, or from onOutlineResponse after a document has
     * been created here. hasDocId is computed only from the argument value in onCreate, so it
     * stays false after a later assignment.
     */
    public String fid;
    /**
     * personal copies netSwitch and reasoning copies deepSeekSwitch. Both are sent with every
     * outline and attribute request.
     */
    public boolean personal;
    public boolean netSwitch;
    public boolean reasoning;
    public boolean deepSeekSwitch;
    /**
     * Selects the initial content state, whether loadContentView loads a stored outline or creates
     * a document, whether info sources are fetched, and which container receives the content
     * fragment.
     */
    public boolean hasDocId;

    /**
     * JSON array text that is pushed into the page for an existing document. It defaults to "[]"
     * and becomes null when the binder's object has no "content" array.
     */
    public String structOutlineJson;
    /**
     * Plain outline text. When it is empty or null, hasGenerated() returns true. It is rewritten
     * by sync-data messages and by applyFinalText.
     */
    public String outlineText;
    /**
     * The most recent non-empty deepId read from an SSE side message.
     */
    public String deepId = "";

    /**
     * extraParams supplies the title and element data for requests and for the content binder.
     * Only the content string of outline is read, to seed outlineText.
     */
    public ExtraParams extraParams;
    public ExtraParams outline;

    /**
     * Looked up in onViewCreated, so these are null before that point. Every use of them checks
     * for null.
     */
    public View loadingView;
    public TextView loadingTipView;
    public RingLoadingView loadingRing;
    public View genView;
    public TextView genButtonText;
    public View toolContainer;
    public ViewGroup webContainer;

    /**
     * Reference sources with duplicate referenceUrl values removed. They are filled either from
     * SSE infoSource messages or from loadInfoSources, passed to the content binder when
     * non-empty, and cleared in onDestroy.
     */
    public List<InfoIndexItem> infoSources;
    public WebView outlineWebView;

    /**
     * restartSse resets sseFinished to false. While sseFinished is true, chunks are dropped and
     * the final-text and error handlers stop early.
     */
    public boolean sseFinished;
    /**
     * Set by the first chunk in beginGenerating and cleared on GEN_SSE_DONE. When a stream ends or
     * fails with this still false, finishGeneration runs at once.
     */
    public boolean genStarted;
    /**
     * Blocks a second createDocThen call while a document creation is pending.
     */
    public boolean processing;
    /**
     * Set by markRegenerating before a stream request and cleared when the stream opens.
     */
    public boolean regenerating;
    /**
     * Blocks repeated jumpToContent calls. It is cleared 500 ms after the document detail arrives.
     */
    public boolean jumping;
    /**
     * Becomes true once the state reaches GEN_SSE_DONE. If it is still false in onDestroy, the
     * ai-gen-done event is emitted.
     */
    public boolean outlineGenerated;
    /**
     * Local copy of the last requested state, used by setContentState to skip repeats before
     * anything is posted. It starts as NONE, so the first call in onCreate always posts.
     */
    public ContentState contentState = ContentState.NONE;

    /**
     * Bundled asset page, loaded by buildWebView as soon as the AgentWeb is built.
     */
    public final String outlineUrl = "file:///android_asset/outline-mobile/index.html";

    /**
     * Receives the soft keyboard height and passes it to onProgressChanged, which hides or
     * restores the tool bar. It is registered in onActivityCreated and released in onDestroy.
     */
    public final KeyboardUtils.OnSoftInputChangedListener keyboardListener = height -> onProgressChanged(ShowOutlineFragment.this, height);

    /**
     * Chrome client for web view title changes.
     */
    public final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * Web client to handle page loading lifecycle events.
     */
    public final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onWebPageFinished(ShowOutlineFragment.this);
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
     * Bridge for JavaScript to communicate with the Native side.
     * Handles JSON messages from the HTML page for syncing data or triggering actions.
     */
    public final StringPairCallback jsBridge = (name, json) -> onBridgeMessage(ShowOutlineFragment.this, name, json);

    /**
     * Wrapped by DelayedClickListener in bindClicks and routed to onClickGenView.
     */
    public final View.OnClickListener clickListener = view -> onClickGenView(ShowOutlineFragment.this, view);

    @Override
    public String getPageName() {
        return "ShowOutlineFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup depends on this order: view models first, then the SSE client and its callbacks,
        // then the arguments, then the binder data, and finally the initial state, which itself
        // depends on hasDocId from the arguments.
        super.onCreate(savedInstanceState);

        sparkViewModel = createViewModelProvider().get(SparkViewModel.class);
        fileViewModel = createViewModelProvider().get(FsOptViewModel.class);
        sharedViewModel = createViewModelProvider().get(PrivacyTracker.class);

        // The client is enabled and any pending stream is cancelled before the callbacks are
        // attached. Each callback lambda forwards to a static handler with this fragment as its
        // first argument.
        sseClient = new SseEventListener();
        sseClient.setEnabled(true);
        sseClient.cancelSilently();
        sseClient.setCompleteCallback((dto, isSuccess, isCancel, isTerminated) -> onSseProgress(ShowOutlineFragment.this, dto, isSuccess, isCancel, isTerminated));
        sseClient.setFailureCallback((dto, exception) -> onSseResult(ShowOutlineFragment.this, dto, exception));
        sseClient.setOpenCallback(() -> onSseConnected(ShowOutlineFragment.this));
        sseClient.setContentCallback(content -> onSseData(ShowOutlineFragment.this, content));
        sseClient.setOtherTextCallback(otherText -> onOtherJsContent(ShowOutlineFragment.this, otherText));

        // Without arguments, fid stays null, hasDocId stays false and both switches stay false.
        Bundle args = getArguments();
        if (args != null) {
            fid = args.getString("fid");
            hasDocId = StringUtils.isNotEmpty(fid);
            topic = args.getString("topic");
            subTopic = args.getString("sub_topic");
            netSwitch = args.getBoolean("net_switch");
            personal = netSwitch;
            deepSeekSwitch = args.getBoolean("deep_seek_switch");
            reasoning = deepSeekSwitch;
        }

        // The binder is a singleton filled by the previous screen. onDestroy clears it, so this is
        // the only place its values are read.
        ParamsOutlineBinder binder = ParamsOutlineBinder.getInstance();
        extraParams = binder.getExtraParams();
        outline = binder.getOutline();
        outlineText = outline != null && outline.content != null ? outline.content : "";
        // Example: a binder value of {"content":[{"id":"a"}]} gives structOutlineJson
        // "[{\"id\":\"a\"}]". A null or non-object value leaves "[]". An object without a content
        // array gives null.
        JsonElement structOutlineElement = binder.getStructOutline();
        structOutlineJson = "[]";
        if (structOutlineElement instanceof JsonObject) {
            JsonObject jsonObject = ((JsonObject) structOutlineElement).getAsJsonObject();
            JsonElement jsonArray = jsonObject != null ? jsonObject.getAsJsonArray("content") : null;
            structOutlineJson = jsonArray != null ? jsonArray.toString() : null;
        }

        // An empty structured outline also clears outlineText, which makes hasGenerated() true so
        // the button offers regeneration. A null structOutlineJson does not match here and leaves
        // outlineText as it is.
        if (Intrinsics.areEqual("[]", structOutlineJson)) {
            outlineText = "";
        }

        createType = "" + ContentCreateType.ELEMENT_2_OUTLINE.getType();

        // An existing document starts in GEN_SSE_DONE with the button visible. A new document
        // starts in GEN_SSE_START and shows the loading view until the stream ends.
        if (hasDocId) {
            setContentState(ContentState.GEN_SSE_DONE);
        } else {
            setContentState(ContentState.GEN_SSE_START);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_outline, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The WebView is built first, and it starts loading the page right away. The other views
        // are looked up afterward, and only the generate view receives the click listener.
        super.onViewCreated(view, savedInstanceState);

        webContainer = view.findViewById(R.id.fl_outline_web_container);
        setupWebView(webContainer);

        toolContainer = view.findViewById(R.id.cl_outline_tool_container);
        genView = view.findViewById(R.id.csvg_outline_gen_view);
        genButtonText = view.findViewById(R.id.tv_outline_gen);
        loadingView = view.findViewById(R.id.csvg_outline_loading_view);
        loadingTipView = view.findViewById(R.id.tv_outline_loading_tip);
        loadingRing = view.findViewById(R.id.rlv_outline_loading);

        bindClicks(genView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers the keyboard listener with the host activity, then binds the content-state
        // live data to the views using the view lifecycle owner, so updates stop when the view is
        // destroyed.
        super.onActivityCreated(savedInstanceState);

        runWithActivity(activity -> setupWindow(ShowOutlineFragment.this, activity));

        if (sharedViewModel != null) {
            MutableLiveData<ContentState> liveData = sharedViewModel.getContentStateLive();
            if (liveData != null) {
                LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
                Function1 observer = new Function1() {
                    public void handleState(ContentState contentState) {
                        // A null state is treated as NONE. START shows the spinner and a tip, DONE
                        // shows the button, and every other state hides both views.
                        switch (contentState == null ? ContentState.NONE : contentState) {
                            case GEN_SSE_START:
                                hideViews(genView);
                                showViews(loadingView);
                                startLoading(ShowOutlineFragment.this);
                                // Personal mode shows the summarizing tip, and otherwise the
                                // content-generation tip appears. beginGenerating later replaces
                                // it when the first chunk arrives.
                                setStatusText(personal ? R.string.str_ing_summary_element : R.string.str_ing_gen_content);
                                break;
                            case GEN_SSE_DONE:
                                // Clearing genStarted lets the first chunk of the next stream
                                // reset the tip. Setting outlineGenerated prevents the onDestroy
                                // event from firing.
                                setGenStarted(ShowOutlineFragment.this, false);
                                setOutlineGenerated(ShowOutlineFragment.this, true);
                                stopLoading(ShowOutlineFragment.this);
                                hideViews(loadingView);
                                showViews(genView);
                                updateGenButtonTextStatic(ShowOutlineFragment.this);
                                break;
                            default:
                                stopLoading(ShowOutlineFragment.this);
                                hideViews(genView, loadingView);
                                break;
                        }
                    }

                    @Override
                    public Object invoke(Object o) {
                        handleState((ContentState) o);
                        return Unit.INSTANCE;
                    }
                };
                liveData.observe(lifecycleOwner, state -> forwardOutlineType(observer, state));
            }
        }

        // Sources for an existing personal document are fetched here. A new document receives them
        // through infoSource SSE messages instead.
        if (hasDocId && personal) {
            String docId = fid;
            Intrinsics.checkNotNull(docId);
            loadInfoSources(docId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Teardown order: unregister the keyboard listener, drop the sources, clear the shared
        // binder params, cancel the pending timer, stop the ring, and cancel the stream. The SSE
        // client is then set to null.
        runWithActivity(activity -> releaseWindow(activity));

        List<InfoIndexItem> sources = infoSources;
        if (sources != null) {
            sources.clear();
        }
        ParamsOutlineBinder.getInstance().clearParams();
        disposeSse();
        stopLoadingRing();

        if (sseClient != null) {
            sseClient.cancelSilently();
        }
        sseClient = null;

        // The event fires only when no stream reached GEN_SSE_DONE while this fragment was alive.
        if (!outlineGenerated) {
            EventEmitter.instance.emit("key_event_ai_gen_done", Boolean.TRUE);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title is blanked while hidden, for example behind the content fragment, and restored
        // to the fixed literal when shown. Each of the two host activity types is checked
        // separately, and only a matching one is updated.
        String title = hidden ? "" : "大纲";

        FragmentActivity activity = getActivity();
        NoteDocActivity_ noteDocActivity = activity instanceof NoteDocActivity_ ? (NoteDocActivity_) activity : null;
        if (noteDocActivity != null) {
            AppToolBar2 toolbar = noteDocActivity.toolBar;
            if (toolbar != null) {
                toolbar.setTitle(title);
            }
        }

        FragmentActivity activity2 = getActivity();
        ShowContentActivity showContentActivity = activity2 instanceof ShowContentActivity ? (ShowContentActivity) activity2 : null;
        if (showContentActivity != null) {
            AppToolBar2 toolbar = showContentActivity.toolBar;
            if (toolbar != null) {
                toolbar.setTitle(title);
            }
        }
    }

    /**
     * Builds an AgentWeb inside contentSlot and starts loading outlineUrl in the same chain.
     */
    public AgentWeb buildWebView(ViewGroup contentSlot) {
        AgentWeb holder = buildCloseIndicator(contentSlot)
                .createAgentWeb()
                .ready()
                .go(outlineUrl);
        return holder;
    }

    public AgentWeb.CommonBuilder buildCloseIndicator(ViewGroup contentSlot) {
        // Fills the slot with match-parent params and turns off AgentWeb's indicator. A null slot
        // fails the checkNotNull.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        AgentWeb.AgentBuilder builder = AgentWeb.with(this);
        Intrinsics.checkNotNull(contentSlot);
        AgentWeb.CommonBuilder webViewBuilder = builder.setAgentWebParent(contentSlot, params).closeIndicator();
        return webViewBuilder;
    }

    public void setupWebView(ViewGroup container) {
        // Stores the AgentWeb and its JS access entry in the inherited resourceHolder and webView
        // fields. It also disables WebView contents debugging for the whole process.
        resourceHolder = buildWebView(container);
        WebView.setWebContentsDebuggingEnabled(false);

        AgentWeb holder = resourceHolder;
        if (holder != null) {
            outlineWebView = holder.getWebCreator().getWebView();
            holder.getAgentWebSettings().getWebSettings().setCacheMode(1);
            // The bridge is registered before the clients are set, so page messages can arrive as
            // soon as scripts run.
            holder.getJsInterfaceHolder().addJavaObject("JSHandler", createJsBridge());
            webView = holder.getJsAccessEntrace();
        }

        WebView view = outlineWebView;
        if (view != null) {
            // These clients are set after AgentWeb has built the view, so this fragment's
            // webViewClient is the one that receives onPageFinished.
            view.setWebViewClient(webViewClient);
            view.setWebChromeClient(chromeClient);
        }
    }

    public JsBridge createJsBridge() {
        // Each call creates a new JsBridge around the same jsBridge callback.
        return new JsBridge(jsBridge);
    }

    public void bindClicks(View... views) {
        // Null entries are skipped. Each view gets its own DelayedClickListener wrapper around
        // clickListener.
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(DelayedClickListener.FACTORY.create(clickListener));
            }
        }
    }

    public void requestOutlineGen(boolean regenerate) {
        // Cancels any running stream, then waits 200 ms before sending the new request, so a late
        // callback from the old stream is less likely to mix with the new one.
        markRegenerating();
        if (sseClient != null) {
            sseClient.cancelSilently();
        }

        Observable<Long> timer = Observable.timer(200L, TimeUnit.MILLISECONDS);
        Function1 callback = new Function1() {
            public void handleTick(Long tick) {
                ShowOutlineFragment fragment = ShowOutlineFragment.this;
                RequestParamOutlineDto params = buildOutlineParamsStatic(fragment, getExtraParams(fragment), getTopic(ShowOutlineFragment.this), getSubTopic(ShowOutlineFragment.this));
                // A regeneration request leaves isPersonal at the DTO's default. Only a first
                // generation sends the personal flag.
                params.regenerate = regenerate;
                if (!regenerate) {
                    params.isPersonal = isPersonal(ShowOutlineFragment.this);
                }

                params.reasoning = isReasoning(ShowOutlineFragment.this);
                params.fid = getFid(ShowOutlineFragment.this);
                SparkViewModel viewModel = getViewModel(ShowOutlineFragment.this);
                if (viewModel != null) {
                    // The parameters are serialized to JSON and handed to the view model together
                    // with this fragment's SSE client, whose callbacks then drive the page.
                    viewModel.startStream(HttpRequestUtils.toJsonString(params), getSseClient(ShowOutlineFragment.this));
                }
            }

            @Override
            public Object invoke(Object o) {
                handleTick((Long) o);
                return Unit.INSTANCE;
            }
        };
        timer.doOnNext(value -> forwardSseLong(callback, value))
                .subscribe(new BaseDefaultObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Keeping the disposable lets disposeSse cancel the request if the
                        // fragment is destroyed during the 200 ms wait.
                        setDisposable(ShowOutlineFragment.this, disposable);
                    }

                    @Override
                    public void onFailure(ApiException exception) {
                        super.onFailure(exception);
                        // A timer failure ends the generation state, so the loading view does not
                        // stay on screen.
                        onSseFailure(ShowOutlineFragment.this);
                    }

                    @Override
                    public void onSuccess(Long value) {
                    }
                });
    }

    public static RequestParamOutlineDto buildOutlineParamsStatic(ShowOutlineFragment fragment, ExtraParams extraParams, String topic, String subTopic) {
        // Static forwarder to buildOutlineRequest.
        return fragment.buildOutlineRequest(extraParams, topic, subTopic);
    }

    /**
     * topic and subTopic must be numeric strings, or Integer.parseInt throws. An empty topic or
     * subTopic is skipped.
     */
    public RequestParamOutlineDto buildOutlineRequest(ExtraParams extraParams, String topic, String subTopic) {
        RequestParamOutlineDto params = new RequestParamOutlineDto();
        if (extraParams != null) {
            params.title = extraParams.title;
            params.extraParams = extraParams;
        }

        // createType is always set in onCreate, so the parse sees the enum's type number.
        String createType = this.createType;
        Intrinsics.checkNotNull(createType);
        params.createType = Integer.parseInt(createType);
        // Example: topic "3" gives topicType 3, and a null or empty topic gives null. An empty
        // subTopic leaves subTopicType unassigned.
        params.topicType = StringUtils.isNotEmpty(topic) ? Integer.valueOf(Integer.parseInt(topic)) : null;
        if (StringUtils.isNotEmpty(subTopic)) {
            params.subTopicType = subTopic != null ? Integer.valueOf(Integer.parseInt(subTopic)) : null;
        }
        return params;
    }

    public void createDocThen(Consumer<String> consumer) {
        // When checkNetwork fails, the consumer receives null at once, and onOutlineResponse then
        // shows the failure toast and finishes the activity.
        boolean apiReady = checkNetwork(false);
        if (!apiReady) {
            consumer.accept(null);
            return;
        }

        // A second call while a creation is pending only shows a toast, and its consumer is not
        // called.
        if (processing) {
            showToastResource(R.string.str_processing_tip);
            return;
        }

        processing = true;
        VoDocCreateDto docDto = new VoDocCreateDto();
        docDto.parentFid = UserManager.getInstance().getPlainFolderFid();
        docDto.docType = "note";
        docDto.spaceType = 1;

        // The name is taken from the extras title. It is left unset when the title is empty or
        // equals the fixed placeholder literal.
        String title = extraParams != null ? extraParams.title : null;
        if (title == null) {
            title = "";
        }
        if (StringUtils.isNotEmpty(title) && !CommonUtils.isEqual(title, "无")) {
            docDto.name = title;
        }

        FsOptViewModel fsModel = fileViewModel;
        if (fsModel != null) {
            LiveData<BaseDto<FsItemTb>> liveData = fsModel.createDoc(docDto);
            if (liveData != null) {
                LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
                Function1 observer = new Function1() {
                    public void handleResult(BaseDto<FsItemTb> result) {
                        // processing is cleared before the consumer runs. The consumer gets the
                        // new fid on success or null on failure, and it is called only while the
                        // fragment is alive.
                        setProcessing(ShowOutlineFragment.this, false);
                        String fid = result.isSuccess() ? result.getData().getFid() : null;
                        if (isAttached(ShowOutlineFragment.this)) {
                            consumer.accept(fid);
                        }
                    }

                    @Override
                    public Object invoke(Object o) {
                        handleResult((BaseDto) o);
                        return Unit.INSTANCE;
                    }
                };
                liveData.observe(lifecycleOwner, resultDto -> forwardDocCreate(observer, resultDto));
            }
        }
    }

    public static void onOtherJsContent(ShowOutlineFragment fragment, String content) {
        // Handles non-content stream text by logging it and then parsing it when non-empty.
        fragment.logDebug("SSEProcessOtherJSContentInterface", content);
        if (StringUtils.isNotEmpty(content)) {
            Intrinsics.checkNotNull(content);
            fragment.handleSseMessage(content);
        }
    }

    public void handleSseMessage(String payload) {
        // Reads the message, step, deepId and type fields from one SSE side-channel JSON payload.
        String message = JsonUtils.getString(payload, "message");
        String step = JsonUtils.getString(payload, "step");
        String extra = JsonUtils.getString(payload, "keyWords");
        String deepId = JsonUtils.getString(payload, "deepId");
        String type = JsonUtils.getString(payload, "type");
        // An infoSource message carries the list under data.infoSource. Example: items with URLs
        // [a, b, a] become [a, b], keeping the first of each. Any parse error is swallowed and the
        // previous list is kept.
        if (Intrinsics.areEqual("infoSource", type)) {
            String sourceData = JsonUtils.getString(payload, "data");
            if (sourceData != null) {
                String infoSourceJson = JsonUtils.getString(sourceData, "infoSource");
                if (infoSourceJson != null) {
                    try {
                        Type listType = new TypeToken<List<? extends InfoIndexItem>>() {
                        }.getType();
                        List<InfoIndexItem> sources = (List<InfoIndexItem>) HttpRequestUtils.fromJson(infoSourceJson, listType);
                        logDebug("infoSources " + sources.size());
                        List<InfoIndexItem> uniqueSources = new ArrayList<>();
                        for (InfoIndexItem source : sources) {
                            boolean duplicate = false;
                            for (InfoIndexItem item : uniqueSources) {
                                if (Intrinsics.areEqual(source.referenceUrl, item.referenceUrl)) {
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (!duplicate) {
                                uniqueSources.add(source);
                            }
                        }
                        infoSources = uniqueSources;
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Only a non-empty deepId that differs from the stored one replaces it.
        if (StringUtils.isNotEmpty(deepId)) {
            if (!CommonUtils.isEqual(deepId, this.deepId)) {
                Intrinsics.checkNotNull(deepId);
                this.deepId = deepId;
            }
        }

        // Steps 1, 2 and 3 each show the server's message as the loading tip. Other steps and
        // missing fields are ignored.
        if (step != null && message != null) {
            switch (step) {
                case "1":
                    showLoadingTip(message);
                    break;
                case "2":
                    showLoadingTip(message);
                    break;
                case "3":
                    showLoadingTip(message);
                    break;
            }
        }
    }

    public void setStatusText(int resId) {
        // Resolves the string resource, then posts it to the tip view through showLoadingTip.
        String text = getString(resId);
        showLoadingTip(text);
    }

    public void startLoadingRing() {
        if (loadingRing != null) {
            loadingRing.start();
        }
    }

    public void stopLoadingRing() {
        if (loadingRing != null) {
            loadingRing.stop();
        }
    }

    public void disposeSse() {
        // Cancels the pending stream-start timer subscription through BaseRepository.
        BaseRepository.cancelRequest(disposable);
    }

    public void showLoadingTip(String tip) {
        // Tips can come from SSE threads, so the text update is posted to the main thread.
        ShowOutlineFragment fragment = this;
        runOnMainThread(() -> applyLoadingTip(fragment, tip));
    }

    public void loadHtmlData(String data) {
        // The data is passed as a quoted JavaScript string literal, so quotes or newlines in the
        // JSON cannot break the call.
        evaluateJsSimple("handler.loadData(" + toJsStringLiteral(data) + ")");
    }

    private static String toJsStringLiteral(String value) {
        // Gson's JsonPrimitive renders a quoted, escaped string. Example: ab"c becomes "ab\"c". A
        // null value becomes the quoted text "null".
        return new JsonPrimitive(String.valueOf(value)).toString();
    }

    public void loadContentView() {
        // Called on every page finish. An existing document pushes its stored structured outline
        // into the page. A new document is created first, and the chain continues in
        // onOutlineResponse.
        if (hasDocId) {
            String json = structOutlineJson;
            loadHtmlData(json == null ? "" : json);
        } else {
            Consumer<String> consumer = fid -> onOutlineResponse(ShowOutlineFragment.this, fid);
            createDocThen(consumer::accept);
        }
    }

    public void insertSseText(String text) {
        // Each handler.* call runs a function of the same name in the outline page, with arguments
        // quoted by toJsStringLiteral.
        evaluateJsSimple("handler.sseInsertText(" + toJsStringLiteral(text) + ")");
    }

    public void startSse() {
        evaluateJsSimple("handler.sseStart()");
    }

    public void clearOutline() {
        evaluateJsSimple("handler.clearOutline()");
    }

    public void endSseStream() {
        evaluateJsSimple("handler.sseEnd()");
    }

    public void fetchOutline(Consumer<String> consumer) {
        // Asks the page for its outline and passes the returned string to the consumer.
        evaluateJsWithCallback("handler.getOutline()", outline -> acceptString(consumer, outline));
    }

    public void addSubItem(String id) {
        // Opens the text-entry dialog on the host activity. The entered text is added under the
        // item with this id through applyAddSubItem.
        ShowOutlineFragment fragment = this;
        runWithActivity(activity -> showAddSubItemDialog(fragment, id, activity));
    }

    public void applyAddSubItem(String id, String text) {
        evaluateJsSimple("handler.applyAddSubItem(" + toJsStringLiteral(id) + "," + toJsStringLiteral(text) + ")");
    }

    public void confirmDelete(String id) {
        // Requires an attached activity, since checkNotNull throws otherwise. The item is removed
        // from the page only after the user confirms.
        FragmentActivity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        CustomTipDialog dialog = new CustomTipDialog(activity, 0, 2, null);
        dialog.show();
        dialog.setContentAligned("删除后内容将无法恢复，确认删除吗？", true)
                .setTitle("删除提示")
                .setSureTextRes(R.string.delete)
                .setCancelTextRes(R.string.cancel)
                .setSureListener(() -> onDeleteConfirmed(ShowOutlineFragment.this, id));
    }

    public void applyDeleteSubItem(String id) {
        evaluateJsSimple("handler.applyDeleteSubItem(" + toJsStringLiteral(id) + ")");
    }

    public void scrollToBottom() {
        evaluateJsSimple("handler.scrollToBottom()");
    }

    public void requestElementAttributes(String fid, String outline, JsonArray structOutline, Consumer<Boolean> consumer) {
        // Builds the attribute request for fid. topicType is set only for a non-empty topic.
        // subTopicType falls back to "0", and createType falls back to 0 when it is null.
        RequestElementAttributeDto request = new RequestElementAttributeDto();
        request.fid = fid;

        if (StringUtils.isNotEmpty(topic)) {
            String topicValue = topic;
            Intrinsics.checkNotNull(topicValue);
            request.topicType = topicValue;
        }

        request.subTopicType = StringUtils.isEmpty(subTopic) ? "0" : subTopic;
        Intrinsics.checkNotNull(request.subTopicType);
        request.createType = createType != null ? Integer.parseInt(createType) : 0;

        RequestElementAttributeDto.OutlineContentDto outlinePart = new RequestElementAttributeDto.OutlineContentDto();
        // A null outline is sent as an empty content string. The structured outline part is
        // attached only when one is given, as it is from sync-data and not during first creation.
        outlinePart.content = outline == null ? "" : outline;
        request.outline = outlinePart;

        if (structOutline != null) {
            RequestElementAttributeDto.StructOutlineContentDto structPart = new RequestElementAttributeDto.StructOutlineContentDto();
            structPart.content = structOutline;
            request.structOutline = structPart;
        }

        try {
            ExtraParams params = extraParams;
            if (params != null) {
                request.element = params;
            }
        } catch (Exception ignored) {
        }

        // The personal and reasoning switches are sent as read in onCreate.
        request.isPersonal = personal;
        request.reasoning = reasoning;

        SparkViewModel viewModel = this.sparkViewModel;
        if (viewModel != null) {
            LiveData<DocElementInfoDto> liveData = viewModel.fetchElementAttribute(request);
            if (liveData != null) {
                LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
                Function1 observer = new Function1() {
                    public void handleResult(DocElementInfoDto docElementInfoDto) {
                        // The consumer may be null, as when called from syncStructOutline.
                        // Otherwise it receives true for any non-null response and false for null.
                        if (consumer != null) {
                            consumer.accept(docElementInfoDto != null);
                        }
                    }

                    @Override
                    public Object invoke(Object o) {
                        handleResult((DocElementInfoDto) o);
                        return Unit.INSTANCE;
                    }
                };
                liveData.observe(lifecycleOwner, result -> forwardElementInfo(observer, result));
            }
        }
    }

    public void loadInfoSources(String fid) {
        SparkViewModel viewModel = this.sparkViewModel;
        if (viewModel != null) {
            // Fetches the document's stored sources and removes duplicates by referenceUrl,
            // skipping null items. infoSources is replaced only when at least one item remains.
            LiveData<DocInfoSourceDto> liveData = viewModel.fetchDocSource(fid);
            if (liveData != null) {
                LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
                Function1 observer = new Function1() {
                    public void handleResult(DocInfoSourceDto result) {
                        List<InfoIndexItem> infoSource;
                        if (result != null && (infoSource = result.getInfoSource()) != null && (!infoSource.isEmpty())) {
                            List<InfoIndexItem> unique = new ArrayList<>();
                            for (InfoIndexItem item : infoSource) {
                                boolean exists = false;
                                for (InfoIndexItem current : unique) {
                                    if (CommonUtils.isEqual(item != null ? item.referenceUrl : null, current.referenceUrl)) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists && item != null) {
                                    unique.add(item);
                                }
                            }
                            if (!unique.isEmpty()) {
                                infoSources = unique;
                            }
                        }
                    }

                    @Override
                    public Object invoke(Object o) {
                        handleResult((DocInfoSourceDto) o);
                        return Unit.INSTANCE;
                    }
                };
                liveData.observe(lifecycleOwner, result -> forwardDocInfo(observer, result));
            }
        }
    }

    public void updateGenButtonText() {
        // Shows str_gen_outline_retry when hasGenerated() is true, and str_outline_2_content
        // otherwise. This matches the two branches of onClickGenView.
        if (genButtonText != null) {
            genButtonText.setText(hasGenerated() ? R.string.str_gen_outline_retry : R.string.str_outline_2_content);
        }
    }

    public void openGenContentFragment(String outline, String structOutline) {
        // Clearing focus drops the page's input focus before this fragment is hidden.
        if (outlineWebView != null) {
            outlineWebView.clearFocus();
        }

        Bundle bundle = new Bundle();
        // The content screen reads its outline, structured outline, extras and sources from the
        // ParamsContentBinder singleton. Only topic, switch and fid values travel in the bundle.
        ParamsContentBinder binder = ParamsContentBinder.getInstance();
        binder.bindParams(new String[0], new String[0], extraParams);
        binder.setOutline(outline == null ? "" : outline);
        binder.setStructOutline(structOutline == null ? "" : structOutline);

        if (infoSources != null) {
            Intrinsics.checkNotNull(infoSources);
            if (!infoSources.isEmpty()) {
                binder.setInfoIndexStr(HttpRequestUtils.toJson(infoSources));
            }
        }

        bundle.putString("topic", topic);
        bundle.putString("sub_topic", subTopic);
        bundle.putBoolean("net_switch_outline", netSwitch);
        bundle.putBoolean("deep_seek_switch", deepSeekSwitch);
        bundle.putString("fid", fid);

        FragmentTransaction transaction = beginAnimatedTransaction(getParentFragmentManager());

        Fragment contentFragment = new ShowContentFragment();
        contentFragment.setArguments(bundle);
        // This fragment is hidden rather than replaced and the transaction goes on the back stack,
        // so Back returns to the same page state. The container depends on whether a document id
        // came in.
        transaction.hide(this);
        transaction.addToBackStack(null);
        int containerId = hasDocId ? R.id.postEditor : R.id.fl_show_content;
        transaction.add(containerId, contentFragment, "gen_content_fragment").commit();
    }

    public void jumpToContent() {
        // Without a fid, nothing happens. While a previous jump is still pending, the call only
        // logs.
        String docId = fid;
        if (docId == null) {
            return;
        }
        if (jumping) {
            logDebug("getDocInfo", "jump2Content");
            return;
        }

        jumping = true;
        FsOptViewModel fsModel = this.fileViewModel;
        if (fsModel != null) {
            Intrinsics.checkNotNull(docId);
            LiveData<FsItemTb> liveData = fsModel.getFsItemDetail(docId);
            if (liveData != null) {
                LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
                Function1 observer = new Function1() {
                    public void handleResult(FsItemTb result) {
                        // The jump guard is released 500 ms after any detail result, including a
                        // null one.
                        postDelayed(() -> resetJumping(ShowOutlineFragment.this), 500L);
                        if (result != null) {
                            // Status 1 proceeds by reading the outline from the page and opening
                            // the content fragment. Any other status shows the deleted-document
                            // toast and finishes the activity.
                            if (result.getStatus() == 1) {
                                fetchOutline(outline -> handleOutlineContent(ShowOutlineFragment.this, outline));
                            } else {
                                showToast("文档已被删除，请重新生成");
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    }

                    @Override
                    public Object invoke(Object o) {
                        handleResult((FsItemTb) o);
                        return Unit.INSTANCE;
                    }

                };
                liveData.observe(lifecycleOwner, result -> forwardFsItem(observer, result));
            }
        }
    }

    public static void handleOutlineContent(ShowOutlineFragment fragment, String outline) {
        // The page's outline JSON holds "outline" and "structOutline" strings, and both are passed
        // to the content fragment. An empty reply does nothing.
        if (StringUtils.isNotEmpty(outline)) {
            fragment.openGenContentFragment(JsonUtils.getString(outline, "outline"), JsonUtils.getString(outline, "structOutline"));
        }
    }

    public void setContentState(ContentState outlineContentType) {
        // Repeated states are ignored. The field changes at once, but the live data is set on the
        // main thread because setValue requires it.
        if (contentState == outlineContentType) {
            return;
        }

        contentState = outlineContentType;
        ShowOutlineFragment fragment = this;
        runOnMainThread(() -> updateContentState(fragment, outlineContentType));
    }

    public static void setupWindow(ShowOutlineFragment fragment, Activity activity) {
        // Registers the keyboard listener with the activity. releaseWindow unregisters it through
        // the window in onDestroy.
        KeyboardUtils.registerSoftInputChangedListener(activity, fragment.keyboardListener);
    }

    public static void onProgressChanged(ShowOutlineFragment fragment, int height) {
        // A positive keyboard height hides the tool bar. Zero brings it back after 100 ms.
        if (height > 0) {
            View toolContainer = fragment.toolContainer;
            if (toolContainer != null) {
                toolContainer.setVisibility(View.GONE);
            }
        } else {
            fragment.postDelayed(() -> showToolContainer(fragment), 100L);
        }
    }

    public boolean hasGenerated() {
        // Returns true when outlineText is null or empty. For example, after onCreate reads an
        // empty "[]" structured outline this is true, and the button starts a regeneration.
        String text = outlineText;
        return StringUtils.isEmpty(text == null ? "" : text);
    }

    public static void releaseWindow(Activity activity) {
        // Unregisters the soft-input listener from the activity's window.
        KeyboardUtils.unregisterSoftInputChangedListener(activity.getWindow());
    }

    public static void onBridgeMessage(ShowOutlineFragment fragment, String name, String json) {
        // Only iflydocs-notify-info messages are handled. Each one carries a "type" string and an
        // "item" JSON string.
        if (!Intrinsics.areEqual(name, "iflydocs-notify-info")) {
            return;
        }

        String action = JsonUtils.getString(json, "type");
        String item = JsonUtils.getString(json, "item");

        if (action != null) {
            // Dispatch on the action's hash, then confirm with equals
            switch (action.hashCode()) {
                case -1149750480:
                    if (action.equals("add-btn")) {
                        // The item's id is required. Without it, the add dialog is not opened.
                        String id = JsonUtils.getString(item, "id");
                        fragment.logDebug("add-btn", "id:" + id);
                        if (id != null) {
                            fragment.addSubItem(id);
                        }
                    }
                    break;
                case 447897500:
                    if (action.equals("sync-data")) {
                        String structOutline = JsonUtils.getString(item, "structOutline");
                        String outline = JsonUtils.getString(item, "outline");
                        fragment.logDebug("sync-data", "structOutline:" + structOutline + ",outline:" + outline);
                        // outlineText is updated before the try block, so the button label follows
                        // the page even if the structured outline fails to parse. A parse failure
                        // skips the server sync and leaves lastStructOutline unchanged.
                        fragment.outlineText = outline;

                        try {
                            fragment.updateGenButtonText();
                            JsonParser parser = new JsonParser();
                            JsonArray arrayItem = parser.parse(structOutline).getAsJsonArray();
                            fragment.syncStructOutline(arrayItem, outline);
                            fragment.lastStructOutline = structOutline;
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case 1763420986:
                    if (action.equals("delete-btn")) {
                        // The item's id is required. Without it, no delete confirmation is shown.
                        String id = JsonUtils.getString(item, "id");
                        fragment.logDebug("delete-btn", "id:" + id);
                        if (id != null) {
                            fragment.confirmDelete(id);
                        }
                    }
                    break;
            }
        }
    }

    public void syncStructOutline(JsonArray structOutline, String outline) {
        // Without a fid, nothing is sent. The sync sends the edited outline with no result
        // consumer.
        String docId = fid;
        if (docId == null) {
            return;
        }

        Intrinsics.checkNotNull(docId);
        requestElementAttributes(docId, outline, structOutline, null);
    }

    public static void updateContentState(ShowOutlineFragment fragment, ContentState outlineContentType) {
        // Sets the shared live data, which runs the state observer from onActivityCreated. Callers
        // post this to the main thread.
        PrivacyTracker sharedViewModel = fragment.sharedViewModel;
        MutableLiveData<ContentState> liveData = sharedViewModel != null ? sharedViewModel.getContentStateLive() : null;
        if (liveData != null) {
            liveData.setValue(outlineContentType);
        }
    }

    public static void onSseData(ShowOutlineFragment fragment, String content) {
        // Empty chunks are dropped. Others are posted to the main thread for onGenContent.
        if (StringUtils.isNotEmpty(content)) {
            fragment.runOnMainThread(() -> onGenContent(fragment, content));
        }
    }

    public static void onWebPageFinished(ShowOutlineFragment fragment) {
        // Page load is the trigger for pushing content or creating the document.
        fragment.loadContentView();
    }

    public static void onDeleteConfirmed(ShowOutlineFragment fragment, String id) {
        // Runs after the delete dialog is confirmed.
        fragment.applyDeleteSubItem(id);
    }

    public static void onOutlineResponse(ShowOutlineFragment fragment, String fid) {
        // An empty fid, whether from a failed creation or a failed network check, shows the
        // failure toast and closes the activity.
        if (StringUtils.isEmpty(fid)) {
            fragment.showToast("文档生成失败，请重试！");
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            // The new fid is kept for later requests, and the element attributes are registered
            // with no outline before the first stream starts in onRegenResult.
            fragment.fid = fid;
            Intrinsics.checkNotNull(fid);
            Consumer<Boolean> consumer = bo -> onRegenResult(fragment, bo);
            fragment.requestElementAttributes(fid, null, null, consumer);
        }
    }

    public static void acceptString(Consumer consumer, String value) {
        // Adapts a raw Consumer for the page's string callback.
        consumer.accept(value);
    }

    /**
     * These static setters and getters let the anonymous callbacks and lambdas read and write the
     * fragment's fields.
     */
    public static void setGenStarted(ShowOutlineFragment fragment, boolean started) {
        fragment.genStarted = started;
    }

    public static void onRegenResult(ShowOutlineFragment fragment, Boolean bo) {
        // On success, the first generation starts with regenerate false, so the personal flag is
        // sent. Otherwise, the failure toast is shown and the activity closes.
        if (bo) {
            fragment.requestOutlineGen(false);
        } else {
            fragment.showToast("文档生成失败，请重试！");
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public static void updateGenButtonTextStatic(ShowOutlineFragment fragment) {
        fragment.updateGenButtonText();
    }

    public static void startLoading(ShowOutlineFragment fragment) {
        fragment.startLoadingRing();
    }

    public static void stopLoading(ShowOutlineFragment fragment) {
        fragment.stopLoadingRing();
    }

    public static void showToolContainer(ShowOutlineFragment fragment) {
        View toolContainer = fragment.toolContainer;
        if (toolContainer != null) {
            toolContainer.setVisibility(View.VISIBLE);
        }
    }

    public static void resetJumping(ShowOutlineFragment fragment) {
        fragment.jumping = false;
    }

    public static void setProcessing(ShowOutlineFragment fragment, boolean processing) {
        fragment.processing = processing;
    }

    public static boolean isAttached(ShowOutlineFragment fragment) {
        // Reports isFragmentAlive, which gates the consumer in createDocThen.
        return fragment.isFragmentAlive();
    }

    public static boolean isPersonal(ShowOutlineFragment fragment) {
        return fragment.personal;
    }

    public static boolean isReasoning(ShowOutlineFragment fragment) {
        return fragment.reasoning;
    }

    public static String getTopic(ShowOutlineFragment fragment) {
        return fragment.topic;
    }

    public static String getSubTopic(ShowOutlineFragment fragment) {
        return fragment.subTopic;
    }

    public static SseEventListener getSseClient(ShowOutlineFragment fragment) {
        return fragment.sseClient;
    }

    public static SparkViewModel getViewModel(ShowOutlineFragment fragment) {
        return fragment.sparkViewModel;
    }

    public void markRegenerating() {
        // Cleared again when the next stream opens in restartSse.
        regenerating = true;
    }

    public static String getFid(ShowOutlineFragment fragment) {
        return fragment.fid;
    }

    public static ExtraParams getExtraParams(ShowOutlineFragment fragment) {
        return fragment.extraParams;
    }

    public static void setDisposable(ShowOutlineFragment fragment, Disposable disposable) {
        fragment.disposable = disposable;
    }

    public static void setOutlineGenerated(ShowOutlineFragment fragment, boolean generated) {
        fragment.outlineGenerated = generated;
    }

    public static void onSseResult(ShowOutlineFragment fragment, SseResponseResultDto sseResponseResultDto,
                                   ApiException e) {
        // Registered as the failure callback. The error and the result DTO are handled
        // independently, each posted to the main thread, so both can run for one call.
        if (e != null) {
            fragment.runOnMainThread(() -> onSseError(fragment, e));
        }

        if (sseResponseResultDto != null) {
            fragment.runOnMainThread(() -> onSseComplete(fragment));
        }
    }

    public static void onSseError(ShowOutlineFragment fragment, ApiException exception) {
        // Ignored after detach. Otherwise the error text is shown, and generation is ended here
        // only when the stream is unfinished and no chunk has arrived yet.
        if (!fragment.isFragmentAlive()) {
            return;
        }

        fragment.showToast(exception.getMessage());
        if (fragment.sseFinished) {
            return;
        }

        if (!fragment.genStarted) {
            fragment.finishGeneration();
        }
    }

    public static void onSseConnected(ShowOutlineFragment fragment) {
        // The open callback may arrive off the main thread, so the page reset is posted.
        fragment.runOnMainThread(() -> restartSse(fragment));
    }

    public static void restartSse(ShowOutlineFragment fragment) {
        if (!fragment.isFragmentAlive()) {
            return;
        }

        // On open, the page outline is cleared and put into stream mode, so regenerated text
        // replaces the old outline instead of being appended to it.
        if (fragment.regenerating) {
            fragment.regenerating = false;
        }

        fragment.sseFinished = false;
        fragment.clearOutline();
        fragment.startSse();
    }

    public static void onClickGenView(ShowOutlineFragment fragment, View view) {
        // With no outline text, the button restarts generation with the loading state. Otherwise,
        // it opens the content screen.
        if (view.getId() == R.id.csvg_outline_gen_view) {
            if (fragment.hasGenerated()) {
                fragment.setContentState(ContentState.GEN_SSE_START);
                fragment.requestOutlineGen(true);
            } else {
                fragment.jumpToContent();
            }
        }
    }

    public static void onGenContent(ShowOutlineFragment fragment, String content) {
        // beginGenerating runs before the alive and finished checks, so the first chunk sets
        // genStarted even when it is dropped.
        fragment.beginGenerating();
        if (!fragment.isFragmentAlive() || fragment.sseFinished) {
            return;
        }
        Intrinsics.checkNotNull(content);
        fragment.insertSseText(content);
    }

    public void beginGenerating() {
        // Only the first chunk of a stream switches the tip and sets genStarted.
        if (genStarted) {
            return;
        }
        genStarted = true;
        setStatusText(R.string.str_ing_gen_content);
    }

    public static void onSseProgress(ShowOutlineFragment fragment, SseResponseResultDto sseResponseResultDto,
                                     boolean isSuccess, boolean isCancel, boolean isTerminated) {
        // Only the result DTO and the success flag are passed to onSseFinalText, on the main
        // thread.
        if (sseResponseResultDto != null) {
            fragment.runOnMainThread(() -> onSseFinalText(fragment, sseResponseResultDto, isSuccess));
        }
    }

    public static void onSseFailure(ShowOutlineFragment fragment) {
        // Called when the stream-start timer fails.
        fragment.finishGeneration();
    }

    public static void onSseFinalText(ShowOutlineFragment fragment,
                                      final SseResponseResultDto result, boolean success) {
        if (!fragment.isFragmentAlive()) {
            return;
        }

        // A successful stream with empty text shows a notice, but still falls through to
        // finishing.
        if (StringUtils.isEmpty(result.text) && success) {
            fragment.showToast(fragment.getStringSafe(R.string.str_content_no_see));
        }
        if (fragment.sseFinished) {
            return;
        }

        // If no chunk ever arrived, the loading state ends now. In every unfinished case, the
        // final text is applied 500 ms later and finishGeneration runs again, and setContentState
        // ignores the repeated state.
        if (!fragment.genStarted) {
            fragment.finishGeneration();
        }

        fragment.postDelayed(() -> applyFinalText(fragment, result), 500L);
    }

    public static void applyFinalText(ShowOutlineFragment fragment, SseResponseResultDto result) {
        // The server's final text replaces outlineText. Non-empty text makes hasGenerated() false,
        // so the button now opens the content screen.
        fragment.outlineText = result.text;
        fragment.finishGeneration();
    }

    public static void onSseComplete(ShowOutlineFragment fragment) {
        // Ends generation when the failure callback carries a result DTO and the fragment is still
        // alive.
        if (!fragment.isFragmentAlive()) {
            return;
        }
        fragment.finishGeneration();
    }

    public void finishGeneration() {
        // The DONE state shows the button. sseEnd tells the page the stream is over, and the
        // scroll is delayed 50 ms so it happens after the page has laid out the last text.
        setContentState(ContentState.GEN_SSE_DONE);
        endSseStream();
        ShowOutlineFragment fragment = this;
        postDelayed(() -> onScrollBottom(fragment), 50L);
    }

    public static void onScrollBottom(ShowOutlineFragment fragment) {
        // Scrolls the page to its last item after generation ends.
        fragment.scrollToBottom();
    }

    public static void forwardDocCreate(Function1 function, Object o) {
        // These forwarders adapt LiveData and Rx callbacks to the Function1 observers built in the
        // methods above.
        function.invoke(o);
    }

    public static void forwardOutlineType(Function1 callback, Object o) {
        callback.invoke(o);
    }

    public static void forwardSseLong(Function1 callback, Object o) {
        callback.invoke(o);
    }

    public static void forwardFsItem(Function1 callback, Object o) {
        callback.invoke(o);
    }

    public static void forwardDocInfo(Function1 callback, Object o) {
        callback.invoke(o);
    }

    public static void forwardElementInfo(Function1 callback, Object o) {
        callback.invoke(o);
    }

    public static void showAddSubItemDialog(ShowOutlineFragment fragment, String id, Activity activity) {
        // The dialog's callback passes the entered text and the target item id on to
        // onAddSubTextEntered.
        Intrinsics.checkNotNull(activity);
        SubItemDialog dialog = new SubItemDialog(activity, R.style.dialog2_custom_tip);
        dialog.setCallback(text -> onAddSubTextEntered(fragment, id, text)).show();
    }

    public static void onAddSubTextEntered(ShowOutlineFragment fragment, String id, String text) {
        // Applies the dialog text to the page as a new child of the item with this id.
        fragment.applyAddSubItem(id, text);
    }

    public static void applyLoadingTip(ShowOutlineFragment fragment, String tip) {
        // Runs on the main thread through showLoadingTip. It does nothing before onViewCreated has
        // found the tip view.
        TextView loadingTipView = fragment.loadingTipView;
        if (loadingTipView != null) {
            loadingTipView.setText(tip);
        }
    }
}
