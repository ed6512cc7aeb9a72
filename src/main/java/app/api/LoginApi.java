/*
 * Retrofit endpoints for sign-in: requesting and checking an SMS verification code, logging in
 * with a request body, and one-click login that returns a user token.
 */
package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import okhttp3.RequestBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginApi {


    /**
     * The code, its source and the mobile number all go in the query string of a GET.
     */
    @GET("/api//user/user/sms/checkCode")
    Observable<BaseDto<JsonElement>> getLoginCheckVerifyCode(@Query("code") String code, @Query("from") String from,
                                                             @Query("mobile") String mobile);

    @POST("/api/user/user/v2/sms/code")
    Observable<BaseDto<Object>> getLoginVerifyCode(@Body RequestBody body);


    @POST("/api/user/user/login")
    Observable<BaseDto<JsonElement>> login(@Body RequestBody params);

    /**
     * The JSON content type is set explicitly here. The path has no leading slash, so Retrofit
     * resolves it against the base URL's path instead of the host root.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("api/user/user/newApp/oneClickLogin")
    Observable<BaseDto<DtoUserToken>> oneKeyLogin(@Body RequestBody params);

}
