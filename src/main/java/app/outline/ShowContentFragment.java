/*
 * Streams AI-generated text into an embedded collaborative editor, then lets the user copy it,
 * regenerate it, pause it or open it as a note document. onCreate reads shared parameters from
 * ParamsContentBinder and the fragment arguments and wires the SSE listener callbacks. Once the
 * editor DOM loads, collaboration starts; its success verifies the parameters, and a "pass" result
 * calls setGenStatus(GEN_SSE), which checks the star balance and sends the generation request.
 * Streamed chunks become editor paragraphs, while step and reasoning messages update the tip views
 * and the collapsible reasoning panel. Completion, errors and pause converge on terminateSse, with
 * shared flags such as generating, stopped, pendingStart and retryFlag deciding which steps run.
 */
package app.outline;

import app.repository.BaseRepository;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.collaboration.CollaborationJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.impl.NoteEventHandlerImpl;
import app.event.EventEmitter;
import app.exception.ApiException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.network.BaseDefaultObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import app.session.UserManager;
import app.sse.SseEventListener;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.SparkViewModel;
import app.editor.selection.BaseFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsEditorView;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.common.views.ScrollSingleTextView;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestElementAttributeDto;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementDto;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementWithSubTopicDto;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamFreeCreationDto;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamManuscriptDto;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamOutlineDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocElementInfoDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SseResponseResultDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.enums.ContentTopViewStatus;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.constants.pojo.InfoIndexItem;
import com.iflytek.sparkdoc.home.views.AiGenLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Helpers such as isFragmentAlive, runOnMainThread, showViews, hideViews, showToast and logDebug
 * are not declared here and come from the superclass chain; most callbacks check isFragmentAlive
 * before touching views.
 */
public class ShowContentFragment extends BaseFragment {

    /**
     * NONE is the initial value. setGenStatus starts a request on GEN_SSE when asked, switches the
     * loaders to their finished layout on DONE, and sends NONE to its default branch, which only
     * stops the loaders.
     */
    public enum GenStatus {
        NONE, GEN_SSE, DONE
    }
    /**
     * Whether the reasoning panel is expanded. bindDeepSeekViews sets it true, the
     * ll_deepseek_change click toggles it, and each change is mirrored into
     * contentViewModel.loading, whose observer applyDeepSeekState shows or hides the panel.
     */
    public boolean deepSeekOn; // DeepSeek 是否展开
    public LinearLayout sstvContainer,deepSeekContainer,deepSeekContentContainer; // 思路布局
    public AiGenLoadingView deepSeekLoading,aiGenLoading,aiGenLoadingGet; // 图标
    public ScrollSingleTextView tipTextOne,tipTextTwo; // 提示文字
    public TextView pauseButton,deepSeekTip,deepSeekChangeText,aiGenTip;
    public LinearLayout retryContainer; // 重试布局
    public LinearLayout copyContainer; // 复制布局
    public TextView adoptButton; // 采纳
    public ImageView deepSeekChangeIcon;
    public ScrollEditText deepSeekEditText;
    public IFlyDocsEditorView editorView;
    /**
     * Collects reasoning text in appendReasoning; resetOutput replaces it with an empty builder at
     * the start of each run.
     */
    public StringBuilder reasoningBuilder = new StringBuilder();
    public SparkViewModel contentViewModel;
    public FsOptViewModel outlineViewModel;
    /**
     * generating becomes true on the first streamed chunk (prepareGeneration) and false when
     * setGenStatus handles DONE or NONE. doneFlag is set only on DONE and cleared by
     * startGeneration; onDestroy emits the done event itself while it is still false.
     */
    public boolean generating = false, doneFlag = false;
    /**
     * The last status pushed to contentViewModel.topViewStatus. updateTopViewStatus compares
     * against it to skip repeated pushes, and setting it to null forces the next push.
     */
    public ContentTopViewStatus topViewStatus;
    /**
     * Read by the reasoning toggle click, which is blocked while this is GEN_SSE and no chunk has
     * arrived yet.
     */
    public GenStatus genStatus = GenStatus.NONE;

    /**
     * Set by the retry button and not reset anywhere in this class, so after one retry
     * updateTopViewStatus no longer picks STEP, even with netSwitch on.
     */
    public boolean retryFlag = false;
    /**
     * Set by resetOutput and consumed by onSseDone, which starts the editor-side stream once and
     * then clears it.
     */
    public boolean pendingStart = false;

    /**
     * Set by the pause button. While true, onContentGenerated drops chunks and the completion and
     * error handlers skip terminateSse; onSseDone clears it.
     */
    public boolean stopped = false;

    // 请求管理
    public final List<Disposable> requestTasks = new ArrayList<>();
    /**
     * Holds the subscription of startGeneration's star-check chain so that cancelRequests can
     * dispose it.
     */
    public Disposable pendingDisposable;

    /**
     * Filled from ParamsContentBinder in onCreate. A null paramRequires makes loadParamRequires do
     * nothing, so the verification step that starts generation never runs.
     */
    public String[] paramRequires;
    public String[] paramExtras;
    /**
     * Shared extra parameters from the binder. Request builders read its title and other fields,
     * and loadElementInfo runs only when it is non-null.
     */
    public ExtraParams extraParams;


    /**
     * A non-empty outline switches both sendGenerateRequest and loadElementInfo to the
     * outline-to-content request shape.
     */
    public String outline;
    public String structOutline;
    /**
     * Fallback info-index JSON from the binder; prepareGeneration uses it only when no infoSource
     * list arrived in the stream.
     */
    public String infoIndexStr;
    /**
     * Deduplicated source list parsed from infoSource messages. prepareGeneration prefers it over
     * infoIndexStr, and onDestroy clears it.
     */
    public List<InfoIndexItem> infoIndexItems;

    /**
     * Numeric strings from the arguments. The builders and openTargetActivity call
     * Integer.parseInt on them, so they must parse as ints. "10" and "11" mark BMS topics and "12"
     * marks free creation.
     */
    public String topic,subTopic;
    public String fid;
    /**
     * Switches from the arguments. netSwitch selects the STEP top view, netSwitchOutline forces
     * isPersonal in loadElementInfo, and deepSeekSwitch enables the reasoning UI.
     */
    public boolean netSwitch,netSwitchOutline,deepSeekSwitch;
    /**
     * Copied from netSwitch and deepSeekSwitch in onCreate; they become isPersonal and reasoning
     * in the request DTOs.
     */
    public boolean personalFlag = false,reasoningEnabled = false;
    /**
     * deepId comes from the arguments and is written into the outline request's extra params when
     * non-empty.
     */
    public String deepId ="",reasoningResult ="";

    public boolean infoIndexShown = false;

    /**
     * Replaced with a fresh builder by resetOutput at the start of each run.
     */
    public StringBuilder contentBuilder = new StringBuilder();
    public final HashMap<String, Integer> indexCounts = new HashMap<>();

    // ------------------- 返回处理 -------------------
    @Override
    public boolean onBackPressedHandled() {   // 按物理返回
        // The analytics event is recorded before super decides whether the back press is consumed,
        // so it is sent either way.
        trackBackEvent();
        return super.onBackPressedHandled();
    }

    // ------------------- 点击事件 -------------------
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = this::onButtonClick; // 按钮点击事件

    // ------------------- 网络请求配置对象 -------------------
    public SseEventListener contentStream = null;


    /**
     * JS 协作回调
     */
    public final CollaborationJSCallback collaborationCallback = new CollaborationJSCallback() {

        // Edit permission still leaves the generated text read-only (enableEditor(false)). Without
        // permission nothing changes.
        @Override
        public void onCanEdit(boolean canEdit) {
            logDebug(new Object[]{"canEdit:" + canEdit});
            if (canEdit) {
                editorView.enableEditor(false);
            }
        }

        @Override
        public void onCacheUpdate(String openKind) {
        }

        @Override
        public void updateEditorList(String docMeta) {}

        @Override
        public void saveOfflineOps(String ops) {}

        @Override
        public void saveDocContent(String content) {}

        @Override
        public void onContentReady() {
            logDebug(new Object[]{"onContentReady"});
        }

        @Override
        public void onTokenInvalid() {
            logDebug(new Object[]{"Token 无效 请重新登录"});
        }

        @Override
        public void onCollaborationSuccess() {
            // Collaboration success is what starts the generation flow: parameters are verified,
            // and a "pass" result sends the first request.
            loadParamRequires();
        }

        @Override
        public void onDocNotExist() {
            // releaseResources runs before the liveness check, so it is called even when the
            // fragment is no longer alive. Only finishing the activity depends on the fragment and
            // its activity still being there.
            releaseResources();
            if (!isFragmentAlive()) return;
            Activity activity = getActivity();
            if (activity == null) return;
            activity.finish();

        }

        @Override
        public void onCollaborationError() {
            // Only a toast is shown; no retry is attempted from here.
            showToast("网络异常，请重试");
        }
    };

