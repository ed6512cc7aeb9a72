/*
 * Handles ad feedback reporting and several payment-related calls. Ad feedback first gets a device
 * OAID, which is cached in the static oaidValue after the first lookup. It then sends that id with
 * the event as a GET query through the shared OkHttp client and emits the parsed JSON. The
 * pre-pay, feedback, template and IatWs calls build a PaymentApi service with createService,
 * subscribe on ioScheduler and deliver results to an ApiCallback through toObserver.
 * queryPayStatus fetches the order once and hands the answer to pollPayStatus, which treats status
 * 1 or 2 as paid and otherwise sleeps and queries again; the instance field pollCount is shared by
 * that loop, its inner callback and delayAndCheckRetry, and decides when polling stops.
 */
package app.repo;

import app.repository.BaseRepository;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.core.constants.dto.req.FeedbackDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.FreeCreateTemplateDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.IatWsDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.shu.priory.open.oaid.DeviceIDhelper;
import com.shu.priory.open.oaid.DeviceIdListener;

import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.api.PaymentApi;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import app.log.Logger2;

import app.util.StringUtils;

import app.net.HttpClient;

import app.callback.ApiCallback;

import app.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

/**
 * 其他业务接口存取库
 */
public class OtherRepo extends BaseRepository {

    /**
     * oaid值
     */
    public static String oaidValue = "";
    /**
     * 轮询次数
     */
    public int pollCount = 0;

    /**
     * 创建广告反馈被观察者
     *
     * @param oaid 设备唯一标识符
     */
    public static ObservableSource<BaseDto<JsonElement>> createAdFeedbackObservable(final int action, final String adContentType, final String oaid, int payFees) {
        // Deferred: nothing is sent until something subscribes, and each new subscription sends
        // the request again.
        return Observable.create(emitter -> {
            sendADFeedback(oaid, action, adContentType, payFees, emitter);
        });
    }

    /**
     * 获取OAID标识符
     *
     * @return 当前OAID值
     */
    public static String getOaidValue() {
        return oaidValue;
    }

    /**
     * 设置OAID标识符
     *
     * @param oaidValue 新的OAID值
     */
    public static void setOaidValue(String oaidValue) {
        // Stored as given, including an empty value, which makes the next subscribeOaid look the
        // OAID up again; being static, it is shared by every instance.
        OtherRepo.oaidValue = oaidValue;
    }

    /**
     * 创建一个被观察者，用于检查支付状态。
     *
     * @param orderId 订单ID
     * @param dto     返回的订单状态DTO
     * @return 被观察者
     */
    private ObservableSource createPayCheckObservable(String orderId, BaseDto dto) {
        // Only the argument order differs from createPayPollObservable; dto arrives untyped from
        // the flatMap in queryPayStatus.
        return createPayPollObservable(dto, orderId);
    }

