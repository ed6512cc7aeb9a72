/*
 * Manages file-system items such as documents, folders, imported files and meeting files by
 * calling the server through FsApi observables and mirroring results into a local Realm store
 * through ValdeVexManager. Most public methods build an observable, pass it through
 * applySchedulers and hand it to toObserver(apiCallback), so the caller sees the server response
 * after any local side effect attached with doOnNext or flatMap. For guest users, delete and
 * rename skip the server and answer with a synthesized code 0, so only the local store changes.
 * Long server jobs are polled: imports every 2 seconds, exports every second with retry counters
 * kept in instance fields, and meeting generation up to 10 times with a 5 second pause. Locally
 * created or fetched items get syncState 0, while items that still hold unsent ops are marked
 * syncState 2.
 */
package app.repo;

import app.repository.BaseRepository;

import app.api.FsApi;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Pair;

import io.reactivex.functions.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoFolderCreate;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoUpdateName;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.constants.dto.req.UpdateMeetSummaryContentDto;
import com.iflytek.sparkdoc.core.constants.dto.req.UpdateMeetTransContentDto;
import com.iflytek.sparkdoc.core.constants.dto.req.VoDocCreateExtDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryStatusDto;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;
import com.iflytek.sparkdoc.core.network.dto.DtoFsExportInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoProcess;
import com.iflytek.sparkdoc.core.network.dto.DtoResult;
import com.iflytek.sparkdoc.core.network.dto.DtoSearchItem;
import com.iflytek.sparkdoc.core.network.dto.DtoUserSettings;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.util.FileUtils2;
import app.util.HttpRequestUtils;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.valdevex.ValdeVexManager;

import app.session.UserManager;

import app.callback.ApiCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import app.exception.ApiException;
import app.net.HttpClient;
import app.network.BaseDefaultObserver;
import app.util.PrefsStore;
import app.util.StringUtils;

import app.log.Logger2;
import io.reactivex.disposables.Disposable;

public class FsRepo extends BaseRepository {

    @Override
    public String getTag() {
        return "FsRepo";
    }

    /**
     * 查询文件详情信息
     */
    public void getFileInfo(String fid, final ApiCallback<BaseDto<FsItemTb>> apiCallback) {
        // Fetches the item from the server only; unlike refreshFsItem, nothing is written to the
        // local store here.
        createApi(FsApi.class).fsFileInfo2(fid)
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }


