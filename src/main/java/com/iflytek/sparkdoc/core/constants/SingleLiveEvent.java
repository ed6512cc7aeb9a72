/*
 * Extends MutableLiveData so that each value set through setValue reaches at most one observer
 * callback: setValue raises the shared mPending flag, and each observer registered through observe
 * is wrapped so it runs only if it can clear that flag first.
 */
package com.iflytek.sparkdoc.core.constants;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger2;

/**
 * 描述:有且只会触发消费一次
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final static String TAG = "SingleLiveEvent";

    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @Override
    @MainThread
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {

        if(hasActiveObservers()){
            Logger2.warn(TAG,"Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, t -> {
            // The atomic swap lets one wrapper through per setValue; other observers, and a
            // redelivery when an observer becomes active again, see false and skip.
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @Override
    @MainThread
    public void setValue(@Nullable T t) {
        mPending.set(true);
        super.setValue(t);
    }

    /**
     * Used for cases where T is Void, to make calls cleaner.
     */
    @MainThread
    public void call() {
        setValue(null);
    }

}
