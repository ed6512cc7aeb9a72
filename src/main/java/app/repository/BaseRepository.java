/*
 * Base class for repositories that bundles RxJava and Realm helpers. Each repository owns a
 * CompositeDisposable that release clears and a RealmProvider that picks Realm instances by
 * calling thread or network state. Static helpers move work between the io and main schedulers,
 * emit only on emitters that are not yet disposed, delay an Observable, dispose groups of
 * subscriptions and build HTTP observers from an ApiCallback. Many methods are alternate names
 * that forward to one helper, so the behaviour lives in a few methods.
 */
package app.repository;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import android.os.SystemClock;

import app.callback.ApiCallback;
import app.exception.ExceptionMapper;
import app.valdevex.ValdeVexManager;
import app.log.Logger2;
import app.net.ServiceCreator;
import app.network.BaseHttpObserver;
import app.network.NetworkUtils2;
import app.realm.RealmManager;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import app.util.AppContext;
import app.util.CommonUtils;

import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class BaseRepository {

    /**
     * Subscriptions a subclass adds here are disposed by release(); clear keeps the container
     * usable afterwards.
     */
    public CompositeDisposable helper = new CompositeDisposable();
    public RealmProvider realmProvider = new RealmProvider();

    /**
     * A null array and null entries are skipped, and entries that are already disposed are left
     * alone.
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
     * Unlike the varargs form, this also empties the collection afterwards. A non-empty collection
     * must therefore be mutable, or clear throws.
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
     * Disposes each value, then clears the map; the keys are ignored.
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
     * Raw return type: subscribes upstream on the io pool and delivers every event on the Android
     * main thread.
     */
    public static ObservableSource applySchedulers(Observable<?> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Blocks the current thread for millis, then emits TRUE and completes, unless the subscriber
     * disposed during the sleep.
     */
    public static void sleepThenEmit(long millis, ObservableEmitter emitter) throws Exception {
        SystemClock.sleep(millis);
        if (!emitter.isDisposed()) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        }
    }

    /**
     * Ignores the delay signal and returns the source, which lets flatMap switch to the real task.
     */
    public static <T> ObservableSource passThrough(Observable<T> source, Object ignored) throws Exception {
        return source;
    }

    public static <T> void completeEmitter(ObservableEmitter<T> emitter) {
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * Errors are mapped through ExceptionMapper.toApiException before delivery; once the emitter
     * is disposed, the error is dropped.
     */
    public static <T> void emitError(ObservableEmitter<T> emitter, Throwable throwable) {
        if (!emitter.isDisposed()) {
            emitter.onError(ExceptionMapper.toApiException(throwable));
        }
    }

    public static <T> void emitValue(ObservableEmitter<T> emitter, T value) {
        if (!emitter.isDisposed()) {
            emitter.onNext(value);
        }
    }

    /**
     * Lambda form of applySchedulers that can be passed to compose().
     */
    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return observable -> applySchedulers(observable);
    }

    public static <Y> Y createService(Class<Y> service) {
        return ServiceCreator.create(service);
    }

    /**
     * Wraps the callback in a plain BaseHttpObserver, so events reach it on whatever thread the
     * upstream uses.
     */
    public static <T> BaseHttpObserver<T> wrapResponse(ApiCallback<BaseDto<T>> callback) {
        return new BaseHttpObserver<>(callback);
    }

    public String getRepositoryName() {
        return getRepoName();
    }

    public String getRepoName() {
        return getClass().getSimpleName();
    }

    public String getTag() {
        return getLogTag();
    }

    /**
     * Example: a subclass named DocRepository logs under the tag BaseRepository【DocRepository】.
     */
    public String getLogTag() {
        return "BaseRepository【" + getRepositoryName() + "】";
    }

    public void log(Object... args) {
        Logger2.log(getLogTag(), Arrays.toString(args));
    }

    public void logEvent(Object... args) {
        log(args);
    }

    /**
     * Uses clear rather than dispose, so the repository can still add subscriptions after release.
     */
    public void release() {
        helper.clear();
    }

    public void runOnUiThread(Runnable runnable) {
        AppContext.runOnMainThread(runnable);
    }

    public ValdeVexManager getValdeVexManager() {
        return realmProvider.getValdeVexManager();
    }

    public Realm getRealm() {
        // The repos call this on the io threads too, and close what they get there: the main
        // thread's realm is main-thread only, so other threads get an instance of their own.
        return NetworkUtils2.isMainThread() ? realmProvider.getMainRealm() : RealmManager.getInstance().getRealm();
    }

    /**
     * Picks the realm by network state rather than by calling thread; see
     * RealmProvider.getRealmByMode.
     */
    public Realm getRealmForWrite() {
        return realmProvider.getRealmByMode();
    }

    /**
     * Always returns RealmManager.getRealm(), whichever thread calls it.
     */
    public Realm getRealmForRead() {
        return realmProvider.getBackgroundRealm();
    }

    /**
     * The sleep is not moved to another scheduler, so it blocks whichever thread subscribes. The
     * task is subscribed only after the delay has passed; for example, withDelay(300, t) waits 300
     * ms, then relays t's items.
     */
    public <T1> Observable<T1> withDelay(long millis, Observable<? extends T1> task) {
        return Observable.create(emitter -> sleepThenEmit(millis, emitter))
                .flatMap(ignored -> passThrough(task, ignored));
    }

    public <T1> Observable<T1> withDefaultDelay(Observable<? extends T1> task) {
        return withDelay(300L, task);
    }

    // The names the repositories and their callers use for the helpers above.

    public static Scheduler ioScheduler() {
        return Schedulers.io();
    }

    public static Scheduler getScheduler() {
        return Schedulers.io();
    }

    /** Delivers the results on the main thread. */
    public static <T> ObservableTransformer<T, T> mainThread() {
        // Only the downstream thread changes; where the upstream runs is left to the caller.
        return upstream -> upstream.observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return ioToMainTransformer();
    }

    /**
     * Returns the request unchanged, with no schedulers or error mapping added.
     */
    public static <T> Observable<T> wrapRequest(Observable<T> request) {
        return request;
    }

    /**
     * For requests subscribed on the io scheduler alone: the callbacks set LiveData, so each event
     * reaches them on the main thread (at once when already there).
     */
    public static <T> BaseHttpObserver<T> wrapCallback(ApiCallback<BaseDto<T>> callback) {
        return new BaseHttpObserver<T>(callback) {
            @Override
            public void onSubscribe(Disposable disposable) {
                AppContext.runOnMainThread(() -> super.onSubscribe(disposable));
            }

            @Override
            public void onNext(BaseDto<T> baseDto) {
                AppContext.runOnMainThread(() -> super.onNext(baseDto));
            }

            @Override
            public void onError(Throwable t) {
                AppContext.runOnMainThread(() -> super.onError(t));
            }

            @Override
            public void onComplete() {
                // super::onComplete binds to BaseHttpObserver's method, so the posted runnable
                // does not re-enter this override.
                AppContext.runOnMainThread(super::onComplete);
            }
        };
    }

    public static <T> BaseHttpObserver<T> toObserver(ApiCallback<BaseDto<T>> callback) {
        return wrapResponse(callback);
    }

    /**
     * Despite its name, no main-thread switching is added: toObserver and mainObserver both behave
     * like wrapResponse.
     */
    public static <T> BaseHttpObserver<T> mainObserver(ApiCallback<BaseDto<T>> callback) {
        return wrapResponse(callback);
    }

    /**
     * createApi, getService and getApi all reach ServiceCreator.create through createService.
     */
    public static <Y> Y createApi(Class<Y> service) {
        return createService(service);
    }

    public static <Y> Y getService(Class<Y> service) {
        return createService(service);
    }

    public static <Y> Y getApi(Class<Y> service) {
        return createService(service);
    }

    public static <T> void emitNext(ObservableEmitter<T> emitter, T value) {
        emitValue(emitter, value);
    }

    /**
     * Despite its name, this only emits the value and never completes the emitter, like emitNext.
     */
    public static <T> void emitSuccess(ObservableEmitter<T> emitter, T value) {
        emitValue(emitter, value);
    }

    public static <T> void emitComplete(ObservableEmitter<T> emitter) {
        completeEmitter(emitter);
    }

    /**
     * dispose and cancelRequest forward to the varargs disposeAll; the array passed in is not
     * cleared.
     */
    public static void dispose(Disposable... disposables) {
        disposeAll(disposables);
    }

    public static void cancelRequest(Disposable... disposables) {
        disposeAll(disposables);
    }

    /**
     * Overload resolution picks this form for a Collection argument and the varargs form for
     * single Disposables.
     */
    public static void disposeAll(Collection<Disposable> disposables) {
        disposeCollection(disposables);
    }

    /**
     * runInBackground and execute both hand the task to CommonUtils.runInBackground; runAsync is
     * the one that keeps order.
     */
    public static void runInBackground(Runnable task) {
        CommonUtils.runInBackground(task);
    }

    /** One after another, in the order given: a row's insert, updates and reads stay in order. */
    public static void runAsync(Runnable task) {
        // Schedulers.single() is one shared thread, so a slow task here delays every other
        // runAsync task in all repositories.
        io.reactivex.schedulers.Schedulers.single().scheduleDirect(task);
    }

    public static void execute(Runnable task) {
        CommonUtils.runInBackground(task);
    }

    /**
     * getValdeVex, dao and daoManager all return whatever RealmProvider.getValdeVexManager gives.
     */
    public ValdeVexManager getValdeVex() {
        return getValdeVexManager();
    }

    public ValdeVexManager dao() {
        return getValdeVexManager();
    }

    public ValdeVexManager daoManager() {
        return getValdeVexManager();
    }

    /**
     * openRealm, getSharedRealm, realm and localRealm all go through getRealm, so each keeps its
     * choice between the main-thread realm and a per-thread one.
     */
    public Realm openRealm() {
        return getRealm();
    }

    public Realm getSharedRealm() {
        return getRealm();
    }

    public Realm realm() {
        return getRealm();
    }

    public Realm localRealm() {
        return getRealm();
    }
}
