/* Stand-in for the analytics collector SDK's run-time settings (CollectorConfig): session id,
 * bound user, event counter and when cached events are sent. Only the members the SDK's in-tree
 * code (DataStorage, IFlyIdAPI) reads and writes. */
package com.iflytek.idata.config;

import java.util.ArrayList;
import java.util.List;

public final class CollectorConfig {

    /** Id of the current session. */
    public static String SID = "";
    /** Whether a user is bound, and which. */
    public static boolean BIND = false;
    public static String CurrentUid = "";
    /** Counter shared by events and errors. */
    public static int INDEX = 0;
    /** Cached events are sent once this long (ms) has passed since the last send; 0: never by time. */
    public static long SEND_INTERVAL = 0;
    /** ...or once the event cache file reaches this size (bytes). */
    public static long SEND_THRESHOLD_SIZE = 32 * 1024;
    /** Event ids sent at once. */
    public static List<String> REALTIME_EVENT_LIST = new ArrayList<>();
    /** Stored device ids are read again after this long (ms). */
    public static long DATA_READ_INTERVAL = 24L * 3600 * 1000;

    private CollectorConfig() {
    }
}
