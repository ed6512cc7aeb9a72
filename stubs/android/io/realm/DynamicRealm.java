package io.realm;

/**
 * Stand-in for Realm's io.realm.DynamicRealm (stubs/android): what a migration sees of the store,
 * its schema and version.
 */
public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

}
