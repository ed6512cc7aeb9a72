/*
 * An abstract base for the app's fragments. It bundles lifecycle logging, view model wiring,
 * JavaScript calls into a web view, and keyboard, visibility and navigation helpers. onCreate
 * obtains a BaseViewModelImpl whose events the host BaseActivity observes, and showLoading and
 * hideLoading post events through it. Script calls flow from callHybridWithMap or runHybridJs
 * through runOnMainThread into evaluateJsOn, which escapes arguments, formats them into the script
 * and sends it to the webView field. Work posted with postDelayed goes to the fragment's own
 * handler and is dropped in onDestroy, while runDelayed goes through CommonUtils and is not
 * cancelled here.
 */
package app.editor.selection;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseActivity;
import com.iflytek.sparkdoc.core.constants.binder.InfoIndexContentBinder;
import com.iflytek.sparkdoc.core.constants.pojo.InfoIndexItem;
import com.iflytek.sparkdoc.function.content_gen.activity.InfoIndexPreviewActivity;
import com.iflytek.sparkdoc.function.content_gen.activity.InfoIndexPreviewH5Activity;
import com.iflytek.sparkdoc.function.spark.activities.SparkH5Activity;
import com.iflytek.sparkdoc.function.vip.activity.VipActivity;

import app.dialog.CustomTipDialog;
import app.mainthread.MainThreadHandler;
import app.net.NetworkChangeMonitor;
import app.util.ActivityTransitionUtils;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.PermissionUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.viewmodel.BaseViewModelImpl;
import app.viewmodel.EventProvider;
import app.viewmodel.MessageActionEvent;

import com.blankj.utilcode.util.KeyboardUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

import app.log.Logger2;

import com.just.agentweb.JsAccessEntrace;
import com.just.agentweb.AgentWeb;

public abstract class BaseFragment extends Fragment {
    public boolean isLoaded;
    public NetworkChangeMonitor loadingController;

    /**
     * Appended to the page name in every log tag. With page name "Home" and the default empty tag,
     * the log tag reads "【Home 】".
     */
    public String pageTag = "";
    public BaseViewModelImpl viewModel;
    /**
     * The target of evaluateJs and every helper built on it. While it is null, each script call is
     * silently dropped.
     */
    public JsAccessEntrace webView;
    /**
     * Runs postDelayed work. onDestroy clears all of its pending messages, and cancelCallbacks
     * removes chosen runnables.
     */
    public MainThreadHandler handler = new MainThreadHandler();
    /**
     * Destroyed in onDestroy when set.
     */
    public AgentWeb resourceHolder = null;
    /**
     * Set in onCreate from checkNetwork(false).
     */
    public boolean isCompactMode = false; // 精简模式

    public boolean isPendingVisible = false;

    public abstract String getPageName();

    public String getLogTag() {
        return "【" + getPageName() + " " + pageTag + "】";
    }

    /**
     * Passes true for showError, unlike onCreate, which passes false.
     */
    public boolean isNetworkOnline() {
        return checkNetwork(true);
    }

    public boolean checkNetwork(boolean showError) {
        return CommonUtils.checkNetwork(showError);
    }

    /**
     * Scoped to this fragment, so view models live as long as the fragment does.
     * NewInstanceFactory requires each class to have a public no-argument constructor.
     */
    public ViewModelProvider createViewModelProvider() {
        return new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
    }

    /**
     * Only view models that implement EventProvider are wired, and only when the host is a
     * BaseActivity. The fragment is the lifecycle owner, so the observer is removed when the
     * fragment is destroyed.
     */
    public final <T extends ViewModel> void observeViewModel(T vm) {
        if (vm == null) return;
        if (!(vm instanceof EventProvider)) return;
        if (!(getActivity() instanceof BaseActivity)) return;
        ((EventProvider) vm).getEventLiveData().observe(this, ((BaseActivity) getActivity()).baseActionObserver);
    }

