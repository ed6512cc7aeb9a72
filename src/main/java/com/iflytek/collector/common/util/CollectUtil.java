/*
 * Static helpers that gather app and device attributes for a collector. The app id and channel
 * come from static config fields when set, and otherwise from the manifest meta-data, and the
 * result is written back to those fields. Carrier, screen resolution and identifier strings are
 * read from system services or the ID API singleton, and root status is guessed from well-known
 * file paths. The permission helpers report whether a permission is granted, and
 * checkHasPermission answers true when its own check cannot run. patternFilter strips ASCII and
 * full-width punctuation from a string.
 */
package com.iflytek.collector.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.iflytek.collector.common.config.CollectConfig;
import com.iflytek.idata.icid.IFlyIdAPI;
import com.iflytek.idata.icid.IFlyIdUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.content.ContextCompat;

public class CollectUtil {

    private static final String TAG = "Collector";

    public static final String DEVICE_SIM_OPERATOR = "device_sim_operator";
    public static final String DEVICE_OS_VERSION = "device_os_version";
    public static final String DEVICE_MANUFACTURER = "device_manufacturer";
    public static final String DEVICE_MODEL = "device_model";
    public static final String DEVICE_NETWORK_TYPE = "device_network_type";
    public static final String DEVICE_DISPLAY = "device_display";
    public static final String DEVICE_AUU_ID = "device_auu_id";
    public static final String DEVICE_OAID = "device_oaid";

    /**
     * Calls the compat checkSelfPermission through reflection. A denied result logs the manifest
     * line to add and returns false. Any reflection or invocation failure is logged and counted as
     * granted, so true does not prove the permission is held.
     */
    public static boolean checkHasPermission(Context context, String permission) {
        // Reading the static field checks that the compat class is available at runtime
        Class<ContextCompat> compatClass = null;
        try {
            Object probe = ContextCompat.class;
            compatClass = ContextCompat.class;
        } catch (Exception e) {
        }
        if (compatClass == null) {
            try {
                Object probe = ContextCompat.class;
                compatClass = ContextCompat.class;
            } catch (Exception e) {
                compatClass = null;
            }
        }
        if (compatClass == null) {
            return true;
        }
        try {
            Method checkSelfPermissionMethod = compatClass.getMethod("checkSelfPermission",
                    new Class<?>[]{Context.class, String.class});
            // The static method is invoked with a null receiver, and its Integer result is unboxed
            // and compared with PERMISSION_GRANTED.
            int result = (Integer) checkSelfPermissionMethod.invoke(null, context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                String format = "<uses-permission android:name=\"%1$s\" />";
                String fix = String.format(format, permission);
                Logger.i(TAG, "You can fix this by adding the following to your AndroidManifest.xml file:\n"
                        + fix);
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.i(TAG, e.toString());
        }
        return true;
    }

    /**
     * Asks the package manager directly about this app's own package. A null manager gives false,
     * unlike checkHasPermission, which leans towards true when it fails.
     */
    public static boolean checkPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }

