/*
 * Shows a generated PPT in an AgentWeb WebView behind a loading dialog, and offers download or
 * regeneration. onActivityCreated either resumes a recorded generation through loadPptStatus or
 * starts one: subscribeProgress gets the points result, requestPptByOutline submits the outline,
 * and loadPptStatus reads the status, loads the first preview URL and records object id, fid and
 * safety chain. Page progress comes back from JavaScript through JsBridge into onJSCallListener. A
 * timeout runnable, rescheduled by page load, progress and status, ends the wait by revealing the
 * page and the download button, whose action depends on canDownload.
 */
package app.ppt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar2;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;
import com.iflytek.sparkdoc.core.constants.binder.MainBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsPPTContentBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.PPTByOutlineReqDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTByOutlineResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTOutlineDetailResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTOutlineResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTProgressRespDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTStatusResDto;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;

import app.editor.selection.BaseFragment;

import app.bridge.JsBridge;

import app.callback.StringPairCallback;

import app.repository.BaseRepository;

import app.dialog.CustomTipDialog;

import app.event.EventEmitter;

import java.io.File;
import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;

import app.dialog.LoadingDialog2;

import io.reactivex.disposables.Disposable;

import app.util.ActivityTransitionUtils;
import app.util.Analytics;

import app.util.JsonUtils;
import app.util.PrefsStore;
import app.util.DelayedClickListener;
import app.util.StringUtils;

import app.viewmodel.FsOptViewModel;
import app.viewmodel.PptViewModel;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;

import com.just.agentweb.AgentWeb;

public final class PptContentFragment extends BaseFragment {
    public static final Companion Companion = new Companion();

    /**
     * Taken from the latest status response and passed to every export download; starts null and
     * is replaced whenever a status reports a different value.
     */
    private String pptSafetyChain;

    @org.jetbrains.annotations.Nullable
    private FsOptViewModel fsOptViewModel;

    @org.jetbrains.annotations.Nullable
    private SparkViewModel sparkViewModel;

    @org.jetbrains.annotations.Nullable
    private UserViewModel userViewModel;

    @org.jetbrains.annotations.Nullable
    private PptViewModel pptViewModel;

    @org.jetbrains.annotations.Nullable
    private PrivacyTracker privacyTracker;

    /**
     * True when the fragment opened with a non-blank fid, meaning an existing document; it arms
     * the 60-second timeout after page load and, negated, marks a fresh generation in
     * loadPptStatus.
     */
    private boolean hasFid;

    /**
     * From the net_switch argument; sent as the search flag of the outline request only when
     * extraParams is present.
     */
    private boolean searchNet;

    @org.jetbrains.annotations.Nullable
    private String name;

    @org.jetbrains.annotations.Nullable
    private String fid;

    @org.jetbrains.annotations.Nullable
    private String templateId;

    /**
     * Saved to preferences so a re-created fragment can resume the same generation; set to null
     * once a fresh PPT reaches done.
     */
    @org.jetbrains.annotations.Nullable
    private String recordId;

    @org.jetbrains.annotations.Nullable
    private ExtraParams extraParams;

    /**
     * Taken from ParamsPPTContentBinder in onCreate; its title overrides name, and the whole
     * object goes into the outline request.
     */
    @org.jetbrains.annotations.Nullable
    private PPTOutlineResDto outline;

    @org.jetbrains.annotations.Nullable
    private Disposable firstDisposable;

    @org.jetbrains.annotations.Nullable
    private Disposable secondDisposable;

    /**
     * True makes the download button export; false makes it restart generation. Set from the
     * points result and from the outline request outcome.
     */
    private boolean canDownload = true;

    /**
     * Empty until the first non-empty preview URL arrives; once set it stops the page-count status
     * updates and any second loadUrl.
     */
    @org.jetbrains.annotations.NotNull
    private String previewUrl = "";

    @org.jetbrains.annotations.Nullable
    private WebView contentWebView;

    @org.jetbrains.annotations.Nullable
    private View downloadView;

    @org.jetbrains.annotations.Nullable
    private CustomWeightTextView downloadTextView;

    @org.jetbrains.annotations.Nullable
    private ViewGroup containerView;

    @org.jetbrains.annotations.Nullable
    private LoadingDialog2 progressDialog;

