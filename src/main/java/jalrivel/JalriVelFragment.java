/*
 * Hosts the spark sign-in web page in an AgentWeb container and links it to native sharing through
 * the WeChat SDK. Page messages reach dispatchJsCall through H5JsBridge, which moves the work to
 * the main thread; handleJsCall then routes it by code. Share values are parsed into share or
 * invite choosers, and the user's pick builds and sends a WeChat message. Sign data and point
 * refreshes come from SparkViewModel LiveData, observed with the view lifecycle owner.
 * shareStatus, shareType and shareSuccessPending carry state between parsing, the WeChat response
 * listener and the delayed check in onResume.
 */
package jalrivel;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.constants.dto.resp.InviteCodeDto;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.editor.selection.BaseFragment;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.dialog.CustomTipDialog;
import app.dialog.ShareDialog;
import app.event.EventEmitter;
import h5.jsbridge.H5JsBridge;
import h5.delegate.JsCallDelegate;
import app.net.HttpClient;
import app.session.UserManager;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.FileUtils3;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kotlin.text.StringsKt;
import kotlin.text.StringsKt;

import com.bumptech.glide.load.engine.GlideException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.Unit;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.just.agentweb.AgentWeb;

public final class JalriVelFragment extends BaseFragment {
    /**
     * The single factory instance used by newInstance.
     */
    public static final Factory FACTORY = new Factory(null);

    /**
     * Read from the spark_extra argument in onCreate. Only the value "sign" makes
     * observeSignUpdates watch the daily sign data.
     */
    public String sparkType;

    /**
     * GIF overlay that loadAnimateIcon shows and that is hidden again when its single loop ends.
     */
    public ImageView animateImage;

    public SparkViewModel signViewModel;
    public UserViewModel inviteViewModel;

    public AppToolBar toolBar;

    public ViewGroup container;
    public WebView pageWebView;
    public H5JsBridge jsHandler;
    /**
     * Set by page code 7017. The next observeSignUpdates call with the sign type consumes it and
     * then clears it.
     */
    public boolean needSignAnimation;

    public final String baseUrl = UrlBSHost.URL_HOST;

