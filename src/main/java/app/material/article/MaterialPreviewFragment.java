/*
 * Shows a material article in an embedded web page loaded from a bundled asset. It feeds the page
 * either a summary or the full HTML, depending on access. The fragment reads the material id,
 * title and personal flag from its arguments, builds the web view, and observes several view
 * models. Results that arrive before the page has loaded are cached in summaryHtml and
 * contentHtml. reloadPreview replays them once onPageFinished marks the page ready. Messages from
 * the page reach jsCallListener through the registered bridge and can load the content, create a
 * note document, or start the manuscript flow.
 */
package app.material.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.JsonParser;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.NetErrorView;
import com.iflytek.sparkdoc.core.constants.binder.MaterialContentBinder;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleModelDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleSummaryDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.UsageTimeDto;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.by_manuscript.activity.ManuscriptActivity;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity;

import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.HttpRequestUtils;

import app.editor.selection.BaseFragment;

import app.session.UserManager;

import app.viewmodel.FsOptViewModel;
import app.viewmodel.MaterialViewModel;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;

import app.bridge.JsBridge;
import app.callback.StringPairCallback;

import app.util.JsonUtils;
import app.util.PrefsStore;
import app.util.StringUtils;

import material.dialog.ManuscriptDialog;

import com.just.agentweb.AgentWeb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

// 资料预览
public final class MaterialPreviewFragment extends BaseFragment {

    public AppToolBar toolBar;

    public ViewGroup previewContainer;

    public NetErrorView netErrorView;
    // 是否准备好
    public boolean pageReady;
    // 是否为个人资料
    public boolean personalMaterial;

    public String materialId;

    public String materialTitle;

    public final NetworkUtils.OnNetworkStatusChangedListener networkStatusListener;

    public final WebChromeClient chromeClient;

    public final WebViewClient webViewClient;
    //  是否使用限制
    public boolean usageRestricted;

    /**
     * Cached summary HTML, set by SummaryObserver and resent by reloadPreview when the page
     * becomes ready.
     */
    public String summaryHtml;

    /**
     * Cached full HTML, set only after a successful fetch and resent by reloadPreview for users
     * with full access.
     */
    public String contentHtml;

    public JsBridge jsBridge;

    /**
     * Count bar that onTextCountReceived shows once the page reports a text count.
     */
    public View docNumView;

    //编辑字数
    public TextView editNumText;

    public PrivacyTracker connectionViewModel;

    public UserViewModel userInfoViewModel;

    public final StringPairCallback jsCallListener;

    public WebView webView;

    /**
     * Bundled page that createWebHolder loads as soon as the web view is built.
     */
    public final String previewUrl;

    public SparkViewModel usageTimeViewModel;

    // 创建笔记文档
    public FsOptViewModel docCreateViewModel;

    public MaterialViewModel materialViewModel;

	public MaterialPreviewFragment() {
		this.previewUrl = "file:///android_asset/docx_preview_new/index.html";
		// Registered in onStart and removed in onStop, so disconnects are only reported while the
		// fragment is started. Only a disconnect is acted on: it pushes false into the network
		// LiveData, which NetworkStateObserver turns into the error view.
		this.networkStatusListener = new NetworkUtils.OnNetworkStatusChangedListener() {
			@Override
			public void onConnected(NetworkUtils.NetworkType networkType) {
				logDebug("onConnected", "" + networkType);
			}

			@Override
			public void onDisconnected() {
				logDebug("onDisconnected");
				PrivacyTracker tracker = connectionViewModel;
				MutableLiveData<Boolean> connected = null;
				if (tracker != null) {
					connected = tracker.getNetworkAvailable();
				}
				if (connected != null) {
					connected.setValue(Boolean.FALSE);
				}
			}
		};
		this.chromeClient = new PreviewChromeClient();
		// Page finish is the readiness signal: reloadPreview sets pageReady and pushes cached
		// data, because every push made earlier was dropped.
		this.webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				logDebug("onPageFinished", "url: " + url + ", view: " + view);
				reloadPreview();
			}