    /**
     * Object id of the finished PPT, taken from a done status and needed by exportPpt.
     */
    @org.jetbrains.annotations.Nullable
    private String pptObjectId;

    @org.jetbrains.annotations.Nullable
    private CustomTipDialog unsupportedDialog;

    @org.jetbrains.annotations.Nullable
    private CustomTipDialog failureDialog;
    /**
     * Last render percentage reported by JavaScript; once it is 100 or more, later reports are
     * ignored.
     */
    private int progress;

    @org.jetbrains.annotations.NotNull
    private final WebChromeClient chromeClient = new WebChromeClient() {
        // A console message containing Uncaught SyntaxError swaps the loading wait for the
        // unsupported-preview dialog; a null message is logged as null and passed on.
        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            String text = message != null ? message.message() : null;
            PptContentFragment.this.logDebug("onConsoleMessage", text);
            if (text != null && text.contains("Uncaught SyntaxError")) {
                PptContentFragment.this.showUnsupportedPreviewDialog();
            }
            return super.onConsoleMessage(message);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @org.jetbrains.annotations.NotNull
    private final WebViewClient webViewClient = new WebViewClient() {
        // Every finished page load arms the timeout, but scheduleTimeout only does so for an
        // existing document; a fresh generation gets its 120-second timeout from loadPptStatus
        // instead.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            PptContentFragment.this.scheduleTimeout();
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
     * JsBridge hands each JavaScript call's type and data to onJSCallListener through this
     * callback.
     */
    @org.jetbrains.annotations.NotNull
    private final StringPairCallback jsHandler = (type, data) -> this.onJSCallListener(type, data);

    /**
     * Only logs connectivity changes; registered in onStart and removed in onStop.
     */
    @org.jetbrains.annotations.NotNull
    private final com.blankj.utilcode.util.NetworkUtils.OnNetworkStatusChangedListener networkListener =
            new NetworkUtils.OnNetworkStatusChangedListener() {
                @Override
                public void onConnected(NetworkUtils.NetworkType networkType) {
                    PptContentFragment.this.logDebug("onConnected", "" + networkType);
                }

                @Override
                public void onDisconnected() {
                    PptContentFragment.this.logDebug("onDisconnected");
                }
            };

    @org.jetbrains.annotations.NotNull
    private final View.OnClickListener clickListener = view -> this.onDownloadClick(view);

    /**
     * Kept in a field so the same instance can be both posted by postTimeout and cancelled by
     * removeTimeout.
     */
    @org.jetbrains.annotations.NotNull
    private final Runnable timeoutRunnable = () -> this.onTimeout();

    /**
     * Ends the waiting state: hides the loading dialog, makes the WebView container visible and
     * shows the download button with the label chosen by canDownload.
     */
    private final void onTimeout() {
        this.dismissProgressDialog();
        this.setContainerVisibility(true);
        this.showDownloadView();
    }

    private final void dismissProgressDialog() {
        LoadingDialog2 dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Starts the export download and, when the file arrives, opens it in FilePreviewActivity; a
     * null file only shows a failure toast. Null object id, name and fid are sent as empty
     * strings. finish is true from the unsupported-preview dialog, so the host activity closes
     * after the preview opens, and false from the save-failed dialog and the download button.
     */
    private final void exportPpt(boolean finish) {
        this.sendViewModelEvent(this.getStringSafe(R.string.str_download_ing));
        PptViewModel viewModel = this.pptViewModel;
        if (viewModel != null) {
            String objectId = this.pptObjectId;
            String fileName = this.name;
            String fileId = this.fid;
            LiveData data = viewModel.downloadExportFile(objectId == null ? "" : objectId, fileName == null ? "" : fileName,
                    fileId != null ? fileId : "", this.pptSafetyChain);
            if (data != null) {
                // releaseResources runs before the activity check, so it happens even when no
                // activity is attached by the time the result comes back.
                data.observe(this.getViewLifecycleOwner(), value -> {
                    File file = (File) value;
                    PptContentFragment.this.releaseResources();
                    final Activity activity = PptContentFragment.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    if (file != null) {
                        String absolutePath = file.getAbsolutePath();
                        PptContentFragment.this.logDebug("downloadPPT", "file:" + absolutePath);

                        Intent intent = new Intent(activity, FilePreviewActivity.class);
                        intent.putExtra("key_file_path", absolutePath);
                        intent.putExtra("title", "导出");
                        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
                    } else {
                        PptContentFragment.this.showToast("下载失败，请稍后");
                    }

                    if (finish) {
                        activity.finish();
                    }
                });
            }
        }
    }

    /**
     * Closes the host activity; isHints adds a failure toast first, which happens only when the
     * status response is null.
     */
    private final void finishFragment(boolean isHints) {
        if (isHints) {
            this.showToast("内容获取失败，请重试");
        }

        Activity activity = this.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public String getPageName() {
        return "PPTContentFragment";
    }

    /**
     * Records the back press in MainBinder, closes the activity and returns true to mark the press
     * as handled.
     */
    @Override
    public boolean onBackPressedHandled() {
        MainBinder.getInstance().setBackPressed(true);
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.finish();
        }
        return true;
    }

    /**
     * The label follows canDownload: the download text when true, the regenerate text when false.
     */
    private final void showDownloadView() {
        this.showViews(this.downloadView);
        CustomWeightTextView textView = this.downloadTextView;
        if (textView != null) {
            textView.setText(this.canDownload ? "下载PPT" : "重新生成PPT");
        }
    }

    /**
     * Only existing documents get the 60-second wait after page load; fresh generations rely on
     * the 120-second timeout from loadPptStatus and on progress reaching 100.
     */
    private final void scheduleTimeout() {
        if (this.hasFid) {
            this.postTimeout(60000L);
        }
    }

    private final void postTimeout(long delay) {
        this.postDelayed(this.timeoutRunnable, delay);
    }

    private final void removeTimeout() {
        this.cancelCallbacks(this.timeoutRunnable);
    }

    /**
     * Sends the stored outline, template and record id for generation; task, search flag and file
     * object id are added only when extraParams exists. On success canDownload becomes true and
     * status loading starts; on failure the message is toasted, then code 400014 leads to
     * showVipRestricted and any other code closes the activity.
     */
    private final void requestPptByOutline() {
        PPTByOutlineReqDto reqDto = new PPTByOutlineReqDto();
        reqDto.setRecordId(this.recordId);
        if (this.extraParams != null) {
            reqDto.setRequire(this.extraParams.task);
            reqDto.setSearch(this.searchNet);
            reqDto.setFileObjectId(this.extraParams.objectId);
        }

        reqDto.setOutlineResp(this.outline);
        reqDto.setTemplateId(this.templateId);
        PptViewModel viewModel = this.pptViewModel;
        if (viewModel != null) {
            LiveData data = viewModel.fetchPptByOutline(reqDto);
            if (data != null) {
                data.observe(this.getViewLifecycleOwner(), value -> {
                    BaseDto<PPTByOutlineResDto> result = (BaseDto<PPTByOutlineResDto>) value;
                    boolean success = result.isSuccess();
                    PptContentFragment.this.canDownload = success;
                    if (success) {
                        PptContentFragment.this.loadPptStatus();
                    } else {
                        PptContentFragment.this.showToast(result.getMessage());
                        if (result.getCode() == 400014) {
                            PptContentFragment.this.showVipRestricted();
                        } else {
                            PptContentFragment.this.finishFragment(false);
                        }
                    }
                });
            }
        }
    }

    private final void setClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(DelayedClickListener.wrap(this.clickListener));
            }
        }
    }

