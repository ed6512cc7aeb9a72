/*
 * Hosts a web page in a WebView created through AgentWeb inside a container, loading the "url"
 * argument or UrlBSHost.URL_HOST when none is given. onCreate starts the loading state, posts a
 * five-second timeout and gets a PrivacyTracker. A network listener, registered from onStart to
 * onStop, writes false into the tracker's networkAvailable on disconnect. An observer of that
 * LiveData then swaps the page container for a NetErrorView, and tapping that view swaps them back
 * and reloads. The loading state is ended by page finish, a load error or the timeout, each
 * through setLoading.
 */
package app.outline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.editor.selection.BaseFragment;
import app.viewmodel.PrivacyTracker;
import com.just.agentweb.WebCreator;
import com.just.agentweb.AgentWeb;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.NetErrorView;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;

public final class H5InfoFragment extends BaseFragment {
   public AppToolBar toolBar;
   public ViewGroup container;
   public NetErrorView netErrorView;
   public WebView webView;
   /**
    * Shared channel for network availability: the disconnect callback writes to it and the
    * observer set in onActivityCreated reads it.
    */
   public PrivacyTracker privacyTracker;
   public String url;
   public Runnable timeoutTask;

   /**
    * A finished page and a load error both end the loading state. onPageStarted adds nothing to
    * the default behaviour.
    */
   public final WebViewClient webViewClient = new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
         H5InfoFragment.this.logDebug(new Object[]{"onPageFinished", "url: " + url + ", view: " + view});
         H5InfoFragment.this.setLoading(false);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
         super.onReceivedError(view, request, error);
         H5InfoFragment.this.logDebug(new Object[]{"onReceivedError", "view: " + view + ", request: " + request + ", error: " + error});
         H5InfoFragment.this.setLoading(false);
      }
   };
   public final WebChromeClient chromeClient = new H5ChromeClient();
   public final NetworkUtils.OnNetworkStatusChangedListener networkListener;

   public H5InfoFragment() {
      // Reconnecting only logs. It does not restore the content; only a tap on the error view
      // does.
      this.networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
         @Override
         public void onConnected(NetworkUtils.NetworkType networkType) {
            H5InfoFragment.this.logDebug(new Object[]{"onConnected", "" + networkType});
         }

         @Override
         public void onDisconnected() {
            MutableLiveData<Boolean> networkAvailable;
            H5InfoFragment.this.logDebug(new Object[]{"onDisconnected"});
            PrivacyTracker tracker = H5InfoFragment.this.privacyTracker;
            if (tracker != null) {
               networkAvailable = tracker.getNetworkAvailable();
            } else {
               networkAvailable = null;
            }

            if (networkAvailable != null) {
               networkAvailable.setValue(false);
            }

         }
      };
      this.timeoutTask = () -> {
         H5InfoFragment.onTimeout(this);
      };
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.toolBar = (AppToolBar)view.findViewById(R.id.tool_bar);
      AppToolBar bar = this.toolBar;
      if (bar != null) {
         // Clears the toolbar title when the toolbar exists.
         bar.setTitle("");
      }

      this.container = (ViewGroup)view.findViewById(R.id.fl_h5_info_index_container);
      this.netErrorView = (NetErrorView)view.findViewById(R.id.fl_h5_info_index_net);
      NetErrorView errorView = this.netErrorView;
      if (errorView != null) {
         errorView.setOnClickListener((clicked) -> {
            onNetErrorClick(this, clicked);
         });
      }

      ViewGroup container = this.container;
      if (container != null) {
         // The WebView is built only if the container was found. onCreate must already have set
         // url, which Android lifecycle order ensures.
         this.initWebView(container);
      }

   }

   public void setStatusBarColor(int color) {
      // color is a colour resource id, resolved against the activity in applyStatusBarColor.
      this.runWithActivity((activity) -> {
         applyStatusBarColor(color, activity);
      });
   }

   @Override
   public String getPageName() {
      return "H5NewActivityFragment";
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setStatusBarColor(R.color.white);
      this.sendEmptyEvent();
      // After 5000 ms onTimeout runs setLoading, which ends the loading state even if the page has
      // not reported back.
      this.postDelayed(this.timeoutTask, 5000L);
      this.privacyTracker = this.createViewModelProvider().get(PrivacyTracker.class);
      Bundle arguments = this.getArguments();
      // url stays null when there are no arguments or no "url" key; createWebPage then falls back
      // to the default host.
      this.url = arguments != null ? arguments.getString("url") : null;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      PrivacyTracker tracker = this.privacyTracker;
      if (tracker != null) {
         LiveData<Boolean> data = tracker.getNetworkAvailable();
         if (data != null) {
            LifecycleOwner owner = this.getViewLifecycleOwner();
            Observer<Boolean> observer = new Observer<Boolean>() {
               @Override
               public void onChanged(Boolean available) {
                  // Only a false value hides the page. True does nothing, so content returns only
                  // through the error view's tap.
                  if (!available) {
                     H5InfoFragment.this.hideContent();
                  }

               }
            };
            // Bound to the view lifecycle, so the observer is removed when the view is destroyed.
            data.observe(owner, observer);
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_h5_info_index_view, container, false);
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
      // Registered here and removed in onStop, so disconnects are reported only while the fragment
      // is started.
      NetworkUtils.registerNetworkStatusChangedListener(this.networkListener);
   }

   @Override
   public void onStop() {
      NetworkUtils.unregisterNetworkStatusChangedListener(this.networkListener);
      super.onStop();
   }

   public final void initWebView(ViewGroup container) {
      // Stores the AgentWeb in the inherited resourceHolder, which onNetErrorClick later uses to
      // reload.
      this.resourceHolder = this.createWebPage(container);
      WebView.setWebContentsDebuggingEnabled(false);
      AgentWeb holder = this.resourceHolder;
      if (holder != null) {
         this.webView = holder.getWebCreator().getWebView();
         // -1 is WebSettings.LOAD_DEFAULT.
         holder.getAgentWebSettings().getWebSettings().setCacheMode(-1);
      }

      WebView webView = this.webView;
      if (webView != null) {
         // Setting these replaces any clients previously set on this WebView, so the loading
         // callbacks above are the ones that run.
         webView.setWebViewClient(this.webViewClient);
         webView.setWebChromeClient(this.chromeClient);
         webView.setBackgroundColor(this.requireContext().getColor(R.color.white));
      }

   }

   // Both the timeout and the page callbacks only dismiss the loading state.
   public final void setLoading(boolean loading) {
      // The argument is ignored; every call only releases resources.
      this.releaseResources();
   }

   public final void showContent() {
      this.showViews(this.container);
      this.hideViews(this.netErrorView);
   }

   public final void hideContent() {
      this.hideViews(this.container);
      this.showViews(this.netErrorView);
   }

   public final AgentWeb createWebPage(ViewGroup container) {
      // Chain: attach to the container with match-parent size and a close indicator, create the
      // AgentWeb, prepare it, then go loads the URL.
      AgentWeb.PreAgentWeb loader = this.createCloseIndicator(container).createAgentWeb().ready();
      String url = this.url;
      AgentWeb contentLoader = loader.go(url == null ? UrlBSHost.URL_HOST : url);
      return contentLoader;
   }

   public final AgentWeb.CommonBuilder createCloseIndicator(ViewGroup container) {
      LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      AgentWeb.AgentBuilder builder = AgentWeb.with(this);
      AgentWeb.CommonBuilder closeIndicator = builder.setAgentWebParent(container, webViewLayoutParams).closeIndicator();
      return closeIndicator;
   }

   public static final void onNetErrorClick(H5InfoFragment fragment, View view) {
      fragment.showContent();
      // Reloads through the AgentWeb's WebCreator rather than the webView field, checking each
      // step for null.
      AgentWeb holder = fragment.resourceHolder;
      if (holder != null) {
         WebCreator page = holder.getWebCreator();
         if (page != null) {
            WebView webView = page.getWebView();
            if (webView != null) {
               webView.reload();
            }
         }
      }

   }

   public static final void applyStatusBarColor(int color, Activity activity) {
      // Resolves the colour resource against the activity before applying it to the window's
      // status bar.
      activity.getWindow().setStatusBarColor(activity.getColor(color));
   }

   public static final void onTimeout(H5InfoFragment fragment) {
      // The true passed here has no effect, since setLoading ignores its argument.
      fragment.setLoading(true);
   }
}
