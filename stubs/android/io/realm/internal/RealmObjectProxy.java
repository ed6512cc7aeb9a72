package io.realm.internal;

/**
 * Stand-in for Realm's io.realm.internal.RealmObjectProxy (stubs/android): the interface of
 * Realm's generated proxies. The in-memory store keeps the model objects themselves, so no
 * object implements it and the model constructors' injection branch never runs.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
