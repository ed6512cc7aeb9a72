/*
 * Keeps the local Realm file list in step with the server in both directions.
 * uploadOfflineFsItemList deletes locally removed items and sends each locally added or modified
 * item as a VoFsItemOffline. processOfflineData writes each server answer back into the local
 * tables. getDesktopListData waits on the shared static latch until that upload ends, then fetches
 * the desktop list. processDesktopServerLocalData writes the remote rows over the local ones and
 * frees local rows the server no longer lists. sortFsItemList turns stored items into display
 * rows, with optional date headers.
 */
package com.iflytek.sparkdoc.viewmodels.repos;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoFsItemOffline;
import app.util.JsonUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.core.constants.pojo.DesktopItem;
import com.iflytek.sparkdoc.core.database.realm.RealmManager;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.network.base.BaseHttpObserver;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.DateUtils;
import com.iflytek.sparkdoc.utils.FileUtils;
import com.iflytek.sparkdoc.utils.HttpUtil;
import com.iflytek.sparkdoc.viewmodels.http.FsListApiService;

import f3.g_2;
import f3.j_2;

import io.realm.i0_2;
import io.realm.x_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

public class FsListRepo extends BaseRepository {
    /**
     * Holds the latch from the most recent uploadOfflineFsItemList call and is replaced on each
     * call. The upload observer counts it down on failure or completion, and getDesktopListData
     * awaits it. It stays null until the first upload starts, and then no wait happens.
     */
    private static CountDownLatch _countDownLatchUploadOfflineItem = null;

    /**
     * Clears the cover flag and posts the item as JSON. Each response goes to processOfflineData
     * with the uid passed in here, so local rows are written for the user captured when the
     * request was built.
     */
    private g_2<BaseDto<JsonObject>> getBaseFsItemOfflineUploadObservable(VoFsItemOffline uploadItem, Long uid) {
        uploadItem.setCover(false);
        return createHttpRequest(FsListApiService.class)
                .uploadContentOffline(HttpUtil.convertVo2Json(uploadItem))
                .k(dto -> {
                    processOfflineData(dto, uploadItem, uid);
                });
    }

    /**
     * Runs the same upload for the current user's uid and also logs each response message and any
     * error message.
     */
    private g_2<BaseDto<JsonObject>> getFsItemOfflineUploadObservable(VoFsItemOffline uploadItem) {
        logDebug("getFsItemOfflineUploadObservable|uploadItemJson:");

        return getBaseFsItemOfflineUploadObservable(uploadItem, UserManager.get().getCurUid())
                .k(dto -> {
                    logDebug(dto.toMessage());
                })
                .i(e -> {
                    logDebug(e.getMessage());
                });
    }

    /**
     * Both getters return the same static latch, which is null until an upload has started.
     */
    public static CountDownLatch getCountDownLotch() {
        return _countDownLatchUploadOfflineItem;
    }

    public static CountDownLatch getUploadCountDownLatch() {
        return _countDownLatchUploadOfflineItem;
    }

    /**
     * An anonymous user gets a locally created dto with code 9993 and no request is sent; other
     * users fetch the list for the scope. Every dto, including that one, then goes to
     * processDesktopServerLocalData, which ignores any dto whose code is not 0.
     */
    private j_2<BaseDto<JsonElement>> getDesktopListObservable(String scope) {
        return g_2.v(UserManager.get().isAnonymity())
                .o(isAnonymous -> {
                    if (isAnonymous) {
                        return g_2.v(BaseDto.create(9993));
                    } else {
                        return createHttpRequest(FsListApiService.class)
                                .getDesktopList(scope);
                    }
                })
                .k(desktopListDto -> processDesktopServerLocalData(scope, desktopListDto));
    }

