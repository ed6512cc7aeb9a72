/*
 * Gives one shared access point to the current user's token and Realm-stored profile. get()
 * re-reads the token object from TokenManager on every call, and most token getters go through
 * get(), so they follow the latest stored token. Profile rows are matched by the current uid.
 * Logout stores an empty token, saves a default profile and clears selected preference keys.
 */
package com.iflytek.sparkdoc.core.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.idata.IFlyCollector;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sparkdoc.core.database.realm.RealmManager;
import com.iflytek.sparkdoc.core.database.tables.UserAccountInfo;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoRefreshToken;
import com.iflytek.sparkdoc.login.activity.OneLoginActivity;
import com.iflytek.sparkdoc.main.activity.MainActivity;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

public class UserManager {
    /**
     * Points at the same object TokenManager holds. It is replaced by get() and by resetToken.
     */
    private DtoRefreshToken mUserTokenInfo;

    /**
     * Set only by loadUserInfo (when a row exists) and saveUserInfoInTransaction. isEnterprise
     * dereferences it, so one of them must run first.
     */
    private UserInfo mUserInfo;

    private static UserManager mUserManager;

    public static final String TAG = "UserManager";


    private UserManager() {

    }

    /***
     * 清除本地缓存
     * 注意: 如果新增了本地缓存的数据，请同时将其移除sp
     *
     */
    private void clearSP() {
        SPUtils.getInstance().put("onekey_privacy_checked", false);
        SPUtils.getInstance().remove("key_log_OPEN");
        SPUtils.getInstance().put("key_load_cuid_default_data",0L);
        SPUtils.getInstance().remove("person_push");
        SPUtils.getInstance().put("onekey_sim_privacy",false);
        SPUtils.getInstance().put("onekey_sim_privacy_name","");
        SPUtils.getInstance().put("onekey_sim_privacy_url","");
    }

    public static UserManager get() {
        if (mUserManager == null) {
            mUserManager = new UserManager();
        }

        DtoRefreshToken tokenInfo = TokenManager.get().getTokenInfo();
        // Reference comparison: the field follows the object TokenManager holds after its reload.
        if (mUserManager.mUserTokenInfo != tokenInfo) {
            mUserManager.mUserTokenInfo = tokenInfo;
        }

        return mUserManager;
    }

    public boolean checkUserInfoExist() {
        return getUserInfoQuery().count() != 0L;
    }

    public UserInfo createDefaultUserInfo() {
        return new UserInfo();
    }

    public String getAccessToken() {
        // Going through get() re-reads preferences before reading the field.
        return get().mUserTokenInfo.accessToken;
    }

    public String getCurAppId() {
        return get().mUserTokenInfo.appId;
    }

    public String getCurAppUserId() {
        return get().mUserTokenInfo.appUserId;
    }

    public long getCurTokenExpireTime() {
        return get().mUserTokenInfo.expireTime;
    }

    public Long getCurUid() {
        return get().mUserTokenInfo.uid;
    }

    public String getRefreshToken() {
        return get().mUserTokenInfo.refreshToken;
    }

    public RealmQuery<UserInfo> getUserInfoQuery() {
        // Matches profile rows against the uid of the current token, so a token change switches
        // which row is found.
        return RealmManager.get().getLocalRealm()
                .where(UserInfo.class)
                .n("uid", getCurUid());
    }


    public boolean isAnonymity() {
        // A uid of 0 marks an anonymous user. isLogin is stricter and also requires both tokens
        // and a positive uid.
        return getCurUid().equals(0L);
    }

    public boolean isEnterprise() {
        RealmList<UserAccountInfo> userAccountDtoList = mUserInfo.getUserAccountDtoList();
        Long mUserInfo_uid = mUserInfo.getUid();
        if (userAccountDtoList != null) {
            // Looks for the account entry whose uid equals the loaded profile's uid. For example,
            // profile uid 7 with entries for uids 3 and 7 returns entry 7's flag. It returns false
            // when there is no list or no match.
            for (UserAccountInfo accountInfo : userAccountDtoList) {
                if (mUserInfo_uid.equals(accountInfo.getUid())) {
                    return accountInfo.getEnterprise();
                }
            }
        }
        return false;
    }

