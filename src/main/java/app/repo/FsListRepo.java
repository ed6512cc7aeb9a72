/*
 * Uploads locally changed file-system items to the server and writes each server reply back into
 * the local Realm database. uploadOfflineFsItemList is the batch path. uploadOfflineFsItems first
 * deletes rows marked syncState 3, then emits one upload model per pending row, built by
 * buildOfflineItem. Each emitted item goes through uploadOfflineItemObservable and
 * uploadOfflineContent, whose doOnNext calls applyUploadResult to upsert, rebind or delete rows.
 * uploadOfflineFsItem and uploadDocOpsInfo send a single item, the latter with a full snapshot
 * from buildCoverOfflineItem. The static syncLatch is replaced on each batch run and counted down
 * when that run ends.
 */
package app.repo;

import android.text.TextUtils;

import app.api.SpaceApi;
import app.callback.ApiCallback;
import app.exception.ApiException;
import app.realm.RealmManager;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import app.session.UserManager;
import app.util.FileUtils2;
import app.util.HttpRequestUtils;
import app.util.JsonUtils;
import app.util.StringUtils;

import app.repository.BaseRepository;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoFsItemOffline;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

public class FsListRepo extends BaseRepository {


    //upload the sync lock
    public static CountDownLatch syncLatch;

    /**
     * Both getters return the same static field, which stays null until uploadOfflineFsItemList
     * first runs. A caller that fetched a latch keeps waiting on that run's latch even if a later
     * run replaces the field.
     */
    public static CountDownLatch getSyncLatch() {
        return syncLatch;
    }
    public static CountDownLatch getLatch() {
        return syncLatch;
    }

    /**
     * 上传OfflineItem的实际请求。(同时会直接处理成功后的逻辑)
     */
    public final Observable<BaseDto<JsonObject>> uploadOfflineContent(VoFsItemOffline item, Long requestTimestampV) {
        // Cover is forced to false here, whatever the item carried, so this path sends an
        // incremental upload; buildCoverOfflineItem is where cover is set true.
        item.setCover(false);
        // The doOnNext writes the reply into the local database before any downstream operator or
        // subscriber sees it, on whichever thread emits the response.
        return createApi(SpaceApi.class)
                .uploadContentOffline(HttpRequestUtils.voToRequestBody(item))
                .doOnNext(r-> handleUploadResponse(item, requestTimestampV, r));
    }

    /**
     * Adapter from the Rx doOnNext consumer to applyUploadResult; the Long timestamp is unboxed
     * into that method's long parameter.
     */
    private void handleUploadResponse(VoFsItemOffline voItem,  Long requestTimestampV, BaseDto<JsonObject> response) throws Exception {
        applyUploadResult(response, voItem, requestTimestampV);
    }

    /**
     * Passes the current user's uid as requestTimestampV, so that value becomes tsV in
     * applyUploadResult and feeds FsItemTb.generateId. The added doOnError only logs; the error
     * still reaches the subscriber.
     */
    public final Observable<BaseDto<JsonObject>> uploadOfflineItemObservable(VoFsItemOffline item) {
        log("getFsItemOfflineUploadObservable|uploadItemJson:");
        return uploadOfflineContent(item, UserManager.getInstance().getUid())
                .doOnNext(this::logResponseMessage)
                .doOnError(this::handleUploadError);
    }

    private void logResponseMessage(BaseDto<JsonObject> r) throws Exception {
        log(r.getMessage());
    }

    private void handleUploadError(Throwable ex) throws Exception {
        log(ex.getMessage());
    }



