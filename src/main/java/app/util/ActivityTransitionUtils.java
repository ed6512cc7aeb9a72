/*
 * Starts activities with a slide-in-from-right transition. Every method builds ActivityOptions
 * from the enter_from_right and exit_from_left animation resources and passes its bundle to the
 * start call. Plain starts go through a Context, and result-returning starts go through an
 * Activity or a Fragment. The Fragment variant takes its Context from requireContext, so the
 * fragment must be attached when it is called.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.iflytek.sparkdoc.R;

/**
 * Holds only static helpers and no state. Each call creates fresh ActivityOptions, so nothing is
 * shared between calls and their order does not matter.
 */
public class ActivityTransitionUtils {
    /**
     * 以从右到左的动画形式启动一个新的Activity。
     *
     * @param context 当前的Context，用于启动新的Activity和创建动画选项。
     * @param intent  一个Intent，用于指定要启动的Activity及其可能携带的数据。
     */
    public static void startActivityWithAnimation(Context context, Intent intent) {
        // 创建ActivityOptions实例，并设置进入动画为从右侧滑入，退出动画为向左侧滑出
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context,
                R.anim.enter_from_right, R.anim.exit_from_left);
        // 使用Intent和ActivityOptions启动Activity
        context.startActivity(intent, options.toBundle());
    }

    /**
     * 以从右到左的动画形式启动指定类型的Activity。
     *
     * @param context  当前的Context，用于启动新的Activity和创建动画选项。
     * @param cls      要启动的Activity的类。
     */
    public static void startActivityByClass(Context context, Class<?> cls) {
        // The explicit Intent carries no extras or flags. Callers that need data or flags should
        // build their own Intent and use startActivityWithAnimation instead.
        Intent activityIntent = new Intent(context, cls);
        // 创建ActivityOptions实例，并设置进入动画为从右侧滑入，退出动画为向左侧滑出
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context,
                R.anim.enter_from_right, R.anim.exit_from_left);
        // 使用Intent和ActivityOptions启动Activity
        context.startActivity(activityIntent, options.toBundle());
    }

    /**
     * 以从右到左的动画形式从Activity启动一个新的Activity，并等待它返回结果。
     *
     * @param activity  当前的Activity，用于启动新的Activity和创建动画选项。
     * @param intent    一个Intent，用于指定要启动的Activity及其可能携带的数据。
     * @param requestCode 请求码，用于在onActivityResult回调中识别不同的请求。
     */
    public static void startActivityForResultWithAnimation(Activity activity, Intent intent, int requestCode) {
        // 创建ActivityOptions实例，并设置进入动画为从右侧滑入，退出动画为向左侧滑出
        ActivityOptions options = ActivityOptions.makeCustomAnimation(activity,
                R.anim.enter_from_right, R.anim.exit_from_left);
        // 使用Intent和ActivityOptions启动Activity，并等待结果
        activity.startActivityForResult(intent, requestCode, options.toBundle());
    }

    /**
     * 以从右到左的动画形式从Fragment启动一个新的Activity，并等待它返回结果。
     *
     * @param fragment  当前的Fragment，用于启动新的Activity和创建动画选项。
     * @param intent    一个Intent，用于指定要启动的Activity及其可能携带的数据。
     * @param requestCode 请求码，用于在onActivityResult回调中识别不同的请求。
     */
    public static void startFragmentForResultWithAnimation(Fragment fragment, Intent intent, int requestCode) {
        // 创建ActivityOptions实例，并设置进入动画为从右侧滑入，退出动画为向左侧滑出
        ActivityOptions options = ActivityOptions.makeCustomAnimation(fragment.requireContext(),
                R.anim.enter_from_right, R.anim.exit_from_left);
        // 使用Intent和ActivityOptions启动Activity，并等待结果
        fragment.startActivityForResult(intent, requestCode, options.toBundle());
    }
}
