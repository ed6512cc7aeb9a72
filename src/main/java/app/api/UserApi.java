/*
 * Retrofit interface for account calls: profile fetch, login, nickname, avatar and password
 * updates, the cancellation session and its info, the invite code, the notice bar and the head
 * photo library. Several calls read their reply as the UserInfo table type rather than as untyped
 * JSON. All bodies are prebuilt RequestBody objects that are passed through as they are.
 */
package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.resp.BannerDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkValueCommodityDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.InviteCodeDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.UserHeadPhoto;
import com.iflytek.sparkdoc.core.constants.pojo.CancelInfo;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import io.reactivex.Observable;

/**
 * 用户相关操作接口
 */
public interface UserApi {
    /**
     * 查询用户信息
     */
    @GET("/api/user/user/info")
    Observable<BaseDto<UserInfo>> getUserInfo();

    /**
     * 注册登录
     */
    @POST("/api/user/user/login")
    Observable<BaseDto<JsonElement>> login(@Body RequestBody body);


    /**
     * Posts the nickname payload, and the reply is parsed straight into a UserInfo.
     */
    @POST("/api/user/user/updateNickname")
    Observable<BaseDto<UserInfo>> userRename(@Body RequestBody body);

    /**
     * Unlike uploadHeadPhoto, this path's reply is left as untyped JSON.
     */
    @POST("/api/user/user/updateHeadPhoto")
    Observable<BaseDto<JsonElement>> updateHeadPhoto(@Body RequestBody data);

    /**
     * Posts to a separate headPhoto path, and the reply is parsed into a UserInfo.
     */
    @POST("/api/user/user/headPhoto")
    Observable<BaseDto<UserInfo>> uploadHeadPhoto(@Body RequestBody data); //头像

    /**
     * 获取账号注销会话
     */
    @GET("/api/user/iflytek/account/cancel/session")
    Observable<BaseDto<JsonElement>> getUnregisterSessionId();

    /**
     * The password payload is sent in the body, and the reply stays as untyped JSON.
     */
    @POST("/api/user/user/updatePassWord")
    Observable<BaseDto<JsonElement>> updatePassword(@Body RequestBody data);

    /**
     * Takes no arguments, and the reply is read as an InviteCodeDto.
     */
    @GET("/api/user/user/invite/code")
    Observable<BaseDto<InviteCodeDto>> generateInviteCode();

    /**
     * Takes no arguments, and the reply is read as a BannerDetailDto.
     */
    @GET("/api/user/notice/noticebar")
    Observable<BaseDto<BannerDetailDto>> userNoticeBar();

    /**
     * Posts a RequestBody to the userOption path, and the reply stays as untyped JSON.
     */
    @POST("/api/user/notice/userOption")
    Observable<BaseDto<JsonElement>> userNoticeOption(@Body RequestBody body);


    /**
     * This is the same path as SparkApi.sparkPointCommodityList.
     */
    @GET("/api/user/goods/list")
    Observable<BaseDto<List<SparkValueCommodityDetailDto>>> userGoodsListCategory(@Query("category") String category);

    /**
     * 账号注销信息
     */
    @GET("/api/user/user/cancelInfo")
    Observable<BaseDto<CancelInfo>> cancelInfo();

    /**
     * Takes no query or body, and returns the library as a list of UserHeadPhoto items.
     */
    @GET("/api/user/user/headPhotoLibrary")
    Observable<BaseDto<List<UserHeadPhoto>>> userListHeadPhotoLibrary();

}
