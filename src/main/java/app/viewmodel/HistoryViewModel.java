/*
 * Fetches one saved history version of a document, found by fid and time, through a HistoryRepo
 * and hands the raw server response to whoever called fetchHistory.
 */
package app.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;


import app.repo.HistoryRepo;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.internal.Intrinsics;

/**
 * 历史版本查看ViewModel
 */
public final class HistoryViewModel extends BaseViewModel {

    @NonNull
    @Override
    public String getModuleName() {
        return "HistoryViewModel";
    }

    @Override
    public void registerRepositories() {
        // fetchHistory looks up this HistoryRepo instance by its class.
        registerRepository(new HistoryRepo());

    }

    /**
     * 获取历史版本详情
     *
     * @param fid  历史版本fid
     * @param time 历史版本时间值
     */
    public MutableLiveData<BaseDto<JsonElement>> fetchHistory(String fid, long time) {
        Intrinsics.checkNotNullParameter(fid, "fid");
        HistoryRepo historyRepo = getRepository(HistoryRepo.class);
        // Each call gets its own LiveData, so an observer sees only its own request's response,
        // whether it succeeded or failed.
        MutableLiveData<BaseDto<JsonElement>> data = new MutableLiveData<>();
        // The callback holds this ViewModel so it can call showContent when the request finishes.
        historyRepo.fetchQuillHistory(fid, time, new HistoryCallback(data, this));
        return data;
    }

    @Override
    public void onCleared() {
        super.onCleared();

    }
}
