/*
 * Loads the file lists of the space screen's tabs from the server and syncs them into the local
 * Realm database, reporting to callbacks through Observables. getFileListData and
 * getFolderListData first start an offline upload and wait on a latch, then pick a request by tab
 * number. Tabs 3 and 4 are paged through handlePageData, and the other tabs go through
 * getSpaceListObservable2 and processFileListServerLocalData. Paged tabs emit the fids of the
 * page, while the other paths emit an empty list and leave the items in the database. The
 * hasNextPage field is shared across these calls: getFileListData sets it, and handlePageData
 * clears it on the last page.
 */
package com.iflytek.sparkdoc.viewmodels.repos;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import app.util.JsonUtils;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.core.constants.SpaceQureyBuilder;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.database.dao.CacheDaoManager;
import com.iflytek.sparkdoc.core.database.dao.ValdeVexManager;
import com.iflytek.sparkdoc.core.database.realm.RealmManager;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.base.BaseHttpObserver;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.FileUtils;
import com.iflytek.sparkdoc.viewmodels.http.FsListApiService;

import f3.Observable;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SpaceFsListRepo extends FsListRepo {

    private static final String TAG = "SpaceFsListRepo";

    /**
     * Page size sent with every paged request for tabs 3 and 4.
     */
    private static final int PAGE_SIZE = 50;

    /// 是否还有下一页数据
    private boolean hasNextPage = false;

    /**
     * Requests one page of the collection tab with the given order and hands the raw response to
     * handlePageData as tab 4.
     */
    private Observable<BaseDto<List<String>>> getSpaceTabCollectionObservable(int pageNum, OrderCondition orderCondition) {
        logDebug("getSpaceTabCollectionObservable run,pageNum:" + pageNum);
        return wrapSpaceTabSplitPageObservable(pageNum, 4,
                createHttpRequest(FsListApiService.class).collectFileList(pageNum, PAGE_SIZE, orderCondition.getOrderBy(), orderCondition.isFolderUp(), false, ""));
    }

    /**
     * Requests one page of tab 3 with the given order and hands the raw response to handlePageData
     * as tab 3.
     */
    private Observable<BaseDto<List<String>>> getSpaceTabMineCreateObservable(int pageNum, OrderCondition orderCondition) {
        logDebug("getSpaceTabMineCreateObservable run,pageNum:" + pageNum);
        return wrapSpaceTabSplitPageObservable(pageNum, 3,
                createHttpRequest(FsListApiService.class).createFileList(pageNum, PAGE_SIZE, orderCondition.getOrderBy(), orderCondition.isFolderUp(), false, ""));
    }

    /**
     * Turns one page response into the list of its fids, writing each item into Realm inside a
     * single transaction. A non-zero code returns a copy of the response with an empty list and
     * touches neither the database nor hasNextPage. On any RuntimeException the transaction is
     * cancelled, the Realm is closed and the exception is rethrown, so the Observable fails
     * instead of emitting.
     */
    private BaseDto<List<String>> handlePageData(int pageNum, int spaceTab, BaseDto<JsonElement> baseDto) {
        logDebug("handlePageData ... tabType:" + spaceTab);
        BaseDto<List<String>> result = BaseDto.same(baseDto);
        result.setData(Collections.emptyList());
        if (baseDto.getCode() != 0) {
            return result;
        }
        ValdeVexManager valdeVexManager = ValdeVexManager.get();
        List<String> fidList = new ArrayList<>();
        Realm localRealm = getRealmNeedClose();
        try {
            localRealm.beginTransaction();
            // Only on the first page of the collection tab, local items with syncState 3 that are
            // no longer collected are deleted deeply before the new page is written, so later
            // pages keep what earlier pages stored.
            if (spaceTab == 4 && pageNum == 1) {
                logDebug("remove collection free fs...");
                RealmResults<FsItemTb> fsItemTbRealmResults = ValdeVexManager.get().getUidQuery(localRealm).equalTo("syncState", 3)
                        .equalTo("collection", false).findAll();
                for (FsItemTb collectionFree : fsItemTbRealmResults) {

                    // Entries that became invalid during this loop are skipped rather than deleted
                    // again.
                    if (!collectionFree.isValid()) {
                        logDebug("free fs is not valid:");
                        continue;
                    }
                    ValdeVexManager.get().deleteFsDeep(localRealm, collectionFree.getFid());
                }
            }
            JsonObject dataObj = baseDto.getData().getAsJsonObject();
            JsonArray fileList = dataObj.getAsJsonArray("results");
            int pageCount = dataObj.get("pageCount").getAsInt();
            // With a pageCount of 3, pages 1 and 2 leave the flag as getFileListData set it, and
            // page 3 clears it. Any pageNum past pageCount also clears it.
            if (pageNum >= pageCount) {
                hasNextPage = false;
            }
            // If results is missing, what was deleted above is still committed.
            if (fileList == null) {
                localRealm.commitTransaction();
                localRealm.close();
                return result;
            }
            Long curUid = UserManager.get().getCurUid();
            for (int index = 0; index < fileList.size(); index++) {
                JsonObject itemObj = fileList.get(index).getAsJsonObject();
                JsonElement statusElement = itemObj.get("status");
                // A missing status counts as 1. Status 1 passes 0 as the last argument of
                // composeFsJsonObject, and any other status passes 3, so status 2 gives 3.
                int status = statusElement != null ? statusElement.getAsInt() : 1;
                String fid = itemObj.get("fid").getAsString();
                // Each item is composed with the current uid and a row id built from that uid and
                // the fid before it is stored as JSON.
                FileUtils.composeFsJsonObject(itemObj, curUid, FsItemTb.generateId(curUid, fid), status == 1 ? 0 : 3);
                valdeVexManager.insertOrUpdateFsItemByJson(localRealm, fid, itemObj.toString());
                // The fids keep the server's order, and the caller receives them in that order.
                fidList.add(fid);
            }
            // Commit and close happen before the result is filled, so a failing commit goes to the
            // catch block and no fids are returned.
            localRealm.commitTransaction();
            localRealm.close();
            result.setData(fidList);
            return result;
        } catch (RuntimeException e) {
            if (!localRealm.isClosed()) {
                if (localRealm.isInTransaction()) {
                    localRealm.cancelTransaction();
                }
                localRealm.close();
            }
            throw e;
        }
    }

    /**
     * Chains the page request after a single emission and converts its raw response with
     * handlePageData for the given page and tab.
     */
    private Observable<BaseDto<List<String>>> wrapSpaceTabSplitPageObservable(int pageNum, int spaceTab, Observable<BaseDto<JsonElement>> requestObservable) {
        return Observable.just(hasNextPage).flatMap(hasNextPageItem -> requestObservable)
                .map(baseDto -> handlePageData(pageNum, spaceTab, baseDto));
    }

    @Override
    public void getFileListData(String spaceId, int spaceTab, int pageNum, OrderCondition orderCondition,
                                BaseRepoCallback<BaseDto<List<String>>> callback) {
        logDebug("getFileListData run|fid:" + spaceId + " spaceTab:" + spaceTab);
        // Anonymous visitors neither upload offline items nor wait on the latch. Everyone else
        // waits on the latch before any list request starts, if getCountDownLotch returns one.
        final boolean isAnonymityVisitor = UserManager.get().isAnonymity();
        if (!isAnonymityVisitor) {
            // 匿名游客不上传离线文件
            uploadOfflineFsItemList();
        }
        Observable.just(isAnonymityVisitor)
                .doOnNext(item -> {
                    logDebug("getSpaceListData|await," + spaceId + ",spaceTab:" + spaceTab);
                    if (!item) {
                        CountDownLatch downLatch = getCountDownLotch();
                        if (downLatch != null) {
                            downLatch.await();
                        }
                    }
                })
                .flatMap(item -> {
                    logDebug("getSpaceListData|await end," + spaceId + " start get list data");
                    // Resets the paging flag on every call. Only tabs 3 and 4 set it back to true
                    // before their request, so every other tab reports no next page.
                    hasNextPage = false;
                    // Unknown tab numbers keep this initial emission of an empty list.
                    Observable<BaseDto<List<String>>> ret = (Observable) Observable.just(Collections.emptyList());
                    switch (spaceTab) {
                        case 0: {
                            // Tab 0 loads tabs 1 and 2 together and emits only when both have
                            // answered.
                            ret = getSpaceTabAllDatas(spaceId);
                        }
                        break;
                        case 4: {
                            hasNextPage = true;
                            ret = getSpaceTabCollectionObservable(pageNum, orderCondition);
                        }
                        break;

                        case 3: {
                            hasNextPage = true;
                            ret = getSpaceTabMineCreateObservable(pageNum, orderCondition);
                        }
                        break;
                        case 1:
                        case 2: {
                            ret = getSpaceListObservable2(spaceId, spaceTab);
                        }
                        break;
                        case 5: {
                            // Tab 5 is the same folder listing that getFolderListData requests.
                            ret = getSpaceListObservable2(spaceId, 5);
                        }
                        break;
                        default: {
                        }
                        break;
                    }
                    return ret;
                })
                .compose(applySchedulers())
                .subscribe(new BaseHttpObserver<>(callback));
    }
    /**
     * Lists a folder's children in four steps: start the offline upload, wait on the latch if
     * there is one, request the folder's own info, then request the folder listing as tab 5. The
     * folder info result is discarded. The callback receives the tab 5 result, whose data is an
     * empty list.
     */
    @Override
    public void getFolderListData(String curFid, BaseRepoCallback<BaseDto<List<FsItem>>> callback) {
        logDebug("getFolderListData run|scope:" + curFid);
        uploadOfflineFsItemList();
        Observable.just(Boolean.TRUE)
                .doOnNext(item -> {
                    logDebug("getFsFolderListData|await");
                    CountDownLatch downLatch = getCountDownLotch();
                    if (downLatch != null) {
                        downLatch.await();
                    }
                })
                // 第一步先请求文件夹信息
                .flatMap(item -> {
                    logDebug("getFsFolderListData|await end , request folder info");
                    return FsRepo.getFsFileObservable(curFid);
                })
                // 拦截错误 （如果此时获取失败，也不影响后续查询数据）
                .onErrorResumeNext(throwable -> {
                    logDebug("getFsFolderListData | onErrorResumeNext ", throwable.getMessage());
                    return Observable.just(BaseDto.success(null));
                })
                .flatMap(fsFileResp -> {
                    logDebug("getFsFolderListData| request folder list info");
                    return getSpaceListObservable2(curFid, 5);
                }).compose(applySchedulers())
                .subscribe(new BaseHttpObserver<>(callback));
    }

    /**
     * Requests the full list of a space or folder for one tab, always page 1, and syncs it into
     * Realm. It then emits a copy of the response's code and message with empty data. Sync
     * exceptions are swallowed, so the response still reaches the subscriber even when the
     * database update fails.
     */
    @Override
    public Observable<BaseDto<List<String>>> getSpaceListObservable2(String fid, int spaceTab) {
        logDebug("getSpaceListObservable2 run,spaceTab:" + spaceTab);
        Observable<BaseDto<List<String>>> ret = null;
        ret = createHttpRequest(FsListApiService.class).spacesFileList(fid, spaceTab, 1)
                .doOnNext(baseDto -> {
                    try {
                        processFileListServerLocalData(baseDto, spaceTab, fid);
                    } catch (Exception e) {
                        // ignore
                    }
                }).map(itemDto -> {
                    BaseDto<List<String>> result = BaseDto.same(itemDto);
                    result.setData(Collections.EMPTY_LIST);
                    return result;
                });
        return ret;
    }

    /**
     * 根据服务器返回的全量Json数据，更新到本地数据库
     * @param fileListDto 服务器返回的列表数据
     * @param spaceTab 空间tab
     * @param spaceId 空间id或者文件夹id
     */
    private void processFileListServerLocalData(BaseDto<JsonElement> fileListDto,
                                                int spaceTab,
                                                String spaceId) {
        // A failed response, or data that is not an array, leaves the database unchanged.
        if (fileListDto.getCode() != 0) {
            logDebug("getSpaceListObservable2 error! dto:" + fileListDto.toMessage());
            return;
        }
        JsonArray array = JsonUtils.toJsonArray(fileListDto.getData());
        if (array == null) {
            return;
        }

        RealmManager.runOnRealm(realm -> {
            // 处理服务器返回的文件列表数据
            final Long curUid = UserManager.get().getCurUid();
            List<String> fidRemoteList = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JsonObject jsonObj = array.get(i).getAsJsonObject();
                final String fid = jsonObj.get("fid").getAsString();
                // Items on this path always get 0 as the last argument of composeFsJsonObject. The
                // paged path instead passes 3 for any status other than 1.
                FileUtils.composeFsJsonObject(jsonObj, curUid, FsItemTb.generateId(curUid, fid), 0);
                final String data = jsonObj.toString();
                getValdeVexManager().insertOrUpdateFsItemByJson(realm, fid, data);
                // 便于后续释放本地多余的数据使用
                fidRemoteList.add(fid);
            }
            logDebug("getSpaceListObservable|fidRemoteList size:" + fidRemoteList.size());
            // Take local rows A, B and C for this space and tab, with a remote list of A and B. C
            // becomes a candidate for removal; it is freed if its syncState is 0, 2 or 3, and kept
            // for any other state, such as 1. An empty remote list makes every local row of the
            // tab a candidate.
            if (spaceTab != 2) {
                /// 释放数据库中多余的文件数据
                // 查询本地有、但不在fidRemoteList中的数据
                RealmResults<FsItemTb> deleteItems = new SpaceQureyBuilder(realm, spaceId)
                        .andSpaceTab(spaceTab)
                        .andNotIn(fidRemoteList.toArray(new String[fidRemoteList.size()]))
                        .findAll();
                for (FsItemTb fsItemTb : deleteItems) {
                    logDebug("getSpaceListObservable|fsItem not in remote list|fid:" + fsItemTb.getFid() + "|syncState:" + fsItemTb.getSyncState());
                    switch (fsItemTb.getSyncState()) {
                        case 0:
                        case 2:
                        case 3:
                            getValdeVexManager().freeFs(realm, fsItemTb.getFid());
                            break;
                    }
                }
            } else {
                // Tab 2 skips the cleanup and instead caches its fid list for the current uid as a
                // JSON array, such as ["a","b"], under the key "keycolfids".
                String listJson = new Gson().toJson(fidRemoteList);
                CacheDaoManager.save(realm, curUid, "keycolfids", listJson);
            }
            logDebug("getSpaceListObservable|end");
        });
    }

    /**
     * 请求两个tab的列表数据并同步到本地数据库
     * @param spaceId 空间id
     * @return 数据为空列表的成功结果
     */
    public Observable<BaseDto<List<String>>> getSpaceTabAllDatas(String spaceId) {
        logDebug("getSpaceTabAllDatas|fid:" + spaceId);
        // Both requests run on their own. zip emits one success with an empty list once each has
        // emitted, whatever codes their responses carry, and fails if either request fails.
        Observable<BaseDto<List<String>>> firstDtoObservable = getSpaceListObservable2(spaceId, 1);
        Observable<BaseDto<List<String>>> secondDtoObservable = getSpaceListObservable2(spaceId, 2);
        return Observable.zip(firstDtoObservable, secondDtoObservable, (firstDto, secondDto) -> BaseDto.success(Collections.emptyList()));
    }

    /**
     * Reflects the last paged response only after handlePageData has run. Until then it holds the
     * value getFileListData set.
     */
    public boolean isHasNextPage() {
        return hasNextPage;
    }
}
