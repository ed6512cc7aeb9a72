/*
 * Backs a paged file list. loadPage asks SpaceFsListRepo for a page of file ids, then switches the
 * items LiveData to a live Realm query. When ids came back, the query is limited to those ids plus
 * the user's two anonymous ids. When none came back, an offline query by tab is used instead.
 * Paging state (page, hasMore, pinnedFids, requesting) is shared between these methods and reset
 * through resetPaging. Listeners are removed before each load and when the ViewModel is cleared.
 */
package app.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.callback.ApiCallback;
import app.exception.ApiException;
import app.realm.FsItemQueries;
import app.repo.FsListRepo;
import app.repo.FsRepo;
import app.repo.SpaceFsListRepo;
import app.session.UserManager;
import app.util.CommonUtils;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class FsListViewModel extends BaseViewModel {
    /**
     * Collects the file ids returned by every successful page since the last resetPaging;
     * buildQuery uses them as the allow-list.
     */
    public final HashSet<String> pinnedFids = new HashSet<>();
    /**
     * Next page number, starting at 1; it advances only after successful loads on tabs 3 and 4.
     */
    public int page = 1;

    public boolean loading = false;

    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>(false);

    /** 当前tab */
    public MutableLiveData<Integer> tabType = new MutableLiveData<>(0);

    /** 是否还有更多页 */
    public MutableLiveData<Boolean> hasMore = new MutableLiveData<>(false);

    /** 查询排序条件 */
    public MutableLiveData<OrderCondition> orderCondition = new MutableLiveData<>(OrderCondition.getDefault());

    /** 当前数据 */
    public MutableLiveData<List<FsItemTb>> items = new MutableLiveData<>();

    public MutableLiveData<Integer> sourceType= new MutableLiveData<>(1);

    public RealmResults<FsItemTb> results;

    public RealmResults<FsItemTb> offlineResults;

    /**
     * Set for the duration of one fetch so that overlapping loadPage calls return immediately.
     */
    public boolean requesting = false;


    @Override
    public String getModuleName() {
        return "FsListViewModel";
    }


    @Override
    public void registerRepositories() {
        registerRepository(new FsRepo());
        registerRepository(new FsListRepo());
        registerRepository(new SpaceFsListRepo());
    }



    /**
     * Deletion is local and synchronous, and its result is wrapped as a success and set before the
     * LiveData is returned.
     */
    public LiveData<BaseDto<Boolean>> deleteItems(String... ids) {
        var liveData = new MutableLiveData<BaseDto<Boolean>>();
        var repo = getRepository(FsRepo.class);
        var result = repo.deleteLocalItems(ids);
        liveData.setValue(BaseDto.success(result));
        return liveData;
    }


    public LiveData<BaseDto<FsItemTb>> createDoc(VoDocCreateDto param, String type, String targetId) {
        var liveData = new MutableLiveData<BaseDto<FsItemTb>>();
        var repo = getRepository(FsRepo.class);
        var result = repo.createAnonymousDoc(param,type,targetId,false);
        liveData.setValue(BaseDto.success(result));
        return liveData;
    }

    /**
     * Same as createDoc except it passes true as the last repository argument.
     */
    public LiveData<BaseDto<FsItemTb>> createDocForced(VoDocCreateDto param, String type, String targetId) {
        var liveData = new MutableLiveData<BaseDto<FsItemTb>>();
        var repo = getRepository(FsRepo.class);
        var result = repo.createAnonymousDoc(param,type,targetId,true);
        liveData.setValue(BaseDto.success(result));
        return liveData;
    }



    public final RealmResults<FsItemTb> buildQuery(String fid) {
        OrderCondition condition = this.orderCondition.getValue();
        Integer tabType = this.tabType.getValue();
        Integer sourceType = this.sourceType.getValue();
        List<String> allowFids = new ArrayList<>();
        Long uid = UserManager.getInstance().getUid();
        // Example: uid 42 gives 42Anonymity-1 and 42Anonymity-2, which are always allowed next to
        // the pinned ids.
        String anonymous = uid + "Anonymity-1";
        String anonymousUndone = uid + "Anonymity-2";
        log("getAllQuery 匿名默认", anonymous, anonymousUndone);
        allowFids.add(anonymous);
        allowFids.add(anonymousUndone);
        allowFids.addAll(pinnedFids);
        // The query runs asynchronously, so results arrive through the change listener added by
        // the caller.
        return FsItemQueries.queryByTabWithFids(fid, sourceType, tabType,allowFids,condition).findAllAsync();
    }

    private boolean isDisplayable(FsItemTb tb) {
        boolean canView = tb.getFileType() != null || tb.getDocType() != null;
        return canView;
    }

    /**
     * Copies the managed results out of Realm so the list can be handed to observers. It keeps
     * only items that have a file type or a doc type.
     */
    private void onOnlineResults(Realm realm, RealmResults<FsItemTb> results) {
        log("space tab " + tabType.getValue() + " list set data,size:" + results.size());
        if (results.isValid()) {
            List<FsItemTb> list = realm.copyFromRealm(results);
            list = list.stream().filter(this::isDisplayable).collect(Collectors.toList());
            items.setValue(list);
        }
    }

    /**
     * 重置分页
     */
    public final void resetPaging() {
        // Clearing pinnedFids and setting hasMore to true is required: hasMore starts false, and
        // loadPage refuses to run while it is false.
        pinnedFids.clear();
        page = 1;
        hasMore.setValue(true);
    }

    /**
     * The page parameter, not the field, is sent to the repository and read again in onFinally.
     */
    public final void loadPage(String fid, int page,boolean isRefresh) {
        if (!hasMore.getValue()){
            log("loadDatas","loadDatas no more page");
            return;
        }
        if (requesting){
            return ;
        }
        log("loadDatas","loadDatas run|parentFid:"+fid);
        requesting = true;
        // The tab is captured now, so a tab switch during the request does not change which tabs
        // advance the page counter.
        int cacheType = tabType.getValue();
        // Old listeners are detached before the new request so stale queries stop writing into
        // items.
        removeListeners();
        var repo = getRepository(SpaceFsListRepo.class);
        fetchPage(fid, cacheType, page,orderCondition.getValue(), isRefresh, new ApiCallback<BaseDto<List<String>>>() {

            private boolean hasData = false;


            @Override
            public boolean shouldInterceptError(@NonNull ApiException e) {
                return !CommonUtils.checkNetwork(false);
            }

            @Override
            public void onSuccess(@NonNull BaseDto<List<String>> dto) {
                if (dto.getCode() == 0) {
                    if (cacheType == 4 || cacheType == 3) {
                        // Only tabs 3 and 4 move the page counter forward; for other tabs the
                        // field stays unchanged.
                        ++FsListViewModel.this.page;
                    }
                    FsListViewModel.this.pinnedFids.addAll(dto.getData());
                    hasData = true;
                }
            }

            @Override
            public void onFinally() {
                FsListViewModel.this.requesting = false;
                loadingState.setValue(false);

                // Whether more pages exist is read from the repository after the call, whatever
                // the outcome.
                if (!repo.isHasMore()) {
                    logDebug(" on success no more page");
                    //已经无更多页码
                    FsListViewModel.this.hasMore.setValue(false);
                } else {
                    //有更多页码
                    FsListViewModel.this.hasMore.setValue(true);
                }
                // With ids from this load, the id-limited live query is used; otherwise the list
                // falls back to the offline query by tab.
                if (hasData){
                    registerDataListener(fid);
                }else{
                    registerOfflineDataListener(fid);
                    // If the first page brings no data, paging stops here, overriding the
                    // repository's hasMore answer.
                    if (page == 1){
                        FsListViewModel.this.hasMore.setValue(false);
                    }
                }
                loading = false;
                showContent();
            }
        });
    }

    /**
     * tab为3或4时按当前页码重新加载
     */
    public void refresh(String fid){
        Integer tab = tabType.getValue();
        // Example: after two successful loads on tab 3, page is 3, and refresh reloads page 3
        // without resetting paging.
        if (tab == 4 || tab == 3){
            loadPage(fid,this.page,false);
        }
    }

    public void loadFirstPage(String fid) {
        reload(fid, true);
    }

    /**
     * resetPaging must run first so hasMore is true and page is 1 before loading.
     */
    public void reload(String fid, boolean isRefresh) {
        resetPaging();
        loadPage(fid, this.page, isRefresh);
    }

    /**
     * 加载完成后，开始进行数据的实时数据库监听，监听范围取决于pinned
     */
    public final void registerDataListener(String fid){
        log("registerDataListener:"+fid);
        Realm realm = getRealm();
        realm.refresh();
        // The id-limited query is stored in offlineResults, which removeListeners also clears.
        this.offlineResults = buildQuery(fid);
        this.offlineResults.addChangeListener((results)->{
            onOnlineResults(realm,results);
        });
    }

    /**
     * 加载完成后，开始进行离线数据的实时数据库监听
     */
    public final void registerOfflineDataListener(String fid) {
        log("registerOfflineDataListener:"+fid);
        OrderCondition sort = this.orderCondition.getValue();
        Integer tab = this.tabType.getValue();
        Integer source = this.sourceType.getValue();
        Realm realm = getRealm();
        realm.refresh();
        // The query is limited only by folder, source, tab and sort order, with no id allow-list.
        this.offlineResults = FsItemQueries.queryByTab(fid, source, tab, sort).findAllAsync();
        this.offlineResults.addChangeListener((results) -> onOfflineResults(realm,results));

    }

    private void onOfflineResults(Realm realm, RealmResults<FsItemTb> results) {
        log("addChangeListener","space tab " + tabType.getValue() + " list set offline data,size:" + results.size());
        if (results.isValid()){
            List<FsItemTb> list = realm.copyFromRealm(results);
            list = list.stream().filter(this::isDisplayableOffline).collect(Collectors.toList());
            items.setValue(list);
        }
    }

    private boolean isDisplayableOffline(FsItemTb tb) {
        boolean canView = tb.getFileType() != null || tb.getDocType() != null;
        return canView;
    }

    /**
     * Detaches every change listener from both result sets. Only results is set to null
     * afterwards.
     */
    public final void removeListeners(){
        if (results != null) {
            // 清除旧的监听
            results.removeAllChangeListeners();
            results = null;
        }
        if (offlineResults != null) {
            // 清除旧的监听
            offlineResults.removeAllChangeListeners();
        }
    }

    /**
     * 分页获取数据
     */
    public final void fetchPage(String fid, int cacheType, int page, OrderCondition condition, boolean isRefresh, ApiCallback<BaseDto<List<String>>> callback) {
        var repo = getRepository(SpaceFsListRepo.class);
        repo.loadFileList(fid, cacheType, page, condition, isRefresh, callback);
    }



    /**
     * 需要在ViewModel销毁时清除所有监听
     */
    @Override
    public void onCleared() {
        super.onCleared();
        // Listeners are removed here so Realm callbacks stop updating LiveData after the ViewModel
        // is gone.
        removeListeners();
    }

}
