/*
 * Keeps Realm's public calls (opening, reference counting, transactions, copying and listener
 * checks) working over the in-memory RealmStore, using a per-thread map from file path to open
 * instance. The places where this behaves differently from Realm in a way callers can notice are
 * marked below.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import io.realm.exceptions.RealmException;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for Realm's io.realm.Realm (stubs/android). Realm's native library cannot load on a
 * desktop JVM, so this keeps the rows in memory (RealmStore, one per file path). As in Realm,
 * instances are cached per thread and path and reference-counted, writes need a transaction (an
 * exception inside executeTransaction rolls it back), and change listeners run on the looper of
 * the thread that registered them after each commit.
 */
public class Realm implements Closeable {
    static volatile Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> THREAD_REALMS = ThreadLocal.withInitial(HashMap::new);
    private static final ExecutorService ASYNC_WRITES = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });

    final RealmStore store;
    private final RealmConfiguration configuration;
    private final Handler handler;
    private int referenceCount = 1;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
        Looper looper = Looper.myLooper();
        this.handler = looper != null ? new Handler(looper) : null;
    }

    // ---------------------------------------------------------------- opening

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
            setDefaultConfiguration(new RealmConfiguration.Builder().build());
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized void removeDefaultConfiguration() {
        defaultConfiguration = null;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            throw new IllegalStateException("Set default configuration by using `Realm.setDefaultConfiguration(RealmConfiguration)`.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> cached = THREAD_REALMS.get();
        // The cache is looked up by path alone, so opening an already open path with a different
        // configuration returns the cached instance, which keeps its first configuration. Realm
        // instead throws IllegalArgumentException when two configurations for the same file
        // differ.
        Realm realm = cached.get(configuration.getPath());
        if (realm != null && !realm.closed) {
            realm.referenceCount++;
            return realm;
        }
        realm = new Realm(configuration, RealmStore.open(configuration));
        cached.put(configuration.getPath(), realm);
        return realm;
    }

    /** Deletes the Realm file; refused while an instance of it is open. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    /** Each getInstance on this thread needs one close; the last one closes the instance. */
    @Override
    public void close() {
        // There is no thread check here. Realm throws IllegalStateException when an instance is
        // closed on a thread other than the one that opened it, but this stub goes ahead, and the
        // removal from the cache below only looks at the calling thread's map.
        if (closed) {
            return;
        }
        if (--referenceCount > 0) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        for (ChangeNotifier<?> notifier : store.notifiers) {
            if (notifier.realm == this) {
                store.notifiers.remove(notifier);
            }
        }
        Map<String, Realm> cached = THREAD_REALMS.get();
        if (cached.get(getPath()) == this) {
            cached.remove(getPath());
        }
        RealmStore.closed(store);
    }

    public boolean isClosed() {
        return closed;
    }

    /** Runs the change checks of this instance's listeners now. */
    public void refresh() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
        }
        for (ChangeNotifier<?> notifier : store.notifiers) {
            if (notifier.realm == this) {
                notifier.check();
            }
        }
    }

    // ---------------------------------------------------------------- transactions

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        checkInTransaction();
        inTransaction = false;
        store.commit();
    }

    public void cancelTransaction() {
        checkIfValid();
        checkInTransaction();
        inTransaction = false;
        store.cancel();
    }

    public boolean isInTransaction() {
        return !closed && inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkAllowWritesOnUiThread();
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        if (isInTransaction()) {
            commitTransaction();
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction on a background thread with its own instance; the callbacks run on
     * this thread's looper.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                                  final Transaction.OnError onError) {
        checkIfValid();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        if ((onSuccess != null || onError != null) && handler == null) {
            throw new IllegalStateException("Your Realm is opened from a thread without a Looper. Async transaction "
                    + "with callback should be called on a Looper thread.");
        }
        final RealmConfiguration config = configuration;
        Future<?> future = ASYNC_WRITES.submit(() -> {
            Realm background = Realm.getInstance(config);
            Throwable failure = null;
            try {
                background.beginTransaction();
                transaction.execute(background);
                background.commitTransaction();
            } catch (Throwable e) {
                failure = e;
                if (background.isInTransaction()) {
                    background.cancelTransaction();
                }
            } finally {
                background.close();
            }
            final Throwable error = failure;
            if (error == null && onSuccess != null) {
                post(onSuccess::onSuccess);
            } else if (error != null && onError != null) {
                post(() -> onError.onError(error));
            }
        });
        return new RealmAsyncTask(future);
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    // ---------------------------------------------------------------- reading and writing

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores an unmanaged object, replacing the row with its primary key. */
    public void insertOrUpdate(RealmModel object) {
        checkIfValid();
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.copyToRealm(this, object);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (RealmStore.meta(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return store.copyToRealm(this, object);
    }

    /** Upserts one JSON object by primary key; the JSON's fields are read into the model class. */
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        checkIfValid();
        checkInTransaction();
        if (clazz == null || json == null || json.length() == 0) {
            return null;
        }
        try {
            return store.upsertJson(this, clazz, JsonParser.parseString(json).getAsJsonObject());
        } catch (IllegalStateException | com.google.gson.JsonParseException e) {
            throw new RealmException("Could not create Json object from string", e);
        }
    }

    /** A detached deep copy of a managed object. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkValidObject(realmObject);
        return RealmStore.copyOut(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        if (realmObjects == null) {
            return new ArrayList<>(0);
        }
        checkIfValid();
        List<E> copies = new ArrayList<>();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : realmObjects) {
            checkValidObject(object);
            copies.add(RealmStore.copyOut(object, done));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkIfValid();
        checkInTransaction();
        store.removeAll(clazz);
    }

    // ---------------------------------------------------------------- checks

    /** This thread's open instance of the store, or null. */
    static Realm threadInstance(RealmStore store) {
        Realm realm = THREAD_REALMS.get().get(store.path);
        return realm == null || realm.closed ? null : realm;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void checkLooper(String message) {
        if (handler == null) {
            throw new IllegalStateException(message);
        }
    }

    private void checkAllowWritesOnUiThread() {
        if (!configuration.isAllowWritesOnUiThread() && Looper.getMainLooper() != null
                && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RealmException("Running transactions on the UI thread has been disabled. It can be enabled by "
                    + "setting 'RealmConfiguration.Builder.allowWritesOnUiThread(true)'.");
        }
    }

    private void checkValidObject(RealmModel object) {
        checkIfValid();
        if (!(object instanceof RealmObject) || !store.owns(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    /** Runs the task on this instance's looper, unless the instance has been closed by then. */
    void post(Runnable task) {
        if (handler != null && !closed) {
            handler.post(() -> {
                if (!closed) {
                    task.run();
                }
            });
        }
    }
}