    /**
     * Does work only when the code is 0 and the data is a non-empty array. The local rows to
     * compare come from a query built with the scope and the operateTime of the last remote
     * element.
     */
    private void processDesktopServerLocalData(String scope, BaseDto<JsonElement> desktopListDto) {
        JsonArray desktopRemoteArray = JsonUtils.toJsonArray(desktopListDto.getData());
        if (desktopListDto.getCode() == 0 && desktopRemoteArray != null && desktopRemoteArray.size() != 0) {
            int desktopSize = desktopRemoteArray.size();
            // If the first or last element has no operateTime field, this line or the next one
            // throws.
            long firstOperationTime = desktopRemoteArray.get(0).getAsJsonObject().get("operateTime").getAsLong();
            long lastOperationTime = desktopRemoteArray.get(desktopSize - 1).getAsJsonObject().get("operateTime").getAsLong();
            // The local results are read from this instance again after the write loop, so it must
            // stay open until the close call below.
            x_2 realm1 = getRealmNeedClose();
            i0_2<FsItemTb> desktopLocalList = getValdeVexManager()
                    .getDesktopRealmQuery(realm1, scope, lastOperationTime)
                    .u();
            logDebug("getDesktopList|desktopLocalList size:" + desktopLocalList.size());
            logDebug("getDesktopList|desktopRemoteList size:" + desktopRemoteArray.size());
            logDebug("getDesktopList|executeTransaction");
            Long uid = UserManager.get().getCurUid();
            long start = System.currentTimeMillis();
            ArrayList<String> fidInRemote = new ArrayList<>();
            realm1.n();
            for (JsonElement desktopRemotePerFile : desktopRemoteArray) {
                JsonObject jsonFsItem = desktopRemotePerFile.getAsJsonObject();
                String fidRemote = jsonFsItem.get("fid").getAsString();
                FsItemTb localFsItem = getValdeVexManager().findFsItemByFidRealm(realm1, fidRemote);
                // Rewrites the remote JSON with the current uid and the id generated from that uid
                // and the fid before it is stored, so each stored row is keyed per user.
                FileUtils.composeFsJsonObject(jsonFsItem, uid, FsItemTb.generateId(uid, fidRemote), 0);
                // When the fid already exists locally, each syncState case from 0 to 3 writes the
                // remote JSON over the local row, so unsynced local edits to that item are lost. A
                // syncState outside 0 to 3 matches no case and leaves the row as it is.
                if (localFsItem == null) {
                    //云端有,本地无,创建
                    getValdeVexManager().insertOrUpdateFsItemByJson(realm1, fidRemote, jsonFsItem.toString());
                } else {
                    //以云端为准 以云端为准 以云端为准
                    //syncState 同步状态:0 原始；1 新增；2 修改；3 移除
                    switch (localFsItem.getSyncState()) {
                        case 0:
                            getValdeVexManager().insertOrUpdateFsItemByJson(realm1, fidRemote, jsonFsItem.toString());
                            break;
                        case 1:
                            logDebug("remote cover local add-state fs");
                            getValdeVexManager().insertOrUpdateFsItemByJson(realm1, fidRemote, jsonFsItem.toString());
                            break;
                        case 2:
                            logDebug("remote cover local update-state fs");
                            logDebug("remote cover local free-state fs");
                            getValdeVexManager().insertOrUpdateFsItemByJson(realm1, fidRemote, jsonFsItem.toString());
                            break;
                        case 3:
                            logDebug("remote cover local free-state fs");
                            getValdeVexManager().insertOrUpdateFsItemByJson(realm1, fidRemote, jsonFsItem.toString());
                            break;
                    }
                }
                // Records every remote fid for the second pass. contains on this list scans it
                // once for each local row.
                fidInRemote.add(fidRemote);
            }
            realm1.I();
            //判断所有本地缓存是否都在云端,若否,则按同步状态释放本地对应内容
            for (FsItemTb fsItemLocal : desktopLocalList) {
                // A local row missing from the remote page is freed only in state 0 or 2. Rows in
                // state 1 or 3 are kept for uploadOfflineFsItemList, which uploads state 1 rows
                // and deletes state 3 rows.
                if (!fidInRemote.contains(fsItemLocal.getFid())) {
                    logDebug("fsItemLocal not exist in remote;\nfid:" + fsItemLocal.getFid() + "\n syncState:" + fsItemLocal.getSyncState());
                    switch (fsItemLocal.getSyncState()) {
                        case 0://0 原始
                        case 2://2 修改
                            getValdeVexManager().freeFs(realm1, fsItemLocal.getFid());
                            break;
                        case 1://1 新增
                        case 3://3 移除
                            break;
                    }
                }
            }
            logDebug("getDesktopObserver|end");
            realm1.close();
            long cost = System.currentTimeMillis() - start;
            logDebug("getDesktopList|executeTransaction end| cost" + cost + "ms");
        }
    }

