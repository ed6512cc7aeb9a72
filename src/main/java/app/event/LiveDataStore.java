/*
 * Keeps one StickyLiveData per string key in a static concurrent map, reached through a
 * holder-class singleton and several alias methods, creating each key's instance on its first
 * lookup. StickyLiveData counts every setValue and postValue in version. Each observer is wrapped
 * in ObserverWrapper, which remembers the version at registration and drops deliveries that are
 * not newer, so a plain observer only sees values set after it registered. observeSticky instead
 * hands such an observer the value saved by setStickyValue. Each observation also watches the
 * owner's lifecycle, and the key is dropped from the map once destroyed owners leave it with no
 * observers.
 */
package app.event;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.ConcurrentHashMap;

public class LiveDataStore {

    /**
     * Static and shared by every caller, so one key names the same data across the whole app.
     */
    public static final ConcurrentHashMap<String, StickyLiveData<?>> liveDataMap = new ConcurrentHashMap<>();

    public  static ConcurrentHashMap getLiveDataMap(){
        return liveDataMap;
    }

    public static <T> StickyLiveData<T> getLiveData(String key)
    {
        return getInstance().getOrCreateLiveData(key);
    }

    public static class LiveDataStoreHolder {
        public static LiveDataStore INSTANCE = new LiveDataStore();
    }

    public static LiveDataStore getInstance(){
        return LiveDataStore.LiveDataStoreHolder.INSTANCE;
    }

    /** Same as getInstance(). */
    public static LiveDataStore get() {
        return getInstance();
    }

    /** Same as getLiveData(key). */
    public static <T> StickyLiveData<T> get(String key) {
        return getLiveData(key);
    }

    /** Same as getOrCreateLiveData(key). */
    public <T> StickyLiveData<T> with(String key) {
        return getOrCreateLiveData(key);
    }

    /**
     * The first call for a key creates and stores the instance, and later calls return that same
     * object. The type parameter is not checked against earlier uses of the key.
     */
    public <T> StickyLiveData<T> getOrCreateLiveData(String key) {
        StickyLiveData<T> liveData = (StickyLiveData<T>) liveDataMap.get(key);
        if (liveData == null) {
            liveData = new StickyLiveData<>(key);
            liveDataMap.put(key, liveData);
        }
        return liveData;
    }

    public static class StickyLiveData<T> extends LiveData<T> {
        /**
         * Only setStickyValue writes this field; setValue and postValue leave it unchanged.
         */
        public T value;
        public int version = 0;

        public final String key;
        public StickyLiveData(String key) {
            super();
            this.key = key;
        }

        @Override
        public void setValue(T value) {
            // Counting before super.setValue matters because dispatch compares each wrapper's
            // lastVersion with the new count.
            version++;
            super.setValue(value);
        }

        @Override
        public void postValue(T value) {
            version++;
            super.postValue(value);
        }

        public void setStickyValue(T value) {
            // post之前保存值
            this.value = value;
            postValue(value);
        }


        @Override
        public void observe(LifecycleOwner owner, Observer<? super T> observer) {
            // Plain observe also goes through the wrapper, so the replay LiveData sends to a newly
            // active observer is dropped.
            observeInternal(owner, observer, false);
        }

        public void observeSticky(LifecycleOwner owner, Observer<? super T> observer) {
            observeInternal(owner, observer, true);
        }

        /** Same as observeSticky. */
        public void observerSticky(LifecycleOwner owner, Observer<? super T> observer) {
            observeSticky(owner, observer);
        }

        /** Same as setStickyValue. */
        public void postStickyData(T value) {
            setStickyValue(value);
        }

        public final void observeInternal(LifecycleOwner owner, Observer<? super T> observer, boolean setStartValue) {
            StickyLiveData self = this;
            // Each call wraps the observer anew.
            super.observe(owner, new ObserverWrapper(self, observer, setStartValue));
            LifecycleEventObserver lifecycleObserver = (source, event) -> onLifecycleEvent(source, event);
            // Ties cleanup to the owner, so its destruction can remove the key from the store.
            owner.getLifecycle().addObserver(lifecycleObserver);
        }

        private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event){
            Log.d("livedata , Observer",event.name() + "---" + key);
            if ( event == Lifecycle.Event.ON_DESTROY ) {
                // Destroying an owner drops its observers; once no owner observes this key any
                // more, the key leaves the store and a later lookup creates a fresh instance with
                // version 0.
                removeObservers(source);
                if (!hasObservers()) {
                    LiveDataStore.getLiveDataMap().remove(key);
                }
            }
        }

        public static class ObserverWrapper<T> implements Observer<T> {

            public final StickyLiveData<T> owner;
            public final Observer<T> observer;

            public final  boolean setStartValue;
            public int lastVersion = 0;

            public ObserverWrapper(StickyLiveData<T> owner, Observer<T> observer, boolean setStartValue)
            {
                this.owner = owner;
                this.observer = observer;
                this.setStartValue = setStartValue;
                // Captures the current count, so only later changes count as new for this
                // observer.
                this.lastVersion = getStickyVersion(owner);
            }

            @Override
            public void onChanged(T data) {
                // Example: if version is 3 at registration, lastVersion is 3. The replay that
                // arrives on activation finds 3 >= 3 and is skipped, or for a sticky observer
                // replaced by the saved value. A later setValue makes the count 4, and that value
                // is delivered.
                if (this.lastVersion >= getStickyVersion(owner)) {
                    if (setStartValue) {
                        if (getStickyValue(owner) != null) {
                            // Passes the field saved by setStickyValue, not the data argument, and
                            // nothing when no sticky value was set.
                            observer.onChanged((T) getStickyValue(owner));
                        }
                    }
                    return;
                }
                //更新 版本号
                this.lastVersion = getStickyVersion(owner);
                observer.onChanged(data);
            }
        }

        public static int getStickyVersion(StickyLiveData owner){
            return  owner.version;
        }
        public static  Object getStickyValue(StickyLiveData owner){
            return owner.value;
        }
    }
}
