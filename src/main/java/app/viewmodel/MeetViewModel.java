/*
 * Holds the state behind the meeting-record screens and reaches the server and the Room database
 * only through repositories that registerRepositories sets up and getRepository looks up by class.
 * The document list can be loaded two ways. The server path gathers file ids page by page into
 * registeredDocIds and then watches the matching Room rows into offlineDocList. The Room path
 * merges searched pages into docSet and publishes copies to docList. The time-use list pages the
 * same way, and status checks, transcript results and summary polls hold one subscription each in
 * fields or concurrent maps keyed by meet id. Audio imports are uploaded in slices: progress and
 * failure are written back to their Room rows and announced through EventEmitter, and onCleared
 * disposes everything still held.
 */
package app.viewmodel;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.disposables.Disposable;

import app.event.EventEmitter;

import app.exception.ApiException;

import app.network.BaseDefaultObserver;

import app.recorder.PanelMode;
import app.recorder.RecorderState;

import app.repo.CsspFileRepo;
import app.repo.FsRepo;
import app.repo.MeetAudioImportInfoRepo;
import app.repo.MeetRecordDocRepo;
import app.repo.SpaceFsListRepo;
import app.repo.TransRepo;
import app.repo.UserRepo;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import app.net.UploadCallback;

import app.util.CommonUtils;
import app.util.FileUtils2;


import app.callback.ApiCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.core.constants.SingleLiveEvent;
import com.iflytek.sparkdoc.core.constants.dto.req.UpdateMeetSummaryContentDto;
import com.iflytek.sparkdoc.core.constants.dto.req.UpdateMeetTransContentDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetExtraTransResultDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetRecordTransInfoDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryStatusDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTimeUseDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTimeUseListDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTransCompleteDto;
import com.iflytek.sparkdoc.core.constants.pojo.H5AudioContentItem;
import com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb;
import com.iflytek.sparkdoc.core.database.tables.room.MeetNoteCacheTb;
import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;
import com.iflytek.sparkdoc.core.database.tables.room.MeetSummaryCacheTb;
import com.iflytek.sparkdoc.core.network.dto.DtoSafetyChain;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.util.PrefsStore;
import app.util.StringUtils;

import player.ViewMode;

import app.session.FileManager;
import app.session.UserManager;

import app.log.Logger2;

import app.room.MeetConfig;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import static app.repository.BaseRepository.disposeCollection;
import static app.repository.BaseRepository.disposeMap;
import static app.repository.BaseRepository.disposeAll;
import static app.repository.BaseRepository.emitComplete;
import static app.repository.BaseRepository.emitError;
import static app.repository.BaseRepository.emitValue;

/**
 * View model for the meeting-record screens: paged document and time-use lists, transcript and
 * summary status, exports, audio import uploads and local note or summary caches.
 */
public class MeetViewModel extends BaseViewModel {
    /**
     * Single-delivery event that gets the signed audio address from loadAudioUrl, or null when
     * that request fails or the response is not a success.
     */
    public MutableLiveData<String> audioUrlLive = new SingleLiveEvent<>();
    /**
     * Receives the (localDuration, fetchedDuration) pair from loadAudioDurationPair. The pair is
     * built on the io scheduler, so it is written with postValue.
     */
    public MutableLiveData<Pair<Long, Long>> durationLive = new MutableLiveData<>();
    public MutableLiveData<RecorderState> meetDocLive = new MutableLiveData<>();
    public MutableLiveData<PanelMode> meetDetailLive = new MutableLiveData<>();
    public MutableLiveData<ViewMode> summaryLive = new MutableLiveData<>();
    public MutableLiveData<H5AudioContentItem> audioItemLive = new MutableLiveData<>();
    public MutableLiveData<Pair<Boolean, Integer>> transStateLive = new MutableLiveData<>();
    /**
     * Last total write time published by fetchWriteTime. It only changes when the server value
     * differs from the one stored in preferences.
     */
    public MutableLiveData<Long> writeTimeLive = new MutableLiveData<>();
    /**
     * Next page to request for the document list; reset to 1 on refresh and advanced only after a
     * page comes back.
     */
    public int docPage = 1;
    /**
     * Page size for both document paths. The Room path's hasMore check multiplies docPage by this
     * value.
     */
    public final int pageSize = 50;
    /**
     * Set to the loadingVisible flag on a reset and set back to false in each page request's
     * onFinish.
     */
    public MutableLiveData<Boolean> docLoading = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> docLoadFailed = new MutableLiveData<>(false);
    /**
     * Starts true so the first request passes the guard. Once it holds FALSE, no more pages are
     * requested until a reset sets it to true again.
     */
    public MutableLiveData<Boolean> docHasMore = new MutableLiveData<>(true);
    /**
     * Filled only by the Room path, each time with a fresh copy of docSet.
     */
    public MutableLiveData<List<MeetRecordDocTb>> docList = new MutableLiveData<>();
    /**
     * Fed by whichever Room observer was registered after the last server page: the one filtered
     * by the collected ids, or the per-user offline one.
     */
    public MutableLiveData<List<MeetRecordDocTb>> offlineDocList = new MutableLiveData<>();
    /**
     * LinkedHashSet keeps server order while dropping entries already seen, so an overlapping page
     * adds no duplicate rows.
     */
    public final Set<MeetRecordDocTb> docSet = new LinkedHashSet<>();
    /**
     * Next time-use page to request. refreshTimeUseList(true) resets it to 1, and it advances only
     * when the response reports more rows.
     */
    public int timeUsePage = 1;
    public final int timeUsePageSize = 50;
    public MutableLiveData<Boolean> timeUseLoading = new MutableLiveData<>(false);
    public MutableLiveData<Boolean> timeUseFailed = new MutableLiveData<>(false);
    /**
     * Starts true so the first page passes the guard in requestTimeUseListPage. FALSE stops paging
     * until a reset.
     */
    public MutableLiveData<Boolean> timeUseHasMore = new MutableLiveData<>(true);
    public MutableLiveData<List<MeetTimeUseDto>> timeUseList = new MutableLiveData<>();
    /**
     * Same dedupe-and-keep-order rule as docSet, for the time-use list.
     */
    public final Set<MeetTimeUseDto> timeUseSet = new LinkedHashSet<>();
    /**
     * Single-delivery list of import rows, posted with postValue from the query observer.
     */
    public MutableLiveData<List<MeetAudioImportInfoTb>> audioImportList = new SingleLiveEvent<>();
    /**
     * The two Room observers (register and offline) are disposed together by disposeDocRequests.
     * The two page-request disposables are disposed together by disposeTimeUseRequests.
     */
    public Disposable registerDocDisposable, offlineDocDisposable, docRequestDisposable, timeUseRequestDisposable;
    /**
     * Current summary status poll. It is replaced in each poll's onSubscribe and disposed before a
     * new poll starts.
     */
    public Disposable summaryDisposable;
    /**
     * Latest loadTransSummaryStatus subscription. Each call overwrites it, and only the one held
     * at the time is disposed in onCleared.
     */
    public Disposable transSummaryDisposable;
    /**
     * Guards against overlapping page requests; set in onRequest and cleared in onFinish, which
     * runs when a request finishes.
     */
    public boolean docRequesting = false, timeUseRequesting = false;
    /**
     * Server file ids from every page loaded since the last server-path reset. Being a HashSet, it
     * keeps an id that arrives twice only once.
     */
    public final HashSet<String> registeredDocIds = new HashSet<>();
    /**
     * Volatile because it is cleared from the query observer's onFinally, which may run off the
     * main thread.
     */
    public volatile boolean audioImportRegistered = false;
    /**
     * Shared across uploads. It is reset to false when any upload starts and then overwritten by
     * every progress callback of whichever upload reports last.
     */
    public boolean uploadSucceeded = false;
    /**
     * Subscriptions from queryTransStatusLive. One is added per call, and all of them are disposed
     * together in onCleared.
     */
    public final List<Disposable> timeUseDisposables = new ArrayList<>();
    /**
     * One live status subscription per meet id; queryFileStatus skips an id that is already here.
     */
    public final ConcurrentHashMap<String, Disposable> statusDisposables = new ConcurrentHashMap<>();
    /**
     * Same one-entry-per-meet-id rule as statusDisposables, applied to fetchExtraTransResults.
     */
    public final ConcurrentHashMap<String, Disposable> extraTransDisposables = new ConcurrentHashMap<>();
    /**
     * Result of each summary poll: false while the status is 0 or the response fails, true once
     * the status turns non-zero.
     */
    public MutableLiveData<Boolean> summaryStatusLive = new MutableLiveData<>();

