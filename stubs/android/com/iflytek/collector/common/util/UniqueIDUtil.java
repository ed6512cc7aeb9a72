/* Stand-in for the collector SDK's device id helper: an id made once per installation and kept in
 * the app's preferences. Only the members the app calls. */
package com.iflytek.collector.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class UniqueIDUtil {

    private UniqueIDUtil() {
    }

    public static synchronized String getUniqueID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("collector_unique_id", Context.MODE_PRIVATE);
        String id = prefs.getString("unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("unique_id", id).apply();
        }
        return id;
    }
}
