package app.realm;

import io.realm.CompactOnLaunchCallback;

/**
 * Compact Realm file whenever size exceeds 80 MB AND more than 50 % of the space is free.
 */
public class RealmCompactPolicy implements CompactOnLaunchCallback {
    @Override
    public boolean shouldCompact(long totalBytes, long usedBytes) {
        // Example: a 100 MB file with 40 MB in use compacts; 80 MB exactly does not. The product
        // 80*1024*1024 fits in an int.
        return totalBytes > 80 * 1024 * 1024 && ((double) usedBytes / totalBytes) < 0.5;
    }
}