        String packageName = context.getPackageName();
        return (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED);
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the cached config value when it is non-empty. Otherwise it reads the app-key
     * meta-data entry, trims it and deletes every single quote, so 'abc' becomes abc.
     */
    public static String getAppid(Context context) {
        String appid = "";
        if (!TextUtils.isEmpty(CollectConfig.APPID)) {
            appid = CollectConfig.APPID;
        } else {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    Object appKeyValue = applicationInfo.metaData.get("IFLYTEK_APPKEY");
                    if (appKeyValue != null) {
                        String tempAppKey = appKeyValue.toString();
                        if (!TextUtils.isEmpty(tempAppKey)) {
                            appid = tempAppKey.trim();
                            if (appid.contains("'")) {
                                appid = appid.replace("'", "");
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(appid)) {
                    Logger.e(TAG, "Can not find IFLYTEK_APPKEY meta-data from AndroidManifest.xml.");
                }
            } catch (Exception e) {
                Logger.e(TAG, "Can not find IFLYTEK_APPKEY meta-data from AndroidManifest.xml.", e);
            }
            // The value is cached even when it is empty. An empty cache fails the non-empty test
            // on the next call, so a missing key is looked up and logged again each time.
            CollectConfig.APPID = appid;
        }
        return appid;
    }

    /**
     * The id comes from the ID API singleton and goes through IFlyIdUtil.decrypt. The context
     * argument plays no part.
     */
    public static String getAuuId(Context context) {
        return IFlyIdUtil.decrypt(IFlyIdAPI.getInstance().getAuuId());
    }

    public static String getCarrier(Context context) {
        String carrier = "";
        try {
            // If the telephony service is missing, the null cast makes the next call throw. The
            // catch logs this and leaves the carrier as the empty string.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = tm.getNetworkOperatorName();
            carrier = TextUtils.isEmpty(carrierName) ? "" : carrierName;
        } catch (Exception e) {
            Logger.d(TAG, "Get carrier failed. ", e);
        }
        return carrier;
    }

    /**
     * Follows the same cache-then-manifest pattern as getAppid, but reads the channel entry. The
     * value is only trimmed, with no quote removal, and lookup problems are logged at info level
     * rather than error.
     */
    public static String getChannelId(Context context) {
        if (!TextUtils.isEmpty(CollectConfig.CHANNEL)) {
            return CollectConfig.CHANNEL;
        }
        String channel = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                Object channelValue = applicationInfo.metaData.get("IFLYTEK_CHANNEL");
                if (channelValue != null) {
                    String temp = channelValue.toString();
                    if (!TextUtils.isEmpty(temp)) {
                        channel = temp.trim();
                    }
                }
            }
            if (TextUtils.isEmpty(channel)) {
                Logger.i(TAG, "Can not find IFLYTEK_CHANNEL meta-data from AndroidManifest.xml.");
            }
        } catch (Exception e) {
            Logger.i(TAG, "Can not find IFLYTEK_CHANNEL meta-data from AndroidManifest.xml.", e);
        }
        CollectConfig.CHANNEL = channel;
        return channel;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        return IFlyIdAPI.getInstance().getImei();
    }

    @SuppressLint("MissingPermission")
    public static String getIMSI(Context context) {
        return "";
    }

    /**
     * Formats height before width, joined by an asterisk. For example, a 1080-wide, 2340-high
     * portrait screen gives "2340*1080". Returns null, not an empty string, when the metrics are
     * missing or the lookup throws.
     */
    public static String getResolution(Context context) {
        String resolution = null;
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            if (displayMetrics != null) {
                resolution = displayMetrics.heightPixels + "*" + displayMetrics.widthPixels;
            }
        } catch (Exception e) {
        }
        return resolution;
    }

    public static String getWifiMac(Context context) {
        return "";
    }

    /**
     * Above API level P (28) this requires the precise phone-state permission, and otherwise the
     * plain phone-state permission. Both go through checkHasPermission, so a failed reflective
     * check still passes.
     */
    private static boolean hasReadPhoneStatePermission(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (!checkHasPermission(context, "android.permission.READ_PRECISE_PHONE_STATE")) {
                Logger.i(TAG, "Don't have permission " + "android.permission.READ_PRECISE_PHONE_STATE" + ","
                        + "getDeviceID failed");
                return false;
            }
        } else {
            if (!checkHasPermission(context, "android.permission.READ_PHONE_STATE")) {
                Logger.i(TAG, "Don't have permission " + "android.permission.READ_PHONE_STATE" + "," + "getDeviceID failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Each of the two fixed paths is probed in its own try, so an exception on the first still
     * lets the second be checked.
     */
    private static boolean hasRootApp() {
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
        }

        File file;
        try {
            file = new File("/system/app/Kinguser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Appends "su" to each listed directory and returns at the first file that exists.
     */
    private static boolean hasSuPermission() {
        String[] paths = {"/bin", "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/",
                "/su/bin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/",
                "/data/local/"};
        for (String path : paths) {
            File file = new File(path + "su");
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when either probe finds a file; an exception leaves the default false.
     */
    public static boolean isRoot() {
        boolean root = false;

        try {
            if ((!hasSuPermission()) && (!hasRootApp())) {
                root = false;
            } else {
                root = true;
            }
        } catch (Exception e) {
        }
        return root;
    }

    public static String patternFilter(String str) {
        if (str == null) {
            return null;
        }
        // The class covers ASCII punctuation plus full-width and CJK punctuation marks. Letters,
        // digits, whitespace, hyphens, underscores, equals signs and straight double quotes are
        // kept. For example, "a.b,c！" becomes "abc".
        String regex = "[`~!@#$%^&*()+|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }
}
