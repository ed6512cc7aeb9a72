/*
 * A non-cancelable tip dialog with one sure button that calls the confirm listener and then
 * dismisses. It also has a check container the caller can show or hide. onCreate styles the
 * window, inflates the layout and binds the views through bindViews.
 */
package material.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import app.dialog.OnConfirmListener;

public class TipDialog extends Dialog {
    public OnConfirmListener listener;
    public TextView sureButton;
    public View checkContainer;

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = v -> {
        int id = v.getId();
        if (id == R.id.tv_cust_tip_sure) {
            OnConfirmListener listener = this.listener;
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    };

    public TipDialog(Context context) {
        super(context);
    }

    public final void bindViews(View root) {
        this.sureButton = root.findViewById(R.id.tv_cust_tip_sure);
        this.checkContainer = root.findViewById(R.id.ll_check_radio_container);
        setClickListeners(this.sureButton);
    }

    public void setCheckVisible(boolean visible) {
        // Call this only after the dialog is created. checkContainer is assigned in bindViews
        // during onCreate and is null before that.
        this.checkContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public TipDialog setListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public final void setClickListeners(View... clickViews) {
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(this.clickListener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is styled before the content is set. Its size is not set here.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        window.setBackgroundDrawableResource(R.color.color_primary_gray5);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cust_material_tip_upload_view, null);
        setContentView(root);
        // Outside taps and the back key cannot close it, so inside the dialog only the sure button
        // closes it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        bindViews(root);
    }
}
