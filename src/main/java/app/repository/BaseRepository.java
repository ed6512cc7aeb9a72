package app.repository;

import disposable.Disposable;
import disposable.RequestHelper;

import android.os.SystemClock;

import app.callback.ApiCallback;
import app.exception.ExceptionMapper;
import app.valdevex.ValdeVexManager;
import app.log.Logger2;
import app.net.ServiceCreator;
import app.network.BaseHttpObserver;
import app.rx.Emitter;
import app.rx.Observable;
import app.rx.ObservableTransformer;
import app.rx.ObservableType;
import app.util.CommonUtils;

import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import schedulers.Schedulers;

import rxandroid.AndroidSchedulers;

/**
 * Base for repositories, with a shared request helper, Realm access and Rx helpers for emitters
 * and scheduling.
 */
public abstract class BaseRepository {

    public RequestHelper helper = new RequestHelper();
    public RealmProvider realmProvider = new RealmProvider();

    /**
     * A null array, null entries and already disposed entries are all skipped.
     */
    public static void disposeAll(Disposable... disposables) {
        if (disposables == null) return;
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    /**
     * Disposes every live entry, then clears the collection; a null or empty collection is left
     * untouched.
     */
    public static void disposeCollection(Collection<Disposable> disposables) {
        if (disposables != null && !disposables.isEmpty()) {
            for (Disposable d : disposables) {
                if (d != null && !d.isDisposed()) {
                    d.dispose();
                }
            }
            disposables.clear();
        }
    }

    /**
     * Same as disposeCollection, but over the map values; the map is cleared afterwards.
     */
    public static void disposeMap(Map<String, Disposable> disposables) {
        if (disposables != null && !disposables.isEmpty()) {
            for (Disposable d : disposables.values()) {
                if (d != null && !d.isDisposed()) {
                    d.dispose();
                }
            }
            disposables.clear();
        }
    }

    /**
     * Subscribes on the io scheduler and delivers results on the Android main thread.
     */
    public static ObservableType applySchedulers(Observable<?> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Blocks the calling thread for millis, then emits one TRUE and completes, unless disposed
     * during the sleep.
     */
    public static void sleepThenEmit(long millis, Emitter emitter) throws Exception {
        SystemClock.sleep(millis);
        if (!emitter.isDisposed()) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        }
    }

    public static <T> ObservableType passThrough(Observable<T> source, Object ignored) throws Exception {
        return source;
    }

    public static <T> void completeEmitter(Emitter<T> emitter) {
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * Errors are mapped to API exceptions before reaching the subscriber.
     */
    public static <T> void emitError(Emitter<T> emitter, Throwable throwable) {
        if (!emitter.isDisposed()) {
            emitter.onError(ExceptionMapper.toApiException(throwable));
        }
    }

    public static <T> void emitValue(Emitter<T> emitter, T value) {
        if (!emitter.isDisposed()) {
            emitter.onNext(value);
        }
    }

    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return observable -> applySchedulers(observable);
    }

    public static <Y> Y createService(Class<Y> service) {
        return ServiceCreator.create(service);
    }

    public static <T> BaseHttpObserver<T> wrapResponse(ApiCallback<BaseDto<T>> callback) {
        return new BaseHttpObserver<>(callback);
    }

    /**
     * Used to build the log tag.
     */
    public abstract String getRepositoryName();

    public String getLogTag() {
        return "BaseRepository【" + getRepositoryName() + "】";
    }

    public void log(Object... args) {
        Logger2.log(getLogTag(), Arrays.toString(args));
    }

    /**
     * Cancels the requests tracked by helper; Realm instances are not closed here.
     */
    public void release() {
        helper.cancelAll();
    }

    public void runOnUiThread(Runnable runnable) {
        CommonUtils.runInBackground(runnable);
    }

    public ValdeVexManager getApi() {
        return realmProvider.getApiService();
    }

    public Realm getRealm() {
        return realmProvider.getMainRealm();
    }

    /**
     * Which Realm is returned depends on network state at the moment of the call.
     */
    public Realm getRealmForWrite() {
        return realmProvider.getRealmByMode();
    }

    public Realm getRealmForRead() {
        return realmProvider.getBackgroundRealm();
    }

    /**
     * The sleep runs inside create, on whatever thread subscribes; task is subscribed only after
     * the delay emits.
     */
    public <T1> Observable<T1> withDelay(long millis, Observable<? extends T1> task) {
        return Observable.create(emitter -> sleepThenEmit(millis, emitter))
                .flatMap(ignored -> passThrough(task, ignored));
    }

    /**
     * Fixed delay of 300 ms.
     */
    public <T1> Observable<T1> withDefaultDelay(Observable<? extends T1> task) {
        return withDelay(300L, task);
    }
}
