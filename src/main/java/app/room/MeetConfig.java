/*
 * Keeps the id of the open meeting and a registry that maps each uid to an RxJava Disposable with
 * a ready flag. init opens the Room database through RoomManager. release disposes every
 * registered subscription before closing that database. The DAO getters hand off to RoomManager,
 * which reopens the database on demand.
 */
package app.room;

import app.log.Logger2;
import app.meet.dao.MeetAudioImportDao;
import app.meet.dao.MeetNoteCacheDao;
import app.meet.dao.MeetRecordDocDao;
import app.meet.dao.MeetSummaryCacheDao;
import app.repository.BaseRepository;

import android.app.Application;
import android.util.Pair;

import io.reactivex.disposables.Disposable;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MeetConfig {
    private static final String TAG = "RoomUtils";
    /**
     * ConcurrentHashMap lets entries be put or removed while closeAll or isAllReady iterate,
     * without ConcurrentModificationException.
     */
    public static final Map<String, Pair<Disposable, Boolean>> registry = new ConcurrentHashMap<>();
    /**
     * The meeting the meeting screens have open, or null.
     */
    public static volatile String meetId;

    public static void setMeetId(String id) {
        meetId = id;
    }

    public static void clear() {
        meetId = null;
    }

    public static void init(final Application application) {
        Logger2.debug(TAG, "init room utils");
        RoomManager.getInstance().init(application);
    }

    public static void release() {
        closeAll();
        RoomManager.getInstance().close();
    }

    /**
     * put replaces any entry already held for this uid and does not dispose the Disposable it
     * replaces.
     */
    public static void register(final String uid, Disposable d, boolean ready) {
        registry.put(uid, new Pair<>(d, ready));
    }

    public static Disposable get(String uid) {
        Pair<Disposable, Boolean> pair = registry.get(uid);
        if (pair != null) {
            return pair.first;
        }
        return null;
    }

    /**
     * An unknown uid does nothing, and an entry whose Disposable is null is left in the registry;
     * otherwise the entry is removed before it is disposed.
     */
    public static void close(final String uid) {
        Disposable disposable = null;
        Pair<Disposable, Boolean> pair = registry.get(uid);
        if (pair != null) {
            disposable = pair.first;
        }
        if (disposable != null) {
            registry.remove(uid);
            BaseRepository.disposeAll(disposable);
        }
    }

    public static void closeAll() {
        if (!registry.isEmpty()) {
            Collection<Pair<Disposable, Boolean>> items = registry.values();
            for (Pair<Disposable, Boolean> item : items) {
                BaseRepository.disposeAll(item.first);
            }
            registry.clear();
        }
    }

    /**
     * Returns true as soon as any one entry's flag is true, so {a: false, b: true} gives true; an
     * empty registry, or one where every flag is false, gives false.
     */
    public static boolean isAllReady() {
        if (!registry.isEmpty()) {
            Collection<Pair<Disposable, Boolean>> items = registry.values();
            for (Pair<Disposable, Boolean> item : items) {
                if (item.second) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each DAO getter calls RoomManager, which rebuilds the database first if close() has run.
     */
    public static MeetAudioImportDao getAudioImportDao() {
        return RoomManager.getInstance().getAudioImportDao();
    }

    public static MeetRecordDocDao getRecordDocDao() {
        return RoomManager.getInstance().getRecordDocDao();
    }

    public static MeetNoteCacheDao getNoteCacheDao() {
        return RoomManager.getInstance().getNoteCacheDao();
    }

    public static MeetSummaryCacheDao getSummaryDao() {
        return RoomManager.getInstance().getSummaryDao();
    }
}