    public boolean isLogin() {
        // Reads the field directly, without the refresh that get() performs.
        return mUserTokenInfo != null
                && !TextUtils.isEmpty(mUserTokenInfo.accessToken)
                && !TextUtils.isEmpty(mUserTokenInfo.refreshToken)
                && (mUserTokenInfo.uid > 0);
    }

    /**
     * 匿名用户跳转一键登录页，否则执行给定的action
     * @param loginSuccessAction 非匿名时执行的action
     */
    public void jumpLoginActivity(final Activity targetClass, final Runnable loginSuccessAction){
        if(targetClass!=null){
            if(isAnonymity()){
                targetClass.startActivity(new Intent(targetClass, OneLoginActivity.class));
            }else {
                if(loginSuccessAction!=null){
                    loginSuccessAction.run();
                }
            }
        }else{
            // With no activity, the action runs without the anonymity check.
            if(loginSuccessAction!=null){
                loginSuccessAction.run();
            }
        }
    }


    public UserInfo loadUserInfo(Realm realm) {
        if (realm == null) {
            realm = RealmManager.get().getLocalRealm();
        }

        UserInfo userInfoRealm = realm.where(UserInfo.class).n("uid", getCurUid())
                .w();

        if (userInfoRealm == null) {
            // The default object is returned but not stored in mUserInfo, so mUserInfo keeps any
            // earlier profile.
            return createDefaultUserInfo();
        }

        mUserInfo = realm.d0(userInfoRealm);
        LogUtil.d(TAG, "loadUserInfo: " + userInfoRealm);
        return mUserInfo;
    }

    /**
     * 登出：清除token、用户信息和本地缓存
     */
    public void logout() {
        IFlyCollector.unBindUser();
        DtoRefreshToken dtoRefreshToken = new DtoRefreshToken();
        // The token is reset before the default profile is saved, so that profile is stamped with
        // the uid of the new empty token rather than the old user's.
        resetToken(dtoRefreshToken);
        setDefaultUserInfo(null);
        clearSP();
    }

    /**
     * 登出时候，如果在其他页面则进入首页
     */
    public void logout(Context context) {
        logout();
        if(context!=null){
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the old
            // back stack so no signed-in page remains under MainActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }

    }

    public void resetToken(DtoRefreshToken tokenInfo) {
        LogUtil.i(TAG,"resetToken:"+tokenInfo);
        TokenManager.get().setTokenInfo(tokenInfo);

        // Captures the previous uid before the field is overwritten, so a user switch can be
        // logged. With no previous token it counts as uid 0.
        Long uid = new Long((mUserTokenInfo != null) ? mUserTokenInfo.uid : 0L);
        mUserTokenInfo = tokenInfo;
        if (!uid.equals(tokenInfo.uid)) {
            LogUtil.d("user change", uid + "---" + tokenInfo.uid);
        }
    }

    public void saveUserInfoInTransaction(Realm realm, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        // Stamping the current uid makes getUserInfoQuery and loadUserInfo find this row later.
        userInfo.setUid(getCurUid());
        if (realm == null) {
            realm = RealmManager.get().getLocalRealm();
        }

        realm.s0(realm1 -> realm1.B0(userInfo));

        // Cached after the write so isEnterprise reads the saved profile.
        mUserInfo = userInfo;
    }

    public void setDefaultUserInfo(Realm realm) {
        // A null realm falls back to the local realm.
        saveUserInfoInTransaction(realm == null ? RealmManager.get().getLocalRealm() : realm, createDefaultUserInfo());
    }

    public DtoRefreshToken getUserTokenInfo() {
        return get().mUserTokenInfo;
    }
}
