package app.storage;

import android.app.Application;

import app.log.Logger2;
import app.session.FileManager;

/**
 * Storage set-up at start: the folder the app's log is kept in (FileManager's log folder), which
 * the "share log" action packs.
 */
public final class StorageHelper {

    private StorageHelper() {
    }

    public static void initLogDir(Application app) {
        // logDir is static, so this sets the log folder for the whole process.
        Logger2.logDir = FileManager.getLogDir();
    }
}
