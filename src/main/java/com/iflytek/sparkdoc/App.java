/*
 * Application subclass that installs a process-wide crash handler and then stores itself as the
 * shared instance. On create it prepares storage, the Realm database and logging. It starts the
 * analytics, collector and one-key-login SDKs only once privacy agreement is recorded. AppHelper
 * holds each setup step. The static sdkInitialized flag makes that SDK start happen once; later
 * calls only rebind the user and report sign-in again. Every debug switch here is read from the
 * same preference key, key_log_OPEN.
 */
package com.iflytek.sparkdoc;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.iflytek.idata.IFlyCollector;

import app.log.LogConfig;
import app.log.Logger2;
import app.storage.StorageHelper;
import app.thirdparty.ThirdPartyInit;
import app.util.Analytics;
import app.util.AnalyticsUtils;
import app.util.PrivacyAgreement;
import app.util.ChannelInfo;
import app.util.PrefsStore;

import io.realm.Realm;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class App extends Application {

    /**
     * Single shared helper; its constructor argument is ignored.
     */
    public static final AppHelper helper = new AppHelper(null);

    /**
     * Set to true after the first initSdk attempt, even if that attempt threw, so the SDK start is
     * not retried in this process.
     */
    public static boolean sdkInitialized = false;
    /**
     * Assigned by AppHelper.setInstance in onCreate; getApp throws while it is still null.
     */
    public static App instance;

    public static final boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static final void setSdkInitialized(boolean initialized) {
        sdkInitialized = initialized;
    }

    /**
     * Logs the full trace, records it as an analytics event, then ends the process with status 0;
     * the throw after System.exit only runs if exit returns.
     */
    public static final void handleUncaughtException(App app, Thread thread, Throwable e) {
        String trace = app.stackTraceToString(e);
        AppHelper.logMessage(helper, "An unexpected error occurred: " + trace);
        Analytics.trackEventWithProperty("str_event_default_uncaught_exception",
            R.string.str_event_default_uncaught_exception, "1.0.0", trace);
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    /**
     * Static entry to the same helper.initSdk, so the sdkInitialized rules there apply to every
     * caller.
     */
    public static final void initSdkEntry() {
        helper.initSdk();
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here rather than in onCreate so that failures in onCreate's setup steps
        // already reach the handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handleUncaughtException(this, thread, e));
    }

    /**
     * Produces the same text printStackTrace would print, including any cause chain, for logging
     * and the crash event.
     */
    public final String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String trace = sw.toString();
        pw.close();
        return trace;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: initDatabase and each SDK init reach the application through getApp,
        // which throws until this is set.
        helper.setInstance(this);
        ThirdPartyInit.init(this);
        AppHelper.initStorage(helper);
        AppHelper.initLogger(helper);

        // Without agreement the SDKs stay off and sdkInitialized stays false until something calls
        // initSdk.
        if (PrivacyAgreement.isPrivacyAgreed()) {
            helper.initSdk();
        }
    }


    public static final class AppHelper {

        public AppHelper() {
        }

        public AppHelper(DefaultConstructorMarker marker) {
            this();
        }

        public static final void initStorage(AppHelper appHelper) {
            appHelper.initDatabase();
        }

        /**
         * These static wrappers take the helper explicitly and only forward to its instance
         * methods.
         */
        public static final void logMessage(AppHelper appHelper, Object... args) {
            appHelper.logArgs(args);
        }

        public static final void initLogger(AppHelper appHelper) {
            appHelper.setupLogger();
        }

        public static final void onOneKeyLoginResult(int code, String result) {
            helper.logArgs("OneKeyLoginManager", "init： code==" + code + "   result==" + result);
        }

        public final App getApp() {
            App current = App.instance;
            if (current != null) {
                return current;
            }
            // This call throws, so the null return below is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("mInstance");
            return null;
        }


        public final void setInstance(App instance) {
            App.instance = instance;
        }


        public final void initDatabase() {
            StorageHelper.initLogDir(getApp());
            Realm.init(this.getApp());
        }

        public final void initIFlyCollector(boolean isDebug, String channel) {
            IFlyCollector.setDebugMode(isDebug);
            IFlyCollector.Config config = new IFlyCollector.Config();
            config.setAppId("YOUR_IFLY_COLLECTOR_APP_ID");
            config.setAutoPage(true);
            config.setChannel(channel);
            config.setCatchBlock(true);
            config.setBlockThreshold(5000L);
            config.setCatchUncaughtException(true);
            config.setCatchNativeCrash(true);
            config.setMaxCacheSize(3);
            config.setBackgroundMode(false);
            IFlyCollector.init(this.getApp(), config);
            // Runs only after IFlyCollector.init has been given the config built above.
            Analytics.bindUser();
        }


        public final void initOneKeyLogin() {
            boolean isDebug = PrefsStore.getDefault().getBoolean("key_log_OPEN");
            OneKeyLoginManager.getInstance().setDebug(isDebug);
            OneKeyLoginManager loginManager = OneKeyLoginManager.getInstance();
            loginManager.getMaEnable(false);
            // The init result code and message are only logged through onOneKeyLoginResult;
            // nothing else in this class reacts to them.
            loginManager.init(this.getApp(), "YOUR_SHANYAN_APP_ID", (code, result) -> {
                AppHelper.onOneKeyLoginResult(code, result);
            });
        }

        public final void initAnalytics(String channel) {
            AnalyticsUtils.initAnalytics(this.getApp(), channel);
            AnalyticsUtils.reportProfileSignIn();
        }

        /**
         * Arrays.toString wraps and comma-joins the arguments, e.g. logArgs("App initSDK",
         * "timeout") logs "[App initSDK, timeout]".
         */
        public final void logArgs(Object... args) {
            String text = Arrays.toString(args);
            Logger2.info("App", text);
        }

        public final void setupLogger() {
            boolean enable = PrefsStore.getDefault().getBoolean("key_log_OPEN");
            LogConfig.setEnabled(enable);
            LogConfig.setTag("com.iflytek.sparkdoc");
        }

        public final void initSdk() {
            boolean isDebug = PrefsStore.getDefault().getBoolean("key_log_OPEN");
            ChannelInfo channelInfo = ChannelInfo.helper.getChannelInfo();
            // Channel id and name joined by a bar, e.g. id "101" and name "store" give
            // "101|store".
            String channel = channelInfo.getChannelId() + "|" + channelInfo.getChannelName();
            this.logArgs("initSDK: sdkAlreadyInit:" + isSdkInitialized());
            // 未设置实例时抛出异常
            getApp();
            // The first run only switches analytics logging; repeat runs rebind the user and
            // report sign-in, which a successful first run also does through initAnalytics and
            // initIFlyCollector.
            if (!isSdkInitialized()) {
                AnalyticsUtils.setLogEnabled(isDebug);
            } else {
                Analytics.bindUser();
                AnalyticsUtils.reportProfileSignIn();
            }

            if (!isSdkInitialized()) {
                // Any Exception stops the remaining steps and is only logged, e.g. a failure in
                // initAnalytics skips both the collector and one-key login.
                try {
                    this.initAnalytics(channel);
                    this.initIFlyCollector(isDebug, channel);
                    this.initOneKeyLogin();
                } catch (Exception e) {
                    this.logArgs("App initSDK", e.getMessage());
                }
                // Outside the try, so a failed start still counts as done and later calls take the
                // repeat path.
                setSdkInitialized(true);
            }
        }
    }
}