    /**
     * Returns false when there is no activity, when the fragment is detached, or when the activity
     * is finishing or destroyed. String lookups, view model events and loading cleanup below all
     * depend on this check.
     */
    public boolean isFragmentAlive() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return !isDetached() && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Returns whether the soft keyboard is visible on the host activity, or false with no
     * activity. hideSoftInput acts only when this is true.
     */
    public boolean isLoggedIn() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return KeyboardUtils.isSoftInputVisible(activity);
    }

    public boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    public String formatTime(long time) {
        return CommonUtils.formatCount(time);
    }

    public String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Returns an empty string when the fragment is no longer alive. Fragment.getString would throw
     * instead once the fragment is detached.
     */
    public String getStringSafe(int id){
        if (!isFragmentAlive()) {
            return "";
        }
        return super.getString(id);
    }

    public void openSparkCommodityTag() {
        Context context = requireContext();
        Intent intent = new Intent(requireContext(), SparkH5Activity.class);
        intent.putExtra("spark_type", "fragment_spark_commodity_tag");
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }
    /**
     * Opens the VIP page with its restricted flag set to true.
     */
    public void openVipPage() {
        Context context = requireContext();
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("KEY_VIP_RESTRICTED", true);
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }

    /**
     * The confirm action of the purchase dialog. It opens the same page as openSparkCommodityTag.
     */
    private void launchCommodityTag() {
        Intent intent = new Intent(requireContext(), SparkH5Activity.class);
        intent.putExtra("spark_type", "fragment_spark_commodity_tag");
        ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
    }

    /**
     * The dialog is shown first and then configured through the chained setters.
     */
    public void showPurchaseDialog() {
        CustomTipDialog customTipDialog = new CustomTipDialog(requireContext());
        customTipDialog.show();
        customTipDialog.setSureListener(this::launchCommodityTag)
                .setSureText("购买")
                .setContentAligned("你没有足够的星火值进行此操作，请购买。", true)
                .setSureTextColor(requireContext().getColor(R.color.white))
                .setSureBackground(requireContext().getDrawable(R.drawable.shape_login_btn));
    }

    /**
     * Varargs always arrive as an array, which is empty when no values are passed, so the script
     * still goes through String.format. A script containing a literal % should go through
     * evaluateJsSimple, which passes null and skips formatting.
     */
    public void evaluateJsFormatted(String format, Object... args) {
        evaluateJs(format, args, null);
    }

    public void evaluateJsSimple(String js) {
        evaluateJs(js, null, null);
    }

    /**
     * Sends the script unformatted and passes its result to the callback.
     */
    public void evaluateJsWithCallback(String format, ValueCallback<String> callback) {
        evaluateJs(format, null, callback);
    }

    public void evaluateJs(String format, Object[] args, ValueCallback<String> callback) {
        evaluateJsOn(webView, format, args, callback);
    }

    /**
     * Without args, the script is sent exactly as given. With args, each value is turned into a
     * string, escaped with StringUtils.escape and put in place by String.format. For example,
     * hybridInvoke with callbackId 7 produces GW.hybrid.invoke(7, '<escaped json>'). A null target
     * makes the call do nothing.
     */
    public void evaluateJsOn(JsAccessEntrace context, String format, Object[] args, ValueCallback<String> callback) {
        if (context == null) {
            return;
        }
        if (args == null) {
            // 输出文本
            logDebug("###  exec: " + format);
            if (callback == null) {
                context.callJs(format);
            } else {
                context.callJs(format, callback);
            }
        } else {
            int len = args.length;
            Object[] dest = new Object[len];
            for (int i = 0; i < len; i++) {
                // String concatenation, unlike toString, turns a null argument into the text
                // "null" instead of throwing.
                String src = args[i] + "";
                dest[i] = StringUtils.escape(src);
            }
            String script = format(format, dest);
            logDebug("###  exec: args " + script);
            if (callback == null) {
                context.callJs(script);
            } else {
                context.callJs(script, callback);
            }
        }
    }

    public void runHybridJs(int callbackId, String format) {
        runOnMainThread(() -> hybridInvoke(callbackId, format));
    }

    /**
     * The callbackId fills the first %s unquoted. The JSON text is escaped and then wrapped in
     * single quotes as the second argument.
     */
    private void hybridInvoke(int callbackId, String json) {
        evaluateJsFormatted("GW.hybrid.invoke(%s, '%s')", callbackId, json);
    }

    /**
     * Serialises the map with HttpRequestUtils.toJsonString and sends it as the JSON argument of
     * GW.hybrid.invoke.
     */
    public void callHybridWithMap(int callbackId, HashMap<String, Object> map) {
        runHybridJs(callbackId, HttpRequestUtils.toJsonString(map));
    }

    /**
     * Returns true, consuming the back press, only when the keyboard was showing and has now been
     * hidden. Otherwise it returns false and leaves back handling to the caller.
     */
    public boolean onBackPressedHandled() {
        FragmentActivity activity = getActivity();
        if (activity != null && KeyboardUtils.isSoftInputVisible(activity)) {
            hideKeyboard();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");

        // Uses the no-error form of the network check.
        isCompactMode = checkNetwork(false);

        // The fragment is attached by onCreate, so observeViewModel can reach the host
        // BaseActivity's observer.
        viewModel = getViewModel(BaseViewModelImpl.class);
    }

    public void onPageEvent(String key) {
    }

    public void onPageLog(String key) {
    }

    public void onReportEvent(String value, boolean isCopy) {
    }

    /**
     * Returning null keeps Fragment's default onCreateView. Subclasses override this to supply
     * their own view.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void resumeLoading() {
        if (loadingController != null) {
            loadingController.register();
        }
    }

    public void pauseLoading() {
        if (loadingController != null) {
            loadingController.unregister();
        }
    }

    public void onResumeInit() {
        logDebug("onResumeInit");
    }

    public void onSetTitle(String title) {
    }

    public void onShowDialog(String text, boolean showCancel, boolean closeAppExit) {
    }

    public void initStatistics() {
        PermissionUtils.dismissAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = createContentView(inflater, container, savedInstanceState);
        if (content == null) {
            // 未使用自定义view逻辑
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Logged only when a subclass supplied its own view.
        logDebug("onCreateView");
        return content;
    }

    @Override
    public void onDestroy() {
        // Runs first, while the view model and activity may still be alive, so the loading dialog
        // is hidden before teardown.
        releaseResources();
        logDebug("onDestroy");
        // Drops pending postDelayed work so that none of it runs on a destroyed fragment.
        removeAllCallbacks();

        // Releases the AgentWeb instance when one was set.
        if (resourceHolder != null) resourceHolder.destroy();
        super.onDestroy();
    }

    public void releaseResources() {
        // Skipped once the activity is finishing or destroyed, so no event is posted to a host
        // that is going away.
        if (viewModel != null && isFragmentAlive()) {
            hideLoading();
        }
    }

    /**
     * Shows the host activity's loading dialog: the base view model's event 1, which the activity's
     * base action observer turns into its loading dialog.
     */
    public void showLoading() {
        viewModel.eventLiveData.setValue(new MessageActionEvent(1));
    }

    /** Hides the host activity's loading dialog (event 2). */
    public void hideLoading() {
        viewModel.eventLiveData.setValue(new MessageActionEvent(2));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logDebug("onDestroyView");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with pauseLoading in onStop, so the loading controller is registered only while
        // the fragment is started.
        resumeLoading();
        logDebug("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseLoading();
        logDebug("onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        logDebug("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("onResume");
        // A subclass hook that runs on every resume, after the lifecycle log.
        onResumeInit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        logDebug("onHiddenChanged" + "|hidden:" + hidden);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logDebug("onAttach");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logDebug("onViewCreated");
    }

    public void hideKeyboard() {
        hideSoftInput(true);
    }

    /**
     * Does nothing unless the keyboard is visible. When clearEditText is true, it also clears
     * focus from a focused EditText.
     */
    public void hideSoftInput(boolean clearEditText) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (isLoggedIn()) {
            KeyboardUtils.hideSoftInput(activity);
            if (clearEditText) {
                clearEditFocus();
            }
        }
    }

    public void clearEditFocus() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Only an EditText loses focus; any other focused view keeps it.
        View view = activity.getCurrentFocus();
        if (view instanceof EditText) {
            view.clearFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logDebug("onActivityCreated");
    }

    public void logDebug(Object... args) {
        Logger2.debug(getLogTag(), Arrays.toString(args));
    }

    public void logError(Object... args) {
        Logger2.error(getLogTag(), Arrays.toString(args));
    }

    public void copyToClipboard(String text, String toast) {
        CommonUtils.copyToClipboard(text, toast);
    }

    public void copyToClipboard(String text) {
        copyToClipboard(text, null);
    }

    /**
     * Posts a null message through the view model, under the same liveness checks as
     * sendViewModelEvent.
     */
    public void sendEmptyEvent() {
        sendViewModelEvent(null);
    }

    /**
     * The event is dropped when there is no view model or the fragment is no longer alive.
     */
    public void sendViewModelEvent(String value) {
        if (viewModel == null || !isFragmentAlive()) {
            return;
        }
        viewModel.postMessage(value);
    }

    /**
     * Returns the fragment-scoped instance of the class, creating it on first use, and hooks up
     * event observation for it.
     */
    public <T extends ViewModel> T getViewModel(Class<T> clss) {
        T vm = createViewModelProvider().get(clss);
        observeViewModel(vm);
        return vm;
    }

    public void setWindowStatusBarColor(int color) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(color);
    }

    public void openH5Preview(String url) {
        // 打开网页预览
        Context context = getContext();
        if (context == null) {
            return;
        }
        InfoIndexPreviewH5Activity.launchWithUrl(context, url);
    }

    /**
     * Null entries are skipped. invisibleViews keeps each view's layout space, while hideViews
     * sets GONE, which removes it.
     */
    public void showViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void invisibleViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void showToast(String text) {
        ToastUtils.postCenter(text);
    }

    /**
     * When the fragment is no longer alive, getStringSafe returns an empty string and an empty
     * toast is shown.
     */
    public void showToastResource(int res) {
        String text = getStringSafe(res);
        showToast(text);
    }

    /**
     * setStatusBarColorRes takes a color resource id, while setWindowStatusBarColor takes a resolved
     * color int.
     */
    public void setStatusBarColorRes(final int colorRes) {
        runWithActivity(activity -> {
            setStatusBarColorRes(colorRes, activity);
        });
    }

    /**
     * Static, so it works with any activity. It resolves the color resource through that activity
     * before applying it.
     */
    public static void setStatusBarColorRes(int colorRes, Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getColor(colorRes));
    }

    /**
     * Forward navigation enters from the right and exits to the left. The last two animations play
     * when the back stack pops. Callers still add or replace fragments and commit the transaction
     * themselves.
     */
    public static FragmentTransaction beginAnimatedTransaction(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_from_left,
                R.anim.enter_from_left,
                R.anim.exit_from_right);
        return transaction;
    }

    /**
     * Animates translationY back to 0 and alpha to 1 over 200 ms, starting from the view's current
     * values. The view is made visible right after the animation starts, and clearAnimation runs
     * when it ends.
     */
    public void fadeInView(View view) {
        view.animate()
                .translationY(0)
                .alpha(1.0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.clearAnimation();
                    }
                }).start();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to CommonUtils.runAsync. runHybridJs sends every hybrid invocation through here.
     */
    public void runOnMainThread(Runnable runnable) {
        CommonUtils.runAsync(runnable);
    }

    /**
     * Posted on this fragment's handler, so removeAllCallbacks, cancelCallbacks and onDestroy can
     * cancel it, unlike work scheduled with runDelayed.
     */
    public void postDelayed(Runnable runnable, long millis) {
        handler.postDelayed(runnable, millis);
    }

    public void runDelayed(Runnable runnable, long millis) {
        CommonUtils.runDelayed(runnable, millis);
    }

    public void removeAllCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A null array is ignored. Each runnable is removed only from this fragment's handler.
     */
    public void cancelCallbacks(Runnable... runnables) {
        if (runnables == null) return;
        for (Runnable runnable: runnables) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * An item with a valid referenceUrl opens in the web preview. Otherwise its content is split
     * into the shared binder and the content preview page is opened.
     */
    public void openInfoIndexItem(InfoIndexItem item) {
        if (item == null) return;
        Context context = getContext();
        if (context == null) {
            return;
        }
        String referenceUrl = item.referenceUrl;
        if (referenceUrl != null && URLUtil.isValidUrl(referenceUrl)) {
            // 有参考url，进入单独页面
            openH5Preview(referenceUrl);
        } else {
            // 直接粘贴到张内容预览页面
            // 1. 把文本粘贴到全局
            InfoIndexContentBinder binder = InfoIndexContentBinder.getInstance();
            // The binder is cleared before the content check, so an item with null content leaves
            // it empty and opens no preview.
            binder.clear();
            String content = item.content;
            if (content == null) return;
            // Splitting is handed to CommonUtils.runInBackground, and the preview is started right
            // after without waiting for it to finish.
            CommonUtils.runInBackground(() -> addChunks(content, binder));

            // 2. 打开预览
            ActivityTransitionUtils.startActivityWithAnimation(context, new Intent(context, InfoIndexPreviewActivity.class));
        }
    }

    /**
     * Adds the text in order as 1000-character pieces. A 2500-character text gives 0–1000,
     * 1000–2000 and 2000–2500, and an empty text adds nothing. The string must not be null.
     */
    public static void addChunks(String s, InfoIndexContentBinder binder) {
        int chunkSize = 1000;
        final int n = s.length();
        for (int begin = 0; begin < n; begin += chunkSize) {
            int end = Math.min(begin + chunkSize, n);
            String chunk = s.substring(begin, end);
            binder.addChunk(chunk);
        }
    }

    /**
     * Silently skipped when the fragment has no host activity. Otherwise the action receives that
     * activity.
     */
    public void runWithActivity(Consumer<Activity> action) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        action.accept(activity);
    }

    public void runWithContext(Consumer<Context> action) {
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        action.accept(context);
    }
}
