/*
 * Answers numbered calls that page JavaScript makes through the WebView method JSCall, and returns
 * a string to the page. Each call goes first to buildResult, which serves tags that read local
 * data such as the token, the app version, the uid and stored sign, task and commodity JSON. Only
 * an empty or "{}" result lets the call go on. The parameters are then split on commas into a map
 * for the inline tags: logout, opening event or H5 pages, and analytics tracking. Every other tag
 * reaches handleCommon, which hands the raw parameters to the JsCallDelegate until clearActivity
 * nulls it.
 */
package h5.jsbridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.h5.activity.H5NewActivity;

import app.log.Logger2;
import app.net.token.TokenRefreshInterceptor;
import app.realm.RealmManager;
import app.session.UserManager;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.FileUtils3;
import app.util.PrivacyAgreement;
import app.util.AppUtils;
import app.util.PrefsStore;
import app.util.StringUtils;

import h5.delegate.JsCallDelegate;

import io.realm.Realm;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class H5JsBridge {

    /**
     * The Activity is held weakly so the bridge does not keep it reachable, and every use checks
     * get() for null.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Receives every tag the bridge does not answer itself; while it is null, handleCommon returns
     * null to the page.
     */
    public JsCallDelegate delegate;

    public H5JsBridge(JsCallDelegate delegate, Activity activity) {
        this.activityRef = new WeakReference(activity);
        this.delegate = delegate;
    }

    /**
     * JavaScript calls arrive on a WebView background thread, and synchronized makes calls on one
     * bridge run one at a time.
     */
    @JavascriptInterface
    public synchronized String JSCall(int tag, String requestParams) {
        log("tag:" + tag, "param:" + requestParams);

        String result = buildResult(tag, requestParams);
        // buildResult returns "{}" for tags it does not serve, and for tags 1000 and 1001 when no
        // token is available, so those cases go on to the inline handlers and then to the
        // delegate.
        if (!TextUtils.isEmpty(result) && !"{}".equals(result)) {
            return result;
        }

        Map<String, String> paramsMap = null;
        // A parse failure leaves paramsMap null: tags 2004 and 7024 then reach handleCommon, and
        // tag 2005 returns null without tracking anything.
        try {
            paramsMap = FileUtils3.parseParams(requestParams, ",");
        } catch (Exception e) {
            // ignore
        }
        log("paramsMap: " + paramsMap);
        // Tag 1002 logs out and returns to the main screen while the activity is alive, and
        // returns null either way.
        if (tag == 1002) {
            Activity activity = activityRef.get();
            if (activity != null) {
                UserManager.getInstance().logoutAndGoMain(activity);
            }
            return null;
        }
        // Tag 2004 needs exactly four entries in the parsed map; an empty url makes it fall
        // through to the delegate.
        if (tag == 2004
                && paramsMap != null
                && paramsMap.size() == 4) {
            String url = paramsMap.get("url");
            boolean isRelative = CommonUtils.parseBoolean(paramsMap.get("isRelative"));
            if (StringUtils.isNotEmpty(url)) {
                if (isRelative) {
                    // A missing leading slash is added before URL_HOST is prepended, so "a/b" and
                    // "/a/b" both give URL_HOST + "/a/b".
                    if (!url.startsWith("/")) {
                        url = "/" + url;
                    }
                    url = UrlBSHost.URL_HOST + url;
                }
                Activity activity = activityRef.get();
                if (activity != null) {
                    PrivacyAgreement.openEventUrl(activity, url);
                }
                return null;
            }
        }
        // Tag 2005 always returns null, and tracks an event only when eventId is non-empty.
        if (tag == 2005) {
            if (paramsMap != null) {
                String eveId = paramsMap.get("eventId");
                if (StringUtils.isNotEmpty(eveId)) {
                    String eveName = paramsMap.get("eventName");
                    HashMap<String, String> param = new HashMap<>();
                    int i = 1;
                    String extraKey;
                    String extraValue;
                    // 依次读取 extraKeyN / extraValueN，直到其中一个缺失
                    do {
                        extraKey = paramsMap.get("extraKey" + i);
                        extraValue = paramsMap.get("extraValue" + i);
                        // Example: with pairs 1 and 2 present and pair 3 missing, the map gets two
                        // entries; if pair 2 is missing, pair 3 is dropped even when it is
                        // present. A repeated key keeps the later value.
                        if (StringUtils.isNotEmpty(extraKey) && StringUtils.isNotEmpty(extraValue)) {
                            param.put(extraKey, extraValue);
                        } else {
                            break;
                        }
                        i++;
                    } while (true);
                    Analytics.trackEventByNameWithMap(eveId, eveName, param);
                }
            }
            return null;
        }
        // Works like tag 2004 but needs no fixed number of entries, and opens H5NewActivity
        // instead of the event page.
        if (tag == 7024 && paramsMap != null) {
            String url = paramsMap.get("url");
            boolean isRelative = CommonUtils.parseBoolean(paramsMap.get("isRelative"));
            if (StringUtils.isNotEmpty(url)) {
                if (isRelative) {
                    if (!url.startsWith("/")) {
                        url = "/" + url;
                    }
                    url = UrlBSHost.URL_HOST + url;
                }
                Activity activity = activityRef.get();
                if (activity != null) {
                    H5NewActivity.start(activity, url);
                }
                return null;
            }
        }
        // Unhandled tags, and the cases above that fall through, go to the delegate with the
        // unparsed parameter string.
        return handleCommon(tag, requestParams);
    }

    /**
     * Tags 1000, 1001, 1200 and 1210 return plain strings, not JSON. The stored-data tags return a
     * JSON object that holds either their data key or an "error" key. Any other tag returns "{}".
     */
    public static String buildResult(int tag, String requestParams) {
        Map<String, Object> retMap = new HashMap<>();
        switch (tag) {
            case 1000:
                String token = UserManager.getInstance().getAccessToken();
                if (StringUtils.isNotEmpty(token)) {
                    return token;
                }

                break;
            case 1001:
                try {
                    // The token is refreshed by a blocking request on the calling thread. An
                    // IOException or an unsuccessful response breaks out with an empty map, which
                    // gives "{}".
                    BaseDto<DtoUserToken> response = TokenRefreshInterceptor.requestNewToken();
                    if (response.isSuccess()) {
                        return response.getData().accessToken;
                    }
                } catch (IOException e) {
                    // ignore
                }
                break;
            case 1200:
                return AppUtils.getCurrentAppInfo().versionName;
            case 1210:
                // Concatenating with "" turns the uid into its decimal string.
                return "" + UserManager.getInstance().getUid();
            case 7014:
                String signRecord = PrefsStore.getDefault().getString("key_sp_daily_sign_value");
                if (StringUtils.isNotEmpty(signRecord)) {
                    retMap.put("signInfo", signRecord);
                } else {
                    retMap.put("error", "sign info error");
                }
                break;
            case 7013:
                String taskListString = PrefsStore.getDefault().getString("key_sp_daily_task_value");
                if (StringUtils.isNotEmpty(taskListString)) {
                    retMap.put("taskInfo", taskListString);
                } else {
                    retMap.put("error", "task info error");
                }
                break;
            case 7015:
                String commodityListString = PrefsStore.getDefault().getString("key_sp_commodity_value");
                int totalPoints = 0;
                // totalPoints stays 0 when Realm is unavailable or the spark value is null. The
                // Realm instance is closed once the user info is read.
                Realm realm = RealmManager.getInstance().getRealm();
                if (realm != null) {
                    UserInfo userInfo = UserManager.getInstance().loadUserInfo(realm);
                    if (userInfo.getSparkValue() != null) {
                        totalPoints = userInfo.getSparkValue();
                    }
                    realm.close();
                }
                // When the commodity list is missing, only "error" is returned and totalPoints is
                // left out; totalPoints is sent as a string.
                if (StringUtils.isNotEmpty(commodityListString)) {
                    retMap.put("list", commodityListString);
                    retMap.put("totalPoints", "" + totalPoints);
                } else {
                    retMap.put("error", "commodity list info error");
                }
                break;
            case 7016:
                String commodityTimeCardListString = PrefsStore.getDefault().getString("key_sp_commodity_time_card_value");
                if (StringUtils.isNotEmpty(commodityTimeCardListString)) {
                    retMap.put("list", commodityTimeCardListString);
                } else {
                    retMap.put("error", "commodity list info error");
                }
                break;
        }
        // An empty map serialises to "{}", the value JSCall treats as unanswered.
        String retService = new JSONObject(retMap).toString();
        log("ret: " + retService);
        return retService;
    }

    /**
     * Arguments are joined by Arrays.toString, so log("a", "b") writes "[a, b]" under the tag
     * "H5JSHandler".
     */
    public static void log(Object... args) {
        Logger2.log("H5JSHandler", Arrays.toString(args));
    }

    // 其他标签交给委托处理
    public final String handleCommon(int tag, String requestParams) {
        log("commonTagParams ThreadName: " + Thread.currentThread().getName());
        // The delegate is read once into a local, so a clearActivity between the null check and
        // the call cannot null it.
        JsCallDelegate current = delegate;
        if (current != null) {
            return current.handleCall(tag, requestParams);
        }
        return null;
    }

    /**
     * After this, tags the bridge does not answer return null; the weak activity reference is left
     * as it is.
     */
    public void clearActivity() {
        this.delegate = null;
    }

}
