/*
 * Sends usage events to the IFlyCollector analytics collector, each as a page name plus a string
 * map holding version, event_name and an optional event_property. The tracking methods differ only
 * in how they get those strings. Resource IDs are resolved through the application context and
 * names are used as given. The map variants write into the caller's map before it goes through
 * trackPageEvent to sendEvent. bindUser attaches the logged-in user's ID and tags to the
 * collector.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.iflytek.idata.IFlyCollector;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;

import java.util.HashMap;

import app.session.UserManager;

public class Analytics {
    /**
     * 已登录时绑定用户标识和用户标签
     */
    public static void bindUser() {
        if (UserManager.getInstance().isLoggedIn()) {
            HashMap<String, String> tagMap = new HashMap<>();
            // The mobile number and nickname become the user's tags. Nothing is bound while logged
            // out.
            UserInfo userInfo = UserManager.getInstance().loadUserInfo(null);
            tagMap.put("phone", userInfo.getMobile());
            tagMap.put("user_name", userInfo.getNickname());
            IFlyCollector.bindUser(UserManager.getInstance().getUid().toString(), tagMap);
        }

    }

    /**
     * 事件统计1
     *
     * @param pageId     页面名称
     * @param modelResId 模块名称 ID
     * @param version    版本
     * @param featureId  功能名称 ID
     */
    public static void trackEventWithResId(String pageId, int modelResId, String version, Integer featureId) {
        String featureIdName = null;
        // A null featureId leaves the name null, so the event carries no event_property key.
        if (featureId != null) {
            featureIdName = AppContext.getApplication().getString(featureId);
        }
        trackEventWithProperty(pageId, modelResId, version, featureIdName);
    }

    /**
     * 事件统计 传字符类型
     *
     * @param pageId        页面名称
     * @param modelResId    模块名称 ID
     * @param version       版本
     * @param featureIdName 功能名称
     */
    public static void trackEventWithProperty(String pageId, int modelResId, String version, String featureIdName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", version);
        map.put("event_name", AppContext.getApplication().getString(modelResId));
        if (featureIdName != null) {
            map.put("event_property", featureIdName);
        }
        sendEvent(pageId, map);
    }

    public static void trackEventByName(String pageId, String model, String version, String feature) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", version);
        map.put("event_name", model);
        if (feature != null) {
            map.put("event_property", feature);
        }
        sendEvent(pageId, map);
    }

    /**
     * 事件统计 简化版
     */
    public static void trackEventSimple(String pageId, int featureId, String version) {
        // The featureId argument is passed as the module resource, so its string becomes
        // event_name and no event_property is sent.
        trackEventWithResId(pageId, featureId, version, null);
    }


    /**
     * 页面统计
     *
     * @param context 上下文
     * @param pageId  页面名称
     * @param map     扩展参数
     */
    public static void trackPageEvent(Context context, String pageId, HashMap<String, String> map) {
        // The caller's map is changed in place. The methods in this class pass the Application,
        // which is not an Activity, so the activity key is added only for callers that pass an
        // Activity.
        if (context instanceof Activity) {
            map.put("activity", context.getClass().getName());
        }
        sendEvent(pageId, map);
    }

    /**
     * 事件统计2
     *
     * @param pageId    页面名称
     * @param modelId   模块名称 ID
     * @param propertys 事件参数
     */
    public static void trackEventWithMap(String pageId, int modelId, HashMap<String, String> propertys) {
        // The version is fixed at 1.0.0.
        trackVersionedEvent(pageId, modelId, "1.0.0", propertys);
    }

    public static void trackEventByNameWithMap(String pageId, String modelName, HashMap<String, String> propertys) {
        // Any version and event_name entries already in the caller's map are overwritten.
        propertys.put("version", "1.0.0");
        propertys.put("event_name", modelName);
        trackPageEvent(AppContext.getApplication(), pageId, propertys);
    }


    public static void trackVersionedEvent(String pageId, int modelId, String version, HashMap<String, String> propertys) {
        propertys.put("version", version);
        propertys.put("event_name", AppContext.getApplication().getString(modelId));
        trackPageEvent(AppContext.getApplication(), pageId, propertys);
    }

    public static void sendEvent(String pageName, HashMap<String, String> udmap) {
        IFlyCollector.EventInfo eventInfo = new IFlyCollector.EventInfo(pageName).setUdMap(udmap);
        IFlyCollector.onEvent(eventInfo);
    }
}
