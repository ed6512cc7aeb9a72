/*
 * Shows short toasts from strings or string resources, placed in the center, at the bottom, or at
 * the top with a success or warning icon. The plain toasts share one lazily created Toast with a
 * custom layout whose text is replaced for each message. The post methods switch to the main
 * thread through AppContext first, while the Now methods show the toast on the calling thread.
 * Blank messages are dropped. Icon toasts are built fresh on each call and leave the shared
 * instance alone.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import ui.res.DrawableIds;
import ui.res.LayoutIds;
import ui.res.ViewIds;
import com.blankj.utilcode.util.ScreenUtils;

public class ToastUtils {

    /**
     * Shared by the Now methods; created once by getToast and reused, so a new message replaces
     * the text of the same toast object.
     */
    public static Toast toast;

    /** Centered, from any thread. */
    public static void show(String msg) {
        postCenter(msg);
    }

    public static void show(@StringRes int stringId) {
        showCenterRes(stringId);
    }

    /**
     * Shows the toast at once without posting, unlike show(String).
     */
    public static void showCenter(String msg) {
        showCenterNow(msg);
    }

    public static void showBottom(String msg) {
        showBottomNow(msg);
    }

    /**
     * Builds the toast with the application context and the custom notification layout on the
     * first call only; later calls return it as is.
     */
    @SuppressLint("InflateParams")
    public static Toast getToast(String message) {
        if (toast == null) {
            Context application = AppContext.getApplication();
            toast = new Toast(application);
            View view = (
                    (
                            LayoutInflater
                    ) application.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE
                    )
            ).inflate(
                    LayoutIds.layout_cust_notification,
                    null
            );
            toast.setView(
                    view
            );
        };
        return toast;
    }

    /**
     * Writes into the layout's message TextView, or falls back to Toast.setText when the layout
     * has no such view. Does nothing before getToast has created the toast.
     */
    public static void setToastMessage(String message) {
        if (toast != null) {
            TextView tv_msg = toast.getView().findViewById(ViewIds.message);

            if (tv_msg != null) {
                tv_msg.setText(message);
            } else {
                toast.setText(message);
            }
        }
    }

    public static void showCenterRes(@StringRes int stringId) {
        String messageRes = ResourceUtils.getString(stringId);
        postCenter(messageRes);
    }

    public static void postCenter(String msg) {
        AppContext.runOnMainThread(() -> showCenter(msg));
    }

    public static void showBottomRes(
            @StringRes int stringId
    ) {
        String messageRes = ResourceUtils.getString(stringId);
        postBottom(messageRes);
    }

    public static void postBottom(String msg) {
        AppContext.runOnMainThread(() -> showBottom(msg));
    }

    public static void showBottomNow(String msg) {
        // A message that StringUtils.isBlank treats as blank shows nothing.
        if (StringUtils.isBlank(msg)) {
            return;
        }

        toast = getToast(msg);

        setToastMessage(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Bottom toasts sit 56 dp, converted to pixels, above the bottom edge.
        toast.setGravity(
                Gravity.BOTTOM,
                0,
                DisplayUtils.dpToPx(56)
        );
        toast.show();
    }

    public static void showCenterNow(String msg) {
        if (StringUtils.isBlank(msg)) {
            return;
        }

        toast = getToast(msg);

        setToastMessage(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(
                Gravity.CENTER,
                0,
                0
        );
        toast.show();
    }

    /**
     * Builds a new Toast on the calling thread without posting. Any type other than SUCCESS,
     * including null, gets the warning icon.
     */
    public static void showIconToast(
            String msg,
            ToastType toastType
    ) {
        Application application = AppContext.getApplication();
        @SuppressLint("InflateParams") View view = (
                LayoutInflater.from(
                        application
                )
        )
                .inflate(
                        LayoutIds.toast_cust_icon,
                        null
                );

        LinearLayout toastLayout = view.findViewById(
                ViewIds.custom_toast_layout
        );

        // The text width is the screen width in pixels minus 80 dp converted to pixels.
        LinearLayout.LayoutParams tv_toast_text_layout = new LinearLayout.LayoutParams(
                ScreenUtils.getScreenWidth() - DisplayUtils.dpToPx(
                        80
                ),
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        ImageView imageView = view.findViewById(
                ViewIds.toast_icon
        );
        TextView textView = view.findViewById(
                ViewIds.toast_text
        );

        // With a 1080 px screen at density 3, the width is 1080 - 240 = 840 px, so long messages
        // wrap instead of widening the toast.
        textView.setLayoutParams(
                tv_toast_text_layout
        );
        textView.setText(
                msg
        );
        imageView.setImageResource(
                (
                        toastType == ToastType.SUCCESS
                ) ? DrawableIds.ic_toast_success : DrawableIds.ic_toast_warn
        );

        Toast toast = new Toast(application);
        toast.setDuration(
                Toast.LENGTH_SHORT
        );
        toast.setView(
                view
        );
        // Icon toasts appear at the top with no offset.
        toast.setGravity(
                Gravity.TOP,
                0,
                0
        );
        toast.show();
    }

    public enum ToastType {
        SUCCESS,
        WARN
    }

}