    /**
     * Builds the AgentWeb view inside the container, exposes the bridge to page JavaScript under
     * the name JSHandler, and installs this fragment's clients on the underlying WebView. Cache
     * mode 1 is WebSettings.LOAD_CACHE_ELSE_NETWORK.
     */
    private final void initWebView(ViewGroup container) {
        this.resourceHolder = this.createPptView(container);
        // This static call applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);

        AgentWeb holder = this.resourceHolder;
        if (holder != null) {
            this.contentWebView = holder.getWebCreator().getWebView();
            holder.getAgentWebSettings().getWebSettings().setCacheMode(1);
            holder.getJsInterfaceHolder().addJavaObject("JSHandler", this.createJsHandler());
            // Keeps AgentWeb's JavaScript entry in the inherited webView field.
            this.webView = holder.getJsAccessEntrace();
        }

        WebView pageView = this.contentWebView;
        if (pageView != null) {
            // Set after AgentWeb has built the view, replacing whatever clients were set before,
            // so page-finished and console events reach this fragment.
            pageView.setWebViewClient(this.webViewClient);
            pageView.setWebChromeClient(this.chromeClient);
        }
    }

    /**
     * 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden container keeps its layout space
     * while the page loads.
     */
    private final void setContainerVisibility(boolean visible) {
        View container = this.containerView;
        if (container != null) {
            container.setVisibility(visible ? 0 : 4);
        }
    }

