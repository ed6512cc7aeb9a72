/*
 * Hosts an outline editor for generating slides: a local HTML page in an AgentWeb WebView shows
 * the outline, and native buttons drive it. Once the page finishes loading, an outline request
 * goes to PptViewModel, and the observed LiveData result is parsed and pushed into the page
 * through handler.loadData. Add buttons inside the page call back through the JS bridge, which
 * opens native input dialogs whose text is sent back into the page. The template and generate
 * buttons read the edited outline back from the page, check its chapter count, store it in the
 * shared outline response and hand it to the next activity through the ParamsPPTContentBinder
 * singleton.
 */
package app.ppt;

import android.content.Intent;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.ParamsPPTContentBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsPPTOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.PPT2OutlineReqDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPT2OutlineResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTOutlineChapterResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTOutlineDetailResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTOutlineResDto;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity;
import com.iflytek.sparkdoc.function.ppt.activity.PPTTemplateListActivity;

import app.util.ActivityTransitionUtils;
import app.util.HttpRequestUtils;

import app.util.DelayedClickListener;
import app.util.JsonUtils;

import app.viewmodel.FsOptViewModel;
import app.viewmodel.PptViewModel;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.SparkViewModel;

import app.editor.selection.BaseFragment;
import app.bridge.JsBridge;
import app.callback.StringPairCallback;
import app.ui.dialog.SubItemDialog;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import com.blankj.utilcode.util.KeyboardUtils;

