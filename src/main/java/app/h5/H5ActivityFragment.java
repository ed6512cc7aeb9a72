/*
 * Hosts a web page in an AgentWeb view inside a fragment and turns the page's script calls into
 * native actions. onCreate reads the url, title and flags from the arguments, and onViewCreated
 * then builds the toolbar and web view from them, so the arguments must be read before the views
 * are set up. Script calls arrive through the bridge object registered as JSHandler, move to the
 * main thread and are dispatched by a numeric type to a login check, an export download that opens
 * a preview, or a share dialog that sends text to WeChat. A login event, registered in
 * onActivityCreated and removed in onDestroy, reloads the page.
 */
package app.h5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.dialog.ShareDialog;
import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.exception.ApiException;
import app.net.MainThreadCallback;
import app.repo.CsspFileRepo;
import app.session.FileManager;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.CommonUtils;
import app.util.FileUtils2;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import h5.jsbridge.H5JsBridge;
import com.just.agentweb.AgentWeb;
import h5.delegate.JsCallDelegate;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

public class H5ActivityFragment extends BaseFragment {

    public WebView pageWebView;
    public H5JsBridge jsHandler;
    public AppToolBar toolBar;
    public ViewGroup container;
    public Bundle arguments;
    public boolean backToMain;
    public String previewUrl;
    public String typeExtra;
    public String title;
    public String url;
    public IWXAPI wxApi;

    /**
     * Bridge callback that forwards every page call to onH5JsCall and returns null each time, so
     * no call hands a value back to the script; results reach the page only through native side
     * effects.
     */
    public final JsCallDelegate jsCallback = new JsCallDelegate() {
        @Override
        public String handleCall(int callType, String callMsg) {
            onH5JsCall(callType, callMsg);
            return null;
        }
    };

