/*
 * Wraps a Dialog that shows an animated GIF loading indicator. The constructor inflates the
 * layout, binds the container and starts the GIF with Glide. It then places the container in a
 * dialog with the loading_dialog style. show acts only when the dialog is not already shown, and
 * dismiss only when it is showing.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.iflytek.sparkdoc.R;

public class LoadingDialog2 {
    public boolean cancelable = true;
    public Context context;
    public LinearLayout contentView;
    public final Dialog dialog;

    public LoadingDialog2(Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_content_loading_view, null);
        // Must run after context is set, because bindViews hands the context to Glide.
        bindViews(contentView);
        this.dialog = new Dialog(context, R.style.loading_dialog) {
            @Override
            public void onBackPressed() {
                if (!LoadingDialog2.this.cancelable) {
                    LoadingDialog2.this.dismiss();
                }
            }
        };
        // cancelable is read only here and in onBackPressed, so changing it later affects back
        // presses but not this setting.
        this.dialog.setCancelable(!this.cancelable);
        this.dialog.setContentView(this.contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.dialog.setOnDismissListener(dialogInterface -> onDismiss(dialogInterface));
    }

    private void onDismiss(DialogInterface dialog) {
        this.context = null;
    }

    public void dismiss() {
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public final void bindViews(View rootView) {
        this.contentView = (LinearLayout) rootView.findViewById(R.id.dialog_content_view);
        ImageView loadingImage = (ImageView) rootView.findViewById(R.id.iv_dialog_content_view);
        Glide.with(this.context).asGif().load(R.drawable.animate_content_loading).into(loadingImage);
    }

    public void show() {
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Dialog dialog2 = this.dialog;
        // show is also skipped while the dialog's decor view is still attached to a window.
        if (dialog2 == null || !dialog2.getWindow().getDecorView().isAttachedToWindow()) {
            this.dialog.show();
        }
    }
}
