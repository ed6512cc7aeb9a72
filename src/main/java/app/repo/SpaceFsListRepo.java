/*
 * Loads the file lists shown on a space screen, tab by tab. Server results are written into the
 * local Realm database, and the callback receives fid lists or empty lists. loadFileList can first
 * start uploading offline items and block on FsListRepo's shared latch. It then dispatches on
 * spaceTab. Tabs 0, 1, 2 and 5 refresh through spacesFileList and store the rows but return no
 * items. Tabs 3 and 4 use the paged created and collected endpoints, and handlePageData stores
 * their items and returns their fids. hasMore is instance state that is set when a paged tab is
 * chosen and cleared when the last page arrives; callers read it through isHasMore.
 */
package app.repo;

import app.repository.BaseRepository;

import app.api.SpaceApi;

import app.util.FileUtils2;
import app.util.HttpRequestUtils;

import app.util.JsonUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.constants.sql.SpaceQureyBuilder;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.session.UserManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.valdevex.ValdeVexManager;
import app.valdevex.RealmCache;

import app.realm.RealmManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import app.callback.ApiCallback;

import app.network.BaseHttpObserver;

public class SpaceFsListRepo extends FsListRepo {

    /**
     * Set to true when tab 3 or 4 is chosen and false for every other tab. handlePageData clears
     * it once pageNo reaches the server's pageCount.
     */
    public boolean hasMore = false;

    public void loadFileList(String fid, int spaceTab, int pageCount, OrderCondition orderCondition, boolean isNeedUploadOfflineFsItem, ApiCallback<BaseDto<List<String>>> callback) {
        // Guests never upload offline items, so they also never wait on the latch.
        boolean isUploadOfflineFsItem = (!UserManager.getInstance().isGuest()) && isNeedUploadOfflineFsItem;
        log("getFileListData run|fid:" + fid + " spaceTab:" + spaceTab + "isUploadOffline:" + isUploadOfflineFsItem);

        if (isUploadOfflineFsItem) {
            // The upload is started before the chain is built. awaitSpaceList waits on
            // FsListRepo.getLatch() only when this branch ran.
            uploadOfflineFsItemList();
        }
        // Wrapping the flag in Observable.just defers both the wait and the load until
        // subscription. They then run on the schedulers set by applySchedulers, not inline in this
        // method.
        Observable.just(isUploadOfflineFsItem)
                .doOnNext(isNeedAwaitSpaceList -> awaitSpaceList(fid, spaceTab, isNeedAwaitSpaceList))
                .flatMap(isNeedAwaitSpaceList -> this.loadSpaceListData(fid, spaceTab, pageCount, orderCondition, isNeedAwaitSpaceList))
                .compose(BaseRepository.applySchedulers())
                .subscribe(new BaseHttpObserver<>(callback));
    }

    /**
     * await() has no timeout, so this blocks its thread until the latch reaches zero. A null latch
     * means there is nothing to wait for.
     */
    private void awaitSpaceList(String fid, int spaceTab, Boolean isUploadOfflineFsItem) throws Exception {
        log("getSpaceListData|await," + fid + ",spaceTab:" + spaceTab);
        if (isUploadOfflineFsItem) {
            CountDownLatch countDownLatch = FsListRepo.getLatch();
            if (null != countDownLatch) {
                countDownLatch.await();
            }
        }
    }

    private ObservableSource loadSpaceListData(String fid, int spaceTab, int pageCount, OrderCondition orderCondition, Boolean isNeedAwaitSpaceList) throws Exception {
        log("getSpaceListData|await end," + fid + " start get list data");
        // Cleared before dispatch, so only the paged tabs below leave it set.
        hasMore = false;
        // Worked dispatch: tab 0 zips tabs 1 and 2, tabs 1, 2 and 5 fetch a single list, tab 3
        // loads created files, tab 4 loads collected files, and any other value yields an empty
        // list.
        switch (spaceTab) {
            case 0: {
                return fetchAllSpaceTabs(fid);
            }
            case 1:
            case 2: {
                return fetchSpaceFileList(fid, spaceTab);
            }
            case 3: {
                hasMore = true;
                return mineCreateObservable(pageCount, orderCondition);
            }
            case 4: {
                hasMore = true;
                return collectionTabObservable(pageCount, orderCondition);
            }
            case 5: {
                return fetchSpaceFileList(fid, spaceTab);
            }
            default: {
                return Observable.just(Collections.emptyList());
            }
        }
    }

    /**
     * The reply is stored in Realm as a side effect, then mapped to a dto whose data is an empty
     * list. The fetched items therefore reach only the database.
     */
    public Observable<BaseDto<List<String>>> fetchSpaceFileList(String fid, int tabType) {
        log("getSpaceListObservable2 run,spaceTab:" + tabType);
        return getApi(SpaceApi.class).spacesFileList(fid, tabType, 1)
                .doOnNext(fsItemPageListJson -> onSpaceListResult(tabType, fid, fsItemPageListJson))
                .map(SpaceFsListRepo::emptyListDto);
    }

