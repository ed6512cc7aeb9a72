/*
 * Hands out Realm instances. The main thread keeps one instance in a ThreadLocal that stays open
 * across calls, while other threads get a new default instance that the caller must close. When
 * opening fails with a migration error, a file error or a stack trace mentioning "format version
 * 23", both getters delete the realm, reinstall the default configuration through
 * RealmConfigHelper and retry once. executeWithRealm adds transaction and close handling on top of
 * these getters.
 */
package app.realm;

import android.os.Looper;

import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;
import app.util.Analytics;
import app.util.PrefsStore;
import app.util.StringUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import app.network.NetworkUtils2;

import app.log.Logger2;

public class RealmManager {
    public static RealmManager instance;
    public final ThreadLocal<Realm> threadRealm = new ThreadLocal<>();

    public static void executeInTransaction(RealmCallback callback) {
       executeWithRealm(true,callback);
    }
    /**
     * The main thread reuses its cached realm and leaves it open; other threads get a fresh
     * instance. If the callback throws, the open transaction is cancelled and a worker realm is still
     * closed.
     */
    public static void executeWithRealm(boolean inTransaction, RealmCallback callback){
        boolean isLocal = NetworkUtils2.isMainThread();
        Realm realm = isLocal ? RealmManager.getInstance().getLocalRealm() : RealmManager.getInstance().getRealm();
        // A transaction is started only when none is open on this instance, since Realm rejects
        // beginning one inside another.
        if (inTransaction && !realm.isInTransaction()) {
            realm.beginTransaction();
        }
        try {
            if (callback!=null){
                callback.execute(realm);
            }
            if (inTransaction && realm.isInTransaction()) {
                realm.commitTransaction();
            }
        } finally {
            // A transaction is still open here only if the callback or the commit threw, so
            // pending changes are rolled back before the exception continues.
            if (inTransaction && !realm.isClosed() && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            // Only instances from getRealm are closed; the main-thread realm stays cached for
            // reuse.
            if (!isLocal && !realm.isClosed()) {
                realm.close();
            }
        }
    }

    public static RealmManager getInstance() {
        if (instance == null) {
            instance = new RealmManager();
        }
        return instance;
    }

    public static void log(Object... objects) {
        Logger2.d("RealmManager", Arrays.toString(objects));
    }

    /**
     * Main thread only: the cached realm is replaced when it is missing or closed, and a call from
     * another thread throws IllegalStateException.
     */
    public Realm getLocalRealm() {
        Realm realm = this.threadRealm.get();
        if (realm == null || realm.isClosed()) {
            synchronized (RealmManager.class) {
                if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    throw new IllegalStateException(String.format("current thread:%s init local realm ERROR!", new Object[]{Thread.currentThread().toString()}));
                } else if (realm == null || realm.isClosed()) {
                    try {
                        realm = Realm.getDefaultInstance();
                    } catch (Exception e) {
                        log("getLocalRealm|getDefaultInstance error", e);
                        String checkMessage = stackTraceOf(e);
                        // On a resettable failure, the cached realm is dropped, the file for the
                        // current configuration is deleted, the default is reinstalled and the
                        // realm is opened again; that second open is unguarded, so its exception
                        // propagates. Other failures leave realm null, and null is cached and
                        // returned.
                        if (shouldResetRealm(e, checkMessage)) {
                            RealmManager.getInstance().closeLocalRealm();
                            RealmConfiguration configuration = RealmConfigHelper.createConfiguration();
                            if (configuration != null) {
                                Realm.deleteRealm(configuration);
                            }
                            Realm.removeDefaultConfiguration();
                            RealmConfigHelper.applyDefaultConfiguration();
                            realm = Realm.getDefaultInstance();
                        }
                    }
                    this.threadRealm.set(realm);
                }
            }
        }

        if (realm == null) {
            log("getLocalRealm|realm instance is null!!!");
        }
        return realm;
    }


    /**
     * Returns a new instance on each call, which the caller must close. Returns null when the
     * failure is not one that triggers a reset.
     */
    public Realm getRealm() {
        try {
            return Realm.getDefaultInstance();
        } catch (Exception e) {
            log("getRealm|getDefaultInstance error", e);
            String checkMessage = stackTraceOf(e);
            if (shouldResetRealm(e, checkMessage)) {
                RealmConfiguration configuration = RealmConfigHelper.createConfiguration();
                if (configuration != null) {
                    Realm.deleteRealm(configuration);
                }
                Realm.removeDefaultConfiguration();
                RealmConfigHelper.applyDefaultConfiguration();
                return Realm.getDefaultInstance();
            }
            return null;

        }
    }
    /**
     * Always sets the reset flag, even when it returns false, so the next createConfiguration
     * deletes the realm files.
     */
    public final boolean shouldResetRealm(Exception exception, String checkMessage) {
        PrefsStore.getDefault().putBoolean("key_realm_exception_info_str", true);
        return  (exception instanceof RealmMigrationNeededException) || (exception instanceof RealmFileException) || (StringUtils.isNotEmpty(checkMessage) && checkMessage.contains("format version 23"));
    }

    /**
     * Closes and forgets only the calling thread's cached realm.
     */
    public void closeLocalRealm() {
        if (this.threadRealm.get() != null) {
            this.threadRealm.get().close();
            this.threadRealm.remove();
        }
    }

    /**
     * Returns the full printed stack trace for the message check, and also reports the error to
     * analytics and the log. A null throwable yields an empty string and reports nothing.
     */
    public final String stackTraceOf(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        String message = stringWriter.toString();
        Analytics.trackEventWithProperty("str_event_realm_error", R.string.str_event_realm_error, "1.0.0", CommonUtils.getStackTraceString(throwable));
        log("checkMessage:" + message);
        return message;
    }

    public interface RealmCallback {
        void execute(Realm realm);
    }

}