    /**
     * Kept in a field so the same instance passed to EventEmitter.on in registerLoginListener can
     * be removed with off in onDestroy.
     */
    public final Consumer<Boolean> loginListener = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean b) {
            onLoginChanged(b);
        }
    };

    public final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onPageLoaded(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            onPageError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            logDebug("shouldInterceptRequest", url);
            // interceptRequest returns null in this class, so unless it is overridden every
            // request falls through to the default loading.
            if (!StringUtils.isEmpty(url)) {
                WebResourceResponse response = interceptRequest(url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }
    };

    private void onH5JsCall(int callType, String callMsg) {
        logDebug("onH5JSCallListener", callType + "", callMsg);
        // WebView delivers script-interface calls off the UI thread, so the call is posted to keep
        // the view and dialog work in handleJsCall on the main thread.
        runOnMainThread(() -> handleJsCall(callType, callMsg));
    }

    public final void handleJsCall(int callType, String callMsg) {
        // Call types other than 1000, 2000 and 2001 are ignored without any feedback to the page.
        switch (callType) {
            case 1000:
                // jump to a native page
                String type = JsonUtils.getString(callMsg, "type");
                // Only a type of "user" triggers the login check; any other jump target does
                // nothing.
                if (StringUtils.isNotEmpty(type) && "user".equals(type)) {
                    UserManager.getInstance().checkLoginThen(requireActivity(), null);
                }
                break;
            case 2000:
                // download an exported activity file
                downloadActivityFile(callMsg);
                break;
            case 2001:
                // copy text and share it
                handleCopyText(callMsg);
                break;
        }
    }

    @Override
    public String getPageName() {
        return "H5ActivityFragment";
    }

    public final void readArguments() {
        arguments = getArguments();
        // Without a bundle every field keeps its default, leaving url and title null; with a
        // bundle, a missing title becomes an empty string before the toolbar uses it.
        if (arguments == null) {
            return;
        }
        url = arguments.getString("url");
        previewUrl = arguments.getString("preview_url");
        typeExtra = arguments.getString("type_extra");
        // backToMain defaults to false, so the main screen is opened on exit only when the caller
        // asks for it.
        backToMain = arguments.getBoolean("back_main", false);
        title = arguments.getString("title");
        if (StringUtils.isEmpty(title)) {
            title = "";
        }
    }

    public final void initViews(View view) {
        toolBar = view.findViewById(R.id.tool_bar);
        // Depends on readArguments having run in onCreate; the title is set before the web view
        // exists.
        toolBar.setTitle(title);
        container = findContainer(view);

        setupToolBar();
        setupWebView(container);
    }

    public void setupToolBar() {
        toolBar.setOnFinishClickListener(() -> handleToolbarBack());
    }

    /**
     * Opens the main screen when backToMain is set and returns that same flag to the toolbar
     * listener.
     */
    private boolean handleToolbarBack() {
        exitIfBackToMain();
        return backToMain;
    }

    public ViewGroup findContainer(View view) {
        return view.findViewById(R.id.fl_activity);
    }

    public final void setupWebView(ViewGroup container) {
        // The AgentWeb instance starts loading url right away and is kept in resourceHolder so
        // onLoginComplete can reload it later.
        resourceHolder = createWebHelper(container);
        pageWebView = resourceHolder.getWebCreator().getWebView();

        // This static switch turns off remote debugging of web contents for all WebViews in the
        // app process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);
        // Routes the finish, error and request callbacks to onPageLoaded, onPageError and
        // interceptRequest.
        pageWebView.setWebViewClient(webViewClient);

        WebSettings settings = resourceHolder.getAgentWebSettings().getWebSettings();
        // With no cache every load, including the reload after login, is fetched from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式

        // Page scripts reach the native side under the name JSHandler; createJsHandler also stores
        // the bridge in jsHandler so onDestroyView can detach it.
        resourceHolder.getJsInterfaceHolder().addJavaObject("JSHandler", createJsHandler());
        webView = resourceHolder.getJsAccessEntrace();
    }

    @Override
    public boolean onBackPressedHandled() {
        // Web history is used up first; only when the page cannot go back does the fragment
        // optionally open the main screen and return false, leaving the back press to the default
        // handling.
        if (pageWebView != null && pageWebView.canGoBack()) {
            pageWebView.goBack();
            return true;
        }
        exitIfBackToMain();
        return false;
    }

    public final void exitIfBackToMain() {
        if (backToMain) {
            UserManager.startMainActivity(requireActivity());
        }
    }

    public void setupWebDefaults() {
        sendEmptyEvent();
        setStatusBarColorRes(R.color.font_color_siyuan2);
    }

    /**
     * Hook for serving a response in place of the network load; null means the request is not
     * replaced.
     */
    public WebResourceResponse interceptRequest(String url) {
        return null;
    }

    public void onPageError(WebView view, WebResourceRequest request, WebResourceError error) {
        releaseResources();
    }

    public void onPageLoaded(WebView view, String url) {
        // The toolbar and container are shown only once the page has finished loading.
        releaseResources();
        logDebug("pageFinished", url);
        showViews(toolBar, container);
    }

    public final AgentWeb.CommonBuilder createWebBuilder(ViewGroup container) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The web view is attached to fill the given container, built without the loading
        // indicator.
        return AgentWeb.with(this).setAgentWebParent(container, layoutParams).closeIndicator();
    }

    public final AgentWeb createWebHelper(ViewGroup container) {
        AgentWeb.CommonBuilder builder = createWebBuilder(container);
        return builder.createAgentWeb().ready().go(url);
    }

    public final void downloadActivityFile(String callMsg) {
        // Calls arriving after the fragment is no longer alive are dropped, since the later steps
        // need its context.
        if (!isFragmentAlive()) {
            return;
        }
        String activityId = JsonUtils.getString(callMsg, "activityId");
        String objectId = JsonUtils.getString(callMsg, "objectId");
        // Both ids are required; if either is missing the request ends without feedback.
        if (StringUtils.isEmpty(activityId) || StringUtils.isEmpty(objectId)) {
            return;
        }
        // The name is the last path segment with its extension removed; an objectId with no '.'
        // after the last '/' uses the whole segment.
        int nameStart = objectId.lastIndexOf("/") + 1;
        int nameEnd = objectId.lastIndexOf(".");
        // For objectId "a/b/report.xlsx", nameStart is 4 and nameEnd 10, giving "report", so the
        // file goes to export/<activityId>/report/report.xlsx; for "v1.2/report" the '.' lies
        // before nameStart 5, so the whole "report" is used.
        String objectName = objectId.substring(nameStart, nameEnd >= nameStart ? nameEnd : objectId.length());
        File exportDir = FileManager.getSubDir("activity", "export");
        File dir = FileManager.getSubDir("activity", "export" + File.separator + activityId + File.separator + objectName);
        File file = new File(dir, objectId.substring(objectId.lastIndexOf("/") + 1));
        // Both checks compare canonical paths, so ids whose '..' segments or separators would put
        // dir outside the export directory, or the file outside dir, end the request silently.
        if (!isInsideDir(exportDir, dir) || !isInsideDir(dir, file)) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }

        logDebug("downloadFile", "targetFile", file.getAbsolutePath());
        Intent previewIntent = new Intent(requireContext(), FilePreviewActivity.class);
        previewIntent.putExtra("title", "导出");

        // Any earlier copy is deleted so the download writes a fresh file.
        if (file.exists()) {
            file.delete();
        }
        String exportUrl = UrlBSConstant.CSSP_BUSINESS_ACTIVITY_DOWNLOAD + "?activityId=" + activityId + "&objectId=" + objectId;
        try {
            CsspFileRepo.downloadFileExt(file.getAbsolutePath(), exportUrl, true, new MainThreadCallback<BaseDto<Pair<String, String>>>() {
                @Override
                public void onStart() {
                    // Shows a downloading message when the transfer begins.
                    H5ActivityFragment.this.sendViewModelEvent(H5ActivityFragment.this.getStringSafe(R.string.str_download_ing));
                }

                @Override
                public void onProgressChanged(long read, long total, boolean done) {
                }

                @Override
                public void onSuccess(BaseDto<Pair<String, String>> stringBaseDto) {
                    if (stringBaseDto.isSuccess()) {
                        // first holds the local path the download was saved to and second the file
                        // name reported by the server.
                        String filePath = stringBaseDto.getData().first;
                        String fileName = stringBaseDto.getData().second;
                        // The server may hand back a name differing from the saved file's own
                        // name; only then is the file copied under that name before the preview
                        // opens.
                        String fileNameExt = filePath.substring(filePath.lastIndexOf('/') + 1);
                        // For example, a saved ".../report/report.xlsx" with server name "Q3
                        // report.xlsx" is copied to dir/Q3 report.xlsx and that copy is previewed;
                        // when the names match the saved file is previewed directly.
                        if (!TextUtils.equals(fileName, fileNameExt)) {
                            String path = dir + File.separator + fileName;
                            File target = new File(path);
                            // The server-supplied name is held to the same canonical-path rule, so
                            // one that would land outside dir fails the download.
                            if (!isInsideDir(dir, target)) {
                                showToast("下载失败");
                                return;
                            }
                            if (target.exists()) {
                                target.delete();
                            }
                            boolean ret = FileUtils2.copyPath(filePath, path);
                            // The completion toast appears before the copy result is checked; the
                            // preview opens only when copyPath returned true.
                            ToastUtils.showIconToast("下载完成", ToastUtils.ToastType.SUCCESS);
                            if (ret) {
                                previewIntent.putExtra("key_file_path", path);
                                ActivityTransitionUtils.startActivityWithAnimation(H5ActivityFragment.this.requireContext(), previewIntent);
                            }
                        } else {
                            ToastUtils.showIconToast("下载完成", ToastUtils.ToastType.SUCCESS);
                            previewIntent.putExtra("key_file_path", filePath);
                            ActivityTransitionUtils.startActivityWithAnimation(H5ActivityFragment.this.requireContext(), previewIntent);
                        }
                    } else {
                        showToast("下载失败");
                    }
                }

                @Override
                public boolean onError(ApiException e) {
                    showToast("下载失败");
                    return true;
                }

                @Override
                public void onCancel() {
                    // A cancelled download only releases resources; no toast or preview follows.
                    H5ActivityFragment.this.releaseResources();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * True only when f's canonical path lies strictly below base: the added trailing separator
     * keeps a sibling such as export2 from matching export, f equal to base fails, and any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File base, File f) {
        try {
            String basePath = base.getCanonicalPath();
            String path = f.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public void onLoginComplete() {
        if (resourceHolder != null) {
            // Reloads through the stored AgentWeb instance; before setupWebView has run nothing
            // happens.
            resourceHolder.getUrlLoader().reload();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here pairs with the off call in onDestroy, so the listener lives for the
        // fragment's whole lifetime.
        registerLoginListener();
    }

    public void registerLoginListener() {
        EventEmitter.instance.on("key_event_login_update", loginListener);
    }

    public final void handleCopyText(String callMsg) {
        String copyText = JsonUtils.getString(callMsg, "copyText");
        // Missing or empty copyText means no share dialog.
        if (StringUtils.isEmpty(copyText)) {
            return;
        }
        runOnMainThread(() -> onShareRequested(copyText));
    }

    private void onShareRequested(String cpText) {
        showShareDialog(cpText);
    }

    public final void showShareDialog(String cpText) {
        // The listener receives the label of the picked channel, which onShareChannelPicked
        // compares with the localized share strings.
        new ShareDialog(true).setListener(name -> {
            onShareChannelPicked(cpText, name);
        }).show(getChildFragmentManager(), "fragment_h5_share_tag");
    }

    private void onShareChannelPicked(String cpText, String name) {
        // Labels are compared with the current localized strings; a label matching none of them is
        // only logged.
        if (getStringSafe(R.string.str_share_wechat).equals(name)) {
            shareToWechat(cpText);
        } else if (getStringSafe(R.string.str_share_friend).equals(name)) {
            shareToFriend(cpText);
        } else if (getStringSafe(R.string.str_share_sina).equals(name)) {
            shareToSina(cpText);
        } else {
            logDebug(cpText);
        }
    }

    public final void shareToSina(String cpText) {

    }

    public final void shareToFriend(String cpText) {
        // buildWxMessage must run first: it creates wxApi, which the support check below reads,
        // and it returns null with a toast when WeChat is not installed.
        WXMediaMessage msg = buildWxMessage(getStringSafe(R.string.str_share_prev1),
                getStringSafe(R.string.str_share_prev2), cpText);
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        boolean support = wxSdkVersion >= 0x21020001;
        // When the installed app reports a support level below this fixed threshold, a toast is
        // shown and no request is sent.
        if (!support) {
            showToast(getStringSafe(R.string.str_no_wechat_friend));
            return;
        }
        if (msg == null) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildShareTransaction("sparkdoc");
        req.message = msg;
        // The timeline scene posts to the Moments feed, while shareToWechat uses the chat scene.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    public final String buildShareTransaction(String share) {
        return StringUtils.isNotEmpty(share) ? String.valueOf(System.currentTimeMillis()) : (share + System.currentTimeMillis());
    }

    public final void shareToWechat(String cpText) {
        WXMediaMessage msg = buildWxMessage(getStringSafe(R.string.str_share_prev1),
                getStringSafe(R.string.str_share_prev2), cpText);
        if (msg == null) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildShareTransaction("sparkdoc");
        req.message = msg;
        // The session scene sends the link to a chat picked inside WeChat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    public final WXMediaMessage buildWxMessage(String title, String description, String webUrl) {
        // A new API instance is created on each call and replaces wxApi, which both share methods
        // use afterwards.
        wxApi = WXAPIFactory.createWXAPI(requireContext(), null, false);
        boolean flag = wxApi.isWXAppInstalled();
        if (!flag) {
            showToast(getStringSafe(R.string.str_no_wechat));
            return null;
        }
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        WXWebpageObject object = new WXWebpageObject();
        // Callers pass the copied text here, so it travels as the page address of the shared link.
        object.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = title;
        msg.description = description;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        // The logo is scaled to 150 by 150 for the thumbnail, and the full-size bitmap is recycled
        // after scaling.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = CommonUtils.bitmapToBytes(thumbBmp, true);
        return msg;
    }

    private void onLoginChanged(Boolean status) {
        // Only a change to logged in reloads the page; a false value is ignored.
        if (status) {
            logDebug("user change ", "Anonymity -> login");
            onLoginComplete();
        }
    }

    public Object createJsHandler() {
        jsHandler = new H5JsBridge(jsCallback, requireActivity());
        return jsHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before readArguments, so it cannot rely on url, title or the other argument fields.
        setupWebDefaults();
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_h5_activity_view, container, false);
    }

    @Override
    public void onDestroy() {
        // Removes the exact listener instance added in registerLoginListener.
        EventEmitter.instance.off("key_event_login_update", loginListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches the activity from the bridge when the view goes away; nulling the field makes a
        // repeated call harmless.
        if (jsHandler != null) {
            jsHandler.clearActivity();
            jsHandler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
