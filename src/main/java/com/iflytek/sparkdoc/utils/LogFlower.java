/*
 * Sends analytics events through IFlyCollector. Integer ids are resolved to event names as string
 * resources of Utils.getApp(), and an "activity" entry with the caller's class name is added when
 * the Context is an Activity. The collector's bound user follows login state: bindUser sends the
 * current uid with phone and nickname, and an account switch unbinds before binding again.
 */
package com.iflytek.sparkdoc.utils;

import android.app.Activity;
import android.content.Context;

import com.iflytek.idata.IFlyCollector;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.user.UserManager;

import java.util.HashMap;
import java.util.Map;

public class LogFlower {

    public static final String LOG_CONTENT_NAME = "name";
    public static final String LOG_CONTENT_INFO = "info";
    public static final String LOG_CONTENT_ACTIVITY = "activity";
    public static final String LOG_CONTENT_TIME = "time";
    public static final String LOG_CONTENT_TYPE = "binder_type";
    public static final String LOG_TYPE_CLICK = "click";
    public static final String LOG_TYPE_CONTACT = "contact";
    public static final String LOG_TYPE_USERINFO = "userinfo";
    public static final String LOG_BINDER_RESULTS = "binder_results";
    /**
     * Bytes per MiB, used by getSDRange.
     */
    private static long MB_BYTE = 1024L * 1024;


    public static void collectEventLog(int log) {
        collectEventById(Utils.getApp().getString(log));
    }

    public static void collectEventLog(Context activity, String log) {
        HashMap<String, String> map = new HashMap<>();
        if (activity instanceof Activity) {
            map.put(LOG_CONTENT_ACTIVITY, activity.getClass().getName());
        }
        collectEventWithParam(log, map);
    }

    public static void collectEventParam(Context activity, int eventId, String... params) {
        // Only an explicit null array takes this path; calling with no params gives an empty array
        // and logs an empty map.
        if (params == null) {
            collectEventLog(eventId);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // Params are read as key/value pairs. An odd trailing key is dropped: ("a","1","b") gives
        // {a=1}.
        for (int i = 0; i < params.length - 1; i = i + 2) {
            map.put(params[i], params[i + 1]);
        }
        if (activity instanceof Activity) {
            // Put after the params, so it overwrites any caller-supplied "activity" key.
            map.put(LOG_CONTENT_ACTIVITY, activity.getClass().getName());
        }
        collectEventWithParam(Utils.getApp().getString(eventId), map);
    }

    public static void collectEventWithParam(int eventId, HashMap<String, String> map) {
        collectEventWithParam(Utils.getApp().getString(eventId), map);
    }

    public static void collectEvent(String eventId, String moduleId, String target, int durations, String flash_info, Map<String, String> map) {
        IFlyCollector.onEvent(
                new IFlyCollector.EventInfo(eventId).
                        setModuleId(moduleId).
                        setObjectId(target).
                        setDuration(durations).
                        setExtension(flash_info).
                        setUdMap(map)
        );
    }

    public static void collectEventById(String eventId) {
        IFlyCollector.onEvent(
                new IFlyCollector.EventInfo(eventId)
        );
    }

    public static void collectEventWithParam(String eventId, HashMap<String, String> map) {
        IFlyCollector.onEvent(
                new IFlyCollector.EventInfo(eventId).setUdMap(map)
        );
    }

    public static void onAccountSwitch() {
        // Unbinding first keeps the previous account's identity off later events.
        IFlyCollector.unBindUser();
        bindUser();
    }


    public static void onLoginStateChange(boolean isLogin) {
        if (isLogin) {
            bindUser();
        } else {
            IFlyCollector.unBindUser();
        }
    }

    public static void bindUser() {
        // Does nothing when logged out; otherwise the uid is sent as a string with phone and
        // nickname.
        if (UserManager.get().isLogin()) {
            final HashMap<String, String> map = new HashMap<>();
            UserInfo userInfo = UserManager.get().loadUserInfo(null);
            map.put("phone", userInfo.getMobile());
            map.put("user_name", userInfo.getNickname());
            IFlyCollector.bindUser(UserManager.get().getCurUid().toString(), map);
        }
    }

    /**
     * Buckets a byte count by whole MiB. 0 gives 0, any nonzero size under 100 MiB gives 1, and 32
     * GiB or more gives 9. For example, 3 GiB is 3072 MiB, which is below 4096, so it gives 5.
     */
    private static int getSDRange(long value) {
        if (value == 0) {
            return 0;
        }
        long num = value / MB_BYTE;
        if (num < 100) {
            return 1;
        } else if (num < 500) {
            return 2;
        } else if (num < 1024) {
            return 3;
        } else if (num < 1024 *2) {
            return 4;
        } else if (num < 1024 * 4) {
            return 5;
        } else if (num < 1024 * 8) {
            return 6;
        } else if (num < 1024 * 16) {
            return 7;
        } else if (num < 1024 *32) {
            return 8;
        } else {
            return 9;
        }
    }

    private static int getPercent(long available, long total) {
        // Guards the division, which would otherwise give Infinity or NaN. Results truncate: 250
        // of 1000 gives 25.
        if (total == 0) {
            return 0;
        }
        return (int) ((available / (double) total) * 100);
    }

}
