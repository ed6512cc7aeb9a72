package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.pojo.CancelInfo;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import f3.Call;

import u5.Body;
import u5.GET;
import u5.POST;

import w4.RequestParams;

/**
 * Account endpoints.
 */
public interface UserApiService {

    @GET("/api/user/user/info")
    Call<BaseDto<UserInfo>> getUserInfo();

    /**
     * Same endpoint and signature as LoginApiService.login.
     */
    @POST("/api/user/user/login")
    Call<BaseDto<JsonElement>> login(@Body RequestParams params);


    @POST("/api/user/user/updatePassWord")
    Call<BaseDto<JsonElement>> updatePassword(@Body RequestParams params);


    @POST("/api/user/user/headPhoto")
    Call<BaseDto<UserInfo>> uploadHeadPhoto(@Body RequestParams params);

    @POST("/api/user/user/updateNickname")
    Call<BaseDto<UserInfo>> userRename(@Body RequestParams params);

    @GET("/api/user/user/cancelInfo")
    Call<BaseDto<CancelInfo>> cancelInfo();

    /**
     * Returns a session id used to start account cancellation.
     */
    @GET("/api/user/iflytek/account/cancel/session")
    Call<BaseDto<JsonElement>> getUnregisterSessionId();
}
