/*
 * Decides when Realm opens whether to compact the database file: only files larger than 80 MiB
 * that are less than half used.
 */
package com.iflytek.sparkdoc.core.database.realm;

import io.realm.CompactOnLaunchCallback;

/**
 * 当超过80M 并且空闲率超过50%的时候 可以进行compact 操作
 */
public class AppCompactOnLaunch implements CompactOnLaunchCallback {
    //当 文件超过80M时
    public static final long thresholdSize = 83886080L;

    @Override
    public boolean shouldCompact(long totalBytes, long usedBytes) {
        // Example: 100 MiB total with 40 MiB used gives a ratio of 0.4, so compaction runs; a file
        // of exactly 80 MiB, or a ratio of exactly 0.5, does not.
        if (totalBytes > thresholdSize) {
            double ratio = (double) usedBytes / (double) (totalBytes);
            if (ratio < 0.5d) {
                return true;
            }
        }
        return false;
    }
}