    /**
     * Pairs a known duration with a fetched one: a positive localDuration is emitted as
     * (localDuration, 0); otherwise the duration is read from meetId.
     */
    public static ObservableSource<Pair<Long, Long>> createDurationObservable(String meetId, Long localDuration) throws Exception {
        // Observable.create defers the work until subscription, so nothing is measured or fetched
        // when the source is only built.
        return Observable.create(emitter -> {
            emitDurationOrFetch(localDuration, meetId, emitter);
        });
    }

    /**
     * Emits one value and then completes, so a downstream flatMap sees a single item from this
     * stream.
     */
    public static void emitDurationAndComplete(final ObservableEmitter emitter, final Long duration) {
        emitValue(emitter, duration);
        emitComplete(emitter);
    }

    /**
     * An invalid path emits 0 instead of failing, so the flatMap in loadAudioDurationPair still
     * gets a value and goes on to fetch by meet id.
     */
    public static void emitAudioDuration(String audioPath, final ObservableEmitter emitter) throws Exception {
        if (FileUtils2.isPathValid(audioPath)) {
            // The duration arrives through a callback, so the stream completes there and not when
            // this method returns.
            CommonUtils.getAudioDurationWithTimeout(audioPath, duration -> emitDurationAndComplete(emitter, duration));
        } else {
            emitValue(emitter, 0L);
            emitComplete(emitter);
        }
    }

    /**
     * Used as the fetch callback. The first slot keeps the original localDuration, which is 0 or
     * less on this path.
     */
    public static void emitDurationPair(ObservableEmitter emitter, Long localDuration, Long fetchedDuration) {
        emitValue(emitter, new Pair<>(localDuration, fetchedDuration));
        emitComplete(emitter);
    }

    /**
     * Example: localDuration 12000 emits (12000, 0) at once; localDuration 0 emits (0, d), where d
     * is the duration read for meetId.
     */
    public static void emitDurationOrFetch(Long localDuration, String meetId, ObservableEmitter emitter) throws Exception {
        // localDuration is unboxed here, so a null value throws rather than falling to the fetch
        // branch.
        if(localDuration > 0) {
            emitValue(emitter, new Pair<>(localDuration, 0L));
            emitComplete(emitter);
        } else {
            // Completion comes from the callback, so the observable stays open until the duration
            // is read or the timeout inside the helper ends it.
            CommonUtils.getAudioDurationWithTimeout(meetId, fetchedDuration -> emitDurationPair(emitter, localDuration, fetchedDuration));
        }
    }

    /**
     * Logs the id and then emits it as the only value of the stream.
     */
    public static void emitTransRecordId(ObservableEmitter emitter, String uniqueId) {
        Logger2.d("getTransRealtimeTransRecord, ", "uniqueID = " + uniqueId);
        emitValue(emitter, uniqueId);
        emitComplete(emitter);
    }

    /**
     * Feeds fetchTransRecordInfo. The unique id emitted here becomes expectedEid for
     * fetchTransInfoInto.
     */
    public static void emitUniqueIdFromRoom(ObservableEmitter emitter) throws Exception {
        CommonUtils.getUniqueId(uniqueId -> emitTransRecordId(emitter, uniqueId));
    }

    /**
     * Marks the record openable only when its eid matches expectedEid; a non-success response
     * becomes an ApiException with the server message and code.
     */
    private void fetchTransInfoInto(String recordId, String expectedEid, ObservableEmitter emitter) throws Exception {
        TransRepo repo = getRepository(TransRepo.class);
        repo.fetchRealtimeTransRecord(recordId, new ApiCallback<BaseDto<MeetRecordTransInfoDto>>() {
            @Override
            public void onSuccess(BaseDto<MeetRecordTransInfoDto> baseDto) {
                if (baseDto.isSuccess()) {
                    MeetRecordTransInfoDto data = baseDto.getData();
                    // canOpen is computed on the client by comparing the local id with the
                    // record's eid, and the flag is set on the response object before it is
                    // emitted.
                    data.canOpen = CommonUtils.isEqual(expectedEid, data.eid);
                    emitValue(emitter, data);
                    emitComplete(emitter);
                } else {
                    emitError(emitter, new ApiException(baseDto.getMessage(), baseDto.getCode()));
                }
            }

            @Override
            public boolean onError(ApiException e) {
                emitError(emitter, e);
                // The error also reaches the emitter, so fetchTransRecordInfo's onFailure posts
                // null for it.
                return false;
            }
        });
    }

    /**
     * Wraps fetchTransInfoInto in an Observable so it can follow the unique id lookup in a
     * flatMap.
     */
    private ObservableSource<MeetRecordTransInfoDto> fetchTransInfoObservable(String recordId, String expectedEid) throws Exception {
        return Observable.create(emitter -> {
            fetchTransInfoInto(recordId, expectedEid, emitter);
        });
    }

    /**
     * searchMeetDocs goes through here, so searches read from the Room path and not from the
     * server id list.
     */
    private void refreshFromSearch(boolean showLoading, String keyword) {
        refreshMeetDocsFromRoom(showLoading, keyword);
    }

