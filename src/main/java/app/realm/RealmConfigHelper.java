/*
 * Builds the app's Realm configuration and caches it in a static field. applyDefaultConfiguration
 * installs it as Realm's default when no default exists or the current one differs, closing the
 * main thread's cached realm first. Before building, createConfiguration checks a preference flag
 * that RealmManager sets when opening a realm fails. If that flag is set, realm files are deleted
 * and related preferences are reset.
 */
package app.realm;

import app.log.Logger2;
import app.session.FileManager;
import app.session.UserManager;
import app.util.CommonUtils;
import app.util.PrefsStore;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.rx.RealmObservableFactory;

import java.io.File;
import java.util.Arrays;

public class RealmConfigHelper {
    public static RealmConfiguration configuration;

    public static void applyDefaultConfiguration() {
        log("realm applyDefaultConfiguration");
        RealmConfiguration defaultConfiguration = Realm.getDefaultConfiguration();
        if (defaultConfiguration == null || !CommonUtils.isEqual(defaultConfiguration, configuration)) {
            log("setDefaultConfiguration");
            // The cached main-thread realm was opened with the old configuration, so it is closed
            // before the default is replaced.
            RealmManager.getInstance().closeLocalRealm();
            Realm.setDefaultConfiguration(createConfiguration());
        }
    }

    public static RealmConfiguration createConfiguration() {
        handleRealmException();
        // The configuration is built only while the field is null, and later calls return the same
        // object.
        if (configuration == null) {
            File dbFile = FileManager.getDbFile();
            File parentFile = dbFile.getParentFile();
            // schemaVersion 11 must stay one above the highest oldVersion that AppRealmMigration
            // handles, which is 10. Compaction on launch is decided by RealmCompactPolicy.
            configuration = new RealmConfiguration.Builder()
                    .name("iflydocs_db.realm")
                    .schemaVersion(11L)
                    .migration(new AppRealmMigration())
                    // 当 Realm 文件大小不超过 80 MB 时，这儿就不会执行实际的压缩操作。
                    .compactOnLaunch(new RealmCompactPolicy())
                    .directory(parentFile)
                    // 主线程允许 Realm 写数据
                    .allowWritesOnUiThread(true)
                    .rxFactory(new RealmObservableFactory(true))
                    .build();

            String dbPath = dbFile.getAbsolutePath();

            File databaseFile = new File(dbPath);

            log("realm config end.");
            // realm path
            log("db path:" + dbPath + "\ndb size:" + CommonUtils.formatFileSize(databaseFile.length()));
        }

        return configuration;
    }

    public static void handleRealmException() {
        // The flag is cleared right after the files are removed, so this cleanup runs once for
        // each recorded failure.
        Boolean realmExceptionInfo = PrefsStore.getDefault().getBoolean("key_realm_exception_info_str", false);
        if (realmExceptionInfo) {
            log("processRealmException");
            deleteRealmFilesOnException();
            PrefsStore.getDefault().putBoolean("key_realm_exception_info_str", false);
            PrefsStore.getDefault().remove("key_load_anonymity_default_data_modify_4", true);
            PrefsStore.getDefault().putLong("key_load_cuid_default_data_modify_4", 0L);
            Long cuid = UserManager.getInstance().getUid();
            PrefsStore.getDefault().putString(cuid + "key_load_cuid_default_data_modify_4", "");
            Realm.init(CommonUtils.getApplication());
        }
    }

    /**
     * Cleans both the internal files directory and the database directory. Any exception is
     * swallowed so that configuration can continue.
     */
    public static void deleteRealmFilesOnException() {
        try {
            File fileDir = FileManager.getInternalFileDir("");
            deleteRealmFiles(fileDir);
            File parentFile = FileManager.getDbFile().getParentFile();
            deleteRealmFiles(parentFile);
        } catch (Exception e) {
        }
    }

    public static void deleteRealmFiles(File pathFile) {
        try {
            if (pathFile.exists()) {
                log("realm exception delete deleteFiles pathFile:" + pathFile.getAbsolutePath());
                File listFiles[] = pathFile.listFiles();
                if (listFiles != null) {
                    for (File file : listFiles) {
                        String fileName = file.getName();
                        // Matches by substring of the name, so the database file and any other
                        // entry whose name contains "realm" is deleted. A failed delete is
                        // ignored.
                        if (fileName.contains("realm")) {
                            log("realm exception delete deleteFiles file:" + fileName);
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void log(Object... objects) {
        Logger2.d("RealmConfig", Arrays.toString(objects));
    }

}
