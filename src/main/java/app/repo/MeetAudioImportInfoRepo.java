/*
 * Persists and updates audio-import records through a MeetAudioImportDao. Each instance method
 * runs one DAO call inside runAsync. Its optional Runnable runs only when the call affects at
 * least one row, or returns a positive row id for inserts, so a callback means a real write
 * happened. The static helper is shared by every instance. It logs under one tag and gets its DAO
 * from MeetConfig, so callers that hold no repo instance can still update records.
 */
package app.repo;

import app.repository.BaseRepository;

import android.os.Looper;

import com.iflytek.sparkdoc.core.constants.dto.req.UploadFileInfo;
import com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb;

import app.util.CommonUtils;
import app.util.HttpRequestUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;

import app.meet.dao.MeetAudioImportDao;

import app.room.MeetConfig;

import app.log.Logger2;

import io.reactivex.Observable;

import app.network.BaseDefaultObserver;

public final class MeetAudioImportInfoRepo extends BaseRepository {

    /**
     * Supplied by the constructor and used by every instance method; the helper methods fetch
     * their own DAO from MeetConfig instead.
     */
    public final MeetAudioImportDao meetAudioImportInfoDao;

    /**
     * One helper shared by all instances and used for logging inside the async blocks; it is built
     * with the marker constructor, which only delegates to the no-argument one.
     */
    public static final MeetRepoHelper helper = new MeetRepoHelper(null);

    public MeetAudioImportInfoRepo(MeetAudioImportDao meetAudioImportInfoDao) {
        Intrinsics.checkNotNullParameter(meetAudioImportInfoDao, "meetAudioImportInfoDao");
        this.meetAudioImportInfoDao = meetAudioImportInfoDao;
    }

    /**
     * Runs the insert inside runAsync; the callback fires only when insertOne returns a row id
     * above zero, so a zero or negative result ends silently with no signal to the caller.
     */
    public final void insertInfo(final MeetAudioImportInfoTb meetAudioImportInfoTb, final Runnable callback) {
        Intrinsics.checkNotNullParameter(meetAudioImportInfoTb, "meetAudioImportInfoTb");
        runAsync(() -> {
            long rowId = meetAudioImportInfoDao.insertOne(meetAudioImportInfoTb);
            if (rowId > 0 && callback != null) {
                callback.run();
            }
        });
    }

    public final void updateFailInfo(final MeetAudioImportInfoTb meetAudioImportInfoTb, final Runnable callback) {
        Intrinsics.checkNotNullParameter(meetAudioImportInfoTb, "meetAudioImportInfoTb");
        runAsync(() -> {
            helper.log("updateFailById: " + meetAudioImportInfoTb);
            // Only the fail field and the id of the passed record are used; none of its other
            // fields are written.
            int rows = meetAudioImportInfoDao.updateFail(meetAudioImportInfoTb.fail, meetAudioImportInfoTb.id);
            if (rows > 0 && callback != null) {
                callback.run();
            }
        });
    }

    public final void updateProgressInfo(final MeetAudioImportInfoTb meetAudioImportInfoTb, final Runnable callback) {
        Intrinsics.checkNotNullParameter(meetAudioImportInfoTb, "meetAudioImportInfoTb");
        runAsync(() -> {
            helper.log("updateProgressById: " + meetAudioImportInfoTb);
            // Writes just the progress value for this id; if no row has that id, rows is 0 and the
            // callback is skipped.
            int rows = meetAudioImportInfoDao.updateProgress(meetAudioImportInfoTb.progress, meetAudioImportInfoTb.id);
            if (rows > 0 && callback != null) {
                callback.run();
            }
        });
    }

