/*
 * Loads an account deletion web page for the current session and acts on what the page reports.
 * onActivityCreated observes the session id from UserViewModel; a non-empty id is formatted into
 * the deletion URL and loaded into a WebView that has JavaScript and DOM storage enabled and a
 * JsBridge registered. When the page reports a successful deletion or logout through onJsEvent, a
 * dialog that cannot be cancelled is shown, and its confirm button logs out and returns to the
 * main screen. Back presses step back through the WebView history before the default handling
 * runs.
 */
package app.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.JsBridge;
import app.callback.StringPairCallback;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import app.editor.selection.BaseFragment;
import app.session.UserManager;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.viewmodel.UserViewModel;
import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;

/**
 * Hosts the account-deletion web page, which reports back through JsBridge into onJsEvent.
 */
public class MineAccountUnregisterFragment extends BaseFragment implements StringPairCallback {
   /**
    * buildUnregisterUrl formats an identical literal rather than this field, so a change to the
    * template must be made in both places.
    */
   public final String unregisterUrl = "https://account.example/pass/mobile/del?aid=YOUR_APP_ID&sid=%s";
   public AppToolBar toolBar;
   public WebView webView;
   public UserViewModel viewModel;
   public final View.OnClickListener backClickListener;
   public final WebViewClient webViewClient;

   public MineAccountUnregisterFragment() {
      this.backClickListener = (v) -> {
         onBackClick(v);
      };
      // Both a finished page and a load error call releaseResources, so the state begun by
      // sendEmptyEvent ends either way.
      this.webViewClient = new WebViewClient() {
         @Override
         public void onPageFinished(WebView view, String url) {
            MineAccountUnregisterFragment.this.logDebug(new Object[]{"onPageFinished"});
            super.onPageFinished(view, url);
            MineAccountUnregisterFragment.this.releaseResources();
         }

         @Override
         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            MineAccountUnregisterFragment.this.releaseResources();
         }
      };
   }

   public static MineAccountUnregisterFragment newInstance() {
      Bundle arguments = new Bundle();
      MineAccountUnregisterFragment fragment = new MineAccountUnregisterFragment();
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   public String getPageName() {
      return "MineAccountUnregisterFragment";
   }

   @Override
   public void onJsEvent(String method, String params) {
      // Only the "sidInvalid" method is handled. Its JSON "case" value must be "delDataSuc" or
      // "logoutSuc" to show the dialog; any other method or case is ignored.
      if ("sidInvalid".equals(method)) {
         String result = JsonUtils.getString(params, "case");
         if ("delDataSuc".equals(result) || "logoutSuc".equals(result)) {
            (new MaterialDialogBuilder(this.requireContext())).content("账号已注销").title("账号注销").positiveText(R.string.know).onPositive((dialog, action) -> {
               this.onUnregisterConfirmed(dialog, action);
            }).cancelable(false).show();
         }
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The view model is obtained here because onActivityCreated, which runs later, observes it.
      this.viewModel = this.getViewModel(UserViewModel.class);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_mine_info_unregister_h5, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.toolBar = (AppToolBar)view.findViewById(R.id.tool_bar);
      this.toolBar.setTitle(R.string.str_mine_detail_unregister);
      this.initWebView(view);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.sendEmptyEvent();
      // The observer is tied to the view lifecycle, and each session id it receives reloads the
      // page.
      this.viewModel.fetchSession().observe(this.getViewLifecycleOwner(), (sessionId) -> {
         this.loadUnregisterPage(sessionId);
      });
   }

   @Override
   public boolean onBackPressedHandled() {
      return this.goBackIfPossible();
   }

   private void loadUnregisterPage(String sessionId) {
      this.logDebug(new Object[]{"===="});
      // An empty or null session id loads nothing and only calls releaseResources.
      if (StringUtils.isNotEmpty(sessionId)) {
         this.webView.loadUrl(this.buildUnregisterUrl(sessionId));
      } else {
         this.releaseResources();
      }

   }

   /**
    * Returns true when a history entry was consumed. It returns false while the WebView is null or
    * has no history, letting the default back handling run.
    */
   public final boolean goBackIfPossible() {
      WebView webView = this.webView;
      if (webView != null && webView.canGoBack()) {
         this.webView.goBack();
         return true;
      }

      return false;
   }

   public final void initWebView(View rootView) {
      JsBridge jsBridge = new JsBridge(this);
      // Assigns the webView field first, then takes its settings for the changes below.
      WebSettings settings = (this.webView = (WebView)rootView.findViewById(R.id.wb_content)).getSettings();
      // The marker is appended directly to the existing user agent, with no separator.
      settings.setUserAgentString(settings.getUserAgentString() + "account_android");
      WebView.setWebContentsDebuggingEnabled(false);
      this.webView.setWebViewClient(this.webViewClient);
      // JavaScript must stay enabled for the page to call the bridge registered below under the
      // name the page expects.
      settings.setJavaScriptEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setBlockNetworkImage(false);
      this.webView.addJavascriptInterface(jsBridge, "ifly_account_js_bridge");
   }

   public static void onBackClick(View view) {
   }

   private void onUnregisterConfirmed(MaterialDialog dialog, DialogAction action) {
      UserManager.getInstance().logoutAndGoMain(this.requireContext());
   }

   public final String buildUnregisterUrl(String sessionId) {
      // The sessionId replaces the single %s, which is the value of the sid query parameter at the
      // end of the URL.
      return String.format("https://account.example/pass/mobile/del?aid=YOUR_APP_ID&sid=%s", sessionId);
   }
}
