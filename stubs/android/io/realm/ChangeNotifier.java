package io.realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Realm (stubs/android): the change listeners of one result set or object. After
 * each commit it runs on the looper of the Realm instance that registered it, and calls the
 * listeners when what they watch looks different from the last time. Not part of Realm's API.
 */
final class ChangeNotifier<T> {
    interface Source {
        /** Loads the data of an async query that has not run yet. */
        void load();

        /** What the listeners compare between two commits. */
        Object fingerprint();
    }

    final Realm realm;
    private final T target;
    private final Source source;
    private final List<RealmChangeListener<T>> listeners = new CopyOnWriteArrayList<>();
    private Object last;
    private boolean delivered;

    ChangeNotifier(Realm realm, T target, Source source, boolean delivered) {
        this.realm = realm;
        this.target = target;
        this.source = source;
        this.delivered = delivered;
        if (delivered) {
            this.last = source.fingerprint();
        }
    }

    void add(RealmChangeListener<T> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkIfValid();
        realm.checkLooper("You can't register a listener from a non-Looper or IntentService thread.");
        listeners.add(listener);
        realm.store.notifiers.addIfAbsent(this);
    }

    void remove(RealmChangeListener<T> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.store.notifiers.remove(this);
        }
    }

    void removeAll() {
        listeners.clear();
        realm.store.notifiers.remove(this);
    }

    /** Posts a check to the registering Realm's looper. */
    void schedule() {
        realm.post(this::check);
    }

    /** As after an async load: the next check reaches the listeners whatever changed. */
    void reload() {
        delivered = false;
        schedule();
    }

    /** The first call after an async load always reaches the listeners; later ones on a change. */
    void check() {
        if (realm.isClosed()) {
            return;
        }
        source.load();
        Object now = source.fingerprint();
        if (delivered && now.equals(last)) {
            return;
        }
        delivered = true;
        last = now;
        for (RealmChangeListener<T> listener : listeners) {
            listener.onChange(target);
        }
    }
}
