/*
 * Repository for the app's files and folders that sends file requests to the server and mirrors
 * the results in the local database through ValdeVexManager. Most request methods build a call
 * from FsApiService or SheetApiService, may run a lambda that writes the returned item locally,
 * and then hand the BaseDto to the caller's BaseRepoCallback through defaultHttpObserver. Created
 * or fetched items are stored by adding the current uid and an id from FsItemTb.generateId to the
 * server JSON and then reading the row back by that id. Export polls the server while counting in
 * the instance field loopCount, which each export start resets, and import re-queries its result
 * by requestId until a final status arrives. The offline and anonymous methods write the database
 * directly, and saveContentOrOps and saveOfflineData keep each item's OpsInfoTb and sync state in
 * step.
 */
package com.iflytek.sparkdoc.viewmodels.repos;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreate;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoFolderCreate;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoUpdateName;
import app.util.JsonUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.core.constants.pojo.DtoSearchItem;
import com.iflytek.sparkdoc.core.database.dao.ValdeVexManager;
import com.iflytek.sparkdoc.core.database.realm.RealmManager;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.exception.ExceptionEngine;
import com.iflytek.sparkdoc.core.network.ProgressRepoListener;
import com.iflytek.sparkdoc.core.network.ProgressRequestBody;
import com.iflytek.sparkdoc.core.network.RetrofitUtil;
import com.iflytek.sparkdoc.core.network.base.BaseHttpObserver;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.DtoFsExportInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoProcess;
import com.iflytek.sparkdoc.core.network.dto.DtoResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.FileUtils;
import com.iflytek.sparkdoc.utils.HttpUtil;
import com.iflytek.sparkdoc.viewmodels.http.FsApiService;
import com.iflytek.sparkdoc.viewmodels.http.SheetApiService;
import com.iflytek.sparkdoc.viewmodels.http.requests.VoDocCreateExt;

import f3.g_2;
import f3.j_2;

import io.realm.x_2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import k3.e_2;

import org.json.JSONException;
import org.json.JSONObject;

import u3.a_2;

import w4.a0_2;
import w4.b0_2;
import w4.c0_2;
import w4.f_2;
import w4.v_2;
import w4.w_2;

/**
 * Request methods rely on createHttpRequest, applySchedulers, defaultHttpObserver, getRealm,
 * getRealmNeedClose and getValdeVexManager from BaseRepository.
 */
public class FsRepo extends BaseRepository {

    /**
     * Fetches item info through fsFileInfo2 and hands the typed BaseDto to the callback unchanged,
     * with no local database write.
     */
    public void fsFile2(String fid, BaseRepoCallback<BaseDto<FsItemTb>> callback) {
        getFsItemByFid(fid)
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }

    private static g_2<BaseDto<FsItemTb>> getFsItemByFid(String fid) {
        return createHttpRequest(FsApiService.class).fsFileInfo2(fid);
    }


    /**
     * Passes the raw getFileInfo JSON for fid straight to the callback; nothing is stored locally.
     */
    public void getOfficeEditInfo(String fid, BaseRepoCallback<BaseDto<JsonElement>> callback) {
        createHttpRequest(FsApiService.class)
                .getFileInfo(fid)
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }


