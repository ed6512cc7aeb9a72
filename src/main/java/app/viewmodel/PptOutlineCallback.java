/*
 * Forwards the reply of a generate-PPT-from-outline request to a LiveData. Successful and
 * non-success replies are posted unchanged. Errors are converted with BaseDto.fromApiException and
 * posted too, so observers read the outcome from a BaseDto in every shown case.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.core.constants.dto.resp.PPTByOutlineResDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.internal.Intrinsics;

import app.exception.ApiException;
import app.callback.ApiCallback;

/**
 * 根据大纲生成PPT回调
 */
public final class PptOutlineCallback extends ApiCallback<BaseDto<PPTByOutlineResDto>> {

    private final MutableLiveData<BaseDto<PPTByOutlineResDto>> liveData;

    public PptOutlineCallback(MutableLiveData<BaseDto<PPTByOutlineResDto>> liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public boolean onError(ApiException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        liveData.setValue(BaseDto.fromApiException(e));
        return true;
    }

    @Override
    public void handleResult(BaseDto<PPTByOutlineResDto> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        liveData.setValue(data);
    }
}
