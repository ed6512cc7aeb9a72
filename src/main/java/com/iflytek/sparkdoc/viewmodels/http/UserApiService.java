/*
 * Declares account calls for profile info, login, password change, avatar and nickname updates,
 * and account cancellation details.
 */
package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.pojo.CancelInfo;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import okhttp3.RequestBody;

public interface UserApiService {

    /**
     * Takes no arguments, so nothing in this declaration identifies the user.
     */
    @GET("/api/user/user/info")
    Observable<BaseDto<UserInfo>> getUserInfo();

    /**
     * Uses the same endpoint and signature as LoginApiService.login.
     */
    @POST("/api/user/user/login")
    Observable<BaseDto<JsonElement>> login(@Body RequestBody params);


    @POST("/api/user/user/updatePassWord")
    Observable<BaseDto<JsonElement>> updatePassword(@Body RequestBody params);


    /**
     * Avatar upload and rename both return the resulting UserInfo.
     */
    @POST("/api/user/user/headPhoto")
    Observable<BaseDto<UserInfo>> uploadHeadPhoto(@Body RequestBody params);

    @POST("/api/user/user/updateNickname")
    Observable<BaseDto<UserInfo>> userRename(@Body RequestBody params);

    @GET("/api/user/user/cancelInfo")
    Observable<BaseDto<CancelInfo>> cancelInfo();

    /**
     * Fetches a session id for account cancellation as raw JSON.
     */
    @GET("/api/user/iflytek/account/cancel/session")
    Observable<BaseDto<JsonElement>> getUnregisterSessionId();
}
