package io.realm.exceptions;

/**
 * Stand-in for Realm's io.realm.exceptions.RealmMigrationNeededException (stubs/android): the
 * stored schema version is older than the configuration's and no migration is set.
 */
public class RealmMigrationNeededException extends RuntimeException {
    private final String canonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
        this.canonicalRealmPath = canonicalRealmPath;
    }

    public String getPath() {
        return canonicalRealmPath;
    }
}