import com.just.agentweb.AgentWeb;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class PPTOutlineFragment extends BaseFragment {

    /**
     * Bundled asset page; its JS must expose handler.loadData, getOutline, clearData,
     * applyAddChapter and applyAddTitle, which this fragment calls by name.
     */
    private final String indexUrl = "file:///android_asset/outline-ppt-mobile/index.html";
    private WebView contentWebView;
    private View toolContainer, genView, loadingView, retryView, chooseTemplateView, genPptView;
    private ImageView loadingImage;
    private SparkViewModel chapterViewModel;
    /**
     * Server outline for the current record, set by the LiveData observer and overwritten with the
     * page's edited outline before navigating away; it stays null until the first non-null
     * response arrives.
     */
    private PPTOutlineResDto outlineResp;
    private FsOptViewModel configViewModel;
    private PptViewModel outlineViewModel;
    /**
     * Record id from the latest generate response, passed on to both follow-up activities.
     */
    private String recordId;
    private PrivacyTracker paramsViewModel;
    private ExtraParams extraParams;
    /**
     * Read from the "net_switch" argument in onCreate and sent both as the request's search flag
     * and as an extra to the next screens.
     */
    private boolean netSwitch;
    private String templateId;
    private ViewGroup webContainer;

    /**
     * Only logs connectivity changes; it is registered in onStart and unregistered in onStop, so
     * it is active only while the fragment is started.
     */
    private final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(@NonNull NetworkUtils.NetworkType networkType) {
            logDebug("onConnected", "" + networkType);
        }

        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }
    };

    // 软键盘弹出时隐藏工具栏，收起后延迟显示
    private final KeyboardUtils.OnSoftInputChangedListener keyboardListener = i -> {
        // A positive value means the soft keyboard is showing, so the tool bar is hidden to keep
        // it from covering the editor.
        if (i > 0) {
            if (this.toolContainer != null) this.toolContainer.setVisibility(View.GONE);
        } else {
            // The 100 ms delay restores the bar only after the keyboard has finished collapsing;
            // the null check is repeated because the view may be gone by then.
            postDelayed(() -> {
                if (toolContainer != null) toolContainer.setVisibility(View.VISIBLE);
            }, 100);
        }
    };

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(@NonNull WebView view, @NonNull String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private void retryGenerate() {
        generateOutline();
    }

    private final WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageFinished(@NonNull WebView view, @NonNull String url) {
            super.onPageFinished(view, url);
            // 页面加载完成后请求生成大纲
            retryGenerate();
        }

        @Override
        public void onReceivedError(@NonNull WebView view, @NonNull WebResourceRequest request, @NonNull WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(@NonNull WebView view, @NonNull WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * The outline JSON is spliced into handler.loadData('...'); evaluateJsFormatted escapes it, so
     * quotes in chapter titles cannot break the script.
     */
    private void loadData(String data) {
        // The JSON is placed inside a single-quoted JS string literal, so the text must not break
        // out of those quotes.
        evaluateJsFormatted("handler.loadData('%s')", data);
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Handles messages posted by the page through the JSHandler bridge; only the notify-info type
     * is acted on, and its nested "item" object must carry an "id" or the click is ignored.
     */
    private final StringPairCallback jsCallListener = (type, data) -> {
        logDebug("onJSCallListener", type + "  " + data);
        if ("iflydocs-notify-info".equals(type)) {
            String action = JsonUtils.getString(data, "type"), item = JsonUtils.getString(data, "item");
            if ("add-title-btn".equals(action)) {
                String itemId = JsonUtils.getString(item, "id");
                if (itemId != null) showAddTitleDialog(itemId);
            } else if ("add-chapter-btn".equals(action)) {
                String itemId = JsonUtils.getString(item, "id");
                if (itemId != null) showAddChapterDialog(itemId);
            }
        }
    };

    private final View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_ppt_outline_retry:
                // Retry first empties the page, then shows the loading state and sends a fresh
                // request; the observer later restores the buttons.
                clearData();
                updateState(false);
                generateOutline();
                break;

            case R.id.ll_ppt_outline_choose_template:
                // Both navigation buttons read the current outline from the page rather than the
                // server copy, so edits made in the WebView are what get passed on.
                fetchOutline(this::onChooseTemplateOutline);
                break;

            case R.id.ll_ppt_outline_gen_ppt:
                fetchOutline(this::onGenPptOutline);
                break;
        }
    };


    private void onChooseTemplateOutline(String data) {
        logDebug("templist getChapterJson", data);
        PPTOutlineDetailResDto detail = JsonUtils.parseObject(data, PPTOutlineDetailResDto.class);
        // An outline that fails the chapter check stops here, and outlineResp keeps its previous
        // content.
        if (!validateChapters(detail)) return;
        if (outlineResp != null) outlineResp.setOutline(detail);
        openTemplateList();
    }

    private boolean validateChapters(PPTOutlineDetailResDto detail) {
        // A null detail or null chapter list is rejected without a toast; an empty list and more
        // than 20 chapters each show a toast, so 20 chapters pass and 21 are refused.
        List<PPTOutlineChapterResDto> chapters = detail != null ? detail.getChapters() : null;
        if (chapters == null) return false;
        int size = chapters != null ? chapters.size() : 0;
        if (size == 0) {
            showToast("大纲章节不能为空");
            return false;
        }
        if (size > 20) {
            showToast("大纲最多支持20章");
            return false;
        }
        return true;
    }

    private void openTemplateList() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        Intent intent = new Intent(activity, PPTTemplateListActivity.class);
        // The next screen reads the outline from this process-wide singleton, not from the intent,
        // so it is rebound with empty arrays, the current extra params and the outline just before
        // launch.
        ParamsPPTContentBinder binder = ParamsPPTContentBinder.getInstance();
        binder.bindParams(new String[0], new String[0], extraParams);
        binder.setOutline(outlineResp);
        intent.putExtra("net_switch", netSwitch);
        intent.putExtra("record_id", recordId);
        intent.putExtra("outline", true);
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    @Override
    public String getPageName() {
        return "PPTOutlineFragment";
    }

    private void onGenPptOutline(String data) {
        logDebug("gen ppt getChapterJson", data);
        PPTOutlineDetailResDto detail = JsonUtils.parseObject(data, PPTOutlineDetailResDto.class);
        if (!validateChapters(detail)) return;
        if (outlineResp != null) outlineResp.setOutline(detail);
        openNoteDoc();
    }

    private void openNoteDoc() {
        // Focus is cleared and the keyboard hidden before the network check, so the keyboard goes
        // away even when navigation is refused while offline.
        if (contentWebView != null)
            contentWebView.clearFocus();
        hideSoftInput(true);
        if (!isNetworkOnline()) return;
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        Bundle bundle = new Bundle();
        ParamsPPTContentBinder binder = ParamsPPTContentBinder.getInstance();
        binder.bindParams(new String[0], new String[0], extraParams);
        binder.setOutline(outlineResp);
        bundle.putBoolean("net_switch", netSwitch);
        bundle.putString("record_id", recordId);
        bundle.putString("template_id", templateId);
        // Unlike the template route, this route also passes the template id from the arguments and
        // sets finish_flag.
        bundle.putBoolean("finish_flag", true);
        Intent intent = new Intent(activity, NoteDocActivity.class);
        intent.putExtras(bundle);
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(R.color.white);
        // All four view models come from the same provider factory from BaseFragment; only
        // PptViewModel is used for the outline request and result in this class.
        chapterViewModel = createViewModelProvider().get(SparkViewModel.class);
        configViewModel = createViewModelProvider().get(FsOptViewModel.class);
        outlineViewModel = createViewModelProvider().get(PptViewModel.class);
        paramsViewModel = createViewModelProvider().get(PrivacyTracker.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            netSwitch = arguments.getBoolean("net_switch");
            templateId = arguments.getString("template_id");
        }
        // Extra params come from a singleton filled before this screen opens; onDestroy clears it,
        // so they must be read here before anything else uses them.
        extraParams = ParamsPPTOutlineBinder.getInstance().getExtraParams();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ppt_outline_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webContainer = view.findViewById(R.id.fl_ppt_outline_web_container);
        // The WebView is built before the other views are looked up, and loading of the asset page
        // starts at once.
        initWebView(webContainer);
        toolContainer = view.findViewById(R.id.cl_ppt_outline_tool_container);
        genView = view.findViewById(R.id.csvg_ppt_outline_gen_view);
        loadingView = view.findViewById(R.id.csvg_ppt_outline_loading_view);
        loadingImage = view.findViewById(R.id.iv_ppt_outline_loading);
        retryView = view.findViewById(R.id.ll_ppt_outline_retry);
        chooseTemplateView = view.findViewById(R.id.ll_ppt_outline_choose_template);
        genPptView = view.findViewById(R.id.ll_ppt_outline_gen_ppt);
        setClickListeners(retryView, chooseTemplateView, genPptView);
        // Starts in the loading state: the GIF spinner is shown and the generate view is hidden
        // until a response arrives.
        updateState(false);
    }

    private void generateOutline() {
        PPT2OutlineReqDto request = buildReqDto(extraParams);
        // The result does not come back from this call; it arrives later through the outline
        // LiveData observed in onActivityCreated.
        if (outlineViewModel != null) outlineViewModel.generateOutline(request);
    }

    private void applyAddChapter(String parentId, String title) {
        // Both ids and the user-entered title are placed inside single-quoted JS literals through
        // the same formatting helper as loadData.
        evaluateJsFormatted("handler.applyAddChapter('%s','%s')", parentId, title);
    }

    private void showAddChapterDialog(String parentId) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The dialog's result callback forwards the entered text with the parent id that was
        // captured when the page button was pressed.
        new SubItemDialog(activity, R.style.dialog2_custom_tip)
                .setTitleText("添加章节")
                .setHint("请输入章节")
                .setCallback(result -> applyAddChapter(parentId, result))
                .show();
    }

    private void applyAddTitle(String parentId, String title) {
        evaluateJsFormatted("handler.applyAddTitle('%s','%s')", parentId, title);
    }

    private void showAddTitleDialog(String parentId) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        new SubItemDialog(activity, R.style.dialog2_custom_tip)
                .setTitleText("添加内容标题")
                .setHint("请输入内容标题")
                .setCallback(result -> applyAddTitle(parentId, result))
                .show();
    }

    private void clearLoadingImage() {
        if (loadingImage != null) {
            // Clearing the Glide request stops the GIF from loading and animating before the
            // drawable is dropped.
            Glide.with(this).clear(loadingImage);
            loadingImage.setImageDrawable(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
    }

    private void clearData() {
        evaluateJsSimple("handler.clearData()");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered on the activity window and removed in onDestroy; runWithActivity skips the
        // call when no activity is available.
        runWithActivity(activity -> KeyboardUtils.registerSoftInputChangedListener(activity, keyboardListener));
        if (outlineViewModel != null) {
            LiveData<JsonElement> outline = outlineViewModel.getOutline();
            if (outline != null)
                outline.observe(getViewLifecycleOwner(), response -> {
                    // Any response, even null, ends the loading state; the retry button stays
                    // visible so a failed request can be repeated.
                    updateState(true);
                    showViews(chooseTemplateView, genPptView);
                    showViews(retryView);
                    if (response != null) {
                        PPT2OutlineResDto resDto = HttpRequestUtils.fromJson(response.toString(), PPT2OutlineResDto.class);
                        recordId = resDto.getRecordId();
                        outlineResp = resDto.getOutlineResp();
                        // With no outline in the response, an empty JSON object is sent, so the
                        // page is still reset through loadData.
                        Object data = "{}";
                        if (outlineResp != null) {
                            data = outlineResp.getOutline();
                            if (data == null) data = "{}";
                        }
                        loadData(HttpRequestUtils.toJson(data));
                    } else {
                        // A null response leaves no outline to act on, so only retry remains
                        // visible.
                        hideViews(chooseTemplateView, genPptView);
                    }
                });
        }
    }

    /**
     * Loading and generated states are mutually exclusive: true hides the spinner and shows the
     * generate view, false does the reverse.
     */
    private void updateState(boolean generated) {
        updateLoadingView(!generated);
        setGenViewVisible(generated);
    }

    private void updateLoadingView(boolean show) {
        if (show) {
            if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            // Uses Glide's GIF path with hardware bitmaps disabled; both listener methods return
            // false, so Glide still places the result or error on the target itself.
            Glide
                    .with(activity)
                    .asGif()
                    .disallowHardwareConfig()
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, @NonNull Object model, @NonNull Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(@NonNull GifDrawable resource, @NonNull Object model, @NonNull Target<GifDrawable> target
                                , @NonNull DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .load(R.drawable.animate_loading_small)
                    .into(Objects.requireNonNull(loadingImage));
        } else {
            if (loadingView != null) loadingView.setVisibility(View.GONE);
            clearLoadingImage();
        }
    }

    private void setGenViewVisible(boolean visible) {
        if (genView != null) genView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private PPT2OutlineReqDto buildReqDto(ExtraParams extraParams) {
        PPT2OutlineReqDto dto = new PPT2OutlineReqDto();
        // With null extra params the request is sent with no fields set, including the search
        // flag.
        if (extraParams != null) {
            dto.setRequire(extraParams.task);
            dto.setSearch(netSwitch);
            dto.setFileObjectId(extraParams.objectId);
        }
        return dto;
    }

    private void setClickListeners(View... views) {
        for (View view : views)
            if (view != null)
                view.setOnClickListener(DelayedClickListener.FACTORY.create(clickListener));
    }

    private void initWebView(ViewGroup container) {
        resourceHolder = buildWebView(container);
        // This is a static WebView setting, so it turns off remote debugging for every WebView in
        // the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);
        if (resourceHolder != null) {
            contentWebView = resourceHolder.getWebCreator().getWebView();
            // LOAD_CACHE_ELSE_NETWORK lets the WebView use cached resources even when stale and go
            // to the network only on a cache miss.
            resourceHolder.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // The page reaches jsCallListener through the object registered here under the name
            // JSHandler.
            resourceHolder.getJsInterfaceHolder().addJavaObject("JSHandler", createJsHandler());
            // The JS access entry kept in webView is what the evaluateJs helpers run against.
            webView = resourceHolder.getJsAccessEntrace();
        }
        if (contentWebView != null) {
            // These clients are set after go() has already started loading, and onPageFinished on
            // webClient is what triggers the first outline request.
            contentWebView.setWebViewClient(webClient);
            contentWebView.setWebChromeClient(chromeClient);
        }
    }

    private AgentWeb buildWebView(ViewGroup container) {
        return createCloseIndicator(container)
                .createAgentWeb()
                .ready()
                .go(indexUrl);
    }

    private AgentWeb.CommonBuilder createCloseIndicator(ViewGroup container) {
        return AgentWeb
                .with(this)
                .setAgentWebParent(Objects.requireNonNull(container), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator();
    }

    private void fetchOutline(Consumer<String> consumer) {
        // The consumer receives the raw string returned by handler.getOutline() and parses it
        // itself.
        evaluateJsWithCallback("handler.getOutline()", json -> consumer.accept(json));
    }

    private JsBridge createJsHandler() {
        return new JsBridge(jsCallListener);

    }

    @Override
    public void onDestroy() {
        runWithActivity(activity -> KeyboardUtils.unregisterSoftInputChangedListener(activity.getWindow()));
        // Clears the shared outline params this fragment read in onCreate, so a later screen
        // cannot pick up stale values.
        ParamsPPTOutlineBinder.getInstance().clearParams();
        super.onDestroy();
    }
}
