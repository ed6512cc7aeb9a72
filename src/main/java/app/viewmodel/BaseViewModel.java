/*
 * Base class for view models. Subclasses register their repositories from the constructor, and
 * onCleared releases them all. It also provides a LiveData channel of MessageActionEvent for
 * loading, content and message events, a Realm from its own RealmManager, delayed main-thread
 * runs, toasts, and debug logging tagged with the module name.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.repository.BaseRepository;
import app.realm.RealmManager;
import app.log.Logger2;
import app.network.BaseDefaultObserver;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.util.ResourceUtils;
import app.util.ToastUtils;

import io.realm.Realm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class BaseViewModel extends ViewModel implements EventProvider{
    public final MutableLiveData<MessageActionEvent> eventLiveData = new MutableLiveData<>();

    public final RealmManager realmManager = new RealmManager();
    /**
     * Keyed by each repository's canonical class name. Registering a second instance of the same
     * class replaces the first, and getRepository looks entries up by the same key.
     */
    public Map<String, BaseRepository> repositories = new HashMap<>();

    public BaseViewModel() {
        // This runs from the base constructor, before subclass field initializers, so an
        // implementation must not rely on its own fields being set yet.
        registerRepositories();
    }

    @Override
    public MutableLiveData<MessageActionEvent> getEventLiveData() {
        return eventLiveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        release();
    }

    public abstract String getModuleName();

    public void log(Object...logs) {
        // Joins all arguments into one bracketed, comma-separated string. For example, log("a", 1)
        // logs [a, 1] under the display name tag.
        Logger2.debug(getDisplayName(), Arrays.toString(logs));
    }

    public String getDisplayName() {
        //汉字加上框
        return "【" + getModuleName() + "】";
    }

    public abstract void registerRepositories();

    public void release() {
        log("onDestroy", getModuleName() + " 属性回收");
        releaseRepositories();
    }
    /**
     * Calls release on each non-null registered repository. The map itself stays populated
     * afterwards.
     */
    public void releaseRepositories() {
        Set<Map.Entry<String, BaseRepository>> set = repositories.entrySet();
        for (Map.Entry<String, BaseRepository> entry : set) {
            BaseRepository repository = entry.getValue();
            if (repository != null) {
                repository.release();
            }
        }
    }

    public void registerRepository(BaseRepository repository) {
        // getCanonicalName returns null for anonymous and local classes, so repositories of such
        // classes would all share the null key.
        String repoName = repository.getClass().getCanonicalName();
        log("registRepository|key:", repoName);
        repositories.put(repoName, repository);
    }

    public void runDelayed(final Runnable runnable, long delayMs) {
        if (runnable != null) {
            // The timer fires on an RxJava scheduler, and observeOn moves the run onto the main
            // thread. A null runnable schedules nothing.
            Observable.timer(delayMs, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseDefaultObserver<Long>() {
                @Override
                public void onSuccess(Long result) {
                    runnable.run();
                }
            });
        }
    }

    public Realm getRealm() {
        return realmManager.getRealm();
    }

    public <T extends BaseRepository> T getRepository(Class<T> clz) {
        // Returns null when nothing is registered under the class's canonical name. The cast to T
        // is unchecked.
        BaseRepository repository = repositories.get(clz.getCanonicalName());
        if (repository != null) {
            return (T) repository;
        }
        return null;
    }

    public void showContent() {
        // setValue here, in showLoading and in postMessage must be called on the main thread. Each
        // call replaces the previously held event.
        eventLiveData.setValue(new MessageActionEvent(2));
    }

    public void showLoading() {
        eventLiveData.setValue(new MessageActionEvent(1));
    }

    public void postMessageRes(int stringRes) {
        postMessage(ResourceUtils.getString(stringRes));
    }

    public void postMessage(String content) {
        // Reuses type 1, the same code as showLoading, and attaches the text.
        eventLiveData.setValue(new MessageActionEvent(1, content));
    }

    public void showToastRes(int stringRes) {
        showToast(ResourceUtils.getString(stringRes));
    }

    public void showToast(String content) {
        ToastUtils.postCenter(content);
    }

    public <T extends BaseRepository> T getRepositoryByKey(String key) {
        // Unchecked cast: if the key maps to a different repository type, the caller gets a
        // ClassCastException where it assigns the result.
        return (T) repositories.get(key);
    }

}