    /**
     * The millisecond value in the query is taken once, when the fragment is built, so each
     * fragment instance requests a URL that differs in that parameter.
     */
    public final String signUrl = baseUrl + "/pages/spark-sign-work-mobile/index.html?random=" + System.currentTimeMillis();
    public String currentUrl = "";
    /**
     * Copies each page title into the toolbar. Until onViewCreated binds the toolbar, the field is
     * null and the title is dropped.
     */
    public final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(title, "title");
            super.onReceivedTitle(view, title);
            AppToolBar bar = getToolBar(JalriVelFragment.this);
            if (bar != null) {
                bar.setTitle(title);
            }

        }
    };
    public final WebViewClient viewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(url, "url");
            super.onPageFinished(view, url);
            JalriVelFragment.this.logPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(request, "request");
            Intrinsics.checkNotNullParameter(error, "error");
            super.onReceivedError(view, request, error);
            // Every reported load error leads to reloadPage(true), including errors for
            // subresources, because this callback is not limited to the main frame.
            JalriVelFragment.this.reportWebError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(request, "request1");
            String url = request.getUrl().toString();
            Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
            JalriVelFragment.this.logDebug("shouldInterceptRequest", url);
            if (!StringUtils.isBlank(url)) {
                // Blank URLs skip the prefetch. For all other URLs the side request is started and
                // the request still falls through to super below.
                WebResourceResponse response = JalriVelFragment.this.prefetchIndexHtml(url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * Replaced on every buildWechatMessage call. The send methods read it right after that call
     * returns a message.
     */
    public IWXAPI wxApi;
    /**
     * Handed to H5JsBridge. dispatchJsCall posts the work to the main thread and returns null at
     * once.
     */
    public final JsCallDelegate jsCallback = (code, data) -> dispatchJsCall(this, code, data);
    public int shareStatus;
    /**
     * Starts at -1, so a WeChat response that arrives before any share value is parsed matches no
     * toast case in onWxResponse.
     */
    public int shareType = -1;
    /**
     * Set only after a send from sendToWechatFriend or sendToWechatTimeline. It is cleared by a
     * failed WeChat response or once the success tip is shown.
     */
    public boolean shareSuccessPending;

    /**
     * Posted with a 10 s delay in onCreate. Page code 7000 cancels it; if that code never arrives,
     * releaseResources runs.
     */
    public Runnable loadTimeoutAction = () -> releaseResourcesOf(this);

    /**
     * Registered in onActivityCreated and removed in onDestroy under the same key. Removal needs
     * this same listener object, which is why it is a final field.
     */
    public final Consumer<BaseResp> wxRespListener = resp -> onWxResponse(this, resp);

    /**
     * Handles only responses whose type is 2. errCode 0 changes nothing for either share type. Any
     * other code clears shareSuccessPending, so the delayed onResume check shows no tip, and posts
     * a failure toast chosen by shareType 0 or 1. Other shareType values, such as the initial -1,
     * get no toast.
     */
    public static final void onWxResponse(JalriVelFragment owner, BaseResp resp) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(resp, "resp");
        if (resp.getType() == 2) {
            if (resp.errCode == 0) {
                switch (owner.shareType) {
                    case 0:
                        break;
                    case 1:
                        break;
                }
            } else {
                owner.shareSuccessPending = false;
                switch (owner.shareType) {
                    case 0:
                        ToastUtils.postCenter("分享失败");
                        break;
                    case 1:
                        ToastUtils.postCenter("邀请失败");
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "JalriVelFragment";
    }

    /**
     * Logs the error, then releases resources and observes the sign data again through
     * reloadPage(true).
     */
    public final void reportWebError(WebView view, WebResourceRequest request, WebResourceError error) {
        logDebug("receivedError", "view: " + view + ", request: " + request + ", error: " + error);
        reloadPage(true);
    }

    public final void applyDefaultStyle() {
        setStatusBarColorRes(R.color.font_color_siyuan8);
    }

    /**
     * This and the static forwarders below let lambdas and helper classes, such as
     * RefreshTickSubscriber and the GIF animation callback, reach instance members. At most they
     * add a null check.
     */
    public static final void releaseResourcesOf(JalriVelFragment owner) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.releaseResources();
    }

    public static final void postDelayedOf(JalriVelFragment owner, Runnable action, long delayMillis) {
        owner.postDelayed(action, delayMillis);
    }

    public static final void shareLinkOf(JalriVelFragment owner, String inviteCode, String title, String route, String content) {
        owner.showShareChooser(inviteCode, title, route, content);
    }

    public static final void shareInviteCodeOf(JalriVelFragment owner, String inviteCode, String title, String route, String content) {
        owner.showInviteChooser(inviteCode, title, route, content);
    }

    public static final void requestSignRefreshOf(JalriVelFragment owner) {
        owner.requestSignRefresh();
    }

    public static final void loadAnimateIconOf(JalriVelFragment owner) {
        owner.loadAnimateIcon();
    }

    public static final void reportShareStatusOf(JalriVelFragment owner) {
        owner.reportCurrentStatus();
    }

    public static final void hideViewsOf(JalriVelFragment owner, View... views) {
        owner.hideViews(views);
    }

    public static final ImageView getAnimateImage(JalriVelFragment owner) {
        return owner.animateImage;
    }

    public static final void logVarargs(JalriVelFragment owner, Object... messages) {
        owner.logDebug(messages);
    }

    public static final AppToolBar getToolBar(JalriVelFragment owner) {
        return owner.toolBar;
    }

    /**
     * These four adapters connect LiveData observer lambdas to Function1 objects. Each throws if
     * the callback is null and passes the emitted value through unchanged.
     */
    public static final void invokeShareObserver(Function1 callback, Object dto) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(dto);
    }

    public static final void invokeInviteObserver(Function1 callback, Object dto) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(dto);
    }

    public static final void invokeSignObserver(Function1 callback, Object signDto) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(signDto);
    }

    public static final void invokeStatusObserver(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    /**
     * Returns null to the bridge immediately. The call is handled later on the main thread, so no
     * result can go back to the page from here.
     */
    public static final String dispatchJsCall(JalriVelFragment owner, int code, String data) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.runOnMainThread(() -> handleJsCallOf(owner, code, data));
        return null;
    }

    public static final void handleJsCallOf(JalriVelFragment owner, int code, String data) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.handleJsCall(code, data);
    }

    @Override
    public boolean onBackPressedHandled() {
        // Back is consumed only when a web holder exists and its back() reports true; before
        // setupWebView has run, back is never consumed.
        AgentWeb holder = this.resourceHolder;
        return holder != null && holder.back();
    }

    public final void processShareValue(final String shareValue) {
        Map params = null;
        try {
            params = FileUtils3.parseParams(shareValue, ",");
        } catch (Exception e) {
            // a malformed value leaves params null and is skipped below
        }
        logDebug("processShareValue" + params);
        if (params == null) {
            return;
        }

        // text, title and timelineTitle arrive base64-encoded; url is used as is. timelineTitle is
        // only logged.
        final String text = CommonUtils.base64Decode((String) params.get("text"));
        final String title = CommonUtils.base64Decode((String) params.get("title"));
        final String timelineTitle = CommonUtils.base64Decode((String) params.get("timelineTitle"));
        final String url = (String) params.get("url");
        String rawStatus = (String) params.get("status");
        // status and type go through Integer.parseInt outside the try, so a non-numeric value
        // throws here. A missing key becomes 0 below.
        Integer status = rawStatus != null ? Integer.parseInt(rawStatus) : null;
        String rawType = (String) params.get("type");
        final Integer type = rawType != null ? Integer.parseInt(rawType) : null;
        logDebug("text:" + text + ",title:" + title + ",timelineTitle:" + timelineTitle + ",url:" + url);
        // Stored before the branching so that later WeChat responses and reportCurrentStatus read
        // them. For example, type "1" with status "1" stores 1 and 1 and takes the task-4 path.
        shareStatus = status != null ? status : 0;
        shareType = type != null ? type : 0;
        switch (type == null ? 0 : type) {
            case 0:
                Analytics.trackEventSimple("str_event_spark_task_share", R.string.str_event_spark_task_share, "1.0.0");
                // Type 0 with status 0 opens the share chooser each time an invite code is
                // emitted. Any other status only records the analytics event.
                if (shareStatus == 0) {
                    // Each call registers a further observer, bound to the view lifecycle, on the
                    // invite-code LiveData.
                    LiveData inviteLiveData = inviteViewModel.getInviteCode();
                    LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();

                    final class ShareCodeObserver extends Lambda implements Function1 {
                        public ShareCodeObserver() {
                            super(1);
                        }

                        public final void dispatchShareCode(InviteCodeDto inviteCodeDto) {
                            // url is passed as the route; showShareChooser adds the invite code
                            // and the host.
                            JalriVelFragment.this.showShareChooser(inviteCodeDto.getInviteCode(), title, url, text);
                        }

                        @Override
                        public Object invoke(Object p1) {
                            dispatchShareCode((InviteCodeDto) p1);
                            return Unit.INSTANCE;
                        }
                    }

                    Function1 shareCodeObserver = new ShareCodeObserver();
                    inviteLiveData.observe(viewLifecycleOwner, obj -> invokeShareObserver(shareCodeObserver, obj));

                }
                break;
            case 1:
                Analytics.trackEventSimple("str_event_spark_task_invite", R.string.str_event_spark_task_invite, "1.0.0");
                // For type 1, status 0 shows the invite chooser and status 1 claims task 4, then
                // animates and refreshes. Other statuses do nothing.
                switch (shareStatus) {
                    case 0:
                        LiveData inviteLiveData = inviteViewModel.getInviteCode();
                        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();

                        final class InviteCodeObserver extends Lambda implements Function1 {
                            public InviteCodeObserver() {
                                super(1);
                            }

                            public final void dispatchInviteCode(InviteCodeDto inviteCodeDto) {
                                JalriVelFragment.this.showInviteChooser(inviteCodeDto.getInviteCode(), title, url, text);
                            }

                            @Override
                            public Object invoke(Object p1) {
                                dispatchInviteCode((InviteCodeDto) p1);
                                return Unit.INSTANCE;
                            }
                        }

                        Function1 inviteCodeObserver = new InviteCodeObserver();
                        inviteLiveData.observe(viewLifecycleOwner, dto -> invokeInviteObserver(inviteCodeObserver, dto));
                        break;
                    case 1:
                        // Run by ElementCallback only once task 4 emits a non-null element.
                        final class SignRefreshTask extends Lambda implements Function0 {
                            public SignRefreshTask() {
                                super(0);
                            }

                            public final void runSequence() {
                                JalriVelFragment.this.loadAnimateIcon();
                                // Reads the shareStatus and shareType fields when it runs, not the
                                // values parsed above, so a newer parse before completion changes
                                // what is reported.
                                JalriVelFragment.this.reportShareStatus(shareStatus, shareType);
                                // Points are refreshed one second after the status report.
                                JalriVelFragment.this.postDelayed(() -> JalriVelFragment.this.requestSignRefresh(), 1000L);
                            }

                            @Override
                            public Object invoke() {
                                runSequence();
                                return Unit.INSTANCE;
                            }
                        }

                        requestTaskByType(4, new SignRefreshTask());
                        break;
                }
        }
    }

    public final void reportShareStatus(int status, int shareType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("type", shareType);
        // Sends status and type to the page as a map under code 7012.
        callHybridWithMap(7012, map);
    }

    public final void loadAnimateIcon() {
        // Does nothing unless isFragmentAlive reports true. Otherwise it shows the overlay and
        // plays the GIF.
        if (!isFragmentAlive()) {
            return;
        }
        showViews(this.animateImage);

        RequestBuilder<GifDrawable> glideRequestBuilder = Glide.with(this.requireContext()).asGif().listener(new RequestListener<GifDrawable>() {

            @Override
            public boolean onResourceReady(GifDrawable gif, Object model, Target<GifDrawable> target, DataSource source, boolean first) {
                Intrinsics.checkNotNull(gif);
                // A single loop means onAnimationEnd fires after one play and hides the overlay.
                gif.setLoopCount(1);
                gif.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {

                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        hideViewsOf(JalriVelFragment.this, getAnimateImage(JalriVelFragment.this));
                        // Removes itself, so this callback runs once per registration.
                        gif.unregisterAnimationCallback(this);
                    }
                });
                // Returning false lets Glide go on and place the GIF into the ImageView target.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException error, Object model, Target<GifDrawable> target, boolean first) {
                // On failure the overlay shown above stays visible, since nothing hides it.
                return false;
            }
        }).load(R.drawable.animate_spark_add);
        ImageView imageView = this.animateImage;
        // Throws if onViewCreated has not yet bound the image.
        Intrinsics.checkNotNull(imageView);
        glideRequestBuilder.into(imageView);
    }

    public final void logPageFinished(WebView view, String url) {
        logDebug("pageFinished", "url: " + url + ", view: " + view);
    }

    public final String buildTransaction(String type) {
        // Appends the current milliseconds. For example, "sparkdoc" at time 123 gives
        // "sparkdoc123", and an empty type gives just "123".
        return StringUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public final void reportCurrentStatus() {
        reportShareStatus(shareStatus, shareType);
    }

    /**
     * Releases resources, then runs observeSignUpdates again when resume is true. Both callers,
     * the error handler and page code 7000, pass true.
     */
    public final void reloadPage(boolean resume) {
        super.releaseResources();
        if (resume) {
            observeSignUpdates();
        }
    }

    public final AgentWeb.CommonBuilder buildWebWithoutIndicator(ViewGroup container) {
        // Makes the AgentWeb fill the container with match-parent size and no progress indicator.
        // A null container throws at the check below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        AgentWeb.AgentBuilder initBuilder = AgentWeb.with(this);
        Intrinsics.checkNotNull(container);
        AgentWeb.CommonBuilder indicatorBuilder = initBuilder.setAgentWebParent(container, layoutParams).closeIndicator();
        Intrinsics.checkNotNullExpressionValue(indicatorBuilder, "closeIndicator(...)");
        return indicatorBuilder;
    }

    public final H5JsBridge createJsHandler() {
        H5JsBridge handler = new H5JsBridge(this.jsCallback, this.requireActivity());
        // Keeps the bridge in jsHandler as well as returning it for registration under the name
        // JSHandler.
        this.jsHandler = handler;
        Intrinsics.checkNotNull(handler);
        return handler;
    }

    public final void handleJsCall(int action, String data) {
        this.logDebug("_onJsCall", "" + action, data);
        // Runs on the main thread, reached through dispatchJsCall. Code 1214 carries a share
        // value. Code 7000 cancels the load timeout before reloading, so releaseResources does not
        // fire again later. Code 7017 only sets the sign animation flag. Other codes are logged
        // and ignored.
        switch (action) {
            case 1214:
                this.processShareValue(data);
                break;
            case 7000:
                cancelCallbacks(this.loadTimeoutAction);
                this.reloadPage(true);
                break;
            case 7017:
                this.needSignAnimation = true;
                break;
            default:
                break;
        }
    }

    /**
     * Guests get nothing. Today's tasks are fetched whatever the type; only the "sign" type
     * observes the daily sign data, and the pending animation plays once before its flag is cleared.
     */
    public final void observeSignUpdates() {
        if (UserManager.getInstance().isGuest()) {
            return;
        }
        this.signViewModel.fetchDailyTask();
        if (TextUtils.equals(this.sparkType, "sign")) {
            if (this.needSignAnimation) {
                loadAnimateIcon();
                this.needSignAnimation = false;
            }
            SparkViewModel signModel = this.signViewModel;
            Intrinsics.checkNotNull(signModel);
            LiveData signLiveData = signModel.fetchDailySign();
            LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
            Function1 signFlagUpdater = SignFlagUpdater.INSTANCE;
            // SignFlagUpdater passes each non-null daily sign record on as an event.
            signLiveData.observe(viewLifecycleOwner, signDto -> invokeSignObserver(signFlagUpdater, signDto));
        }
    }

    public final void requestSignRefresh() {
        // Guests skip this. Callers are onCreate (after signViewModel is assigned), onDestroy, and
        // the delayed refresh paths through SignRefreshTask and RefreshTimer.
        if (UserManager.getInstance().isGuest()) {
            return;
        }
        SparkViewModel model = this.signViewModel;
        Intrinsics.checkNotNull(model);
        model.fetchSparkPoints();
    }

    public final void requestTaskByType(int type, Function0<Unit> onComplete) {
        // Guests return here and onComplete never runs. Otherwise the type is turned into a string
        // (4 becomes "4"), and onComplete runs through ElementCallback each time the LiveData
        // emits a non-null JSON element.
        if (UserManager.getInstance().isGuest()) {
            return;
        }
        SparkViewModel model = this.signViewModel;
        Intrinsics.checkNotNull(model);
        LiveData statusLiveData = model.receiveSparkPoints("" + type);
        LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
        Function1 listener = new ElementCallback(onComplete);
        statusLiveData.observe(viewLifecycleOwner, value -> invokeStatusObserver(listener, value));
    }

    public final AgentWeb buildWebBuilder(ViewGroup container) {
        // Building the AgentWeb also starts loading signUrl right away.
        AgentWeb holder = this.buildWebWithoutIndicator(container).createAgentWeb().ready().go(this.signUrl);
        Intrinsics.checkNotNullExpressionValue(holder, "go(...)");
        return holder;
    }

    public final WXMediaMessage buildWechatMessage(String title, String description, String url) {
        logDebug("initWeChatSDK title: " + title + ", description: " + description + ", url: " + url);
        // A new API object is created and stored in wxApi on every call.
        IWXAPI api = WXAPIFactory.createWXAPI(this.requireContext(), null, false);
        this.wxApi = api;
        Intrinsics.checkNotNull(api);
        // Shows a toast and returns null when WeChat is not installed. Every caller stops on null.
        if (!api.isWXAppInstalled()) {
            ToastUtils.postCenter(this.getStringSafe(R.string.str_no_wechat));
            return null;
        }
        IWXAPI registeredApi = this.wxApi;
        Intrinsics.checkNotNull(registeredApi);
        registeredApi.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        // The decoded logo is scaled to a 150 by 150 thumbnail and the source bitmap is recycled.
        // The bytes are then taken from the scaled copy.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        thumb.recycle();
        msg.thumbData = CommonUtils.bitmapToBytes(thumbBmp, true);
        return msg;
    }

    public final void setupWebView(ViewGroup container) {
        // resourceHolder must be set before the web view, settings, JS object and access entry are
        // read from it. That is why the steps below run in this order.
        AgentWeb holder = this.buildWebBuilder(container);
        this.resourceHolder = holder;
        Intrinsics.checkNotNull(holder);
        this.pageWebView = holder.getWebCreator().getWebView();
        // Disables remote debugging of web contents; this static call affects every WebView in the
        // app process.
        WebView.setWebContentsDebuggingEnabled(false);
        WebView view = this.pageWebView;
        if (view != null) {
            view.setWebViewClient(this.viewClient);
        }

        view = this.pageWebView;
        if (view != null) {
            view.setWebChromeClient(this.chromeClient);
        }

        AgentWeb currentHolder = this.resourceHolder;
        Intrinsics.checkNotNull(currentHolder);
        // Both the cache mode here and the JS object below are applied to the same holder that was
        // built above.
        currentHolder.getAgentWebSettings().getWebSettings().setCacheMode(1);
        currentHolder = this.resourceHolder;
        Intrinsics.checkNotNull(currentHolder);
        // The page reaches the bridge under the name JSHandler, so page-side calls depend on that
        // exact name.
        currentHolder.getJsInterfaceHolder().addJavaObject("JSHandler", this.createJsHandler());
        currentHolder = this.resourceHolder;
        Intrinsics.checkNotNull(currentHolder);
        // Stores the holder's JS access entry in the inherited webView field.
        this.webView = currentHolder.getJsAccessEntrace();
    }

    public final void showShareChooser(String inviteCode, String title, String route, String content) {
        ObjectRef urlRef = new ObjectRef<>();
        // Builds the absolute link. For example, route "a" and code "K1" give URL_HOST +
        // "/a?inviteCode=K1"; a route that already starts with "/" is not prefixed again.
        String link = route + "?inviteCode=" + inviteCode;
        urlRef.element = link;
        if (!StringsKt.startsWith(link, "/", false)) {
            urlRef.element = "/" + urlRef.element;
        }

        urlRef.element = UrlBSHost.URL_HOST + urlRef.element;
        JalriVelFragment owner = this;
        // The label the user picks is matched in onShareTypeSelected. The ObjectRef carries the
        // finished link into that lambda.
        new ShareDialog(true).setListener(type -> onShareTypeSelected(owner, title, urlRef, content, type)).show(this.getChildFragmentManager(), "fragment_h5_share_tag");

    }

    public final void showInviteChooser(String inviteCode, String title, String route, String content) {
        ObjectRef urlRef = new ObjectRef<>();
        // Same link building as showShareChooser, but the picks lead to the invite senders, which
        // never set shareSuccessPending.
        String link = route + "?inviteCode=" + inviteCode;
        urlRef.element = link;
        if (!StringsKt.startsWith(link, "/", false)) {
            urlRef.element = "/" + urlRef.element;
        }

        urlRef.element = UrlBSHost.URL_HOST + urlRef.element;
        JalriVelFragment owner = this;
        new ShareDialog(true).setListener(type -> onInviteShareTypeSelected(owner, title, urlRef, content, type)).show(this.getChildFragmentManager(), "fragment_h5_share_tag");
    }

    public static final void onShareTypeSelected(JalriVelFragment owner, String title, ObjectRef url, String content, String type) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(title, "$title");
        Intrinsics.checkNotNullParameter(url, "$url");
        Intrinsics.checkNotNullParameter(content, "$contentStr");
        Intrinsics.checkNotNullParameter(type, "type");
        // Matches the picked label against localized string resources, so it depends on
        // ShareDialog reporting the same text. An unmatched label only logs the link.
        if (Intrinsics.areEqual(owner.getStringSafe(R.string.str_share_wechat), type)) {
            owner.sendToWechatTimeline(title, (String) url.element, content);
        } else if (Intrinsics.areEqual(owner.getStringSafe(R.string.str_share_friend), type)) {
            owner.sendToWechatFriend(title, (String) url.element, content);
        } else {
            owner.logDebug((String) url.element);
        }

    }

    public static final void onInviteShareTypeSelected(JalriVelFragment owner, String title, ObjectRef url, String content, String type) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(title, "$title");
        Intrinsics.checkNotNullParameter(url, "$url");
        Intrinsics.checkNotNullParameter(content, "$contentStr");
        Intrinsics.checkNotNullParameter(type, "type");
        if (Intrinsics.areEqual(owner.getStringSafe(R.string.str_share_wechat), type)) {
            owner.sendInviteToTimeline(title, (String) url.element, content);
        } else if (Intrinsics.areEqual(owner.getStringSafe(R.string.str_share_friend), type)) {
            owner.sendInviteToFriend(title, (String) url.element, content);
        } else {
            owner.logDebug((String) url.element);
        }

    }

    public final void sendInviteToTimeline(String title, String url, String description) {
        // A null description falls back to a string resource. No success flag is set here, so
        // invite sends never bring up the share tip.
        if (description == null) {
            description = this.getStringSafe(R.string.str_invite_spark_value_prev1);
        }

        WXMediaMessage message = this.buildWechatMessage(title, description, url);
        if (message == null) {
            return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("sparkdoc");
        req.message = message;
        // Scene 0 is used here and in sendToWechatTimeline; the two friend senders use 1.
        req.scene = 0;
        IWXAPI api = this.wxApi;
        Intrinsics.checkNotNull(api);
        api.sendReq(req);
    }

    public final void sendInviteToFriend(String title, String url, String description) {
        if (description == null) {
            description = this.getStringSafe(R.string.str_invite_spark_value_prev1);
        }

        WXMediaMessage message = this.buildWechatMessage(title, description, url);
        if (message == null) {
            return;
        }

        IWXAPI api = this.wxApi;
        Intrinsics.checkNotNull(api);
        // A WeChat support level below 553779201 gets a toast instead of a send.
        if (api.getWXAppSupportAPI() < 553779201) {
            ToastUtils.postCenter(this.getStringSafe(R.string.str_no_wechat_friend));
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = this.buildTransaction("sparkdoc");
            req.message = message;
            req.scene = 1;
            IWXAPI sendApi = this.wxApi;
            Intrinsics.checkNotNull(sendApi);
            sendApi.sendReq(req);
        }
    }

    public final void sendToWechatFriend(String title, String url, String description) {
        if (description == null) {
            description = this.getStringSafe(R.string.str_share_spark_value_prev1);
        }

        WXMediaMessage message = this.buildWechatMessage(title, description, url);
        if (message == null) {
            return;
        }

        IWXAPI api = this.wxApi;
        Intrinsics.checkNotNull(api);
        if (api.getWXAppSupportAPI() < 553779201) {
            ToastUtils.postCenter(this.getStringSafe(R.string.str_no_wechat_friend));
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = this.buildTransaction("sparkdoc");
            req.message = message;
            req.scene = 1;
            IWXAPI sendApi = this.wxApi;
            Intrinsics.checkNotNull(sendApi);
            sendApi.sendReq(req);
            // Only sends on the share path set the flag that the delayed onResume check reads.
            this.shareSuccessPending = true;
        }
    }

    public final void sendToWechatTimeline(String title, String url, String description) {
        if (description == null) {
            description = this.getStringSafe(R.string.str_share_spark_value_prev1);
        }

        WXMediaMessage message = this.buildWechatMessage(title, description, url);
        if (message == null) {
            return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("sparkdoc");
        req.message = message;
        req.scene = 0;
        IWXAPI api = this.wxApi;
        Intrinsics.checkNotNull(api);
        api.sendReq(req);
        this.shareSuccessPending = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listens for WeChat responses broadcast under key_event_wx_resp. The matching off call is
        // in onDestroy.
        EventEmitter.instance.on("key_event_wx_resp", this.wxRespListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applyDefaultStyle();
        this.sendEmptyEvent();
        // The 10 s load timeout starts before any view exists.
        this.postDelayed(this.loadTimeoutAction, 10000L);
        Bundle arguments = this.getArguments();
        // A missing argument bundle leaves sparkType null, which matches no branch in
        // observeSignUpdates.
        this.sparkType = arguments != null ? arguments.getString("spark_extra") : null;
        this.signViewModel = this.createViewModelProvider().get(SparkViewModel.class);
        this.inviteViewModel = this.getViewModel(UserViewModel.class);
        // Must follow the signViewModel assignment above, because requestSignRefresh checks that
        // field for null and would throw.
        this.requestSignRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_spark_sign_work_view, parent, false);
    }

    @Override
    public void onDestroy() {
        // Refreshes points once more before the WeChat listener is removed.
        this.requestSignRefresh();
        EventEmitter.instance.off("key_event_wx_resp", this.wxRespListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs 500 ms after each resume. It shows the tip at most once per setting of the flag,
     * because it clears the flag afterwards.
     */
    public static final void showShareSuccessIfPending(JalriVelFragment owner) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        if (owner.shareSuccessPending) {
            owner.showShareSuccessTip();
            owner.shareSuccessPending = false;
        }

    }

    /**
     * Plays the animation, then claims task 5. When that task completes, RefreshTimer refreshes
     * points after one second. The status is reported to the page right away, without waiting for
     * the task.
     */
    public static final void onShareRewardClaimed(JalriVelFragment owner) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.loadAnimateIcon();
        owner.requestTaskByType(5, new RefreshTimer(owner));
        owner.reportCurrentStatus();
    }

    @SuppressLint({"CheckResult"})
    public final void showShareSuccessTip() {
        CustomTipDialog tipDialog = new CustomTipDialog(this.requireContext(), CustomTipDialog.TipType.TIP_SHARE);
        tipDialog.show();
        JalriVelFragment owner = this;
        // The confirm button calls onShareRewardClaimed. The listener and texts are applied after
        // show() has been called.
        tipDialog.setSureListener(() -> onShareRewardClaimed(owner)).setTitle("分享成功").setSureText("去领取").setContent("快去领取吧")
                .setSureTextColor(this.requireContext().getColor(R.color.white))
                .setSureBackground(this.requireContext().getDrawable(R.drawable.shape_login_btn));
    }

    @Override
    public void onResume() {
        super.onResume();
        JalriVelFragment owner = this;
        this.postDelayed(() -> showShareSuccessIfPending(owner), 500L);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before setupWebView, which uses container as the AgentWeb parent.
        this.toolBar = (AppToolBar) view.findViewById(R.id.tool_bar);
        this.animateImage = (ImageView) view.findViewById(R.id.iv_get_animate);
        this.container = (ViewGroup) view.findViewById(R.id.fl_spark_sign_work);
        this.setupWebView(this.container);
    }

    // Fires a background request for the index page and only logs failures; never supplies a response.
    public final WebResourceResponse prefetchIndexHtml(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        // Case-sensitive match for index.html anywhere in the URL.
        if (StringsKt.contains(url, "index.html", false)) {
            Request request = new Request.Builder().url(url).build();
            // The call runs asynchronously. onResponse leaves the response untouched, so the
            // WebView still loads the page on its own.
            HttpClient.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(e, "e");
                    JalriVelFragment.this.logDebug("interceptRequest, onFailure", url, CommonUtils.getStackTraceString(e));

                }

                @Override
                public void onResponse(Call call, Response response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");

                }
            });
        }

        return null;
    }

    public static final JalriVelFragment newInstance(Bundle arg) {
        // A null bundle throws in create. The bundle becomes the fragment arguments that onCreate
        // reads.
        return FACTORY.create(arg);
    }

    public static final class Factory {
        public Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final JalriVelFragment create(Bundle arg) {
            Intrinsics.checkNotNullParameter(arg, "arg");
            JalriVelFragment fragment = new JalriVelFragment();
            fragment.setArguments(arg);
            return fragment;
        }
    }
}
