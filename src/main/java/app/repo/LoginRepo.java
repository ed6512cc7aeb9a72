/*
 * Runs login network calls: refreshing the session token, requesting verification codes by SMS or
 * after a captcha, logging in from a LoginCreateVmDto, and one-key login. The callback-based
 * methods build a request, subscribe on the io scheduler and report through the caller's
 * ApiCallback wrapped by wrapCallback; loginWithDto instead returns the unsubscribed Observable.
 * Request bodies are either objects serialized by HttpRequestUtils or JSON built with org.json and
 * sent as application/json.
 */
package app.repo;

import app.api.LoginApi;
import app.callback.ApiCallback;
import app.exception.ApiException;
import app.net.ServiceCreator;
import app.net.token.TokenRefreshInterceptor;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import app.util.HttpRequestUtils;
import app.util.ChannelInfo;
import app.util.PrefsStore;
import app.util.StringUtils;

import app.repository.BaseRepository;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.req.LoginCreateVmDto;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRepo extends BaseRepository {
    /**
     * synchronized covers only building and subscribing this chain. Because of subscribeOn, the
     * token request itself runs later on an io thread, outside the lock.
     */
    public synchronized void fetchLoginSession(ApiCallback<BaseDto<DtoUserToken>> callBack) {
        Observable.<BaseDto<DtoUserToken>>create(LoginRepo::emitRefreshedToken)
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));
    }

    /**
     * A blocking call run inside Observable.create. A successful refresh is emitted and the stream
     * completes; otherwise the stream fails with an ApiException carrying the refresh reply's code
     * and message.
     */
    public static void emitRefreshedToken(ObservableEmitter emitter) throws Exception {
        BaseDto<DtoUserToken> refreshed = TokenRefreshInterceptor.requestNewToken();
        if (refreshed.isSuccess()) {
            emitSuccess(emitter, refreshed);
            emitComplete(emitter);
        } else {
            emitError(emitter, new ApiException(refreshed.getCode(), refreshed.getMessage()));
        }
    }


    /**
     * 获取登录验证码
     */
    public void sendLoginVerifyCode(String telPhone,
                                    String msgType,
                                    ApiCallback<BaseDto<JsonElement>> callBack) {
        // The message type, a fixed client tag and the phone number are passed as separate
        // parameters, and the reply goes to the callback through wrapCallback.
        ServiceCreator.create(LoginApi.class)
                .getLoginCheckVerifyCode(msgType, "IFLYNOTE_ANDROID", telPhone)
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));


    }


    public void sendCaptchaVerifyCode(String telPhone,
                                      String type,
                                      String captchaData,
                                      ApiCallback<BaseDto<Object>> callBack) {
        // captchaData must be a JSON object with captcha_id, lot_number, pass_token, gen_time and
        // captcha_output. These are copied under camelCase names, together with type, mobile and a
        // fixed from tag.
        JSONObject jsonBody = null;
        try {
            JSONObject jsonData = new JSONObject(captchaData);
            String captchaId = jsonData.getString("captcha_id");
            String lotNumber = jsonData.getString("lot_number");
            String passToken = jsonData.getString("pass_token");
            String genTime = jsonData.getString("gen_time");
            String captchaOutput = jsonData.getString("captcha_output");

            jsonBody = new JSONObject();
            jsonBody.put("captchaId", captchaId);
            jsonBody.put("lotNumber", lotNumber);
            jsonBody.put("passToken", passToken);
            jsonBody.put("genTime", genTime);
            jsonBody.put("captchaOutput", captchaOutput);
            jsonBody.put("type", type);
            jsonBody.put("mobile", telPhone);
            jsonBody.put("from", "IFLYNOTE_ANDROID");

        } catch (JSONException ignored) {

        }

        // jsonBody is assigned only after all five reads succeed. If captchaData does not parse or
        // lacks any key, getString throws, jsonBody stays null and no request is sent.
        if (jsonBody != null) {
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody requestBody = RequestBody.create(mediaType, jsonBody.toString());
            ServiceCreator.create(LoginApi.class)
                    .getLoginVerifyCode(requestBody)
                    .subscribeOn(ioScheduler())
                    .subscribe(wrapCallback(callBack));
        }
    }

    /**
     * Returns the request without subscribing or choosing schedulers; nothing is sent until the
     * caller subscribes.
     */
    public Observable<BaseDto<JsonElement>> loginWithDto(LoginCreateVmDto vmDto) {
        return createApi(LoginApi.class)
                .login(HttpRequestUtils.voToRequestBody(vmDto));
    }

    /**
     * 一键登录
     *
     */
    public void oneKeyLogin(JSONObject jsonData, ApiCallback<BaseDto<DtoUserToken>> callBack) throws JSONException {
        // Adds fields to the caller's JSONObject itself, so they remain on it after the call; a
        // failing put surfaces as the declared JSONException.
        jsonData.put("from", "IFLYNOTE_ANDROID");
        // The channel value is Android, a vertical bar, then the app's channel name.
        jsonData.put("channel", "Android|" + ChannelInfo.helper.getChannelInfo().getChannelName());

        // An invite code saved in the default preferences is sent only when it is non-empty.
        String key_sp_spark_invite_code_value = PrefsStore.getDefault().getString("key_sp_spark_invite_code_value");
        if (StringUtils.isNotEmpty(key_sp_spark_invite_code_value)) {
            jsonData.put("inviteCode", key_sp_spark_invite_code_value);
        }

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(mediaType, jsonData.toString());

        ServiceCreator.create(LoginApi.class)
                .oneKeyLogin(requestBody)
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callBack));
    }

    @Override
    public String getRepoName()
    {
        return "LoginRepo";
    }
}
