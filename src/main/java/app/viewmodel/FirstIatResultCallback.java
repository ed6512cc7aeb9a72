/*
 * Passes the first speech-to-text result of a request to a consumer, or null when there is none.
 * handleResult marks that a successful reply arrived and passes the first list element. onFinish
 * passes null only when no successful reply came. Errors are absorbed by returning true and show
 * up only as that null from onFinish. Every call checks the consumer for null first.
 */
package app.viewmodel;

import com.iflytek.sparkdoc.core.constants.dto.resp.IatWsDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.function.Consumer;

import app.exception.ApiException;
import app.callback.ApiCallback;

/**
 * 获取首个语音转文字结果回调
 */
public final class FirstIatResultCallback extends ApiCallback<BaseDto<List<IatWsDto>>> {

    /**结果数据监听*/
    private final Consumer<IatWsDto> consumer;
    /**是否有结果*/
    private boolean hasResult;

    /**
     * @param consumer 结果数据监听
     */
    public FirstIatResultCallback(Consumer<IatWsDto> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (!hasResult && consumer != null) {
            consumer.accept(null);
        }
    }

    @Override
    public boolean onError(ApiException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        return true;
    }

    @Override
    public void handleResult(BaseDto<List<IatWsDto>> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (data.isSuccess()) {
            // Set even when the list is null or empty, so onFinish does not send a second null
            // after the null already passed below.
            hasResult = true;
            List<IatWsDto> list = data.getData();
            // Only the first element is used; a null or empty list yields null.
            IatWsDto iatWsDto = list == null || list.isEmpty() ? null : list.get(0);
            if (consumer != null) {
                consumer.accept(iatWsDto);
            }
        }
    }

}