    /**
     * Starts the offline upload first, which installs a fresh latch, and blocks on that latch
     * inside the chain before requesting the desktop list. Local changes therefore reach the
     * server before remote data is written over local rows.
     */
    public void getDesktopListData(String scope, BaseRepoCallback<BaseDto<JsonElement>> observer) {
        logDebug("getFileListData run|scope:" + scope);
        // Runs before the chain is built, so the await below finds this call's latch rather than
        // an older one.
        uploadOfflineFsItemList();
        g_2.v(true)
                .k(aBoolean -> {
                    logDebug("getDestTopListData|await");
                    //等待离线上传完成后再拉取桌面列表
                    if (_countDownLatchUploadOfflineItem != null)
                        _countDownLatchUploadOfflineItem.await();
                })
                .o(aBoolean -> {
                    logDebug("getDestTopListData|await end");
                    return getDesktopListObservable(scope);
                })
                .c(applySchedulers())
                .a(defaultHttpObserver(observer));
    }

    /**
     * Walks the collection in its iteration order and stops after 500 items; header rows do not
     * count toward the 500. With addDate, a date header is added whenever the formatted title
     * differs from the previous item's. For example, titles A, A, B give header A, item, item,
     * header B, item. An empty collection gives an empty list.
     */
    public List<DesktopItem> sortFsItemList(Collection<FsItemTb> desktopList, boolean addDate) {
        List<DesktopItem> dataTotal = new ArrayList<>();

        final int _maxCapacity = 500;
        String lastDateTitle = "";

        Iterator<FsItemTb> iterator = desktopList.iterator();
        for (int i = 0; i < _maxCapacity && iterator.hasNext(); i++) {
            FsItemTb fsItemLocal = iterator.next();
            if (addDate) {
                String curDateTitle = DateUtils.formatTimestamp4DeskTopTitle(fsItemLocal.getOperateTime());
                if (!lastDateTitle.equals(curDateTitle)) {
                    DesktopItem dateItem = DesktopItem.fromDate(curDateTitle);
                    dataTotal.add(dateItem);
                }
                lastDateTitle = curDateTitle;
            }
            DesktopItem fileItem = DesktopItem.fromFsItem(fsItemLocal);
            dataTotal.add(fileItem);
        }
        return dataTotal;
    }