    /**
     * 编辑器事件回调
     */
    public final NoteEventHandlerImpl noteEventHandler = new NoteEventHandlerImpl() {
        @Override
        public void onDomLoaded() {
            // The editor is made read-only with no context menu before collaboration starts. The
            // session is given fid, the current user's access token and an initial JSON ops list
            // that inserts a single newline.
            editorView.initTextViewWithDebug("", false);
            editorView.disableContextMenu(true);
            editorView.enableEditor(false);
            editorView.startCollaborationWithParams(fid, UserManager.getInstance().getAccessToken(), "{\"ops\":[{\"insert\":\"\\n\"}]}", null, null, UrlBSHost.URL_WSS, null, true, null, false);
        }

        @Override
        public void editorContainerHeight(int width) {
        }

        @Override
        public void onHtmlData(String result) {
        }

        @Override
        public void editorContentLength(int paddingWidth) {
        }

        @Override
        public void onSseTerminated() {
            // When the editor script reports that the stream ended, the same path as pause runs:
            // terminateSse(false) keeps the text already in the editor.
            logDebug("js sseTerminated");
            stopGeneration();
        }

        @Override
        public void onContentReady() {
            // The context menu is disabled again once content is ready, in addition to the call
            // made in onDomLoaded.
            editorView.disableContextMenu(true);
        }

        @Override
        public void onSelectionChange(String data) {
        }

        @Override
        public void onIndexOpenUrl(String data) {
                // Empty data and a dead fragment are ignored; otherwise the JSON is parsed into an
                // InfoIndexItem and handed to openInfoIndexItem.
                if (StringUtils.isEmpty(data) || !isFragmentAlive()) return;
                InfoIndexItem infoIndexItem = HttpRequestUtils.fromJson(data, InfoIndexItem.class);
                logDebug(new Object[]{"openInfoIndex infoIndexItem:" + infoIndexItem});
                openInfoIndexItem(infoIndexItem);
        }
    };

    /**
     * SSE 完成回调
     */
    private void onSseUpdate(SseResponseResultDto result, boolean emptyFlag, boolean unused, boolean retryFlag) {
        // Completion callback of contentStream. Only emptyFlag and retryFlag are forwarded, and
        // applySseStatus runs on the main thread because it touches the editor.
        runOnMainThread(() -> applySseStatus(emptyFlag, retryFlag));
    }

    /**
     * SSE 出错回调
     */
    private void onSseError(SseResponseResultDto result, ApiException error) {
        // A null error is ignored. Otherwise the error is handled on the main thread because the
        // handler shows dialogs and closes the editor stream.
        if (error == null) return;
        runOnMainThread(() -> handleSseError(error));
    }

    private void handleSseError(ApiException error) {
        if (!isFragmentAlive()) return;
        // 400070 is also the code handleStarBalance uses for a zero balance, so both paths open
        // the purchase dialog; any other code shows its message as a toast.
        if (error.getCode() == 400070) {
            showPurchaseDialog();
        } else {
            showToast(error.getMessage());
        }
        // closeSse(true) runs in every case. After a pause nothing more happens; otherwise the
        // done state is applied only if generating is false, meaning no chunk has arrived in this
        // run.
        editorView.closeSse(true);
        if (stopped) {
            return;
        }
        if (!generating) terminateSse(true);
    }

    /**
     * Registered as the stream's open callback in onCreate; it moves onto the main thread before
     * onSseDone touches the editor.
     */
    private void scheduleSseDone() {
        runOnMainThread(this::onSseDone);
    }

    /**
     * Runs when the stream is open. The editor call that pendingStart triggers fires once per
     * generation, because resetOutput sets the flag and this clears it. BMS topics take
     * startSseWithOptions, free creation ("12") takes startSseSimple, and all others take startSse. Stopped is cleared here so the next run's
     * content is shown again.
     */
    private void onSseDone() {
        if (!isFragmentAlive()) {
            return;
        }
        // Resources are released on every open event, before the pendingStart check.
        releaseResources();
        if (pendingStart) {
            pendingStart = false;
            if (isBmsTopic()) {
                editorView.startSseWithOptions(true);
            }
            else if (isFreeCreate()) { // 是不是自由创作
                editorView.startSseSimple(true);
            }else {
                editorView.startSse(true);
            }
        }
        stopped = false;
        // Returning here skips only the final context-menu call; the stream was already started
        // and stopped was already cleared above.
        if (getContext() ==null ){
            return;
        }
        editorView.disableContextMenu(true);
    }

    /***
     * 内容回调
     * */
    private void onSseContent(String content) {
        // Empty chunks are dropped before the thread hop, so they never trigger prepareGeneration.
        if (StringUtils.isNotEmpty(content)) {
            runOnMainThread(() -> onContentGenerated( content));
        }
    }

    private void onContentGenerated(String content) {
        // prepareGeneration runs for every chunk but returns at once while generating is true, so
        // its set-up (info index, collapsing the panel, top view switch) happens once per run, on
        // the first chunk. It runs before the liveness and stopped checks.
        prepareGeneration();
        if (!isFragmentAlive()) {
            return;
        }
        if (stopped) {
            return;
        }
        // Each chunk is appended as a paragraph. The editor's callback result is discarded through
        // ignoreResult.
        editorView.addParagraph(content, ShowContentFragment::ignoreResult);
    }

    /**
     * No-op callback passed to addParagraph.
     */
    private static void ignoreResult(String result) {

    }

    /**
      * 其他类型文本
     */
    private void onSseOtherJs(String data) {
        // Every non-content message goes to two consumers: parseSseMessage for step tips and
        // source lists, and handleReasoning for the reasoning panel.
        logDebug("SSEProcessOtherJSContentInterface", data);
        if (StringUtils.isNotEmpty(data)) {
            parseSseMessage(data);
            handleReasoning(data);
        }
    }

    /**
     * Handles the result of verifyPassword from loadParamRequires. result must be non-null, and
     * only the exact string "pass" starts generation; any other value leaves the screen idle.
     */
    private void onPassResult(String result) {
        if (!isFragmentAlive()) {
            return;
        }
        if (result.equals("pass")) {
            // netFlag false keeps the current topViewStatus for comparison. GEN_SSE with request
            // true and retry false then sends a first, non-regenerate request.
            updateTopViewStatus(false, null);
            setGenStatus(GenStatus.GEN_SSE, true, false);
        }

    }

