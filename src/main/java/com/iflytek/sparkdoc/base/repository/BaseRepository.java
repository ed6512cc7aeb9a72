/*
 * Base class for data repositories. Its static helpers build Retrofit service proxies, move Rx
 * work onto the io scheduler while delivering results on the Android main thread, wrap repository
 * callbacks in a BaseHttpObserver, and call emitter methods only while the emitter is live. Each
 * instance hands realm, user and ValdeVexManager lookups to its own IGetCommonManagerImpl and
 * holds a CompositeDisposable that onDestroy disposes. createDelayExecObservable puts a blocking
 * pause in front of a caller-supplied observable.
 */
package com.iflytek.sparkdoc.base.repository;

import android.os.SystemClock;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import app.valdevex.ValdeVexManager;
import com.iflytek.sparkdoc.core.network.RetrofitUtil;
import com.iflytek.sparkdoc.core.network.base.BaseHttpObserver;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableTransformer;

import io.reactivex.disposables.CompositeDisposable;

import io.realm.Realm;

import java.util.Arrays;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BaseRepository implements IRepository, IGetCommonManager {
    /**
     * Disposed as a whole in onDestroy; in RxJava 2 anything added after that is disposed at once.
     */
    private CompositeDisposable compositeDisposable;
    private IGetCommonManagerImpl commonManager;

    public BaseRepository() {
        this.compositeDisposable = new CompositeDisposable();
        this.commonManager = new IGetCommonManagerImpl();
    }

    /**
     * Subscription work runs on Schedulers.io() and downstream callbacks run on the main thread,
     * so a chain can touch views in its observer.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <Y> Y createHttpRequest(Class<Y> clazz) {
        return RetrofitUtil.getApiService(clazz);
    }

    public static <T> BaseHttpObserver<T> defaultHttpObserver(BaseRepoCallback<BaseDto<T>> callback) {
        return new BaseHttpObserver<T>(callback);
    }

    /**
     * These three helpers forward to the emitter only while e.isDisposed() returns false; otherwise the
     * call is silently dropped.
     */
    public static <T> void onEmitterComplete(ObservableEmitter<T> e) {
        if (!e.isDisposed()) {
            e.onComplete();
        }
    }

    public static <T> void onEmitterError(ObservableEmitter<T> e, Throwable throwable) {
        if (!e.isDisposed()) {
            e.onError(throwable);
        }
    }

    public static <T> void onEmitterNext(ObservableEmitter<T> e, T value) {
        if (!e.isDisposed()) {
            e.onNext(value);
        }
    }

    /**
     * Log tag for logDebug; for a subclass named NoteRepository it yields
     * "BaseRepository【NoteRepository】".
     */
    public String TAG() {
        return "BaseRepository【" + this.getClass().getSimpleName() + "】";
    }

    /**
     * Same as the two-argument overload with a fixed 300 ms pause.
     */
    public <T1> Observable<T1> createDelayExecObservable(Observable<? extends T1> onSuccess) {
        return createDelayExecObservable(300L, onSuccess);
    }

    @Override
    public ValdeVexManager getValdeVexManager() {
        return this.commonManager.getValdeVexManager();
    }

    @Override
    public Realm getRealm() {
        // Returns the local realm when called on the main thread and the default realm otherwise,
        // as IGetCommonManagerImpl decides.
        return this.commonManager.getRealm();
    }

    @Override
    public Realm getRealmNeedClose() {
        // Always returns the default realm, whatever the calling thread.
        return this.commonManager.getRealmNeedClose();
    }

    @Override
    public UserManager getUserManager() {
        return this.commonManager.getUserManager();
    }

    /**
     * Arrays.toString joins the varargs, so logDebug("load", "ok") logs "[load, ok]".
     */
    public void logDebug(String... msgs) {
        LogUtil.d(TAG(), Arrays.toString(msgs));
    }

    @Override
    public void onDestroy() {
        // Ends the lifecycle; BaseViewModel calls this for each registered repository when it is
        // cleared or unregisters one.
        this.compositeDisposable.dispose();
    }

    // Sleeps for delayMillis, emits once, then continues with the given observable.
    public <T1> Observable<T1> createDelayExecObservable(long delayMillis, final Observable<? extends T1> observable) {
        // SystemClock.sleep blocks whichever thread subscribes, so the chain needs subscribeOn
        // (for example via applySchedulers) to keep the pause off the main thread.
        return Observable.create(emitter -> {
            SystemClock.sleep(delayMillis);
            // Nothing is emitted once emitter.isDisposed() is true, so the given observable is not reached.
            if (!emitter.isDisposed()) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).flatMap(ignored -> observable);
    }
}