			@Override
			public void onPageStarted(WebView view, String str, Bitmap bitmap) {
				super.onPageStarted(view, str, bitmap);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				logDebug("onReceivedError", "view: " + view + ", request: " + request + ", error: " + error);
				// A load error also calls releaseResources, the same call the data observers make
				// on each result.
				releaseResources();
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				logDebug("shouldInterceptRequest", "url: " + url);
				return super.shouldInterceptRequest(view, request);
			}
		};
		// Dispatches page messages by type. The hash is compared first and equals confirms the
		// exact string, so unknown types and null types are ignored. Apply-doc and manuscript
		// messages are dropped when data is null; the open message needs no data.
		this.jsCallListener = (type, data) -> {
			logDebug("onJSCallListener", type, data);
			if (type != null) {
				int hashCode = type.hashCode();
				if (hashCode != -1032926801) {
					if (hashCode != 740501356) {
						if (hashCode == 1110406487 && type.equals("iflydocs-preview-open")) {
							loadContent();
						}
					} else if (type.equals("iflydocs-preview-apply-doc") && data != null) {
						createNoteDoc(data);
					}
				} else if (type.equals("iflydocs-preview-by-manuscript") && data != null) {
					showManuscriptDialog(data);
				}
			}
		};
	}

    @Override
    public String getPageName() {
        return "ArticlePreviewFragment";
    }

    /**
     * Runs on each page finish. It pushes whichever cached HTML matches the current access level,
     * then the VIP and restriction flags. If that cache is still null nothing is loaded, and the
     * later observer delivers it. releaseResources follows after 500 ms.
     */
    public final void reloadPreview() {
        this.pageReady = true;
        if (hasFullAccess()) {
            String str = this.contentHtml;
            if (str != null) {
                loadContentHtml(str);
            }
        } else {
            String str2 = this.summaryHtml;
            if (str2 != null) {
                loadSummaryHtml(str2);
            }
        }
        boolean has = hasFullAccess();
        updateVipState(has);
        updateRestrictState();
        postDelayed(() -> releaseResources(), 500L);
    }

    /**
     * Fetches public material. It does nothing without an id or a network connection, and in that
     * case the consumer is never called.
     */
    public final void fetchMaterial(Consumer<MaterialArticleModelDto> consumer) {
        String materialId = this.materialId;
        if (materialId == null || !isNetworkOnline()) {
            return;
        }
        sendEmptyEvent();
        MaterialViewModel materialViewModel = this.materialViewModel;
        if (materialViewModel != null) {
            LiveData data = materialViewModel.loadArticleDetail(materialId);
            if (data != null) {
                LifecycleOwner lifecycle = getViewLifecycleOwner();
                // Observed with the view lifecycle; each call registers a new observer that lives
                // until the view is destroyed.
                data.observe(lifecycle, new MaterialFetchObserver(consumer));
            }
        }
    }

    /**
     * Handles the fetch result. Success passes the data, which may be null, to the consumer. Any
     * failure toasts the server message and finishes the host activity, so an unavailable material
     * closes the screen. Code 400014 also records an analytics event.
     */
    final class MaterialFetchObserver implements Observer<BaseDto<MaterialArticleModelDto>> {
    	final Consumer<MaterialArticleModelDto> onLoaded;

		@Override
		public void onChanged(BaseDto<MaterialArticleModelDto> baseDto) {
			// Called before the null check, so it runs for every emitted value.
			releaseResources();
			if (baseDto == null) {
				return;
			}
			String message = baseDto.getMessage();
			if (baseDto.isSuccess()) {
				if (onLoaded != null) {
					onLoaded.accept(baseDto.getData());
				}
				return;
			}
			if (baseDto.getCode() == 400014) {
				showToast(message);
				runWithActivity(activity -> activity.finish());
				Analytics.trackEventSimple("str_event_vip_enter_material_restricted", R.string.str_event_vip_enter_material_restricted, "1.0.0");
			}
			else {
				showToast(message);
				runWithActivity(activity -> activity.finish());
			}
		}

		MaterialFetchObserver(Consumer<MaterialArticleModelDto> onLoaded) {
			this.onLoaded = onLoaded;
		}
    }

    // 个人资料详情
    public final void fetchMaterialDetail(Consumer<MaterialArticleModelDto> consumer) {
        // Same guards as fetchMaterial, but the result is a bare DTO with no status, so no failure
        // path finishes the activity.
        String materialId = this.materialId;
        if (materialId != null && isNetworkOnline()) {
            sendEmptyEvent();
            MaterialViewModel materialViewModel = this.materialViewModel;
            if (materialViewModel != null) {
                LiveData liveData1 = materialViewModel.loadArticleModel(materialId);
                if (liveData1 != null) {
                    LifecycleOwner lifecycle = getViewLifecycleOwner();
                    liveData1.observe(lifecycle, new MaterialDetailObserver(consumer));
                }
            }
        }
    }

    /**
     * Null results are ignored silently; only a non-null DTO reaches the consumer.
     */
    final class MaterialDetailObserver implements Observer<MaterialArticleModelDto> {
		final Consumer<MaterialArticleModelDto> onLoaded;

		@Override
		public void onChanged(MaterialArticleModelDto dto) {
			releaseResources();
			if (dto != null) {
				if (onLoaded != null) {
					onLoaded.accept(dto);
				}
			}
		}

		MaterialDetailObserver(Consumer<MaterialArticleModelDto> onLoaded) {
			this.onLoaded = onLoaded;
		}
    }

    //  稿件， 回调的ops进行处理
    public final void showManuscriptDialog(final String ops) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final ManuscriptDialog manuscriptDialog = new ManuscriptDialog(activity);
        manuscriptDialog.show();
        // The listener is attached after show(). Confirming passes the raw message data and the
        // selected tab to openManuscript, which leaves this screen.
        manuscriptDialog.setConfirmListener(() -> openManuscript(ops, manuscriptDialog.getSelectedTab()));
    }

    /**
     * Ignored until the page is ready. handleMaterialLoaded caches the HTML first, so
     * reloadPreview can resend it. The payload is JSON with an empty content field and the HTML
     * under contentHtml, placed inside single quotes in the JS call.
     */
    public final void loadContentHtml(String contentHtml) {
        if (!this.pageReady) {
            return;
        }
        Map hashMap = new HashMap();
        hashMap.put("content", "");
        hashMap.put("contentHtml", contentHtml);
        evaluateJsFormatted("handler.setDocContentInfo('%s')", HttpRequestUtils.toJson(hashMap));
        // Waits 50 ms after the content is sent, then asks the page for its text count.
        postDelayed(() -> requestTextCount(countStr -> onTextCountReceived(countStr)), 50L);
    }

    // 是否使用限制
    public final void updateRestrictState() {
        if (!this.pageReady) {
            return;
        }
        // Restriction is the inverse of hasFullAccess. For example, a public material for a
        // non-VIP user sends true, and a personal material sends false.
        evaluateJsFormatted("handler.setDocRestrict(%s)", !hasFullAccess());
    }

    /**
     * Same gating and payload shape as loadContentHtml, with the HTML under summaryHtml; no text
     * count follows.
     */
    public final void loadSummaryHtml(String summaryHtml) {
        if (!this.pageReady) {
            return;
        }
        Map hashMap = new HashMap();
        hashMap.put("content", "");
        hashMap.put("summaryHtml", summaryHtml);
        evaluateJsFormatted("handler.setDocSummaryInfo('%s')", HttpRequestUtils.toJson(hashMap));
    }

    public final void updateVipState(boolean z) {
        if (!this.pageReady) {
            return;
        }
        evaluateJsFormatted("handler.setDocVip(%s)", z);
    }

    public final void onContentSet() { }

    // 显示网络错误页
    public final void showEmptyState() {
        hideViews(this.previewContainer);
        showViews(this.netErrorView);
    }

    @Override
    public boolean onBackPressedHandled() {
        // Delegates back handling to the web holder; returns false when none has been created yet.
        AgentWeb resourceHolder = this.resourceHolder;
        if (resourceHolder != null) {
            return resourceHolder.back();
        }
        return false;
    }

    // 笔记文档 创建
    public final void createNoteDoc(String data) {
        // The page sends JSON whose ops field, when present, must hold a JSON array; Gson throws
        // if it holds another JSON type. Without ops the new doc is created with no ops.
        String ops = JsonUtils.getString(data, "ops");
        VoDocCreateDto voDocCreateDto = new VoDocCreateDto();
        // The new note goes into the user's plain folder and is named after the material title
        // when one was passed in.
        voDocCreateDto.parentFid = UserManager.getInstance().getPlainFolderFid();
        if (ops != null) {
            voDocCreateDto.ops = new JsonParser().parse(ops).getAsJsonArray();
        }
        voDocCreateDto.docType = "note";
        voDocCreateDto.spaceType = 1;
        String title = this.materialTitle;
        if (title != null) {
            voDocCreateDto.name = title;
        }
        sendEmptyEvent();

        FsOptViewModel fsOptViewModel = this.docCreateViewModel;
        if (fsOptViewModel != null) {
            LiveData doc = fsOptViewModel.createDoc(voDocCreateDto);
            if (doc != null) {
				// Observed with the fragment itself rather than its view lifecycle, so the
				// observer stays until the fragment is destroyed.
				doc.observe(this, new DocCreateObserver());
            }
        }
    }

    /**
     * On success opens the created note by its fid, which finishes this screen. A failed result
     * does nothing beyond releaseResources.
     */
    final class DocCreateObserver implements Observer<BaseDto<FsItemTb>> {
		@Override
		public void onChanged(BaseDto<FsItemTb> baseDto) {
			releaseResources();
			if (baseDto.isSuccess()) {
				String fid = baseDto.getData().getFid();
				String docType = "note";
				openDocument(docType, fid);
			}
		}
    }

    /**
     * Full access means the VIP flag is set or the material is personal. isPendingVisible is
     * seeded from preferences in onCreate and updated from user info.
     */
    public final boolean hasFullAccess() {
        if (isPendingVisible) {
            return true;
        }
        return personalMaterial;
    }

    // 加载资料内容
    public final void loadContent() {
        // Personal materials use the detail request and public ones the article request; both feed
        // handleMaterialLoaded.
        Consumer consumer = (Consumer<MaterialArticleModelDto>) dto -> handleMaterialLoaded(dto);

        if (personalMaterial) {
            fetchMaterialDetail(consumer);
        } else {
            fetchMaterial(consumer);
        }
    }

    /**
     * Caches the HTML before pushing it, so content that arrives before the page is ready is not
     * lost.
     */
    private void handleMaterialLoaded(MaterialArticleModelDto dto) {
        onContentSet();
        String html = dto.contentHtml;
        this.contentHtml = html;
        loadContentHtml(html);
    }

    public final AgentWeb.CommonBuilder buildCloseIndicator(ViewGroup viewGroup) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        AgentWeb.AgentBuilder builder = AgentWeb.with(this);
        return builder.setAgentWebParent(viewGroup, layoutParams).closeIndicator();
    }

    /**
     * Dropped before the page is ready, and in that case the callback never runs.
     */
    public final void requestTextCount(ValueCallback<String> valueCallback) {
        if (!this.pageReady) {
            return;
        }
        evaluateJsWithCallback("handler.getTextCount()", valueCallback);
    }

    /**
     * Reads countCharsWithSpace from the page's reply and shows it with the 字 suffix. For example,
     * a reply with countCharsWithSpace 120 shows 120字.
     */
    private void onTextCountReceived(String countStr) {
        logDebug("getDocNumber", "countStr: " + countStr);
        releaseResources();
        showViews(this.docNumView);
        String string = JsonUtils.getString(countStr, "countCharsWithSpace");
        TextView textView = this.editNumText;
        if (textView != null) {
            String format = String.format("%s字", Arrays.copyOf(new Object[]{string}, 1));
            textView.setText(format);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        PrivacyTracker privacyTracker = connectionViewModel;
        if (privacyTracker != null) {
            LiveData liveData = privacyTracker.getNetworkAvailable();
            if (liveData != null) {
                LifecycleOwner lifecycle = getViewLifecycleOwner();
                liveData.observe(lifecycle, new NetworkStateObserver());
            }
        }
        // 无完整权限时只加载摘要
        if (!hasFullAccess()) {
            MaterialViewModel materialViewModel = this.materialViewModel;
            if (materialViewModel != null) {
                String string = this.materialId;
                LiveData loadArticleSummary = materialViewModel.loadArticleSummary(string);
                if (loadArticleSummary != null) {
                    LifecycleOwner lifecycle = getViewLifecycleOwner();
                    loadArticleSummary.observe(lifecycle, new SummaryObserver());
                }
            }
        }
        SparkViewModel sparkViewModel = this.usageTimeViewModel;
        if (sparkViewModel != null) {
            LiveData liveData2 = sparkViewModel.materialUsage;
            if (liveData2 != null) {
                LifecycleOwner lifecycle = getViewLifecycleOwner();
                liveData2.observe(lifecycle, new IntevalObserver());
            }
        }

        UserViewModel userViewModel2 = this.userInfoViewModel;
        if (userViewModel2 != null) {
            LiveData userInfoLiveData = userViewModel2.getUserInfoLiveData();
            if (userInfoLiveData != null) {
                LifecycleOwner lifecycle = getViewLifecycleOwner();
				userInfoLiveData.observe(lifecycle, new SomeUserInfoObserver());
            }
        }
        UserViewModel userViewModel3 = this.userInfoViewModel;
        if (userViewModel3 != null) {
            userViewModel3.initUserInfo();
        }
        // Uses the VIP flag seeded from preferences. If user info later reports full access,
        // SomeUserInfoObserver loads the content again.
        if (hasFullAccess()) {
            loadContent();
        }
    }

    /**
     * Shows the error view on false. True does not restore the preview; only a click on the error
     * view does.
     */
    final class NetworkStateObserver implements Observer<Boolean> {
		@Override
		public void onChanged(Boolean connected) {
			if (!connected) {
				showEmptyState();
			}
		}
    }

    /**
     * A null summary is treated as a load failure and shows the error view.
     */
    final class SummaryObserver implements Observer<MaterialArticleSummaryDto> {
		@Override
		public void onChanged(MaterialArticleSummaryDto dto) {
			if (dto != null) {
				summaryHtml = dto.contentHtmlSummary;
				loadSummaryHtml(dto.contentHtmlSummary);
			} else {
				showEmptyState();
			}
		}
    }

    /**
     * usageRestricted is true only for a non-null result whose enable flag is false. The page's
     * restriction flag is then sent again.
     */
    final class IntevalObserver implements Observer<UsageTimeDto> {
		@Override
		public void onChanged(UsageTimeDto dto) {
			usageRestricted = dto != null && !dto.getEnable();
			updateRestrictState();
		}
    }

    /**
     * Updates the VIP flag from fresh user info. With full access, each emission fetches the
     * content again and resends the restriction flag. The VIP flag is always resent to the page.
     */
    final class SomeUserInfoObserver implements Observer<UserInfo> {
		@Override
		public void onChanged(UserInfo userInfo) {
			boolean vipOrSVip = userInfo.isVipOrSVip();
			if (vipOrSVip != isPendingVisible) {
				isPendingVisible = vipOrSVip;
			}
			if (hasFullAccess()) {
				loadContent();
				updateRestrictState();
			}
			updateVipState(hasFullAccess());
		}
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        sendEmptyEvent();
        isPendingVisible = PrefsStore.getDefault().getBoolean("key_sp_user_vip_or_svip", false);
        materialViewModel = createViewModelProvider().get(MaterialViewModel.class);
        connectionViewModel = createViewModelProvider().get(PrivacyTracker.class);
        usageTimeViewModel = createViewModelProvider().get(SparkViewModel.class);
        docCreateViewModel = createViewModelProvider().get(FsOptViewModel.class);
        userInfoViewModel = createViewModelProvider().get(UserViewModel.class);
        BaseBundle arguments = getArguments();
        materialId = arguments != null ? arguments.getString("key_material_preview_id") : null;
        BaseBundle arguments1 = getArguments();
        materialTitle = arguments1 != null ? arguments1.getString("key_material_preview_title") : null;
        BaseBundle arguments2 = getArguments();
        personalMaterial = arguments2 != null && arguments2.getBoolean("key_material_person");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_material_preview_view, group, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkUtils.registerNetworkStatusChangedListener(networkStatusListener);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, matching the registration in onStart.
        NetworkUtils.unregisterNetworkStatusChangedListener(networkStatusListener);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Builds the web view before binding the count view. A click on the error view only swaps
        // the views back and does not fetch again.
        super.onViewCreated(view, bundle);
        AppToolBar bar = (AppToolBar) view.findViewById(R.id.tool_bar);
        toolBar = bar;
        if (bar != null) {
            bar.setTitle("");
        }
        previewContainer = (ViewGroup) view.findViewById(R.id.fl_material_preview_container);
        NetErrorView errorView = (NetErrorView) view.findViewById(R.id.fl_material_preview_net);
        netErrorView = errorView;
        if (errorView != null) {
            errorView.setOnClickListener(clicked -> showPreview());
        }
        setupWebView(previewContainer);
        bindDocNumView(docNumView = view.findViewById(R.id.il_doc_num));
    }

    public final Intent buildDocIntent(String docType, String fid) {
        FragmentActivity activity = getActivity();
        Intent intent = null;
        if (activity == null) {
            // Without an attached activity no intent can be built.
            return null;
        }
        if (StringUtils.isNotEmpty(fid)) {
            intent = new Intent();
            // Any fid-bearing type other than "note" has no target component and yields null, as
            // does an empty or null fid; callers then do nothing.
            if ("note".equals(docType)) {
                intent = new Intent(activity, NoteDocActivity.class);
            }
            intent.putExtra("fid", fid);
        }
        return intent != null && intent.getComponent() != null ? intent : null;
    }

    public final void showPreview() {
        showViews(this.previewContainer);
        hideViews(this.netErrorView);
    }

    /**
     * Starts loading previewUrl at once; pageReady becomes true only in onPageFinished.
     */
    public final AgentWeb createWebHolder(ViewGroup group) {
        return buildCloseIndicator(group).createAgentWeb().ready().go(previewUrl);
    }

    public final void bindDocNumView(View view) {
        if (view != null) {
            editNumText = (TextView) view.findViewById(R.id.tv_edit_num);
        }
    }

    /**
     * Installs the clients, a white background and the JSHandler bridge object through which the
     * page calls jsCallListener. super.webView receives the holder's JS entry, which is separate
     * from this class's webView field.
     */
    public final void setupWebView(ViewGroup group) {
        AgentWeb holder = createWebHolder(group);
        this.resourceHolder = holder;
        this.webView = holder.getWebCreator().getWebView();
        WebView.setWebContentsDebuggingEnabled(false);
        WebView view = this.webView;
        if (view != null) {
            view.setWebViewClient(webViewClient);
        }
        WebView view1 = this.webView;
        if (view1 != null) {
            view1.setWebChromeClient(chromeClient);
        }
        runWithActivity(activity -> {
            WebView current = this.webView;
            if (current != null) {
                current.setBackgroundColor(activity.getColor(R.color.white));
            }
        });
        jsBridge = new JsBridge(jsCallListener);
        this.resourceHolder.getJsInterfaceHolder().addJavaObject("JSHandler", jsBridge);
        super.webView = this.resourceHolder.getJsAccessEntrace();
    }

    /**
     * Records whether a personal or public material entered the manuscript flow. It hands the
     * content, tab type and title to the shared MaterialContentBinder, using empty strings for
     * nulls, then starts ManuscriptActivity and finishes this one. The analytics event is sent
     * even when no activity is attached.
     */
    public final void openManuscript(String ops, int type) {
        if (personalMaterial) {
            Analytics.trackEventSimple("str_event_bms_enter_material_person",
                    R.string.str_event_bms_enter_material_person, "1.0.0");
        } else {
            Analytics.trackEventSimple("str_event_bms_enter_material_public",
                    R.string.str_event_bms_enter_material_public, "1.0.0");
        }
        String content = JsonUtils.getString(ops, "content");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        MaterialContentBinder instance = MaterialContentBinder.getInstance();
        instance.setContent(content == null ? "" : content);
        instance.setType(type);
        String title = this.materialTitle;
        instance.setTitle(title != null ? title : "");
        ActivityTransitionUtils.startActivityWithAnimation(activity, new Intent(activity, ManuscriptActivity.class));
        activity.finish();
    }

    /**
     * Marks the target with finish_flag, starts it and finishes the current activity. Nothing
     * happens when buildDocIntent returns null.
     */
    public final void openDocument(String docType, String fid) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = buildDocIntent(docType, fid);
        if (intent == null) {
            return;
        }
        intent.putExtra("finish_flag", true);
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
        activity.finish();
    }
}