    /**
     * 处理自己发起的 正常上传逻辑 返回的数据
     */
    public final void applyUploadResult(BaseDto<JsonObject> response, VoFsItemOffline offlineInfo, long tsV) {
        // A failed reply is only logged; no Realm is opened and nothing local changes.
        if (response.isSuccess()) {
            log("uploadOfflineFsItemList|upload sucess:" + response.getData());
            // This Realm is closed either at the early return for a missing local row or after the
            // switch; every break, including the one for a missing document, leads to that close.
            Realm realm = realm();
            JsonObject jsonObjectBody = JsonUtils.toJsonObject(response.getData());

            // The reply's type picks the action: 1 and 2 share one path that stores the returned
            // detail, 3 deletes the local item, and any other value changes nothing.
            int type = jsonObjectBody.get("type").getAsInt();
            String offlineFid = offlineInfo.getFid();
            // Looked up by the fid the item was uploaded with, before anything is written, so it
            // still refers to the old row when the server returns a different fid.
            FsItemTb itemTb = dao().queryFsItemByFid(realm, offlineFid);
            switch (type) {
                case 1:
                case 2:
                    JsonObject detail = jsonObjectBody.get("detail").getAsJsonObject();
                    log("uploadOfflineFsItemList|return type:" + type);
                    //parse detail info
                    String fid = detail.get("fid").getAsString();
                    // The id is built from tsV and the server's fid. The same id goes into the
                    // sync properties and into every bornOpsInfo call below, so the item and its
                    // ops info are keyed alike.
                    String id = FsItemTb.generateId(tsV, fid);
                    String docType = detail.get("docType").getAsString();

                    if (!TextUtils.equals(fid, offlineFid)) {
                        if ("shorthand".equals(docType)) {

                        }
                    }

                    // Runs before detail is turned into a string, so whatever it adds to detail is
                    // part of the JSON that gets stored.
                    FileUtils2.addSyncProperties(detail, tsV, id, 0);


                    String currentInfoJson = detail.toString();
                    //update the sync infomation
                    if(itemTb == null) {
                        // With no local row for the uploaded fid, the Realm is closed and the
                        // method returns without storing the detail or touching ops info.
                        realm.close();
                        return;
                    }
                    // Read by the local row's id before the upsert; each branch below derives the
                    // new ops record from it with bornOpsInfo under the new id.
                    OpsInfoTb oldOpsInfo = dao().findOpsInfoById(realm, itemTb.getId());
                    dao().upsertFsItemFromJsonTx(realm, fid, currentInfoJson);//apply fsItem info
                    if (oldOpsInfo != null) {
                        if ("note".equals(docType) || "shorthand".equals(docType)) {
                            // For notes and shorthand that keep the same fid, the ops are rebuilt
                            // from the reply's document ops and _v. A reply without document
                            // breaks out of the switch with the item already upserted and the ops
                            // info left as it was.
                            if (TextUtils.equals(fid, offlineFid)) {
                                //have change the ops info
                                JsonElement document = jsonObjectBody.get("document");
                                if(document == null) break;
                                JsonObject documentObject = document.getAsJsonObject();
                                int v = documentObject.get("_v").getAsInt();
                                OpsInfoTb relation = oldOpsInfo.bornOpsInfo(id, documentObject.get("ops").getAsJsonArray().toString(), v);
                                dao().insertOrUpdateOpsInfo(realm, relation);
                            } else {
                                //fid change ,then bind the new fid
                                OpsInfoTb newOpsInfo = oldOpsInfo.bornOpsInfo(id);
                                dao().insertOrUpdateOpsInfo(realm, newOpsInfo);
                            }
                        }else {
                            // Every other doc type, such as sheet, just rebinds the existing ops
                            // info to the new id.
                            OpsInfoTb relation = oldOpsInfo.bornOpsInfo(id);
                            dao().insertOrUpdateOpsInfo(realm, relation);
                        }
                    }
                    // Done after the upsert, so the row under the server's fid exists before the
                    // old one is removed. Example: uploaded fid a, reply fid b, docType sheet; the
                    // detail is stored under b, ops info is rebound to generateId(tsV, b), then
                    // row a is deleted.
                    if (!TextUtils.equals(fid, offlineFid)) {
                        //del old fsitem sqlfield
                        dao().deleteFsItem(realm, offlineFid);
                    }
                    break;
                case 3:
                    // Type 3 deletes the local row under the uploaded fid without reading any
                    // detail.
                    dao().deleteFsItem(realm, offlineFid);
                    break;
            }
            realm.close();

        } else {
            log("uploadOfflineFsItemList|upload fail:" + response.getMessage());

        }
    }

    private void handleDocUploadResponse(VoFsItemOffline voItem,  Long requestTimestampV, BaseDto<JsonObject> response) throws Exception {
        applyUploadResult(response, voItem, requestTimestampV);
    }

