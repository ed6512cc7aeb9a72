/*
 * Drives a paged file list for a space screen: a refresh resets the paging state, then loadDatas
 * asks SpaceFsListRepo for a page of fids and, when the call completes, attaches a database query
 * whose filtered results are posted to mFsSpaceListLiveDatas. The paging fields (currentPageNum,
 * mPageFids, pageClearBo) and the busy flag mIsRefresing are shared between the request callback
 * and the query builder, so each query covers only the fids returned so far. If the request does
 * not succeed, an offline query built from the tab, space type and order condition is attached
 * instead. The previous query result is handed to removeDbListeners before each request and when
 * the view model is cleared.
 */
package com.iflytek.sparkdoc.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreate;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModel;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.database.realm.SpaceQueryHelper;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.repos.FsListRepo;
import com.iflytek.sparkdoc.viewmodels.repos.FsRepo;
import com.iflytek.sparkdoc.viewmodels.repos.SpaceFsListRepo;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FsListViewModel extends BaseViewModel {
    private static final String TAG = "FsListViewModel";
    private RealmResults<FsItemTb> mRealmDesktopResults;// 数据库的结果集
    /**
     * Holds whichever result, online or offline, was attached last, so removeDbListeners can reach
     * it before the next one replaces it.
     */
    private RealmResults<FsItemTb> realmResults;// 数据库的结果集

    public MutableLiveData<Boolean> mRefreshIndicatorLiveData;
    // 空间分栏目数据
    public MutableLiveData<Integer> mSpaceTabTypeLiveData;
    public MutableLiveData<Boolean> mSpaceMainHasNextPageLiveData;
    // 列表的排序条件
    public MutableLiveData<OrderCondition> mListOrderConditionLiveData;
    public MutableLiveData<List<FsItemTb>> mFsSpaceListLiveDatas;
    public MutableLiveData<Integer> mSpaceTypeLiveData;

    private boolean pageClearBo = false;// 查询时是否加入匿名默认fid
    /**
     * Grows with every successful page and is emptied only by initPageInfos, so the query spans
     * all pages loaded since the last reset.
     */
    private List<String> mPageFids = new ArrayList<>();// 每次请求的文件fid
    /**
     * Advanced only on a successful response for tab types 3 and 4.
     */
    private int currentPageNum = 1;// 下一页要请求的页码，默认为1

    /**
     * Keeps a second loadDatas from starting while one is in flight; it is set in loadDatas and
     * cleared in onComplete.
     */
    private boolean mIsRefresing;// 是否正在请求列表

    private boolean isLoadingMore = false;


    public FsListViewModel() {
        mRefreshIndicatorLiveData = new MutableLiveData<>(false);
        mSpaceTabTypeLiveData = new MutableLiveData<>(0);
        mSpaceMainHasNextPageLiveData = new MutableLiveData<>(false);
        mListOrderConditionLiveData = new MutableLiveData<>(OrderCondition.getDefault());
        mFsSpaceListLiveDatas = new MutableLiveData<>();
        mSpaceTypeLiveData = new MutableLiveData<>(1);
        mIsRefresing = false;
    }

    @Override
    public void initRepositoryAndRegister() {
        registRepository(new FsRepo());
        registRepository(new FsListRepo());
        registRepository(new SpaceFsListRepo());
    }


    @Override
    public void onCleared() {
        super.onCleared();
        removeDbListeners();
    }

    /**
     * Because initPageInfos sets the has-next flag back to true, this passes the first guard in
     * loadDatas even after an earlier run stopped paging.
     */
    public void onRefreshSpace(String parentFid) {
        initPageInfos();
        loadDatas(parentFid, currentPageNum);
    }

    /**
     * Paging state is kept, so this requests currentPageNum and returns early if the has-next flag
     * is already false.
     */
    public void onRefresh(String parentFid) {
        loadDatas(parentFid, currentPageNum);
    }

    public void onLoadMore() {
        onLoadMore("0");
    }

    private void initPageInfos() {
        pageClearBo = true;
        mPageFids.clear();
        currentPageNum = 1;
        // Must be true so the first check in loadDatas lets the new first page through.
        mSpaceMainHasNextPageLiveData.setValue(true);
    }


    /**
     * 加载页面接口的列表
     *
     * @param pageNum 页面
     */
    private void loadDatas(String parentFid, int pageNum) {
        // The has-next check runs before the busy check, so a finished list never sets
        // mIsRefresing.
        if (!mSpaceMainHasNextPageLiveData.getValue()) {
            logDebug("loadDatas", "loadDatas no more page");
            return;
        }
        if (mIsRefresing) return;

        mIsRefresing = true;

        logDebug("loadDatas", "loadDatas run|" + "parentFid:" + parentFid);
        final int tabType = mSpaceTabTypeLiveData.getValue();
        removeDbListeners();
        final var spaceFsRepo = getRepository(SpaceFsListRepo.class);
        // Captured now so that onComplete can tell whether the failed request was for the first
        // page.
        boolean isFirstPage = pageNum == 1;


        requestFsList(parentFid, tabType, pageNum, mListOrderConditionLiveData.getValue(), new BaseRepoCallback<BaseDto<List<String>>>() {
            // Carries the outcome of onSuccess to onComplete; it stays false when the code is not
            // 0 or when onSuccess is not called.
            boolean successTag = false;

            @Override
            public boolean onFail(ApiException apiException) {
                // The returned value is whether the device is offline, as reported by
                // Utils.isOnline(false).
                return !Utils.isOnline(false);
            }

            @Override
            public void onSuccess(BaseDto<List<String>> baseDto) {
                if (baseDto.getCode() == 0) {
                    // 仅tab类型为4或3时页码递增
                    if (tabType == 4 || tabType == 3) {
                        // For example, on tab 4 a successful page 1 makes currentPageNum 2, so the
                        // next onLoadMore asks for page 2; other tabs stay on page 1.
                        currentPageNum++;
                    }
                    mPageFids.addAll(baseDto.getData());
                    successTag = true;
                }
            }

            @Override
            public void onComplete() {
                mIsRefresing = false;
                mRefreshIndicatorLiveData.setValue(false);

                // The has-next flag takes the repository's value after every response, whether or
                // not it succeeded.
                if (!spaceFsRepo.isHasNextPage()) {
                    logDebug(" on success no more page");
                    mSpaceMainHasNextPageLiveData.setValue(false);
                } else {
                    mSpaceMainHasNextPageLiveData.setValue(true);
                }

                if (successTag) {
                    // 通知到界面
                    registerDataListener(parentFid);
                } else {
                    registerOfflineDataListener(parentFid);
                    // A failed first page overrides the repository's value, so onLoadMore stops
                    // until onRefreshSpace resets paging.
                    if (isFirstPage) {// 第一页请求未成功时关闭加载更多
                        mSpaceMainHasNextPageLiveData.setValue(false);
                    }
                }
                isLoadingMore = false;
                // Cleared only after registerDataListener has built its query, so the anonymous
                // fids are added only to the query made right after a reset.
                pageClearBo = false;
                cancelLoading();
            }
        });
    }

    /**
     * 监听数据库
     */
    private void registerDataListener(String parentFid) {
        logDebug("registerDataListener:" + parentFid);
        var realm = getRealm();
        realm.X();
        // getAllQuery reads mPageFids after onSuccess has already added this page's fids.
        realmResults = getAllQuery(parentFid);
        realmResults.d(objects -> {
            logDebug("space tab " + mSpaceTabTypeLiveData.getValue() + " list set data,size:" + objects.size());

            // Items whose file type and doc type are both null are dropped before the list reaches
            // the UI.
            List<FsItemTb> filterList = realm.f0(objects).stream().filter(fsItemTb -> fsItemTb.getFileType() != null || fsItemTb.getDocType() != null).collect(Collectors.toList());
            mFsSpaceListLiveDatas.setValue(filterList);
        });
    }

    /**
     * 网络请求未成功时使用，用于刷新离线数据
     */
    private void registerOfflineDataListener(String parentFid) {
        logDebug("registerOfflineDataListener:" + parentFid);
        // The offline query uses the order held in mListOrderConditionLiveData.
        var orderCondition = mListOrderConditionLiveData.getValue();
        Integer tabType = mSpaceTabTypeLiveData.getValue();
        Integer type = mSpaceTypeLiveData.getValue();
        var realm = getRealm();
        realm.X();
        // Unlike getAllQuery, this query ignores mPageFids and pageClearBo.
        RealmResults<FsItemTb> objectRealmResults = SpaceQueryHelper.getOfflineQuery(parentFid, type, tabType, orderCondition).v();
        realmResults = objectRealmResults;
        objectRealmResults.d(objects -> {
            logDebug("addChangeListener", "space tab " + mSpaceTabTypeLiveData.getValue() + " list set offline data,size:" + objects.size());
            List<FsItemTb> filterList = realm.f0(objects).stream().filter(fsItemTb -> fsItemTb.getFileType() != null || fsItemTb.getDocType() != null).collect(Collectors.toList());
            mFsSpaceListLiveDatas.setValue(filterList);
        });
    }

    /**
     * mRealmDesktopResults is set to null here, while realmResults keeps its reference until the
     * next listener replaces it.
     */
    private void removeDbListeners() {
        if (mRealmDesktopResults != null) {
            mRealmDesktopResults.i();
            mRealmDesktopResults = null;
        }
        if (realmResults != null) {
            realmResults.i();
        }
    }

    private void requestFsList(String parentFid, int spaceTabType, int pageNum, OrderCondition orderCondition, BaseRepoCallback<BaseDto<List<String>>> baseRepoCallback) {
        SpaceFsListRepo repository = getRepository(SpaceFsListRepo.class);
        repository.getFileListData(parentFid, spaceTabType, pageNum, orderCondition, baseRepoCallback);
    }


    public LiveData<BaseDto<FsItemTb>> docAnonymityCreate(VoDocCreate createBean, String parentFid) {
        var liveData = new MutableLiveData<BaseDto<FsItemTb>>();
        FsRepo repository = getRepository(FsRepo.class);
        // The repository call returns its item directly, so the LiveData already holds a success
        // value when it is returned.
        BaseDto<FsItemTb> dto = BaseDto.success(repository.docCreateAnonymity(createBean, parentFid, null));
        liveData.setValue(dto);
        return liveData;
    }


    /**
     * 使用指定uid创建匿名文档
     */
    public LiveData<BaseDto<FsItemTb>> docAnonymityCreateByUid(VoDocCreate createBean, String parentFid, String UID) {
        var liveData = new MutableLiveData<BaseDto<FsItemTb>>();
        FsRepo repository = getRepository(FsRepo.class);
        // Same as docAnonymityCreate except that the given UID is passed where that method passes
        // null.
        BaseDto<FsItemTb> dto = BaseDto.success(repository.docCreateAnonymity(createBean, parentFid, UID));
        liveData.setValue(dto);

        return liveData;
    }


    @Override
    public void init() {
    }

    public void onLoadMore(String parentFid) {
        var tab = mSpaceTabTypeLiveData.getValue();
        // Only tabs 3 and 4 page further, which matches the only tabs where currentPageNum
        // advances.
        if (tab == 4 || tab == 3) {
            loadDatas(parentFid, currentPageNum);
        }
    }

    /**
     * 获取所有文件
     */
    public void loadAllDoc() {
        // Asks for the root "0" with tab 0, page 0 and the default order, passing
        // BaseRepoCallback.EMPTY. It skips loadDatas, so none of the guards or paging fields are
        // involved.
        requestFsList("0", 0, 0, OrderCondition.getDefault(), BaseRepoCallback.EMPTY);
    }

    /**
     * 获取查询语句
     */
    private RealmResults<FsItemTb> getAllQuery(String parentId) {
        var orderCondition = mListOrderConditionLiveData.getValue();
        final Integer tabType = mSpaceTabTypeLiveData.getValue();
        final Integer type = mSpaceTypeLiveData.getValue();
        // 查询语句待筛选的分页数据
        List<String> idsForQuery = new ArrayList<>();
        // True only between initPageInfos and the onComplete of the request that follows it.
        if (pageClearBo) {
            Long curUid = UserManager.get().getCurUid();
            // Both ids are built from the current uid followed by a fixed suffix.
            String anonymityFid = curUid + "Anonymity-1";
            String anonymityFid1 = curUid + "Anonymity-2";
            logDebug("getAllQuery \u533f\u540d\u9ed8\u8ba4", anonymityFid, anonymityFid1);
            idsForQuery.add(anonymityFid);
            idsForQuery.add(anonymityFid1);
        }
        // For example, a first page of 20 fids after a reset gives 22 ids; a second page of 20
        // then gives 40, since the flag is cleared by then.
        idsForQuery.addAll(mPageFids);

        return SpaceQueryHelper.getQuery(parentId, type, tabType, idsForQuery, orderCondition).v();
    }


}
