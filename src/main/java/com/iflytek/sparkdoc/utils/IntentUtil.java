/*
 * Builds and launches Intents for the system app-details settings screen, for two vendor
 * permission managers, and for ordinary activity starts that slide in from the right.
 * getPermissionSettingIntent chooses a vendor component by the lowercased device manufacturer and
 * otherwise falls back to the app-details intent. openPermissionSettingForResult catches any
 * launch failure of that intent and retries with the plain app-details screen under the same
 * request code. The start helpers pass the same enter/exit animation pair through ActivityOptions.
 */
package com.iflytek.sparkdoc.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.iflytek.sparkdoc.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class IntentUtil {

    private static final String TAG = IntentUtil.class.getSimpleName();

    public static Intent getAppDetailsSettingsIntent(String packageName) {
        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-Activity context; the
        // Context overload further down builds the same intent without the flag.
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // Reads the MIUI version name via the getprop system property tool
    private static String getMiuiVersion() {
        // getprop prints the property value on one line, so only the first line of output is read.
        String propName = "ro.miui.ui.version.name";
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // Returns null when the process cannot be started or its output cannot be read; the
            // finally block still closes the reader if it was opened.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    public static Intent getPermissionSettingIntent(Context context) {
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        // Lowercasing makes the manufacturer comparison case-insensitive.
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        if (manufacturer.equals("letv")) {
            // The vendor screens get the package through a "packageName" extra. If the component
            // is absent on the device the launch throws, and only openPermissionSettingForResult
            // handles that.
            intent.putExtra("packageName", packageName);
            intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps"));
        } else if (manufacturer.equals("oppo")) {
            intent.putExtra("packageName", packageName);
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"));
        } else {
            // This replaces the empty intent, so extras are set only in the vendor branches.
            intent = getAppDetailsSettingsIntent(context);
        }

        return intent;
    }

    public static void openAppDetailSetting(Context context) {
        // Uses the String overload, so the NEW_TASK flag is set and any Context works.
        context.startActivity(getAppDetailsSettingsIntent(context.getPackageName()));
    }

    public static void openAppDetailSettingForResult(Activity activity, int requestCode) {
        // Built without NEW_TASK, because a for-result launch into a new task returns a cancelled
        // result at once.
        activity.startActivityForResult(
                new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        .setData(Uri.parse("package:" + activity.getPackageName())), requestCode);
    }

    public static void openPermissionSettingForResult(Activity context, int requestCode) {
        Intent permissionSettingIntent = getPermissionSettingIntent(context);
        try {
            // Any exception, such as a missing vendor activity, falls back to the app-details
            // screen with the same requestCode, so result handling stays the same.
            context.startActivityForResult(permissionSettingIntent, requestCode);
        } catch (Exception e) {
            openAppDetailSettingForResult(context, requestCode);
        }
    }

    /**
     * Each entry becomes a String extra; an existing extra with the same key is overwritten.
     */
    public static void putParam(Intent intent, HashMap<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls), ActivityOptions.makeCustomAnimation(context, R.anim.enter_from_right, R.anim.exit_from_left).toBundle());
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode, ActivityOptions.makeCustomAnimation(activity, R.anim.enter_from_right, R.anim.exit_from_left).toBundle());
    }

    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        // requireContext throws if the fragment is not attached, so call this only while it is
        // attached.
        fragment.startActivityForResult(intent, requestCode, ActivityOptions.makeCustomAnimation(fragment.requireContext(), R.anim.enter_from_right, R.anim.exit_from_left).toBundle());
    }

    public static Intent getAppDetailsSettingsIntent(Context context) {
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + context.getPackageName()));
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.enter_from_right, R.anim.exit_from_left).toBundle());
    }

}
