/*
 * Shows a read-only preview of generated article content in an offline editor page inside an
 * AgentWeb-backed WebView, then turns it into a saved document when the user taps the go view.
 * Fragment arguments and two shared binders supply the topic, chat id, outline, extra params and
 * snapshot in onCreate. Once the page finishes loading, the page handler is initialized, disabled
 * and filled with the snapshot. A tap asks the page for contents and title, then either saves the
 * snapshot into the given fid or first requests a new fid for the chat, writes element attributes
 * and opens the note document screen. The loading flag blocks overlapping adopt requests, and both
 * binders are cleared in onDestroy.
 */
package app.doc.firsttype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.OpsBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsIntelligentContentBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestElementAttributeDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocElementInfoDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity;

import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.DelayedClickListener;
import app.util.JsonUtils;
import app.util.StringUtils;

import app.event.EventEmitter;

import app.bridge.JsBridge;

import app.callback.StringPairCallback;

import app.viewmodel.SparkViewModel;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.PrivacyTracker;

import app.editor.selection.BaseFragment;

import java.util.Objects;
import java.util.function.Consumer;

import content.ContentSource;
import com.just.agentweb.AgentWeb;

public final class ArticlePreviewFragment extends BaseFragment {

    public String outline;
    public String topic;
    public String subTopic;
    /**
     * Content shown in the page and later saved as the document body; if it is null, nothing is
     * displayed and startAdopt refuses to run.
     */
    public String snapshot;
    public String chatId;
    public String documentFid;
    /**
     * Set by startAdopt just before the save chain starts and cleared when the snapshot save
     * reports back; while it is true, further taps only show a processing toast.
     */
    public boolean loading;
    public boolean advanceMode;
    /**
     * Holds "" rather than null when the argument is missing. The value "deep" relabels the adopt
     * button and sets the outline-to-content create type.
     */
    public String previewFrom;
    public ExtraParams extraParams;
    public SparkViewModel contentViewModel;
    public FsOptViewModel elementViewModel;
    public PrivacyTracker fileViewModel;

    public TextView adoptView;
    public ViewGroup webContainer;
    public WebView previewWebView;
    /**
     * Bundled offline editor page that createEditor loads as soon as the AgentWeb is built.
     */
    public final String assetUrl = "file:///android_asset/note-offline/index.html";

    @Override
    public String getPageName() {
        return "NotePreviewFragment";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            topic = arguments.getString("topic");
            subTopic = arguments.getString("sub_topic");
            chatId = arguments.getString("chatId");
            documentFid = arguments.getString("fid");
            advanceMode = arguments.getBoolean("advance_mode", false);
            String s = arguments.getString("preview-from");
            // A missing "preview-from" argument becomes an empty string, so the later equality
            // checks against "deep" simply fail.
            previewFrom = s == null ? "" : s;
        }

        // Outline, extra params and snapshot come from process-wide singletons rather than
        // arguments; onDestroy clears them, so they must be read here while still set.
        ParamsIntelligentContentBinder paramsIntelligentContentBinder = ParamsIntelligentContentBinder.getInstance();
        extraParams = paramsIntelligentContentBinder.getExtraParams();
        outline = paramsIntelligentContentBinder.getOutline();
        snapshot = OpsBinder.getInstance().getSnapshot();

