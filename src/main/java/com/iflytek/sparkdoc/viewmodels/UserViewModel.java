/*
 * Keeps the signed-in user's data for screens and runs account requests through UserRepo. init
 * creates a default local user row when none exists, then attaches a change listener to the first
 * stored row. That listener is the only code that sets mUserInfoLiveData. getUserInfo detaches the
 * listener while a refresh runs and re-attaches it in onComplete, and isRefreshingUserInfo marks
 * that window. Most other request methods return a new LiveData per call that their callback sets,
 * and some wrap the call in showLoading and cancelLoading.
 */
package com.iflytek.sparkdoc.viewmodels;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModel;
import com.iflytek.sparkdoc.core.constants.pojo.CancelInfo;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.HttpUtil;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.viewmodels.repos.UserRepo;

import io.reactivex.disposables.Disposable;
import io.realm.RealmChangeListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserViewModel extends BaseViewModel {

    public final static int CODE_SETTING_SUCCESS = 10000;

    /**
     * Only the Realm change listener sets this, never a request callback, so observers see the
     * local row each time it changes rather than the raw server response.
     */
    private final MutableLiveData<UserInfo> mUserInfoLiveData = new MutableLiveData<>();

    /**
     * The managed row that holds the listener, or null when no listener is attached, so a second
     * removeUserInfoChangeListener call does nothing.
     */
    private UserInfo userInfoRealmResult;
    /**
     * True from getUserInfo's onStart until its onComplete; screens read it through
     * isRefreshingUserInfo().
     */
    private boolean isRefreshingUserInfo;

    /**
     * Values for the request's "type" field; updatePassword sends TYPE_UPDATE.
     */
    public final static String TYPE_UPDATE = "update";
    public final static String TYPE_FORGET = "forget";

    /**
     * 载入用户数据改变观察者
     */
    private void loadUserInfoChangeListener() {

        // Takes the first user row from the local store; the listener below is attached to this
        // one managed object, and nothing is attached when no row exists. init() creates a default
        // row first when none exists.
        userInfoRealmResult = UserManager.get().getUserInfoQuery().findFirst();
        if (userInfoRealmResult == null) {
            return;
        }

        userInfoRealmResult.addChangeListener(new RealmChangeListener<UserInfo>() {
            @Override
            public void onChange(UserInfo object) {
                logDebug("UserViewModel onChange", object.toString());
                // Reading fields of an invalid Realm object throws, so an invalidated row is
                // dropped before any getter runs.
                if(!object.isValid())return;
                // The mobile number is cached in shared preferences under tel_login_success only
                // when non-empty, so a row without a number keeps the number cached earlier.
                if (StringUtils.isNotEmpty(object.getMobile())) {
                    SPUtils.getInstance().put("tel_login_success", object.getMobile());
                }
                mUserInfoLiveData.setValue(object);
            }
        });
    }

    /**
     * 移除用户数据监听
     */
    private void removeUserInfoChangeListener() {
        // This removes every listener on the row, not only the one added in
        // loadUserInfoChangeListener, and then forgets the row.
        if (userInfoRealmResult != null) {
            userInfoRealmResult.removeAllChangeListeners();
            userInfoRealmResult = null;
        }
    }

    /**
     * 重设密码  type:update
     *
     * @param account
     * @param code
     * @param newCode
     */
    public MutableLiveData<Integer> updatePassword(String account, String code, String newCode) {
        // Receives the server's code for any response, even an unsuccessful one, or the
        // exception's code on failure.
        MutableLiveData<Integer> result = new MutableLiveData();

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", account);
        params.put("code", code);
        params.put("password", newCode);
        params.put("from", HttpUtil.FROM);
        params.put("type", TYPE_UPDATE);

        getRepository(UserRepo.class).updatePassword(HttpUtil.convertMap2Json(params), new BaseRepoCallback<BaseDto<JsonElement>>() {


            @Override
            public void onSuccess(BaseDto<JsonElement> response) {
                // A non-success response is toasted here, and its code is still posted below.
                if (!response.isSuccess()) {
                    ToastUtils.show(response.toMessage());
                }
                result.setValue(response.getCode());
            }

            @Override
            public boolean onFail(ApiException apiException) {
                result.setValue(apiException.code);
                return super.onFail(apiException);
            }

            @Override
            public void onStart() {
                // Loading is shown before super.onStart and cancelled after super.onComplete, so
                // it spans the base callback's own handling.
                showLoading();
                super.onStart();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }
        });

        return result;
    }

    /**
     * 获取注销窗口信息
     *
     * @return
     */
    public MutableLiveData<CancelInfo> getAccountInfo() {

        // Null is posted both for a non-success response and on failure, so observers need only a
        // null check.
        MutableLiveData<CancelInfo> result = new MutableLiveData<>();
        getRepository(UserRepo.class).cancelInfo(new BaseRepoCallback<BaseDto<CancelInfo>>() {
            @Override
            public boolean onFail(ApiException apiException) {
                result.setValue(null);
                return super.onFail(apiException);
            }

            @Override
            public void onSuccess(BaseDto<CancelInfo> response) {
                if (response.isSuccess()) {
                    result.setValue(response.data);
                } else {
                    result.setValue(null);
                }
            }
        });
        return result;
    }

    /**
     * 获取注销会话 session，失败时为空字符串
     */
    public MutableLiveData<String> getUnregisterSessionId() {

        MutableLiveData<String> result = new MutableLiveData<>();
        getRepository(UserRepo.class).getUnregisterSessionId(new BaseRepoCallback<BaseDto<JsonElement>>() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public boolean onFail(ApiException apiException) {
                result.setValue("");
                return super.onFail(apiException);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> response) {
                if (response.isSuccess()) {
                    // Expects data to be a JSON object with a string "session" field. A
                    // non-success response posts the empty string, as failure does.
                    JsonObject object = response.data.getAsJsonObject();
                    String session = object.get("session").getAsString();
                    result.setValue(session);
                } else {
                    ToastUtils.show(response.toMessage());
                    result.setValue("");
                }
            }
        });
        return result;
    }

    /**
     * 获取用户信息
     */
    public MutableLiveData<BaseDto<UserInfo>> getUserInfo() {

        MutableLiveData<BaseDto<UserInfo>> mutableInterface = new MutableLiveData<>();
        // The listener is detached here and re-attached in onComplete, which re-queries the first
        // row, so it ends up on whatever row exists after the refresh.
        removeUserInfoChangeListener();

        getRepository(UserRepo.class).getUserInfo(new BaseRepoCallback<BaseDto<UserInfo>>() {

            @Override
            public void onSuccess(BaseDto<UserInfo> response) {
                // The response is posted whether or not it succeeded. Failures are wrapped by
                // BaseDto.fromApiException, so observers always get a BaseDto.
                mutableInterface.setValue(response);
                if (response.isSuccess()) {
                    UserManager.get().isEnterprise();
                }
            }

            @Override
            public boolean onFail(ApiException apiException) {
                logDebug("用户信息刷新失败", apiException.getMessage());
                mutableInterface.setValue(BaseDto.fromApiException(apiException));
                return super.onFail(apiException);
            }

            @Override
            public void onStart() {
                isRefreshingUserInfo = true;
            }

            @Override
            public void onComplete() {
                loadUserInfoChangeListener();
                isRefreshingUserInfo = false;
            }
        });

        return mutableInterface;
    }

    /**
     * 用户重命名
     *
     * @param name
     * @return
     */
    public MutableLiveData<Integer> userRename(String name) {

        // Starts at 9993, so an observer attached before the request finishes sees that value
        // first.
        MutableLiveData<Integer> result = new MutableLiveData(9993);

        getRepository(UserRepo.class).userRename(name, new BaseRepoCallback<BaseDto<UserInfo>>() {

            @Override
            public void onStart() {
                showLoading();
                super.onStart();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }

            @Override
            public boolean onFail(ApiException apiException) {
                result.setValue(apiException.getCode());
                return super.onFail(apiException);
            }

            @Override
            public void onSuccess(BaseDto<UserInfo> response) {
                // Code 0 counts as success here: the locally stored user info is loaded, given the
                // new name and saved in a transaction, and the response body is not used. Other
                // codes are toasted. The code is posted in both cases.
                if (response.getCode() == 0) {
                    UserInfo userInfo = UserManager.get().loadUserInfo(null);
                    userInfo.setNickname(name);
                    UserManager.get().saveUserInfoInTransaction(null, userInfo);
                } else {
                    showToast(response.toMessage());
                }
                result.setValue(response.getCode());
            }
        });

        return result;
    }

    /**
     * @param fileServer path 文件绝对地址
     *                   upload image
     */
    public void uploadHeadIcon(String fileServer) {
        MutableLiveData<String> result = new MutableLiveData<>();
        File imageFile = new File(fileServer);
        // A missing file stops here with a toast, before any request or loading indicator starts.
        if (!imageFile.exists()) {
            logDebug("uploadHeadIcon", "目标上传头像文件不存在！" + fileServer);
            ToastUtils.show("目标文件不存在");
            return;
        }

        getRepository(UserRepo.class).uploadHeadPhoto(imageFile, new BaseRepoCallback<BaseDto<UserInfo>>() {

            @Override
            public void onSuccess(BaseDto<UserInfo> response) {
            }

            @Override
            public boolean onFail(ApiException apiException) {
                return super.onFail(apiException);
            }

            @Override
            public void onStart() {
                showLoading();
                super.onStart();
            }

            @Override
            public void onComplete() {
                cancelLoading();
                super.onComplete();
            }
        });
    }

    public boolean isRefreshingUserInfo() {
        return isRefreshingUserInfo;
    }

    public MutableLiveData<UserInfo> getUserInfoLiveData() {
        return mUserInfoLiveData;
    }

    @Override
    public void init() {
        // The default row must exist before loadUserInfoChangeListener runs, because that method
        // attaches nothing when the store is empty.
        if (!UserManager.get().checkUserInfoExist()) {
            UserManager.get().setDefaultUserInfo(null);
        }
        loadUserInfoChangeListener();
    }

    @Override
    public void initRepositoryAndRegister() {
        // Registers the UserRepo that the request methods here obtain through
        // getRepository(UserRepo.class).
        registRepository(new UserRepo());
    }
}
