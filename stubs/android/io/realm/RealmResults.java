/*
 * Runs the saved predicate and order over the store's rows again whenever the store's write stamp
 * has moved or a write is open, instead of keeping a native live view as Realm does.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for Realm's io.realm.RealmResults (stubs/android): the live rows of a query. They are
 * looked up again after each write to the store; a for-each loop walks a snapshot taken when it
 * starts, as in Realm. Async results stay empty until they load on their thread's looper, which
 * also calls their change listeners.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Predicate<Object> matcher;
    private final Comparator<Object> order;
    private final ChangeNotifier<RealmResults<E>> notifier;
    private boolean loaded;
    private List<E> rows = new ArrayList<>();
    private long stamp = -1;

    RealmResults(Realm realm, Class<E> clazz, Predicate<Object> matcher, Comparator<Object> order, boolean load) {
        this.realm = realm;
        this.clazz = clazz;
        this.matcher = matcher;
        this.order = order;
        this.loaded = load;
        final RealmResults<E> self = this;
        this.notifier = new ChangeNotifier<>(realm, this, new ChangeNotifier.Source() {
            @Override
            public void load() {
                self.load();
            }

            @Override
            public Object fingerprint() {
                return RealmStore.fingerprint(self.current(), 3);
            }
        }, load);
    }

    void loadAsync() {
        notifier.reload();
    }

    private List<E> current() {
        if (!loaded) {
            return rows;
        }
        long now = realm.store.stamp;
        if (now != stamp || realm.store.inWrite()) {
            stamp = now;
            rows = RealmQuery.run(realm, clazz, matcher, order);
        }
        return rows;
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return current().get(location);
    }

    @Override
    public int size() {
        realm.checkIfValid();
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        realm.checkIfValid();
        return new ArrayList<>(current()).iterator();
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean load() {
        loaded = true;
        return true;
    }

    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        realm.checkInTransaction();
        List<E> all = new ArrayList<>(current());
        for (E row : all) {
            realm.store.remove((RealmObject) row);
        }
        return !all.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        notifier.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        notifier.remove(listener);
    }

    public void removeAllChangeListeners() {
        notifier.removeAll();
    }
}