        contentViewModel = createViewModelProvider().get(SparkViewModel.class);
        elementViewModel = createViewModelProvider().get(FsOptViewModel.class);
        fileViewModel = createViewModelProvider().get(PrivacyTracker.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_preview_view, container, false);
    }

    @Override
    public void onDestroy() {
        // Clears the shared binder parameters so that a later preview does not pick up this one's
        // outline or snapshot.
        OpsBinder.getInstance().clearParams();
        ParamsIntelligentContentBinder.getInstance().clearParams();
        super.onDestroy();
    }

    /**
     * Upper bound on the title passed to renameFile. For example, an 80-character title keeps only
     * its first 50 characters.
     */
    public final int maxTitleLength = 50;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webContainer = view.findViewById(R.id.fl_intelligent_article_web);
        setupWebView(webContainer);
        adoptView = view.findViewById(R.id.tv_adopt);
        if (previewWebView != null) {
            previewWebView.setWebViewClient(webViewClient);
            previewWebView.setWebChromeClient(chromeClient);
            previewWebView.setBackgroundColor(requireContext().getColor(R.color.white));
        }
        View createView = view.findViewById(R.id.csvg_preview_go);
        bindClickListeners(createView);
        // The "deep" flow relabels the adopt button; other flows keep the layout's text.
        if (Objects.equals(previewFrom, "deep")) {
            if (adoptView != null) {
                adoptView.setText("采纳此文章");
            }
        }
    }

    private void onGoClick(View view) {
        int id = view.getId();
        // Only the go view starts the create flow; clicks from any other id are ignored.
        if (id == R.id.csvg_preview_go) {
            requestCreate();
        }
    }

    public final void showAiTip(boolean visible) {
        // String.format renders the boolean as a bare true or false, which is a valid JS literal.
        runJs("handler.showAiTip(%s)", visible);
    }

    public final void setPlaceholder(String placeholder) {
        // The text is escaped because it is placed inside a single-quoted JS string.
        runJs("handler.setTextViewPlaceholder('%s')", escapeJsString(placeholder));
    }

    public final View.OnClickListener clickListener = this::onGoClick;

    public final void setupWebView(@NonNull ViewGroup container) {
        // createEditor loads the asset page immediately and exposes JsBridge to page scripts as
        // "JSHandler". The JS access entry stored in webView is what every runJs call evaluates
        // against.
        resourceHolder = createEditor(container);
        // Static switch that turns off remote debugging for all WebViews in the process, not just
        // this one.
        WebView.setWebContentsDebuggingEnabled(false);
        if (resourceHolder != null) {
            previewWebView = resourceHolder.getWebCreator().getWebView();
            // LOAD_NO_CACHE stops the editor page from being served out of the WebView cache.
            resourceHolder.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            resourceHolder.getJsInterfaceHolder().addJavaObject("JSHandler", createJsHandler());
            webView = resourceHolder.getJsAccessEntrace();
        }
        if (previewWebView != null) {
            previewWebView.setWebViewClient(webViewClient);
            previewWebView.setWebChromeClient(chromeClient);
            previewWebView.setBackgroundColor(requireContext().getColor(R.color.white));
        }
    }

    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                // Each non-null view gets its own DelayedClickListener wrapper around the shared
                // clickListener; null views are skipped.
                view.setOnClickListener(DelayedClickListener.FACTORY.create(clickListener));
            }
        }
    }

    @NonNull
    public final AgentWeb createEditor(ViewGroup container) {
        // The builder attaches to the container, is created and readied, and go() starts loading
        // assetUrl.
        return createCloseIndicator(container).createAgentWeb().ready().go(assetUrl);
    }

    @NonNull
    public final AgentWeb.CommonBuilder createCloseIndicator(ViewGroup container) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        AgentWeb.AgentBuilder builder = AgentWeb.with(this);
        Objects.requireNonNull(container);
        return builder.setAgentWebParent(container, layoutParams).closeIndicator();
    }

    @NonNull
    public final JsBridge createJsHandler() {
        // Every page-to-native call goes to jsListener, which only logs the tag and parameter.
        return new JsBridge(jsListener);
    }

    public final WebViewClient webViewClient = new WebViewClient() {
        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished load, so any reload of the page reinitializes it and pushes
            // the snapshot again.
            initPreviewContent();
        }

        @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Nullable
        @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    };

    public final void initEditor() {
        runJs("handler.initEditor({},{})");
    }

    /**
     * Order: initialize the editor, clear the placeholder, disable editing, and only then push the
     * snapshot and show the AI tip. The last two steps are skipped when snapshot is null.
     */
    public final void initPreviewContent() {
        initEditor();
        setPlaceholder("");
        setEditorEnabled(false);
        // The content and tip calls run 100 ms after the setup scripts have been queued.
        postDelayed(() -> {
            if (snapshot != null) {
                setContents(snapshot, ContentSource.API);
                showAiTip(true);
            }
        }, 100L);
    }

    public final void setEditorEnabled(boolean enable) {
        runJs("handler.editor.enable(%s)", enable);
    }

    public final void requestCreate() {
        // The callback receives the JSON result that evaluateJavascript returns for
        // handler.getContentsAndTitle().
        fetchContentAndTitle((json) -> {
            // The JS result arrives asynchronously, so the fragment may already be detached by
            // then.
            if (!isFragmentAlive()) return;
            String parsedTitle = JsonUtils.getString(json, "title");
            if (parsedTitle != null && parsedTitle.length() > maxTitleLength) {
                parsedTitle = parsedTitle.substring(0, maxTitleLength);
            }
            String title = parsedTitle;
            // A fid passed in arguments means the target document already exists and only its
            // content needs saving. Otherwise a new document is created for the chat first.
            if (StringUtils.isNotEmpty(documentFid)) {
                // For an existing document, attributes are written before the content save. In the
                // new-document branch they are written only after a fid is obtained.
                saveAttributes(documentFid);
                Analytics.trackEventSimple("str_event_deep_create_intelligent_adopt", R.string.str_event_deep_create_intelligent_adopt, "1.0.0");
                startAdopt(title, () -> saveContent(title, documentFid, snapshot, s -> {
                    // An empty or null result means the save failed: a toast is shown and the host
                    // activity closes.
                    if (s == null || s.length() == 0) {
                        showToast("文档保存失败");
                        Activity activity = getActivity();
                        if (activity != null) activity.finish();
                    } else {
                        openNoteDoc(documentFid);
                    }
                }));
            } else {
                Analytics.trackEventSimple("str_event_free_create_intelligent_adapt_content", R.string.str_event_free_create_intelligent_adapt_content, "1.0.0");
                startAdopt(title, () -> createDocAndSave(title, s -> {
                    // Failure toasts and finishing happen inside createDocAndSave, so this
                    // callback only acts on a non-empty fid.
                    if (s == null || s.length() == 0) return;
                    saveAttributes(s);
                    openNoteDoc(s);
                }));
            }
        });
    }

    public final void openNoteDoc(String fid) {
        Intent intent = new Intent(getActivity(), NoteDocActivity.class);
        intent.putExtra("fid", fid);
        intent.putExtra("topic", topic);
        if (StringUtils.isNotEmpty(topic)) {
            // Integer.parseInt requires topic to be a decimal integer string; any other non-empty
            // value throws NumberFormatException.
            intent.putExtra("topicType", Integer.parseInt(topic));
        }
        intent.putExtra("finish_flag", true);
        ActivityTransitionUtils.startActivityWithAnimation(getActivity(), intent);
    }

    // Runs the adopt action only when a snapshot and chat id exist and no request is in flight
    public final void startAdopt(String title, Runnable runnable) {
        // Each precondition failure returns silently without a toast and leaves loading unchanged.
        if (getActivity() == null) return;
        if (!isNetworkOnline()) return;
        if (snapshot == null) return;
        if (chatId == null || chatId.length() == 0) return;
        if (loading) {
            showToastResource(R.string.str_processing_tip);
            return;
        }

        // The flag is set before the runnable runs, so a second tap during the asynchronous save
        // sees it.
        loading = true;

        sendEmptyEvent();
        runnable.run();

    }

    public final void saveContent(String title, String fid, String content, Consumer<String> callback) {
        if (elementViewModel == null) return;
        // The untyped LiveData is observed as Boolean success.
        LiveData liveData = elementViewModel.saveSnapshot(fid, content);
        if (liveData != null) {
            Observer<Boolean> observer = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isSuccess) {
                    onSaved(isSuccess);
                }

                private void onSaved(Boolean isSuccess) {
                    // Cleared on both success and failure, which makes the adopt action available
                    // again.
                    loading = false;
                    releaseResources();
                    if (isSuccess) {
                        FsOptViewModel frag = elementViewModel;
                        if (frag != null) {
                            // On success the file is renamed to the truncated title and the
                            // callback receives the fid; on failure it receives null.
                            frag.renameFile(fid, title);
                        }
                        callback.accept(fid);
                    } else {
                        callback.accept(null);
                    }
                }
            };
            // Bound to the view lifecycle, so the observer is removed when the view is destroyed.
            liveData.observe(getViewLifecycleOwner(), observer);
        }
    }

    public final void createDocAndSave(String title, Consumer<String> callback) {
        if (contentViewModel == null) return;
        // Asks for a new document id for this chat; an empty or null id counts as a creation
        // failure.
        final LiveData<String> data = contentViewModel.requestFid(chatId);
        if (data != null) {
            Observer<String> observer = new Observer<String>() {
                @Override
                public void onChanged(String fid) {
                    handleNewFid(fid);
                }

                private void handleNewFid(String fid) {
                    if (fid == null || fid.length() == 0) {
                        showToast("文稿创建失败！");
                        Activity activity = getActivity();
                        if (activity != null) activity.finish();
                    } else {
                        // Saves the snapshot into the new fid. The result is forwarded to the
                        // caller first, then a failure additionally shows a toast and finishes the
                        // activity.
                        saveContent(title, fid, snapshot, s -> {
                            callback.accept(s);
                            if (s == null || s.length() == 0) {
                                showToast("文稿创建失败！");
                                Activity activity = getActivity();
                                if (activity != null) activity.finish();
                            }
                        });
                    }
                }
            };
            data.observe(getViewLifecycleOwner(), observer);
        }
    }

    public final StringPairCallback jsListener = (tag, param) -> {
        logDebug("onJSCallListener", "tag:" + tag + ",param:" + param);
    };

    /**
     * The overloads only differ in how the format arguments are packed; both pass a null result
     * callback.
     */
    public final void runJs(String fmt) {
        runJs(fmt, new Object[0], null);
    }

    public final void runJs(String fmt, Object param) {
        runJs(fmt, new Object[]{param}, null);
    }

    public final void runJs(String fmt, Object[] params, ValueCallback<String> callback) {
        // Formatting, and evaluation on the JS access entry, happen in BaseFragment's
        // evaluateJsOn.
        evaluateJsOn(webView, fmt, params, callback);
    }

    public final void setContents(String content, ContentSource source) {
        // The content is escaped because it sits in single quotes, while the source value is
        // inserted as is.
        runJs("handler.setContentsOverride('%s','%s')", new Object[]{escapeJsString(content), source.getValue()}, null);
    }

    /**
     * Escapes the characters that would end or break a quoted JS string literal. For example, it's
     * followed by a newline becomes it\'s\n. U+2028 and U+2029 are escaped because older JS
     * engines treat them as line terminators inside strings. A null input returns null.
     */
    private static String escapeJsString(String value) {
        if (value == null) return null;
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public final void saveAttributes(String fid) {
        RequestElementAttributeDto dto = new RequestElementAttributeDto();
        dto.fid = fid;
        if (Objects.equals(previewFrom, "deep")) {
            // Only "deep" previews get the outline-to-content create type; otherwise createType is
            // left at its default.
            dto.createType = ContentCreateType.OUTLINE_2_CONTENT.getType();
        }
        dto.advancedMode = advanceMode;
        if (StringUtils.isNotEmpty(outline)) {
            RequestElementAttributeDto.OutlineContentDto outlineContentDto = new RequestElementAttributeDto.OutlineContentDto();
            outlineContentDto.content = outline;
            dto.outline = outlineContentDto;
        }
        dto.topicType = topic;
        // A missing sub-topic is sent as "0".
        dto.subTopicType = StringUtils.isEmpty(subTopic) ? "0" : subTopic;
        dto.element = extraParams;
        if (contentViewModel == null) return;
        LiveData<DocElementInfoDto> data = contentViewModel.fetchElementAttribute(dto);
        if (data == null) return;
        Observer<DocElementInfoDto> observer = new Observer<DocElementInfoDto>() {
            @Override
            public void onChanged(DocElementInfoDto obj) {
                onElementInfo(obj);
            }

            private void onElementInfo(DocElementInfoDto obj) {
                // The response body is ignored; 500 ms after any response, a list-refresh event is
                // emitted with true.
                postDelayed(() -> {
                    EventEmitter.instance.emit("key_event_refresh_list", true);
                }, 500L);
            }
        };
        data.observe(getViewLifecycleOwner(), observer);
    }

    /**
     * Installed in both setupWebView and onViewCreated, together with webViewClient.
     */
    public final WebChromeClient chromeClient = new TitleChromeClient();

    public final void fetchContentAndTitle(ValueCallback<String> callback) {
        runJs("handler.getContentsAndTitle()", new Object[0], callback);
    }
}