    public void fsCollect(String fid, boolean flag, BaseRepoCallback<BaseDto<JsonElement>> callback) {
        // The flag picks the request: true posts {"fid": fid} as JSON to fsCollect, false sends
        // fid to fsUnCollect. The same flag later decides the local update.
        g_2.v(flag)
                .o(aBoolean -> {
                    if (aBoolean) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("fid", fid);
                        return createHttpRequest(FsApiService.class).fsCollect(HttpUtil.convertMap2Json(params));
                    } else {
                        return createHttpRequest(FsApiService.class).fsUnCollect(fid);
                    }
                })
                .i(e -> logDebug("error", e.getMessage()))
                .k(jsonElementBaseDto -> SystemClock.sleep(300))
                .k(jsonElementBaseDto -> {
                    // The local row changes only for code 0, and a fid with no local row is
                    // skipped. A failed response leaves the database as it was.
                    if (jsonElementBaseDto.getCode() == 0) {
                        x_2 realm = getRealm();
                        FsItemTb tempFsItem = getValdeVexManager().findFsItemByFid(realm, fid);
                        if (tempFsItem != null) {
                            tempFsItem.setCollection(flag);
                            // Uncollecting an item whose isFree() is true deletes its local row
                            // rather than saving collection=false. For example, flag=false with a
                            // free item removes the row, while flag=true with the same item is
                            // saved with collection set.
                            if (!flag && tempFsItem.isFree()) {
                                getValdeVexManager().deleteFs(realm, fid);
                            } else {
                                getValdeVexManager().insertOrUpdateFsItem(realm, tempFsItem);
                            }
                        }
                        realm.close();
                    }
                })
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }


    public void docCreate(VoDocCreate vo, BaseRepoCallback<BaseDto<FsItemTb>> callback) {
        _docCreate(vo, callback);
    }

    /**
     * 创建在线的(word、excel等)
     */
    private void _docCreate(VoDocCreate vo, BaseRepoCallback<BaseDto<FsItemTb>> callback) {
        // Copies each field of vo into the extended request and sets sourceType to 2, which
        // docCreateOffice does not send.
        VoDocCreateExt voExt = new VoDocCreateExt();
        voExt.parentFid = vo.parentFid;
        voExt.docType = vo.docType;
        voExt.suffix = vo.suffix;
        voExt.spaceType = vo.spaceType;
        voExt.name = vo.name;
        voExt.ops = vo.ops;
        voExt.sourceType = 2;

        // The create response goes through processCreate, so the callback receives the stored
        // FsItemTb rather than the raw JSON.
        createHttpRequest(FsApiService.class)
                .createFileDoc(HttpUtil.convertVo2Json(voExt))
                .o(dto -> processCreate(dto))
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }

    public void docCreateOffice(VoDocCreate vo, BaseRepoCallback<BaseDto<FsItemTb>> callback) {
        _docCreateOffice(vo, callback);
    }

    /**
     * 创建office文件
     */
    private void _docCreateOffice(VoDocCreate vo, BaseRepoCallback<BaseDto<FsItemTb>> callback) {
        // Sends vo as JSON without the extra sourceType field and stores the result through the
        // same processCreate path.
        createHttpRequest(FsApiService.class)
                .createFileOffice(HttpUtil.convertVo2Json(vo))
                .o(dto -> processCreate(dto))
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }

    public void folderCreate(VoFolderCreate vo, BaseRepoCallback<BaseDto<FsItemTb>> callback) {
        // Creates a folder, stores the returned item locally and gives the callback a BaseDto
        // whose data is the stored FsItemTb.
        createHttpRequest(FsApiService.class)
                .createFolder(HttpUtil.convertVo2Json(vo))
                .w(dto -> {
                    // dtoItem is built from dto through BaseDto.same; its data stays unset when
                    // the code is not 0, so the callback then gets no item.
                    BaseDto<FsItemTb> dtoItem = BaseDto.same(dto);
                    if (dto.getCode() == 0) {
                        x_2 realm = getRealmNeedClose();

                        // The server JSON is extended with the current uid and an id made from uid
                        // and fid before it is written, so the row's key belongs to the signed-in
                        // user.
                        Long uid = UserManager.get().getCurUid();
                        JsonObject itemJson = dto.getData().getAsJsonObject();
                        String fid = itemJson.get("fid").getAsString();
                        String id = FsItemTb.generateId(uid, fid);
                        FileUtils.composeFsJsonObject(itemJson, uid, id, 0);
                        String json = itemJson.toString();
                        getValdeVexManager().insertOrUpdateFsItemByJsonInTransaction(realm, fid, json);
                        // Reads the row back by the generated id so the caller receives the
                        // database copy after the write.
                        FsItemTb fsItemTb = getValdeVexManager().findFsItemById(realm, id);
                        dtoItem.setData(fsItemTb);
                        realm.close();
                    }
                    return dtoItem;
                })
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }

    /**
     * Shared by both document create paths. With code 0 and object data, the item is written and
     * read back by id; in every other case dtoItem carries null data.
     */
    private j_2<BaseDto<FsItemTb>> processCreate(BaseDto<JsonElement> dto) {
        BaseDto<FsItemTb> dtoItem = BaseDto.same(dto);
        JsonElement data = dto.getData();
        FsItemTb fsItemTb = null;
        if (dto.getCode() == 0) {
            // getAsJsonObject throws when the data is not a JSON object, so a code 0 reply with
            // other data fails the whole chain rather than reaching the null check below.
            JsonObject itemJson = data.getAsJsonObject();
            if (itemJson != null) {
                x_2 realm = getRealmNeedClose();

                Long uid = UserManager.get().getCurUid();
                String fid = itemJson.get("fid").getAsString();
                String id = FsItemTb.generateId(uid, fid);
                FileUtils.composeFsJsonObject(itemJson, uid, id, 0);
                String json = itemJson.toString();
                getValdeVexManager().insertOrUpdateFsItemByJsonInTransaction(realm, fid, json);
                fsItemTb = getValdeVexManager().findFsItemById(realm, id);
                realm.close();
            }
        }
        dtoItem.setData(fsItemTb);
        return g_2.v(dtoItem);
    }

    @SuppressLint("CheckResult")
    public void fsRemove(String[] fids, BaseRepoCallback callback) {
        // For anonymous users the server is skipped and a code 0 BaseDto stands in for the reply,
        // so the local deletion below still runs.
        g_2.v(UserManager.get().isAnonymity())
                .o(aBoolean -> {
                    if (aBoolean) {
                        // Nothing to do
                        return g_2.v(BaseDto.create(0));
                    } else {
                        // The JSON body sent to deleteFile is built from the fids array by
                        // o1.j_2.f.
                        b0_2 requestBody = HttpUtil.createRequestBody(o1.j_2.f(fids));
                        return createHttpRequest(FsApiService.class).deleteFile(requestBody);
                    }
                })
                .k(result -> {
                    // On code 0 every fid in the array is deleted locally, using one handle from
                    // getRealmNeedClose that is closed after the loop.
                    if (result.getCode() == 0) {
                        x_2 realm = getRealmNeedClose();
                        for (String fid : fids) {
                            getValdeVexManager().deleteFs(realm, fid);
                        }
                        realm.close();
                    }
                })
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }

    public void fsUpdateName(VoUpdateName vo, BaseRepoCallback<BaseDto<JsonElement>> callback) {
        // Like fsRemove, anonymous users skip the server and get a code 0 result, so the rename
        // still happens locally.
        g_2.v(UserManager.get().isAnonymity())
                .o(aBoolean -> {
                    if (aBoolean) {
                        // Nothing to do
                        return g_2.v(BaseDto.create(0));
                    } else {
                        return createHttpRequest(FsApiService.class).updateFileName(HttpUtil.convertVo2Json(vo));
                    }
                })
                .k(result -> {
                    // On success the local row takes vo.name and the current time as its modify
                    // time, so the local row matches the rename without fetching the item again.
                    if (result.getCode() == 0) {
                        x_2 realm = getRealm();
                        FsItemTb fsItem = getValdeVexManager().findFsItemByFid(realm, vo.fid);
                        fsItem.setName(vo.name);
                        fsItem.setModifyTime(System.currentTimeMillis());
                        getValdeVexManager().insertOrUpdateFsItem(realm, fsItem);
                    }
                })
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }


    /**
     * Returns the sheet content for resourceId from SheetApiService without storing it.
     */
    public void getSheetContent(String resourceId, BaseRepoCallback<BaseDto<JsonElement>> callback) {
        createHttpRequest(SheetApiService.class)
                .getSheetContent(resourceId)
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }


    /**
     * Builds a default document for an anonymous user and writes it locally with no server call. A
     * non-empty resourceId replaces the generated fid, and a non-empty ops string becomes the
     * item's initial snapshot.
     */
    public FsItemTb docCreateAnonymity(VoDocCreate vo, String ops, String resourceId) {
        x_2 realm = getRealm();

        logDebug("docCreateAnonymity|" + resourceId + "|" + vo);
        FsItemTb fsItem = FsItemTb.createDocAnonymityDefault(vo);
        if (StringUtils.isNotEmpty(resourceId)) {
            fsItem.setFid(resourceId);
        }
        getValdeVexManager().insertOrUpdateFsItem(realm, fsItem);
        // The OpsInfoTb shares the item's id, which is how saveContentOrOps and saveOfflineData
        // find it later.
        if (StringUtils.isNotEmpty(ops)) {
            OpsInfoTb opsInfo = new OpsInfoTb();
            opsInfo.setId(fsItem.getId());
            opsInfo.setSnapshot(ops);
            getValdeVexManager().insertOrUpdateOpsInfo(realm, opsInfo);
        }

        // The read-back is only logged; the method returns the in-memory fsItem it built, not
        // tempItem1.
        FsItemTb tempItem1 = getValdeVexManager().findFsItemByFid(realm, fsItem.getFid());
        logDebug("docCreateAnonymity|" + resourceId + "|" + tempItem1);

        return fsItem;
    }

    /**
     * Creates an offline document locally from vo, with no server call, and returns the in-memory
     * item.
     */
    public FsItemTb docCreateOffline(VoDocCreate vo) {
        x_2 realm = getRealm();
        logDebug("docCreateOffline|" + vo);

        FsItemTb fsItem = FsItemTb.createDocOffline(vo);
        getValdeVexManager().insertOrUpdateFsItem(realm, fsItem);

        String docType = fsItem.getDocType();
        // Only shorthand and note types get an initial snapshot: a single ops entry that inserts
        // one newline. Other types get no OpsInfoTb here.
        if ("shorthand".equals(docType) || "note".equals(docType)) {
            OpsInfoTb opsInfo = new OpsInfoTb();
            opsInfo.setId(fsItem.getId());
            opsInfo.setSnapshot("{\"ops\":[{\"insert\":\"\\n\"}]}");
            getValdeVexManager().insertOrUpdateOpsInfo(realm, opsInfo);
        }

        FsItemTb tempItem1 = getValdeVexManager().findFsItemByFid(realm, fsItem.getFid());
        logDebug("docCreateOffline|" + tempItem1);
        return fsItem;
    }

    /**
     * Uploads the file at filePath to url as the raw request body and reports progress to
     * progressRepoListener. The method returns at once; its LiveData is filled later from the
     * response callback, which can run on another thread, hence postValue.
     */
    public LiveData<BaseDto<Object>> getOfficeUploadImage(
            String filePath, String url, final ProgressRepoListener<BaseDto<JSONObject>> progressRepoListener) {
        MutableLiveData<BaseDto<Object>> liveData = new MutableLiveData<>();
        final File file = new File(filePath);
        g_2.<BaseDto<JSONObject>>d(emitter -> {
            // The body is the whole file sent as application/octet-stream; ProgressRequestBody
            // wraps it so the listener sees bytes as they are written.
            b0_2 requestBody = b0_2.create(v_2.f("application/octet-stream"), file);

            // progressRequestBody wraps the original RequestBody;
            // a ProgressRepoListener is passed in to monitor the upload progress
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, progressRepoListener);
            a0_2 request = new a0_2.a_2()
                    .l(url)
                    .h(progressRequestBody)
                    .b();

            // client timeouts in seconds
            w4.x_2 client = new w4.x_2.a_2()
                    .d(100, TimeUnit.SECONDS)
                    .J(150, TimeUnit.SECONDS)
                    .H(150, TimeUnit.SECONDS)
                    .c();
            // onFailure reports only to the emitter, through ExceptionEngine.handleException, so
            // the returned LiveData gets no value on that path.
            client.a(request).z(new f_2() {
                @Override
                public void onFailure(w4.e_2 call, IOException e) {
                    onEmitterError(emitter, ExceptionEngine.handleException(e));
                }

                @Override
                public void onResponse(w4.e_2 call, c0_2 response) {
                    // Successful HTTP responses emit the parsed body; other responses emit the
                    // HTTP code and message with no data.
                    if (response.L()) {
                        try {
                            String string = response.n().string();
                            // A body that is not valid JSON only prints the stack trace and leaves
                            // jsonObject null, so the result still carries the response's two
                            // status values with null data instead of failing.
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(string);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The same result goes to both outputs: LiveData observers get it, and
                            // the emitter feeds the BaseHttpObserver built on
                            // progressRepoListener.
                            liveData.postValue(BaseDto.create(response.q(), response.M(), jsonObject));
                            onEmitterNext(emitter, BaseDto.create(response.q(), response.M(), jsonObject));
                            onEmitterComplete(emitter);
                        } catch (IOException e) {
                            e.printStackTrace();
                            onEmitterError(emitter, ExceptionEngine.handleException(e));
                        }
                    } else {
                        liveData.postValue(BaseDto.create(response.q(), response.M(), (Object) null));
                        onEmitterNext(emitter, BaseDto.create(response.q(), response.M(), (JSONObject) null));
                        onEmitterComplete(emitter);
                    }
                }
            });
        })
                .c(applySchedulers())
                .a(new BaseHttpObserver<JSONObject>(progressRepoListener));

        return liveData;
    }

    /**
     * Writes content into the OpsInfoTb of the item with this fid, as ops when isOps is true and
     * as the snapshot otherwise. The item must already exist locally, because its id keys the
     * OpsInfoTb.
     */
    public void saveContentOrOps(String fid, String content, boolean isOps) {
        x_2 realm = getRealm();
        logDebug("saveContentOrOps -> " + "thread: " + Thread.currentThread().getName() + ", realm: " + realm.P().toString());
        ValdeVexManager daoManager = getValdeVexManager();

        FsItemTb fsItem = daoManager.findFsItemByFid(realm, fid);
        OpsInfoTb opsInfo = daoManager.findOpsInfoById(realm, fsItem.getId());
        // An item with no OpsInfoTb yet gets a new one keyed by the item's id, so the first save
        // creates the row.
        if (opsInfo == null) {
            opsInfo = new OpsInfoTb();
            opsInfo.setId(fsItem.getId());
        }
        if (isOps) {
            opsInfo.setOps(content);
            // Saving ops moves syncState to 2 unless it is 1. For example, 0 becomes 2, 2 stays 2,
            // and 1 stays 1. Saving a snapshot never changes syncState.
            if (fsItem.getSyncState() != 1) {
                fsItem.setSyncState(2);
            }
        } else {
            opsInfo.setSnapshot(content);
        }

        // Both rows are written on every call, so fsItem is saved again even when its syncState
        // did not change.
        daoManager.insertOrUpdateOpsInfo(realm, opsInfo);
        daoManager.insertOrUpdateFsItem(realm, fsItem);
    }

    /**
     * Stores OpsInfoTb for the item whose fid is resourceId, attaching it by the item's id and
     * marking the item 2 when work is still pending.
     */
    public void saveOfflineData(String resourceId, OpsInfoTb opsInfo) {
        // A null opsInfo, an empty resourceId or an unknown fid returns without writing anything.
        if (opsInfo == null || StringUtils.isEmpty(resourceId)) {
            return;
        }
        x_2 realm = getRealm();

        ValdeVexManager daoManager = getValdeVexManager();
        FsItemTb fsItem = daoManager.findFsItemByFid(realm, resourceId);
        if (fsItem == null) {
            return;
        }
        opsInfo.setId(fsItem.getId());
        // The literal strings "null" and "[]" are turned into real nulls so the pending check
        // below does not count them as work.
        if ("null".equals(opsInfo.getInflightOp()))
            opsInfo.setInflightOp(null);

        if ("[]".equals(opsInfo.getPendingOps()))
            opsInfo.setPendingOps(null);

        logDebug("saveOfflineData OpsInfo: " + opsInfo);

        // For example, state 0 with pendingOps "[]" and inflightOp "null" ends with both null and
        // stays 0, while state 0 with a non-empty pending list becomes 2.
        int syncState = fsItem.getSyncState();

        // items already in state 1 or 2 keep their state; others become 2 when ops are pending or in flight
        if (syncState != 1 && syncState != 2) {
            if (opsInfo.getPendingOps() != null || opsInfo.getInflightOp() != null) {
                fsItem.setSyncState(2);
                daoManager.insertOrUpdateFsItem(realm, fsItem);
            }
        }
        // opsInfo is written even when the item's state is left unchanged.
        daoManager.insertOrUpdateOpsInfo(realm, opsInfo);
    }


    private static final int QUERY_EXPORT_RESULT = 100;

    public static final String UID_DEFAULT1 = "Anonymity-1";
    public static final String UID_DEFAULT2 = "Anonymity-2";

    // 导出类型
    public static final int EXPORT_TYPE_DOCX = 1;
    /**
     * Export type codes accepted by exportStart; fsExportStartObservable passes its exportType
     * through unchanged.
     */
    public static final int EXPORT_TYPE_PDF = 2;
    public static final int EXPORT_TYPE_EXCEL = 3;
    public static final int EXPORT_TYPE_CSV = 4;
    // 最大重试次数
    public static final int MAX_EXPORT_LOOP_COUNT = 35;
    /**
     * Status codes read from DtoFsExportInfo.status, both in the first exportStart reply and in
     * each exportResult poll.
     */
    public static final int EXPORT_IN_QUEUE = 1;
    public static final int EXPORT_PROCESSING = 2;
    public static final int EXPORT_SUCCESS = 3;
    public static final int EXPORT_FAIL = 4;

    /**
     * Poll counter shared by startExportTask and its poll observer. It is reset when each export
     * starts, so exports that overlap on one FsRepo share the count.
     */
    public int loopCount = 0;
    /**
     * Sent as the third exportStart argument; the shown code only ever initialises it to false.
     */
    private volatile boolean withAnnotation = false;


    /**
     * Starts an export and sends the reply through startExportTask, so the callback gets the final
     * export result rather than the first acknowledgement.
     */
    public void fsExportStartObservable(String fid, int exportType, String requestId, BaseRepoCallback<BaseDto<DtoFsExportInfo>> callback) {
        // requestId暂时无用
        createHttpRequest(FsApiService.class)
                .exportStart(fid, exportType, withAnnotation)
                .o(dto -> startExportTask(dto))
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }

    /**
     * Runs the paged search through RetrofitUtil.getApiService and returns the result list to the
     * callback without storing it.
     */
    public void search(String key, int page, int count, BaseRepoCallback<BaseDto<List<DtoSearchItem>>> callback) {
        RetrofitUtil.getApiService(FsApiService.class)
                .search(key, page, count)
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }

    /**
     * Static access to the raw file info request, for callers that do not hold an FsRepo.
     */
    public static g_2<BaseDto<JsonElement>> getFsFileObservable(String fid) {
        return createHttpRequest(FsApiService.class).fsFileInfo(fid);
    }

    /**
     * On code 0 it stores the file JSON under the current uid and its generated id, using
     * RealmManager and ValdeVexManager.get() directly because the method is static. Other codes
     * are ignored.
     */
    private static void processFsFile(BaseDto<JsonElement> fsFileDto, String fid) {
        if (fsFileDto.getCode() == 0) {
            x_2 realm = RealmManager.get().getRealm();
            JsonElement data = fsFileDto.getData();
            JsonObject jsonObject = JsonUtils.toJsonObject(data);
            Long uid = UserManager.get().getCurUid();
            String id = FsItemTb.generateId(uid, fid);
            FileUtils.composeFsJsonObject(jsonObject, uid, id, 0);
            String json = jsonObject.toString();
            ValdeVexManager.get().insertOrUpdateFsItemByJsonInTransaction(realm, fid, json);
            realm.close();
        }
    }

    // 获取导出结果
    private g_2<BaseDto<DtoFsExportInfo>> startExportTask(BaseDto<DtoFsExportInfo> dto) {
        // Resets the shared counter before polling, and startTime1 is taken here so the cost
        // logged on completion includes the time before polling begins.
        loopCount = 0;
        logDebug("startExportTask|" + dto.toString());

        long startTime1 = System.currentTimeMillis();

        return g_2.d(emitter -> {
            // A failed start reply, or a start status that is neither in queue nor processing, is
            // passed on unchanged as the only result.
            if (dto.getCode() == 0) {
                DtoFsExportInfo dtoItem = dto.getData();
                int status = dtoItem.status;
                if (status == EXPORT_IN_QUEUE || status == EXPORT_PROCESSING) {
                    createHttpRequest(FsApiService.class)
                            .exportResult(dtoItem.fid, dtoItem.exportRequestId)
                            .A(() -> {
                                // Sleeps 1000 ms on each check and returns true once loopCount
                                // reaches 35. Setting loopCount to MAX_EXPORT_LOOP_COUNT elsewhere
                                // is what makes this check return true and stop polling.
                                SystemClock.sleep(1000);
                                return loopCount >= MAX_EXPORT_LOOP_COUNT;
                            })
                            .a(new a_2<BaseDto<DtoFsExportInfo>>() {
                                @Override
                                public void onError(Throwable e) {
                                    // Setting the counter to the maximum makes the check above
                                    // return true before the error goes to the emitter.
                                    loopCount = MAX_EXPORT_LOOP_COUNT;
                                    onEmitterError(emitter, e);
                                }

                                @Override
                                public void onComplete() {
                                    long endTime1 = System.currentTimeMillis();
                                    logDebug("export task cost:" + (endTime1 - startTime1) + "ms");
                                }

                                @Override
                                public void onNext(BaseDto<DtoFsExportInfo> responseBody) {
                                    logDebug("onNext: time:" + loopCount + " " + responseBody.toString());
                                    if (responseBody.getCode() == 0) {
                                        DtoFsExportInfo dtoInfo = responseBody.getData();

                                        int nextStatus = dtoInfo.status;
                                        // Only PROCESSING replies are counted. After the 35th,
                                        // loopCount is 35, the last reply is passed on as the
                                        // result and the check above returns true. An IN_QUEUE
                                        // reply neither counts nor emits.
                                        if (nextStatus == EXPORT_PROCESSING) {
                                            loopCount++;
                                            if (loopCount >= MAX_EXPORT_LOOP_COUNT) {
                                                onEmitterNext(emitter, responseBody);
                                                onEmitterComplete(emitter);
                                            }
                                        } else if (nextStatus == EXPORT_SUCCESS || nextStatus == EXPORT_FAIL) {
                                            // Success or failure ends polling and emits the
                                            // response carrying the final status.
                                            loopCount = MAX_EXPORT_LOOP_COUNT;
                                            onEmitterNext(emitter, responseBody);
                                            onEmitterComplete(emitter);
                                        }
                                    } else {
                                        // A poll reply with a non-zero code ends polling and is
                                        // passed on as the result, so the callback sees the
                                        // server's error code.
                                        loopCount = MAX_EXPORT_LOOP_COUNT;
                                        onEmitterNext(emitter, responseBody);
                                        onEmitterComplete(emitter);
                                    }
                                }
                            });
                } else {
                    onEmitterNext(emitter, dto);
                    onEmitterComplete(emitter);
                }
            } else {
                onEmitterNext(emitter, dto);
                onEmitterComplete(emitter);
            }
        });
    }

    public void fsExportOfficeObservable(String fid, BaseRepoCallback<BaseDto<JsonElement>> callback) {
        createHttpRequest(FsApiService.class)
                .exportOffice(fid)
                .c(applySchedulers())
                .a(defaultHttpObserver(callback));
    }

    /**
     * Uploads a file as a multipart form with parts file, parentFid and appUserId, then queries
     * the import result until a final status arrives.
     */
    public void importStart(String parentFid, File file, BaseRepoCallback<BaseDto<DtoResult>> callback) {
        b0_2 requestFile = b0_2.create(v_2.f("multipart/form-data"), file);
        w_2 body = new w_2.a_2()
                .b("file", file.getName(), requestFile)
                .a("parentFid", parentFid)
                .a("appUserId", UserManager.get().getCurAppUserId())
                .e();

        // A non-zero code from importStart is turned into an ApiException with the reply's message
        // and code, so the import result is never queried in that case.
        createHttpRequest(FsApiService.class).importStart(body)
                .o((BaseDto<DtoProcess> dtoProcessBaseDto) -> {
                    if (dtoProcessBaseDto.getCode() == 0) {
                        return getTimerImportResultObservable(dtoProcessBaseDto.getData().getRequestId());
                    }
                    ApiException exception = new ApiException(dtoProcessBaseDto.getMessage(), dtoProcessBaseDto.getCode());
                    return g_2.m(exception);
                })
                .c(applySchedulers())
                .k(getFsItemConsumer())
                .a(new BaseHttpObserver<DtoResult>(callback) {
                    // After the base error handling, the subscription kept in mDisposable is
                    // released if it is still active, so no further import results are delivered.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (mDisposable != null && !mDisposable.a()) {
                            mDisposable.b();
                        }
                    }

                    @Override
                    public void onNext(BaseDto<DtoResult> result) {
                        // Results with statuses other than 3 and 4 are dropped here without
                        // reaching onResult; only a final status, or a non-zero code, reaches the
                        // callback.
                        if (result.getCode() == 0) {
                            DtoResult data = result.getData();
                            int status = data.getProcess().getStatus();
                            if (status == 3 || status == 4) {
                                // 成功或失败
                                onResult(result);
                                // onComplete is called only when mDisposable exists and is still
                                // active, so a later final result does not complete the callback a
                                // second time.
                                if (mDisposable != null && !mDisposable.a()) {
                                    mDisposable.b();
                                    onComplete();
                                }
                            }
                        } else {
                            onResult(result);
                            if (mDisposable != null && !mDisposable.a()) {
                                mDisposable.b();
                                onComplete();
                            }
                        }
                    }
                });
    }

    /**
     * Stores the imported item locally when the result has code 0 and status 3; all other results
     * pass through untouched.
     */
    private e_2<BaseDto<DtoResult>> getFsItemConsumer() {
        return result -> {
            if (result.getCode() == 0) {
                DtoResult data = result.getData();
                int status = data.getProcess().getStatus();
                if (status == 3) {
                    // 成功
                    Long uid = UserManager.get().getCurUid();
                    FsItemTb itemTb = data.getFsItem();
                    logDebug("getFsItemConsumer fsItem: " + itemTb);
                    // The server item is re-keyed to the current user: syncState 0, the current
                    // uid, and an id built from uid and fid, the same key scheme used by the
                    // create paths.
                    itemTb.setSyncState(0);
                    itemTb.setUid(uid);
                    itemTb.setId(uid, itemTb.getFid());
                    getValdeVexManager().insertOrUpdateFsItem(getRealm(), itemTb);
                }
            }
        };
    }

    /**
     * Re-queries importResult for requestId on each value of aLong, starting two seconds in and
     * then every two seconds, until importStart's observer stops on a final status.
     */
    public g_2<BaseDto<DtoResult>> getTimerImportResultObservable(String requestId) {
        return g_2.t(2, 2, TimeUnit.SECONDS)
                .o(aLong -> {
                    logDebug("getTimerCopyResultObservable aLong: " + aLong);
                    return createHttpRequest(FsApiService.class).importResult(requestId);
                });
    }

}
