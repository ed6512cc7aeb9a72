/*
 * Holds the signed-in session: a token mirrored from UserTokenStore, user settings parsed from
 * preference JSON, and a cached UserInfo kept in the local Realm keyed by uid. getInstance
 * re-syncs token and settings from storage on every call. This is why instance methods read fields
 * through getInstance() and see the latest login. Actions are gated first on privacy consent, then
 * on login. Logout replaces the token, stores the user info under the new uid, drops settings,
 * resets per-account preferences and clears local data in the background, in that order.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.idata.IFlyCollector;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoUserSettings;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.login.activity.OneLoginActivity;
import com.iflytek.sparkdoc.login.activity.PrivacyNoticeActivity;

import app.util.Analytics;
import app.util.CommonUtils;
import app.util.PrivacyAgreement;
import app.util.HttpRequestUtils;
import app.util.AnalyticsUtils;
import app.util.ActivityTransitionUtils;
import app.util.AppContext;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Arrays;

import app.realm.RealmManager;

import app.room.MeetConfig;

import app.log.Logger2;

import app.util.PrefsStore;
import app.util.StringUtils;

public class UserManager {
    public static volatile UserManager instance;
    public DtoUserToken token;
    public String settingsJson = "";
    public DtoUserSettings settings;
    public UserInfo userInfo;

    /**
     * Creates the instance lazily and then calls loadSettings on every access, so token and
     * settings reflect what is currently stored.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance.loadSettings();
    }


    public UserInfo newUserInfo() {
        return new UserInfo();
    }

    public String getAccessToken() {
        return getInstance().token.accessToken;
    }

    /**
     * Current uid straight from the token; isGuest, queryUserInfo and loadUserInfo all key on it.
     */
    public Long getUid() {
        return getInstance().token.uid;
    }

    /**
     * Falls back to "0" when not logged in, when settings are absent, or when the stored fid is
     * empty.
     */
    public String getPlainFolderFid() {
        if (isLoggedIn()) {
            DtoUserSettings settings = getInstance().settings;
            if (settings != null) {
                String plainFolderFid = settings.plainFolderFid;
                if (StringUtils.isNotEmpty(plainFolderFid)) {
                    return plainFolderFid;
                }
            }
        }
        return "0";
    }

    public boolean isGuest() {
        return getUid().equals(0L);
    }

    /**
     * A complete token (both tokens and a positive uid) is enough. Otherwise any uid other than 0
     * still counts as logged in.
     */
    public boolean isLoggedIn() {
        if (token != null && !TextUtils.isEmpty(token.accessToken) &&
                !TextUtils.isEmpty(token.refreshToken) && token.uid > 0) {
            return true;
        }
        return !isGuest();
    }

    public boolean hasUserInfo() {
        return queryUserInfo().count() != 0;
    }

    public RealmQuery<UserInfo> queryUserInfo() {
        return RealmManager.getInstance()
                .getLocalRealm()
                .where(UserInfo.class)
                .equalTo("uid", getUid());
    }

    /**
     * Passes a fresh UserInfo, so only the current uid is stamped onto whatever record is already
     * stored.
     */
    public void saveCurrentUserInfo(Realm realm) {
        saveUserInfo(realm == null ? RealmManager.getInstance().getLocalRealm() : realm, newUserInfo());
    }

    /**
     * Stamps the current uid on news, copies it over the stored record (or a new one), and writes
     * only when the result differs from the cached userInfo. A failed transaction is ignored, but
     * the cache and the VIP preference are still updated.
     */
    public void saveUserInfo(Realm realm, UserInfo news) {
        if (news == null) {
            return;
        }
        news.setUid(getUid());

        Realm r = realm != null ? realm : RealmManager.getInstance().getLocalRealm();
        final UserInfo old = UserManager.getInstance().loadUserInfo(r);
        old.copy(news);

        if (!CommonUtils.isEqual(old, this.userInfo)) {
            logDebug("saveUserInfoInTransaction: " + old);
            try {
                r.executeTransaction(transactionRealm -> insertUserInfo(old, transactionRealm));
            } catch (Exception ignore) {
            }
            this.userInfo = old;

            // check vip change
            boolean oldVipFlag = PrefsStore.getDefault().getBoolean("key_sp_user_vip_or_svip", false);
            boolean newVipFlag = news.isVipOrSVip();
            if (oldVipFlag != newVipFlag) {
                PrefsStore.getDefault().putBoolean("key_sp_user_vip_or_svip", newVipFlag);
            }
        }
    }


    public boolean isVip() {
        // With no stored record, loadUserInfo returns a new UserInfo, so the VIP check runs on its
        // default values.
        UserInfo userInfo = getInstance().loadUserInfo(null);
        return userInfo.isVipOrSVip();
    }

    public void checkLoginThen(Activity activity, Runnable then) {
        checkLoginThenWithFlag(activity, then, false);
    }

    /**
     * With no activity there is nothing to start a screen from, so then runs unchecked. Otherwise
     * privacy consent comes first, then login. A guest is sent to the login screen with the jump
     * flag, and then does not run.
     */
    public void checkLoginThenWithFlag(Activity activity, Runnable then, boolean jumpMain) {
        if (activity != null) {
            if (!PrivacyAgreement.isPrivacyAgreed()) {
                startPrivacyActivity(activity, jumpMain);
                return;
            }

            if (isGuest()) {
                Analytics.trackEventSimple("str_event_login", R.string.str_event_login, "1.0.0");
                Intent intent = new Intent(activity, OneLoginActivity.class);
                intent.putExtra("key_jump_main_flag", jumpMain);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
            } else {
                if (then != null) {
                    then.run();
                }
            }
        } else {
            if (then != null) {
                then.run();
            }
        }
    }

    public static void clearLocalData() {
        MeetConfig.release();
        MeetConfig.clear();
    }

    /**
     * Returns a copyFromRealm copy that can be read and changed outside the Realm and its
     * transactions, or a new UserInfo when no row matches the current uid.
     */
    public UserInfo loadUserInfo(Realm r) {
        if (r == null) {
            r = RealmManager.getInstance().getLocalRealm();
        }

        final UserInfo info = r.where(UserInfo.class).equalTo("uid", getUid())
                .findFirst();
        if (info == null) {
            return newUserInfo();
        } else {
            final UserInfo userInfo = r.copyFromRealm(info);
            logDebug("loadUserInfo: " + userInfo);
            return userInfo;
        }
    }

    public static void insertUserInfo(UserInfo info, Realm realm) {
        realm.insertOrUpdate(info);
    }

    public static void logDebug(Object... args) {
        Logger2.debug("UserManager", Arrays.toString(args));
    }

    public final UserManager loadSettings() {
        {
            // A null stored token keeps the in-memory one; an equal one leaves the field
            // untouched.
            DtoUserToken token = UserTokenStore.getInstance().getToken();
            if (token != null && !token.equals(this.token)) {
                this.token = token;
            }
        }

        // The JSON is reparsed only when it changed or settings is null. After logout, for
        // example, settings is null and the key is gone, so the next call parses "{}".
        String json = PrefsStore.getDefault().getString("key_user_settings", "{}");
        if (settingsJson.equals(json) && settings != null) {
            return this;
        }
        settingsJson = json;
        settings = HttpRequestUtils.fromJson(json, DtoUserSettings.class);
        return this;
    }

    /**
     * Updates memory only; nothing is written to preferences.
     */
    public void setSettings(DtoUserSettings settings) {
        if (this.settings == null || !CommonUtils.isEqual(this.settings, settings)) {
            this.settings = settings;
        }
    }

    public void logout() {
        IFlyCollector.unBindUser();
        AnalyticsUtils.reportProfileSignOff();

        // The token is replaced before saveCurrentUserInfo, so getUid already returns the new
        // token's uid when the user info is stored.
        setToken(new DtoUserToken());
        saveCurrentUserInfo(null);
        setSettings(null);
        resetPreferences();
        clearLocalDataAsync();
    }

    public void logoutAndGoMain(Context context) {
        // The network threads sign out too (token revoked or not renewable): the local realm and
        // the screen start belong to the main thread.
        AppContext.runOnMainThread(() -> {
            logout();
            UserManager.startMainActivity(context);
        });
    }

    /**
     * Runs MeetConfig release and then clear off the calling thread.
     */
    public final void clearLocalDataAsync() {
        CommonUtils.runInBackground(() -> {
            clearLocalData();
        });
    }

    /**
     * Drops per-account flags, cached values and prefix groups, including key_user_settings. That
     * removal lets loadSettings fall back to "{}".
     */
    public final void resetPreferences() {
        PrefsStore.getDefault().putBoolean("key_login_privacy_checked", false);
        PrefsStore.getDefault().remove("key_log_OPEN");
        PrefsStore.getDefault().remove("person_push");
        PrefsStore.getDefault().putLong("key_load_cuid_default_data_modify_4", 0L);
        PrefsStore.getDefault().putBoolean("onekey_sim_privacy", false);
        PrefsStore.getDefault().putString("onekey_sim_privacy_name", "");
        PrefsStore.getDefault().putString("onekey_sim_privacy_url", "");

        PrefsStore.getDefault().removeByPrefix("key_banner_update");
        PrefsStore.getDefault().removeByPrefix("key_sp_banner_new_update");
        PrefsStore.getDefault().removeByPrefix("key_sp_time_net_search");
        PrefsStore.getDefault().removeByPrefix("key_sp_time_deep_seek");
        PrefsStore.getDefault().removeByPrefix("key_sp_time_advance_model");
        PrefsStore.getDefault().removeByPrefix("key_sp_deep_create_template_prev");

        PrefsStore.getDefault().removeKeys2(new String[]{
                "key_notification_type_extra",
                "key_notification_type_extra_str",
                "key_user_settings",
                "key_sp_daily_sign_flag",
                "key_sp_daily_sign_value",
                "key_sp_daily_task_flag",
                "key_sp_daily_task_value",
                "key_sp_commodity_flag",
                "key_sp_commodity_value",
                "key_sp_commodity_time_card_value",
                "key_sp_total_write_time_value",
                "key_sp_spark_invite_code_value",
                "key_sp_free_create_file_check_info",
                "key_sp_upload_file_check_info",
                "key_sp_spark_first_tip_dialog",
                "key_sp_spark_sign_gift_tip_dialog",
                "key_sp_vip_tip_dialog",
                "key_sp_user_vip_or_svip",
        }, true);
    }

    /**
     * Persists through UserTokenStore first, which also writes preferences and resets the refresh
     * flag. The uid comparison only logs a user change; a missing old token counts as uid 0.
     */
    public void setToken(DtoUserToken newToken) {
        logDebug("resetToken:" + newToken);
        UserTokenStore.getInstance().saveToken(newToken);
        Long oldUid = token != null ? token.uid : 0L;
        this.token = newToken;
        if (!oldUid.equals(newToken.uid)) {
            logDebug("user change", oldUid + "---" + newToken.uid);
        }
    }


    public static void startMainActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent().setClassName(context, "com.iflytek.sparkdoc.main.activity.MainNewActivity");
            // NEW_TASK is needed when context is not an activity, and CLEAR_TASK drops the
            // existing back stack. A null context does nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityTransitionUtils.startActivityWithAnimation(context, intent);
        }
    }

    public static void startPrivacyActivity(Context context, boolean jumpFlag) {
        Intent intent = new Intent(context, PrivacyNoticeActivity.class);
        intent.putExtra("key_jump_main_flag", jumpFlag);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }
}
