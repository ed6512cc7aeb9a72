/*
 * Hands out Realm instances and runs work against them. runOnRealm uses the thread's cached
 * instance in the isMain branch, and getLocalRealm creates that instance only on the main looper
 * thread. Otherwise it uses a default instance and closes it afterwards. With autoCommit set, a
 * transaction that is still open is cancelled in finally.
 */
package com.iflytek.sparkdoc.core.database.realm;

import android.os.Looper;

import com.blankj.utilcode.util.g_2;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;

import io.realm.Realm;

public class RealmManager {
    private static RealmManager _realmManager;
    private static final String TAG = "RealmManager";

    /**
     * Per-thread cache, filled only after the main looper check passes.
     */
    private final ThreadLocal<Realm> localRealms = new ThreadLocal<>();

    public static RealmManager get() {
        if (_realmManager == null) {
            _realmManager = new RealmManager();
        }
        return _realmManager;
    }

    /**
     * The caller must close this instance; runOnRealm closes it in its non-main branch.
     */
    public Realm getRealm() {
        return Realm.getDefaultInstance();
    }

    /**
     * The main-thread instance stays open for reuse; any other instance is closed in finally,
     * after a possible cancelTransaction.
     */
    public static void runOnRealm(boolean autoCommit, RealmRunnable runnable) {
        boolean isMain = g_2.h();
        Realm realm;
        if (isMain) {
            realm = get().getLocalRealm();
        } else {
            realm = get().getRealm();
        }

        try {
        if (autoCommit && !realm.W()) {
            realm.n();
        }
        if (runnable != null) {
            runnable.run(realm);
        }

        if (autoCommit && realm.W())
            realm.I();
        } finally {
        // A transaction left open by a throwing runnable is cancelled.
        if (autoCommit && !realm.U() && realm.W())
            realm.cancelTransaction();
        if (!isMain && !realm.U()) {
            realm.close();
        }
        }
    }

    public static void runOnRealm(RealmRunnable runnable) {
        runOnRealm(true, runnable);
    }

    /**
     * Reuses the cached instance unless it is null or fails the U() check. In that case it checks
     * for the main looper thread under a class lock and opens a default instance. If
     * getDefaultInstance throws, the error is logged and null is stored and returned.
     */
    public Realm getLocalRealm() {
        Realm realm = localRealms.get();
        if (realm == null || realm.U()) {
            synchronized (RealmManager.class) {
                if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    throw new IllegalStateException(String.format("current thread:%s init local realm ERROR!", Thread.currentThread().toString()));
                }
                if (realm == null || realm.U()) {
                    try {
                        realm = Realm.getDefaultInstance();
                    }catch (Exception e){
                        LogUtil.e(TAG,"getLocalRealm|getDefaultInstance error",e);
                    }

                    localRealms.set(realm);
                }
            }
        }
        if (realm == null) {
            LogUtil.e(TAG, "getLocalRealm|realm instance is null!!!");
        }
        return realm;
    }

    /**
     * Closes and removes only the calling thread's instance; other threads' entries are untouched.
     */
    public void removeLocalRealm() {
        if (localRealms.get() != null) {
            localRealms.get().close();
            localRealms.remove();
        }
    }

    public interface RealmRunnable {
        void run(Realm realm);
    }
}
