/*
 * Sends feedback without reporting back to the caller. Success and errors are only written to the
 * debug log under the sendADFeedback tag, and errors are absorbed by returning true.
 */
package app.viewmodel;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.exception.ApiException;
import app.callback.ApiCallback;
import kotlin.jvm.internal.Intrinsics;
import app.log.Logger2;

/**
 * 发送反馈请求回调
 */
public final class SendFeedbackCallback extends ApiCallback<BaseDto<JsonElement>> {

    @Override
    public boolean onError(ApiException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        Logger2.debug("sendADFeedback", e.getMessage());
        return true;
    }

    @Override
    public void handleResult(BaseDto<JsonElement> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        Logger2.debug("sendADFeedback", "send feedback success");
    }
}
