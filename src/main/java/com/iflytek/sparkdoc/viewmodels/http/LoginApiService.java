/*
 * Declares login, one-click login, SMS code request and check, and token refresh calls; one-click
 * login and refresh both return DtoRefreshToken.
 */
package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.DtoRefreshToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import okhttp3.RequestBody;

public interface LoginApiService {
    @POST("/api/user/user/login")
    Observable<BaseDto<JsonElement>> login(@Body RequestBody params);

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root; the declared Content-Type overrides the media type of the supplied body.
     */
    @POST("api/user/user/newApp/oneClickLogin")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Observable<BaseDto<DtoRefreshToken>> oneKeyLogin(@Body RequestBody body);

    @POST("/api/user/user/v2/sms/code")
    Observable<BaseDto<Object>> getLoginVerifyCode(@Body RequestBody body);

    @GET("/api//user/user/sms/checkCode")
    Observable<BaseDto<JsonElement>> getLoginCheckVerifyCode(@Query("code") String code, @Query("from") String from, @Query("mobile") String mobile);

    @GET("/api/user/user/refreshToken")
    Observable<BaseDto<DtoRefreshToken>> refreshLoginToken(@Query("refreshToken") String refreshToken, @Query("from") String from);
}
