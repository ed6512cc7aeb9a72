package io.realm;

import java.util.LinkedHashSet;

/**
 * Stand-in for Realm's io.realm.RealmSchema (stubs/android): the classes stored so far, by
 * simple name, with their fields.
 */
public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** The class's schema, or null when the store holds no such class. */
    public RealmObjectSchema get(String className) {
        LinkedHashSet<String> fields = store.schema.get(className);
        return fields == null ? null : new RealmObjectSchema(className, fields);
    }
}
