/*
 * Drives the phone-number login screen. The two-way bound account, password and eeUid fields feed
 * sendVerifyCode, verifyCaptcha and login, and results reach the UI through LiveData fields or a
 * fresh LiveData per call. A successful login, by password, SMS code or one-key, saves the token
 * and then chains loadUserSettings into loadUserInfo, which publishes userInfo and then userToken
 * and emits a login event. On that success path the loading shown at the start is hidden only when
 * loadUserInfo finishes, so one overlay spans the whole chain. A 400201 login response instead
 * publishes the enterprise list carried in its data.
 */
package app.viewmodel;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import app.repository.BaseRepository;
import app.callback.ApiCallback;
import app.event.EventEmitter;
import app.exception.ApiException;
import app.repo.FsRepo;
import app.repo.LoginRepo;
import app.repo.OtherRepo;
import app.repo.SparkRepo;
import app.repo.UserRepo;
import app.session.UserTokenStore;
import app.util.Analytics;
import app.util.AnalyticsUtils;
import app.util.HttpRequestUtils;
import app.util.PrefsStore;
import app.util.StringUtils;

import com.geetest.captcha.GTCaptcha4Client;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.req.LoginCreateVmDto;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoEnterpriseData;
import com.iflytek.sparkdoc.core.network.dto.DtoUserSettings;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewModel extends BaseViewModel {
    /**
     * Set only by login when the response code is 400201, with one entry per element of the
     * response's data array.
     */
    public MutableLiveData<List<DtoEnterpriseData>> enterprises = new MutableLiveData<>();
    /**
     * Set by loadUserInfo right after userInfo, so an observer of this field can rely on userInfo
     * already holding the profile.
     */
    public MutableLiveData<DtoUserToken> userToken = new MutableLiveData<>();
    public MutableLiveData<UserInfo> userInfo = new MutableLiveData<>();
    /**
     * Receives the raw fetchLoginSession response whether or not it succeeded; checking isSuccess
     * is left to the observer.
     */
    public MutableLiveData<BaseDto<DtoUserToken>> loginResult = new MutableLiveData<>();
    /**
     * Two-way bound inputs: login reads all three, verifyCaptcha reads account, and clearInputs
     * resets each to an empty string.
     */
    public ObservableField<String> account = new ObservableField<>("");
    public ObservableField<String> password = new ObservableField<>("");
    public ObservableField<String> eeUid = new ObservableField<>("");

    public LoginViewModel() {
    }

    @Override
    public String getModuleName() {
        return "LoginViewModel";
    }

    /**
     * LoginRepo is looked up by class in most methods and by its canonical class name in
     * fetchLoginOptions, so it must stay registered here.
     */
    @Override
    public void registerRepositories() {
        this.registerRepository(new LoginRepo());
        this.registerRepository(new UserRepo());
        this.registerRepository(new OtherRepo());
    }

    /**
     * Returns a fresh LiveData that gets exactly one value in onFinish: true only when onSuccess
     * saw a successful response, false after an error or an unsuccessful body.
     */
    public MutableLiveData<Boolean> sendVerifyCode(String mobile, String sign) {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // An empty number shows a toast, but execution continues to the request below.
        if (TextUtils.isEmpty(mobile)) {
            showToastRes(R.string.str_numer_noempty_tip);
        }

        getRepository(LoginRepo.class).sendLoginVerifyCode(mobile, sign, new ApiCallback<BaseDto<JsonElement>>() {
            // Written in onSuccess and read in onFinish, so the published result reflects the
            // response body and not merely the absence of a transport error.
            boolean success = false;

            @Override
            public void onFinish() {
                super.onFinish();
                // In this view model showContent is called when a request ends and showLoading
                // when it starts; the pairing is kept in every callback.
                showContent();
                liveData.setValue(success);
            }

            @Override
            public boolean onError(ApiException e) {
                showErrorMessage(e.getMessage());
                return true;
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> response) {
                if (response.isSuccess()) {
                    success = true;
                } else {
                    showErrorMessage(response.getMessage());
                }
            }
        });
        return liveData;
    }

    /**
     * The LiveData starts at false, so observers see false at once. With an empty account the
     * captcha is never started and the value stays false; otherwise a captcha listener overwrites
     * it with the verification outcome.
     */
    public MutableLiveData<Boolean> verifyCaptcha(GTCaptcha4Client client) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>(false);
        final String mobile = account.get();
        if (TextUtils.isEmpty(mobile)) {
            showToastRes(R.string.str_numer_noempty_tip);
            return liveData;
        }
        // The mobile number is captured before verification starts, so the code is requested for
        // the number present at that moment even if the field changes during the captcha.
        client.addOnSuccessListener((valid, result) -> sendCodeAfterCaptcha(liveData, mobile, valid, result))
                .addOnFailureListener(error -> onCaptchaFailed(liveData, error))
                .verifyWithCaptcha();
        return liveData;
    }

    /**
     * Publishes the captcha outcome first, then, only when the check passed, requests an SMS code
     * for the "login" scene and forwards the captcha result string. The SMS request's own outcome
     * is only logged or shown and never reaches liveData.
     */
    private void sendCodeAfterCaptcha(MutableLiveData<Boolean> liveData, String mobile, boolean valid, String
            message) {
        liveData.setValue(valid);
        if (valid) {
            getRepository(LoginRepo.class).sendCaptchaVerifyCode(mobile, "login", message, new ApiCallback<BaseDto<Object>>() {

                @Override
                public void onFinish() {
                    showContent();
                }

                @Override
                public boolean onError(ApiException e) {
                    log(R.string.get_verify_code_fail);
                    return true;
                }

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(BaseDto response) {
                    // Success for this call is judged by code 0, not by isSuccess.
                    if (response.getCode() == 0) {
                        log(R.string.tip_verify_code_has_send);
                    } else {
                        showErrorMessage(response.getMessage());
                    }
                }
            });
        }
    }

    private void onCaptchaFailed(MutableLiveData<Boolean> liveData, String message) {
        liveData.setValue(false);
        log("gtCaptcha4Client onFailure: " + message);
    }


    /**
     * Stops with a toast at the first empty field, the account or the password (an SMS code when
     * isPassword is false). The request carries the login, the code, the eeUid field and any saved
     * invite code, with loginType "password" or "code". The error and non-success branches hide
     * the loading themselves; on success it stays up until loadUserInfo finishes.
     */
    @SuppressLint("CheckResult")
    public void login(boolean isPassword) {
        final String mobile = account.get();
        if (TextUtils.isEmpty(mobile)) {
            showToastRes(R.string.str_numer_noempty_tip);
            return;
        }
        final String pwd = password.get();
        final String eeUid = this.eeUid.get();
        if (TextUtils.isEmpty(pwd)) {
            showToastRes(R.string.str_pwd_code_noempty_tip);
            return;
        }
        showLoading();
        LoginRepo repo = getRepository(LoginRepo.class);

        LoginCreateVmDto loginReq = LoginCreateVmDto.Companion.fromDefault();
        loginReq.setLogin(mobile);
        loginReq.setCode(pwd);

        // A pending invite code saved in preferences is attached only when it is non-blank. It is
        // removed after a successful login, so it goes out with at most one successful login.
        String parentInviteCode = PrefsStore.getDefault().getString("key_sp_spark_invite_code_value");
        if (StringUtils.isNotBlank(parentInviteCode)) {
            loginReq.setInviteCode(parentInviteCode);
        }
        loginReq.setEeUid(eeUid);
        loginReq.setLoginType(isPassword ? "password" : "code");

        if (isPassword) {
            app.util.Analytics.trackEventSimple("str_event_other_login_pwd", R.string.str_event_other_login_pwd, "1.0.0");
        } else {
            app.util.Analytics.trackEventSimple("str_event_other_login_code", R.string.str_event_other_login_code, "1.0.0");
        }

        // The Observable is wrapped with the BaseRepository schedulers and main observer; this
        // callback defines no onStart because loading was already shown above.
        repo.loginWithDto(loginReq).compose(BaseRepository.applySchedulers()).subscribe(BaseRepository.mainObserver(new ApiCallback<BaseDto<JsonElement>>() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public boolean onError(ApiException e) {
                showContent();
                showErrorMessage(e.getMessage());
                return true;
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> response) {
                if (response.isSuccess()) {
                    // The token is parsed from the raw JSON data and stored before the settings
                    // and profile requests, which receive its accessToken explicitly.
                    final DtoUserToken userToken = HttpRequestUtils.fromJson(response.getData().toString(), DtoUserToken.class);
                    trackRegisterAction(userToken.isNewUser);
                    UserTokenStore.getInstance().saveToken(userToken);
                    loadUserSettings(userToken);
                    PrefsStore.getDefault().remove("key_sp_spark_invite_code_value");
                } else if (response.getCode() == 400201) {
                    showContent();
                    // 该错误码下 data 为企业账号列表
                    if (response.getData().isJsonArray()) {
                        final JsonArray jsonArray = (JsonArray) response.getData();
                        final List<DtoEnterpriseData> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Each element is cast to JsonObject and converted separately; for
                            // example, a data array of two objects yields a two-element
                            // enterprises list.
                            final JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                            final DtoEnterpriseData dtoEnterpriseData = HttpRequestUtils.fromJson(jsonObject.toString(), DtoEnterpriseData.class);
                            list.add(dtoEnterpriseData);
                        }
                        enterprises.setValue(list);
                    }
                } else {
                    showErrorMessage(response.getMessage());
                    showContent();
                }
            }
        }));
    }

    /**
     * Reports a registration to the ad-attribution tracker only for newly created users; existing
     * users are a no-op.
     */
    public final void trackRegisterAction(boolean isNewUser) {
        if (!isNewUser) {
            return;
        }
        PrivacyTracker.track(PrivacyTracker.TrackAction.ACTION_REGISTER);
    }

    /**
     * Building the request can throw JSONException, which is only printed. In that case no
     * callback runs, and no loading appears because showLoading is in onStart.
     */
    public void loginOneKey(JSONObject jo) {
        LoginRepo repo = getRepository(LoginRepo.class);
        try {
            repo.oneKeyLogin(jo, new ApiCallback<BaseDto<DtoUserToken>>() {

                @Override
                public boolean onError(ApiException e) {
                    showContent();
                    return super.onError(e);
                }

                // Left empty: on success the loading is handed to the loadUserSettings then
                // loadUserInfo chain, and the failure paths hide it in onError or the else branch.
                @Override
                public void onFinish() {

                }

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(BaseDto<DtoUserToken> response) {
                    if (response.isSuccess()) {
                        DtoUserToken userToken = response.getData();
                        trackRegisterAction(userToken.isNewUser);
                        UserTokenStore.getInstance().saveToken(userToken);
                        loadUserSettings(userToken);
                        // This flag is stored only after a successful one-key login, next to the
                        // same invite-code removal the password and code login does.
                        PrefsStore.getDefault().putBoolean("onekey_sim_privacy", true);
                        PrefsStore.getDefault().remove("key_sp_spark_invite_code_value");
                    } else {
                        showErrorMessage(response.getMessage());
                        showContent();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The settings response is not used here; onFinish passes the same token on to loadUserInfo,
     * which continues the post-login chain.
     */
    public final void loadUserSettings(DtoUserToken userToken) {
        FsRepo.getUserSettings(userToken.accessToken, new ApiCallback<BaseDto<DtoUserSettings>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                loadUserInfo(userToken);
            }

            @Override
            public void onSuccess(BaseDto<DtoUserSettings> response) {
            }
        });
    }

    /**
     * On success the profile is published, the analytics user is bound, and the mobile is stored
     * under "tel_login_success". Then userToken is published, two banner keys are removed,
     * "key_event_login_update" is emitted with true and a spark point fetch starts without a
     * callback. onFinish hides the loading begun by login or loginOneKey.
     */
    public final void loadUserInfo(DtoUserToken userToken) {
        UserRepo.fetchUserInfo(userToken.accessToken, new ApiCallback<BaseDto<UserInfo>>() {

            @Override
            public void onFinish() {
                super.onFinish();
                showContent();
            }

            @Override
            public boolean onError(ApiException e) {
                return super.onError(e);
            }

            @Override
            public void onSuccess(BaseDto<UserInfo> response) {
                if (response.isSuccess()) {
                    final UserInfo userInfo = response.getData();
                    LoginViewModel.this.userInfo.setValue(userInfo);
                    Analytics.bindUser();
                    AnalyticsUtils.reportProfileSignIn();
                    PrefsStore.getDefault().putString("tel_login_success", userInfo.getMobile());
                    LoginViewModel.this.userToken.setValue(userToken);
                    PrefsStore.getDefault().removeKeys2(new String[]{"key_banner_update", "key_sp_banner_new_update"}, true);
                    EventEmitter.instance.emit("key_event_login_update", true);
                    SparkRepo.loadSparkPointCount(userToken.accessToken, null);
                } else {
                    showErrorMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * Shows loading itself and hides it in onFinish before the base handler runs; every response
     * is forwarded unchanged to loginResult.
     */
    public void fetchLoginOptions() {
        showLoading();
        ((LoginRepo) getRepositoryByKey(LoginRepo.class.getCanonicalName())).fetchLoginSession(new ApiCallback<BaseDto<DtoUserToken>>() {

            @Override
            public void onFinish() {
                showContent();
                super.onFinish();
            }

            @Override
            public void onSuccess(BaseDto<DtoUserToken> response) {
                loginResult.setValue(response);
            }
        });
    }

    /**
     * The input fields are emptied when the ViewModel is cleared; resetForm does the same on
     * demand while it is alive.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        clearInputs();
    }

    public void resetForm() {
        clearInputs();
    }

    public void clearInputs() {
        account.set("");
        password.set("");
        eeUid.set("");
    }

}
