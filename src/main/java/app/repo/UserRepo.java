/*
 * Handles the signed-in user's profile: fetching user info, caching it in UserManager, and
 * changing the avatar, password, nickname, notices and invite code. User info comes from
 * UserManager.newUserInfo when there is no token or the user is a guest, and from the server
 * otherwise. Most calls subscribe on the io scheduler and report through wrapCallback. The paths
 * that write into UserManager (fetchUserInfo, refreshUserInfo, uploadHeadPhoto) switch to the main
 * thread before saving. updateHeadPhoto instead blocks briefly and then starts refreshUserInfo
 * from its io thread.
 */
package app.repo;

import android.os.SystemClock;

import app.api.UserApi;
import app.callback.ApiCallback;
import app.exception.ApiException;
import app.net.HttpClient;
import app.net.ServiceCreator;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.session.UserManager;
import app.util.HttpRequestUtils;
import app.util.StringUtils;

import app.repository.BaseRepository;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.constants.dto.resp.BannerDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.InviteCodeDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.UserHeadPhoto;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UserRepo extends BaseRepository {



    //***************获取用户信息*******start***************
    public static void fetchUserInfo(String accessToken, ApiCallback<BaseDto<UserInfo>> callback){

        // An empty accessToken selects the local user info wrapped as a success dto; otherwise
        // requestUserInfo queries the server with that token. cacheUserInfo then stores the data
        // only on success.
        Observable.just(StringUtils.isEmpty(accessToken))
                .flatMap(isLocal-> UserRepo.getUserInfoObservable(accessToken, isLocal))
                .subscribeOn(ioScheduler())
                // the user info is stored in the local realm, which is opened on the main thread only
                .observeOn(AndroidSchedulers.mainThread())
                .map(UserRepo::cacheUserInfo)
                .subscribe(wrapCallback(callback));
    }

    /**
     * Used by refreshUserInfo. It logs the dto and stores its data in UserManager without checking
     * isSuccess, unlike cacheUserInfo.
     */
    private BaseDto<UserInfo> saveUserInfo(BaseDto<UserInfo> userInfoDto) throws Exception {
        log("getUserInfo|dump userInfo|", userInfoDto.toString());
        UserManager.getInstance().saveUserInfo(null, userInfoDto.getData());
        return userInfoDto;
    }

    /**
     * Source for buildUserInfoObservable: true (a guest) yields local info, false calls
     * UserApi.getUserInfo through createApi, unlike getUserInfoObservable, which sends an explicit
     * token.
     */
    public static ObservableSource<BaseDto<UserInfo>> getUserInfoSource(Boolean isLocal) throws Exception {
        ObservableSource<BaseDto<UserInfo>> observable;
        if (isLocal) {
            observable = Observable.just(BaseDto.success(UserManager.getInstance().newUserInfo()));
        } else {//远程获取
            observable = createApi(UserApi.class).getUserInfo();
        }
        return observable;
    }

    /**
     * Runs in updateHeadPhoto's doOnNext on the io thread. It blocks for 100 ms, then on success
     * starts refreshUserInfo with no callback so the new profile is stored in UserManager; the
     * original response still continues to the caller.
     */
    private void ensureMinimumDelay(BaseDto<JsonElement> userInfoDto) throws Exception {
        SystemClock.sleep(100);
        if(userInfoDto.isSuccess()) {
            refreshUserInfo(null);
        }

    }

    /**
     * A synchronous OkHttp call with headers built from the given token. Failure keeps the HTTP
     * status: a 401 becomes ApiException(401, message), and a 200 whose dto is missing or
     * unsuccessful becomes ApiException(200, message).
     */
    public static void requestUserInfo(String accessToken, ObservableEmitter emitter) throws Exception {
        Headers headers = HttpRequestUtils.buildHeaders(accessToken);

        boolean success = false;
        Request.Builder builder = new Request.Builder().headers(headers);
        builder.url(UrlBSHost.URL_HOST + "/api/user/user/info").get();
        Response response = HttpClient.getClient().newCall(builder.build()).execute();
        if (response.isSuccessful()) {
            String body = response.body().string();
            // The anonymous TypeToken subclass keeps the full generic type BaseDto<UserInfo> at
            // runtime, so the body can be deserialized into it.
            Type type = new TypeToken<BaseDto<UserInfo>>() {}.getType();
            BaseDto<UserInfo> dto = HttpRequestUtils.fromJson(body, type);
            if (dto != null && dto.isSuccess()) {
                emitSuccess(emitter, dto);
                emitComplete(emitter);
                success = true;
            }
        }

        if (!success) {
            emitError(emitter, new ApiException(response.code(), response.message()));
        }
    }
    /**
     * Observable.create defers the HTTP request until subscription, so in fetchUserInfo it runs on
     * the io scheduler chosen by subscribeOn.
     */
    public static ObservableSource<BaseDto<UserInfo>> getUserInfoObservable(String accessToken, Boolean isLocal) throws Exception {
        ObservableSource<BaseDto<UserInfo>> result;
        if (isLocal) {
            result = Observable.just(BaseDto.success(UserManager.getInstance().newUserInfo()));

        } else {
            result = Observable.create(emitter -> requestUserInfo(accessToken, emitter));

        }
        return result;
    }

    /**
     * The dto is returned whether or not it succeeded, so the callback also receives failures;
     * only successful data is stored.
     */
    public static BaseDto<UserInfo> cacheUserInfo(BaseDto<UserInfo> userInfoDto) throws Exception{
        if (userInfoDto.isSuccess()) {
            UserManager.getInstance().saveUserInfo(null, userInfoDto.getData());
        }
        return userInfoDto;
    }

    //***************获取用户信息*******end***************




    public void generateInviteCode(ApiCallback<BaseDto<InviteCodeDto>> callBack) {
        createApi(UserApi.class).generateInviteCode()
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));
    }

    public void getUnregisterSessionId(ApiCallback<BaseDto<JsonElement>> callBack) {
        createApi(UserApi.class).getUnregisterSessionId()
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));
    }


    public void refreshUserInfo(ApiCallback<BaseDto<UserInfo>> callBack) {
        buildUserInfoObservable()
                .subscribeOn(ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::saveUserInfo)
                .subscribe(wrapCallback(callBack));

    }

    /**
     * Observable.just reads isGuest when this method is called, not when the result is subscribed.
     */
    public final Observable<BaseDto<UserInfo>> buildUserInfoObservable() {
        return Observable
                .just(UserManager.getInstance().isGuest())
                .flatMap(UserRepo::getUserInfoSource);
    }

    /**
     * 更新头像
     */
    public void updateHeadPhoto(int photoId, ApiCallback<BaseDto<JsonElement>> callBack) {
        // The photo id from the avatar library is sent as a single-field request body.
        Map<String, Object> params = new HashMap<>();
        params.put("photoId", photoId);
        createApi(UserApi.class).updateHeadPhoto(HttpRequestUtils.mapToRequestBody(params))
                .doOnNext(this::ensureMinimumDelay)
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));
    }

    public void updatePassword(RequestBody body, ApiCallback<BaseDto<JsonElement> > callBack) {
        wrapRequest(ServiceCreator.create(UserApi.class).updatePassword(body))
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));
    }

    public void uploadHeadPhoto(File data, ApiCallback<BaseDto<UserInfo>> callback) {
        // The file is sent as multipart form field file with its own name and content type
        // image/jpg.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), data);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", data.getName(), requestFile).build();
        createApi(UserApi.class).uploadHeadPhoto(body)
                .subscribeOn(ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(UserRepo::cacheUserInfoIfSuccess)
                .subscribe(wrapCallback(callback));
    }

    /**
     * Success here is tested as code equal to 0 rather than through isSuccess.
     */
    public static void cacheUserInfoIfSuccess(BaseDto<UserInfo> userInfoDto) throws Exception {
        if (userInfoDto.getCode() == 0) {
            UserManager.getInstance().saveUserInfo(null, userInfoDto.getData());
        }
    }

    //***************获取头像库*******start***************
    public void fetchHeadPhotoLibrary(ApiCallback<BaseDto<List<UserHeadPhoto>>> callBack) {

        createApi(UserApi.class).userListHeadPhotoLibrary()
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));
    }
    //***************获取头像库*******end***************



    //***************获取公告*******start***************
    public void fetchUserNotice(ApiCallback<BaseDto<BannerDetailDto>> callBack) {

        createApi(UserApi.class).userNoticeBar()
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));
    }
    //***************获取公告*******end***************


    //***************用户清除公告*******start***************
    public void updateNoticeOption(String id, String cmd,ApiCallback<BaseDto<JsonElement>> callBack) {
        // The notice id and the command string are sent together in one request body.
        Map<String,Object> params = new HashMap<>();
        params.put("noticeId", id);
        params.put("cmd", cmd);
        createApi(UserApi.class).userNoticeOption(HttpRequestUtils.mapToRequestBody(params))
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));
    }
    //***************用户清除公告*******end***************




    //***************修改昵称*******start***************
    public void renameUser(String nickname, ApiCallback<BaseDto<UserInfo>> callBack) {

        // The reply is passed to the callback without being cached in UserManager.
        Map<String,Object> params = new HashMap<>();
        params.put("nickname", nickname);

        createApi(UserApi.class).userRename(HttpRequestUtils.mapToRequestBody(params))
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));
    }
    //***************修改昵称*******end***************

    @Override
    public String getRepoName()
    {
        return "UserRepo";
    }
}
