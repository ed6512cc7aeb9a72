/*
 * Caches meeting note and summary edits made offline, stores fetched meeting record documents
 * locally, and sends the cached edits to the server. The public instance methods hand their work
 * to static helpers that take the repository as their first argument. Those helpers read or write
 * the three DAOs through runInBackground and report through an optional Consumer. Network work is
 * built as RxJava Observables: uploadOfflineContent sends transcript content and then meeting
 * content for one fid. searchFileIds first uploads every cached note and summary for the current
 * user, then fetches one page of meeting records, saves them with id "<uid>_<fid>", and returns
 * their fids. emitFileIds sets the hasMore field after each page, and hasMoreRecords reads it.
 */
package app.repo;

import app.api.FsApi;
import app.api.SpaceApi;
import app.repository.BaseRepository;
import app.callback.ApiCallback;
import app.exception.ApiException;
import app.log.Logger2;
import app.meet.dao.MeetNoteCacheDao;
import app.meet.dao.MeetRecordDocDao;
import app.meet.dao.MeetSummaryCacheDao;
import app.network.BaseDefaultObserver;
import app.session.UserManager;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.StringUtils;

import io.reactivex.disposables.Disposable;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoUpdateName;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto;
import com.iflytek.sparkdoc.core.database.tables.room.MeetNoteCacheTb;
import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;
import com.iflytek.sparkdoc.core.database.tables.room.MeetSummaryCacheTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

