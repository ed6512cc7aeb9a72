/*
 * Handles phone login for a login screen: password or SMS-code login, one-key login from a
 * prepared request object, token refresh, sending an SMS code after a GeeTest captcha, and
 * checking a submitted code. Form input comes in through three ObservableFields bound to the view.
 * login(boolean) reads them and sends a LoginCreateVm through LoginRepo. On success it stores the
 * token in TokenManager and fetches the user profile with that access token. Results go out
 * through LiveData: loginUserLiveData and then loginLiveData on full success, or
 * enterpriseLiveData when the server answers with code 400201. Each request method gets LoginRepo
 * or UserRepo through getRepository, so it depends on the registration done in
 * initRepositoryAndRegister.
 */
package com.iflytek.sparkdoc.viewmodels;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import com.geetest.captcha.GTCaptcha4Client;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModel;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.DtoEnterpriseData;
import com.iflytek.sparkdoc.core.network.dto.DtoRefreshToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.TokenManager;
import com.iflytek.sparkdoc.utils.HttpUtil;
import com.iflytek.sparkdoc.utils.LogFlower;
import com.iflytek.sparkdoc.utils.MultiClickUtils;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.viewmodels.http.requests.LoginCreateVm;
import com.iflytek.sparkdoc.viewmodels.repos.LoginRepo;
import com.iflytek.sparkdoc.viewmodels.repos.UserRepo;

import java.util.ArrayList;
import java.util.List;