    /**
     * Does nothing while the step container is hidden; applyTopViewStatus shows it only for STEP.
     * That means infoSource lists and reasoning titles in messages outside STEP are not parsed
     * here.
     */
    public final void parseSseMessage(String data) {

        if (!isViewVisible(sstvContainer)) return;
        String message = JsonUtils.getString(data, "message"); // 这是在根节点
        String step = JsonUtils.getString(data, "step");
        String keyWords = JsonUtils.getString(data, "keyWords");
        String type = JsonUtils.getString(data, "type");
        String reasoningContent = JsonUtils.getString(data, "reasoningContent");

        // The nested data.infoSource array becomes the new list, keeping the first item for each
        // referenceUrl in arrival order; for example, URLs [a, b, a] give [a, b]. Any exception,
        // including a null referenceUrl, is swallowed and the previous infoIndexItems is kept.
        if ("infoSource".equals(type)) {
            String dataStr = JsonUtils.getString(data, "data");
            if (dataStr != null) {
                String infoSource = JsonUtils.getString(dataStr, "infoSource");
                if (infoSource != null) {
                    try {
                        List<InfoIndexItem> list = HttpRequestUtils.fromJson(infoSource, new TypeToken<List<InfoIndexItem>>() {
                        }.getType());
                        logDebug("infoSources " + list.size());
                        List<InfoIndexItem> temp = new ArrayList<>();
                        for (InfoIndexItem item : list) {
                            boolean contains = false;
                            for (InfoIndexItem ti : temp) {
                                if (item.referenceUrl.equals(ti.referenceUrl)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                temp.add(item);
                            }
                        }
                        infoIndexItems = temp;


                    } catch (Exception ignored) {

                    }
                }
            }
        }

        // Reasoning text wins: when present and the switch is on, it replaces the reasoning text
        // and the status is refreshed, and the step fields of the same message are ignored.
        if (StringUtils.isNotEmpty(reasoningContent) && deepSeekSwitch) {
            runOnMainThread(() -> setTitleFromSse(reasoningContent));
        } else {
            if (step != null && message != null) {
                // Step "4" with the switch on only refreshes the status; resolveTopViewStatus
                // turns STEP into DEEP_SEEK because deepSeekSwitch is on.
                if (step.equals("4") && deepSeekSwitch) {
                    runOnMainThread(this::refreshDefaultContent);
                } else {
                    if (keyWords != null) {
                        JsonUtils.parseArray(keyWords, String.class);
                    }
                    // Steps "1" to "3" each route the message to a tip setter on the main thread;
                    // other step values change nothing.
                    if (step.equals("1")) {
                        runOnMainThread(() -> setTip1Text(message));
                    } else if (step.equals("2")) {
                        runOnMainThread(() -> setTip2Text(message));
                    } else if (step.equals("3")) {
                        runOnMainThread(() -> setTip3Text(message));
                    }

                }
            }
        }
    }

    /**
     * No null reset happens first, so observers are notified only if the resolved status differs
     * from the current one.
     */
    private void refreshDefaultContent() {
        updateTopViewStatus(false, resolveTopViewStatus());
    }
    /**
     * Replaces, rather than appends to, the reasoning text, then refreshes the top view status.
     */
    private void setTitleFromSse(String reasoningContent) {
        deepSeekEditText.setText(reasoningContent);
        updateTopViewStatus(false, resolveTopViewStatus());
    }

    private void setTip1Text(String message) {
        tipTextOne.setText(message);
    }

    private void setTip2Text(String message) {
        tipTextOne.setText(message);
    }

    private void setTip3Text(String message) {
        tipTextOne.setText(message);
    }

    private void onCopyClick(String content) {
        // Runs copyContent on the main thread with the ops JSON that fetchContentOps returned.
        runOnMainThread(() -> copyContent(content));
    }

    public void copyContent(String content) {
        if (!isFragmentAlive()) {
            return;
        }
        // A length of exactly 1 is treated as no content and only shows a toast. Otherwise the
        // editor's preview text goes to onCopyResult, which copies its "body" field.
        if (JsonUtils.getInt(content, "length") == 1) {
            showToast(getStringSafe(R.string.no_content_copy));
            return;
        }
        editorView.getPreviewText(-1, this::onCopyResult);
    }

    /**
     * 生成笔记文档
     * */
    @SuppressLint("CheckResult")
    public final void openDocument(String action, String from, String title){
        // With an empty fid nothing opens. Otherwise openTargetActivity builds the intent for the
        // given action and finishes this activity.
        if (StringUtils.isNotEmpty(fid)) {
            openTargetActivity(action, fid);
        }
    }

    private void openNoteDoc(String content) {
        if (!isFragmentAlive()) {
            return;
        }
        // The same length-1 rule as copyContent marks the document as empty. The text read here
        // becomes the title argument of openDocument.
        int length = JsonUtils.getInt(content, "length");
        String text = JsonUtils.getString(content, "content");
        if (length == 1) {
            showToast(getStringSafe(R.string.no_content));
            return;
        }
        openDocument("note", null, text);
    }

    private void onAdoptClick(String content) {
        runOnMainThread(() -> openNoteDoc(content));
    }

    /***
      * 点击事件
     */
    private void onButtonClick(View view) {
        // Each branch records its analytics event before acting, except pause, which records it
        // last.
        int id = view.getId();
        if (id == R.id.ll_gen_copy) {
            trackCopyEvent();
            // Copy and adopt both read the editor content asynchronously; the callbacks come back
            // through onCopyClick and onAdoptClick.
            editorView.fetchContentOps(this::onCopyClick);
        } else if (id == R.id.tv_adopt) {
            trackAdoptEvent();
            editorView.fetchContentOps(this::onAdoptClick);
        } else if (id == R.id.tv_pause) {
            // stopped is set first so that chunks and completion callbacks arriving after the
            // abort are ignored. cancelRequests disposes the pending chains, and stopGeneration
            // applies the done state while keeping the partial text.
            stopped = true;
            contentStream.abort();
            cancelRequests();
            stopGeneration();
            trackPauseEvent();
        } else if (id == R.id.ll_ai_change_retry_container) {
            trackChangeEvent();
            // The footer goes back to its generating layout. retryFlag makes the request a
            // regenerate, and netFlag true clears topViewStatus so the recomputed status is always
            // pushed.
            hideViews(adoptButton, retryContainer, aiGenTip);
            hideViews(copyContainer);
            showViews(pauseButton);
            editorView.disableContextMenu(true);
            retryFlag = true;
            updateTopViewStatus(true, null);
            setGenStatus(GenStatus.GEN_SSE, true, retryFlag);

        }else if (id == R.id.ll_deepseek_change) { //未开始前别点
            // Blocked only in the window after GEN_SSE is set and before the first chunk arrives,
            // while generating is still false.
            if (generating||genStatus!=GenStatus.GEN_SSE){
                deepSeekOn = !deepSeekOn;
                contentViewModel.loading.setValue(deepSeekOn);
            }

        }
    }
    /**
     *  刷新编辑器
    **/
    public void refreshEditor() {
        // Called 100 ms after the done state is shown, through runDelayed in showDoneState.
        editorView.scrollToViewArea();
    }

    public final void loadTitleFromSearch() {
        // Reads the document title from the editor and, if it is non-empty, renames the file to
        // it.
        fetchSelectedText(this::saveDraftTitle);
    }

    public final void fetchSelectedText(Consumer<String> callback) {
        // Asks the editor for the selection context and title; deliverTitle extracts and trims the
        // title and hands it to callback.
        editorView.getSelectionPrevNextAndTitle(0, 0, text -> deliverTitle(callback, text));
    }

    private void deliverTitle(Consumer<String> callback, String raw) {
        if (!isFragmentAlive()) {
            return;
        }
        // Titles longer than 50 characters are cut to their first 50, so 62 characters become 50.
        // Empty titles pass through unchanged.
        String text = JsonUtils.getString(raw, "title");
        if (StringUtils.isNotEmpty(text) && text.length() > 50) {
            text = text.substring(0, 50);
        }
        if (callback != null) {
            callback.accept(text);
        }
    }

    private void saveDraftTitle(String title) {
        // An empty title leaves the file name as it is.
        if (StringUtils.isEmpty(title)) {
            return;
        }
        outlineViewModel.renameFileInternal(fid, title, false);
    }

    //  -------------------------  接口请求 Start ------------------------------------
    public final void resetOutput(boolean resetEditor) {
        // Prepares state for a new run: fresh buffers, an optional editor clear, and pendingStart,
        // so the next open event starts the editor stream.
        contentBuilder = new StringBuilder();
        reasoningBuilder = new StringBuilder();
        if (resetEditor) {
            editorView.clearContent();
        }
        pendingStart = true;
    }

    private void showReasoning() {
        // Expands the reasoning content area; collapsing is driven by contentViewModel.loading.
        showViews(deepSeekContentContainer); // 这个控制展开折叠
    }

    /**
     * Text goes to both the buffer and the edit text. The selection is then placed at length - 1
     * (with 10 characters, at 9) to keep the latest text in view, and failures there are
     * swallowed.
     */
    private void appendReasoning(String reasoningContent) { // 思考过程
        if (!isFragmentAlive()) return;
        reasoningBuilder.append(reasoningContent);
        deepSeekEditText.append(reasoningContent);
        try {
            CharSequence text = deepSeekEditText.getText();
            if (text == null) return;
            int length = text.length();
            if (length > 0) deepSeekEditText.setSelection(length - 1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns while generating is true, so it acts once per run. The streamed source list is
     * preferred over the binder's infoIndexStr. loading false collapses the reasoning panel, and
     * the top view moves to DEEP_SEEK or CONTENT, which stops the step loader.
     */
    public final void prepareGeneration() {
        if (generating) return;
        if (infoIndexItems != null && !infoIndexItems.isEmpty()) {
            editorView.setInfoIndex(HttpRequestUtils.toJson(infoIndexItems));
        } else if (StringUtils.isNotEmpty(infoIndexStr)) {
            editorView.setInfoIndex(infoIndexStr);
        }
        deepSeekOn = false;
        contentViewModel.loading.setValue(false);
        generating = true;
        updateTopViewStatus(false, resolveTopViewStatus());

        // The "loading" tip is set only when the reasoning container is showing.
        if (isDeepSeekVisible()) {
            deepSeekTip.setText(getStringSafe(R.string.str_ai_loading_tip));
        }
    }

    /**
     * Switches the reasoning tip to its finished text and stops the reasoning loader.
     */
    public final void markLoadDone() {
        deepSeekTip.setText(getStringSafe(R.string.str_ai_load_done_tip));
        deepSeekLoading.stopLoading();
    }

    /**
     * 思考过程内容
     */
    public final void handleReasoning(String data) {
        // Reasoning is shown only while its container is visible, meaning the top view is
        // DEEP_SEEK or a run has finished with the switch on.
        if (!isDeepSeekVisible()) {
            return;
        }
        if (!isViewVisible(deepSeekContentContainer)) {
            runOnMainThread(this::showReasoning);
        }
        String reasoningContent = JsonUtils.getString(data, "reasoningContent");
        if (reasoningContent != null) {
            // 合并连续空行
            String text = reasoningContent.replaceAll("\\n+", "\n");
            runOnMainThread(() -> appendReasoning(text));
        }
    }

    public final void finishGenerate() {
        // Moves to DONE without sending a request; setGenStatus does the view and flag changes.
        setGenStatus(GenStatus.DONE, false, false);
    }
    private  void showNoContentTip(boolean emptyFlag,String text){
        // The toast appears only when the title is empty and the caller reported an empty
        // completion.
        if (StringUtils.isNotEmpty(text)) return;
        if (emptyFlag) { // 内容为空 toast
            showToast(getStringSafe(R.string.str_content_no_see));
        }
    }

    /**
     * The done status is set before the footer buttons appear. The editor scroll waits 100 ms, and
     * the title is read last so it reflects the final text.
     */
    public final void showDoneState() {
        finishGenerate();
        showViews(adoptButton, retryContainer, aiGenTip);
       runDelayed(this::refreshEditor, 100);
        showViews(copyContainer);
        hideViews(pauseButton);
        markLoadDone();
        loadTitleFromSearch();
    }

    private void showEmptyCheck(boolean show, String response) {
        if (!isFragmentAlive()) {
            return;
        }
        // Only an empty or "[]" paragraph list leads to the title check, which then decides
        // whether the empty-content toast shows.
        if (StringUtils.isEmpty(response) || response.equals("[]")) {
            fetchSelectedText(text -> showNoContentTip(show, text));
        }
    }

    /**
     * Disposes the view model's SSE and stream subscriptions if the view model exists, then the
     * star-check chain, then everything clearOutputs handles.
     */
    public final void cancelRequests() {
        if (contentViewModel != null) {
            BaseRepository.dispose(contentViewModel.sseDisposable, contentViewModel.streamDisposable);
        }
        BaseRepository.dispose(pendingDisposable);
        clearOutputs();
    }

    /**
     * Also called on DONE and when the top view switches to CONTENT or DEEP_SEEK, so it must stay
     * free of side effects beyond disposal and clearing these fields.
     */
    public final void clearOutputs() {
        BaseRepository.disposeAll(requestTasks);
        lastResult=null;
        lastContent = null;
    }

    /**
     * The empty check runs asynchronously through the editor, and closeSse runs right away. When
     * chunks were received (generating true), the done state is left to another path, such as the
     * editor's onSseTerminated callback.
     */
    private void applySseStatus(boolean showEmpty, boolean retryFlag) {
        editorView.getParagraphs(text -> showEmptyCheck(showEmpty, text));
        editorView.closeSse(retryFlag);
        if (stopped) return;

        if (!generating) {
            terminateSse(true);
        }
    }

    public final void stopGeneration() {
        // Passes false so the partially generated text stays in the editor.
        terminateSse(false);
    }

    /**
     * The one shared end-of-run path. showDoneState first switches the UI to the done state, then
     * resetOutput clears the buffers and sets pendingStart. callCancel only decides whether the
     * editor content is cleared with clearContent; pause passes false so the partial text stays.
     */
    public final void terminateSse(boolean callCancel) {
        logDebug("_sseTerminated", "isReset:" + callCancel);
        showDoneState();
        resetOutput(callCancel);
    }

    /**
     * Builds the element-attribute request. An outline adds OUTLINE_2_CONTENT and its text, and
     * structOutline is parsed as a JSON array; a parse failure only leaves structOutline out. An
     * empty subTopic is sent as "0".
     */
    public final void loadElementInfo(String fid) {
        RequestElementAttributeDto requestParams = new RequestElementAttributeDto();
        requestParams.fid = fid;

        if (StringUtils.isNotEmpty(outline)) {
            requestParams.createType = ContentCreateType.OUTLINE_2_CONTENT.getType();
            RequestElementAttributeDto.OutlineContentDto outlineDto = new RequestElementAttributeDto.OutlineContentDto();
            outlineDto.content = outline;
            requestParams.outline = outlineDto;
            try {
                if (StringUtils.isNotEmpty(structOutline)) {
                    RequestElementAttributeDto.StructOutlineContentDto struct = new RequestElementAttributeDto.StructOutlineContentDto();
                    struct.content = new JsonParser().parse(structOutline).getAsJsonArray();
                    requestParams.structOutline = struct;
                }
            } catch (Exception ignored) {
            }
        }

        requestParams.topicType = topic;
        requestParams.subTopicType = StringUtils.isEmpty(subTopic) ? "0" : subTopic;
        requestParams.element = extraParams;
        requestParams.isPersonal = personalFlag;
        // The outline's network switch overrides personalFlag and forces isPersonal to true.
        if (netSwitchOutline){
            requestParams.isPersonal = true;
        }
        requestParams.reasoning = reasoningEnabled;
        // Observed with the view lifecycle owner, so the result is delivered only while the view
        // exists.
        contentViewModel.fetchElementAttribute(requestParams).observe(getViewLifecycleOwner(), this::onElementInfoLoaded);

    }

    private void onElementInfoLoaded(DocElementInfoDto docElementInfoDto) {
        // The result itself is not read; the list refresh event is posted 500 ms later.
        postDelayed(ShowContentFragment::notifyRefreshList, 500);
    }

    private static void notifyRefreshList() {
        // Broadcasts through the global emitter so other screens can reload their lists.
        EventEmitter.instance.emit("key_event_refresh_list", Boolean.TRUE);
    }

    private ObservableSource<Integer> createStarCheck(Boolean isNoLogin) {
        // flatMap stage of startGeneration: it turns the guest flag into an Observable that emits
        // the star balance or an error.
        return Observable.create(emitter ->  observeStarBalance(isNoLogin, emitter));
    }

    private void observeStarBalance(Boolean isNoLogin, ObservableEmitter emitter) {
        // Guests fail at once with code 9993, which startGeneration shows as a toast; other users
        // get their balance from the view model.
        if (isNoLogin) {
            BaseRepository.emitError(emitter, new ApiException("匿名状态，禁止操作。", 9993));
            return;
        }
        contentViewModel.fetchSparkPointsAlt().observe(getViewLifecycleOwner(), result -> handleStarBalance(emitter, result));
    }

    /**
     * A positive balance is emitted and the stream completes. Zero gives error 400070, which opens
     * the purchase dialog. A negative value becomes the error code with the server message, so -5
     * gives ApiException(message, -5).
     */
    private static void handleStarBalance(ObservableEmitter emitter, Pair<Integer,String> result) {
        Integer balance = result.first;
        String message = result.second;
        if (balance > 0 ) {
            BaseRepository.emitNext(emitter, balance);
            BaseRepository.emitComplete(emitter);
        } else if (balance == 0) {
            BaseRepository.emitError(emitter, new ApiException("你没有足够的星火值进行此操作，请购买。", 400070));
        } else {
            BaseRepository.emitError(emitter, new ApiException(message, balance));
        }
    }

    /**
     * Picks one of four request shapes. Without an outline and without a subTopic, topics "10" and
     * "11" use the manuscript shape, "12" uses free creation, and any other uses element. Without
     * an outline but with a subTopic, every topic uses element-with-subtopic. With an outline, the
     * outline shape is used.
     */
    private void sendGenerateRequest(boolean resetFlag, Integer star) throws Exception {

        if (!isFragmentAlive()) return;
        String reqParam;
        BaseVo reqDto = null;

        if (StringUtils.isEmpty(outline)) { // 除大纲类型外
            if (StringUtils.isEmpty(subTopic)) {
                if ("10".equals(topic) || "11".equals(topic)) {
                    reqDto = buildManuscriptParams(extraParams, topic);
                } else if ("12".equals(topic)) { // 自由创作
                    reqDto = buildFreeCreationParams(extraParams, topic, resetFlag);
                } else {
                    RequestParamElementDto dto = buildElementParams(extraParams, topic);
                    reqDto = dto;
                    dto.regenerate = resetFlag;

                    // On a regenerate, isPersonal is left unset here rather than taken from
                    // personalFlag.
                    if (!resetFlag) dto.isPersonal = personalFlag;
                    if (StringUtils.isNotEmpty(fid))    {dto.fid = fid; }
                    dto.reasoning = reasoningEnabled;
                }
            } else { // 有subTopic
                RequestParamElementWithSubTopicDto dto = buildElementWithSubTopicParams(extraParams, topic, subTopic);
                reqDto = dto;
                dto.regenerate = resetFlag;

                if (!resetFlag) dto.isPersonal = personalFlag;
                if (StringUtils.isNotEmpty(fid))    {dto.fid = fid; 	}
                dto.reasoning = reasoningEnabled;

            }
            reqParam = HttpRequestUtils.toJsonString(reqDto);
        } else {
            // deepId is written into params, which is extraParams.copy() or a new ExtraParams when
            // none exists, so buildOutlineParams always receives a non-null value.
            ExtraParams params = new ExtraParams();
            if (extraParams!=null ){
                params = extraParams.copy();
            }

        if (StringUtils.isNotEmpty(deepId)) {
            params.deepId = deepId;
        }
            RequestParamOutlineDto dto = buildOutlineParams(params, topic, subTopic);
            if (StringUtils.isNotEmpty(fid)){ dto.fid =fid; 	}
            dto.regenerate = resetFlag;
            if (!resetFlag) dto.isPersonal = personalFlag; //智能联网开启 标识
            dto.reasoning = reasoningEnabled;

            reqParam = HttpRequestUtils.toJsonString(dto);
        }
            // The serialized request is sent with contentStream, whose callbacks registered in
            // onCreate receive the stream.
            contentViewModel.startChat(reqParam, contentStream);
    }
    /*
     * Network Request Methods
     * ============================================================ */
    public final void startGeneration(boolean resetFlag) {
        doneFlag = false;
        resetOutput(true);
        contentStream.cancelSilently();
        Observable.just( UserManager.getInstance().isGuest())
                .flatMap(this::createStarCheck) // 判断是否有 星火点
                .delay(200, TimeUnit.MILLISECONDS)
                .doOnNext(star -> sendGenerateRequest(resetFlag, star))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseDefaultObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        // Stored so cancelRequests can dispose the chain if the user pauses or
                        // leaves before the request is sent.
                        pendingDisposable = disposable;
                    }

                    @Override
                    public void onFailure(ApiException ex) {
                        // A failure clears the editor and shows the done state first. Code 400070
                        // then opens the purchase dialog, and any other error shows its message.
                        terminateSse(true);
                        int code = ex.getCode();
                        if (code==400070) {
                            showPurchaseDialog(); }else showToast(ex.getMessage());
                    }

                    @Override
                    public void onSuccess(Integer response) {

                    }
                });
    }

    /**
     * Reset to null by clearOutputs together with the request disposables.
     */
    public List<String> lastResult = null;
    public String lastContent = null;

    /**
     * Request Param Builders
     */
    public final RequestParamOutlineDto buildOutlineParams(ExtraParams extra, String topic, String subTopic) {
        // extra is dereferenced without a check; sendGenerateRequest always passes a non-null
        // copy. subTopicType is set only for a non-empty subTopic.
        RequestParamOutlineDto param = new RequestParamOutlineDto();
        param.title = extra.title;
        param.createType = ContentCreateType.OUTLINE_2_CONTENT.getType();
        param.outline = outline;
        param.topicType = Integer.parseInt(topic);
        if (StringUtils.isNotEmpty(subTopic)) {
            param.subTopicType = Integer.parseInt(subTopic);
        }
        param.extraParams = extra;
        return param;
    }

    public final RequestParamElementDto buildElementParams(ExtraParams extra, String topic) {
        // Title and extras are filled only when the extraParams field is non-null; callers pass
        // that same field as extra.
        RequestParamElementDto param = new RequestParamElementDto();
        if (extraParams != null) {
            param.title = extra.title;
            param.extraParams = extra;
        }
        param.createType = ContentCreateType.ELEMENT_2_CONTENT.getType();
        param.topicType = Integer.parseInt(topic);
        return param;
    }

    public final RequestParamElementWithSubTopicDto buildElementWithSubTopicParams(ExtraParams extra, String topic, String subTopic) {
        RequestParamElementWithSubTopicDto param = new RequestParamElementWithSubTopicDto();
        if (extraParams != null) {
            param.title = extra.title;
            param.extraParams = extra;
        }
        param.createType = ContentCreateType.ELEMENT_2_CONTENT.getType();
        param.topicType = Integer.parseInt(topic);
        // subTopic must parse as an int; sendGenerateRequest calls this only when subTopic is
        // non-empty.
        param.subTopicType = Integer.parseInt(subTopic);
        return param;
    }

    public final RequestParamFreeCreationDto buildFreeCreationParams(ExtraParams extra, String topic, boolean resetFlag) {
        RequestParamFreeCreationDto param = new RequestParamFreeCreationDto(); // 自由创作
        // isPersonal follows personalFlag only on a first request. A non-empty objectId then
        // forces it to false, overriding that value.
        if (!resetFlag) param.isPersonal = personalFlag;
        if (extraParams != null) {
            param.extraParams = extra;

            if (StringUtils.isNotEmpty(extra.objectId)) {
                param.objectId = extra.objectId;
                param.isPersonal = false;
            }
            param.creationType = extra.creationType;
            param.task = extra.task;
        }
        param.createType = ContentCreateType.FREE_2_CONTENT.getType();
        param.topicType = Integer.parseInt(topic);
        param.regenerate = resetFlag; // 是否重新生成
        param.reasoning = reasoningEnabled;
        if (StringUtils.isNotEmpty(fid)) {
            param.fid = fid;
        }
        return param;
    }

    public final RequestParamManuscriptDto buildManuscriptParams(ExtraParams extra, String topic) { // bms
        RequestParamManuscriptDto param = new RequestParamManuscriptDto();
        if (extraParams != null) {
            param.title = extra.title;
            param.extraParams = extra;
        }
        param.createType = ContentCreateType.MANUSCRIPT_2_CONTENT.getType();
        param.topicType = Integer.parseInt(topic);
        // reasoning comes from deepSeekSwitch, the same value onCreate copies into
        // reasoningEnabled.
        param.reasoning = deepSeekSwitch;

        return param;
    }

    public final boolean isFreeCreate() {
        // Also decides which editor start call onSseDone uses.
        return "12".equals(topic);
    }
    public final boolean isBmsTopic() {
        // BMS topics skip loadElementInfo and the topicType extra in openTargetActivity, and use
        // the manuscript request.
        return "10".equals(topic) || "11".equals(topic);
    }

    /** 展示加载器需要的东西 **/
    public final ContentTopViewStatus resolveTopViewStatus() {
        // && binds before ||. The result is DEEP_SEEK when the status is already DEEP_SEEK, or
        // when it is STEP and deepSeekSwitch is on; every other case, including null, gives
        // CONTENT.
        ContentTopViewStatus status = ContentTopViewStatus.CONTENT;
        if (topViewStatus == ContentTopViewStatus.STEP && deepSeekSwitch || topViewStatus == ContentTopViewStatus.DEEP_SEEK) {
            status = ContentTopViewStatus.DEEP_SEEK;
        }
        return status;
    }

    /**
     * netFlag true forgets the last status so the new one is always pushed. The default is STEP
     * when netSwitch is on and this is not a retry, otherwise DEEP_SEEK when deepSeekSwitch is on,
     * otherwise CONTENT. A non-null newStatus overrides the default, and observers are notified
     * only on change.
     */
    public final void updateTopViewStatus(boolean netFlag, ContentTopViewStatus newStatus) {
        if (netFlag) topViewStatus = null;
        ContentTopViewStatus status = ContentTopViewStatus.CONTENT;
        if (!retryFlag && netSwitch) {
            // For example, with both switches on, the first run shows STEP, and after a retry the
            // default becomes DEEP_SEEK.
            status = ContentTopViewStatus.STEP;
        } else if (deepSeekSwitch) {
            status = ContentTopViewStatus.DEEP_SEEK;
        }
        if (newStatus == null) newStatus = status;
        if (topViewStatus != newStatus) {
            topViewStatus = newStatus;
            contentViewModel.topViewStatus.setValue(newStatus);
        }
    }

    /**
     * Ignored entirely when the fragment is not alive. Otherwise the status is recorded before its
     * branch runs.
     */
    public final void setGenStatus(GenStatus status, boolean request, boolean retry) {
        if (!isFragmentAlive()) {
            return;
        }
        genStatus = status;
        switch (status) {
            case GEN_SSE:
                // request false only records GEN_SSE. request true runs startGeneration, with
                // retry deciding whether the request is a regenerate.
                if (request) {
                    startGeneration(retry);
                }
                break;
            case DONE:
                // DONE stops every loader and hides the step tips. With the switch on, the
                // reasoning container stays visible and its expanded state is unchanged; otherwise
                // the finished content loader shows. generating and doneFlag are updated, and the
                // done event is broadcast.
                clearOutputs();
                aiGenLoadingGet.stopLoading();
                deepSeekLoading.stopLoading();
                if (deepSeekSwitch) {
                    hideViews(aiGenLoading);
                    showViews(deepSeekContainer);
                } else {
                    showViews(aiGenLoading);
                }
                hideViews(sstvContainer);
                aiGenLoading.finishLoading();
                generating = false;
                doneFlag = true;
                EventEmitter.instance.emit("key_event_ai_gen_done", Boolean.TRUE);
                break;
            default:
                aiGenLoadingGet.stopLoading();
                deepSeekLoading.stopLoading();
                aiGenLoading.finishLoading();
                generating = false;
                break;
        }
    }

    @Override
    public String getPageName() {
        // Fixed page identifier returned to the superclass.
        return "ShowContentFragment";
    }

    /**
     * Returns null when there is no activity or fid is empty. For a type other than "note", the
     * intent has no target component and carries only the fid extra.
     */
    public final Intent buildDocIntent(String type, String fid) {
        FragmentActivity activity = getActivity();
        Intent intent = null;
        if (activity == null) {
            return null;
        }
        if (!StringUtils.isEmpty(fid)) {
            intent = new Intent();
            if ("note".equals(type)) {
                intent = new Intent(activity, NoteDocActivity.class);
            }
            intent.putExtra("fid", fid);
        }
        return intent;
    }

    public final void openTargetActivity(String type, String fid) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = buildDocIntent(type, fid);
        if (intent == null) {
            return;
        }
        // finish_flag and topic are always added. topicType is parsed from topic for every topic
        // except BMS topics.
        intent.putExtra("finish_flag", true);
        intent.putExtra("topic", topic);
        if (!isBmsTopic()) {
            intent.putExtra("topicType", Integer.parseInt(topic));
        }
        // This screen's activity is finished right after the new one starts.
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stream listener is created and silenced before any request. Arguments are required,
        // and topic is read from them, so both must be present. Callbacks are registered before
        // the view models are fetched, which is fine because no stream runs before the view
        // exists.
        super.onCreate(savedInstanceState);
        contentStream = new SseEventListener();
        contentStream.setFlagged(true);
        contentStream.cancelSilently();
        ParamsContentBinder binding = ParamsContentBinder.getInstance();
        paramRequires = binding.getParamRequires();
        paramExtras = binding.getParamExtras();
        extraParams = binding.getExtraParams();
        outline = binding.getOutline();
        structOutline = binding.getStructOutline();
        infoIndexStr = binding.getInfoIndexStr();
        Bundle args = getArguments();

        subTopic = args.getString("sub_topic");
        topic = args.getString("topic");
        fid = args.getString("fid", "");
        logDebug("onCreate", "mTopic:" + topic + ",mSubTopic:" + subTopic + ",mFid:" + fid);
        netSwitch = args.getBoolean("net_switch", false);
        netSwitchOutline = args.getBoolean("net_switch_outline", false); // 大纲智能联网开关
        deepId = args.getString("net_deep_id", "");
        deepSeekSwitch = args.getBoolean("deep_seek_switch", false);
        logDebug("onCreate", "searchNetBo:" + netSwitch + ",searchNetOutlineBo:" + netSwitchOutline + ",mDeepId:" + deepId+ ",deepSeekBo:" + deepSeekSwitch);
        // The first request's isPersonal and reasoning flags come straight from the network and
        // DeepSeek switches.
        personalFlag = netSwitch;
        reasoningEnabled = deepSeekSwitch;

        topic.equals("8");

        contentStream.setCompleteCallback(this::onSseUpdate);
        contentStream.setFailureCallback(this::onSseError);
        // The open callback, not the completion one, starts the editor-side stream through
        // scheduleSseDone.
        contentStream.setOpenCallback(this::scheduleSseDone); // 流接受完毕
        contentStream.setContentCallback(this::onSseContent);
        contentStream.setOtherTextCallback(this::onSseOtherJs);
        contentViewModel = getViewModel(SparkViewModel.class);
        outlineViewModel = getViewModel(FsOptViewModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up in onViewCreated from this layout.
        return inflater.inflate(R.layout.fragment_show_content, container, false);
    }

    @Override
    public void onDestroy() { //退出时候
        // The editor is destroyed before requests are cancelled. If no run reached DONE, the done
        // event is still emitted so listeners receive it when the screen closes early.
        if (infoIndexItems != null) infoIndexItems.clear();
        if (editorView != null) editorView.destroy();
        cancelRequests();
        if (!doneFlag) {
            EventEmitter.instance.emit("key_event_ai_gen_done", Boolean.TRUE);
        }
        aiGenLoading.stopLoading();
        aiGenLoadingGet.stopLoading();
        deepSeekLoading.stopLoading();
        contentStream.cancelSilently();
        // Any SSE callback or click that arrives after this point finds contentStream null.
        contentStream = null;
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound and the footer starts in its generating layout. The editor handlers are
        // set before its DOM loads. The initial status pushed last reaches the observer added in
        // onActivityCreated, because LiveData delivers the latest value to new active observers.
        super.onViewCreated(view, savedInstanceState);
        // Setting a listener makes the root clickable, so taps on empty areas are consumed here
        // instead of reaching views beneath.
        view.setOnClickListener(v -> onRootClick(v));
        aiGenLoading = view.findViewById(R.id.ll_ai_gen_loading);
        sstvContainer = view.findViewById(R.id.ll_sstv_container);
        deepSeekContainer = view.findViewById(R.id.ll_deepseek_container);
        bindDeepSeekViews(deepSeekContainer);
        aiGenLoadingGet = view.findViewById(R.id.ll_ai_gen_loading_get);
        tipTextOne = view.findViewById(R.id.sstv_tip_1);
        tipTextTwo = view.findViewById(R.id.sstv_tip_2);
        pauseButton = view.findViewById(R.id.tv_pause);
        retryContainer = view.findViewById(R.id.ll_ai_change_retry_container);
        adoptButton = view.findViewById(R.id.tv_adopt);
        copyContainer = view.findViewById(R.id.ll_gen_copy);
        hideViews(adoptButton, retryContainer, copyContainer); // 隐藏控件
        showViews(pauseButton);
        bindClickListeners(adoptButton, pauseButton, retryContainer, copyContainer);
        editorView = view.findViewById(R.id.tv_ai_gen_content);
        editorView.setNoteEditorEventHandler(noteEventHandler);
        editorView.setCollaborationJSCallback(collaborationCallback);
        aiGenTip = view.findViewById(R.id.tv_ai_gen_tip);
        hideViews(aiGenTip);
        // The adopt button's text, background and text color are set here in code.
        adoptButton.setText(R.string.str_ai_edit2);
        adoptButton.setBackgroundResource(R.drawable.shape_edit_doc_btn);
        adoptButton.setTextColor(CommonUtils.getApplication().getColor(R.color.color_primary_gray1));
        updateTopViewStatus(true, null);
    }

    private static void onRootClick(View v) {

    }

    /**
     * The reasoning header starts in its expanded look: the icon is rotated -90 and deepSeekOn is
     * true. The edit text hides its cursor because it only displays reasoning.
     */
    public final void bindDeepSeekViews(LinearLayout deepSeekContainer) {
        deepSeekTip = deepSeekContainer.findViewById(R.id.tv_deepseek_tip);
        deepSeekLoading = deepSeekContainer.findViewById(R.id.ll_ai_gen_loading_deepseek);
        View deepSeekChange = deepSeekContainer.findViewById(R.id.ll_deepseek_change);
        deepSeekChangeIcon = deepSeekContainer.findViewById(R.id.iv_deepseek_change);
        deepSeekChangeText = deepSeekContainer.findViewById(R.id.tv_deepseek_change);
        bindClickListeners(deepSeekChange);
        rotateIcon(-90, deepSeekChangeIcon);
        deepSeekOn = true;
        deepSeekContentContainer = deepSeekContainer.findViewById(R.id.ll_deepseek_content_container);
        deepSeekEditText = deepSeekContainer.findViewById(R.id.et_deepseek_content);
        deepSeekEditText.setCursorVisible(false);
    }

    public final void rotateIcon(int i, ImageView deepSeekIcon) {
        // A zero-duration rotation about the icon's center with fillAfter sets a fixed angle,
        // measured from 0 rather than from the icon's current rotation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, i, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(0);
        rotateAnimation.setFillAfter(true);
        deepSeekIcon.startAnimation(rotateAnimation);
    }

    /**
     * 绑定点击事件
     */
    public final void bindClickListeners(View... views) {
        // Every view shares clickListener; views not handled in onButtonClick do nothing on click.
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Observer of contentViewModel.loading. true shows the content with the close label and a -90
     * icon; false hides it with the open label and a 90 icon.
     */
    private void applyDeepSeekState(Boolean show) {
        deepSeekContentContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        deepSeekChangeText.setText(show ? R.string.str_deep_seek_close : R.string.str_deep_seek_open);
        rotateIcon(show ? -90 : 90, deepSeekChangeIcon);
    }

    public final boolean isDeepSeekVisible() {
        // Visibility of the whole reasoning container, not of its collapsible content.
        return isViewVisible(deepSeekContainer);
    }

    /**
     * Observer of contentViewModel.topViewStatus. CONTENT shows the plain loader, STEP shows the
     * step tips with the initial tip text, and DEEP_SEEK shows the reasoning header with its
     * content collapsed.
     */
    private  void applyTopViewStatus(ContentTopViewStatus status) {

        if (status == ContentTopViewStatus.CONTENT) {
            clearOutputs();
            aiGenLoadingGet.stopLoading();
            deepSeekLoading.stopLoading();

            hideViews( sstvContainer, deepSeekContainer);
            showViews(aiGenLoading);
            aiGenLoading.startLoading();
        } else if (status == ContentTopViewStatus.STEP) {
            aiGenLoading.stopLoading();
            hideViews(aiGenLoading, deepSeekContainer);
            // Entering STEP clears any earlier reasoning text.
            deepSeekEditText.setText("");
            showViews(sstvContainer);
            tipTextOne.setText("正在总结要素");
            tipTextTwo.setText("");
            aiGenLoadingGet.startLoading();
        } else if (status == ContentTopViewStatus.DEEP_SEEK) {
            clearOutputs();
            aiGenLoading.stopLoading();
            aiGenLoadingGet.stopLoading();
            hideViews( aiGenLoading,sstvContainer,deepSeekContentContainer);

            showViews(deepSeekContainer);
            deepSeekTip.setText(getStringSafe(R.string.str_deep_seek_think1));
            deepSeekLoading.startLoading();
            deepSeekEditText.setText("");
            // If the panel was collapsed, DEEP_SEEK expands it through the loading LiveData and
            // deepSeekOn.
            if (!deepSeekOn) {
                contentViewModel.loading.setValue(true);
                deepSeekOn = true;
            }
        }
    }

    /*** viewModel 数据监听 Start  **/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Element info is loaded only for a non-empty fid, a non-BMS topic and non-null
        // extraParams. Both observers are bound to the view lifecycle.
        if (StringUtils.isNotEmpty(fid) && !isBmsTopic() && extraParams != null) {
            loadElementInfo(fid);
        }
        contentViewModel.topViewStatus.observe(getViewLifecycleOwner(), this::applyTopViewStatus);
        contentViewModel.loading.observe(getViewLifecycleOwner(), this::applyDeepSeekState);
    }

    public void onCopyResult(String result) {
        // Copies the "body" field of the editor's preview result.
        copyToClipboard(JsonUtils.getString(result, "body"));
    }

    public final void loadParamRequires() {
        if (paramRequires != null) {
            // The required and extra parameters are combined into one string, and the "pass"
            // result comes back through onPassResult.
            String params = CommonUtils.describeParams(paramRequires, paramExtras);
            contentViewModel.verifyPassword(params, 3 + "").observe(getViewLifecycleOwner(), this::onPassResult);
        }
    }

    public final void trackBackEvent() {
        // Topic "3" also sends the notification type label from typeLabel; unlisted topics send
        // nothing.
        switch (topic) {
            case "1":
                Analytics.trackEventSimple("str_event_report_gen_back", R.string.str_event_report_gen_back, "1.0.0");
                break;
            case "2":
                Analytics.trackEventSimple("str_event_speaker_gen_back", R.string.str_event_speaker_gen_back, "1.0.0");
                break;
            case "3":
                Analytics.trackEventWithProperty("str_event_notification_gen_back", R.string.str_event_notification_gen_back, "1.0.0", typeLabel(subTopic));
                break;
            case "5":
                Analytics.trackEventSimple("str_event_common_doc_gen_back", R.string.str_event_common_doc_gen_back, "1.0.0");
                break;
            case "6":
                Analytics.trackEventSimple("str_event_experience_gen_back", R.string.str_event_experience_gen_back, "1.0.0");
                break;
            case "7":
                Analytics.trackEventSimple("str_event_invite_gen_back", R.string.str_event_invite_gen_back, "1.0.0");
                break;
            case "8":
                Analytics.trackEventSimple("str_event_instruct_gen_back", R.string.str_event_instruct_gen_back, "1.0.0");
                break;
            case "9":
                Analytics.trackEventSimple("str_event_research_report_gen_back", R.string.str_event_research_report_gen_back, "1.0.0");
                break;
            case "12":
                Analytics.trackEventSimple("str_event_free_create_gen_back", R.string.str_event_free_create_gen_back, "1.0.0");
                break;
            case "13":
                Analytics.trackEventSimple("str_event_work_method_gen_back", R.string.str_event_work_method_gen_back, "1.0.0");
                break;
            default:
                break;
        }
    }

    public final void trackCopyEvent() {
        // Same pattern as trackBackEvent, using the copy event names.
        switch (topic) {
            case "1":
                Analytics.trackEventSimple("str_event_report_gen_copy", R.string.str_event_report_gen_copy, "1.0.0");
                break;
            case "2":
                Analytics.trackEventSimple("str_event_speaker_gen_copy", R.string.str_event_speaker_gen_copy, "1.0.0");
                break;
            case "3":
                Analytics.trackEventWithProperty("str_event_notification_gen_copy", R.string.str_event_notification_gen_copy, "1.0.0", typeLabel(subTopic));
                break;
            case "4":
                Analytics.trackEventSimple("str_event_common_doc_gen_copy", R.string.str_event_common_doc_gen_copy, "1.0.0");
                break;
            case "6":
                Analytics.trackEventSimple("str_event_experience_gen_copy", R.string.str_event_experience_gen_copy, "1.0.0");
                break;
            case "7":
                Analytics.trackEventSimple("str_event_invite_gen_copy", R.string.str_event_invite_gen_copy, "1.0.0");
                break;
            case "8":
                Analytics.trackEventSimple("str_event_instruct_gen_copy", R.string.str_event_instruct_gen_copy, "1.0.0");
                break;
            case "9":
                Analytics.trackEventSimple("str_event_research_report_gen_copy", R.string.str_event_research_report_gen_copy, "1.0.0");
                break;
            case "12":
                Analytics.trackEventSimple("str_event_free_create_gen_copy", R.string.str_event_free_create_gen_copy, "1.0.0");
                break;
            case "13":
                Analytics.trackEventSimple("str_event_work_method_gen_copy", R.string.str_event_work_method_gen_copy, "1.0.0");
                break;
            default:
                break;
        }
    }

    public final void trackAdoptEvent() {
        // Unlike back and copy tracking, adopt tracking includes the BMS topics "10" and "11".
        switch (topic) {
            case "1":
                Analytics.trackEventSimple("str_event_report_gen_adopt", R.string.str_event_report_gen_adopt, "1.0.0");
                break;
            case "2":
                Analytics.trackEventSimple("str_event_speaker_gen_adopt", R.string.str_event_speaker_gen_adopt, "1.0.0");
                break;
            case "3":
                Analytics.trackEventWithProperty("str_event_notification_gen_adopt", R.string.str_event_notification_gen_adopt, "1.0.0", typeLabel(subTopic));
                break;
            case "5":
                Analytics.trackEventSimple("str_event_common_doc_gen_adopt", R.string.str_event_common_doc_gen_adopt, "1.0.0");
                break;
            case "6":
                Analytics.trackEventSimple("str_event_experience_gen_adopt", R.string.str_event_experience_gen_adopt, "1.0.0");
                break;
            case "7":
                Analytics.trackEventSimple("str_event_invite_gen_adopt", R.string.str_event_invite_gen_adopt, "1.0.0");
                break;
            case "8":
                Analytics.trackEventSimple("str_event_instruct_gen_adopt", R.string.str_event_instruct_gen_adopt, "1.0.0");
                break;
            case "9":
                Analytics.trackEventSimple("str_event_research_report_gen_adopt", R.string.str_event_research_report_gen_adopt, "1.0.0");
                break;
            case "10":
                Analytics.trackEventSimple("str_event_bms_gen_adopt_10", R.string.str_event_bms_gen_adopt_10, "1.0.0");
                break;
            case "11":
                Analytics.trackEventSimple("str_event_bms_gen_adopt_11", R.string.str_event_bms_gen_adopt_11, "1.0.0");
                break;

            case "12":
                Analytics.trackEventSimple("str_event_free_create_gen_adopt", R.string.str_event_free_create_gen_adopt, "1.0.0");
                break;

            case "13":
                Analytics.trackEventSimple("str_event_work_method_gen_adopt", R.string.str_event_work_method_gen_adopt, "1.0.0");
                break;
            default:
                break;
        }
    }

    public final void trackPauseEvent() {
        // Same pattern as trackBackEvent, using the pause event names.
        switch (topic) {
            case "1":
                Analytics.trackEventSimple("str_event_report_gen_pause", R.string.str_event_report_gen_pause, "1.0.0");
                break;
            case "2":
                Analytics.trackEventSimple("str_event_speaker_gen_pause", R.string.str_event_speaker_gen_pause, "1.0.0");
                break;
            case "3":
                Analytics.trackEventWithProperty("str_event_notification_gen_pause", R.string.str_event_notification_gen_pause, "1.0.0", typeLabel(subTopic));
                break;
            case "5":
                Analytics.trackEventSimple("str_event_common_doc_gen_pause", R.string.str_event_common_doc_gen_pause, "1.0.0");
                break;
            case "6":
                Analytics.trackEventSimple("str_event_experience_gen_pause", R.string.str_event_experience_gen_pause, "1.0.0");
                break;
            case "7":
                Analytics.trackEventSimple("str_event_invite_gen_pause", R.string.str_event_invite_gen_pause, "1.0.0");
                break;
            case "8":
                Analytics.trackEventSimple("str_event_instruct_gen_pause", R.string.str_event_instruct_gen_pause, "1.0.0");
                break;
            case "9":
                Analytics.trackEventSimple("str_event_research_report_gen_pause", R.string.str_event_research_report_gen_pause, "1.0.0");
                break;
            case "12":
                Analytics.trackEventSimple("str_event_free_create_gen_pause", R.string.str_event_free_create_gen_pause, "1.0.0");
                break;
            case "13":
                Analytics.trackEventSimple("str_event_work_method_gen_pause", R.string.str_event_work_method_gen_pause, "1.0.0");
                break;
            default:
                break;
        }
    }

    public final void trackChangeEvent() {
        // Also covers the BMS topics "10" and "11", like adopt tracking.
        switch (topic) {
            case "1":
                Analytics.trackEventSimple("str_event_report_gen_change", R.string.str_event_report_gen_change, "1.0.0");
                break;
            case "2":
                Analytics.trackEventSimple("str_event_speaker_gen_change", R.string.str_event_speaker_gen_change, "1.0.0");
                break;
            case "3":
                Analytics.trackEventWithProperty("str_event_notification_gen_change", R.string.str_event_notification_gen_change, "1.0.0", typeLabel(subTopic));
                break;
            case "5":
                Analytics.trackEventSimple("str_event_common_doc_gen_change", R.string.str_event_common_doc_gen_change, "1.0.0");
                break;
            case "6":
                Analytics.trackEventSimple("str_event_experience_gen_change", R.string.str_event_experience_gen_change, "1.0.0");
                break;
            case "7":
                Analytics.trackEventSimple("str_event_invite_gen_change", R.string.str_event_invite_gen_change, "1.0.0");
                break;
            case "8":
                Analytics.trackEventSimple("str_event_instruct_gen_change", R.string.str_event_instruct_gen_change, "1.0.0");
                break;
            case "9":
                Analytics.trackEventSimple("str_event_research_report_gen_change", R.string.str_event_research_report_gen_change, "1.0.0");
                break;
            case "10":
                Analytics.trackEventSimple("str_event_bms_gen_change_10", R.string.str_event_bms_gen_change_10, "1.0.0");
                break;
            case "11":
                Analytics.trackEventSimple("str_event_bms_gen_change_11", R.string.str_event_bms_gen_change_11, "1.0.0");
                break;
            case "12":
                Analytics.trackEventSimple("str_event_free_create_gen_change", R.string.str_event_free_create_gen_change, "1.0.0");
                break;

            case "13":
                Analytics.trackEventSimple("str_event_work_method_gen_change", R.string.str_event_work_method_gen_change, "1.0.0");
                break;
            default:
                break;
        }
    }

    /**
     * subTopic values "2" to "5" map to their labels; any other value, including empty or null,
     * gets the default label 发布类.
     */
    public final String typeLabel(String subTopic) {
        String text = StringUtils.isEmpty(subTopic) ? "" : subTopic;
        switch (text) {
            case "2":
                return "批转类";
            case "3":
                return "指示类";
            case "4":
                return "转发类";
            case "5":
                return "事务类";
            default:
                return "发布类";
        }
    }
}
