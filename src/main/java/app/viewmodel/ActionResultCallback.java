/*
 * Turns the outcome of an API call whose payload is not used into true or false on the given
 * LiveData. A successful reply sets true. A non-success reply shows its message and sets false. An
 * error sets false, then hands the exception to the base class's onError and returns that result.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.internal.Intrinsics;

import app.exception.ApiException;
import app.callback.ApiCallback;

/**
 * 操作结果回调
 */
public final class ActionResultCallback extends ApiCallback<BaseDto<JsonElement>> {

    private final MutableLiveData<Boolean> liveData;

    /**
     * @param liveData 结果监听
     */
    public ActionResultCallback(MutableLiveData<Boolean> liveData) {
        this.liveData = liveData;
    }

    @Override
    public boolean onError(ApiException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // false is set before the base handler runs, so observers see the failure whatever that
        // handler does.
        liveData.setValue(false);
        return super.onError(e);
    }

    @Override
    public void handleResult(BaseDto<JsonElement> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (data.isSuccess()) {
            liveData.setValue(true);
        } else {
            String message = data.getMessage();
            Intrinsics.checkNotNullExpressionValue(message, "getMessage(...)");
            showErrorMessage(message);
            liveData.setValue(false);
        }
    }
}