import json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewModel extends BaseViewModel {
    /**
     * Sent by getVerify as the purpose of the SMS code request.
     */
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_REGISTER = "register";
    public static final int CODE_GET_ERROR = 0x00010001;
    /**
     * Filled with the enterprise choices when a login reply has code 400201 and its data is an
     * array.
     */
    public MutableLiveData<List<DtoEnterpriseData>> enterpriseLiveData = new MutableLiveData<>();
    /**
     * Set only after the profile for the new token has loaded, so observers can treat it as the
     * final login signal.
     */
    public MutableLiveData<DtoRefreshToken> loginLiveData = new MutableLiveData<>();
    /**
     * Set just before loginLiveData, so an observer of the token can already read the user.
     */
    public MutableLiveData<UserInfo> loginUserLiveData = new MutableLiveData<>();
    /**
     * Receives every refresh reply, failed ones included, so observers must check isSuccess
     * themselves.
     */
    public MutableLiveData<BaseDto<DtoRefreshToken>> loginRefreshLiveData = new MutableLiveData<>();

    /**
     * Phone number bound to the view; both login and getVerify read it.
     */
    public ObservableField<String> telObs = new ObservableField<>("");
    ;
    /**
     * Holds the password or the SMS code, depending on the login type passed to login(boolean).
     */
    public ObservableField<String> pwdObs = new ObservableField<>("");
    ;
    /**
     * Enterprise id sent as eeUid; stays empty unless an enterprise has been chosen.
     */
    public ObservableField<String> euidObs = new ObservableField<>("");
    ;

    @Override
    public void initRepositoryAndRegister() {
        registRepository(new LoginRepo());
        registRepository(new UserRepo());
    }

    @Override
    public void init() {
        // Starts each screen with an empty form.
        reset();
    }

    @SuppressLint("CheckResult")
    public void login() {
        // The no-argument form always uses password login.
        login(true);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Clears the form fields when the view model is destroyed.
        reset();
    }

    public void oneKeyLogin() {
        // Ignores rapid repeat taps so that only one flow starts.
        if (MultiClickUtils.isMultiClick()) {
            return;
        }
        startOneKeyLogin(true);
    }

    private void startOneKeyLogin(boolean duplicated) {
    }

    /**
     * Loading starts in onStart. On a successful reply it is left running, because onComplete is
     * empty and the profile fetch cancels it when that fetch completes.
     */
    public void oneKeyLoginRequest(JSONObject requestObject) {
        LoginRepo loginRepo = getRepository(LoginRepo.class);
        try {
            loginRepo.oneKeyLogin(requestObject, new BaseRepoCallback<BaseDto<DtoRefreshToken>>() {
                @Override
                public boolean onFail(ApiException apiException) {
                    cancelLoading();
                    return super.onFail(apiException);
                }

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSuccess(BaseDto<DtoRefreshToken> dtoRefreshTokenBaseDto) {
                    if (dtoRefreshTokenBaseDto.isSuccess()) {
                        TokenManager.get().setTokenInfo(dtoRefreshTokenBaseDto.getData());
                        loadUserInfoForToken(LoginViewModel.this, dtoRefreshTokenBaseDto.getData());
                        // Records in SharedPreferences that a one-key login has succeeded.
                        SPUtils.getInstance().put("onekey_sim_privacy", true);
                    } else {
                        ToastUtils.show(dtoRefreshTokenBaseDto.toMessage());
                        cancelLoading();
                    }
                }
            });
        } catch (JSONException e) {
            // Only printed; no LiveData is set and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Lets callers that hold a LoginViewModel trigger its private profile fetch.
     */
    public static void loadUserInfoForToken(LoginViewModel loginViewModel, DtoRefreshToken dto) {
        loginViewModel.getUserInfo(dto);
    }


    public void refreshToken() {
        // Loading is shown before the call rather than in onStart; onComplete cancels it.
        showLoading();
        ((LoginRepo) getRepository(LoginRepo.class.getCanonicalName())).refreshToken(new BaseRepoCallback<BaseDto<DtoRefreshToken>>() {

            @Override
            public void onComplete() {
                cancelLoading();
                super.onComplete();
            }

            @Override
            public void onSuccess(BaseDto<DtoRefreshToken> dto) {
                loginRefreshLiveData.setValue(dto);
            }
        });
    }

    public void reset() {
        telObs.set("");
        pwdObs.set("");
        euidObs.set("");
    }

    /**
     * Ignores a null reply. On code 0 it saves the response and fetches the profile through the
     * UserRepo instance, and finishes only if that reply also has code 0.
     */
    private void afterLogin(BaseDto<DtoRefreshToken> dtoBaseDto) {
        if (dtoBaseDto != null) {
            if (dtoBaseDto.code == 0) {
                getRepository(LoginRepo.class).saveLoginResponse(dtoBaseDto.data);
                getRepository(UserRepo.class).getUserInfo(new BaseRepoCallback<BaseDto<UserInfo>>() {
                    @Override
                    public void onSuccess(BaseDto<UserInfo> userInfoBaseDto) {
                        if (userInfoBaseDto.getCode() == 0) {
                            finish();
                        } else {
                            ToastUtils.show(userInfoBaseDto.toMessage());
                        }
                    }
                });
            } else {
                ToastUtils.show(dtoBaseDto.toMessage());
            }
        }
    }

    /**
     * @param typeLogin true 为密码登录，false 为验证码登录
     */
    @SuppressLint("CheckResult")
    public void login(boolean typeLogin) {
        // The phone number is checked before the code. Each empty case shows a toast and returns
        // before showLoading, so there is no loading to cancel.
        String tel = telObs.get();
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.show(R.string.str_numer_noempty_tip);
            return;
        }
        String code = pwdObs.get();
        // May be empty; it is sent unchanged.
        String eauid = euidObs.get();
        if (TextUtils.isEmpty(code)) {
            //密码验证码为空提示
            ToastUtils.show(R.string.str_pwd_code_noempty_tip);
            return;
        }
        showLoading();
        LoginRepo loginRepo = getRepository(LoginRepo.class);
        LoginCreateVm createVm = new LoginCreateVm();
        createVm.login = tel;
        createVm.code = code;
        createVm.eeUid = eauid;
        // For example, login(true) sends HttpUtil.TYPE_PWD and login(false) sends
        // HttpUtil.TYPE_CODE.
        createVm.loginType = typeLogin ? HttpUtil.TYPE_PWD : HttpUtil.TYPE_CODE;
        loginRepo.login(createVm).c(BaseRepository.applySchedulers())
                .a(BaseRepository.defaultHttpObserver(new BaseRepoCallback<BaseDto<JsonElement>>() {
                    @Override
                    public boolean onFail(ApiException apiException) {
                        cancelLoading();
                        return super.onFail(apiException);
                    }

                    @Override
                    public void onSuccess(BaseDto<JsonElement> jsonElementBaseDto) {
                        if (jsonElementBaseDto.isSuccess()) {
                            // The token is parsed from the data's JSON text. Loading stays on
                            // until getUserInfo completes.
                            DtoRefreshToken dtoTokenInfo = JsonUtils.fromJson(jsonElementBaseDto.getData().toString(), DtoRefreshToken.class);
                            TokenManager.get().setTokenInfo(dtoTokenInfo);
                            loadUserInfoForToken(LoginViewModel.this, dtoTokenInfo);
                        } else if (jsonElementBaseDto.getCode() == 400201) {
                            // Cancelled first because no further request follows on this path.
                            cancelLoading();
                            // If the data is not an array, the method returns. Every element is
                            // cast to JsonObject, so a non-object element would throw.
                            if (!jsonElementBaseDto.getData().isJsonArray()) {
                                return;
                            }
                            JsonArray jsonArray = (JsonArray) jsonElementBaseDto.getData();
                            List<DtoEnterpriseData> data = new ArrayList<>();
                            // Each array element becomes one DtoEnterpriseData, so an array of 2
                            // objects yields a list of 2.
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                                DtoEnterpriseData dtoData = JsonUtils.fromJson(jsonObject.toString(), DtoEnterpriseData.class);
                                data.add(dtoData);
                            }
                            // Picking an enterprise is expected to set euidObs and log in again.
                            enterpriseLiveData.setValue(data);
                        } else {
                            // Any other failure code shows the server message and ends the
                            // loading.
                            ToastUtils.show(jsonElementBaseDto.toMessage());
                            cancelLoading();
                        }
                    }
                }));
    }

    /**
     * Uses the static getUserInfo2 with the new access token passed in directly. On success the
     * user is published, logging is bound to the user, and only then is the token published.
     */
    private void getUserInfo(DtoRefreshToken dtoTokenInfo) {
        UserRepo.getUserInfo2(dtoTokenInfo.accessToken, new BaseRepoCallback<BaseDto<UserInfo>>() {
            @Override
            public boolean onFail(ApiException apiException) {
                return super.onFail(apiException);
            }

            @Override
            public void onSuccess(BaseDto<UserInfo> dto) {
                if (dto.isSuccess()) {
                    loginUserLiveData.setValue(dto.getData());
                    LogFlower.bindUser();
                    loginLiveData.setValue(dtoTokenInfo);
                } else {
                    ToastUtils.show(dto.toMessage());
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Ends the loading that the login or one-key request started.
                cancelLoading();
            }
        });
    }

    /**
     * 验证用户提交的验证码
     */
    public MutableLiveData<Boolean> checkVerify(String phone, String code) {
        // Starts at false, so observers see false until a successful reply arrives.
        MutableLiveData<Boolean> liveData = new MutableLiveData<>(false);
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.str_numer_noempty_tip);
        }
        // Loading is shown in onStart and cancelled in onComplete, whatever the outcome.
        getRepository(LoginRepo.class).checkVerify(phone, code, new BaseRepoCallback<BaseDto<JsonElement>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> dtoBaseDto) {
                if (dtoBaseDto.isSuccess()) {
                    liveData.setValue(true);
                } else {
                    ToastUtils.show(dtoBaseDto.toMessage());
                    liveData.setValue(false);
                }
            }

            @Override
            public boolean onFail(ApiException apiException) {
                // A transport failure reports false and also leaves the base handling in place.
                liveData.setValue(false);
                return super.onFail(apiException);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }
        });
        return liveData;
    }

    /**
     * 人机验证通过后请求发送验证码，返回的 LiveData 表示人机验证结果
     *
     * @param gTCaptcha4Client GTCaptcha4Client
     */
    public MutableLiveData<Boolean> getVerify(GTCaptcha4Client gTCaptcha4Client) {
        // The returned value reports the captcha result, not whether the SMS was sent. It stays
        // false when the phone number is empty.
        MutableLiveData<Boolean> liveData = new MutableLiveData<>(false);
        String phone = telObs.get();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.str_numer_noempty_tip);
            return liveData;
        }
        // When the captcha result is false, no SMS request is sent. The captcha's resultJson is
        // forwarded with the phone number.
        gTCaptcha4Client.addOnSuccessListener((result, resultJson) -> {
            liveData.setValue(result);
            if (result) {
                getRepository(LoginRepo.class).getVerify(phone, TYPE_LOGIN, resultJson, new BaseRepoCallback<BaseDto<Object>>() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(BaseDto dtoBaseDto) {
                        if (dtoBaseDto.getCode() == 0) {
                            ToastUtils.show(R.string.tip_verify_code_has_send);
                        } else {
                            ToastUtils.show(dtoBaseDto.toMessage());
                        }
                    }

                    @Override
                    public boolean onFail(ApiException apiException) {
                        ToastUtils.show(R.string.get_verify_code_fail);
                        // Shows its own failure toast and returns true instead of deferring to the
                        // base callback.
                        return true;
                    }

                    @Override
                    public void onComplete() {
                        cancelLoading();
                    }
                });
            }
        }).addOnFailureListener(s -> {
            // A captcha failure reports false and is only logged.
            liveData.setValue(false);
            logDebug("gtCaptcha4Client onFailure: " + s);
        }).verifyWithCaptcha();
        return liveData;
    }
}
