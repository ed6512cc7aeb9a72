/*
 * Builds a bottom sheet with two share rows and a cancel row. Both share rows go through one
 * wrapped click handler, onChoice, which closes the sheet and then passes the tapped row's visible
 * text to the optional listener.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import app.editor.selection.BaseBottomSheetDialogFragment;
import app.util.DelayedClickListener;
import app.util.StringCallback;

/**
 * Bottom sheet for sharing a link to WeChat: a tap on "WeChat" or "Moments" hands that choice's
 * label (R.string.str_share_wechat / str_share_friend) to the listener and closes the sheet.
 */
public final class ShareDialog extends BaseBottomSheetDialogFragment {

    public final boolean cancelableOutside;
    public StringCallback listener;

    public ShareDialog(boolean cancelableOutside) {
        this.cancelableOutside = cancelableOutside;
    }

    public ShareDialog setListener(StringCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getPageName() {
        return "ShareDialog";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_view, null, false);
        dialog.setContentView(root);
        // One wrapped handler serves both rows. onChoice tells them apart only by the text shown,
        // so the listener gets a label, not an id, and must compare it with the same string
        // resources.
        View.OnClickListener onChoice = DelayedClickListener.wrap(this::onChoice);
        root.findViewById(R.id.tv_share_wechat).setOnClickListener(onChoice);
        root.findViewById(R.id.tv_share_friend).setOnClickListener(onChoice);
        root.findViewById(R.id.tv_share_cancel).setOnClickListener(v -> dismiss());
        // Tapping outside closes the sheet only when the constructor was given true. The cancel
        // row closes it either way.
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        return dialog;
    }

    private void onChoice(View view) {
        dismiss();
        if (listener != null) {
            listener.onResult(((TextView) view).getText().toString());
        }
    }
}
