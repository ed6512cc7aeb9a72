package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.DtoRefreshToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import f3.Call;

import u5.Body;
import u5.GET;
import u5.Headers;
import u5.POST;
import u5.Query;

import w4.RequestParams;

/**
 * Login and token endpoints.
 */
public interface LoginApiService {
    @POST("/api/user/user/login")
    Call<BaseDto<JsonElement>> login(@Body RequestParams params);

    /**
     * This path has no leading slash, unlike its siblings, and forces a JSON content type with
     * UTF-8.
     */
    @POST("api/user/user/newApp/oneClickLogin")
    @Headers("Content-Type: application/json;charset=UTF-8")
    Call<BaseDto<DtoRefreshToken>> oneKeyLogin(@Body RequestParams body);

    @POST("/api/user/user/v2/sms/code")
    Call<BaseDto<Object>> getLoginVerifyCode(@Body RequestParams body);

    /**
     * The path contains a doubled slash and is sent as written.
     */
    @GET("/api//user/user/sms/checkCode")
    Call<BaseDto<JsonElement>> getLoginCheckVerifyCode(@Query("code") String code, @Query("from") String from, @Query("mobile") String mobile);

    /**
     * Trades a refresh token for a new DtoRefreshToken.
     */
    @GET("/api/user/user/refreshToken")
    Call<BaseDto<DtoRefreshToken>> refreshLoginToken(@Query("refreshToken") String refreshToken, @Query("from") String from);
}