    /**
     * Works on one Realm instance throughout. Rows in deleteList are deep-deleted through
     * RealmManager.runOnRealm. Each remaining row in offlineList is converted and emitted as one
     * upload request, and each response is re-wrapped with JsonObject data.
     */
    public void uploadOfflineFsItemList() {
        logDebug("uploadOfflineFsItemList run");
        // The count is 1, so whichever of onFail or onComplete fires first releases any waiter.
        // Any later countDown on a latch already at zero does nothing.
        final CountDownLatch latch = new CountDownLatch(1);
        _countDownLatchUploadOfflineItem = latch;

        g_2.d(emitter -> {
            x_2 realm = getRealmNeedClose();
            i0_2<FsItemTb> deleteList = getValdeVexManager()
                    .getUidQuery(realm)
                    .m("syncState", 3)
                    .l("collection", false)
                    .u();

            RealmManager.runOnRealm(
                    realmR -> {
                        for (FsItemTb fsItemTb : deleteList) {
                            // Rows that are no longer valid when the loop reaches them are
                            // skipped, not read.
                            if (fsItemTb.isValid()) {
                                getValdeVexManager().deleteFsDeep(realmR, fsItemTb.getFid());
                            }
                        }
                    }
            );

            // After the query, only items whose uid is 0 or equals the current user's uid are
            // kept. Items stored with uid 0 are therefore uploaded for whoever is logged in.
            List<FsItemTb> offlineList = getValdeVexManager()
                    .getAllQuery(realm)
                    .B("syncState", new Integer[]{1, 2})
                    .b()
                    .K("parentFid", "-1")
                    .u()
                    .stream().filter(fsItemTb -> fsItemTb.getUid() == 0 || fsItemTb.getUid().equals(UserManager.get().getCurUid()))
                    .collect(Collectors.toList());

            logDebug("uploadOfflineFsItemList|upload list size:" + offlineList.size());

            //        转换
            JsonParser jsonParser = new JsonParser();
            for (FsItemTb fsItem : offlineList) {

                // Looks up the ops row by the item's local id; it may be null, and
                // fsItem2VoFsItemOffline handles a missing row differently for each docType.
                OpsInfoTb opsItemLocalList = getValdeVexManager().findOpsInfoByIdRealm(realm, fsItem.getId());
                VoFsItemOffline uploadItem = fsItem2VoFsItemOffline(fsItem, opsItemLocalList, jsonParser);
                // Shorthand items are converted but never emitted, so this batch does not upload
                // them.
                if ("shorthand".equals(fsItem.getDocType())) {
                    continue;
                }

                onEmitterNext(emitter, uploadItem);
            }

            // The emitted items are VoFsItemOffline objects filled from row getters, so closing
            // the Realm instance after completion does not touch them.
            onEmitterComplete(emitter);
            realm.close();
        }).o(uploadItem -> getFsItemOfflineUploadObservable(uploadItem))
                .w(sourceDto -> {
                    // Rebuilds each response with BaseDto.same from the source, replacing its data
                    // with the JsonObject from JsonUtils.toJsonObject.
                    JsonObject asJsonObject = JsonUtils.toJsonObject(sourceDto.getData());
                    BaseDto<JsonObject> targetDto = BaseDto.same(sourceDto);
                    targetDto.setData(asJsonObject);
                    return targetDto;
                })
                .c(applySchedulers())
                .a(new BaseHttpObserver<>(new BaseRepoCallback<BaseDto<JsonObject>>() {
                    @Override
                    public boolean onFail(ApiException e) {
                        logDebug("uploadOfflineFsItemList|onFail:", e.getMessage());
                        int code = e.getCode();
                        // Releases getDesktopListData on failure too, so a failed upload does not
                        // leave the desktop fetch waiting.
                        latch.countDown();
                        return super.onFail(e);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        logDebug("uploadOfflineFsItemList|onComplete");
                        latch.countDown();
                    }

                    @Override
                    public void onSuccess(BaseDto<JsonObject> uploadResult) {
                        logDebug("uploadOfflineFsItemList|onNext:" + uploadResult.toMessage());
                    }
                }));
    }