    /**
     * 发送广告反馈
     *
     * @param oaid         oaid
     * @param action       事件
     * @param adContentType 广告来源
     * @param payFees      支付金额
     * @param emitter      发送器
     */
    public static void sendADFeedback(String oaid, final int action, final String adContentType, int payFees, ObservableEmitter<BaseDto<JsonElement>> emitter) {
        String url = UrlBSConstant.URL_AD_FEEDBACK;
        // Values are joined as given, and adContentType travels as "source"; e.g. oaid "abc",
        // action 3, source "splash" gives "oaid=abc&action=3&source=splash".
        String params = "oaid=" + oaid + "&action=" + action + "&source=" + adContentType;
        // A fee of zero or below is left out of the query; payFees 600 adds "&payFees=600".
        if (payFees > 0) {
            params += "&payFees=" + payFees;
        }
        // The query is attached with "?", so the base URL constant is assumed to carry no query of
        // its own.
        url += ("?" + params);
        debugLog("sendADFeedback", url);
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the call asynchronously on OkHttp's dispatcher threads, so the emitter is
        // driven from those threads rather than the subscribing one.
        HttpClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, timeouts and cancellation end the stream with the IOException.
                emitError(emitter, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx responses are parsed; any other code becomes an ApiException carrying
                // the HTTP code and message.
                if (response.isSuccessful()) {
                    try {
                        // Reading the body and parsing malformed JSON can both throw; the catch
                        // below turns either into a stream error instead of letting it escape the
                        // callback.
                        String content = response.body().string();
                        JsonElement dto = new JsonParser().parse(content);
                        // Any JSON shape is wrapped as a successful BaseDto; no success field
                        // inside the server's answer is checked here.
                        emitValue(emitter, BaseDto.success(dto));
                        emitComplete(emitter);
                    } catch (Exception e) {
                        emitError(emitter, e);
                    }
                } else {
                    emitError(emitter, new ApiException(response.code(), response.message()));
                }
            }
        });
    }

    /**
     * 调试
     *
     * @param objs 信息
     */
    public static void debugLog(Object... objs) {
        // Arrays.toString joins the arguments, so debugLog("a", 5) logs "[a, 5]".
        Logger2.debug("OtherRepo", Arrays.toString(objs));
    }

    /**
     * 请求广告反馈
     *
     * @param action       事件
     * @param adContentType 广告来源
     * @param payFees      价格
     * @param callback     回调
     */
    @SuppressLint("CheckResult")
    public static void requestAdFeedback(final int action, String adContentType, int payFees, ApiCallback<BaseDto<JsonElement>> callback) {
        // The OAID is resolved before the request is built, so a failed lookup reaches
        // callback.onError without any HTTP call. The Disposable from subscribe is dropped, hence
        // the CheckResult suppression, and the caller has no handle to cancel it.
        getOaidObservable()
                .flatMap(oaid -> createFeedbackObservable(action, adContentType, payFees, oaid))
                .subscribeOn(ioScheduler())
                .subscribe(toObserver(callback));
    }

    /**
     * 创建反馈被观察者
     *
     * @param action       事件
     * @param adContentType 广告来源
     * @param payFees      价格
     * @param oaid         oaid
     */
    public static ObservableSource createFeedbackObservable(int action, String adContentType, int payFees, String oaid) {
        // Pure delegation with oaid moved to third position; the untyped return lets the flatMap
        // above accept it.
        return createAdFeedbackObservable(action, adContentType, oaid, payFees);
    }

    /**
     * 获取OAID标识符的被观察者
     */
    public static Observable<String> getOaidObservable() {
        // Each subscription runs subscribeOaid again, so once an id is cached, later subscriptions
        // reuse it.
        return Observable.create(emitter -> subscribeOaid(emitter));
    }

    /**
     * 订阅OAID
     *
     * @param emitter 发射器
     */
    public static void subscribeOaid(final ObservableEmitter<String> emitter) {
        String tempId = getOaidValue();
        // A cached non-empty id is answered synchronously on the subscribing thread without asking
        // the device helper.
        if (StringUtils.isNotEmpty(tempId)) {
            debugLog("getOaidObservable, ", ("oaidValue = " + tempId));
            emitValue(emitter, tempId);
            emitComplete(emitter);
        } else {
            // The lookup answers through a listener, and the emitter stays open until one of its
            // two callbacks runs.
            DeviceIDhelper.getOaid(CommonUtils.getApplication(), new DeviceIdListener() {
                @Override
                public void OnIdsAvalid(String oaid) {
                    // Cached before emitting so later calls take the fast path above; an empty id
                    // is cached and emitted too, and the next call then looks it up again.
                    setOaidValue(oaid);
                    debugLog("getOaidObservable, ", ("oaid = " + getOaidValue()));
                    emitValue(emitter, oaid);
                    emitComplete(emitter);
                }

                @Override
                public void onError(String msg) {
                    // Nothing is cached on failure, so the next subscription tries the lookup
                    // again.
                    emitError(emitter, new ApiException(msg, 1048594));
                }
            });
        }
    }

    /**
     * 查询支付状态.
     *
     * @param orderId  订单ID
     * @param callback 回调
     */
    public void queryPayStatus(String orderId, ApiCallback<BaseDto<Boolean>> callback) {
        // Reset before the first query so a finished poll's count does not cut this one short; the
        // counter belongs to the instance, so overlapping queries on one OtherRepo share it.
        pollCount = 0;
        final String id = orderId;
        // This first answer is fetched without retry and is not counted; pollPayStatus decides
        // from it whether polling is needed at all.
        createService(PaymentApi.class)
                .payedOrderDetail(id)
                .flatMap(dto -> createPayCheckObservable(id, dto))
                .subscribeOn(ioScheduler())
                .subscribe(toObserver(callback));
    }

    /**
     * 提交反馈.
     *
     * @param dto      反馈数据
     * @param callback 回调
     */
    public void submitFeedback(FeedbackDto dto, ApiCallback<BaseDto<JsonElement>> callback) {
        // voToRequestBody turns the FeedbackDto into the body passed to feedBack.
        createService(PaymentApi.class)
                .feedBack(HttpRequestUtils.voToRequestBody(dto))
                .subscribeOn(ioScheduler())
                .subscribe(toObserver(callback));
    }

    /**
     * 发起预支付请求.
     *
     * @param payType  支付方式（0为支付宝，其他为微信）
     * @param payId    支付ID
     * @param price    支付价格
     * @param callback 回调
     */
    public void requestPrePay(int payType, String payId, final int price, ApiCallback<BaseDto<JsonElement>> callback) {
        PaymentApi api = createService(PaymentApi.class);
        // A fixed channel string goes first; payId and price reach either endpoint unchanged.
        Observable<BaseDto<JsonElement>> prePay = payType == 0 ? api.aliPrePay("ALIPAY_APP", payId, price) :
                api.wechatPrePay("WECHATPAY_APP", payId, price);
        prePay.subscribeOn(ioScheduler()).subscribe(toObserver(callback));
    }

    /**
     * 请求免费创建数据模版.
     *
     * @param callback 回调
     */
    public void requestFreeCreateTemplate(ApiCallback<BaseDto<FreeCreateTemplateDto>> callback) {
        // Single request with no retry; any error goes straight to the callback.
        createService(PaymentApi.class)
                .freeCreateDataTemplate()
                .subscribeOn(ioScheduler())
                .subscribe(toObserver(callback));
    }

    /**
     * 获取IatWs地址列表.
     *
     * @param language_type 语种
     * @param callback      回调
     */
    public void requestIatWsUrls(int language_type, ApiCallback<BaseDto<List<IatWsDto>>> callback) {
        createService(PaymentApi.class)
                .getIatWsUrls(language_type)
                .subscribeOn(ioScheduler())
                .subscribe(toObserver(callback));
    }

    @Override
    public String getLogTag() {
        // Same tag that debugLog writes with.
        return "OtherRepo";
    }

    /**
     * 创建支付轮询被观察者.
     *
     * @param dto     前一次查询结果
     * @param orderId 订单ID
     * @return 被观察者
     */
    public final ObservableSource<BaseDto<Boolean>> createPayPollObservable(BaseDto<JsonElement> dto, String orderId) {
        // The poll starts only when the flatMap in queryPayStatus subscribes, on the thread that
        // delivered dto.
        return Observable.create(emitter -> pollPayStatus(dto, orderId, emitter));
    }

    /**
     * 轮询查询支付状态.
     *
     * @param dto     前一次查询结果
     * @param orderId 订单ID
     * @param emitter 发射器
     */
    private void pollPayStatus(BaseDto<JsonElement> dto, String orderId, final ObservableEmitter<BaseDto<Boolean>> emitter) {
        boolean result = false;
        // Null, unsuccessful or status-less answers count as unpaid; data must be a JSON object
        // and status a number, or the Gson getters throw.
        if (dto != null && dto.isSuccess()) {
            JsonObject data = dto.getData().getAsJsonObject();
            JsonElement element = data.get("status");
            if (element != null) {
                //订单状态为1或2时视为查询成功
                result = element.getAsInt() == 1 || element.getAsInt() == 2;
            }
        }
        // Already paid: emit true and complete without any further query.
        if (result) {
            emitValue(emitter, BaseDto.success(true));
            emitComplete(emitter);
        } else {
            // Blocks the current thread for three seconds before each new query; on later passes
            // that is the thread running the inner callback.
            SystemClock.sleep(3000);
            OtherRepo repo = this;
            // Each pass opens a new subscription whose callback feeds the same outer emitter; on a
            // query error retryUntil subscribes again until delayAndCheckRetry reports the limit.
            repo.createService(PaymentApi.class)
                    .payedOrderDetail(orderId)
                    .retryUntil(repo::delayAndCheckRetry)
                    .subscribeOn(ioScheduler())
                    .subscribe(toObserver(new ApiCallback<BaseDto<JsonElement>>() {
                        @Override
                        public void onComplete() {
                            // Completing one inner query ends the outer stream only once pollCount
                            // has reached 2, that is after a paid answer or the too-many-unpaid
                            // error; at 1 a recursive pass is still running and ends the stream
                            // itself.
                            if (OtherRepo.this.pollCount >= 2) {
                                emitComplete(emitter);
                            }
                        }

                        @Override
                        public boolean onError(ApiException e) {
                            // Marking the limit first makes a later onComplete see polling as
                            // finished.
                            OtherRepo.this.pollCount = 2;
                            emitError(emitter, e);
                            return true;
                        }

                        @Override
                        public void onSuccess(BaseDto<JsonElement> dto) {
                            boolean result = false;
                            if (dto != null && dto.isSuccess()) {
                                JsonObject data = dto.getData().getAsJsonObject();
                                JsonElement element = data.get("status");
                                if (element != null) {
                                    //订单状态为1或2时视为查询成功
                                    if (element.getAsInt() == 1 || element.getAsInt() == 2) {
                                        result = true;
                                        // No emitComplete follows this value; setting the limit is
                                        // what lets onComplete complete the outer stream.
                                        OtherRepo.this.pollCount = 2;
                                        emitValue(emitter, BaseDto.success(true));
                                    }
                                }
                            }
                            if (!result) {
                                // Each non-paid answer counts as one failed poll. With the limit
                                // of 2, the first unpaid re-query increments the count and queries
                                // again, and the second reports "订单查询失败".
                                OtherRepo.this.pollCount++;
                                if (OtherRepo.this.pollCount >= 2) {
                                    //查询未成功次数达到上限，提示订单查询失败
                                    emitError(emitter,
                                            new ApiException(1048596, "订单查询失败"));
                                } else {
                                    // Re-enters with the unpaid answer, which fails the paid test
                                    // again and leads to another sleep and query on the same
                                    // emitter.
                                    pollPayStatus(dto, orderId, emitter);
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * 延时后判断轮询次数是否已达上限.
     *
     * @return 轮询次数达到上限时返回true
     */
    private boolean delayAndCheckRetry() {
        // This is the retry stop check. It waits three seconds and then returns false while
        // pollCount is still below 2, which allows another query. At 2 or more it returns true
        // and the failure passes on to onError.
        SystemClock.sleep(3000);
        return this.pollCount >= 2;
    }
}
