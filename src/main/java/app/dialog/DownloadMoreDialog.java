/*
 * Bottom sheet with save, share and cancel rows. Every row click goes through one handler, which
 * first forwards the clicked view to the caller's clickListener and then dismisses the dialog. The
 * sheet opens fully expanded and is created with an empty argument bundle.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.iflytek.sparkdoc.R;

import app.editor.selection.BaseBottomSheetDialogFragment;

public class DownloadMoreDialog extends BaseBottomSheetDialogFragment {

    public Dialog dialog;
    public View.OnClickListener clickListener;

    public static DownloadMoreDialog newInstance() {
        Bundle args = new Bundle();
        DownloadMoreDialog fragment = new DownloadMoreDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_bg_style);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Kept in a field so dispatchClick can dismiss the same dialog later.
        dialog = super.onCreateDialog(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_more_view, null, false);
        dialog.setContentView(contentView);

        // All three rows share one handler, so a caller's listener must tell them apart by view
        // id.
        contentView.findViewById(R.id.tv_save).setOnClickListener(itemClickListener);
        contentView.findViewById(R.id.tv_share).setOnClickListener(itemClickListener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(itemClickListener);

        return dialog;
    }

    @Override
    public String getPageName() {
        return "DownloadMoreDialog";
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetBehavior<View> behavior = getBottomSheetBehavior();
        if (behavior != null) {
            // Opens fully expanded instead of at the default collapsed peek height.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Set at construction, so it is ready before onCreateDialog attaches it to the rows.
     */
    public View.OnClickListener itemClickListener = this::dispatchClick;

    private void dispatchClick(@NonNull View view) {
        if (this.clickListener != null) {
            // The caller's listener runs before dismissal; with no listener set, a click only
            // closes the sheet, and the cancel row always works this way.
            this.clickListener.onClick(view);
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

}