    /*
        离线文件上传到云端后的结果处理
        同步判断:Ops;
     */
    private void processOfflineData(BaseDto<JsonObject> dto, VoFsItemOffline uploadItem, long uid) {
        // Only a code-0 response changes local data, and the result's type field decides how.
        // Types 1 and 2 store the returned detail as the new local row and carry the ops info
        // over. Type 3 deletes the uploaded fid locally. Any other type changes nothing.
        if (dto.getCode() == 0) {
            //上传成功的才进行处理
            logDebug("uploadOfflineFsItemList|upload sucess:" + dto.getData());
            // This instance is closed at the end of the success branch.
            x_2 realm = getRealmNeedClose();
            JsonObject resultJson = JsonUtils.toJsonObject(dto.getData());
            //将后台标签转为sync状态
            int resultType = resultJson.get("type").getAsInt();
            String uploadFid = uploadItem.getFid();
            // The original row is found by the uploaded fid before any write, so its id still
            // points at the old ops info when that is looked up below.
            FsItemTb originFs =
                    getValdeVexManager().getQueryFidFirst(realm, uploadFid);
            switch (resultType) {
                case 1:
                case 2: //1,2新增和修改都代表着可正常添加
                    JsonObject newFsJson = resultJson.get("detail").getAsJsonObject();
                    logDebug("uploadOfflineFsItemList|return type:" + resultType);
                    // The server may return a different fid than the one uploaded. When it does,
                    // the ops info is copied to the new id and the old fid's row is deleted below.
                    String newFid = newFsJson.get("fid").getAsString();
                    String newFsId = FsItemTb.generateId(uid, newFid);
                    String docType = newFsJson.get("docType").getAsString();

                    if (!TextUtils.equals(newFid, uploadFid)) {
                    }

                    FileUtils.composeFsJsonObject(newFsJson, uid, newFsId, 0);
                    String newFsItemJson = newFsJson.toString();
                    OpsInfoTb opsInfoTb = getValdeVexManager().findOpsInfoById(realm, originFs.getId());
                    getValdeVexManager().insertOrUpdateFsItemByJsonInTransaction(realm, newFid, newFsItemJson);
                    if (opsInfoTb != null) {
                        // The old ops info is copied under the new id when the docType is neither
                        // note nor shorthand, or whenever the fid changed. Only a note or
                        // shorthand that kept its fid takes the server's document ops and _v
                        // instead. For example, a sheet with an unchanged fid takes the first
                        // path, and a note with an unchanged fid takes the second.
                        if (!("note".equals(docType) || "shorthand".equals(docType)) || !TextUtils.equals(newFid, uploadFid)) {
                            //若为非动态fs,或动态fs且fid被覆盖
                            OpsInfoTb newInfo = opsInfoTb.bornOpsInfo(newFsId);
                            getValdeVexManager().insertOrUpdateOpsInfo(realm, newInfo);
                        } else {
                            // This path needs a document object that has ops and _v; if either is
                            // missing, these lines throw.
                            JsonObject docJsonObject = resultJson.get("document").getAsJsonObject();
                            int serverVersion = docJsonObject.get("_v").getAsInt();
                            //若为可合并fs,直接更新ops
                            OpsInfoTb newInfo = opsInfoTb.bornOpsInfo(newFsId, docJsonObject.get("ops").getAsJsonArray().toString(), serverVersion);
                            getValdeVexManager().insertOrUpdateOpsInfo(realm, newInfo);
                        }
                    }

                    // Runs after the new row and ops info are written, so deleting the old fid
                    // keeps the new data.
                    if (!TextUtils.equals(newFid, uploadFid)) {
                        //删除原有fs及关联ops数据
                        getValdeVexManager().deleteFs(realm, uploadFid);
                    }
                    break;
                case 3:
                    //删除原有fs及关联ops数据
                    getValdeVexManager().deleteFs(realm, uploadFid);
                    break;
            }

            realm.close();
        } else {
            logDebug("uploadOfflineFsItemList|upload fail:" + dto.toMessage());

        }
    }

