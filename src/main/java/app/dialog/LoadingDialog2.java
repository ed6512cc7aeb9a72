/*
 * Shows a centered loading dialog that plays a GIF through Glide and can show a status line and a
 * tip. onCreate inflates the layout, sizes the window to wrap its content and calls bindViews.
 * bindViews captures the three views and starts the GIF load, so setStatus and setTipText take
 * effect only after that. dismiss clears the Glide request and the drawable before the dialog
 * closes.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.iflytek.sparkdoc.R;

import app.util.StringUtils;

public final class LoadingDialog2 extends ContextDialog {

    /**
     * Uses the dialog_ppt_load_ref theme.
     */
    public LoadingDialog2(final Activity cxt) {
        this(cxt, R.style.dialog_ppt_load_ref);
    }

    public LoadingDialog2(final Activity cxt, int theme) {
        super(cxt, theme);
        activity = cxt;
    }

    public final Activity activity;
    public ImageView loadingImage;
    public TextView statusView;
    public TextView tipView;

    /**
     * Glide.with rejects a destroyed activity, so the request is cleared only while the activity
     * is alive. The drawable is dropped in both cases.
     */
    public final void releaseImage() {
        if (loadingImage != null) {
            ImageView image = loadingImage;
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                Glide.with(activity).clear(image);
            }
            image.setImageDrawable(null);
        }
    }

    public final void bindViews(View view) {
        loadingImage = view.findViewById(R.id.iv_ppt_loading);
        statusView = view.findViewById(R.id.tv_ppt_loading_status);
        tipView = view.findViewById(R.id.tv_ppt_loading_tip);
        loadAnimation();
    }

    @Override
    public void dismiss() {
        releaseImage();
        super.dismiss();
    }

    /**
     * A message that StringUtils.isNotEmpty rejects hides the status row; any other message shows
     * the row and sets its text. Before bindViews both branches do nothing, because statusView is
     * still null.
     */
    public final void setStatus(String message) {
        if (StringUtils.isNotEmpty(message)) {
            View status = statusView;
            if (status != null) {
                status.setVisibility(View.VISIBLE);
            }
            TextView statusText = statusView;
            if (statusText != null) {
                statusText.setText(message);
            }
        } else {
            View status = statusView;
            if (status != null) {
                status.setVisibility(View.GONE);
            }
        }
    }

    public final void setTipText(String text) {
        TextView tip = tipView;
        if (tip != null) {
            tip.setText(text);
        }
    }

    /**
     * Loads animate_loading_big as a GIF, decoded without hardware bitmaps, into loadingImage, so
     * it must run after bindViews has set that view.
     */
    public final void loadAnimation() {
        RequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> load = Glide.with(activity).asGif().disallowHardwareConfig().listener(new LoadingDialogGlideListener()).load(R.drawable.animate_loading_big);
        load.into(loadingImage);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog2_ppt_load_view, null);
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }

        // Back presses and outside touches are ignored; only a dismiss call closes the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.bindViews(contentView);
    }
}