    /**
     * A retry and a progress update both end in the same update event, so listeners see every row
     * change through one key.
     */
    private void onAudioImportRetry(MeetAudioImportInfoTb meetAudioImportInfoTb) {
        postAudioImportUpdate(meetAudioImportInfoTb);
    }

    private void onAudioImportSuccess(MeetAudioImportInfoTb meetAudioImportInfoTb) {
        postAudioImportUpdate(meetAudioImportInfoTb);
    }

    /**
     * Pushes a locally cached note and summary to the server. A cached title is saved first; the
     * upload is skipped when both lists are empty.
     */
    private void saveMeetCacheToServer(String meetId, MeetRecordDocRepo repo, String uid, Pair pair) {
        // A null pair means there are no cache rows to read, so nothing is uploaded or cleared.
        if (pair == null) return;
        MeetNoteCacheTb noteCache = (MeetNoteCacheTb) pair.first;
        MeetSummaryCacheTb summaryCache = (MeetSummaryCacheTb) pair.second;
        if (noteCache != null) {
            String title = noteCache.title;
            if (StringUtils.isNotEmpty(title)) {
                // The rename runs on its own request, and its result is not observed here, so a
                // failed rename does not stop the content upload below.
                saveMeetTitle(title, meetId);
            }
        }
        MeetRecordDocRepo.Companion companion = MeetRecordDocRepo.companion;
        // The companion helpers turn the cached rows into the list payloads the upload request
        // expects.
        List<HashMap<String, Object>> recordList = companion.noteToList(noteCache);
        List<HashMap<String, Object>> summaryList = companion.summaryToList(summaryCache);
        // Nothing to upload, so the local caches are left as they are.
        if (CommonUtils.isCollectionEmpty(recordList) && CommonUtils.isCollectionEmpty(summaryList)) return;
        repo.uploadOfflineContent(meetId, recordList, summaryList, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                // Caches are deleted only after a success response, so a failed upload keeps them
                // for the next loadSummaryCache call.
                if (baseDto.isSuccess()) {
                    clearMeetCache(uid);
                    clearMeetSummaryCache(uid);
                }
            }

            @Override
            public boolean onError(ApiException e) {
                return true;
            }

            @Override
            public void onStart() {
                super.onStart();
                // Switches back to the content view after a 100 ms delay, posted through the view
                // model's runDelayed.
                MeetViewModel.this.runDelayed(() -> {
                    showContentView();
                }, 100L);
            }

            @Override
            public void onRequest() {
                super.onRequest();
                // The loading view is posted with zero delay instead of being shown directly, so
                // it goes through the same runDelayed route as the switch back to content.
                MeetViewModel.this.runDelayed(() -> {
                    showLoadingView();
                }, 0L);
            }

            private void showLoadingView() {
                showLoading();
            }

            private void showContentView() {
                showContent();
            }
        });
    }

    // Lets the download callback, which lives outside this class, post to the view model.
    public static void postDelayedFromCallback(MeetViewModel viewModel, Runnable runnable, long delay) {
        viewModel.runDelayed(runnable, delay);
    }

    /**
     * Polls summary status; a poll from an earlier pause is disposed first, and once status is
     * non-zero the poll is disposed, so summaryStatusLive gets true at most once per poll.
     */
    public void checkSummaryStatus(String meetId) {
        disposeSummaryRequest();
        getRepository(FsRepo.class).pollMeetStatus(meetId, new ApiCallback<BaseDto<MeetSummaryStatusDto>>() {
            @Override
            public void onSuccess(BaseDto<MeetSummaryStatusDto> baseDto) {
                // A failed response and a status of 0 both publish false, and the poll keeps
                // running after either.
                boolean complete = baseDto.isSuccess() && baseDto.getData().status != 0;
                summaryStatusLive.setValue(complete);
                if (complete) {
                    disposeSummaryRequest();
                }
            }

            @Override
            public boolean onError(ApiException e) {
                return true;
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Stored so disposeSummaryRequest can stop this poll when it completes, when a new
                // poll starts, or from onCleared.
                summaryDisposable = disposable;
            }
        });
    }

    /**
     * Starts at most one status watch per meet id; onFinish drops the entry so a later call can
     * start a new watch.
     */
    public void queryFileStatus(String meetId) {
        if (statusDisposables.containsKey(meetId)) return;
        getRepository(FsRepo.class).observeMeetDocStatus(meetId, "", new ApiCallback<Pair<Pair<Boolean, Integer>, Boolean>>() {
            @Override
            public void onSuccess(Pair<Pair<Boolean, Integer>, Boolean> pair) {
                // Only the first flag of the inner pair is read here; the Integer and the outer
                // Boolean are not used by this watch.
                if (pair.first.first) {
                    // The event carries ("status", meetId), so listeners can tell which meeting
                    // changed and why.
                    EventEmitter.instance.emit("key_event_meet_audio_refresh_file", new Pair<>("status", meetId));
                }
            }

            @Override
            public boolean onError(ApiException e) {
                return true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                statusDisposables.remove(meetId);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // putIfAbsent keeps the first disposable if two subscriptions race for the same
                // id.
                statusDisposables.putIfAbsent(meetId, disposable);
            }
        });
    }

    /**
     * Each call returns a fresh LiveData fed by every status update for fid and taskKey. Calls for
     * the same fid are not merged.
     */
    public MutableLiveData<Pair<Pair<Boolean, Integer>, Boolean>> queryTransStatusLive(String fid, String taskKey) {
        MutableLiveData<Pair<Pair<Boolean, Integer>, Boolean>> result = new MutableLiveData<>();
        getRepository(FsRepo.class).observeMeetDocStatus(fid, taskKey, new ApiCallback<Pair<Pair<Boolean, Integer>, Boolean>>() {
            @Override
            public void onSuccess(Pair<Pair<Boolean, Integer>, Boolean> pair) {
                result.setValue(pair);
            }

            @Override
            public boolean onError(ApiException e) {
                // Errors map to (false, -1) with true in the second slot, so observers always
                // receive a value.
                result.setValue(new Pair<>(new Pair<>(false, -1), true));
                return true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Removes by the string key from a list of Disposables, so this never matches an
                // entry; added disposables stay until onCleared.
                timeUseDisposables.remove(fid);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                timeUseDisposables.add(disposable);
            }
        });
        return result;
    }

    /**
     * At most one result fetch per meet id is in flight; status non-zero triggers a file-list
     * refresh event.
     */
    public void fetchExtraTransResults(String meetId) {
        if (extraTransDisposables.containsKey(meetId)) return;
        getRepository(TransRepo.class).fetchAudioOrderResult(meetId, new ApiCallback<BaseDto<MeetExtraTransResultDto>>() {
            @Override
            public void onSuccess(BaseDto<MeetExtraTransResultDto> baseDto) {
                // No event is emitted for status 0 or for a failed response; only a success with a
                // non-zero status triggers the refresh.
                if (baseDto.isSuccess() && baseDto.getData().status != 0) {
                    EventEmitter.instance.emit("key_event_meet_audio_refresh_files", true);
                }
            }

            @Override
            public boolean onError(ApiException e) {
                return true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                extraTransDisposables.remove(meetId);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                extraTransDisposables.putIfAbsent(meetId, disposable);
            }
        });
    }

    /**
     * Runs on the io scheduler and uses postValue, because the result arrives off the main thread.
     */
    public void loadAudioDurationPair(String audioFilePath, String meetId) {
        // The first stage measures the local file, and its Long result is passed on as
        // localDuration.
        Observable.<Long>create(emitter -> {
            emitAudioDuration(audioFilePath, emitter);
        }).flatMap(localDuration -> {
            // flatMap builds one pair stream per local duration, so one emitted length yields one
            // pair.
            return createDurationObservable(meetId, localDuration);
        }).subscribeOn(Schedulers.io()).subscribe(new BaseDefaultObserver<Pair<Long, Long>>() {
            @Override
            public void onSuccess(Pair<Long, Long> pair) {
                durationLive.postValue(pair);
            }
        });
    }

    /**
     * Reads the local unique id first, then fetches the record; any failure posts null, so
     * observers must handle a null value.
     */
    public MutableLiveData<MeetRecordTransInfoDto> fetchTransRecordInfo(String recordId) {
        // A single-delivery event, so an observer that attaches again does not receive the same
        // record a second time.
        MutableLiveData<MeetRecordTransInfoDto> liveData = new SingleLiveEvent<>();
        // The unique id lookup has to finish first, because its value becomes expectedEid for the
        // record fetch.
        Observable.<String>create(emitter -> emitUniqueIdFromRoom(emitter))
                .flatMap(uid -> fetchTransInfoObservable(recordId, uid))
                .subscribe(new BaseDefaultObserver<MeetRecordTransInfoDto>() {
                    @Override
                    public void onSuccess(MeetRecordTransInfoDto dto) {
                        liveData.setValue(dto);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        super.onFailure(e);
                        liveData.setValue(null);
                    }
                });
        return liveData;
    }

    /**
     * On a success response, also deletes the local directory and Room record for uid
     * "<userUid>_<fid>"; the result is true only if a row was removed.
     */
    public MutableLiveData<Boolean> checkMeetHasTrans(String fid) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        getRepository(FsRepo.class).deleteFile(fid, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // Any result that is not a BaseDto counts as a failure and posts false.
                if (o instanceof BaseDto) {
                    if (((BaseDto) o).isSuccess()) {
                        String uid = UserManager.getInstance().getUid() + "_" + fid;
                        // The local directory is removed before the Room delete, whether or not
                        // the Room delete later finds a row.
                        FileUtils2.deleteDirectory(FileManager.getUserSubDir(fid));
                        // The Room callback may come off the main thread, hence postValue here
                        // while the other branches use setValue.
                        repo.deleteRecord(uid, count -> result.postValue(count > 0));
                    } else {
                        result.setValue(false);
                    }
                } else {
                    result.setValue(false);
                }
            }

            @Override
            public boolean onError(ApiException e) {
                result.setValue(false);
                return true;
            }
        });
        return result;
    }

    /**
     * Refresh with no keyword, passing showLoading through as the reset flag.
     */
    public void refreshMeetDocs(boolean showLoading) {
        refreshMeetDocsWithKeyword(showLoading, "");
    }

    public void refreshMeetDocsWithKeyword(boolean showLoading, String keyword) {
        // With showLoading false nothing is reset, so this call just requests the next page of the
        // current list.
        loadMeetDocsPage(showLoading, true, keyword);
    }

    /**
     * The first argument is the reset flag; refreshMeetDocsWithKeyword passes showLoading as reset
     * and true as loadingVisible.
     */
    public void loadMeetDocsPage(boolean reset, boolean loadingVisible, String keyword) {
        if (reset) {
            docSet.clear();
            // registeredDocIds collects ids across pages, so it must be cleared on reset or the
            // Room query returns stale documents.
            registeredDocIds.clear();
            // Cancelling the earlier page request here keeps it from adding ids or advancing
            // docPage after the reset.
            disposeTimeUseRequests();
            docLoadFailed.setValue(false);
            docHasMore.setValue(true);
            docLoading.setValue(loadingVisible);
            // Cleared by hand so the guard in requestMeetDocsPage lets the new request through
            // even while the cancelled one is still marked as running.
            docRequesting = false;
            docPage = 1;
        }
        requestMeetDocsPage(keyword);
    }

    /**
     * Server path: fetches one page of file ids, then watches the matching Room rows. If the page
     * fails, it falls back to every offline row for the user and stops paging.
     */
    public final void requestMeetDocsPage(String keyword) {
        // Only one page request runs at a time. A second call while one is running is dropped, not
        // queued.
        if (docRequesting) {
            log("meetRecordDocs", "正在加载");
            return;
        }
        // Boolean.FALSE.equals treats a null value as "more pages available", so only an explicit
        // FALSE stops paging.
        if (Boolean.FALSE.equals(docHasMore.getValue())) {
            log("meetRecordDocs", "没有下一页");
            return;
        }
        // Drops the earlier Room subscriptions before a new one is registered in onFinish, so only
        // one listener feeds offlineDocList.
        disposeDocRequests();
        // The total write time is refreshed alongside each server page request.
        fetchWriteTime();
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        repo.searchFileIds(docPage, pageSize, keyword, new ApiCallback<BaseDto<List<String>>>() {
            // Set only by a success response. onFinish reads it to choose which Room observer to
            // register.
            public boolean loaded = false;

            @Override
            public void onSuccess(BaseDto<List<String>> baseDto) {
                if (baseDto.isSuccess()) {
                    loaded = true;
                    logDebug("sparkPointRecords", baseDto.toString());
                    List<String> data = baseDto.getData();
                    // Ids accumulate across pages, so the observer registered in onFinish covers
                    // every page loaded so far and not only this one.
                    registeredDocIds.addAll(data);
                    // docPage advances only after a success response, so a failed page is
                    // requested again with the same number.
                    docPage++;
                } else {
                    docLoadFailed.setValue(false);
                }
            }

            @Override
            public boolean onError(ApiException e) {
                docLoadFailed.setValue(true);
                return false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // hasMoreRecords is read from the repo after the request; on failure it is forced
                // to false below.
                docHasMore.setValue(repo.hasMoreRecords());
                docLoading.setValue(false);
                docRequesting = false;
                if (loaded) {
                    // Example: pages 1 and 2 succeed with 50 ids each, so the observer registered
                    // after page 2 queries all 100 fids.
                    registerDocListenerRoom();
                } else {
                    registerOfflineDocListenerRoom();
                    docHasMore.setValue(false);
                }
            }

            @Override
            public void onRequest() {
                super.onRequest();
                docRequesting = true;
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Kept so a reset can cancel this request through disposeTimeUseRequests.
                docRequestDisposable = disposable;
            }
        });
    }

    /**
     * Room path: pages come from local search and are merged into docSet. It does not dispose
     * earlier requests.
     */
    public final void requestMeetDocsPageRoom(String keyword) {
        if (docRequesting) {
            log("meetRecordDocs", "正在加载");
            return;
        }
        if (Boolean.FALSE.equals(docHasMore.getValue())) {
            log("meetRecordDocs", "没有下一页");
            return;
        }
        fetchWriteTime();
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        repo.searchRecords(docPage, pageSize, keyword, new ApiCallback<BaseDto<BaseListDto<MeetRecordDocTb>>>() {
            @Override
            public void onSuccess(BaseDto<BaseListDto<MeetRecordDocTb>> baseDto) {
                if (baseDto.isSuccess()) {
                    logDebug("sparkPointRecords", baseDto.toString());
                    BaseListDto<MeetRecordDocTb> data = baseDto.getData();
                    docSet.addAll(data.results);
                    // A new ArrayList is posted each time, so observers hold a list that later
                    // pages do not change.
                    docList.setValue(new ArrayList<>(docSet));
                    // Example: total 120, page 2, size 50 gives 120 - 100 > 0, so page 3 is
                    // requested next; with total 100 paging stops.
                    boolean hasMore = data.total - docPage * pageSize > 0;
                    if (hasMore) {
                        docPage++;
                    }
                    docHasMore.setValue(hasMore);
                }
            }

            @Override
            public boolean onError(ApiException e) {
                docLoadFailed.setValue(true);
                return false;
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                docRequestDisposable = disposable;
            }

            @Override
            public void onRequest() {
                super.onRequest();
                docRequesting = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // docHasMore keeps the value set in onSuccess. After an error it stays true and
                // docPage is unchanged, so the same page can be tried again.
                docLoading.setValue(false);
                docRequesting = false;
            }
        });
    }

    /**
     * Reset is driven by showLoading, as in refreshMeetDocsWithKeyword, and the request reads
     * Room.
     */
    public void refreshMeetDocsFromRoom(boolean showLoading, String keyword) {
        loadMeetDocsFromRoomPage(showLoading, true, keyword);
    }

    /**
     * Unlike loadMeetDocsPage, registeredDocIds is kept, since this path never reads it.
     */
    public void loadMeetDocsFromRoomPage(boolean reset, boolean loadingVisible, String keyword) {
        if (reset) {
            docSet.clear();
            disposeTimeUseRequests();
            docLoadFailed.setValue(false);
            docHasMore.setValue(true);
            docLoading.setValue(loadingVisible);
            docRequesting = false;
            docPage = 1;
        }
        requestMeetDocsPageRoom(keyword);
    }

    /**
     * Paging follows the same rule as the document list: the page advances only while total
     * exceeds page times size.
     */
    public final void requestTimeUseListPage() {
        // Same in-flight guard as the document list, using its own flag.
        if (timeUseRequesting) {
            log("meetTimeUseList", "正在加载");
            return;
        }
        if(Boolean.FALSE.equals(timeUseHasMore.getValue())) {
            log("meetTimeUseList", "没有下一页");
            return;
        }
        TransRepo repo = getRepository(TransRepo.class);
        repo.fetchAudioUsageDetail(timeUsePage, timeUsePageSize, "", new ApiCallback<BaseDto<MeetTimeUseListDto>>() {
            @Override
            public void onSuccess(BaseDto<MeetTimeUseListDto> baseDto) {
                if (baseDto.isSuccess()) {
                    logDebug("getTransAudioListUseDetail", baseDto.toString());
                    MeetTimeUseListDto data = baseDto.getData();
                    timeUseSet.addAll(data.durationDetailList);
                    timeUseList.setValue(new ArrayList<>(timeUseSet));
                    // Example: total 75, page 1 and size 50 give 25, so page 2 follows. After page
                    // 2, 75 - 100 is negative and paging stops.
                    boolean hasMore = data.total - timeUsePage * timeUsePageSize > 0;
                    if (hasMore) {
                        timeUsePage++;
                    }
                    timeUseHasMore.setValue(hasMore);
                }
            }

            @Override
            public boolean onError(ApiException e) {
                // Failure leaves timeUsePage unchanged, so the next call asks for the same page.
                timeUseFailed.setValue(true);
                return true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                timeUseLoading.setValue(false);
                timeUseRequesting = false;
            }

            @Override
            public void onRequest() {
                super.onRequest();
                timeUseRequesting = true;
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                timeUseRequestDisposable = disposable;
            }
        });
    }

    /**
     * Only showLoading resets state; false just requests the next page.
     */
    public void refreshTimeUseList(boolean showLoading) {
        if(showLoading) {
            disposeTimeUseRequests();
            timeUseFailed.setValue(false);
            timeUseHasMore.setValue(true);
            // The loading state is shown only for a reset; a plain next-page request leaves it as
            // it is.
            timeUseLoading.setValue(true);
            timeUseRequesting = false;
            timeUseSet.clear();
            timeUsePage = 1;
        }
        requestTimeUseListPage();
    }

    /**
     * Reports whether the rename succeeded; errors leave loaded false, and onFinish posts it once
     * the request ends.
     */
    public MutableLiveData<Boolean> saveMeetTitle(String title, String fid) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        repo.renameFileOnServer(title, fid, new ApiCallback<BaseDto<JsonElement>>() {
            public boolean loaded = false;

            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                if (baseDto.isSuccess()) {
                    loaded = true;
                }
            }

            @Override
            public boolean onError(ApiException e) {
                return true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                result.setValue(loaded);
            }
        });
        return result;
    }

    /**
     * Disposes every subscription this model holds and clears the paging sets, so late callbacks
     * find nothing to add to.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        disposeSummaryRequest();
        disposeAll(transSummaryDisposable);
        // Entries whose onFinish has already run have been removed from these maps, so only live
        // watches are disposed here.
        disposeMap(statusDisposables);
        disposeCollection(timeUseDisposables);
        disposeMap(extraTransDisposables);
        audioImportRegistered = false;
        docSet.clear();
        timeUseSet.clear();
        registeredDocIds.clear();
        disposeTimeUseRequests();
        disposeDocRequests();
    }

    /**
     * Updates writeTimeLive only when the server duration differs from the stored one, using a -1
     * default so the first fetch always publishes.
     */
    public void fetchWriteTime() {
        TransRepo repo = getRepository(TransRepo.class);
        repo.fetchAudioDuration(new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                if (baseDto.isSuccess()) {
                    try {
                        JsonObject jsonObj = baseDto.getData().getAsJsonObject();
                        // A missing myDuration key or a payload that is not an object throws
                        // inside the try, and the update is then dropped silently.
                        long time = jsonObj.get("myDuration").getAsLong();
                        PrefsStore sp = PrefsStore.getDefault();
                        long curTime = sp.getLong("key_sp_total_write_time_value", -1L);
                        if (curTime != time) {
                            sp.putLong("key_sp_total_write_time_value", time);
                            // setValue must be called on the main thread, so this relies on the
                            // callback arriving there.
                            writeTimeLive.setValue(time);
                        } else {
                            logDebug("meetWriteTime", "数据没有变化");
                        }
                    } catch (Exception e) {}
                }
            }

            @Override
            public boolean onError(ApiException e) {
                return true;
            }
        });
    }

    /**
     * Unlike fetchWriteTime, this always emits the card event, even when the value has not
     * changed.
     */
    public void refreshWriteTimeCard() {
        TransRepo repo = getRepository(TransRepo.class);
        repo.fetchAudioDuration(new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                if (baseDto.isSuccess()) {
                    try {
                        JsonObject jsonObj = baseDto.getData().getAsJsonObject();
                        long time = jsonObj.get("myDuration").getAsLong();
                        PrefsStore sp = PrefsStore.getDefault();
                        // The default here is 0, unlike the -1 in fetchWriteTime. With no stored
                        // value and a server value of 0, nothing is written, yet the event still
                        // fires with 0.
                        long curTime = sp.getLong("key_sp_total_write_time_value", 0L);
                        if (curTime != time) {
                            sp.putLong("key_sp_total_write_time_value", time);
                        } else {
                            time = curTime;
                        }
                        // Emitted after the store, so a listener that reads the preference sees
                        // the new value.
                        EventEmitter.instance.emit("key_event_meet_time_card_refresh", time);
                    } catch (Exception e) {}
                }
            }

            @Override
            public boolean onError(ApiException e) {
                return true;
            }
        });
    }

    /**
     * Single-delivery result of the resubmit request: false on a failed response or an error.
     */
    public MutableLiveData<Boolean> deleteMeet(String fid) {
        MutableLiveData<Boolean> result = new SingleLiveEvent<>();
        TransRepo repo = getRepository(TransRepo.class);
        repo.resubmitAudioTrans(fid, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                result.setValue(baseDto.isSuccess());
            }

            @Override
            public boolean onError(ApiException e) {
                result.setValue(false);
                return true;
            }
        });
        return result;
    }

    /**
     * Null means the request failed or the response was not a success, so callers must check
     * before they read the data.
     */
    public MutableLiveData<MeetTransCompleteDto> fetchTransComplete(String fid) {
        MutableLiveData<MeetTransCompleteDto> result = new SingleLiveEvent<>();
        TransRepo repo = getRepository(TransRepo.class);
        repo.completeTrans(fid, new ApiCallback<BaseDto<MeetTransCompleteDto>>() {
            @Override
            public void onSuccess(BaseDto<MeetTransCompleteDto> baseDto) {
                if (baseDto.isSuccess()) {
                    result.setValue(baseDto.getData());
                } else {
                    result.setValue(null);
                }
            }

            @Override
            public boolean onError(ApiException e) {
                result.setValue(null);
                return true;
            }
        });
        return result;
    }

    @Override
    public String getModuleName() {
        return "MeetViewModel";
    }

    /**
     * The consumer is handed straight to the repo, so when and on which thread it runs is decided
     * by MeetRecordDocRepo.
     */
    public void queryMeetNote(String id, Consumer<MeetNoteCacheTb> consumer) {
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        repo.queryNote(id, consumer);
    }

    public void queryMeetSummary(String id, Consumer<MeetSummaryCacheTb> consumer) {
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        repo.querySummary(id, consumer);
    }

    /**
     * Called before each new poll, when a poll reports completion, and from onCleared.
     */
    public void disposeSummaryRequest() {
        disposeAll(summaryDisposable);
    }

    @Override
    public void registerRepositories() {
        // Each repository is registered once here, and getRepository looks it up by class
        // everywhere else in this model.
        registerRepository(new CsspFileRepo());
        registerRepository(new SpaceFsListRepo());
        registerRepository(new FsRepo());
        registerRepository(new UserRepo());
        registerRepository(new TransRepo());
        // The Room-backed repositories take their DAOs from MeetConfig.
        registerRepository(new MeetAudioImportInfoRepo(MeetConfig.getAudioImportDao()));
        registerRepository(new MeetRecordDocRepo(MeetConfig.getRecordDocDao(), MeetConfig.getNoteCacheDao(), MeetConfig.getSummaryDao()));
    }

    public void updateLocalMeetId(String id) {
        // An empty id clears the stored meeting config instead of saving an empty id.
        if(StringUtils.isEmpty(id)) {
            MeetConfig.clear();
        } else {
            MeetConfig.setMeetId(id);
        }
    }

    /**
     * The title is sent with the retry task request, and the event reports whether the server
     * accepted it.
     */
    public MutableLiveData<Boolean> renameMeet(String fid, String title) {
        MutableLiveData<Boolean> result = new SingleLiveEvent<>();
        FsRepo repo = getRepository(FsRepo.class);
        repo.retryMeetTask(fid, title, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                result.setValue(baseDto.isSuccess());
            }

            @Override
            public boolean onError(ApiException e) {
                result.setValue(false);
                return true;
            }
        });
        return result;
    }

    /**
     * Called with the user-scoped key built in loadSummaryCache, not with a bare meet id.
     */
    public void clearMeetCache(String mId) {
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        repo.deleteNoteCache(mId);
    }

    public void startAudioImportUpload(MeetAudioImportInfoTb meetAudioImportInfoTb) {
        MeetAudioImportInfoRepo repo = getRepository(MeetAudioImportInfoRepo.class);
        // After the row is inserted, the upload-refresh event tells listeners to reload their
        // lists.
        repo.insertInfo(meetAudioImportInfoTb, this::postUploadAudioRefresh);
    }

    public void clearMeetSummaryCache(String mId) {
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        repo.deleteSummaryCache(mId);
    }

    public void saveMeetNote(boolean immediate, String mid, String fid, String content, String uid, String title, String tid) {
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        repo.saveNote(immediate, mid, fid, content, uid, title, tid);
    }

    public void removeAudioImportInfo(MeetAudioImportInfoTb meetAudioImportInfoTb) {
        MeetAudioImportInfoRepo repo = getRepository(MeetAudioImportInfoRepo.class);
        // The same refresh event follows the delete, so listeners drop the row.
        repo.deleteInfo(meetAudioImportInfoTb, this::postUploadAudioRefresh);
    }

    public void saveMeetSummary(boolean immediate, String mid, String fid, String content, String uid, String title) {
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        repo.saveSummary(immediate, mid, fid, content, uid, title);
    }

    public final void disposeDocRequests() {
        // Stops both Room observers, so offlineDocList is fed only by the next one registered.
        disposeAll(registerDocDisposable, offlineDocDisposable);
    }

    /**
     * Ignores a blank keyword with a toast; otherwise refreshes from Room after delayTime, which
     * lets the caller debounce typing.
     */
    public void searchMeetDocs(String keyword, long delayTime, boolean isSearch) {
        if(StringUtils.isNotEmpty(keyword)) {
            runDelayed(() -> {
                // isSearch becomes the reset flag of the Room refresh.
                refreshFromSearch(isSearch, keyword);
            }, delayTime);
        } else {
            showToast("请输入搜索关键字");
        }
    }

    /**
     * Disposes the document page request as well as the time-use request; the reset paths of both
     * lists call it.
     */
    public final void disposeTimeUseRequests() {
        disposeAll(docRequestDisposable, timeUseRequestDisposable);
    }

    public void updateAudioImportInfo(MeetAudioImportInfoTb meetAudioImportInfoTb) {
        MeetAudioImportInfoRepo repo = getRepository(MeetAudioImportInfoRepo.class);
        // The failure state is stored first, and the update event is emitted from the repo's
        // completion callback.
        repo.updateFailInfo(meetAudioImportInfoTb, () -> {
            onAudioImportRetry(meetAudioImportInfoTb);
        });
    }

    public void postAudioImportUpdate(MeetAudioImportInfoTb meetAudioImportInfoTb) {
        EventEmitter.instance.emit("key_event_meet_audio_import_info_update_flag", meetAudioImportInfoTb);
    }

    public MutableLiveData<Boolean> updateMeetSummary(UpdateMeetSummaryContentDto updateMeetSummaryContentDto) {
        MutableLiveData<Boolean> result = new SingleLiveEvent<>();
        FsRepo repo = getRepository(FsRepo.class);
        repo.updateMeetSummary(updateMeetSummaryContentDto, new ApiCallback<BaseDto<JsonElement>>() {
            public boolean done = false;

            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                // Recorded here and posted in onFinish, so an error that skips onSuccess still
                // yields false.
                done = baseDto.isSuccess();
            }

            @Override
            public boolean onError(ApiException e) {
                return true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                result.setValue(done);
            }
        });
        return result;
    }

    public void postUploadAudioRefresh() {
        EventEmitter.instance.emit("key_event_meet_upload_audio_refresh_file", true);
    }

    public MutableLiveData<Boolean> updateMeetTrans(UpdateMeetTransContentDto updateMeetTransContentDto) {
        MutableLiveData<Boolean> result = new SingleLiveEvent<>();
        FsRepo repo = getRepository(FsRepo.class);
        repo.updateMeetTranscript(updateMeetTransContentDto, new ApiCallback<BaseDto<JsonElement>>() {
            // Same pattern as updateMeetSummary: the outcome is held until onFinish and then
            // posted.
            public boolean done = false;

            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                done = baseDto.isSuccess();
            }

            @Override
            public boolean onError(ApiException e) {
                return true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                result.setValue(done);
            }
        });
        return result;
    }

    /**
     * Returns an event that gets the local path of the downloaded export, or null if the export or
     * the download fails.
     */
    public MutableLiveData<String> exportMeetTrans(String meetId, String fileSuffix, String title,
            boolean exportTrans, List<String> speakerIds, boolean exportSummary, boolean exportAudio) {
        // The progress message is shown before the request; ExportCallback later posts the
        // download message or reports the failure.
        postMessage("正在导出");
        SingleLiveEvent<String> result = new SingleLiveEvent<>();
        TransRepo repo = getRepository(TransRepo.class);
        repo.startTransExport(meetId, exportTrans, speakerIds, exportSummary, exportAudio,
                new ExportCallback(this, meetId, exportTrans, title, exportSummary, exportAudio, fileSuffix, result));
        return result;
    }

    public void updateAudioImportProgress(MeetAudioImportInfoTb meetAudioImportInfoTb) {
        MeetAudioImportInfoRepo repo = getRepository(MeetAudioImportInfoRepo.class);
        // The update event fires from the repo callback once the progress has been stored.
        repo.updateProgressInfo(meetAudioImportInfoTb, () -> {
            onAudioImportSuccess(meetAudioImportInfoTb);
        });
    }

    /**
     * The flag blocks a second query while one is running; it is cleared in onFinally so the list
     * can be loaded again.
     */
    public void loadAudioImportList() {
        if(audioImportRegistered) return;
        audioImportRegistered = true;
        MeetAudioImportInfoRepo repo = getRepository(MeetAudioImportInfoRepo.class);
        repo.queryAllInfos(new BaseDefaultObserver<List<MeetAudioImportInfoTb>>() {
            @Override
            public void onSuccess(List<MeetAudioImportInfoTb> meetAudioImportInfoTbs) {
                // A null list is logged as size 0 but still posted as null.
                int size = null == meetAudioImportInfoTbs ? 0 : meetAudioImportInfoTbs.size();
                log("findAllAudioImportInfo size", "" + size);
                audioImportList.postValue(meetAudioImportInfoTbs);
            }

            @Override
            public void onFinally() {
                audioImportRegistered = false;
            }
        });
    }

    /**
     * Uploads in slices. Each upload tracks its own last progress "done" flag, read in onFinish,
     * once the upload ends; uploadSucceeded mirrors the latest one.
     */
    public void uploadAudioFile(MeetAudioImportInfoTb infoTb) {
        // Reset before the request, so an earlier upload's done flag is not read as this one's.
        uploadSucceeded = false;
        CsspFileRepo repo = getRepository(CsspFileRepo.class);
        // infoTb.id keys this upload and, later, its disposable; infoTb.filePath is the file that
        // is sent.
        repo.uploadFileBySlice("", infoTb.id, infoTb.filePath, new UploadCallback() {
            private boolean uploadDone = false;

            // Completion is handled in onFinish using the progress flag, so the success payload is
            // not used.
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public boolean onError(ApiException exception) {
                // This error code is excluded from the failure message and the fail flag.
                if(1048578 != exception.getCode()) {
                    showErrorMessage("音频文件上传失败，请重试");
                    // The fail flag is stored on the row through updateAudioImportInfo, which also
                    // emits the row update event.
                    infoTb.fail = true;
                    updateAudioImportInfo(infoTb);
                }
                return true;
            }

            @Override
            public void onProgress(int progress, boolean done) {
                logDebug("process", "changeProgress100", "progress" + progress, "isDone:" +done);
                // The reported progress is copied onto the row, so the stored row reflects the
                // last value.
                infoTb.progress = progress;
                uploadDone = done;
                uploadSucceeded = done;
                // Progress is stored only while the callback's own isDone() reports false; this
                // check reads callback state, not the done argument.
                if(!isDone()) {
                    updateAudioImportProgress(infoTb);
                }
            }

            @Override
            public void onProgressUpdate(long currentBytes, long totalBytes, boolean speedBuffer) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // On completion: refresh files, drop the import row, remember the meet id, and
                // reload the write time two seconds later, giving the server time to count the new
                // audio.
                if(uploadDone) {
                    EventEmitter.instance.emit("key_event_meet_audio_refresh_files", true);
                    removeAudioImportInfo(infoTb);
                    updateLocalMeetId(infoTb.id);
                    CommonUtils.runDelayedInBackground(() -> {
                        refreshWriteTimeCard();
                    }, 2000L);
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // A retry clears the earlier failure flag before the upload disposable is stored
                // under the import id.
                if(infoTb.fail) {
                    infoTb.fail = false;
                    updateAudioImportInfo(infoTb);
                }
                MeetConfig.register(infoTb.id, disposable, true);
            }
        });
    }

    public void loadAudioUrl(String meetId, String audioUrl) {
        CsspFileRepo repo = getRepository(CsspFileRepo.class);
        // Exchanges the raw audio address for a signed one for meetId; only the signed value
        // reaches audioUrlLive.
        repo.subscribeDownloadSafetyChain(audioUrl, meetId, new ApiCallback<BaseDto<DtoSafetyChain>>() {
            @Override
            public void onSuccess(BaseDto<DtoSafetyChain> baseDto) {
                if(baseDto.isSuccess()) {
                    audioUrlLive.setValue(baseDto.getData().safetyChain);
                } else {
                    showErrorMessage("获取音频地址失败");
                    audioUrlLive.setValue(null);
                }
            }

            @Override
            public boolean onError(ApiException e) {
                audioUrlLive.setValue(null);
                return false;
            }
        });
    }

    /**
     * Cache rows are keyed "<userUid>_<meetId>", the same key checkMeetHasTrans deletes.
     */
    public void loadSummaryCache(String meetId) {
        String uid = UserManager.getInstance().getUid() + "_" + meetId;
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        // The upload runs from the query callback, so the cache read finishes before anything is
        // sent.
        repo.queryNoteAndSummary(uid, pair -> saveMeetCacheToServer(meetId, repo, uid, pair));
    }

    public MutableLiveData<Pair<Boolean, MeetSummaryDetailDto>> loadSummaryDetail(String meetId) {
        MutableLiveData<Pair<Boolean, MeetSummaryDetailDto>> result = new SingleLiveEvent<>();
        FsRepo repo = getRepository(FsRepo.class);
        repo.getMeetDetail(meetId, new ApiCallback<BaseDto<MeetSummaryDetailDto>>() {
            @Override
            public void onSuccess(BaseDto<MeetSummaryDetailDto> summaryDetailDtoBaseDto) {
                // The data may be null on failure; the Boolean tells the caller whether to trust
                // it.
                result.setValue(new Pair(summaryDetailDtoBaseDto.isSuccess(), summaryDetailDtoBaseDto.getData()));
                if(!summaryDetailDtoBaseDto.isSuccess()) {
                    showErrorMessage(summaryDetailDtoBaseDto.getMessage());
                }
            }

            @Override
            public boolean onError(ApiException exception) {
                // Errors give (false, null), the same shape as a failed response, so callers need
                // only one check.
                result.setValue(new Pair(false, null));
                return false;
            }
        });
        return result;
    }

    /**
     * Reduces the status pair to (first inner flag, outer Boolean); errors map to (false, true).
     */
    public MutableLiveData<Pair<Boolean, Boolean>> loadTransSummaryStatus(String meetId) {
        MutableLiveData<Pair<Boolean, Boolean>> result = new SingleLiveEvent<>();
        FsRepo repo = getRepository(FsRepo.class);
        repo.observeMeetDocStatus(meetId, "", new ApiCallback<Pair<Pair<Boolean, Integer>, Boolean>>() {
            @Override
            public void onSuccess(Pair<Pair<Boolean, Integer>, Boolean> booleanIntegerPair) {
                result.setValue(new Pair<>(booleanIntegerPair.first.first, booleanIntegerPair.second));
            }

            @Override
            public boolean onError(ApiException e) {
                result.setValue(new Pair<>(false, true));
                return true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                transSummaryDisposable = disposable;
            }
        });
        return result;
    }

    /**
     * True only when the request succeeded with a non-zero status; onFinish posts it at completion.
     */
    public MutableLiveData<Boolean> checkSummaryReady(String meetId) {
        MutableLiveData<Boolean> result = new SingleLiveEvent<>();
        FsRepo repo = getRepository(FsRepo.class);
        repo.getMeetDocStatus(meetId, new ApiCallback<BaseDto<MeetSummaryStatusDto>>() {
            public boolean loaded = false;

            @Override
            public void onSuccess(BaseDto<MeetSummaryStatusDto> baseDto) {
                if (baseDto.isSuccess() && baseDto.getData().status != 0) {
                    loaded = true;
                }
            }

            @Override
            public boolean onError(ApiException exception) {
                return true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                result.setValue(loaded);
            }
        });
        return result;
    }

    /**
     * Watches the Room rows for the ids collected from the server pages so far.
     */
    public final void registerDocListenerRoom() {
        log("registerDataListener room");
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        // A copy of the id set is passed, so ids added by later pages do not change the list this
        // query uses.
        repo.getRecordsByFids(new ArrayList<>(registeredDocIds), new BaseDefaultObserver<List<MeetRecordDocTb>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Stored so the next page request or onCleared can stop this observer through
                // disposeDocRequests.
                registerDocDisposable = disposable;
            }

            @Override
            public void onSuccess(List<MeetRecordDocTb> meetRecordDocTbs) {
                offlineDocList.setValue(meetRecordDocTbs);
            }
        });
    }

    public final void registerOfflineDocListenerRoom() {
        log("registerOfflineDataListener room");
        MeetRecordDocRepo repo = getRepository(MeetRecordDocRepo.class);
        // Queries every row for the current user, not only the ids from paged requests, because
        // this is the fallback when a server page fails.
        repo.getRecordsByUid(UserManager.getInstance().getUid(), new BaseDefaultObserver<List<MeetRecordDocTb>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Held separately from registerDocDisposable, and disposeDocRequests stops both of
                // them.
                offlineDocDisposable = disposable;
            }

            @Override
            public void onSuccess(List<MeetRecordDocTb> meetRecordDocTbs) {
                offlineDocList.setValue(meetRecordDocTbs);
            }
        });
    }
}
