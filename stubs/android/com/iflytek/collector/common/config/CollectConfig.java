/* Stand-in for the analytics collector SDK's settings (CollectConfig): the app id and channel
 * (read from the manifest by CollectUtil when unset) and the size limits of the local cache. Only
 * the members the SDK's in-tree code reads. */
package com.iflytek.collector.common.config;

public final class CollectConfig {

    public static String APPID = "";
    public static String CHANNEL = "";
    /** A cache file this big (bytes) is full. */
    public static long CACHE_FILE_SIZE = 64 * 1024;
    /** At most this many cache files are kept. */
    public static int CACHE_FILE_COUNT = 8;

    private CollectConfig() {
    }
}
