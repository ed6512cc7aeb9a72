package com.iflytek.sparkdoc.base.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;
import com.just.agentweb.JsAccessEntrace;
import com.just.agentweb.AgentWeb;
import com.blankj.utilcode.util.KeyboardUtils;
import app.mainthread.MainThreadHandler;
import app.net.NetworkChangeMonitor;
import app.util.CommonUtils;
import app.util.PermissionUtils;
import com.blankj.utilcode.util.BarUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.viewmodel.EventProvider;
import app.viewmodel.MessageActionEvent;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.views.loading.LoadingDialog;

/**
 * Shared base for screens: turns events posted by view models into UI actions, owns a lazily built
 * loading dialog, runs JavaScript through an optional web bridge, and ties a network monitor and a
 * main-thread handler to the lifecycle. getViewModel builds an activity-scoped view model and,
 * when it is an EventProvider, subscribes baseActionObserver to its event LiveData, so its events
 * reach handleBaseAction. onStart and onStop register and unregister the monitor. onDestroy clears
 * posted callbacks, destroys the web view and closes the dialog before the framework teardown.
 * Every finish goes through finishWithTransition.
 */
public abstract class BaseActivity extends BasePermissionReqActivity {

    public AgentWeb agentWeb = null;

    /**
     * Built once in the constructor and reused for every view model passed to observeAction, so
     * all of them feed the same handler.
     */
    public Observer<? super MessageActionEvent> baseActionObserver;

    /**
     * Posts made through postDelayed land here, and onDestroy clears all of them.
     */
    public MainThreadHandler handler = new MainThreadHandler();
    /**
     * Stays null unless a subclass sets it; while null, every execJs variant returns without doing
     * anything.
     */
    public JsAccessEntrace jsBridge;
    public FrameLayout rootLayout;
    public Toolbar toolbar;
    public LoadingDialog loadingDialog;
    /**
     * Read by finish(); set to false to close without the slide transition.
     */
    public boolean animateOnFinish = true;
    /**
     * Optional; while null, startLifecycle and stopLifecycle do nothing.
     */
    public NetworkChangeMonitor lifecycleHelper;
    /**
     * Sampled once in onCreate without a toast; nothing in this class updates it afterwards.
     */
    public boolean networkAvailable = false;

    public BaseActivity() {
        baseActionObserver = event -> BaseActivity.this.handleBaseAction(event);
    }

