/*
 * Fetches and updates the signed-in user's account data over HTTP and hands each result to a
 * BaseRepoCallback. Most methods build an RxJava Observable from a UserApiService call, pass it
 * through applySchedulers() and subscribe defaultHttpObserver(callback). getUserInfo2 instead
 * wraps a raw HttpHelper request in Observable.create. The user-info fetches and a successful
 * avatar upload write the returned UserInfo to the Realm store through UserManager before the
 * callback sees it. An anonymous user or an empty access token gets a locally built default
 * UserInfo instead of a network call.
 */
package com.iflytek.sparkdoc.viewmodels.repos;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.JsonElement;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.core.constants.pojo.CancelInfo;
import com.iflytek.sparkdoc.core.database.realm.RealmManager;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.network.HttpEngine;
import com.iflytek.sparkdoc.core.network.HttpHelper;
import com.iflytek.sparkdoc.core.network.ProxyHandler;
import com.iflytek.sparkdoc.core.network.RetrofitUtil;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.HttpUtil;
import com.iflytek.sparkdoc.utils.NetUtils;
import com.iflytek.sparkdoc.viewmodels.http.UserApiService;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.realm.Realm;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserRepo extends BaseRepository {

    /**
     * Static and driven by a caller-supplied token, unlike getUserInfo, which asks UserManager
     * whether the user is anonymous. A null or empty token (StringUtils.isEmpty) short-circuits to
     * BaseDto.success of a default UserInfo, so no request is sent. Otherwise the token's common
     * headers go on a GET to /api/user/user/info, since OkHttp's Request.Builder defaults to GET.
     */
    @SuppressLint("CheckResult")
    public static void getUserInfo2(String accessToken,
                                    BaseRepoCallback<BaseDto<UserInfo>> callback) {
        Observable.just(StringUtils.isEmpty(accessToken))
                .flatMap(needUserInfoV2 -> {
                    if (needUserInfoV2) {
                        return Observable.just(BaseDto.success(UserManager.get().createDefaultUserInfo()));
                    } else {
                        // Observable.create bridges the callback-style HttpHelper into the stream
                        // through BaseRepository's emitter helpers: onSuccess emits the DTO,
                        // onFail turns the ApiException into a stream error, and onComplete ends
                        // the stream.
                        return Observable.create((ObservableOnSubscribe<BaseDto<UserInfo>>) emitter -> {
                            Request.Builder builder = new Request.Builder().headers(NetUtils.getCommonHeaders(accessToken));
                            HttpUrl.Builder urlBuilder = HttpUrl.parse(HttpEngine.baseUrl + "/api/user/user/info")
                                    .newBuilder();
                            builder.url(urlBuilder.build());
                            HttpHelper.httpRequest(builder.build(), new BaseRepoCallback<BaseDto<UserInfo>>() {
                                @Override
                                public void onComplete() {
                                    onEmitterComplete(emitter);
                                }

                                @Override
                                public boolean onFail(ApiException e) {
                                    onEmitterError(emitter, e);
                                    return true;
                                }

                                @Override
                                public void onSuccess(BaseDto<UserInfo> userInfoBaseDto) {
                                    onEmitterNext(emitter, userInfoBaseDto);
                                }
                            });
                        });
                    }
                })
                .map(dto -> {
                    // Saving inside the stream means Realm already holds the UserInfo when the
                    // callback runs. This covers the default user from an empty token too. The
                    // Realm instance obtained here is closed right after the transaction call.
                    if (dto != null) {
                        Log.d("getUserInfo2: |dump userInfo|", dto.toString());
                        Realm realm = RealmManager.get().getRealm();
                        UserManager.get().saveUserInfoInTransaction(realm, dto.data);
                        realm.close();
                    }
                    return dto;
                })
                .compose(applySchedulers())
                .subscribe(defaultHttpObserver(callback));
    }

    /**
     * Same shape as getUserInfo2, but the anonymity flag picks the default UserInfo. Otherwise it
     * uses the Retrofit getUserInfo call from createHttpRequest, and the map step saves dto.data
     * to Realm for both branches.
     */
    private Observable<BaseDto<UserInfo>> getUserInfoObservable(){
        return Observable.just(UserManager.get().isAnonymity())
                .flatMap(needUserInfoV2 -> {
                    if (needUserInfoV2) {
                        return Observable.just(BaseDto.success(UserManager.get().createDefaultUserInfo()));
                    } else {
                        return createHttpRequest(UserApiService.class).getUserInfo();
                    }
                })
                .map(dto -> {
                    logDebug("getUserInfo|dump userInfo|", dto.toString());
                    Realm realm = RealmManager.get().getRealm();
                    UserManager.get().saveUserInfoInTransaction(realm, dto.data);
                    realm.close();
                    return dto;
                });
    }

    /**
     * 设置-帐号注销协议
     */
    public void cancelInfo(BaseRepoCallback<BaseDto<CancelInfo>> callback) {

        // Wraps the Retrofit call from RetrofitUtil in createDelayExecObservable rather than
        // createHttpRequest; updatePassword follows the same path.
        createDelayExecObservable(RetrofitUtil.getApiService(UserApiService.class)
                .cancelInfo())
                .compose(applySchedulers())
                .subscribe(defaultHttpObserver(callback));
    }

    public void getUnregisterSessionId(BaseRepoCallback<BaseDto<JsonElement>> callback) {
        createHttpRequest(UserApiService.class)
                .getUnregisterSessionId()
                .compose(applySchedulers())
                .subscribe(defaultHttpObserver(callback));
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(BaseRepoCallback<BaseDto<UserInfo>> callback) {
        getUserInfoObservable()
                .compose(applySchedulers())
                .subscribe(defaultHttpObserver(callback));
    }

    /**
     * update password
     */
    public void updatePassword(RequestBody requestBody, BaseRepoCallback<BaseDto<JsonElement>> callback) {
        createDelayExecObservable(RetrofitUtil.getApiService(UserApiService.class)
                .updatePassword(requestBody))
                .compose(applySchedulers())
                .subscribe(defaultHttpObserver(callback));
    }

    /**
     * 上传头像
     *
     * @param file     头像文件
     * @param callback callback
     */
    public void uploadHeadPhoto(File file, BaseRepoCallback<BaseDto<UserInfo>> callback) {
        // The file is sent as one multipart form part named file, carrying its own file name and
        // an image/jpg content type whatever its real format.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();

        createHttpRequest(UserApiService.class)
                .uploadHeadPhoto(body)
                .retryWhen(throwableObservable -> throwableObservable
                        .flatMap(e -> new ProxyHandler(null).getErrorProcessObservable(e)))
                .compose(applySchedulers())
                .doOnNext(dto -> {
                    // Only response code 0 updates the stored UserInfo, and this save passes a
                    // null Realm to UserManager. Other codes still reach the callback unchanged.
                    if (dto.getCode() == 0) {
                        UserManager.get().saveUserInfoInTransaction(null, dto.getData());
                    }
                }).subscribe(defaultHttpObserver(callback));
    }

    /**
     * 用户重命名
     * @param newName nicknames
     * @param callback callback
     */
    public void userRename(String newName, BaseRepoCallback<BaseDto<UserInfo>> callback) {
        // The body is a one-entry map keyed nickname, turned into the request body by
        // HttpUtil.convertMap2Json.
        Map<String, String> params= new HashMap<>();
        params.put("nickname", newName);
        createHttpRequest(UserApiService.class)
                .userRename(HttpUtil.convertMap2Json(params))
                .compose(applySchedulers())
                .subscribe(defaultHttpObserver(callback));

    }
}
