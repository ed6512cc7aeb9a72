/*
 * Searches files for a search screen in two ways: a server search through FsRepo, and a Realm
 * query over locally stored file items. Each call stamps mSearchTag with the current time. Server
 * callbacks copy that stamp in onStart and ignore any later callback whose copy no longer matches,
 * so only the newest search updates the LiveData. The local search keeps its RealmResults in
 * allFsItemResult, and removeDbListeners clears it before each new local search and in onCleared.
 * mIsRefreshLiveData shows progress for both kinds of search, and mIsNetError marks a failed
 * server search.
 */
package com.iflytek.sparkdoc.viewmodels;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModel;
import com.iflytek.sparkdoc.core.constants.pojo.DtoSearchItem;
import com.iflytek.sparkdoc.core.constants.pojo.OrderCondition;
import com.iflytek.sparkdoc.core.database.realm.SpaceQueryHelper;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.viewmodels.repos.FsRepo;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;
import java.util.stream.Collectors;

public class SearchViewModel extends BaseViewModel {
    private static final String TAG = "SearchViewModel";
    /**
     * Server results; null means no results or a failed search.
     */
    public MutableLiveData<List<DtoSearchItem>> mListSearchLiveData = new MutableLiveData<>();
    /**
     * Local results after filtering; null for an empty keyword.
     */
    public MutableLiveData<List<FsItemTb>> mFsSpaceListLiveDatas = new MutableLiveData<>();
    public MutableLiveData<Boolean> mIsRefreshLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> mIsNetError = new MutableLiveData<>();
    /**
     * Kept between calls so removeDbListeners can reach the previous query's results.
     */
    private RealmResults<FsItemTb> allFsItemResult;
    private long mSearchTag = 0;

    private void removeDbListeners() {
        if (allFsItemResult != null) {
            allFsItemResult.i();
            allFsItemResult = null;
        }
    }

    @Override
    public void initRepositoryAndRegister() {
        registRepository(new FsRepo());
    }

    @Override
    public void init() {

    }

    @Override
    public void onCleared() {
        super.onCleared();
        removeDbListeners();
    }

    public void search(String searchKeyWord) {
        // The stamp is set before the empty check, so even an empty keyword makes any server reply
        // still in flight stale.
        mIsNetError.setValue(false);
        mIsRefreshLiveData.setValue(true);
        mSearchTag = System.currentTimeMillis();
        if (TextUtils.isEmpty(searchKeyWord)) {
            mIsRefreshLiveData.setValue(false);
            mListSearchLiveData.setValue(null);
            return;
        }

        logDebug("start search:【" + searchKeyWord + "】");
        FsRepo searchRepo = getRepository(FsRepo.class);
        searchRepo.search(searchKeyWord, 30, 60, new BaseRepoCallback<BaseDto<List<DtoSearchItem>>>() {
            // Copy of mSearchTag taken at onStart. A mismatch means a newer search, or an empty
            // one, has started since.
            public long lastSearchTag = 0L;

            @Override
            public boolean onFail(ApiException apiException) {
                if (lastSearchTag != mSearchTag) {
                    // A stale failure still gets the base handling but leaves the LiveData
                    // untouched.
                    return super.onFail(apiException);
                }
                mListSearchLiveData.setValue(null);
                mIsNetError.setValue(true);
                return super.onFail(apiException);
            }

            @Override
            public void onStart() {
                lastSearchTag = mSearchTag;
            }

            @Override
            public void onComplete() {
                if (lastSearchTag != mSearchTag) {
                    return;
                }
                mIsRefreshLiveData.setValue(false);
            }

            @Override
            public void onSuccess(BaseDto<List<DtoSearchItem>> listBaseDto) {
                if (lastSearchTag != mSearchTag) {
                    return;
                }
                mIsRefreshLiveData.setValue(false);
                if (listBaseDto.code == 0) {
                    // Drops items with empty content and keeps only those whose content contains
                    // the keyword, case-sensitively. For example, "Plan" keeps "Q3 Plan" but drops
                    // "q3 plan".
                    List<DtoSearchItem> list = listBaseDto.data.stream().filter(item -> {
                        if (StringUtils.isEmpty(item.content)) {
                            return false;
                        }
                        return item.content.contains(searchKeyWord);
                    }).collect(Collectors.toList());

                    mListSearchLiveData.setValue(list);
                } else {
                    mListSearchLiveData.setValue(null);
                    // The message and code are joined, for example "error|500".
                    showToast(listBaseDto.message + "|" + listBaseDto.code);
                }
                // Cleared on both branches, so a server reply with a failure code is not shown as
                // a network error.
                mIsNetError.setValue(false);
            }
        });
    }

    public void searchLocal(String searchKeyWord) {
        // Clears the previous query before a new one replaces it.
        removeDbListeners();
        mIsNetError.setValue(false);
        mIsRefreshLiveData.setValue(true);
        mSearchTag = System.currentTimeMillis();
        if (TextUtils.isEmpty(searchKeyWord)) {
            mIsRefreshLiveData.setValue(false);
            mFsSpaceListLiveDatas.setValue(null);
            return;
        }

        Realm realm = getRealm();
        allFsItemResult = SpaceQueryHelper.getQuery("0", 1, 3, null, OrderCondition.getDefault()).e("name", searchKeyWord).v();
        allFsItemResult.d(fsItemTbs -> {
            mIsRefreshLiveData.setValue(false);
            // Keeps only items that have a non-null file type or doc type.
            List<FsItemTb> filterResult = realm.f0(fsItemTbs).stream().filter(fsItemTb -> fsItemTb.getFileType() != null
                    || fsItemTb.getDocType() != null).collect(Collectors.toList());
            mFsSpaceListLiveDatas.setValue(filterResult);
        });
    }
}
