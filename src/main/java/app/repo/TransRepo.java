/*
 * Calls the TransApi transcription endpoints and runs two polling loops on top of them.
 * startTransExport starts an export, then repeats pollTransExport until the result reports status
 * 3 or a 35-round budget runs out. It then emits the download URL of the chosen file.
 * fetchAudioOrderResult re-queries a transcription order, waiting five seconds between rounds,
 * until its status leaves 0. The other methods send one request built from a small map or query
 * parameters and pass the response to wrapCallback.
 */
package app.repo;

import app.repository.BaseRepository;

import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetExtraTransResultDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetRecordTransInfoDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTimeUseListDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTransCompleteDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTransFsResultDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.api.TransApi;

import app.util.HttpRequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.RequestBody;

import app.log.Logger2;

import app.util.StringUtils;

import app.callback.ApiCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.exception.ApiException;

public class TransRepo extends BaseRepository {

    /**
     * One polling round: it waits a second, queries the export result and translates it into the
     * emitter e. When the callback's onComplete runs, it uses up one round and completes e. A
     * status other than 3 therefore emits no item, and repeatUntil in startTransExport can start
     * another round.
     */
    private void pollTransExport(String requestId, AtomicInteger download, boolean doc, boolean summary, boolean enable, AtomicBoolean isReady, ObservableEmitter e) throws Exception {
        SystemClock.sleep(1000L);
        Logger2.debug(getTag(), "requestId:" + requestId + " download=" + download.get());
        fetchFsExportResult(requestId, new ApiCallback<BaseDto<MeetTransFsResultDto>>() {
            @Override
            public void onSuccess(BaseDto<MeetTransFsResultDto> dto) {
                if (dto.isSuccess()) {
                    final MeetTransFsResultDto dtoData = dto.getData();
                    // Status 3 is the only value treated as ready; any other status leaves isReady
                    // false so polling continues.
                    final boolean isOk = dtoData.status == 3;
                    if (isOk) {
                        String url = "";
                        // File choice follows flag order: doc wins over summary and summary over
                        // audio, even when several were requested. With none set, url stays empty
                        // and an error is emitted.
                        if (doc) {
                            url = dtoData.originalTextFileSafetyChain;
                        } else if (summary) {
                            url = dtoData.meetingSummaryFileSafetyChain;
                        } else if (enable) {
                            url = dtoData.audioFileSafetyChain;
                        }
                        if (StringUtils.isNotEmpty(url)) {
                            emitSuccess(e, BaseDto.success(url));
                        } else {
                            ApiException exception = new ApiException(1048576, "导出文件失败");
                            emitError(e, exception);
                        }
                    }
                    // 成功后设置true才结束
                    isReady.set(isOk);
                } else {
                    // A failed DTO ends the whole poll with its own ApiException.
                    e.onError(dto.toApiException());
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Each finished round lowers the counter that startTransExport checks in
                // repeatUntil.
                download.decrementAndGet();
                emitComplete(e);
            }

            @Override
            public boolean handleError(ApiException ex) {
                // Request errors are forwarded to e, which ends the polling stream with that
                // error.
                emitError(e, ex);
                return true;
            }
        });
    }

    public void startTransExport(String fid, boolean doc, List<String> selectIds, boolean summary, boolean audio, ApiCallback<BaseDto<String>> callback) {
        // Both the original text and the summary are requested as docx; selectIds and the three
        // flags go to the server as given.
        getApi(TransApi.class).getTransFsExportStart(fid, doc, selectIds, "docx", summary, "docx", audio).flatMap((dto) -> {
            if (dto.isSuccess()) {
                // Round budget: the counter starts at 35 and drops by one per finished round.
                // Without a ready result, polling stops after 35 rounds, about 35 seconds of
                // sleeps plus request time, and the stream completes with no URL.
                final AtomicInteger dowmload = new AtomicInteger(35);
                final AtomicBoolean isReady = new AtomicBoolean(false);
                final String requestId = dto.getData().getAsJsonObject().get("requestId").getAsString();
                // The inner stream reads the captured requestId; repeatUntil resubscribes to it,
                // so each round gets a fresh emitter.
                return Observable.just(requestId).flatMap((String reqId) -> {
                    return Observable.<BaseDto<String>>create((ObservableEmitter<BaseDto<String>> e) -> {
                        pollTransExport(requestId, dowmload, doc, summary, audio, isReady, e);
                    });
                }).repeatUntil(() -> dowmload.get() <= 0 || isReady.get());
            } else {
                // A failed start response skips polling entirely and reaches the callback as an
                // error.
                return Observable.<BaseDto<String>>error(dto.toApiException());
            }
        }).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    public void fetchAudioDuration(ApiCallback<BaseDto<JsonElement>> callback) {
        getApi(TransApi.class).getTransAudioDuration().subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 获取会议音频用时列表报告
     *
     * @param pageNum  页数
     * @param pageSize 每页数据量
     * @param fid      文件id
     * @param callback
     */
    public void fetchAudioUsageDetail(int pageNum, int pageSize, String fid, ApiCallback<BaseDto<MeetTimeUseListDto>> callback) {
        getApi(TransApi.class).getTransAudioListUseDetail(pageNum, pageSize).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 查询文件转写录音结果
     *
     * @param fid
     * @param callback
     */
    public void fetchAudioOrderResult(String fid, ApiCallback<BaseDto<MeetExtraTransResultDto>> callback) {
        // Polls every 5 seconds until the status is non-zero or a failed DTO arrives. There is
        // no attempt limit otherwise, so only those or an error stop the loop.
        final AtomicBoolean isReady = new AtomicBoolean(false);
        // Every polled DTO is passed on to the callback, including those still at status 0, so the
        // caller sees each intermediate result.
        getApi(TransApi.class).getTransAudioOrderResult(fid).doOnNext((BaseDto<MeetExtraTransResultDto> dto) -> {
            if (dto.isSuccess()) {
                final MeetExtraTransResultDto dtoData = dto.getData();
                final boolean orderStatus = dtoData.status != 0;
                if (orderStatus) {
                    isReady.set(true);
                }
            } else {
                // A failed response also counts as ready, so the loop ends instead of polling
                // again after a server failure.
                isReady.set(true);
            }
        }).doOnComplete(() -> {
            if (!isReady.get()) {
                // The wait happens in doOnComplete on the subscription thread, so it delays the
                // next repeat; a ready result skips it and the loop ends at once.
                SystemClock.sleep(5000L);
            }
        }).repeatUntil(isReady::get).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 获取会议导出结果
     *
     * @param requestId
     * @param callback
     */
    public void fetchFsExportResult(String requestId, ApiCallback<BaseDto<MeetTransFsResultDto>> callback) {
        // Has no subscribeOn, so it runs on the thread that calls it; in startTransExport that is
        // the polling round's thread.
        getApi(TransApi.class).getTransFsExportResult(requestId).subscribe(wrapCallback(callback));
    }

    /**
     * 快速翻译会议记录列表
     *
     * @param fid      会议fid
     * @param callback
     */
    public void fetchRealtimeTransRecord(String fid, ApiCallback<BaseDto<MeetRecordTransInfoDto>> callback) {
        getApi(TransApi.class).getTransRealtimeTransRecord(fid).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 重新提交服务器翻译
     *
     * @param fid
     * @param callback
     */
    public void resubmitAudioTrans(String fid, ApiCallback<BaseDto<JsonElement>> callback) {
        Map<String, Object> map = new HashMap<>();
        // fid is the only body field.
        map.put("fid", fid);
        RequestBody body = HttpRequestUtils.mapToRequestBody(map);
        getApi(TransApi.class).postTransAudioResubmit(body).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 转写完毕
     *
     * @param fid
     * @param callback
     */
    public void completeTrans(String fid, ApiCallback<BaseDto<MeetTransCompleteDto>> callback) {
        Map<String, Object> map = new HashMap<>();
        // fid is the only body field sent to mark transcription complete.
        map.put("fid", fid);
        RequestBody body = HttpRequestUtils.mapToRequestBody(map);
        getApi(TransApi.class).putTransComplete(body).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 上传实时转写录音
     *
     * @param fid
     * @param time
     * @param callback
     */
    public void updateRealtimeTransAudio(String fid, long time, ApiCallback<BaseDto<JsonElement>> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("fid", fid);
        // time is sent under the duration key together with fid.
        map.put("duration", time);
        RequestBody body = HttpRequestUtils.mapToRequestBody(map);
        getApi(TransApi.class).putTransRealtimeTransAudio(body).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    @Override
    public String getRepositoryName() {
        return "TransRepo";
    }
}
