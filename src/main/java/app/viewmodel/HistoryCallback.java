/*
 * Publishes a history-version detail reply to the LiveData as it is, success or not. When the
 * request finishes, it tells the HistoryViewModel to show its content.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.internal.Intrinsics;

import app.callback.ApiCallback;

/**
 * 获取历史版本详情回调
 */
public final class HistoryCallback extends ApiCallback<BaseDto<JsonElement>> {

    private final MutableLiveData<BaseDto<JsonElement>> liveData;
    private final HistoryViewModel viewModel;

    /**
     * @param liveData  liveData
     * @param viewModel HistoryViewModel实例
     */
    public HistoryCallback(MutableLiveData<BaseDto<JsonElement>> liveData, HistoryViewModel viewModel) {
        this.liveData = liveData;
        this.viewModel = viewModel;

    }

    @Override
    public void onFinish() {
        super.onFinish();
        viewModel.showContent();
    }

    @Override
    public void handleResult(BaseDto<JsonElement> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // The whole BaseDto is passed on, so observers check isSuccess and the message themselves.
        liveData.setValue(data);
    }
}
