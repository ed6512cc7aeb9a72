/*
 * Keeps the desktop file list in sync between the server and the local Realm database. refresh and
 * the throttled resume or reconnect hooks fetch the list for the current filter. When the request
 * completes, a Realm query is run again, and its change listener pushes raw and sorted results
 * into LiveData. The mIsRefresing flag blocks overlapping refreshes, and the Realm listener is
 * removed during a fetch and on destroy, so at most one listener set is kept. mFilterTypeLiveData
 * supplies the filter both to the server request and to the Realm query.
 */
package com.iflytek.sparkdoc.viewmodels;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.utils.Utils;
import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModel;
import com.iflytek.sparkdoc.core.constants.pojo.DesktopItem;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import app.exception.ApiException;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.viewmodels.repos.FsListRepo;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collections;
import java.util.List;

public class DesktopViewModel extends BaseViewModel {
    public static final String FILTER_MINE = "mine";
    public static final String FILTER_RECENT = "all";

    /**
     * Starts true so the UI shows a refresh indicator until the first request completes.
     */
    public MutableLiveData<Boolean> mRefreshIndicatorLiveData = new MutableLiveData<>(true);
    public MutableLiveData<List<DesktopItem>> mDeskTopDesktopItemListDatas = new MutableLiveData<>(Collections.emptyList());
    public MutableLiveData<List<FsItemTb>> mDeskTopFsItemListDatas = new MutableLiveData<>(Collections.emptyList());
    public MutableLiveData<String> mFilterTypeLiveData = new MutableLiveData<>();
    /**
     * Time of the last refresh request from resume or reconnect, including requests that were
     * skipped.
     */
    private long lastOnResumeTime = 0;
    private RealmResults<FsItemTb> mRealmDesktopResults;
    private boolean mIsRefresing = false;

    @Override
    public void initRepositoryAndRegister() {
        registRepository(new FsListRepo());
    }

    @Override
    public void init() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeDbListeners();
    }

    /**
     * Returns the index of the first item whose type is 102 and whose fid matches, or -1 for an
     * empty fid or no match.
     */
    private int getIndexByFidFromList(String targetFid) {
        int targetIndex = -1;
        if (!TextUtils.isEmpty(targetFid)) {
            for (int i = 0, size = mDeskTopDesktopItemListDatas.getValue().size(); i < size; i++) {
                DesktopItem item = mDeskTopDesktopItemListDatas.getValue().get(i);
                if (item.type == 102 && TextUtils.equals(targetFid, item.fsItem.getFid())) {
                    targetIndex = i;
                    break;
                }
            }
        }

        return targetIndex;
    }

    /**
     * A switch on a null string throws, so the filter must be set. Unknown values give "".
     */
    public String getFormatFilterType(String filterType) {
        switch (filterType) {
            case FILTER_MINE:
                return Utils.getApp().getResources().getString(R.string.desktop_tab_mine);
            case FILTER_RECENT:
                return Utils.getApp().getResources().getString(R.string.desktop_tab_recent);
        }
        return "";
    }

    /**
     * Refreshes Realm so the query sees what the request just wrote, then picks the anonymous-user
     * or signed-in query for the current filter. The query runs asynchronously, and each change
     * replaces both LiveData values: the raw results, and the list sorted by FsListRepo.
     */
    private void loadAndAddDbChangeListener() {
        Realm realm = getRealm();
        realm.refresh();

        if (UserManager.get().isAnonymity()) {
            mRealmDesktopResults = getValdeVexManager().getAnonymityDesktopOfflineRealmQuery(realm, mFilterTypeLiveData.getValue()).findAllAsync();
        } else {
            mRealmDesktopResults = getValdeVexManager().getDesktopOfflineRealmQuery(realm, mFilterTypeLiveData.getValue()).findAllAsync();
        }
        mRealmDesktopResults.addChangeListener((result, changeSet) -> {
            logDebug("desktop realm list onChange:", result.size() + "", changeSet.getState().name());
            mDeskTopFsItemListDatas.setValue(result);
            List<DesktopItem> mDesktopItemList = getRepository(FsListRepo.class).sortFsItemList(result, false);
            mDeskTopDesktopItemListDatas.setValue(mDesktopItemList);
            logDebug("desktop realm list onChange end");
        });
    }

    /**
     * Clears the reference after removing listeners, so a repeated call does nothing until a new
     * query is created.
     */
    private void removeDbListeners() {
        if (mRealmDesktopResults != null) {
            mRealmDesktopResults.removeAllChangeListeners();
            mRealmDesktopResults = null;
        }
    }

    /**
     * Returns early while a request is in flight. The Realm listener is removed during the fetch,
     * so the list is not updated while rows are written. onComplete registers the listener again,
     * clears the flag and hides the indicator, whether the request succeeded or failed.
     */
    private void refreshInternal() {
        if (mIsRefresing) {
            return;
        }
        mIsRefresing = true;
        removeDbListeners();

        BaseRepoCallback<BaseDto<JsonElement>> callback = new BaseRepoCallback<BaseDto<JsonElement>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseDto<JsonElement> data) {
                logDebug("onSuccess", "请求服务端成功，数据写入数据库");
            }

            @Override
            public boolean onFail(ApiException exception) {
                logDebug("getDesktopListData onFail", exception.getMessage());
                return true;
            }

            @Override
            public void onComplete() {
                super.onComplete();
                addDbChangeListener(DesktopViewModel.this);
                setRefreshing(DesktopViewModel.this, false);
                mRefreshIndicatorLiveData.setValue(false);
            }
        };
        getRepository(FsListRepo.class).getDesktopListData(mFilterTypeLiveData.getValue(), callback);
    }

    /**
     * User-driven refresh: shows the indicator first, then refreshes. If a refresh is already
     * running, only the indicator is set, and the running request clears it.
     */
    public void refresh() {
        mRefreshIndicatorLiveData.setValue(true);
        refreshInternal();
    }

    // skips refreshes requested within a second of the previous request
    private void refreshInternalWithInterval() {
        // The timestamp is updated even when the refresh is skipped, so steady calls keep
        // suppressing it: with the last call at 0, a call at 800ms is skipped, and one at 1600ms
        // is skipped as well (1600 - 800 = 800).
        if (System.currentTimeMillis() - lastOnResumeTime > 1000) {
            refreshInternal();
        }
        lastOnResumeTime = System.currentTimeMillis();
    }

    public void onNetConnectedRefresh() {
        logDebug("onNetConnectedRefresh");
        refreshInternalWithInterval();
    }

    public void onResumeRefresh() {
        logDebug("onResumeRefresh");
        refreshInternalWithInterval();
    }

    /**
     * Static helpers that let the anonymous callback in refreshInternal change this instance's
     * private state.
     */
    public static void setRefreshing(DesktopViewModel model, boolean refreshing) {
        model.mIsRefresing = refreshing;
    }

    public static void addDbChangeListener(DesktopViewModel model) {
        model.loadAndAddDbChangeListener();
    }
}
