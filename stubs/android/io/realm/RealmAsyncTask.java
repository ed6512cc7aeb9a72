package io.realm;

import java.util.concurrent.Future;

/**
 * Stand-in for Realm's io.realm.RealmAsyncTask (stubs/android): a running async transaction.
 */
public class RealmAsyncTask {
    private final Future<?> future;
    private volatile boolean cancelled;

    RealmAsyncTask(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        future.cancel(true);
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
