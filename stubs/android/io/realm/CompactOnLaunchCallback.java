package io.realm;

/**
 * Stand-in for Realm's io.realm.CompactOnLaunchCallback (stubs/android). The in-memory store has
 * no file to compact, so the callback is kept but never asked.
 */
public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}
