package app.h5;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.constants.CommonEventAndTag;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.just.agentweb.AgentWeb;

import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import h5.jsbridge.H5JsBridge;

import java.util.function.Consumer;

/**
 * A web page of the app's own site under a toolbar (the recycle bin, the time purchase page).
 * Subclasses name the page (resolveInitialUrl), dress the toolbar (onViewReady) and send commands to
 * the page with callHybridWithMap; the page reaches the app through the "JSHandler" bridge, as the
 * other web pages do. The page is loaded again after a login, and after a payment when
 * shouldRefreshAfterPay says so.
 */
public abstract class H5BaseFragment extends BaseFragment {
    public AppToolBar toolBar;
    public ViewGroup container;
    public WebView pageWebView;
    public H5JsBridge jsHandler;

    /**
     * A false or null value does not reload the page.
     */
    public final Consumer<Boolean> loginListener = loggedIn -> {
        if (Boolean.TRUE.equals(loggedIn)) {
            refresh();
        }
    };

    /**
     * The payment response itself is ignored. Only the subclass's answer decides whether the page
     * reloads.
     */
    public final Consumer<Object> payListener = resp -> {
        if (shouldRefreshAfterPay()) {
            refresh();
        }
    };

    /**
     * The toolbar shows the page's own title.
     */
    public final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // toolBar is null until onViewCreated, so a title arriving earlier is dropped.
            if (toolBar != null) {
                toolBar.setTitle(title);
            }
        }
    };

    /**
     * The address of the page, usually getUrlHost() plus the page's path.
     */
    public abstract String resolveInitialUrl();

    /**
     * Called once the toolbar and the page's parent exist, before the page loads.
     */
    public void onViewReady(View view, Bundle savedInstanceState) {
    }

    /**
     * Called before every load of the page.
     */
    public void onBeforeRefresh() {
    }

    public boolean shouldRefreshAfterPay() {
        return false;
    }

    public String getUrlHost() {
        return UrlBSHost.URL_HOST;
    }

    public AppToolBar getToolBar() {
        return toolBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_h5_base_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolBar = view.findViewById(R.id.tool_bar);
        container = view.findViewById(R.id.fl_h5_base_container);
        // This must run before loadPage, so subclasses can prepare the toolbar and any state
        // resolveInitialUrl reads.
        onViewReady(view, savedInstanceState);
        loadPage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These are removed in onDestroy, not in onDestroyView, so they outlive the view. refresh
        // guards that case.
        EventEmitter.instance.on("key_event_login_update", loginListener);
        EventEmitter.instance.on(CommonEventAndTag.KEY_EVENT_WX_PAY_RESP, payListener);
    }

    public final void loadPage() {
        onBeforeRefresh();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        resourceHolder = AgentWeb.with(this).setAgentWebParent(container, layoutParams).closeIndicator()
                .setWebChromeClient(chromeClient).createAgentWeb().ready().go(resolveInitialUrl());
        pageWebView = resourceHolder.getWebCreator().getWebView();
        WebSettings settings = resourceHolder.getAgentWebSettings().getWebSettings();
        // With no cache, every load and reload fetches the page afresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        jsHandler = new H5JsBridge(null, requireActivity());
        // The page's scripts reach this object under the global name "JSHandler".
        resourceHolder.getJsInterfaceHolder().addJavaObject("JSHandler", jsHandler);
        webView = resourceHolder.getJsAccessEntrace();
    }

    public final void refresh() {
        // resourceHolder is null after onDestroyView, so login or payment events arriving then do
        // nothing.
        if (resourceHolder != null) {
            onBeforeRefresh();
            resourceHolder.getUrlLoader().reload();
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        // Back walks the page's history first. false lets the host handle back once the history is
        // empty.
        if (pageWebView != null && pageWebView.canGoBack()) {
            pageWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // The bridge drops its activity before the web view is destroyed, and both happen before
        // super.
        if (jsHandler != null) {
            jsHandler.clearActivity();
            jsHandler = null;
        }
        if (resourceHolder != null) {
            resourceHolder.destroy();
            resourceHolder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventEmitter.instance.off("key_event_login_update", loginListener);
        EventEmitter.instance.off(CommonEventAndTag.KEY_EVENT_WX_PAY_RESP, payListener);
        super.onDestroy();
    }
}