    /**
     * Copies the identity fields, then chooses the payload by docType. Note and shorthand send the
     * snapshot's ops when syncState is 1; otherwise they send pending ops, the optional inflight
     * op and the version. Sheet sends the snapshot as the workbook when syncState is 1, and the
     * stored ops as commands otherwise. Other docTypes send only the basic fields. A null docType
     * is replaced first because switching on a null String throws.
     */
    public VoFsItemOffline fsItem2VoFsItemOffline(FsItemTb fsItemLocal, OpsInfoTb opsItemLocal, JsonParser jsonParser) {
        String docType = fsItemLocal.getDocType();
        if (docType == null) docType = "";

        VoFsItemOffline uploadItem = new VoFsItemOffline();

        uploadItem.setId(fsItemLocal.getId());
        uploadItem.setFid(fsItemLocal.getFid());
        uploadItem.setDocType(docType);
        uploadItem.setName(fsItemLocal.getName());
        uploadItem.setParentFid(fsItemLocal.getParentFid());
        uploadItem.setSpaceType(1);//本地全是本地空间

        //不同分支上传内容不同,层级判断需慎重
        boolean isOpsContentFailed = false;
        switch (docType) {
            case "note":
            case "shorthand":
                // With no ops info the flag is set, so both content branches below are skipped and
                // pendingOps stays null. Because the flag is checked first, the null ops info is
                // never read below.
                if (opsItemLocal != null) {
                    uploadItem.setV(opsItemLocal.getVersion());
                } else {
                    logDebug("uploadOfflineFsItemList|fsItem has no OpsInfo|fid:" + fsItemLocal.getFid());
                    isOpsContentFailed = true;
                }
                if (!isOpsContentFailed && StringUtils.isEmpty(opsItemLocal.getPendingOps())) {
                    //无命令
                    logDebug("uploadOfflineFsItemList|fsItem OpsInfo ops is null|fid:" + fsItemLocal.getFid());
                    isOpsContentFailed = true;
                }
                if (!isOpsContentFailed && !StringUtils.isEmpty(opsItemLocal.getPendingOps())) {
                    //有命令
                    //新增状态上传快照
                    if (fsItemLocal.getSyncState() == 1) {
                        // A snapshot without an "ops" array uploads no ops.
                        String snapshotOps = opsItemLocal.getSnapshot() == null ? null : JsonUtils.getString(opsItemLocal.getSnapshot(), "ops");
                        if (snapshotOps != null) {
                            uploadItem.setOps(jsonParser.parse(snapshotOps).getAsJsonArray());
                        }
                    } else {
                        //其余情况上传待提交命令及版本号
                        uploadItem.setPendingOps(jsonParser.parse(opsItemLocal.getPendingOps()).getAsJsonArray());
                        // The inflight op is sent only when present, while the version is always
                        // sent with the pending ops.
                        if (!StringUtils.isEmpty(opsItemLocal.getInflightOp()))
                            uploadItem.setInflightOp(jsonParser.parse(opsItemLocal.getInflightOp()).getAsJsonObject());

                        uploadItem.setV(opsItemLocal.getVersion());
                    }
                } else {
                    //无命令只传签名
                    uploadItem.setPendingOps(null);
                }
                break;
            case "sheet":
                // A sheet with no ops info uploads only the basic fields. In either sync branch an
                // empty snapshot or empty ops value adds nothing.
                if (opsItemLocal != null) {
                    //新增状态上传快照
                    if (fsItemLocal.getSyncState() == 1) {
                        //新增过的都为原件替换
                        if (!StringUtils.isEmpty(opsItemLocal.getSnapshot())) {
                            uploadItem.setWorkbook(opsItemLocal.getSnapshot());
                        }
                    } else {
                        //其余情况一律上传命令
                        if (!StringUtils.isEmpty(opsItemLocal.getOps())) {
                            uploadItem.setCommands(opsItemLocal.getOps());
                        }
                    }
                } else {
                    //无命令
                    logDebug("uploadOfflineFsItemList|fsItem has no OpsInfo|fid:" + fsItemLocal.getFid());
                }
                break;
            default:
                //异常
                logDebug("fsItem2VoFsItemOffline ERROR:" + docType);
                break;
        }

        return uploadItem;
    }

    /**
     * Uploads one item for the given ops info: the item is found by the ops id through getRealm,
     * then converted and sent through the same logged upload as the batch. processOfflineData
     * therefore runs for it as well, and the caller's observer receives the result.
     */
    public void uploadOfflinefsItem(OpsInfoTb ops, BaseRepoCallback<BaseDto<JsonObject>> observer) {
        logDebug("uploadOfflinefsItem run");
        String fsId = ops.getId();
        FsItemTb fsItemLocal = getValdeVexManager().findFsItemById(getRealm(), fsId);

        JsonParser jsonParser = new JsonParser();
        VoFsItemOffline offlineFs = fsItem2VoFsItemOffline(fsItemLocal, ops, jsonParser);

        getFsItemOfflineUploadObservable(offlineFs)
                .c(applySchedulers())
                .a(defaultHttpObserver(observer));
    }
}
