package io.realm.exceptions;

/**
 * Stand-in for Realm's io.realm.exceptions.RealmFileException (stubs/android): a Realm file that
 * cannot be opened. The in-memory store has no file to fail on; the type is what callers catch.
 */
public class RealmFileException extends RuntimeException {
    public RealmFileException(String message) {
        super(message);
    }
}
