/*
 * Keeps the signed-in user's profile for the UI and wraps profile, password, avatar, notice and
 * invite-code requests. Profile data comes from a Realm query: listenUserInfoChanges watches the
 * first stored UserInfo and posts detached copies to userInfoLiveData. fetchUserInfo removes that
 * listener while a server refresh runs and reattaches it afterwards. Most other methods return a
 * fresh LiveData per call, filled from onSuccess, onError or onFinish. The head photo library and
 * the notice bar compare each response with JSON cached in preferences and publish only on change;
 * the notice bar falls back to the cached copy.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.callback.ApiCallback;
import app.exception.ApiException;
import app.repo.UserRepo;
import app.session.UserManager;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.PrefsStore;
import app.util.StringUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.constants.dto.resp.BannerDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.InviteCodeDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.UserHeadPhoto;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserViewModel extends BaseViewModel {
    public final MutableLiveData<UserInfo> userInfoLiveData = new MutableLiveData<>();

    /**
     * Async Realm object from listenUserInfoChanges; non-null while a listener is attached and
     * reset to null by stopUserInfoListening.
     */
    public UserInfo userInfoRealm;
    /**
     * Set in onStart and cleared in onFinish of the refresh; a fetchUserInfo call arriving in
     * between returns early.
     */
    public boolean isRefreshingUserInfo;
    /**
     * One-shot guard: the first change with a blank mobile for a non-guest triggers a single
     * refetch, and later such records are published as they are.
     */
    public boolean hasPromptedBind = false;
    public MutableLiveData<BannerDetailDto> noticeBannerLiveData = new MutableLiveData<>();

    public UserViewModel() {

    }

    @Override
    public String getModuleName() {
        return "UserViewModel";
    }

    @Override
    public void registerRepositories() {
        this.registerRepository(new UserRepo());
    }

    /**
     * The listener is detached first, so changes arriving while the refresh runs are not
     * delivered. onFinish reattaches it, which reruns the async query and publishes the stored
     * record once it loads.
     */
    public void fetchUserInfo() {
        if (isRefreshingUserInfo) {
            log("getUserInfo|isRefreshingUserInfo");
            return;
        }

        log("getUserInfo|start");
        stopUserInfoListening();

        getRepository(UserRepo.class).refreshUserInfo(new ApiCallback<BaseDto<UserInfo>>() {
            @Override
            public void onFinish() {
                listenUserInfoChanges();
                isRefreshingUserInfo = false;
            }

            @Override
            public void onStart() {
                isRefreshingUserInfo = true;
            }

            @Override
            public void onSuccess(BaseDto<UserInfo> response) {
            }
        });
    }

    /**
     * The LiveData receives the "session" string from the response data, or an empty string after
     * an unsuccessful response or an error, so observers test for empty rather than null.
     */
    public MutableLiveData<String> fetchSession() {
        final MutableLiveData<String> liveData = new MutableLiveData<>();
        getRepository(UserRepo.class).getUnregisterSessionId(new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> response) {
                if (response.isSuccess()) {
                    String session = response.getData().getAsJsonObject().get("session").getAsString();
                    liveData.setValue(session);
                } else {
                    showErrorMessage(response.getMessage());
                    liveData.setValue("");
                }
            }

            @Override
            public boolean onError(ApiException e) {
                liveData.setValue("");
                return super.onError(e);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                super.onSubscribe(d);
            }
        });
        return liveData;
    }

    public MutableLiveData<UserInfo> getUserInfoLiveData() {
        return userInfoLiveData;
    }

    /**
     * If UserManager reports no stored user info, saveCurrentUserInfo(null) runs first. The
     * listener is then replaced rather than added, so repeated calls leave one listener.
     */
    public void initUserInfo() {
        if (!UserManager.getInstance().hasUserInfo()) {
            UserManager.getInstance().saveCurrentUserInfo(null);
        }
        stopUserInfoListening();
        listenUserInfoChanges();
    }

    /**
     * refresh brings this thread's Realm up to date before the async query. The listener fires
     * once the query loads and on later changes to that object, each time through
     * onUserInfoChanged with the same Realm.
     */
    public final void listenUserInfoChanges() {
        final Realm realm = getRealm();
        realm.refresh();
        userInfoRealm = UserManager.getInstance().queryUserInfo().findFirstAsync();
        userInfoRealm.addChangeListener((UserInfo it) -> onUserInfoChanged(realm, it));
    }

    /**
     * Removes every listener on the watched object and drops it; safe to call when nothing is
     * attached.
     */
    public final void stopUserInfoListening() {
        if (userInfoRealm != null) {
            userInfoRealm.removeAllChangeListeners();
            userInfoRealm = null;
        }
    }

    /**
     * Objects reporting isValid false are skipped. copyFromRealm gives an unmanaged copy that
     * stays usable after the Realm changes, and postValue lets the update be published from any
     * thread.
     */
    private void onUserInfoChanged(Realm realm, UserInfo userInfo) {
        log("UserViewModel onChange", userInfo.toString());
        if (userInfo.isValid()) {
            final UserInfo data = realm.copyFromRealm(userInfo);
            //手机号为空且非访客时 重新拉取用户信息
            if (!StringUtils.isNotBlank(data.getMobile()) && !UserManager.getInstance().isGuest()) {
                if (!hasPromptedBind) {  //只拉取一次
                    hasPromptedBind = true;
                    fetchUserInfo();
                    return;
                }
            }
            userInfoLiveData.postValue(data);
        }
    }

    public MutableLiveData<Boolean> updateGender(int gender) {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // The gender is sent through updateHeadPhoto, and the LiveData reports only whether that
        // call succeeded.
        getRepository(UserRepo.class).updateHeadPhoto(gender, new ApiCallback<BaseDto<JsonElement>>() {
            private boolean success = false;

            @Override
            public void onFinish() {
                super.onFinish();
                liveData.setValue(success);
            }

            @Override
            public void onStart() {
                super.onStart();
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
     * A missing file gives a toast and an immediate false without any request. Otherwise the value
     * is set once in onFinish, true only for a successful response; the returned UserInfo is not
     * used here.
     */
    public MutableLiveData<Boolean> uploadHeadIcon(String fileNamePath) {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        File file = new File(fileNamePath);
        if (!file.exists()) {
            log("uploadHeadIcon", "目标上传头像文件不存在！" + fileNamePath);
            showToast("目标文件不存在");
            liveData.setValue(false);
            return liveData;
        }
        getRepository(UserRepo.class).uploadHeadPhoto(file, new ApiCallback<BaseDto<UserInfo>>() {
            private boolean success = false;

            @Override
            public void onFinish() {
                super.onFinish();
                liveData.setValue(success);
            }

            @Override
            public void onSuccess(BaseDto<UserInfo> response) {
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
     * The LiveData gets the list only when it differs from the JSON cached under
     * "key_sp_head_photo_library", which is then rewritten. It gets null when the call did not
     * succeed and no value at all when the list matches the cache. showError decides whether an
     * unsuccessful body's message is shown and is inverted for onError's return value.
     */
    public MutableLiveData<List<UserHeadPhoto>> fetchHeadPhotoLibrary(boolean showError) {
        final MutableLiveData<List<UserHeadPhoto>> liveData = new MutableLiveData<>();
        getRepository(UserRepo.class).fetchHeadPhotoLibrary(new ApiCallback<BaseDto<List<UserHeadPhoto>>>() {
            private boolean success = false;

            @Override
            public void onFinish() {
                super.onFinish();
                if (!success) {
                    liveData.setValue(null);
                }
            }

            @Override
            public boolean onError(ApiException e) {
                return !showError;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(BaseDto<List<UserHeadPhoto>> response) {
                if (response.isSuccess()) {
                    success = true;
                    final List<UserHeadPhoto> data = response.getData();
                    final String newJson = HttpRequestUtils.toJson(data);
                    // Comparing serialized JSON means any change in element order or field values
                    // counts as new data.
                    if (CommonUtils.isEqual(newJson, PrefsStore.getDefault().getString("key_sp_head_photo_library"))) {
                        return;
                    }

                    logDebug("userListHeadPhotoLibrary", "rewrite");
                    PrefsStore.getDefault().putString("key_sp_head_photo_library", newJson, true);
                    liveData.setValue(data);
                } else {
                    if (showError) {
                        showErrorMessage(response.getMessage());
                    }
                }
            }
        });
        return liveData;
    }

    /**
     * The LiveData starts at 9993 and is replaced by the response code or by the ApiException
     * code. On code 0 the new nickname is also written into the locally stored UserInfo.
     */
    public MutableLiveData<Integer> updateNickname(String nickname) {
        final MutableLiveData<Integer> liveData = new MutableLiveData<>(9993);
        getRepository(UserRepo.class).renameUser(nickname, new ApiCallback<BaseDto<UserInfo>>() {

            @Override
            public void onFinish() {
                super.onFinish();
                showContent();
            }

            @Override
            public void onStart() {
                showLoading();
                super.onStart();
            }

            @Override
            public void onSuccess(BaseDto<UserInfo> response) {
                if (response.getCode() == 0) {
                    UserInfo userInfo = UserManager.getInstance().loadUserInfo(null);
                    userInfo.setNickname(nickname);
                    UserManager.getInstance().saveUserInfo(null, userInfo);
                } else {
                    showErrorMessage(response.getMessage());
                }
                liveData.setValue(response.getCode());
            }

            @Override
            public boolean onError(ApiException e) {
                liveData.setValue(e.getCode());
                return super.onError(e);
            }
        });
        return liveData;
    }

    /**
     * The body carries the mobile, SMS code, new password, a fixed "from" value and type "update".
     * The LiveData gets the response code on any response, or the exception code on error.
     */
    public MutableLiveData<Integer> resetPassword(String account, String code, String password) {
        final MutableLiveData<Integer> liveData = new MutableLiveData<>();

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", account);
        params.put("code", code);
        params.put("password", password);
        params.put("from", "IFLYNOTE_ANDROID");
        params.put("type", "update");
        getRepository(UserRepo.class).updatePassword(HttpRequestUtils.mapToRequestBody(params), new ApiCallback<BaseDto<JsonElement>>() {

            @Override
            public void onFinish() {
                super.onFinish();
                showContent();
            }

            @Override
            public boolean onError(ApiException e) {
                liveData.setValue(e.getCode());
                return super.onError(e);
            }

            @Override
            public void onStart() {
                showLoading();
                super.onStart();
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> response) {
                if (!response.isSuccess()) {
                    showErrorMessage(response.getMessage());
                }
                liveData.setValue(response.getCode());
            }
        });
        return liveData;
    }

    /**
     * banners is read once before the request and serves both to detect unchanged data and as the
     * fallback shown in onFinish.
     */
    public void fetchNoticeBar() {
        final String banners = PrefsStore.getDefault().getString("key_sp_notice_bar_infos", "");
        getRepository(UserRepo.class).fetchUserNotice(new ApiCallback<BaseDto<BannerDetailDto>>() {
            private boolean updated = false;

            @Override
            public void onFinish() {
                super.onFinish();
                // When nothing newer was stored (error, unsuccessful or blank response, or JSON
                // identical to the cache), a non-blank cached JSON is parsed and published here.
                // For example, an identical response leads to the cached copy being published
                // once.
                if (updated) {
                    return;
                }
                if (StringUtils.isNotBlank(banners)) {
                    final BannerDetailDto detail = HttpRequestUtils.fromJson(banners, new TypeToken<BannerDetailDto>() {
                    }.getType());
                    noticeBannerLiveData.setValue(detail);
                }
            }

            @Override
            public boolean onError(ApiException e) {
                return true;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(BaseDto<BannerDetailDto> response) {
                if (response.isSuccess()) {
                    final BannerDetailDto details = response.getData();

                    final String json = HttpRequestUtils.toJson(details);
                    if (StringUtils.isBlank(json)) {
                        return;
                    }

                    if (CommonUtils.isEqual(json, banners)) {
                        return;
                    }

                    updated = true;
                    logDebug("getNoticeBarInfo", "rewrite");
                    PrefsStore.getDefault().putString("key_sp_notice_bar_infos", json);
                    noticeBannerLiveData.setValue(details);
                }
            }
        });
    }

    /**
     * Fire-and-forget: the response is ignored and onError returns true for every error.
     */
    public void submitFeedback(String type, String value) {
        getRepository(UserRepo.class).updateNoticeOption(type, value, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public boolean onError(ApiException e) {
                return true;
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> response) {

            }
        });
    }

    /**
     * The LiveData is set only on a successful response and gets no value otherwise; loading
     * covers the request from onStart to onFinish.
     */
    public MutableLiveData<InviteCodeDto> getInviteCode() {
        final MutableLiveData<InviteCodeDto> result = new MutableLiveData<>();
        getRepository(UserRepo.class).generateInviteCode(new ApiCallback<BaseDto<InviteCodeDto>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                showContent();
            }

            @Override
            public boolean onError(ApiException e) {
                return false;
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(BaseDto<InviteCodeDto> response) {
                if (response.isSuccess()) {
                    result.setValue(response.getData());
                } else {
                    showErrorMessage(response.getMessage());
                }
            }
        });
        return result;
    }
}