    /**
     * A new LoadingDialog2 is created on each call and replaces the stored reference, so
     * dismissProgressDialog reaches only the latest one; with no activity nothing is shown.
     */
    private final void showDownloadDialog() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        LoadingDialog2 dialog = new LoadingDialog2(activity);
        this.progressDialog = dialog;
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private final void disposeFirstSubscription() {
        BaseRepository.dispose(this.firstDisposable);
    }

    private final void disposeSecondSubscription() {
        BaseRepository.dispose(this.secondDisposable);
    }

    /**
     * The preferences flag holds the record id of the last started generation. If it is set and
     * this fragment has no record id or the same one, only the status is loaded; otherwise the
     * current record id is saved and a new generation starts. Example: saved r1 with argument r1
     * loads status only; saved r1 with argument r2 saves r2 and starts generating.
     */
    @Override
    public void onActivityCreated(@org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String savedRecordId = PrefsStore.getDefault().getString("key_sp_ppt_cerate_ppt_flag");
        if (savedRecordId != null) {
            String currentRecordId = this.recordId;
            if (currentRecordId == null || Intrinsics.areEqual(savedRecordId, currentRecordId)) {
                this.postTipMessage("PPT加载中...");
                this.loadPptStatus();
                return;
            }
        }

        PrefsStore.getDefault().putString("key_sp_ppt_cerate_ppt_flag", this.recordId);
        this.startPptGeneration();
    }

    /**
     * Reacts to the points result: a positive code submits the outline, zero toasts the message
     * and shows the VIP restriction with canDownload false so the button offers regeneration, and
     * a negative code toasts the message and closes the activity.
     */
    private final void startPptGeneration() {
        this.postTipMessage("PPT正在生成中...");
        this.subscribeProgress(pair -> {
            int code = ((Number) pair.first).intValue();
            String message = pair.second;
            if (code > 0) {
                PptContentFragment.this.canDownload = true;
                PptContentFragment.this.requestPptByOutline();
            } else if (code == 0) {
                PptContentFragment.this.showToast(message);
                PptContentFragment.this.canDownload = false;
                PptContentFragment.this.showVipRestricted();
            } else {
                PptContentFragment.this.showToast(message);
                PptContentFragment.this.finishFragment(false);
            }
        });
    }

