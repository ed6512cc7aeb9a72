package io.realm;

/**
 * Stand-in for Realm's io.realm.RealmChangeListener (stubs/android): called on the looper of the
 * Realm that registered it when the watched results or object change.
 */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
