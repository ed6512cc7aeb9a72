package io.realm;

import java.util.Collections;

/**
 * Stand-in for Realm's io.realm.RealmObject (stubs/android): the base of the model classes. A
 * managed object is the row stored in the in-memory store itself; an unmanaged one (new, or from
 * copyFromRealm) belongs to no store.
 */
public abstract class RealmObject implements RealmModel {
    transient RealmStore realm$store;
    /** The Realm instance that last handed this row out. */
    transient Realm realm$realm;
    transient boolean realm$deleted;
    transient ChangeNotifier<RealmObject> realm$notifier;

    public final boolean isManaged() {
        return realm$store != null;
    }

    /** Unmanaged objects are always valid; a managed one until it is deleted or its Realm closes. */
    public final boolean isValid() {
        return realm$store == null || (!realm$deleted && realm$realm != null && !realm$realm.isClosed());
    }

    public final boolean isLoaded() {
        // Always true; in Realm an object from an async query gives false until it has loaded.
        return true;
    }

    public final Realm getRealm() {
        // No validity check here; Realm throws for a deleted object or closed Realm.
        return realm$realm;
    }

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realm$deleted) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate "
                    + "RealmObjects with Realm.createObject()");
        }
        // As in Realm, the write goes through this thread's instance (a row reached through a link
        // may have been handed out last by another thread's instance).
        Realm realm = Realm.threadInstance(realm$store);
        if (realm == null) {
            realm = realm$realm;
        }
        realm.checkIfValid();
        realm.checkInTransaction();
        realm$store.remove(this);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (realm$store == null) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside Realm)");
        }
        if (realm$notifier == null || realm$notifier.realm != realm$realm) {
            realm$notifier = newNotifier(true);
        }
        realm$notifier.add((RealmChangeListener<RealmObject>) (RealmChangeListener<?>) listener);
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (realm$notifier != null) {
            realm$notifier.remove((RealmChangeListener<RealmObject>) (RealmChangeListener<?>) listener);
        }
    }

    public final void removeAllChangeListeners() {
        if (realm$notifier != null) {
            realm$notifier.removeAll();
        }
    }

    /** As at the end of an async load: the next check reaches the listeners. */
    final void loadAsync() {
        if (realm$notifier == null || realm$notifier.realm != realm$realm) {
            realm$notifier = newNotifier(false);
        }
        realm$notifier.reload();
    }

    private ChangeNotifier<RealmObject> newNotifier(boolean delivered) {
        final RealmObject self = this;
        return new ChangeNotifier<>(realm$realm, this, new ChangeNotifier.Source() {
            @Override
            public void load() {
            }

            @Override
            public Object fingerprint() {
                return RealmStore.fingerprint(Collections.singletonList(self), 3);
            }
        }, delivered);
    }
}