    /**
     * Attaches AgentWeb to the container with match-parent params; a null container throws from
     * checkNotNull.
     */
    private final AgentWeb.CommonBuilder createCloseIndicator(ViewGroup container) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        AgentWeb.AgentBuilder builder = AgentWeb.with(this);
        Intrinsics.checkNotNull(container);
        return builder.setAgentWebParent(container, params).closeIndicator();
    }

    /**
     * Loads previewUrl, which is still empty when called from onViewCreated; the real preview is
     * loaded later by loadPptStatus.
     */
    private final AgentWeb createPptView(ViewGroup container) {
        return this.createCloseIndicator(container).createAgentWeb().ready().go(this.previewUrl);
    }

    private final JsBridge createJsHandler() {
        return new JsBridge(this.jsHandler);
    }

    /**
     * Reads arguments and the shared binder params before any view exists, so the flow started in
     * onActivityCreated sees them. hasFid is derived here, so a blank fid marks a fresh
     * generation. An outline title, when present, replaces the name argument and becomes the
     * toolbar title if the host is NoteDocActivity_.
     */
    @Override
    public void onCreate(@org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStatusBarColorRes(R.color.white);
        this.sparkViewModel = this.createViewModelProvider().get(SparkViewModel.class);
        this.fsOptViewModel = this.createViewModelProvider().get(FsOptViewModel.class);
        this.userViewModel = this.createViewModelProvider().get(UserViewModel.class);
        this.pptViewModel = this.createViewModelProvider().get(PptViewModel.class);
        this.privacyTracker = this.createViewModelProvider().get(PrivacyTracker.class);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.searchNet = arguments.getBoolean("net_switch");
            this.recordId = arguments.getString("record_id");
            this.fid = arguments.getString("fid");
            this.hasFid = StringUtils.isNotBlank(this.fid);
            this.name = arguments.getString("name");
            this.templateId = arguments.getString("template_id");
        }

        ParamsPPTContentBinder binder = ParamsPPTContentBinder.getInstance();
        this.extraParams = binder.getExtraParams();
        this.outline = binder.getOutline();
        PPTOutlineDetailResDto outlineDetail = this.outline != null ? this.outline.getOutline() : null;
        String title = outlineDetail != null ? outlineDetail.getTitle() : null;
        if (StringUtils.isNotBlank(title)) {
            this.name = title;
            FragmentActivity activity = this.getActivity();
            if (activity instanceof NoteDocActivity_) {
                AppToolBar2 toolBar = ((NoteDocActivity_) activity).toolBar;
                if (toolBar != null) {
                    toolBar.setTitle(title == null ? "" : title);
                }
            }
        }

        Object[] logArgs = new Object[2];
        logArgs[0] = "onCreate";
        logArgs[1] = "mRecordId:" + this.recordId + ", mTemplateId:" + this.templateId + ", mExtraParams:" + this.extraParams + ", mPPTOutlineResDto:" + this.outline + ",searchNetBo:" + this.searchNet;
        logDebug(logArgs);
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public View onCreateView(@org.jetbrains.annotations.NotNull LayoutInflater inflater, @org.jetbrains.annotations.Nullable ViewGroup container, @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ppt_content_view, container, false);
    }

    /**
     * The loading dialog is created before onActivityCreated posts tip and status text, which
     * would otherwise be dropped. The download button starts hidden and the container invisible
     * until onTimeout, a VIP restriction or a build failure changes them.
     */
    @Override
    public void onViewCreated(View view, @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.downloadView = view.findViewById(R.id.csvg_ppt_content_download_view);
        this.downloadTextView = (CustomWeightTextView) view.findViewById(R.id.cwtv_download_ppt);
        this.setClickListeners(this.downloadView);
        this.hideViews(this.downloadView);
        this.showDownloadDialog();
        this.containerView = (ViewGroup) view.findViewById(R.id.fl_ppt_content_web_container);
        this.initWebView(this.containerView);
        this.setContainerVisibility(false);
    }

    @Override
    public void onDestroy() {
        // Clearing the singleton binder params keeps a later fragment from reusing this outline;
        // open dialogs are dismissed before the base teardown.
        this.disposeFirstSubscription();
        this.disposeSecondSubscription();
        ParamsPPTContentBinder.getInstance().clearParams();
        this.dismissProgressDialog();
        CustomTipDialog unsupported = this.unsupportedDialog;
        if (unsupported != null) {
            unsupported.dismiss();
        }

        CustomTipDialog failure = this.failureDialog;
        if (failure != null) {
            failure.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Network logging is active only between onStart and onStop.
        NetworkUtils.registerNetworkStatusChangedListener(this.networkListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkUtils.unregisterNetworkStatusChangedListener(this.networkListener);
    }

    /**
     * Sets the dialog's status line on the main thread; with no dialog the text is dropped.
     * Carries the done/total page count.
     */
    private final void postStatusMessage(String status) {
        this.runOnMainThread(() -> {
            LoadingDialog2 dialog = PptContentFragment.this.progressDialog;
            if (dialog != null) {
                dialog.setStatus(status);
            }
        });
    }

    /**
     * Same as postStatusMessage, but for the dialog's tip text.
     */
    private final void postTipMessage(String tip) {
        this.runOnMainThread(() -> {
            LoadingDialog2 dialog = PptContentFragment.this.progressDialog;
            if (dialog != null) {
                dialog.setTipText(tip);
            }
        });
    }

    /**
     * Once the page reports 100 or more, the pending timeout is replaced by one 100 ms away, so
     * the wait ends almost at once. Example: 40 is stored; then 100 cancels the 60- or 120-second
     * timeout and posts 100 ms; a later 100 returns at the first check.
     */
    private final void updateProgress(int value) {
        if (this.progress >= 100) {
            return;
        }
        this.progress = value;
        if (value >= 100) {
            this.removeTimeout();
            this.postTimeout(100L);
        }
    }

    /**
     * Any visible earlier failure dialog is closed first; the new one offers download, which
     * exports without finishing, or cancel, which closes the activity.
     */
    private final void showSaveFailedDialog() {
        Dialog previous = this.failureDialog;
        if (previous != null && previous.isShowing()) {
            Dialog shown = this.failureDialog;
            if (shown != null) {
                shown.dismiss();
            }
        }

        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        CustomTipDialog dialog = new CustomTipDialog(activity, 0, 2, null);
        this.failureDialog = dialog;
        dialog.show();
        dialog.setContentAligned("保存至“文稿”失败，离开页面后无法再次进入查看，请尽快下载到本地。", true);
        dialog.setTitle("提示");
        dialog.setSureText("下载");
        dialog.setCancelTextRes(R.string.cancel);
        dialog.setSureListener(() -> PptContentFragment.this.exportPpt(false));
        dialog.setCancelListener(() -> activity.finish());
    }

    /**
     * Observes the points LiveData with the view lifecycle and adapts the consumer through
     * ConsumerCallback; a null consumer turns each result into a no-op, which loadPptStatus relies
     * on.
     */
    private final void subscribeProgress(Consumer<Pair<Integer, String>> consumer) {
        SparkViewModel viewModel = this.sparkViewModel;
        if (viewModel != null) {
            LiveData data = viewModel.fetchSparkPoints();
            if (data != null) {
                ConsumerCallback callback = new ConsumerCallback(consumer);
                data.observe(this.getViewLifecycleOwner(), value -> callback.invoke((Pair<Integer, String>) value));
            }
        }
    }

    /**
     * Only pdf-progress calls act, passing the integer progress field of the JSON data to
     * updateProgress; every other type is only logged.
     */
    private final void onJSCallListener(String type, String data) {
        logDebug("onJSCallListener", type + "  " + data);
        if (Intrinsics.areEqual(type, "pdf-progress")) {
            this.updateProgress(JsonUtils.getInt(data, "progress"));
        } else {
            Intrinsics.areEqual(type, "else");
        }
    }

    /**
     * With canDownload the file is exported and the activity stays open; otherwise the button is
     * hidden, a new loading dialog is shown and generation restarts from the points check.
     */
    private final void onDownloadClick(View view) {
        if (view.getId() == R.id.csvg_ppt_content_download_view) {
            if (this.canDownload) {
                this.exportPpt(false);
            } else {
                this.hideViews(this.downloadView);
                this.showDownloadDialog();
                this.startPptGeneration();
            }
        }
    }

    /**
     * Stops waiting and leaves the download button visible with its canDownload label, then opens
     * the commodity tag and records an analytics event.
     */
    private final void showVipRestricted() {
        this.dismissProgressDialog();
        this.showDownloadView();
        this.openSparkCommodityTag();
        String configId = "str_event_vip_enter_ppt_restricted";
        Analytics.trackEventSimple(configId, R.string.str_event_vip_enter_ppt_restricted, "1.0.0");
    }

    /**
     * Returns early while an earlier dialog is showing, since console errors can repeat. The
     * timeout is cancelled so onTimeout cannot show the download button behind the dialog.
     * Download exports and then closes the activity; cancel closes it at once.
     */
    private final void showUnsupportedPreviewDialog() {
        Dialog shown = this.unsupportedDialog;
        if (shown != null && shown.isShowing()) {
            return;
        }

        this.removeTimeout();
        this.dismissProgressDialog();
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        CustomTipDialog dialog = new CustomTipDialog(activity, 0, 2, null);
        this.unsupportedDialog = dialog;
        dialog.show();
        dialog.setContentAligned("该机型不支持PPT预览，请下载后查看", true);
        dialog.setTitle("提示");
        dialog.setSureText("下载");
        dialog.setCancelTextRes(R.string.cancel);
        dialog.setSureListener(() -> PptContentFragment.this.exportPpt(true));
        dialog.setCancelListener(() -> activity.finish());
    }

    /**
     * Requests status by record id and fid and handles each emitted response within the view
     * lifecycle. A null response closes the activity with a toast. For a fresh generation, page
     * counts update the dialog until a preview URL is known, and a done status stores the new fid,
     * emits the done and refresh-list events and clears recordId.
     */
    private final void loadPptStatus() {
        PptViewModel viewModel = this.pptViewModel;
        if (viewModel != null) {
            LiveData data = viewModel.getPptStatus(this.recordId, this.fid);
            if (data != null) {
                data.observe(this.getViewLifecycleOwner(), value -> {
                    PPTStatusResDto resDto = (PPTStatusResDto) value;
                    if (resDto == null) {
                        PptContentFragment.this.finishFragment(true);
                        return;
                    }
                    // Only done and build_failed are distinguished; any other status string is
                    // handled as still in progress.
                    boolean isDone = Intrinsics.areEqual(resDto.getPptStatus(), "done");
                    boolean isFail = Intrinsics.areEqual(resDto.getPptStatus(), "build_failed");
                    // A fresh generation rather than opening an existing document
                    boolean isNewPpt = !PptContentFragment.this.hasFid;
                    PPTProgressRespDto progressRespDto = resDto.getPptProgressRespDto();
                    if (progressRespDto != null) {
                        int donePages = progressRespDto.getDonePages();
                        int totalPages = progressRespDto.getTotalPages();
                        PptContentFragment.this.logDebug("getPPTStatus", "donePages: " + donePages + ", totalPages: " + totalPages);
                        // Example: donePages 3 and totalPages 10 show （3/10） while previewUrl is
                        // still empty.
                        if (isNewPpt && PptContentFragment.this.previewUrl.length() == 0) {
                            PptContentFragment.this.postStatusMessage("（" + donePages + "/" + totalPages + "）");
                        }
                    }

                    if (isDone) {
                        String newFid = resDto.getFid();
                        // Stored on done for existing documents as well as fresh ones, since
                        // export needs it.
                        PptContentFragment.this.pptObjectId = resDto.getPptObjectId();
                        if (isNewPpt) {
                            // Refetches points with no consumer, so the result is not acted on.
                            PptContentFragment.this.subscribeProgress(null);
                            PptContentFragment.this.fid = newFid;
                            EventEmitter.instance.emit("key_event_ppt_gen_done", Boolean.TRUE);
                            EventEmitter.instance.emit("key_event_refresh_list", Boolean.TRUE);
                            // Later status requests from this fragment go out with a null record
                            // id and the new fid.
                            PptContentFragment.this.recordId = null;
                        }
                    }

                    // Adopts a changed safety chain, including a change to null, for the next
                    // export.
                    if (!Intrinsics.areEqual(PptContentFragment.this.pptSafetyChain, resDto.getPptSafetyChain())) {
                        PptContentFragment.this.pptSafetyChain = resDto.getPptSafetyChain();
                    }

                    // On build_failed no preview is loaded; the loading dialog gives way to the
                    // visible container and the save-failed dialog.
                    if (isFail) {
                        PptContentFragment.this.dismissProgressDialog();
                        PptContentFragment.this.setContainerVisibility(true);
                        PptContentFragment.this.showSaveFailedDialog();
                    } else {
                        String newPreviewUrl = resDto.getPptPreviewUrl();
                        // Only the first non-empty preview URL is loaded; later URLs are ignored
                        // once previewUrl is set.
                        if (newPreviewUrl != null && newPreviewUrl.length() != 0
                                && PptContentFragment.this.previewUrl.length() == 0) {
                            Intrinsics.checkNotNull(newPreviewUrl);
                            PptContentFragment.this.previewUrl = newPreviewUrl;
                            WebView pageView = PptContentFragment.this.contentWebView;
                            if (pageView != null) {
                                pageView.loadUrl(PptContentFragment.this.previewUrl);
                            }

                            // A fresh generation still has to render, so the tip changes, the page
                            // count is cleared and a 120-second timeout is posted; existing
                            // documents use the 60-second one from onPageFinished.
                            if (isNewPpt) {
                                PptContentFragment.this.postTipMessage("我们需要一点时间打磨PPT，请耐心等候~");
                                PptContentFragment.this.postStatusMessage("");
                                PptContentFragment.this.postTimeout(120000L);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Has no members; the private constructor leaves the static Companion field as the only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