    /**
     * Any exception while storing is swallowed. A database failure does not fail the request, and
     * the subscriber still receives the mapped dto.
     */
    private void onSpaceListResult(int spaceTab, String fid, BaseDto<JsonElement> fsItemPageListJson) throws Exception {
        try {
            processSpaceListDto(fsItemPageListJson, spaceTab, fid);
        } catch (Exception error) {
            // ignore
        }
    }

    /**
     * The dto is built from the reply through BaseDto.same, and only its data is replaced with an
     * empty list.
     */
    public static BaseDto emptyListDto(BaseDto<JsonElement> fsItemPageListJson) throws Exception {
        BaseDto<List<String>> retDto = BaseDto.same(fsItemPageListJson);
        retDto.setData(Collections.emptyList());
        return retDto;
    }

    public final void processSpaceListDto(BaseDto<JsonElement> fsItemPageListJson, int spaceTab, String fid) {
        // A non-zero code stores nothing and leaves local rows untouched.
        if (fsItemPageListJson.getCode() != 0) {
            log("getSpaceListObservable2 error! dto:" + fsItemPageListJson.getMessage());
            return;
        }
        JsonArray fsItemRemoteJsonArray = JsonUtils.toJsonArray(fsItemPageListJson.getData());
        if (fsItemRemoteJsonArray == null) {
            return;
        }
        log("getSpaceListObservable2", "fsItemRemoteJsonArray size:", "" + fsItemRemoteJsonArray.size());
        // Every upsert and removal for one reply runs in a single transaction.
        RealmManager.executeInTransaction((realm) ->
                saveSpaceListItems(fsItemRemoteJsonArray, spaceTab, fid, realm));
    }

    /**
     * Each remote item is upserted with sync properties at state 0, and its fid is collected. For
     * tab 2, the fid list is saved to RealmCache under "keycolfids". For every other tab, the
     * local rows of that fid and tab that are missing from the reply are removed.
     */
    private void saveSpaceListItems(JsonArray fsItemRemoteJsonArray, int spaceTab, String fid, Realm realm) {
        Long uid = UserManager.getInstance().getUid();
        List<String> fidRemoteList = new ArrayList<>();
        for (int i = 0; i < fsItemRemoteJsonArray.size(); i++) {
            JsonObject fsItemJson = fsItemRemoteJsonArray.get(i).getAsJsonObject();
            String itemFid = fsItemJson.get("fid").getAsString();
            String id = FsItemTb.generateId(uid, itemFid);
            FileUtils2.addSyncProperties(fsItemJson, uid, id, 0);
            String itemJsonStr = fsItemJson.toString();
            daoManager().upsertFsItemFromJson(realm, itemFid, itemJsonStr);
            fidRemoteList.add(itemFid);
        }
        log("getSpaceListObservable|fidRemoteList size:" + fidRemoteList.size());
        // 云端已删除
        if (spaceTab != 2) {
            String[] fidRemotes = fidRemoteList.toArray(new String[fidRemoteList.size()]);
            RealmResults<FsItemTb> freeLocalList = new SpaceQureyBuilder(realm, fid)
                    .andSpaceTab(spaceTab)
                    .andNotIn(fidRemotes)
                    .findAll();
            for (FsItemTb fsItem : freeLocalList) {
                log("getSpaceListObservable|fsItem not in remote list|fid:" + fsItem.getFid() + "|syncState:" + fsItem.getSyncState());
                // Only rows in sync state 0, 2 or 3 are removed. Rows in any other state remain,
                // even though the server no longer lists them.
                if (fsItem.getSyncState() == 0 || fsItem.getSyncState() == 2 || fsItem.getSyncState() == 3) {
                    daoManager().freeFsItem(realm, fsItem.getFid());
                }
            }
        } else {
            String keyColFidListJsonStr = HttpRequestUtils.toJsonString(fidRemoteList);
            RealmCache.write(realm, uid, "keycolfids", keyColFidListJsonStr);
        }
        log("getSpaceListObservable|end");
    }

    /**
     * The zip combiner ignores both replies and always returns success with an empty list, even
     * when either request had a non-zero code.
     */
    public static BaseDto emptySuccessDto(BaseDto<List<String>> dto2, BaseDto<List<String>> dto1) throws Exception {
        return BaseDto.success(Collections.emptyList());
    }

    public Observable<BaseDto<List<String>>> fetchAllSpaceTabs(String fid) {
        log("getSpaceTabAllDatas|fid:" + fid);
        // zip emits only after both requests have emitted. The data goes to Realm through each
        // request's own doOnNext.
        return Observable.zip(fetchSpaceFileList(fid, 1),
                fetchSpaceFileList(fid, 2),
                SpaceFsListRepo::emptySuccessDto);
    }

    @Override
    public String getRepoName() {
        return "SpaceFsListRepo";
    }


