/*
 * Retrofit builds an implementation of this interface: the HTTP annotation on each method sets the
 * verb and path, @Path values fill the braces in the path, @Query values are appended to the URL,
 * and a @Body RequestBody is sent as it is. With the RxJava2 call adapter, a request only goes out
 * when its Observable is subscribed. The two prepay calls share one shape: the payment channel
 * goes in the path, and the goods id and count go in the query. A call such as wechatPrePay("c",
 * "g", 1) requests /api/user/wechatPay/prepay/c?goodsId=g&count=1.
 */
package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.resp.FreeCreateTemplateDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.IatWsDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import io.reactivex.Observable;

/**
 * Endpoints for speech-dictation signing, feedback, order payment and the free-creation template.
 * Every call returns an Observable stream wrapping a BaseDto.
 */
public interface PaymentApi {

    /**
     * Signing request for dictation. The int is sent as the number query parameter, so number 2
     * requests /api/auth/iat/sign?number=2, and the reply is read as a list of IatWsDto.
     */
    @GET("/api/auth/iat/sign")
    Observable<BaseDto<List<IatWsDto>>> getIatWsUrls(@Query("number") int number);


    /**
     * 反馈
     */
    @POST("/api/spark/feedback")
    Observable<BaseDto<JsonElement>> feedBack(@Body RequestBody body);

    /**
     * 支付succes页面支付状态接口
     */
    @GET("/api/user/order/detail")
    Observable<BaseDto<JsonElement>> payedOrderDetail(@Query("tradeNo") String tradeNo);

    /**
     * 微信预支付
     */
    @GET("/api/user/wechatPay/prepay/{paymentChannel}")
    Observable<BaseDto<JsonElement>> wechatPrePay(@Path("paymentChannel") String paymentChannel, @Query("goodsId") String goodsId, @Query("count") int count);

    /**
     * 支付宝预支付
     */
    @GET("/api/user/alipay/prepay/{paymentChannel}")
    Observable<BaseDto<JsonElement>> aliPrePay(@Path("paymentChannel") String paymentChannel, @Query("goodsId") String goodsId, @Query("count") int count);
    /**
     * 获取免费创作数据模板Json
     */
    @GET("/api/spark/data/freeCreation/template")
    Observable<BaseDto<FreeCreateTemplateDto>> freeCreateDataTemplate();
}