    /**
     * The item comes from buildCoverOfflineItem, which sets cover true whenever opsInfo is
     * present, and the request goes straight to the API without uploadOfflineContent resetting
     * cover to false. The reply is still applied through applyUploadResult, with the current
     * user's uid as tsV, before the callback sees it.
     */
    public void uploadDocOpsInfo(FsItemTb item, OpsInfoTb opsInfo, ApiCallback<BaseDto<JsonObject>> callBack) {
        log("uploadDocFsItemOpsInfo run");
        VoFsItemOffline voFsItem = buildCoverOfflineItem(item, opsInfo, new JsonParser());

        Long requestTimestampV = UserManager.getInstance().getUid();

        createApi(SpaceApi.class)
                .uploadContentOffline(HttpRequestUtils.voToRequestBody(voFsItem))
                .doOnNext(r-> handleDocUploadResponse(voFsItem,requestTimestampV, r))
                .compose(applySchedulers())
                .subscribe(wrapCallback(callBack));
    }

    /**
     * 上传所有离线的fsItem
     */
    public void uploadOfflineFsItemList() {
        log("uploadOfflineFsItemList run");
        // A fresh latch is created on every batch run, so a caller waiting on getSyncLatch() is
        // released by the onComplete or onFail of the run that created it.
        final CountDownLatch latch = new CountDownLatch(1);
        syncLatch = latch;

        // flatMap starts each upload as soon as its item is emitted, without waiting for earlier
        // ones, and an error from any upload ends the whole batch. Each reply has already been
        // applied locally by doOnNext before normalizeDtoData rebuilds it for the callback.
        Observable.create(this::uploadOfflineFsItems)
                .flatMap(this::uploadOfflineItemObservable)
                .map(r -> normalizeDtoData(r))
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(new ApiCallback<BaseDto<JsonObject>>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        logEvent("uploadOfflineFsItemList|onComplete");
                        // The latch is counted down in both onComplete and onFail, so whoever
                        // waits on this run's latch is released however the batch ends.
                        latch.countDown();
                    }

                    @Override
                    public boolean onFail(ApiException e) {
                        logEvent("uploadOfflineFsItemList|onFail:", e.getMessage());
                        int code = e.getCode();
                        latch.countDown();
                        return super.onFail(e);
                    }

                    @Override
                    public void onNext(BaseDto<JsonObject> jsonObjectBaseDto) {
                        // Only logs, because each reply was already written to the database inside
                        // the upload chain.
                        logEvent("uploadOfflineFsItemList|onNext:" + jsonObjectBaseDto.getMessage());
                    }
                }));
    }

    /**
     * Runs on the io scheduler when the batch observable is subscribed. It first deletes, through
     * RealmManager.executeInTransaction, rows with syncState 3 that are not in a collection. It
     * then collects rows with syncState 1 or 2 whose parentFid is not -1 and that
     * isOwnedByCurrentUser accepts, emits one upload model per row, and completes.
     */
    private void uploadOfflineFsItems(ObservableEmitter<VoFsItemOffline> emitter) throws Exception{
        Realm realm = realm();


        //delete data
        RealmResults<FsItemTb> deleteItemList = dao().queryByCurrentUser(realm)
                .equalTo("syncState", 3)
                .equalTo("collection", false).findAll();

        RealmManager.executeInTransaction(r-> deleteFsItems(deleteItemList, r));

        //upload
        List<FsItemTb> upLoadItemList = dao().queryFsItems(realm)
                .in("syncState", new Integer[]{1, 2})
                .and()
                .notEqualTo("parentFid", "-1")
                .findAll()
                .stream()
                .filter(FsListRepo::isOwnedByCurrentUser)
                .collect(Collectors.toList());
        log("uploadOfflineFsItemList|upload list size:" + upLoadItemList.size());

        JsonParser jsonParser = new JsonParser();
        for (FsItemTb uploadItem : upLoadItemList) {
            OpsInfoTb opsInfo = dao().findOpsInfoById(realm, uploadItem.getId());
            VoFsItemOffline voItem = buildOfflineItem(uploadItem, opsInfo, jsonParser);
            // The shorthand check runs after buildOfflineItem, so shorthand rows are still built
            // and logged but never emitted or uploaded.
            String docType = uploadItem.getDocType();
            if ("shorthand".equals(docType)) {
                continue;
            }
            emitSuccess(emitter, voItem);
        }

        // flatMap completes only after this upstream completion and every emitted upload has
        // finished, which is what lets the batch's onComplete fire.
        emitComplete(emitter);

        realm.close();
    }

    private void deleteFsItems( RealmResults<FsItemTb> deleteItemList,Realm r) {
        for (FsItemTb deleteItem : deleteItemList) {
            // A row that an earlier deletion in this loop already removed is no longer valid and
            // is skipped instead of being read.
            if (!deleteItem.isValid()) {
                continue;
            }
            dao().deleteFsItemRecursive(r, deleteItem.getFid());
        }
    }

    public static boolean isOwnedByCurrentUser(FsItemTb item) {
        // An item with uid 0 counts as owned by whoever is logged in; any other uid must equal the
        // current user's uid.
        return item.getUid() == 0
                || item.getUid().equals(UserManager.getInstance().getUid());
    }

    public static BaseDto<JsonObject> normalizeDtoData(BaseDto<JsonObject> r) throws Exception {
        // Builds a new dto from r with BaseDto.same and sets its data to JsonUtils.toJsonObject of
        // r's data; r itself gets no setData call here.
        JsonObject jsonObjectBody = JsonUtils.toJsonObject(r.getData());
        BaseDto<JsonObject> baseDto = BaseDto.same(r);
        baseDto.setData(jsonObjectBody);
        return baseDto;
    }

    /**
     * Build an offline upload model from local storage data.
     */
    public VoFsItemOffline buildOfflineItem(
            FsItemTb uploadItem,
            OpsInfoTb opsInfo,
            JsonParser jsonParser
    ) {
        // A null docType becomes empty because switching on a null String throws
        // NullPointerException. The empty string then falls into the default case, which only
        // logs.
        String docType = uploadItem.getDocType();
        if (docType == null) {
            docType = "";
        }
        VoFsItemOffline voItem = new VoFsItemOffline();
        voItem.setId(uploadItem.getId());
        String fsId = uploadItem.getFid();
        String parentFid = uploadItem.getParentFid();
        // if the parent fid is "0"
        if ("0".equals(parentFid)) {
            // A parent of 0 is replaced by the user's plain folder fid from UserManager; any other
            // parent is sent as it is.
            parentFid = UserManager.getInstance().getPlainFolderFid();
        }
        voItem.setFid(fsId);
        voItem.setDocType(docType);
        voItem.setName(uploadItem.getName());
        voItem.setParentFid(parentFid);
        voItem.setSpaceType(1);
        String uploadSyncErrorTypeNote = "uploadOfflineFsItemList|fsItem OpsInfo ops is null|fid:";
        // plainNoteSync marks a note or shorthand whose ops cannot be sent, because it has no ops
        // info or its pending ops are empty; such an item goes up with pendingOps null.
        boolean plainNoteSync = false;
        switch (docType) {
            case "note":
            case "shorthand":
                if (opsInfo == null) {
                    log("uploadOfflineFsItemList|fsItem has no OpsInfo|fid:" + fsId);
                    plainNoteSync = true;
                } else {
                    voItem.setV(opsInfo.getVersion());
                }
                // The flag is tested first, so a null opsInfo is never dereferenced here.
                if (!plainNoteSync && StringUtils.isEmpty(opsInfo.getPendingOps())) {
                    log(uploadSyncErrorTypeNote + fsId);
                    plainNoteSync = true;
                }

                if (!plainNoteSync && !StringUtils.isEmpty(opsInfo.getPendingOps())) {
                    // syncState 1 sends the snapshot's ops array as ops. Other states (2 in the
                    // batch path) send the pending ops, the in-flight op if present, and the
                    // version. Example: syncState 2, pendingOps a two-element array and inflightOp
                    // the text null; pendingOps is set to that array, no in-flight op is attached,
                    // and v is the stored version.
                    if (uploadItem.getSyncState() == 1) {
                        String snapshot = opsInfo.getSnapshot();
                        if (snapshot != null) {
                            String opsJson = JsonUtils.getString(snapshot, "ops");
                            if (opsJson != null) {
                                JsonArray snapshotOps = jsonParser.parse(opsJson).getAsJsonArray();
                                voItem.setOps(snapshotOps);
                            }
                        }
                    } else {
                        JsonElement jsonElementPendingOps = jsonParser.parse(opsInfo.getPendingOps());
                        JsonArray jsonElementArrayPendingOps = jsonElementPendingOps.getAsJsonArray();
                        voItem.setPendingOps(jsonElementArrayPendingOps);
                        String inFlightOp = opsInfo.getInflightOp();
                        // The text null is treated like a missing value, so it is never parsed
                        // into a JsonObject.
                        if (StringUtils.isNotEmpty(inFlightOp) && !inFlightOp.equals("null")) {
                            JsonElement jsonElementInFlightOp = jsonParser.parse(inFlightOp);
                            JsonObject jsonObjectInFlightOp = jsonElementInFlightOp.getAsJsonObject();
                            voItem.setInflightOp(jsonObjectInFlightOp);
                        }
                        voItem.setV(opsInfo.getVersion());
                    }
                } else {
                    voItem.setPendingOps(null);
                }


                break;
            case "sheet":
                // Sheets set no version. syncState 1 sends the snapshot string as workbook, other
                // states send the stored ops string as commands, and empty values are left unset.
                if (opsInfo == null) {
                    log("uploadOfflineFsItemList|fsItem has no OpsInfo|fid:" + fsId);
                } else {
                    if (uploadItem.getSyncState() == 1) {
                        if (!StringUtils.isEmpty(opsInfo.getSnapshot())) {
                            voItem.setWorkbook(opsInfo.getSnapshot());
                        }
                    } else {
                        if (!StringUtils.isEmpty(opsInfo.getOps())) {
                            voItem.setCommands(opsInfo.getOps());
                        }
                    }
                }

                break;
            default:
                // Unknown doc types are only logged; the returned item carries just the common
                // fields.
                log("fsItem2VoFsItemOffline ERROR:" + docType);
                break;

        }
        return voItem;
    }

    /**
     * Fills the same common fields as buildOfflineItem but ignores docType and syncState. With ops
     * info it sets cover, the version and the snapshot's ops array; without ops info only the
     * common fields are filled and cover is not set here.
     */
    public VoFsItemOffline buildCoverOfflineItem(
            FsItemTb uploadItem,
            OpsInfoTb opsInfo,
            JsonParser jsonParser
    ) {
        String docType = uploadItem.getDocType();
        if (docType == null) {
            docType = "";
        }
        VoFsItemOffline voItem = new VoFsItemOffline();
        voItem.setId(uploadItem.getId());
        String fsId = uploadItem.getFid();
        String parentFid = uploadItem.getParentFid();
        // if the parent fid is "0"
        if ("0".equals(parentFid)) {
            parentFid = UserManager.getInstance().getPlainFolderFid();
        }
        voItem.setFid(fsId);
        voItem.setDocType(docType);
        voItem.setName(uploadItem.getName());
        voItem.setParentFid(parentFid);
        voItem.setSpaceType(1);

        if (opsInfo != null) {
            voItem.setCover(true);

            voItem.setV(opsInfo.getVersion());
            String snapshot = opsInfo.getSnapshot();
            if (snapshot != null) {
                String opsJson = JsonUtils.getString(snapshot, "ops");
                if (opsJson != null) {
                    JsonArray snapshotOps = jsonParser.parse(opsJson).getAsJsonArray();
                    voItem.setOps(snapshotOps);
                }
            }

        }
        return voItem;
    }


    /**
     * 上传单个离线的fsItem
     */
    public void uploadOfflineFsItem(OpsInfoTb opsInfo, ApiCallback<BaseDto<JsonObject>> callBack) {
        log("uploadOfflinefsItem run");


        String id = opsInfo.getId();
        // The fs item is found in localRealm by the ops info's id, so the two records are matched
        // by id. The upload then takes the same uploadOfflineItemObservable path as the batch,
        // including applyUploadResult, but reports to the caller's callback and leaves syncLatch
        // alone.
        FsItemTb fsItemTb = dao().findFsItemById(localRealm(), id);
        VoFsItemOffline voItem = buildOfflineItem(fsItemTb, opsInfo, new JsonParser());
        uploadOfflineItemObservable(voItem)
                .compose(applySchedulers())
                .subscribe(wrapCallback(callBack));
    }


    @Override
    public String getRepoName() {
        return "FsListRepo";
    }
}