/**
 * The static helpers below do the DAO and network work for the instance methods. They take the
 * repository explicitly rather than using this.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "unused", "UnusedReturnValue"})
public final class MeetRecordDocRepo extends BaseRepository {

    // Stateless helper for debug logging and for turning cached rows into upload payloads. Static
    // helpers reach it through this field.
    public static final Companion companion = new Companion();
    // Meeting record rows keyed by "<uid>_<fid>". Written by emitFileIds, renamed by
    // updateRecordName and removed by removeRecord.
    public final MeetRecordDocDao recordDao;
    // Cached offline note edits, keyed by the same "<uid>_<fid>" id. uploadNotes parses the fid
    // back out of it.
    public final MeetNoteCacheDao noteCacheDao;
    // Cached offline summary edits, keyed like the note cache.
    public final MeetSummaryCacheDao summaryCacheDao;
    // Set only by emitFileIds on a successful page and read through hasMoreRecords. It stays false
    // until the first successful page arrives.
    public boolean hasMore;

    // All three DAOs are required. Each Intrinsics check throws, naming the parameter, if its
    // argument is null.
    public MeetRecordDocRepo(MeetRecordDocDao meetRecordDocDao, MeetNoteCacheDao noteCacheDao,
            MeetSummaryCacheDao summaryCacheDao) {
        Intrinsics.checkNotNullParameter(meetRecordDocDao, "meetRecordDocDao");
        Intrinsics.checkNotNullParameter(noteCacheDao, "meetNoteCacheDao");
        Intrinsics.checkNotNullParameter(summaryCacheDao, "meetSummaryCacheDao");
        this.recordDao = meetRecordDocDao;
        this.noteCacheDao = noteCacheDao;
        this.summaryCacheDao = summaryCacheDao;
    }

    // Looks up the note row and the summary row stored under the same mId and delivers both in one
    // Pair: note first, summary second. Either side is whatever the DAO returns when no row
    // matches. A null consumer means the lookups still run but the result is dropped.
    public static void fetchNoteAndSummary(MeetRecordDocRepo repo, String mId, Consumer consumer) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(mId, "$mId");
        final MeetNoteCacheTb findNote = repo.noteCacheDao.findNote(mId);
        final MeetSummaryCacheTb findBySummaryId = repo.summaryCacheDao.findBySummaryId(mId);
        if (consumer != null) {
            consumer.accept(new Pair<>(findNote, findBySummaryId));
        }
    }

    // Loads every cached note and summary for a uid. The Pair order matters: emitOfflineUpload
    // reads pair.first as notes and pair.second as summaries.
    public static void fetchRecordsAndSummaries(MeetRecordDocRepo repo, long uid, Consumer consumer) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        final List<MeetNoteCacheTb> byTime = repo.noteCacheDao.findByTime(uid);
        final List<MeetSummaryCacheTb> byUid = repo.summaryCacheDao.findByUid(uid);
        if (consumer != null) {
            consumer.accept(new Pair<>(byTime, byUid));
        }
    }

    // Single note lookup by mId, delivered as the DAO returns it. Nothing is delivered when
    // consumer is null.
    public static void fetchNote(MeetRecordDocRepo repo, String mId, Consumer consumer) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(mId, "$mId");
        final MeetNoteCacheTb findNote = repo.noteCacheDao.findNote(mId);
        if (consumer != null) {
            consumer.accept(findNote);
        }
    }

    // Single summary lookup by mId, mirroring fetchNote.
    public static void fetchSummary(MeetRecordDocRepo repo, String mId, Consumer consumer) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(mId, "$mId");
        final MeetSummaryCacheTb findBySummaryId = repo.summaryCacheDao.findBySummaryId(mId);
        if (consumer != null) {
            consumer.accept(findBySummaryId);
        }
    }

    // The caller chooses between insert and update through save. save=true builds a fresh row
    // stamped with the current uid and inserts it. save=false updates the existing row for mId
    // with all five strings and leaves its uid unchanged. Every string argument must be non-null.
    public static void writeNoteCache(MeetRecordDocRepo repo, boolean save, String mId, String title,
            String pendingName, String pendingContent, String pendingAnnotation, String snap) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(mId, "$mId");
        Intrinsics.checkNotNullParameter(title, "$title");
        Intrinsics.checkNotNullParameter(pendingName, "$pendingName");
        Intrinsics.checkNotNullParameter(pendingContent, "$pendingContent");
        Intrinsics.checkNotNullParameter(pendingAnnotation, "$pendingAnnotation");
        Intrinsics.checkNotNullParameter(snap, "$snap");
        repo.log("saveOfflineNoteData", "save:" + save + " mId:" + mId, "title:" + title, "pendingName:" + pendingName,
                "pendingContent:" + pendingContent, "pendingAnnotation:" + pendingAnnotation, "snap:" + snap);
        if (save) {
            final MeetNoteCacheTb meetNoteCacheTb = new MeetNoteCacheTb();
            meetNoteCacheTb.meetNoteId = mId;
            meetNoteCacheTb.title = title;
            meetNoteCacheTb.pendingSpeakerName = pendingName;
            meetNoteCacheTb.pendingContent = pendingContent;
            meetNoteCacheTb.pendingAnnotation = pendingAnnotation;
            meetNoteCacheTb.snapshot = snap;
            // The uid is read when this background task runs, not when saveNote was called. The
            // row therefore belongs to whoever is logged in at write time.
            Number uid = UserManager.getInstance().getUid();
            Intrinsics.checkNotNullExpressionValue(uid, "getCurUid(...)");
            meetNoteCacheTb.uid = uid.longValue();
            repo.noteCacheDao.insertOne(meetNoteCacheTb);
        } else {
            // Overwrites all five pending strings at once. A caller that wants to keep a field
            // must pass its current value.
            repo.noteCacheDao.updateNote(mId, title, pendingName, pendingContent, pendingAnnotation, snap);
        }
    }

    // Summary counterpart of writeNoteCache: save=true inserts a new row for the current uid, and
    // save=false overwrites the four pending strings of the existing row for mId. It logs under
    // the same "saveOfflineNoteData" label as notes.
    public static void writeSummaryCache(MeetRecordDocRepo repo, boolean save, String mId, String pendingAbstract,
            String pendingSpeaker, String pendingPara, String pendingTodo) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(mId, "$mId");
        Intrinsics.checkNotNullParameter(pendingAbstract, "$pendingAbstract");
        Intrinsics.checkNotNullParameter(pendingSpeaker, "$pendingSpeaker");
        Intrinsics.checkNotNullParameter(pendingPara, "$pendingPara");
        Intrinsics.checkNotNullParameter(pendingTodo, "$pendingTodo");
        repo.log("saveOfflineNoteData", "save:" + save + " mId:" + mId, "pendingAbstract:" + pendingAbstract,
                "pendingSpeaker:" + pendingSpeaker, "pendingPara:" + pendingPara, "pendingTodo:" + pendingTodo);
        if (save) {
            final MeetSummaryCacheTb meetSummaryCacheTb = new MeetSummaryCacheTb();
            meetSummaryCacheTb.meetSummaryId = mId;
            Number uid = UserManager.getInstance().getUid();
            Intrinsics.checkNotNullExpressionValue(uid, "getCurUid(...)");
            meetSummaryCacheTb.uid = uid.longValue();
            meetSummaryCacheTb.pendingAbstract = pendingAbstract;
            meetSummaryCacheTb.pendingSpeaker = pendingSpeaker;
            meetSummaryCacheTb.pendingPara = pendingPara;
            meetSummaryCacheTb.pendingTodo = pendingTodo;
            repo.summaryCacheDao.insertOne(meetSummaryCacheTb);
        } else {
            repo.summaryCacheDao.updatePending(mId, pendingAbstract, pendingSpeaker, pendingPara, pendingTodo);
        }
    }

    // Runs inside the Observable.create of uploadOfflineContent. It builds two sources, transcript
    // then meeting, and an empty list becomes Observable.empty(), so no request is made for it.
    // The local observer reduces all responses to one BaseDto and, in onFinally, emits that
    // BaseDto and completes the outer emitter. If both lists are empty, nothing is sent and the
    // outer emitter receives success(null).
    public static final void doUploadOffline(MeetRecordDocRepo repo, List transList, String fid,
            List meetingList, ObservableEmitter emitter) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(emitter, "emitter1");
        final Observable uploads = Observable.fromArray(
                new Observable[]{CommonUtils.isCollectionEmpty(transList) ? Observable.empty()
                        : repo.buildUploadTrans(fid, transList), CommonUtils.isCollectionEmpty(
                        meetingList) ? Observable.empty() : repo.buildUploadMeeting(fid, meetingList)});
        // Identity mapping that only logs the fid once per source. Its return value is the same
        // Observable it received.
        final Function1<Observable<BaseDto<JsonElement>>, ObservableSource<? extends BaseDto<JsonElement>>> logUpload =
                it -> {
                    Intrinsics.checkNotNullParameter(it, "it");
                    companion.logDebug("updateMeetOfflineContent " + fid);
                    return it;
                };
        final BaseDefaultObserver<Object> observer = new BaseDefaultObserver<Object>() {
            // Starting value, and what the caller receives when neither list produced a response.
            BaseDto<JsonElement> result = BaseDto.success(null);

            @Override
            public void onFinally() {
                // Emits the outcome once and completes even if an upload fails, so the outer
                // callback's onFinish is still reached.
                BaseRepository.emitNext(emitter, result);
                BaseRepository.emitComplete(emitter);
            }

            @Override
            public void onFailure(ApiException e) {
                // An error replaces whatever was stored, so the caller sees the failure rather
                // than an earlier success.
                result = BaseDto.fromApiException(e);
            }

            @Override
            public void onSuccess(Object o) {
                // Only a successful result is overwritten. Once a non-success BaseDto is stored,
                // later responses cannot replace it. Example: the transcript response fails and
                // the meeting response succeeds, so the transcript failure is kept.
                if (result.isSuccess()) {
                    result = (BaseDto<JsonElement>) o;
                }
            }
        };
        // concatMap subscribes to the meeting upload only after the transcript upload completes.
        // An error ends the chain, so meeting content is not sent if the transcript request
        // errors.
        uploads.concatMap(o -> mapUploadResult(logUpload, o)).subscribe(observer);
    }

    // Adapter that invokes a Kotlin Function1 and casts the result for concatMap.
    // mapOfflineResult, mapFileList, mapNoteUploads and mapSummaryUploads have the same shape.
    public static ObservableSource mapUploadResult(Function1 function, Object input) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        return (ObservableSource) function.invoke(input);
    }

    // Renames the local record with the given record id and passes the DAO's update count to the
    // consumer, if there is one.
    public static void updateRecordName(MeetRecordDocRepo repo, String id, String name, Consumer consumer) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(id, "$id");
        Intrinsics.checkNotNullParameter(name, "$name");
        final int updateDocField = repo.recordDao.updateDocField(id, name);
        if (consumer != null) {
            consumer.accept(updateDocField);
        }
    }

    // The note and summary caches are cleared only when a record row was actually deleted. The
    // record id doubles as their mId. They are queued through deleteNoteCache and
    // deleteSummaryCache, not run inline, and the consumer receives the delete count either way.
    public static void removeRecord(MeetRecordDocRepo repo, String id, Consumer consumer) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(id, "$id");
        final int deleteByRecordId = repo.recordDao.deleteByRecordId(id);
        if (deleteByRecordId > 0) {
            repo.deleteNoteCache(id);
            repo.deleteSummaryCache(id);
        }
        if (consumer != null) {
            consumer.accept(deleteByRecordId);
        }
    }

    // Deletes the cached note row for mId. It is reached only through deleteNoteCache.
    public static void removeNoteCache(MeetRecordDocRepo repo, String mId) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(mId, "$mId");
        repo.noteCacheDao.deleteNote(mId);
    }

    // Deletes the cached summary row for mId. It is reached only through deleteSummaryCache.
    public static final void removeSummaryCache(MeetRecordDocRepo repo, String mId) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(mId, "$mId");
        repo.summaryCacheDao.deleteByMeetSummaryId(mId);
    }

    // Calls the function and discards its return value. renameFileOnServer uses it from doOnNext.
    public static void acceptResult(Function1 function, Object input) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(input);
    }

    // First stage of searchFileIds. It reads the current uid, loads that user's caches in the
    // background and hands them to emitOfflineUpload. In both of that method's branches the
    // emitter receives one "" and then completes, so the following flatMap runs once.
    public static final void queryLocalCaches(MeetRecordDocRepo repo, ObservableEmitter emitter) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(emitter, "emitter1");
        final Number uid = UserManager.getInstance().getUid();
        Intrinsics.checkNotNullExpressionValue(uid, "getCurUid(...)");
        repo.queryCachesByUid(uid.longValue(), pair -> emitOfflineUpload(emitter, repo, pair));
    }

    // Without network it skips uploading and emits "" immediately, so the page fetch in
    // searchFileIds still happens. With network, all cached notes are uploaded one after another,
    // then all summaries. Upload outcomes are not passed downstream: the observer only reacts in
    // onFinally and ignores items. A failed cache upload therefore does not stop the search.
    public static void emitOfflineUpload(ObservableEmitter emitter, MeetRecordDocRepo repo, Pair pair) {
        Intrinsics.checkNotNullParameter(emitter, "$emitter1");
        Intrinsics.checkNotNullParameter(repo, "$this_run");
        Intrinsics.checkNotNullParameter(pair, "pair");
        final List noteList = (List) pair.first;
        final List summaryList = (List) pair.second;
        if (!CommonUtils.checkNetwork(false)) {
            BaseRepository.emitNext(emitter, "");
            BaseRepository.emitComplete(emitter);
        } else {
            final boolean noteEmpty = CommonUtils.isCollectionEmpty(noteList);
            final boolean summaryEmpty = CommonUtils.isCollectionEmpty(summaryList);
            final Observable uploads = Observable.fromArray(
                    new Observable[]{
                            noteEmpty ? Observable.empty() : repo.uploadNotes(noteList),
                            summaryEmpty ? Observable.empty() : repo.uploadSummaries(summaryList)});
            // Identity mapping that logs whether each list was empty. The two flags are captured
            // once, before either upload starts.
            final Function1<Observable<Object>, ObservableSource<?>> logEmpty = it -> {
                Intrinsics.checkNotNullParameter(it, "it");
                companion.logDebug("\u4e0a\u4f20\u79bb\u7ebf\u6570\u636e list trans empty:" + noteEmpty
                        + "  ,summary empty:" + summaryEmpty);
                return it;
            };
            final BaseDefaultObserver<Object> observer = new BaseDefaultObserver<Object>() {
                @Override
                public void onFinally() {
                    BaseRepository.emitNext(emitter, "");
                    BaseRepository.emitComplete(emitter);
                }

                @Override
                public void onSuccess(Object o) {
                }
            };
            // concatMap makes the summary uploads start only after every note upload has
            // completed.
            uploads.concatMap(o -> mapOfflineResult(logEmpty, o)).subscribe(observer);
        }
    }

    public static ObservableSource mapOfflineResult(Function1 function, Object input) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        return (ObservableSource) function.invoke(input);
    }

    // The value from the upload stage is ignored; only its arrival triggers the page fetch.
    public static final ObservableSource fetchFilteredList(MeetRecordDocRepo repo, int page, int size,
            String keyword, Object it) {
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(keyword, "$keyword");
        Intrinsics.checkNotNullParameter(it, "it");
        return repo.fetchFileIds(page, size, keyword);
    }

    public static ObservableSource mapFileList(Function1 function, Object input) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        return (ObservableSource) function.invoke(input);
    }

    public static ObservableSource mapNoteUploads(Function1 function, Object input) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        return (ObservableSource) function.invoke(input);
    }

    public static ObservableSource mapSummaryUploads(Function1 function, Object input) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        return (ObservableSource) function.invoke(input);
    }

    // Background wrapper around fetchRecordsAndSummaries. The consumer receives notes first and
    // summaries second.
    public final void queryCachesByUid(long uid,
            Consumer<Pair<List<MeetNoteCacheTb>, List<MeetSummaryCacheTb>>> consumer) {
        final MeetRecordDocRepo repo = this;
        runInBackground(() -> fetchRecordsAndSummaries(repo, uid, consumer));
    }

    // Background wrapper around fetchNote. mId is checked on the caller's thread before the task
    // is queued.
    public final void queryNote(String mId, Consumer<MeetNoteCacheTb> consumer) {
        Intrinsics.checkNotNullParameter(mId, "mId");
        final MeetRecordDocRepo repo = this;
        runInBackground(() -> fetchNote(repo, mId, consumer));
    }

    // Background wrapper around fetchSummary, with the same upfront null check on mId.
    public final void querySummary(String mId, Consumer<MeetSummaryCacheTb> consumer) {
        Intrinsics.checkNotNullParameter(mId, "mId");
        final MeetRecordDocRepo repo = this;
        runInBackground(() -> fetchSummary(repo, mId, consumer));
    }

    // Every string is null-checked on the caller's thread, so a null fails here instead of inside
    // the queued task. See writeNoteCache for what save selects.
    public final void saveNote(boolean save, String mId, String title,
            String pendingName, String pendingContent,
            String pendingAnnotation, String snap) {
        Intrinsics.checkNotNullParameter(mId, "mId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(pendingName, "pendingName");
        Intrinsics.checkNotNullParameter(pendingContent, "pendingContent");
        Intrinsics.checkNotNullParameter(pendingAnnotation, "pendingAnnotation");
        Intrinsics.checkNotNullParameter(snap, "snap");
        final MeetRecordDocRepo repo = this;
        runInBackground(() -> writeNoteCache(repo, save, mId, title, pendingName, pendingContent, pendingAnnotation,
                snap));
    }

    // Same pattern as saveNote for summary rows: the null checks happen upfront, then
    // writeSummaryCache runs in the background.
    public final void saveSummary(boolean save, String mId,
            String pendingAbstract, String pendingSpeaker,
            String pendingPara, String pendingTodo) {
        Intrinsics.checkNotNullParameter(mId, "mId");
        Intrinsics.checkNotNullParameter(pendingAbstract, "pendingAbstract");
        Intrinsics.checkNotNullParameter(pendingSpeaker, "pendingSpeaker");
        Intrinsics.checkNotNullParameter(pendingPara, "pendingPara");
        Intrinsics.checkNotNullParameter(pendingTodo, "pendingTodo");
        final MeetRecordDocRepo repo = this;
        runInBackground(() -> writeSummaryCache(repo, save, mId, pendingAbstract, pendingSpeaker, pendingPara,
                pendingTodo));
    }

    // Uploads transcript and meeting content for one fid as a single operation. The callback gets
    // onSubscribe and onStart on subscription, onSuccess with the outcome (the failure if an
    // upload failed), and onFinish on completion.
    public final void uploadOfflineContent(String fid, List<? extends HashMap<String, Object>> transList,
            List<? extends HashMap<String, Object>> meetingList, ApiCallback<BaseDto<JsonElement>> callback) {
        // The create body runs once per subscription, so each call sends its requests anew.
        // Threading comes from applySchedulers. The callback never receives an onFailure from this
        // path, because doUploadOffline turns failures into the emitted BaseDto.
        final MeetRecordDocRepo repo = this;
        final Observable observeOn = Observable.create(
                emitter -> doUploadOffline(repo, transList, fid, meetingList, emitter)).compose(
                BaseRepository.applySchedulers());
        final BaseDefaultObserver<Object> baseDefaultObserver = new BaseDefaultObserver<Object>() {
            @Override
            public void onComplete() {
                // onFinish reaches the caller only after the base observer has processed
                // completion.
                super.onComplete();
                ApiCallback<BaseDto<JsonElement>> callback1 = callback;
                if (callback1 != null) {
                    callback1.onFinish();
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // The disposable is forwarded first, so the caller can cancel the upload, and
                // onStart follows it. callback may be null throughout.
                Intrinsics.checkNotNullParameter(disposable, "d");
                super.onSubscribe(disposable);
                ApiCallback<BaseDto<JsonElement>> callback1 = callback;
                if (callback1 != null) {
                    callback1.onSubscribe(disposable);
                }
                ApiCallback<BaseDto<JsonElement>> callback2 = callback;
                if (callback2 != null) {
                    callback2.onStart();
                }
            }

            @Override
            public void onSuccess(Object o) {
                if (callback != null) {
                    // The emitted item is always the BaseDto built in doUploadOffline, so the cast
                    // matches what was emitted.
                    callback.onSuccess((BaseDto<JsonElement>) o);
                }
            }
        };
        observeOn.subscribe(baseDefaultObserver);
    }

    // Sends one transcript update for fid. uploadType 1 goes with a filled
    // transContentUpdateVmList and a null meeting list; both keys are always present. An empty
    // list or no network skips the request, and the callback then gets only onFinish, with no
    // onStart, onSuccess or onFailure. uploadNoteCache relies on that onFinish to finish its
    // emitter.
    public final void uploadTransContent(String fid,
            List<? extends HashMap<String, Object>> list, ApiCallback<BaseDto<JsonElement>> callback) {
        final HashMap hashMap = new HashMap();
        hashMap.put("fid", fid);
        hashMap.put("uploadType", 1);
        if (!CommonUtils.isCollectionEmpty(list) && CommonUtils.checkNetwork(false)) {
            hashMap.put("transContentUpdateVmList", list);
            hashMap.put("meetingContentUpdateVmList", null);
            BaseRepository.createService(FsApi.class).updateMeetOfflineContent(
                    HttpRequestUtils.mapToRequestBody(hashMap)).compose(
                    BaseRepository.applySchedulers()).subscribe(BaseRepository.wrapCallback(callback));
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    // Meeting-content twin of uploadTransContent. It uses uploadType 2 with the list roles swapped
    // and follows the same skip rule of calling only onFinish.
    public final void uploadMeetingContent(String fid, List<? extends HashMap<String, Object>> list,
            ApiCallback<BaseDto<JsonElement>> callback) {
        final HashMap hashMap = new HashMap();
        hashMap.put("fid", fid);
        hashMap.put("uploadType", 2);
        if (!CommonUtils.isCollectionEmpty(list) && CommonUtils.checkNetwork(false)) {
            hashMap.put("transContentUpdateVmList", null);
            hashMap.put("meetingContentUpdateVmList", list);
            BaseRepository.createService(FsApi.class).updateMeetOfflineContent(
                    HttpRequestUtils.mapToRequestBody(hashMap)).compose(
                    BaseRepository.applySchedulers()).subscribe(BaseRepository.wrapCallback(callback));
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    // id is the local record id "<uid>_<fid>", not the bare fid. A null consumer discards the
    // update count.
    public final void renameRecord(String id, String name, Consumer<Integer> consumer) {
        final MeetRecordDocRepo repo = this;
        runInBackground(() -> updateRecordName(repo, id, name, consumer));
    }

    // Deletes the record and, on success, its note and summary caches. See removeRecord.
    public final void deleteRecord(String id, Consumer<Integer> consumer) {
        Intrinsics.checkNotNullParameter(id, "id");
        final MeetRecordDocRepo repo = this;
        runInBackground(() -> removeRecord(repo, id, consumer));
    }

    // Queues removal of the cached note. Nothing reports when it has finished.
    public final void deleteNoteCache(String mId) {
        Intrinsics.checkNotNullParameter(mId, "mId");
        final MeetRecordDocRepo repo = this;
        runInBackground(() -> removeNoteCache(repo, mId));
    }

    // Queues removal of the cached summary. Like deleteNoteCache, it gives no completion signal.
    public final void deleteSummaryCache(String mId) {
        Intrinsics.checkNotNullParameter(mId, "mId");
        final MeetRecordDocRepo repo = this;
        runInBackground(() -> removeSummaryCache(repo, mId));
    }

    // Subscribes the given observer directly to the DAO's observable for this uid. The observer
    // receives whatever that observable emits, on the schedulers applySchedulers sets.
    public final void getRecordsByUid(long uid,
            BaseDefaultObserver<List<MeetRecordDocTb>> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        recordDao.observeByUid(uid).compose(BaseRepository.applySchedulers()).subscribe(callback);
    }

    // Same as getRecordsByUid but selects rows by the given record ids.
    public final void getRecordsByFids(List<String> fids, BaseDefaultObserver<List<MeetRecordDocTb>> callback) {
        Intrinsics.checkNotNullParameter(fids, "fids");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final Observable observeOn = recordDao.observeByIds(fids).compose(
                        BaseRepository.applySchedulers());
        observeOn.subscribe(callback);
    }

    // Sends the new name to the server. For each response emitted, it renames the matching local
    // record before the wrapped callback sees the response. A null callback is passed by
    // uploadNotes, which ignores the result.
    public final void renameFileOnServer(String name, String fid,
            ApiCallback<BaseDto<JsonElement>> callback) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(fid, "fid");
        final VoUpdateName voUpdateName = new VoUpdateName();
        voUpdateName.name = name;
        voUpdateName.fid = fid;
        // local record ids are "<uid>_<fid>"
        final String recordId = UserManager.getInstance().getUid() + "_" + fid;
        final Observable observeOn = BaseRepository.createService(FsApi.class).updateFileName(
                HttpRequestUtils.voToRequestBody(voUpdateName)).compose(BaseRepository.applySchedulers());
        final Function1<BaseDto<JsonElement>, Unit> onRenamed = dto -> {
            renameRecord(recordId, name, null);
            return Unit.INSTANCE;
        };
        // The local rename is queued through renameRecord with no consumer, so the callback does
        // not wait for it.
        observeOn.doOnNext(o -> acceptResult(onRenamed, o)).subscribe(BaseRepository.wrapCallback(callback));
    }

    // Fetches one page straight from the server. Unlike searchFileIds, it neither stores rows
    // locally nor updates hasMore.
    public final void searchRecords(int page, int size, String query,
            ApiCallback<BaseDto<BaseListDto<MeetRecordDocTb>>> callback) {
        Intrinsics.checkNotNullParameter(query, "keyword");
        final Observable emitter = fetchRecordList(page, size, query).compose(
                BaseRepository.applySchedulers());
        emitter.subscribe(BaseRepository.wrapCallback(callback));
    }

    // Three stages in order: upload every cached offline edit, move to the io scheduler, then
    // fetch the page and store it. The callback receives only the fids of that page. A failing
    // page response reaches it as an error from emitFileIds.
    public final void searchFileIds(int page, int pageSize, String query,
            final ApiCallback<BaseDto<List<String>>> callback) {
        Intrinsics.checkNotNullParameter(query, "keyword");
        final MeetRecordDocRepo repo = this;
        final Observable observeOn = Observable.create(
                        emitter -> queryLocalCaches(repo, emitter))
                .observeOn(Schedulers.io())
                .flatMap(
                        it -> fetchFilteredList(repo, page, pageSize, query, it))
                .compose(BaseRepository.applySchedulers());
        observeOn.subscribe(BaseRepository.wrapCallback(callback));
    }

    // Fixed name reported to BaseRepository.
    @Override
    public String getRepositoryName() {
        return "MeetRecordDocRepo";
    }

    // Builds the page request without subscribing. The Intrinsics check throws if the service
    // returns null.
    public final Observable<BaseDto<BaseListDto<MeetRecordDocTb>>> fetchRecordList(int page, int pageSize,
            String filter) {
        Observable<BaseDto<BaseListDto<MeetRecordDocTb>>> meetRecordDocList = BaseRepository.createService(
                SpaceApi.class).createFileListMeeting(page, pageSize, filter);
        Intrinsics.checkNotNullExpressionValue(meetRecordDocList, "createFileListMeeting(...)");
        return meetRecordDocList;
    }

    // Runs once per page response. On success it sets hasMore, stamps each row with id
    // "<uid>_<fid>", stores the rows and emits their fids in page order, then completes. A null or
    // empty result list still completes, with an empty fid list. A non-success response goes to
    // emitError and leaves hasMore and the DAO untouched.
    public static final void emitFileIds(BaseDto data, MeetRecordDocRepo repo, int page, int size,
            ObservableEmitter emitter) {
        Intrinsics.checkNotNullParameter(data, "$data");
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        if (data.isSuccess()) {
            BaseListDto listDto = (BaseListDto) data.getData();
            List results = listDto.results;
            // more pages remain while the total exceeds what has been loaded so far
            repo.hasMore = listDto.total - page * size > 0;
            if (results != null && !results.isEmpty()) {
                // Capacity hint only. collectionSizeOrDefault returns the collection's size and
                // would use 10 only for a non-collection.
                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(results, 10));
                for (MeetRecordDocTb tb : (List<MeetRecordDocTb>) results) {
                    tb.id = tb.uid + "_" + tb.fid;
                    list.add(tb);
                }
                // insertAll is called before any fid is emitted, and it receives the same objects
                // that were given ids above.
                repo.recordDao.insertAll(list);
                Collection fids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    fids.add(((MeetRecordDocTb) iterator.next()).fid);
                }
                // Emits one list holding every fid from this page.
                BaseRepository.emitNext(emitter, BaseDto.success(fids));
            } else {
                BaseRepository.emitNext(emitter, BaseDto.success(CollectionsKt.emptyList()));
            }
            BaseRepository.emitComplete(emitter);
        } else {
            BaseRepository.emitError(emitter, data.toApiException());
        }
    }

    // Turns each page response into an Observable that runs emitFileIds. A failed response
    // therefore becomes a stream error instead of a BaseDto with a failure flag.
    public final Observable<BaseDto<List<String>>> fetchFileIds(int page, int size, String filter) {
        final Observable meetList = BaseRepository.createService(SpaceApi.class).createFileListMeeting(page, size,
                filter);
        final MeetRecordDocRepo repo = this;
        final Function1<BaseDto<BaseListDto<MeetRecordDocTb>>, ObservableSource<? extends BaseDto<List<String>>>> toFileIds =
                data -> {
                    Intrinsics.checkNotNullParameter(data, "data");
                    return Observable.create(emitter -> emitFileIds(data, repo, page, size, emitter));
                };
        final Observable flattenedList = meetList.flatMap(
                it -> mapFileList(toFileIds, it));
        Intrinsics.checkNotNullExpressionValue(flattenedList, "flatMap(...)");
        return flattenedList;
    }

    // Same payload as uploadTransContent, but it returns the request Observable without checking
    // the network or applying schedulers. doUploadOffline composes it.
    public final Observable<BaseDto<JsonElement>> buildUploadTrans(String fid,
            List<? extends HashMap<String, Object>> list) {
        final HashMap hashMap = new HashMap();
        hashMap.put("fid", fid);
        hashMap.put("uploadType", 1);
        hashMap.put("transContentUpdateVmList", list);
        hashMap.put("meetingContentUpdateVmList", null);
        final Observable<BaseDto<JsonElement>> updateMeetOfflineContent = BaseRepository.createService(
                FsApi.class).updateMeetOfflineContent(HttpRequestUtils.mapToRequestBody(hashMap));
        Intrinsics.checkNotNullExpressionValue(updateMeetOfflineContent, "updateMeetOfflineContent(...)");
        return updateMeetOfflineContent;
    }

    // Wraps the callback-based uploadTransContent in an emitter. In onFinish it always emits ""
    // and completes and never signals an error, so one failed note does not stop the remaining
    // notes in uploadNotes. mid is the cache row's own id and is passed through for the delete.
    public static final void uploadNoteCache(MeetNoteCacheTb meetNoteCacheTb, MeetRecordDocRepo repo, String fid,
            String mid, ObservableEmitter emitter) {
        Intrinsics.checkNotNullParameter(meetNoteCacheTb, "$meetNoteCacheTb");
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(fid, "$fid");
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        repo.uploadTransContent(fid, companion.noteToList(meetNoteCacheTb),
                new ApiCallback<BaseDto<JsonElement>>() {
                    private boolean failed;

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        MeetRecordDocRepo owner = repo;
                        String noteId = mid;
                        Intrinsics.checkNotNullExpressionValue(noteId, "$mid");
                        // The note cache is removed in onFinish unless the request reported a
                        // failure. uploadTransContent also calls
                        // onFinish directly when the list is empty or there is no network, so in
                        // those cases the row is deleted without a request being sent.
                        if (!failed) {
                            owner.deleteNoteCache(noteId);
                        }
                        BaseRepository.emitNext(emitter, "");
                        BaseRepository.emitComplete(emitter);
                    }

                    @Override
                    public boolean onFailure(ApiException e) {
                        Intrinsics.checkNotNullParameter(e, "e");
                        failed = true;
                        return true;
                    }

                    @Override
                    public void onSuccess(BaseDto<JsonElement> data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                    }
                });
    }

    // Processes cached notes in list order. For each note it derives the fid, renames the server
    // file when the cached title is non-empty, then uploads the pending content. The next note is
    // handled only after the current note's emitter completes.
    public final Observable<Object> uploadNotes(List<? extends MeetNoteCacheTb> list) {
        final Observable fromIterable = Observable.fromIterable(list);
        final MeetRecordDocRepo repo = this;
        final Function1<MeetNoteCacheTb, ObservableSource<?>> uploadNote = meetNoteCacheTb -> {
            Intrinsics.checkNotNullParameter(meetNoteCacheTb, "meetNoteCacheTb");
            String meetNoteId = meetNoteCacheTb.meetNoteId;
            // A null meetNoteId throws here and ends the stream with an error.
            Intrinsics.checkNotNull(meetNoteId);
            // the fid is the part after the uid in "<uid>_<fid>"
            String fid = kotlin.text.StringsKt.split(meetNoteId, new String[]{"_"}, false, 0).get(1);
            companion.logDebug("\u4e0a\u4f20\u79bb\u7ebf\u6570\u636e: meetNoteCacheTb:" + meetNoteCacheTb);
            String title = meetNoteCacheTb.title;
            Intrinsics.checkNotNullExpressionValue(title, "title");
            if (StringUtils.isNotEmpty(title)) {
                // Not awaited and not reported, because there is no callback. The server rename
                // and the content upload run independently.
                repo.renameFileOnServer(title, fid, null);
            }
            // The create body runs only when concatMap subscribes, so each note's upload starts
            // after the previous one has completed.
            return Observable.create(emitter -> uploadNoteCache(meetNoteCacheTb, repo, fid, meetNoteId, emitter));
        };
        final Observable mapped = fromIterable.concatMap(
                it -> mapNoteUploads(uploadNote, it));
        Intrinsics.checkNotNullExpressionValue(mapped, "concatMap(...)");
        return mapped;
    }

    // Meeting-content counterpart of buildUploadTrans: uploadType 2, with only
    // meetingContentUpdateVmList filled.
    public final Observable<BaseDto<JsonElement>> buildUploadMeeting(String fid,
            List<? extends HashMap<String, Object>> list) {
        final HashMap hashMap = new HashMap();
        hashMap.put("fid", fid);
        hashMap.put("uploadType", 2);
        hashMap.put("transContentUpdateVmList", null);
        hashMap.put("meetingContentUpdateVmList", list);
        final Observable<BaseDto<JsonElement>> updateMeetOfflineContent = BaseRepository.createService(
                FsApi.class).updateMeetOfflineContent(HttpRequestUtils.mapToRequestBody(hashMap));
        Intrinsics.checkNotNullExpressionValue(updateMeetOfflineContent, "updateMeetOfflineContent(...)");
        return updateMeetOfflineContent;
    }

    // Summary counterpart of uploadNoteCache. It always emits "" and completes, and it deletes the
    // cached row only when no failure was reported.
    public static final void uploadSummaryCache(MeetSummaryCacheTb meetSummaryCacheTb, MeetRecordDocRepo repo,
            String fid, String mid, ObservableEmitter emitter) {
        Intrinsics.checkNotNullParameter(meetSummaryCacheTb, "$meetSummaryCacheTb");
        Intrinsics.checkNotNullParameter(repo, "this$0");
        Intrinsics.checkNotNullParameter(fid, "$fid");
        Intrinsics.checkNotNullParameter(mid, "$mid");
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        repo.uploadMeetingContent(fid, companion.summaryToList(meetSummaryCacheTb),
                new ApiCallback<BaseDto<JsonElement>>() {
                    private boolean failed;

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // As with notes, the summary cache is removed in onFinish unless the
                        // request reported a failure. That includes
                        // the path where uploadMeetingContent skips the request because the list
                        // is empty or the device is offline.
                        if (!failed) {
                            repo.deleteSummaryCache(mid);
                        }
                        BaseRepository.emitNext(emitter, "");
                        BaseRepository.emitComplete(emitter);
                    }

                    @Override
                    public boolean onFailure(ApiException e) {
                        Intrinsics.checkNotNullParameter(e, "e");
                        failed = true;
                        return true;
                    }

                    @Override
                    public void onSuccess(BaseDto<JsonElement> data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                    }
                });
    }

    // Same sequencing as uploadNotes, but with no rename step. The fid is taken from meetSummaryId
    // the same way, so "42_f9" yields "f9".
    public final Observable<Object> uploadSummaries(List<? extends MeetSummaryCacheTb> list) {
        final Observable fromIterable = Observable.fromIterable(list);
        final MeetRecordDocRepo repo = this;
        final Function1<MeetSummaryCacheTb, ObservableSource<?>> uploadSummary = meetSummaryCacheTb -> {
            Intrinsics.checkNotNullParameter(meetSummaryCacheTb, "meetSummaryCacheTb");
            String meetSummaryId = meetSummaryCacheTb.meetSummaryId;
            // Throws if meetSummaryId is null, ending the summary stream with an error.
            Intrinsics.checkNotNullExpressionValue(meetSummaryId, "meetSummaryId");
            // the fid is the part after the uid in "<uid>_<fid>"
            String fid = kotlin.text.StringsKt.split(meetSummaryId, new String[]{"_"}, false, 0).get(1);
            companion.logDebug("\u4e0a\u4f20\u79bb\u7ebf\u6570\u636e: meetSummaryCacheTb:" + meetSummaryCacheTb);
            return Observable.create(
                    emitter -> uploadSummaryCache(meetSummaryCacheTb, repo, fid, meetSummaryId, emitter));
        };
        final Observable mapped = fromIterable.concatMap(
                it -> mapSummaryUploads(uploadSummary, it));
        Intrinsics.checkNotNullExpressionValue(mapped, "concatMap(...)");
        return mapped;
    }

    // Reflects only the most recent successful page from emitFileIds. It is false before any page
    // has loaded.
    public final boolean hasMoreRecords() {
        return hasMore;
    }

    // Gson type token for a JSON array of objects. Subclassing keeps the generic type available at
    // runtime for fromJson.
    public static final class NoteListType extends TypeToken<List<? extends HashMap<String, Object>>> {
    }

    // Gson type token for a single JSON object, used for each summary field.
    public static final class SummaryMapType extends TypeToken<HashMap<String, Object>> {
    }

    // Background wrapper around fetchNoteAndSummary. The Pair holds the note first and the summary
    // second.
    public final void queryNoteAndSummary(String mId,
            Consumer<Pair<MeetNoteCacheTb, MeetSummaryCacheTb>> consumer) {
        Intrinsics.checkNotNullParameter(mId, "mId");
        final MeetRecordDocRepo repo = this;
        runInBackground(() -> fetchNoteAndSummary(repo, mId, consumer));
    }

    // Holds no state. Its methods depend only on their arguments.
    public static final class Companion {
        /**
         * Formats the arguments like Arrays.toString and logs the string at debug level under the
         * tag "MeetRecordDocRepo". For example, ("a", 1) is logged as "[a, 1]".
         */
        public final void logDebug(Object... objArr) {
            String arrays = Arrays.toString(objArr);
            Intrinsics.checkNotNullExpressionValue(arrays, "toString(this)");
            Logger2.d("MeetRecordDocRepo", arrays);
        }

        /**
         * Flattens one cached note into a single list of change entries. Each entry is tagged with
         * an "updateType" string, and the groups are added in order: content, then annotations,
         * then speaker names. Every group must be a JSON array of objects; an empty string skips
         * that group. A null row yields null. A null field throws at its
         * checkNotNullExpressionValue call. The parsed maps are changed in place and sent as they
         * are.
         */
        public final List<HashMap<String, Object>> noteToList(MeetNoteCacheTb meetNoteCacheTb) {
            List<HashMap<String, Object>> list;
            if (meetNoteCacheTb != null) {
                list = new ArrayList<>();
                final Type type = new NoteListType().getType();
                final String pendingContent = meetNoteCacheTb.pendingContent;
                Intrinsics.checkNotNullExpressionValue(pendingContent, "pendingContent");
                if (StringUtils.isNotEmpty(pendingContent)) {
                    final List<HashMap<String, Object>> contentEntries = HttpRequestUtils.fromJson(
                            pendingContent, type);
                    if (contentEntries != null && !contentEntries.isEmpty()) {
                        for (final HashMap<String, Object> map : contentEntries) {
                            // HashMap.get returns null both when "content" is absent and when it
                            // maps to null. Example: [{"content":"hi"},{"id":1}] tags the first
                            // entry "3" and the second "5".
                            if (map.get("content") == null) {
                                map.put("updateType", "5");
                            } else {
                                map.put("updateType", "3");
                            }
                            list.add(map);
                        }
                    }
                }
                final String pendingAnnotation = meetNoteCacheTb.pendingAnnotation;
                Intrinsics.checkNotNullExpressionValue(pendingAnnotation, "pendingAnnotation");
                if (StringUtils.isNotEmpty(pendingAnnotation)) {
                    final List<HashMap<String, Object>> annotationEntries = HttpRequestUtils.fromJson(
                            pendingAnnotation, type);
                    if (annotationEntries != null && !annotationEntries.isEmpty()) {
                        for (final HashMap<String, Object> map : annotationEntries) {
                            // Every annotation entry gets "4", whatever its keys are.
                            map.put("updateType", "4");
                            list.add(map);
                        }
                    }
                }
                final String pendingSpeakerName = meetNoteCacheTb.pendingSpeakerName;
                Intrinsics.checkNotNullExpressionValue(pendingSpeakerName, "pendingSpeakerName");
                if (StringUtils.isNotEmpty(pendingSpeakerName)) {
                    final List<HashMap<String, Object>> speakerEntries = HttpRequestUtils.fromJson(
                            pendingSpeakerName, type);
                    if (speakerEntries != null && !speakerEntries.isEmpty()) {
                        for (final HashMap<String, Object> map : speakerEntries) {
                            // Every speaker-name entry gets "1".
                            map.put("updateType", "1");
                            list.add(map);
                        }
                    }
                }
            } else {
                list = null;
            }
            return list;
        }

        /**
         * Turns one cached summary into up to four entries, in the order abstract, speaker,
         * paragraph, to-do. Each field holds a single JSON object rather than an array, and no
         * "updateType" is added. Empty fields are skipped and a null row yields null. A null
         * pendingSpeaker, pendingPara or pendingTodo throws at its Intrinsics check.
         */
        public final List<HashMap<String, Object>> summaryToList(MeetSummaryCacheTb meetSummaryCacheTb) {
            List<HashMap<String, Object>> list;
            if (meetSummaryCacheTb != null) {
                list = new ArrayList<>();
                final Type type = new SummaryMapType().getType();
                final String pendingAbstract = meetSummaryCacheTb.pendingAbstract;
                if (StringUtils.isNotEmpty(pendingAbstract)) {
                    final HashMap<String, Object> map = HttpRequestUtils.fromJson(
                            pendingAbstract, type);
                    // A field that fromJson parses to null adds nothing, so the list can hold
                    // fewer than four entries.
                    if (map != null) {
                        list.add(map);
                    }
                }
                final String pendingSpeaker = meetSummaryCacheTb.pendingSpeaker;
                Intrinsics.checkNotNullExpressionValue(pendingSpeaker, "pendingSpeaker");
                if (StringUtils.isNotEmpty(pendingSpeaker)) {
                    final HashMap<String, Object> map = HttpRequestUtils.fromJson(
                            pendingSpeaker, type);
                    if (map != null) {
                        list.add(map);
                    }
                }
                final String pendingPara = meetSummaryCacheTb.pendingPara;
                Intrinsics.checkNotNullExpressionValue(pendingPara, "pendingPara");
                if (StringUtils.isNotEmpty(pendingPara)) {
                    final HashMap<String, Object> map = HttpRequestUtils.fromJson(
                            pendingPara, type);
                    if (map != null) {
                        list.add(map);
                    }
                }
                final String pendingTodo = meetSummaryCacheTb.pendingTodo;
                Intrinsics.checkNotNullExpressionValue(pendingTodo, "pendingTodo");
                if (StringUtils.isNotEmpty(pendingTodo)) {
                    final HashMap<String, Object> map = HttpRequestUtils.fromJson(
                            pendingTodo, type);
                    if (map != null) {
                        list.add(map);
                    }
                }
            } else {
                list = null;
            }
            return list;
        }
    }

}
