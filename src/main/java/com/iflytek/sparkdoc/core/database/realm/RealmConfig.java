/*
 * Builds, caches and installs the app's Realm configuration. getDefaultConfiguration builds it
 * once, in the directory that holds FileManager's database path, with the logging migration and
 * the size-based compaction rule, then logs the file's path and size. applyDefaultConfiguration
 * makes it Realm's default only when the current default differs, and first closes the calling
 * thread's cached instance.
 */
package com.iflytek.sparkdoc.core.database.realm;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.core.files.FileManager;
import com.iflytek.sparkdoc.utils.FileUtils;

import rxfactory.ObservableFactory;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;

public class RealmConfig {
    private static final String TAG = "RealmConfig";
    public static final int DB_VERSION = 7;
    public static RealmConfiguration _defaultRealmConfiguration;


    public static RealmConfiguration getDefaultConfiguration(){
        if(_defaultRealmConfiguration == null){
            File realmDbPath = FileManager.getDbPath();
            // The Realm file is placed in the parent directory of the path that getDbPath returns.
            File dir = realmDbPath.getParentFile();
            RealmConfiguration.Builder builder = new RealmConfiguration.Builder()
                    .g("iflydocs_db.realm")
                    .i(DB_VERSION)
                    .migration(new AppRealmMigration())
                    .compactOnLaunch(new AppCompactOnLaunch())
                    .directory(dir)
                    .a(true)
                    .h(new ObservableFactory(true));

            _defaultRealmConfiguration = builder.build();
            String dbpath = realmDbPath.getAbsolutePath();
            LogUtil.i(TAG, "realm config end.");
            LogUtil.i(TAG, "db path:" + dbpath + "\ndb size:" + FileUtils.getFormatSize(new File(dbpath).length()));
        }
        return _defaultRealmConfiguration;
    }

    public static void applyDefaultConfiguration() {
        if (!Realm.getDefaultConfiguration().equals(getDefaultConfiguration())) {
            LogUtil.i(TAG, "setDefaultConfiguration");
            // The cached instance is closed and dropped before the switch, so the next
            // getLocalRealm call opens a new one under the new default; only the calling thread's
            // entry is cleared.
            RealmManager.get().removeLocalRealm();
            Realm.setDefaultConfiguration(getDefaultConfiguration());
        }
    }
}
