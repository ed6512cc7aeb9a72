/*
 * A non-cancelable dialog that asks the user to pick one of two reference options before its next
 * button does anything. onCreate inflates the layout and sizes the window to full width. bindViews
 * then wires the close, the two option views and the next view to one shared click listener.
 * switchTab marks the chosen view selected, stores the choice in selectedTab and enables next.
 * Next then calls the confirm listener and dismisses.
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

import app.util.Analytics;

import app.dialog.OnConfirmListener;

public class ManuscriptDialog extends Dialog {
    public View contentView;
    public TextView nextButton;
    public View structView;
    public OnConfirmListener confirmListener;
    // 0: structure reference, 1: content reference
    public int selectedTab;
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.iv_material_2_manuscript_close:
                dismiss();
                break;
            case R.id.cl_material_2_manuscript_struct:
                switchTab(true);
                break;
            case R.id.cl_material_2_manuscript_content:
                switchTab(false);
                break;
            case R.id.tv_material_2_manuscript_next:
                // The next button's selected state is the only record that an option was picked,
                // and only switchTab sets it. Taps on next before any pick are ignored.
                if (!nextButton.isSelected()) {
                    return;
                }
                // The field is read once, so the null check and the call see the same listener.
                OnConfirmListener listener = this.confirmListener;
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;

        }
    };

    public final void switchTab(boolean isStruct) {
        // structView is null until bindViews runs in onCreate. A call before the dialog is created
        // leaves selectedTab and every view unchanged.
        if (structView == null) {
            return;
        }
        if (!nextButton.isSelected()) {
            nextButton.setSelected(true);
        }
        // Exactly one of the two option views is selected after each call. Each switch also
        // reports an analytics event named after the chosen option.
        if (isStruct) {
            this.selectedTab = 0;
            structView.setSelected(true);
            contentView.setSelected(false);
            Analytics.trackEventSimple("str_event_material_2_bms_refer_struct", R.string.str_event_material_2_bms_refer_struct, "1.0.0");
        } else {
            this.selectedTab = 1;
            structView.setSelected(false);
            contentView.setSelected(true);
            Analytics.trackEventSimple("str_event_material_2_bms_refer_content", R.string.str_event_material_2_bms_refer_content, "1.0.0");
        }
    }

    /**
     * The value stays 0 if the user never picks an option, because the int field starts at 0.
     */
    public int getSelectedTab() {
        return this.selectedTab;
    }

    public ManuscriptDialog(Context context) {
        super(context);
    }

    public final void bindViews(View root) {
        this.nextButton = root.findViewById(R.id.tv_material_2_manuscript_next);
        View closeView = root.findViewById(R.id.iv_material_2_manuscript_close);
        this.structView = root.findViewById(R.id.cl_material_2_manuscript_struct);
        this.contentView = root.findViewById(R.id.cl_material_2_manuscript_content);

        setClickListeners(this.nextButton, closeView, this.structView, this.contentView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Returns this so setup calls can be chained. The listener is read only at click time, so it
     * may be set before or after show.
     */
    public ManuscriptDialog setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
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
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cust_material_2_manuscript_view, null);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            window.setBackgroundDrawableResource(R.color.translucent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Full screen width, with the height following the inflated content.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        // Outside taps and the back key cannot close the dialog. Inside the dialog, only the close
        // view and a confirmed next close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Must follow setContentView, because bindViews looks up views in the inflated root.
        bindViews(root);
    }
}