    public final Observable<BaseDto<List<String>>> collectionTabObservable(int pageNo, OrderCondition orderCondition) {
        log("getSpaceTabCollectionObservable run,pageNum:" + pageNo);
        // The page size is fixed at 50. The boolean and string arguments are the same for every
        // call.
        return wrapPageObservable(pageNo, 4,
                getApi(SpaceApi.class).collectFileList(pageNo, 50, orderCondition.getOrderBy(), orderCondition.isFolderUp(), false, ""));
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public final Observable<BaseDto<List<String>>> mineCreateObservable(int pageNo, OrderCondition orderCondition) {
        log("getSpaceTabMineCreateObservable run,pageNum:" + pageNo);
        return wrapPageObservable(pageNo, 3,
                getApi(SpaceApi.class).createFileList(pageNo, 50, orderCondition.getOrderBy(), orderCondition.isFolderUp(), false, ""));
    }

    /**
     * Observable.just captures hasMore when the chain is built. passThroughObservable ignores that
     * value and returns upstream unchanged, so the effect is upstream mapped through
     * handlePageData.
     */
    public final Observable<BaseDto<List<String>>> wrapPageObservable(int pageNo, int spaceTab, Observable<BaseDto<JsonElement>> upstream) {
        return Observable.just(hasMore)
                .flatMap(hasCollected -> passThroughObservable(upstream, hasCollected))
                .map(fsList -> handlePageDataResult(pageNo, spaceTab, fsList));
    }

    public static ObservableSource<BaseDto<JsonElement>> passThroughObservable(Observable<BaseDto<JsonElement>> upstream, Boolean hasCollected) throws Exception {
        return upstream;
    }

    private BaseDto<List<String>> handlePageDataResult(int pagNum, int spaceTab, BaseDto<JsonElement> fsList) throws Exception {
        return handlePageData(pagNum, spaceTab, fsList);
    }

    /**
     * Writes one page of created or collected items to Realm and returns their fids. A non-zero
     * code returns an empty list and writes nothing. Item status defaults to 1 when it is absent.
     * Status 1 stores sync state 0, and any other status stores 3; for example, status 2 stores 3.
     */
    public final BaseDto<List<String>> handlePageData(int pageNo, int spaceTab, BaseDto<JsonElement> fsList) {
        log("handlePageData ... tabType:" + spaceTab);
        BaseDto<List<String>> retDto = BaseDto.same(fsList);
        retDto.setData(Collections.emptyList());
        if (fsList.getCode() != 0) {
            return retDto;
        }
        ValdeVexManager valdeVexManager = ValdeVexManager.getInstance();
        // This method owns the Realm instance. Every return path commits and closes it, and the
        // catch below rolls it back and closes it.
        Realm realm = getRealm();
        try {
            realm.beginTransaction();
            // Before page 1 of the collection tab is stored, all of the current user's rows with
            // sync state 3 that are not collected are deleted recursively. Rows stored with state
            // 3 by an earlier load are then cleared on the next first-page refresh.
            if (spaceTab == 4 && pageNo == 1) {
                log("remove collection free fs...");
                RealmResults<FsItemTb> fsItemTbRealmResults = ValdeVexManager.getInstance().queryByCurrentUser(realm)
                        .equalTo("syncState", Integer.valueOf(3))
                        .equalTo("collection", Boolean.FALSE).findAll();
                for (FsItemTb fsItem : fsItemTbRealmResults) {
                    if (!fsItem.isValid()) {
                        log("free fs is not valid:");
                        continue;
                    }
                    ValdeVexManager.getInstance().deleteFsItemRecursive(realm, fsItem.getFid());
                }
            }

            JsonObject fsPageResult = fsList.getData().getAsJsonObject();
            JsonArray itemArray = fsPageResult.getAsJsonArray("results");
            int pageCount = fsPageResult.get("pageCount").getAsInt();
            // Worked example: with pageNo 3 and pageCount 3, hasMore becomes false. A missing
            // pageCount throws here, and the catch below rolls back.
            if (pageNo >= pageCount) {
                hasMore = false;
            }
            // A page without "results" still commits, which keeps any page-1 deletions, and
            // returns an empty list.
            if (itemArray == null) {
                realm.commitTransaction();
                realm.close();
                return retDto;
            }
            Long uid = UserManager.getInstance().getUid();
            List<String> fidRemoteList = new ArrayList<>();
            for (int i = 0; i < itemArray.size(); i++) {
                JsonObject fsItemJson = itemArray.get(i).getAsJsonObject();
                JsonElement jsonElement = fsItemJson.get("status");
                int status = 1;
                if (jsonElement != null) {
                    status = jsonElement.getAsInt();
                }
                String itemFid = fsItemJson.get("fid").getAsString();
                String id = FsItemTb.generateId(uid, itemFid);
                FileUtils2.addSyncProperties(fsItemJson, uid, id, status == 1 ? 0 : 3);
                valdeVexManager.upsertFsItemFromJson(realm, itemFid, fsItemJson.toString());
                fidRemoteList.add(itemFid);
            }
            realm.commitTransaction();
            realm.close();
            retDto.setData(fidRemoteList);
            return retDto;
        } catch (RuntimeException e) {
            if (!realm.isClosed()) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
            throw e;
        }
    }
}
