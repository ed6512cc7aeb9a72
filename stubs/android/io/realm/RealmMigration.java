package io.realm;

/**
 * Stand-in for Realm's io.realm.RealmMigration (stubs/android): run when a Realm opens with a
 * schema version above the stored one.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