    public final void deleteInfo(final MeetAudioImportInfoTb meetAudioImportInfoTb, final Runnable callback) {
        Intrinsics.checkNotNullParameter(meetAudioImportInfoTb, "meetAudioImportInfoTb");
        runAsync(() -> {
            helper.log("deleteById: " + meetAudioImportInfoTb);
            // Deletes by id only, so the callback runs only when a matching row was actually
            // removed.
            int rows = meetAudioImportInfoDao.deleteById(meetAudioImportInfoTb.id);
            if (rows > 0 && callback != null) {
                callback.run();
            }
        });
    }

    public final void queryAllInfos(final BaseDefaultObserver<List<MeetAudioImportInfoTb>> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The Observable has no scheduler of its own, so getAll runs and the callback receives its
        // items, completion or error on whichever thread runAsync uses; a DAO exception goes to
        // emitError instead of escaping runAsync.
        runAsync(() -> Observable.<List<MeetAudioImportInfoTb>>create(it -> {
            try {
                List<MeetAudioImportInfoTb> list = meetAudioImportInfoDao.getAll();
                emitSuccess(it, list);
                emitComplete(it);
            } catch (Exception e) {
                emitError(it, e);
            }
        }).subscribe(callback));
    }

    public final static class MeetRepoHelper {

        public MeetRepoHelper() {
        }

        public final void log(Object... args) {
            Logger2.info("MeetAudioImportInfoRepo", Arrays.toString(args));
        }


        /**
         * Serializes uploadInfo to a JSON string with HttpRequestUtils.toJson and stores it for
         * the given id in the background; the callback runs only if a row was updated.
         */
        public final void updateUploadInfo(final String id, final UploadFileInfo uploadInfo, final Runnable callback) {
            Intrinsics.checkNotNullParameter(id, "id");
            Intrinsics.checkNotNullParameter(uploadInfo, "uploadInfo");
            // Looked up on the caller's thread before the background block starts, since the
            // static helper has no DAO field of its own.
            final MeetAudioImportDao meetAudioImportInfoDao = MeetConfig.getAudioImportDao();
            CommonUtils.runInBackground(() -> {
                helper.log("updateUploadInfoById: " + uploadInfo);
                int rows = meetAudioImportInfoDao.updateUploadInfo(HttpRequestUtils.toJson(uploadInfo), id);
                if (rows > 0 && callback != null) {
                    callback.run();
                }
            });
        }


        /**
         * Synchronous lookup that will not query on the main thread: there it returns null at
         * once. A null result can therefore mean either the wrong thread or no matching row. A
         * thread with no Looper gets null from myLooper, which differs from the main looper, so
         * the query does run there.
         */
        public final MeetAudioImportInfoTb getById(final String id) {
            Intrinsics.checkNotNullParameter(id, "id");
            final MeetAudioImportDao meetAudioImportInfoDao = MeetConfig.getAudioImportDao();
            if (!Intrinsics.areEqual(Looper.getMainLooper(), Looper.myLooper())) {
                return meetAudioImportInfoDao.findById(id);
            } else {
                return null;
            }
        }

        /**
         * Used to build the shared static helper; the marker argument is ignored.
         */
        public MeetRepoHelper(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * 静态方法，转调 log
         */
        public static void logStatic(MeetRepoHelper instance, Object... args) {
            // Forwards to the instance log, which joins args with Arrays.toString.
            instance.log(args);
        }

        /**
         * Synchronous form of updateUploadInfo: it runs on the calling thread with a DAO the
         * caller supplies, and it logs through the shared static helper.
         */
        public static void updateUploadInfoById(UploadFileInfo uploadInfo, MeetAudioImportDao meetAudioImportInfoDao, String id, Runnable callback) {
            Intrinsics.checkNotNullParameter(uploadInfo, "$uploadInfo");
            Intrinsics.checkNotNullParameter(id, "$id");
            MeetAudioImportInfoRepo.helper.log("updateUploadInfoById: " + uploadInfo);
            if (meetAudioImportInfoDao.updateUploadInfo(HttpRequestUtils.toJson(uploadInfo), id) > 0 && callback != null) {
                callback.run();
            }
        }
    }
}