    /**
     * Type codes: 1 shows loading (with the message as text when non-empty), 2 dismisses it, 3
     * shows a centered error toast, 4 finishes, 5 shows an alert dialog; any other type is only
     * logged.
     */
    private void handleBaseAction(MessageActionEvent baseActionEvent) {
        logDebug("baseActionEvent" + baseActionEvent);
        switch (baseActionEvent.getType()) {
            case 3:
                showErrorToast(baseActionEvent.getMessage());
                break;
            case 1:
                String message = baseActionEvent.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    showLoadingWithText(message);
                } else {
                    showLoading();
                }
                break;
            case 2:
                dismissLoadingWhenOnline();
                break;
            case 4:
                finish();
                break;
            case 5:
                showAlertDialog(baseActionEvent.getMessage());
                break;
            default:
                break;
        }
    }

    public void showToast(@NonNull String message) {
        ToastUtils.postBottom(message);
    }

    public void showToastRes(@StringRes int message) {
        showToast(getString(message));
    }


    public void showLoading() {
        showLoadingWithText(null);
    }

    /**
     * Does nothing while offline, and passes false so no toast appears. The dialog is created
     * once, reused, and blocks back. The text is updated even when the activity is finishing, but
     * show is skipped then. showLoading passes null text.
     */
    public void showLoadingWithText(String text) {
        if (!checkNetwork(false)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(BaseActivity.this).setInterceptBack(true);
        }
        loadingDialog.setLoadingText(text);
        if (isActivityActive()) {
            loadingDialog.show();
        }
    }


    public boolean isNetworkOnline() {
        // Passes true, unlike the silent checks elsewhere in this class, so the check is allowed
        // to toast when offline.
        return checkNetwork(true);
    }

    public boolean checkNetwork(boolean showToast) {
        return CommonUtils.checkNetwork(showToast);
    }

    public void showAlertDialog(@NonNull String tips) {
        new MaterialDialogBuilder(this)
                .content(tips).positiveText("知道了").show();
    }


    public void showErrorToastRes(@StringRes int tipsId) {
        showErrorToast(getString(tipsId));
    }

    public void showErrorToast(@NonNull String tips) {
        ToastUtils.postCenter(tips);
    }

    public void stopLifecycle() {
        if (lifecycleHelper != null) {
            lifecycleHelper.unregister();
        }
    }

    public void dismissLoadingWhenOnline() {
        // Dismissed online or offline: a dialog shown while online must still close when the
        // network has dropped since.
        dismissLoading();
    }

    public void bindContentView(View contentView) {
        setContentView(contentView);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * The provider is scoped to this activity and uses NewInstanceFactory, so the view model class
     * needs a public no-argument constructor; repeat calls return the same instance.
     */
    public <T extends ViewModel> T getViewModel(Class<T> cls) {
        ViewModel viewModel = createViewModelProvider().get(cls);
        observeAction(viewModel);
        return (T) viewModel;
    }

    public ViewModelProvider createViewModelProvider() {
        return new ViewModelProvider(BaseActivity.this, new ViewModelProvider.NewInstanceFactory());
    }

    public void execJs(String script) {
        execJsWithCallback(script, null, null);
    }

    public void requestPermissionIfNeeded() {
        // 如果输入法键盘开着，先关掉
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this);
        }
    }


    public final <T extends ViewModel> void observeAction(T viewModel) {
        // Null and non-EventProvider view models are accepted and simply not observed.
        if (viewModel == null) return;

        if (viewModel instanceof EventProvider) {
            EventProvider eventProvider = (EventProvider) viewModel;
            // Observation is bound to this activity's lifecycle, so the observer detaches when it
            // is destroyed.
            eventProvider.getEventLiveData().observe(BaseActivity.this, baseActionObserver);
        }
    }

    @Override
    public void finish() {
        // Every finish, including event type 4, goes through here, so animateOnFinish decides the
        // transition.
        finishWithTransition(animateOnFinish);
    }

    public void finishWithTransition(boolean animate) {
        super.finish();
        // The transition override is applied after super.finish() so it affects this exit.
        if (animate) {
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_from_right);
        }
    }

    public boolean isActivityActive() {
        return !isFinishing() && !isDestroyed();
    }

    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void runOnMainThread(Runnable runnable) {
        CommonUtils.runAsync(runnable);
    }

    public void postDelayed(@NonNull Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public void runDelayed(@Nullable Runnable runnable, long delay) {
        CommonUtils.runDelayed(runnable, delay);
    }

    public void startLifecycle() {
        if (lifecycleHelper != null) {
            lifecycleHelper.register();
        }
    }


    /**
     * Only removes posts made on handler; runnables given to runDelayed go through CommonUtils and
     * are not affected. A null array is ignored.
     */
    public void removeCallbacks(Runnable... runnables) {
        if (runnables == null) return;
        for (Runnable runnable : runnables) {
            handler.removeCallbacks(runnable);
        }
    }

    public void removeAllCallbacks() {
        // A null token removes every pending callback and message on handler.
        handler.removeCallbacksAndMessages(null);
    }


    public String formatScript(String script, Object... args) {
        return String.format(script, args);
    }


    /**
     * @param script   带参数格式化的字符串
     * @param args     参数值
     * @param callback 执行结果回调，可为空
     */
    public void execJsWithCallback(String script, Object[] args, ValueCallback<String> callback) {
        // With null args the script runs unformatted, so any % in it is left alone.
        if (jsBridge == null) return;
        if (args == null) {
            this.logDebug("###  exec: " + script);
            if (callback == null) {
                jsBridge.callJs(script);
            } else {
                jsBridge.callJs(script, callback);
            }
            return;
        }
        // Each argument is turned into a string (null becomes "null") and quoted before
        // substitution, e.g. execJsWithArgs("setTitle(%s,%s)", "a", 2) fills both slots with the
        // quoted forms of "a" and "2" in order.
        Object[] quotedArgs = new Object[args.length];
        for (int i = 0; i < quotedArgs.length; i++) {
            quotedArgs[i] = StringUtils.quote(args[i] + "");
        }
        String formattedScript = formatScript(script, quotedArgs);
        logDebug("###  exec: args " + formattedScript);
        if (callback == null) {
            jsBridge.callJs(formattedScript);
        } else {
            jsBridge.callJs(formattedScript, callback);
        }
    }

    public void execJsWithArgs(String script, Object... args) {
        execJsWithCallback(script, args, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change requests portrait again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        logDebug("onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        logDebug("onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("onResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the superclass permission check, so an onPermissionGranted override still
        // sees networkAvailable as false.
        networkAvailable = checkNetwork(false);
        BarUtils.setStatusBarLightMode(getWindow(), true);
        logDebug("onCreate");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onDestroy() {
        // Pending posts, the web view and the dialog are released before super.onDestroy so none
        // outlive the window.
        removeAllCallbacks();
        if (agentWeb != null) agentWeb.destroy();
        dismissLoading();
        super.onDestroy();
        logDebug("onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        startLifecycle();
        logDebug("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        stopLifecycle();
        logDebug("onStop");
    }

    public void hideViews(@NonNull View... views) {
        // Null entries are skipped; GONE also frees the view's layout space, and showViews
        // reverses it.
        for (View view : views) {
            if (view != null) view.setVisibility(View.GONE);
        }
    }

    public void showViews(@NonNull View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }
}
