/*
 * Runtime permission requests are gated behind an explanatory dialog, and each denial is
 * remembered in preferences so that later requests can be redirected to the app's settings page.
 * The request helpers wrap requestPermission. When any permission is missing, requestPermission
 * shows the dialog, and its positive button calls requestPermissions. requestPermissions stores
 * the callback in the shared callbacks array under its request code, then either starts the system
 * prompt or opens settings. The hosting activity must forward its permission result to
 * onRequestPermissionsResult, which looks up the callback, removes it, and records the denial
 * state. The dialog and its activity are held in static weak references, set by
 * showPermissionDialog and dropped by dismissDialog.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialog.CustomTipDialog;
import app.log.Logger2;
import com.iflytek.sparkdoc.R;

import java.lang.ref.WeakReference;

public class PermissionUtils {

    /**
     * Static weak references to the most recently shown rationale dialog and its activity, so
     * these static fields do not keep either object alive; each new dialog overwrites them.
     */
    public static WeakReference<Dialog> dialogRef;
    public static WeakReference<Activity> activityRef;

    // 权限类型
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    public static final String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    //  存储当前活动的权限请求回调
    public static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    //  请求麦克风权限
    public static void requestAudioPermission(Activity activity, Runnable grantedAction) {
        // Code 1003 resolves through getPermissions to RECORD_AUDIO and through getPermissionTips
        // to the microphone explanation; a denial only shows a generic toast.
        requestPermission(activity, 1003, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                if(grantedAction != null) {
                    grantedAction.run();
                }
            }

            @Override
            public void onDenied() {
                showPermissionNeededTip();
            }
        });
    }

    //  请求相机权限（不含存储权限）
    public static void requestCameraPermission(Activity activity, Runnable grantedAction) {
        // Code 1002 resolves to CAMERA alone; no storage permission is requested alongside it.
        requestPermission(activity, 1002, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                if(grantedAction != null) {
                    grantedAction.run();
                }
            }

            @Override
            public void onDenied() {
                showPermissionNeededTip();
            }
        });
    }
    
    //  请求存储权限（包含读和写）
    public static void requestStoragePermission(Activity activity, Runnable grantedAction) {
        // On Android 13 and above, requestPermission grants this code at once, so grantedAction
        // runs without any prompt.
        requestPermission(activity, 1000, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                if(grantedAction != null) {
                    grantedAction.run();
                }
            }

            @Override
            public void onDenied() {
                showPermissionNeededTip();
            }
        });
    }

    /**
     * Clearing every pending callback means a permission result that arrives later for any code
     * finds no callback and is ignored.
     */
    public static void dismissAll(){
        dismissDialog();
        callbacks.clear();
    }

    /**
     * The dialog is dismissed only if it is still showing, but the reference is cleared either
     * way, so a repeated call does nothing.
     */
    public static void dismissDialog(){
        if(dialogRef != null && dialogRef.get() != null) {
            Dialog dialog = dialogRef.get();
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialogRef.clear();
            dialogRef = null;
        }
        if(activityRef != null && activityRef.get() != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Returns {tip, title}: index 0 is the dialog body and index 1 the title, as requestPermission
     * reads them. An unknown code yields two empty strings.
     */
    public static String[] getPermissionTips(int requestCode) {
        String tip = "";
        String title = "";
        switch (requestCode) {
            case 1000:
                tip = ResourceUtils.getString(R.string.str_permission_storage_tip);

                title = "存储权限说明";
                break;
            case 1001:

                tip = "用于在文稿写作场景中读取相册内容";
                title = "相册权限说明";
                break;
            case 1002:

                tip = "使用相机进行拍照，进行文档内插入使用和更新用户头像。";
                title = "相机权限说明";
                break;
            case 1003:

                tip = "使用设备麦克风，用于创建录音文档和语音输入";
                title = "麦克风权限说明";
                break;
        }
        return new String[]{tip, title};
    }

    /**
     * An unknown code returns an empty array, and requestPermission then treats it as already
     * granted, because its loop finds nothing to reject.
     */
    public static String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case 1000:
                return storagePermissions;
            case 1001:
                String[] photoPermissions = new String[1];
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    photoPermissions[0] = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    // Below API 33, code 1001 falls back to the shared storage array itself rather
                    // than a copy, so callers must not modify the returned array.
                    return storagePermissions;
                }
                return photoPermissions;
            case 1002:
                return cameraPermissions;
            case 1003:
                return audioPermissions;
            default:
                return  new String[]{};
        }
    }

    // 静态方法，将权限字符串映射到请求代码
    public static int getRequestCodeForPermission(String permission) {
        // Inverse of getPermissions. On API 33+ the storage permissions map to -1, matching
        // requestPermission, which grants code 1000 without asking. A null argument throws
        // NullPointerException from the string switch.
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return -1;
                }
                return 1000;
            case Manifest.permission.READ_MEDIA_IMAGES:
                return 1001;
            case Manifest.permission.CAMERA:
                return 1002;
            case Manifest.permission.RECORD_AUDIO:
                return 1003;
            default:
                return -1;
        }
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true as soon as any single permission would show a rationale. A null activity gives
     * false, which onRequestPermissionsResult reads as a permanent denial.
     */
    public static boolean shouldShowRationale(String[] permissions, Activity activity) {
        if(activity == null)
            return false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The callback is registered first and replaces any earlier one for the same code. The flag
     * keys embed the code; for example, 1002 uses permission_requested_1_1002 and
     * permission_requested_2_1002. hadDeny1 is only logged.
     */
    public static void requestPermissions(int requestCode, PermissionCallback callback, String[] permissions, Activity activity) {
        callbacks.put(requestCode, callback);
        String reqKey = "permission_requested_1_"+ requestCode;
        String reqKey2 = "permission_requested_2_"+ requestCode;
        boolean hadDeny1 = PrefsStore.getDefault().getBoolean(reqKey, false);
        boolean hadDeny2 = PrefsStore.getDefault().getBoolean(reqKey2, false);
        Logger2.d("PermissionUtils","requestPermissions hadDeny1:"+hadDeny1+"hadDeny2:"+hadDeny2+
                ", shouldShowRationale:"+shouldShowRationale(permissions, activity)+",requestCode:"+requestCode);
        // Once the second flag is set, the system prompt is skipped and the user lands on the
        // settings page; no callback method runs here, and the entry stays in callbacks.
        if (hadDeny2) {
            // 已被拒绝且不再提示，需要手动设置权限
            openAppSettings(activity);
        } else {
            // The result arrives in the activity's own onRequestPermissionsResult, which has to
            // pass it to this class for the callback to fire.
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Target of the dialog's negative button: cancelling neither registers nor invokes the
     * callback.
     */
    public static void noop() {
    }

    public static void onDialogDismiss(DialogInterface dialog) {
        dismissDialog();
    }

    public static void runPositiveAction(Runnable onPositive) {
        if(onPositive != null)
            onPositive.run();
    }

    public static void runNegativeAction(Runnable onNegative) {
        if(onNegative != null)
            onNegative.run();
    }

    /**
     * An empty grantResults array, which the system can deliver when a request is cancelled,
     * is reported as denied without changing the stored denial flags.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        // Results for codes that were never registered here, or that dismissAll cleared, are
        // ignored.
        PermissionCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            return;
        }

        if (grantResults.length == 0) {
            callbacks.remove(requestCode);
            callback.onDenied();
            return;
        }

        // All-or-nothing check: for storage, a granted read with a denied write still counts as
        // denied.
        boolean allPermissionsGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }

        if (allPermissionsGranted) {
            callback.onGranted();
        } else {
            // The rationale is checked after the denial. False here means the system will no
            // longer prompt for it, so the second flag is set and the next request goes to
            // settings. A first plain denial usually leaves the rationale true, so only flag 1 is
            // set.
            boolean shouldShowRationale = shouldShowRationale(permissions, activity);
            Logger2.d("PermissionUtils","onRequestPermissionsResult shouldShowRationale:"+shouldShowRationale+",requestCode:"+requestCode);
            callback.onDenied();
            String reqKey = "permission_requested_1_"+ requestCode;
            PrefsStore.getDefault().putBoolean(reqKey, true);
            String reqKey2 = "permission_requested_2_"+ requestCode;
            if (!shouldShowRationale) {
                // 标记用户拒绝了权限
                PrefsStore.getDefault().putBoolean(reqKey2, true);
            }
        }
        // Removing the entry after either outcome keeps each registration single-use.
        callbacks.remove(requestCode);
    }

    /**
     * Builds a package: URI from this app's package name so that the system opens this app's
     * details page.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback){
        int sdkInt = Build.VERSION.SDK_INT;
        // Android 13 及以上不再申请存储权限
        if(requestCode == 1000 && sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            // Only code 1000 short-circuits on API 33+; code 1001 still asks for READ_MEDIA_IMAGES
            // there.
            callback.onGranted();
            return;
        }
        String[] permissions = getPermissions(requestCode);
        boolean allGranted = true;
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                allGranted = false;
                break;
            }
        }

        // When everything is already granted, the callback runs synchronously and no dialog is
        // shown.
        if (allGranted) {
            // 所有权限都已授予
            callback.onGranted();
        } else {
            // 弹出自定义窗口提示用户，并说明为什么需要这些权限
            String[] permissionTips = getPermissionTips(requestCode);
            // The system prompt starts only from the positive button. The lambda captures the
            // resolved permissions array, so the same array is requested later.
            showPermissionDialog(activity, permissionTips[0], permissionTips[1]
                , () -> {
               requestPermissions(requestCode, callback, permissions, activity);
           }, () -> noop());
        }
    }

    public static void showPermissionNeededTip() {
        ToastUtils.showCenterRes(R.string.tip_need_permission);
    }

    /**
     * On a completed result, exactly one of these methods is invoked, and only for the callback
     * registered under that result's request code.
     */
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }


    /**
     * Shows the dialog before attaching listeners, then records the weak references, replacing any
     * previous dialog's references.
     */
    public static void showPermissionDialog(@NonNull Activity activity, String permissionTips, String title, Runnable onPositive, Runnable onNegative) {
        CustomTipDialog tipDialog = new CustomTipDialog(activity);
        dialogRef = new WeakReference<>(tipDialog);
        activityRef = new WeakReference<>(activity);
        tipDialog.show();
        // Any dismissal, including one from the buttons, routes through dismissDialog and clears
        // the static references.
        tipDialog.setOnDismissListener(dialog -> onDialogDismiss(dialog));
        tipDialog.setContentAligned(permissionTips,false).
                setTitle(title).
                setSureTextRes(R.string.to_set).
                setCancelTextRes(R.string.cancel).
                setSureListener(() -> {
                    runPositiveAction(onPositive);
                }).
                setCancelListener(() -> {
                    runNegativeAction(onNegative);
                });
    }
}
