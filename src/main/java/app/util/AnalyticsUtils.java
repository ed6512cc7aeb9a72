/*
 * Wraps the Umeng SDK. initAnalytics pre-initialises and then initialises it with a channel, and
 * the profile calls attach recorded events to the logged-in user's id or detach them.
 */
package app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.session.UserManager;

/**
 * 友盟统计工具方法
 */
public class AnalyticsUtils {

    /**
     * 上报用户登录
     */
    public static void reportProfileSignIn() {
        // A user is reported only when logged in; otherwise nothing is sent.
        if (UserManager.getInstance().isLoggedIn()) {
            // Appending an empty string turns the id into a String whatever its type.
            String uid = UserManager.getInstance().getUid() + "";
            MobclickAgent.onProfileSignIn(uid);
        }
    }

    /**
     * 初始化友盟统计SDK
     */
    public static void initAnalytics(Context context, String channel) {
        //友盟统计
        UMConfigure.enableAplCollection(false);
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", channel);
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * 设置友盟日志
     */
    public static void setLogEnabled(boolean show) {
        UMConfigure.setLogEnabled(show);
    }

    /**
     * 上报用户注销登录
     */
    public static void reportProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

}