    /**
     * 收藏/取消收藏文件
     * @param createOrDel true:收藏，false:取消收藏
     */
    public void setCollectionState(String fid, boolean createOrDel, ApiCallback<BaseDto<JsonElement>> apiCallback) {
        // Steps run in order: the server call, error logging, a 300 ms pause, and then the local
        // update. So the callback gets the response only after the local row has been changed or
        // removed.
        Observable.just(createOrDel)
                .flatMap(local -> setCollectState(fid, local))
                .doOnError(this::onCollectError)
                .doOnNext(FsRepo::pauseBriefly)
                .doOnNext(baseData -> applyCollectionResult(fid, createOrDel, baseData))
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * Collecting sends the fid as a JSON body built from a one-entry map; uncollecting passes the
     * fid straight to fsUnCollect. A null collect would fail on unboxing.
     */
    public static Observable<BaseDto<JsonElement>> setCollectState(String fid, Boolean collect) throws Exception {
        if (collect) {
            HashMap map = new HashMap<>();
            map.put("fid", fid);
            return createApi(FsApi.class).fsCollect(HttpRequestUtils.mapToRequestBody(map));
        }
        return createApi(FsApi.class).fsUnCollect(fid);
    }

    private void onCollectError(Throwable e) throws Exception {
        log("error", e.getMessage());
    }

    /**
     * Blocks the current thread for 300 ms; the response is only passed through and never read.
     */
    public static void pauseBriefly(BaseDto<JsonElement> baseData) throws Exception {
        SystemClock.sleep(300L);
    }

    /**
     * Runs only for code 0, and only when the item already exists locally; an item not cached
     * locally is left for a later fetch. The Realm is closed at the end of every path that reaches
     * it.
     */
    private void applyCollectionResult(String fid, boolean createOrDel, BaseDto<JsonElement> baseData) throws Exception {
        if (baseData.getCode() != 0) return;
        Realm realm = getRealm();
        FsItemTb fsItemTb = getValdeVex().findDetachedByFid(realm, fid);
        if (fsItemTb != null) {
            fsItemTb.setCollection(createOrDel);
            // Taking a free item out of the collection drops its local row instead of keeping an
            // uncollected copy; every other case writes the updated flag back.
            if ((!createOrDel) && fsItemTb.isFree()) {
                getValdeVex().deleteFsItem(realm, fid);
            } else {
                getValdeVex().insertOrUpdateFsItem(realm, fsItemTb);
            }
        }
        realm.close();
    }

    /**
     * 删除语记文档
     */
    public void deleteFile(String fid, ApiCallback apiCallback){
        // The single fid is wrapped in a one-element array, so the JSON body has the same shape as
        // the one deleteFiles sends.
        RequestBody requestBody = HttpRequestUtils.stringToRequestBody(HttpRequestUtils.toJson(new String[]{fid}));
        createApi(FsApi.class).deleteFile(requestBody)
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * 删除语记文档
     */
    @SuppressLint("CheckResult")
    public void deleteFiles(String[] fids, ApiCallback apiCallback){
        // The guest check is read once, when the chain is built. The local rows are removed in
        // doOnNext before the callback sees the result.
        Observable.just(UserManager.getInstance().isGuest())
                .flatMap(local -> deleteFilesRemote(fids, local))
                .compose(applySchedulers())
                .doOnNext(baseDto -> removeLocalItems(fids, baseDto))
                .subscribe(toObserver(apiCallback));
    }

    /**
     * Rows are deleted only when the server, or the guest shortcut, reports code 0; a failed
     * delete leaves the local items in place.
     */
    private void removeLocalItems(String[] fids, BaseDto baseDto) throws Exception {
        log("fsRemove", "baseDto: " + Thread.currentThread().getName());
        if (baseDto.getCode() == 0) {
            Realm realm = getSharedRealm();
            for (String fid : fids) {
                getValdeVex().deleteFsItem(realm, fid);
            }
        }
    }

    public static ObservableSource<? extends BaseDto> deleteFilesRemote(String[] fids, Boolean local) throws Exception {
        // Guests have no server copy, so a code 0 result lets removeLocalItems delete the local
        // rows as if the server had agreed.
        if (local)  return Observable.just(BaseDto.create(0));
        RequestBody requestBody = HttpRequestUtils.stringToRequestBody(HttpRequestUtils.toJson(fids));
        return createApi(FsApi.class).deleteFile(requestBody);
    }

    /**
     * 创建语记文档
     */
    public void createFileDocument(VoDocCreateDto voDocCreateDto, ApiCallback<BaseDto<FsItemTb>> apiCallback){
        createFileDoc(voDocCreateDto, apiCallback);
    }

    /**
     * Copies the caller's fields into the extended DTO and posts it. The created item is then
     * stored and returned by saveDocCreateResult with the caller's topicType.
     */
    public final void createFileDoc(VoDocCreateDto voDocCreateDto, ApiCallback<BaseDto<FsItemTb>> apiCallback) {
        VoDocCreateExtDto voCreate = new VoDocCreateExtDto();
        voCreate.parentFid = voDocCreateDto.parentFid;
        voCreate.docType = voDocCreateDto.docType;
        voCreate.suffix = voDocCreateDto.suffix;
        voCreate.spaceType = voDocCreateDto.spaceType;
        voCreate.name = voDocCreateDto.name;
        voCreate.ops = voDocCreateDto.ops;
        voCreate.topicType = voDocCreateDto.topicType;
        // Every document created through this path is sent with sourceType 2.
        voCreate.sourceType = 2;
        RequestBody requestBody = HttpRequestUtils.voToRequestBody(voCreate);
        createApi(FsApi.class).createFileDoc(requestBody)
                .flatMap(baseData -> mapFileDocResult(voDocCreateDto, baseData))
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * Only the topicType is taken from the request; everything else comes from the server
     * response.
     */
    private ObservableSource<BaseDto<FsItemTb>> mapFileDocResult(VoDocCreateDto voDocCreateDto, BaseDto<JsonElement> baseData) throws Exception {
        return saveDocCreateResult(baseData, voDocCreateDto.topicType);
    }

    /**
     * 创建文件夹
     */
    public void createFolder(VoFolderCreate vo, ApiCallback<BaseDto<FsItemTb>> apiCallback) {
        // Folders pass a null topicType, so the stored JSON gets a null topicType property.
        createApi(FsApi.class).createFolder(HttpRequestUtils.voToRequestBody(vo))
                .flatMap(baseData -> saveDocCreateResult(baseData, null))
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * 更新文件名称
     */
    public void updateDocName(VoUpdateName updateName, ApiCallback<BaseDto<JsonElement>> apiCallback) {
        // Same guest pattern as deleteFiles: a guest skips the server, and the local rename in
        // doOnNext runs before the callback.
        Observable.just(UserManager.getInstance().isGuest())
                .flatMap(local -> renameFileRemote(updateName, local))
                .compose(applySchedulers())
                .doOnNext(baseData -> rawFileRename(updateName, baseData))
                .subscribe(toObserver(apiCallback));
    }

    public static ObservableSource<BaseDto<JsonElement>> renameFileRemote(VoUpdateName updateName, Boolean local) throws Exception {
        if (local) return Observable.just(BaseDto.create(0));
        return createApi(FsApi.class).updateFileName(HttpRequestUtils.voToRequestBody(updateName));
    }

    /**
     * When the item is cached, the name and modify time are updated in place. When it is not, the
     * full item is fetched with a callback that ignores the result, and refreshFsItem stores it.
     */
    private void rawFileRename(VoUpdateName updateName, BaseDto<JsonElement> baseData) throws Exception {
        if (baseData.isSuccess()) {
            Realm realm = getSharedRealm();
            FsItemTb fsItemTb = getValdeVex().findDetachedByFid(realm, updateName.fid);
            if (fsItemTb == null) {
                refreshFsItem(updateName.fid, ApiCallback.empty());
            } else {
                fsItemTb.setName(updateName.name);
                fsItemTb.setModifyTime(System.currentTimeMillis());
                getValdeVex().insertOrUpdateFsItem(realm, fsItemTb);
            }
        }
    }

    /**
     * Fetches the item and caches it through saveFetchedItem before the callback is notified.
     */
    public void refreshFsItem(String fid, ApiCallback<BaseDto<FsItemTb>> apiCallback) {
        fetchFileInfo(fid)
                .compose(applySchedulers())
                .doOnNext(baseDto -> saveFetchedItem(fid, baseDto))
                .subscribe(toObserver(apiCallback));
    }

    public static Observable<BaseDto<FsItemTb>> fetchFileInfo(String fid) {
        return createApi(FsApi.class)
                .fsFileInfo2(fid);
    }

    /**
     * A fetched item is inserted only when no local copy exists, so a local copy, which may hold
     * unsynced edits, is never overwritten here. If the server item has no uid, the current user's
     * uid is used; for example, uid null and current uid 42 give an id built from 42 and the fid.
     */
    private void saveFetchedItem(String fid, BaseDto<FsItemTb> baseData) throws Exception {
        if (!baseData.isSuccess())return;
        Realm realm = getRealm();
        ValdeVexManager valdeVexManager = getValdeVex();
        if (valdeVexManager.findDetachedByFid(realm, fid) != null) {
            return;
        }
        FsItemTb fsItemTb = baseData.getData();
        fsItemTb.setSyncState(0);
        Long uid = fsItemTb.getUid();
        if (uid == null) {
            uid = UserManager.getInstance().getUid();
        }
        fsItemTb.setUid(uid);
        fsItemTb.setId(uid, fsItemTb.getFid());
        valdeVexManager.insertOrUpdateFsItem(realm, fsItemTb);
    }

    /**
     * Used for import results: only a successful response whose process status is 3 is stored, and
     * the item is always assigned to the current user's uid with syncState 0. Any other status is
     * ignored, so in-progress polls write nothing.
     */
    private void saveExportedItem(BaseDto<DtoResult> baseDto) throws Exception {
        if (!baseDto.isSuccess()) return;
        DtoResult dtoResult = baseDto.getData();
        DtoProcess dtoProcess = dtoResult.getProcess();
        if (dtoProcess.getStatus() != 3) {
            return;
        }
        Long uid = UserManager.getInstance().getUid();
        FsItemTb fsItemTb = dtoResult.getFsItem();
        log("getFsItemConsumer fsItem: " + fsItemTb);

        fsItemTb.setSyncState(0);
        fsItemTb.setUid(uid);
        fsItemTb.setId(uid, fsItemTb.getFid());
        getValdeVex().insertOrUpdateFsItem(getRealm(), fsItemTb);
    }

    /**
     * Returns a method reference, so each call gives a new Consumer bound to this repository.
     */
    public final Consumer<BaseDto<DtoResult>> exportResultHandler() {
        return this::saveExportedItem;
    }

    /**
     * 上传文件并导入为语记文档
     */
    public void importFile(final String parentFid, File file, ApiCallback<BaseDto<DtoResult>> apiCallback) {
        // Uploads the file as multipart form data with the parent folder id, then polls the import
        // result. takeUntil passes on the first failed response or the first status of 3 or more
        // and then completes, which cancels the polling interval.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        String name = file.getName();
        MultipartBody multipartBody = new MultipartBody.Builder()
                .addFormDataPart("file", name, requestFile)
                .addFormDataPart("parentFid", parentFid)
                .build();

        // Each poll response reaches both the local save in exportResultHandler and the callback,
        // so the caller sees the progress statuses before the final one.
        createApi(FsApi.class).importStart(multipartBody)
                .flatMap(this::resolveImportRequest)
                .takeUntil(baseDto -> !baseDto.isSuccess() || baseDto.getData().getProcess().getStatus() >= 3)
                .compose(applySchedulers())
                .doOnNext(exportResultHandler())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * A successful start yields a requestId that drives the polling. A failed start becomes an
     * ApiException carrying the server message and code, so no polling begins.
     */
    private ObservableSource<BaseDto<DtoResult>> resolveImportRequest(BaseDto<DtoProcess> baseData) throws Exception {
        if (baseData.isSuccess()) {
            String requestId = baseData.getData().getRequestId();
            return importResultPoll(requestId);
        }
        return Observable.error(new ApiException(baseData.getMessage(), baseData.getCode()));
    }

    /**
     * The interval tick is only logged; every tick makes the same importResult request.
     */
    private ObservableSource<BaseDto<DtoResult>> fetchImportResult(String requestId, Long interval) throws Exception {
        log("getTimerCopyResultObservable aLong: " + interval);
        return createApi(FsApi.class).importResult(requestId);
    }

    /**
     * 查询导入指定请求id后的结果
     */
    public Observable<BaseDto<DtoResult>> importResultPoll(String requestId) {
        // The first query is sent 2 seconds after subscription and then every 2 seconds. The
        // stream never ends by itself; the caller's takeUntil or a dispose stops it.
        return Observable.interval(2L, 2L, TimeUnit.SECONDS)
                .flatMap(interval -> fetchImportResult(requestId, interval));
    }

    /**
     * 重试会议内容生成任务
     */
    public void retryMeetTask(String fid, String taskKey,
                              ApiCallback<BaseDto<JsonElement>> apiCallback) {
        // Sends fid and taskKey as a JSON body built from a map.
        HashMap map = new HashMap<>();
        map.put("fid", fid);
        map.put("taskKey", taskKey);
        RequestBody requestBody = HttpRequestUtils.mapToRequestBody(map);
        createApi(FsApi.class).retryMeetContent(requestBody)
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * 定时查询会议文件的生成状态
     */
    public void pollMeetStatus(String fid, ApiCallback<BaseDto<MeetSummaryStatusDto>> apiCallback) {
        // The first status query fires 350 minutes after subscribing and then every 2 minutes
        // until the subscription is disposed; each response is passed to the callback.
        int delay = 350;
        Observable.interval(delay, 2, TimeUnit.MINUTES)
                .flatMap(interval -> fetchMeetDocStatus(fid, interval))
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * The interval tick is ignored; every tick sends the same request.
     */
    public static ObservableSource<BaseDto<MeetSummaryStatusDto>> fetchMeetDocStatus(String fid, Long interval) throws Exception {
        return createApi(FsApi.class).getMeetDocStatus(fid);
    }

    /**
     * 查询会议的详情
     */
    public void getMeetDetail(String fid, ApiCallback<BaseDto<MeetSummaryDetailDto>> apiCallback) {
        createApi(FsApi.class).getMeetDetail(fid)
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * 查询会议的文件生成状态
     */
    public void getMeetDocStatus(String fid, ApiCallback<BaseDto<MeetSummaryStatusDto>> apiCallback){
        createApi(FsApi.class).getMeetDocStatus(fid)
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * 查询会议的文件生成状态
     */
    public void observeMeetDocStatus(String fid, String taskKey, ApiCallback<Pair<Pair<Boolean, Integer>, Boolean>> apiCallback) {
        // Starts a retry budget of 10 checks and a finished flag, shared between the repeat
        // condition and each status check.
        AtomicInteger retry = new AtomicInteger(10);
        AtomicBoolean finishFlag = new AtomicBoolean(false);

        // The file info is fetched, and a meeting status is requested only when the file status is
        // 1. This pair is repeated until the budget runs out or the flag is set, and each status
        // response is turned into at most one emitted Pair by createMeetStatusPoll.
        fetchFileInfo(fid)
                .flatMap(baseDto -> checkMeetDocStatus(fid, baseDto))
                .repeatUntil(() -> shouldStopRetry(retry, finishFlag))
                .flatMap(baseData -> createMeetStatusPoll(retry, taskKey, finishFlag, baseData))
                .compose(applySchedulers())
                .subscribe(new BaseDefaultObserver<Pair<Pair<Boolean, Integer>, Boolean>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                        // The disposable is passed to the caller so it can cancel the repeated
                        // polling.
                        apiCallback.onSubscribe(disposable);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Failures go to onError only; the return value of onError is ignored
                        // here.
                        apiCallback.onError(e);
                    }

                    @Override
                    public void onSuccess(Pair<Pair<Boolean, Integer>, Boolean> pairBooleanPair) {
                        apiCallback.onNext(pairBooleanPair);
                    }
                });
    }

    /**
     * Wraps one status response in an observable that emits only when the job is done and then
     * completes.
     */
    public static ObservableSource<Pair<Pair<Boolean, Integer>, Boolean>> createMeetStatusPoll(AtomicInteger retry, String taskKey, AtomicBoolean finishFlag, BaseDto<MeetSummaryStatusDto> baseData) throws Exception {
        return Observable.create(emitter -> pollMeetDocStatus(retry, baseData, taskKey, finishFlag, emitter));
    }

    /**
     * The emitted value is ((finished, status), isLastRetry). The status is -1 when no taskKey is
     * given, and the last flag is true when this check used the final retry. For example, a task
     * status of 2 on the 10th check gives ((true, 2), true).
     */
    public static void pollMeetDocStatus(AtomicInteger retry, BaseDto<MeetSummaryStatusDto> baseData, String taskKey, AtomicBoolean finishFlag, ObservableEmitter emitter) throws Exception {
        // getAndDecrement returns the value before the decrement, so the checks see 10, 9, down to
        // 1, and the counter reaches 0 after the tenth check, which stops the repeat.
        int r = retry.getAndDecrement();
        logDebug("getMeetDocStatus: |retry|", r + "");
        if (baseData.isSuccess()) {
            MeetSummaryStatusDto data = baseData.getData();
            int status = data.status;
            // With no taskKey, the whole meeting document counts as finished at status 3.
            if (StringUtils.isEmpty(taskKey)) {
                if (status == 3) {
                    finishFlag.compareAndSet(false, true);
                    emitNext(emitter, new Pair<>(new Pair<>(finishFlag.get(), -1), r == 1));
                }
            } else {
                // With a taskKey, the task's entry in meetingDetailStatus decides. A missing entry
                // or 0 means not finished; any other value is emitted as the status.
                Integer meetingStatus = data.meetingDetailStatus.get(taskKey);
                if (meetingStatus != null && meetingStatus != 0) {
                    finishFlag.compareAndSet(false, true);
                    emitNext(emitter, new Pair<>(new Pair<>(finishFlag.get(), meetingStatus), r == 1));
                }
            }
        }
        // The inner observable always completes, whether or not a value was emitted, so the outer
        // flatMap can finish.
        emitComplete(emitter);
        // Every check after the first that is not finished blocks for 5 seconds, which spaces the
        // repeated file-info and status requests.
        if (r != 10 && !finishFlag.get()) {
            SystemClock.sleep(5 * 1000);
        }
    }

    /**
     * Stops once all 10 checks are used or a finished status has been seen.
     */
    public static boolean shouldStopRetry(AtomicInteger retry, AtomicBoolean finishFlag) throws Exception {
        return retry.get() == 0 || finishFlag.get();
    }

    /**
     * Meeting status is queried only for a successfully fetched file whose status is 1. A failed
     * fetch, or any other file status, fails the stream with baseDto's exception.
     */
    public static ObservableSource<BaseDto<MeetSummaryStatusDto>> checkMeetDocStatus(String fid, BaseDto<FsItemTb> baseDto) throws Exception {
        if (baseDto.isSuccess()) {
            FsItemTb fsItemTb = baseDto.getData();
            if (fsItemTb.getStatus() == 1) {
                return createApi(FsApi.class).getMeetDocStatus(fid);
            }
        }
        return Observable.error(baseDto.toApiException());
    }

    /**
     * 编辑后会议转文字保存
     */

    public void updateMeetTranscript(UpdateMeetTransContentDto updateMeetTransContentDto, ApiCallback<BaseDto<JsonElement>> apiCallback){
        // Posts the edited transcript DTO as JSON; nothing is cached locally.
        createApi(FsApi.class).updateMeetTransContent(HttpRequestUtils.voToRequestBody(updateMeetTransContentDto))
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * 编辑后会议原始纪要保存
     */
    public void updateMeetSummary(UpdateMeetSummaryContentDto updateMeetSummaryContentDto, ApiCallback<BaseDto<JsonElement>> apiCallback) {
        // Posts the edited summary DTO as JSON and passes the raw response to the callback.
        createApi(FsApi.class).updateMeetSummaryContent(HttpRequestUtils.voToRequestBody(updateMeetSummaryContentDto))
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * 导出为Office文件
     */
    public void exportOfficeDoc(String fid, ApiCallback<BaseDto<JsonElement>> apiCallback) {
        // Requests the Office export and passes the raw JSON response through; no polling happens
        // here.
        createApi(FsApi.class).exportOffice(fid)
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * 查询用户设置值
     */
    public static void getUserSettings(String token, ApiCallback<BaseDto<DtoUserSettings>> apiCallback) {
        // An empty token skips the network and yields default settings, which are still cached by
        // cacheUserSettings like a real response.
        Observable.just(StringUtils.isEmpty(token))
                .flatMap(local -> fetchUserSettingsOrEmpty(token, local))
                .map(FsRepo::cacheUserSettings)
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    public static ObservableSource<BaseDto<DtoUserSettings>> fetchUserSettingsOrEmpty(String token, Boolean local) throws Exception {
        // The empty-token case answers with a successful, default-constructed settings object.
        if (local) return Observable.just(BaseDto.success(new DtoUserSettings()));
        return Observable.create(emitter -> fetchUserSettings(token, emitter));
    }

    /**
     * On success, the settings go to UserManager and are stored as JSON under key_user_settings;
     * the response is returned unchanged either way.
     */
    public static BaseDto<DtoUserSettings> cacheUserSettings(BaseDto<DtoUserSettings> baseDto) throws Exception {
        if (baseDto.isSuccess()) {
            DtoUserSettings userSettings = baseDto.getData();
            logDebug("getUserSettings: |dump userSettings|", userSettings.toString());
            UserManager.getInstance().setSettings(userSettings);

            PrefsStore.getDefault().putString("key_user_settings", HttpRequestUtils.toJson(userSettings), true);
        }
        return baseDto;
    }

    /**
     * Performs a blocking OkHttp GET with headers built from the token, inside Observable.create,
     * so it runs on whatever thread subscribes.
     */
    public static void fetchUserSettings(String token, ObservableEmitter emitter) throws Exception {
        Request.Builder okRequestBuilder = new Request.Builder()
                .headers(HttpRequestUtils.buildHeaders(token));
        okRequestBuilder.url(UrlBSHost.URL_HOST + "/api/fs/userSettings").get();

        Call call = HttpClient.getClient().newCall(okRequestBuilder.build());
        // execute() blocks until the response arrives; an IOException here propagates out of the
        // create lambda.
        Response response = call.execute();
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            String responseStr = responseBody.string();
            Type type = new TypeToken<BaseDto<DtoUserSettings>>() {}.getType();
            BaseDto<DtoUserSettings> baseDto = HttpRequestUtils.fromJson(responseStr, type);
            // An HTTP success whose body cannot be parsed, or whose code is not success, is
            // reported with the HTTP code and message, not the body's own message.
            if (baseDto != null && baseDto.isSuccess()) {
                BaseRepository.emitNext(emitter, baseDto);
                emitComplete(emitter);
            } else {
                BaseRepository.emitError(emitter, new ApiException(response.code(), response.message()));
            }
        } else {
            BaseRepository.emitError(emitter, new ApiException(response.code(), response.message()));
        }
    }

    /**
     * Requests one page of 20 results with the default order and folder-first setting, an empty
     * string argument and a false flag. The request is passed through withDelay with delayInMs
     * before scheduling.
     */
    public void searchCreateFiles(int page, String keyword, long delayInMs, ApiCallback<BaseDto<BaseListDto<DtoSearchItem>>> apiCallback) {
        int batchSize = 20;
        OrderCondition condition = OrderCondition.getDefault();
        withDelay(delayInMs, createApi(FsApi.class)
                .searchCreateFileList(page, batchSize, condition.getOrderBy(),
                        condition.isFolderUp(), false, "", keyword))
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * Deletes each non-empty fid from the local store and returns true. Any exception on the way,
     * including one from opening the Realm or a lookup, makes it return false, and the Realm is
     * not closed on that path.
     */
    public Boolean deleteLocalItems(String... fids) {
        try {
            Realm realm = openRealm();
            for (String fid : fids) {
                ValdeVexManager valdeVexManager = getValdeVex();
                if (StringUtils.isNotEmpty(fid)) {
                    valdeVexManager.deleteFsItem(realm, fid);
                    // A fid that starts with 0Anonymity- also removes the item whose fid starts
                    // with Anonymity-.
                    if (fid.startsWith("0Anonymity-")) {
                        FsItemTb fsItemTb = valdeVexManager.queryFsItemByFidPrefix(realm,
                                "Anonymity-");
                        valdeVexManager.deleteFsItem(realm, fsItemTb.getFid());
                    }
                }
            }
            realm.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 创建匿名在线笔记
     * @param voDoc 匿名笔记的属性
     * @param docSnapshot 匿名笔记的内容
     */
    public FsItemTb createAnonymousDoc(VoDocCreateDto voDoc, String docSnapshot, String familyDocId, boolean increaseOpsTimes) {
        // Builds a local-only document from the request. When familyDocId is given, it becomes
        // both the fid and the id key, with the item's own uid.
        Realm realm = getRealm();
        log("docCreateAnonymity|"+ familyDocId + "|" + voDoc);
        FsItemTb fsItemTb = FsItemTb.createDocDefault(voDoc, increaseOpsTimes);
        if (StringUtils.isNotEmpty(familyDocId)) {
            fsItemTb.setFid(familyDocId);
            fsItemTb.setId(fsItemTb.getUid(), familyDocId);
        }
        getValdeVex().insertOrUpdateFsItem(realm, fsItemTb);

        // A snapshot is stored as OpsInfo under the same id as the item, which links the content
        // to the document.
        if (StringUtils.isNotEmpty(docSnapshot)) {
            OpsInfoTb opsInfoTb = new OpsInfoTb();
            opsInfoTb.setId(fsItemTb.getId());
            opsInfoTb.setSnapshot(docSnapshot);
            getValdeVex().insertOrUpdateOpsInfo(realm, opsInfoTb);
        }
        log("docCreateAnonymity|"+ familyDocId + "|" + getValdeVex().findDetachedByFid(realm, fsItemTb.getFid()));
        return fsItemTb;
    }

    /**
     * 缓存指定文件的操作数据，本地没有该文件时先拉取文件信息
     */
    public void saveOpsForFid(String familyDocId, OpsInfoTb opsInfoTb) {
        // Does nothing for null ops or an empty fid. If the item is cached, the ops are saved at
        // once; otherwise the item is fetched first and the ops are saved only if that fetch
        // succeeds.
        if (opsInfoTb == null || StringUtils.isEmpty(familyDocId)) return;
        // A one-element array lets the anonymous callback replace the item found before the fetch.
        final FsItemTb[] holder = new FsItemTb[1];
        Realm realm = getRealm();
        ValdeVexManager daoManager = getValdeVex();
        holder[0] = daoManager.findDetachedByFid(realm, familyDocId);
        // A row that is present but no longer valid is treated the same as a missing one.
        if (holder[0] == null || !holder[0].isValid()) {
            ApiCallback<BaseDto<FsItemTb>> apiCallback = new ApiCallback<BaseDto<FsItemTb>>() {

                @Override
                public boolean onError(ApiException e) {
                    // Returning true from onError marks the error as handled, and the ops are
                    // dropped when the fetch fails.
                    return true;
                }

                @Override
                public void onNext(BaseDto<FsItemTb> baseDto) {
                    if (baseDto.isSuccess()) {
                        // refreshFsItem stores the fetched item before onNext, so this lookup
                        // finds it unless a local copy already existed.
                        holder[0] = daoManager.findDetachedByFid(realm, familyDocId);
                        saveOpsInfo(FsRepo.this, holder[0], opsInfoTb);
                    }
                }
            };
            refreshFsItem(familyDocId, apiCallback);
        } else {
            cacheContentAndOps(holder[0], opsInfoTb);
        }

    }

    /**
     * Creates and stores a document that exists only on the device. Shorthand and note types also
     * get a starter snapshot so the editor opens with content.
     */
    public FsItemTb createOfflineDoc(VoDocCreateDto vo) {
        Realm realm = getRealm();
        log("docCreateOffline|"+ vo);
        FsItemTb fsItemTb = FsItemTb.createDocOffline(vo);
        getValdeVex().insertOrUpdateFsItem(realm, fsItemTb);

        // 手记或笔记
        String docType = fsItemTb.getDocType();
        if ("shorthand".equals(docType) ||
                "note".equals(docType)) {
            OpsInfoTb opsInfoTb = new OpsInfoTb();
            opsInfoTb.setId(fsItemTb.getId());
            // The starter content is one empty level-1 heading line followed by one empty line.
            opsInfoTb.setSnapshot("{\"ops\":[{\"insert\":\"\\n\",\"attributes\":{\"header\":1}},{\"insert\":\"\\n\"}]}");
            getValdeVex().insertOrUpdateOpsInfo(realm, opsInfoTb);
        }
        log("docCreateOffline|"+ getValdeVex().findDetachedByFid(realm, fsItemTb.getFid()));
        return fsItemTb;
    }

    /**
     * 创建办公文档
     * @param voDoc 文档属性
     */
    public void createOfficeDocument(VoDocCreateDto voDoc,
                                     ApiCallback<BaseDto<FsItemTb>> apiCallback) {
        createOfficeDoc(voDoc, apiCallback);
    }

    /**
     * Posts the Office document request and stores the created item with the caller's topicType,
     * as createFileDoc does.
     */
    public final void createOfficeDoc(VoDocCreateDto vo, ApiCallback<BaseDto<FsItemTb>> apiCallback) {
        createApi(FsApi.class).createFileOffice(HttpRequestUtils.voToRequestBody(vo))
                .flatMap(baseData -> mapOfficeDocResult(vo, baseData))
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    private ObservableSource<BaseDto<FsItemTb>> mapOfficeDocResult(VoDocCreateDto vo, BaseDto<JsonElement> baseData) throws Exception {
        return saveDocCreateResult(baseData, vo.topicType);
    }

    /**
     * The returned BaseDto is built from the response by BaseDto.same. On success with an object
     * body, the fid and current uid give the local id, sync properties with state 0 and the
     * topicType are added to the JSON, and the row is upserted and read back by that id. Otherwise
     * the data is null.
     */
    public final ObservableSource<BaseDto<FsItemTb>> saveDocCreateResult(BaseDto<JsonElement> baseData, Integer topicType) {
        BaseDto<FsItemTb> baseDto = BaseDto.same(baseData);
        JsonElement jsonData = baseData.getData();
        FsItemTb fsItemTb = null;
        if (baseData.isSuccess()) {
            JsonObject jsonObject = jsonData.getAsJsonObject();
            if (jsonObject != null) {
                Realm realm = openRealm();
                Long uid = UserManager.getInstance().getUid();
                // The server body must contain fid; without it, get returns null and getAsString
                // fails.
                String fid = jsonObject.get("fid").getAsString();
                String id = FsItemTb.generateId(uid, fid);
                FileUtils2.addSyncProperties(jsonObject, uid, id, 0);
                jsonObject.addProperty("topicType", topicType);
                String jsonStr = jsonObject.toString();
                getValdeVex().upsertFsItemFromJsonTx(realm, fid, jsonStr);
                fsItemTb = getValdeVex().findFsItemById(realm, id);
                // The Realm is closed only if it is still open after the write and read.
                if (!realm.isClosed()) {
                    realm.close();
                }
            }
        }
        baseDto.setData(fsItemTb);
        return Observable.just(baseDto);
    }

    public void exportMeetDocFile(String fid, int fileType, String taskKey, ApiCallback<BaseDto<DtoFsExportInfo>> apiCallback){
        // The current exportFlag value is sent with the start request, and the start response
        // drives the polling in startExportTask.
        createApi(FsApi.class).exportStart(fid, fileType, exportFlag)
                .flatMap(this::startExportTask)
                .compose(applySchedulers())
                .subscribe(toObserver(apiCallback));
    }

    /**
     * Read each time an export starts; volatile so a write from another thread is seen by the next
     * call.
     */
    public volatile boolean exportFlag = false;

    /**
     * Resets both shared counters, so starting another export on this repository while one is
     * polling changes the counts of the running one.
     */
    public final Observable<BaseDto<DtoFsExportInfo>> startExportTask(BaseDto<DtoFsExportInfo> baseDto) {
        processRetries = 0;
        queueRetries = 0;
        log("startExportTask|" + baseDto.toString());
        long startTime = System.currentTimeMillis();
        return Observable.create(emitter -> pollExportTask(baseDto, startTime, emitter));
    }

    /**
     * Counts status-2 responses in the current export; reaching 35, or being set to 35 by an
     * ending branch, stops the repeat.
     */
    public int processRetries = 0;
    /**
     * Counts status-1 responses since the last status 2; reaching 20 stops the repeat.
     */
    public int queueRetries = 0;

    /**
     * Export status 1 and 2 mean the job is still running and must be checked again; status 3 is
     * the result and status 4 a failure, first or checked; any other first status leaves the
     * emitter untouched. Each further check waits 1 second. Checking stops at 35 status-2 results
     * or 20 consecutive status-1 results.
     */
    private void pollExportTask(BaseDto<DtoFsExportInfo> baseDto, long startTime, ObservableEmitter emitter) throws Exception {
        if (baseDto.isSuccess()) {
            DtoFsExportInfo dtoFsExportInfo = baseDto.getData();
            int status = dtoFsExportInfo.status;
            if (status == 1 || status == 2) {
                // repeatUntil subscribes to the result request again each time one request
                // completes and the stop condition is false.
                createApi(FsApi.class).exportResultV2(dtoFsExportInfo.fid, dtoFsExportInfo.exportRequestId)
                        .repeatUntil(() -> {
                            // The condition runs between requests, so this one-second block is the
                            // gap between checks.
                            SystemClock.sleep(1000L);
                            int maxProcess = 35, maxQueue = 20;
                            return processRetries >= maxProcess || queueRetries >= maxQueue;
                        })
                        .subscribe(toObserver(new ApiCallback<BaseDto<DtoFsExportInfo>>() {

                            @Override
                            public boolean onError(ApiException e) {
                                // Sets the process counter to its limit, as every other ending
                                // branch does, and passes the error on.
                                processRetries = 35;
                                emitError(emitter, e);
                                return true;
                            }

                            @Override
                            public void onComplete() {
                                log("onComplete", "export task cost:" + (System.currentTimeMillis() - startTime) + "ms");
                                emitComplete(emitter);
                            }

                            @Override
                            public void onNext(BaseDto<DtoFsExportInfo> baseDto) {
                                log("onNext: time: process:" + processRetries + " queue:" + queueRetries + " result:" + baseDto.toString());
                                if (baseDto.isSuccess()) {
                                    DtoFsExportInfo dtoFsExportInfo = baseDto.getData();
                                    int status = dtoFsExportInfo.status;
                                    if (status == 1) {
                                        // For example, statuses 1,1,2,1 leave queueRetries at 1,
                                        // because the 2 resets the count. Twenty 1s in a row raise
                                        // queue error 1048595.
                                        if (++queueRetries == 20) {
                                            emitError(emitter,
                                                    new ApiException(1048595,
                                                            "服务端队列异常，请稍后重试"));
                                        }
                                    } else if (status == 2) {
                                        // 只计算排队的连续次数
                                        if (queueRetries > 0) {
                                            queueRetries = 0;
                                        }
                                        // Status-2 responses add up across the whole export; the
                                        // 35th raises timeout 9997.
                                        if (++processRetries == 35) {
                                            emitError(emitter,
                                                    new ApiException(9997, "导出超时"));
                                        }
                                    } else if (status == 3) {
                                        // Setting the counter to 35 makes the next stop check
                                        // true, so no more requests are sent after the result.
                                        processRetries = 35;
                                        emitNext(emitter, baseDto);
                                        emitComplete(emitter);
                                    } else if (status == 4) {
                                        // A failed export ends the checks and is reported.
                                        processRetries = 35;
                                        emitError(emitter, new ApiException(baseDto.getCode(), "导出失败"));
                                    }
                                } else {
                                    // An unsuccessful poll response fails the export with its own
                                    // code and stops the checks.
                                    processRetries = 35;
                                    emitError(emitter, new ApiException(baseDto.getCode(), "导出失败"));
                                }
                            }
                        }));
            } else if (status == 3) {
                // An export that is already finished in the start response is returned at once,
                // with no polling.
                emitNext(emitter, baseDto);
                emitComplete(emitter);
            } else if (status == 4) {
                emitError(emitter, new ApiException(baseDto.getCode(), "导出失败"));
            }
        } else {
            emitError(emitter, new ApiException(baseDto.getCode(), baseDto.getMessage()));
        }
    }

    /**
     * Static entry point used by the anonymous callback in saveOpsForFid to reach the instance
     * method.
     */
    public static void saveOpsInfo(FsRepo fsRepo, FsItemTb fsItemTb, OpsInfoTb opsInfoTb) {
        fsRepo.cacheContentAndOps(fsItemTb, opsInfoTb);
    }

    /**
     * Links the ops to the item's id and always stores them. If the item is not already in sync
     * state 1 or 2 and has pending ops other than an empty array, or an in-flight op other than
     * null, it is marked state 2 and saved first. A null item stores nothing.
     */
    public final void cacheContentAndOps(FsItemTb fsItemTb, OpsInfoTb opsInfoTb) {
        if (fsItemTb == null) return;
        opsInfoTb.setId(fsItemTb.getId());
        log("cacheContentAndOps", "saveOfflineData OpsInfo: "+opsInfoTb, "fsItem:" + fsItemTb.toString());
        Realm realm = getRealm();
        ValdeVexManager valdeVexManager = getValdeVex();
        String pendingOps = opsInfoTb.getPendingOps();
        String inflightOp = opsInfoTb.getInflightOp();
        int syncState = fsItemTb.getSyncState();
        // States 1 and 2 are left as they are, so an item already in either state is not rewritten
        // here.
        if (syncState != 1 &&
                syncState != 2) {
            if ((StringUtils.isNotEmpty(pendingOps) && !"[]".equals(pendingOps))
                    || (StringUtils.isNotEmpty(inflightOp) && !"null".equals(inflightOp))) {
                fsItemTb.setSyncState(2);
                valdeVexManager.insertOrUpdateFsItem(realm, fsItemTb);
            }
        }

        valdeVexManager.insertOrUpdateOpsInfo(realm, opsInfoTb);
    }

    /**
     * Joins all arguments with Arrays.toString; for example, ("a", 1) logs [a, 1] under the FsRepo
     * tag.
     */
    public static void logDebug(Object... args) {
        Logger2.debug("FsRepo", Arrays.toString(args));
    }
}
