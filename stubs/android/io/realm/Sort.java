/*
 * Query sort directions, each holding a boolean flag.
 */
package io.realm;

/**
 * Stand-in for Realm's io.realm.Sort (stubs/android).
 */
public enum Sort {
    ASCENDING(true),
    DESCENDING(false);

    private final boolean value;

    Sort(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
