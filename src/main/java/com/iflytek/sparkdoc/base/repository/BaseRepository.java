package com.iflytek.sparkdoc.base.repository;

import android.os.SystemClock;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.core.database.dao.ValdeVexManager;
import com.iflytek.sparkdoc.core.network.RetrofitUtil;
import com.iflytek.sparkdoc.core.network.base.BaseHttpObserver;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;

import f3.g_2;
import f3.h_2;
import f3.k_2;

import i3.a_2;

import io.realm.Realm;

import java.util.Arrays;

/**
 * Base for repositories. Each instance owns its own disposable container and common-manager
 * helper, and releases them through onDestroy.
 */
public class BaseRepository implements IRepository, IGetCommonManager {
    private a_2 compositeDisposable;
    private IGetCommonManagerImpl commonManager;

    public BaseRepository() {
        this.compositeDisposable = new a_2();
        this.commonManager = new IGetCommonManagerImpl();
    }

    public static <T> k_2<T, T> applySchedulers() {
        return upstream -> upstream.J(w3.a_2.b()).x(h3.a_2.c());
    }

    public static <Y> Y createHttpRequest(Class<Y> clazz) {
        return RetrofitUtil.getApiService(clazz);
    }

    public static <T> BaseHttpObserver<T> defaultHttpObserver(BaseRepoCallback<BaseDto<T>> callback) {
        return new BaseHttpObserver<T>(callback);
    }

    /**
     * These three helpers forward to the emitter only while e.a() returns false; otherwise the
     * call is silently dropped.
     */
    public static <T> void onEmitterComplete(h_2<T> e) {
        if (!e.a()) {
            e.onComplete();
        }
    }

    public static <T> void onEmitterError(h_2<T> e, Throwable throwable) {
        if (!e.a()) {
            e.onError(throwable);
        }
    }

    public static <T> void onEmitterNext(h_2<T> e, T value) {
        if (!e.a()) {
            e.onNext(value);
        }
    }

    public String TAG() {
        return "BaseRepository【" + this.getClass().getSimpleName() + "】";
    }

    /**
     * Uses a fixed delay of 300 ms.
     */
    public <T1> g_2<T1> createDelayExecObservable(g_2<? extends T1> onSuccess) {
        return createDelayExecObservable(300L, onSuccess);
    }

    @Override
    public ValdeVexManager getValdeVexManager() {
        return this.commonManager.getValdeVexManager();
    }

    @Override
    public Realm getRealm() {
        return this.commonManager.getRealm();
    }

    @Override
    public Realm getRealmNeedClose() {
        return this.commonManager.getRealmNeedClose();
    }

    @Override
    public UserManager getUserManager() {
        return this.commonManager.getUserManager();
    }

    public void logDebug(String... msgs) {
        LogUtil.d(TAG(), Arrays.toString(msgs));
    }

    @Override
    public void onDestroy() {
        // BaseViewModel calls this when the repository is unregistered or when the view model is
        // cleared.
        this.compositeDisposable.f();
    }

    // Sleeps for delayMillis, emits once, then continues with the given observable.
    public <T1> g_2<T1> createDelayExecObservable(long delayMillis, final g_2<? extends T1> observable) {
        // SystemClock.sleep runs on the subscribing thread and blocks it for the whole delay. The
        // emitted value is never read, because the lambda below ignores it and returns the given
        // observable.
        return g_2.d(emitter -> {
            SystemClock.sleep(delayMillis);
            // Nothing is emitted once emitter.a() is true, so the given observable is not reached.
            if (!emitter.a()) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).o(ignored -> observable);
    }
}
