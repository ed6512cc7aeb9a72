/*
 * Wraps the login endpoints: getting and checking a verification code for a mobile number, login,
 * one-key login and token refresh. saveLoginResponse stores the resulting tokens. getVerify,
 * checkVerify and oneKeyLogin get the service from RetrofitUtil.getApiService, and the others from
 * createHttpRequest. login returns its request to the caller, while the other requests are given
 * schedulers and the default observer here.
 */
package com.iflytek.sparkdoc.viewmodels.repos;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.core.network.ProxyHandler;
import com.iflytek.sparkdoc.core.network.RetrofitUtil;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.DtoRefreshToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.TokenManager;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.HttpUtil;
import com.iflytek.sparkdoc.viewmodels.http.LoginApiService;
import com.iflytek.sparkdoc.viewmodels.http.requests.LoginCreateVm;

import f3.g_2;

import org.json.JSONException;
import org.json.JSONObject;

import w4.b0_2;
import w4.v_2;

public class LoginRepo extends BaseRepository {
    /**
     * 获取验证码
     *
     * @param mobile      手机号
     * @param type        资源类型
     * @param detailsJson 验证码详细信息
     */
    public void getVerify(String mobile, String type, String detailsJson, BaseRepoCallback<BaseDto<Object>> observer) {
        // Renames the captcha result's snake_case keys to the camelCase keys of the request body
        // and adds type, mobile and from. getString throws JSONException for any missing key,
        // which ends the try block at that point.
        JSONObject jsonObject = null;
        try {
            JSONObject details = new JSONObject(detailsJson);
            String captchaId = details.getString("captcha_id");
            String lotNumber = details.getString("lot_number");
            String passToken = details.getString("pass_token");
            String genTime = details.getString("gen_time");
            String captchaOutput = details.getString("captcha_output");
            jsonObject = new JSONObject();
            jsonObject.put("captchaId", captchaId);
            jsonObject.put("lotNumber", lotNumber);
            jsonObject.put("passToken", passToken);
            jsonObject.put("genTime", genTime);
            jsonObject.put("captchaOutput", captchaOutput);
            jsonObject.put("type", type);
            jsonObject.put("mobile", mobile);
            jsonObject.put("from", HttpUtil.FROM);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is sent as the request body, labelled with the application/json string.
        b0_2 reqBody =
                b0_2.create(v_2.f("application/json"), jsonObject.toString());

        RetrofitUtil.getApiService(LoginApiService.class)
                .getLoginVerifyCode(reqBody)
                .c(applySchedulers())
                .a(defaultHttpObserver(observer));
    }

    /**
     * 校验验证码
     *
     * @param verifyCode 验证码
     * @param mobile     手机号
     */
    public void checkVerify(String verifyCode, String mobile, BaseRepoCallback<BaseDto<JsonElement>> observer) {
        RetrofitUtil.getApiService(LoginApiService.class)
                .getLoginCheckVerifyCode(mobile, HttpUtil.FROM, verifyCode)
                .c(applySchedulers())
                .a(defaultHttpObserver(observer));
    }

    /**
     * Builds the request and returns it without attaching schedulers or an observer, leaving that
     * to the caller.
     */
    public g_2<BaseDto<JsonElement>> login(LoginCreateVm createVm) {
        return createHttpRequest(LoginApiService.class)
                .login(HttpUtil.convertVo2Json(createVm));
    }

    /**
     * Adds from to the caller's own JSON object before sending it; that put can throw the declared
     * JSONException.
     */
    public void oneKeyLogin(JSONObject uiLoginJson, BaseRepoCallback<BaseDto<DtoRefreshToken>> observer) throws JSONException {
        uiLoginJson.put("from", HttpUtil.FROM);
        b0_2 reqBody =
                b0_2.create(v_2.f("application/json"), uiLoginJson.toString());

        RetrofitUtil.getApiService(LoginApiService.class)
                .oneKeyLogin(reqBody)
                .c(applySchedulers())
                .a(defaultHttpObserver(observer));
    }

    /**
     * Sends the stored refresh token with the from value; the callback receives the new token
     * info, which saveLoginResponse can then store.
     */
    public void refreshToken(BaseRepoCallback<BaseDto<DtoRefreshToken>> observer) {
        createHttpRequest(LoginApiService.class)
                .refreshLoginToken(TokenManager.get().getRefreshToken(), HttpUtil.FROM)
                .c(applySchedulers())
                .a(defaultHttpObserver(observer));
    }

    /**
     * A null response is logged and ignored. Otherwise token refresh is allowed again in
     * ProxyHandler, and then the user's token is reset from the response.
     */
    public void saveLoginResponse(DtoRefreshToken resp) {
        if (resp == null) {
            logDebug("saveLoginResponse", "DtoTokenInfo is null");
            return;
        }

        ProxyHandler.setForbidRefreshAccessToken(false);
        UserManager.get().resetToken(resp);
    }
}
