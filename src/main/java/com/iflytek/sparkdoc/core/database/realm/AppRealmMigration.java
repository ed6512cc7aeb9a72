/*
 * Realm migration callback that only logs the old and new version numbers and alters no schema or
 * data.
 */
package com.iflytek.sparkdoc.core.database.realm;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class AppRealmMigration implements RealmMigration {

    private static final String TAG = "AppRealmMigration";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        LogUtil.i(TAG, "db migration run,oldversion:" + oldVersion + "  newVersion:" + newVersion);
    }
}
