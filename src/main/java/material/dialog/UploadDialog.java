/*
 * A bottom sheet for one file upload: it shows the file's name, its formatted size and a progress
 * bar. Below these sits either a normal cancel button or a failed panel with cancel and retry.
 * setFile stores the file before the sheet exists. onCreateDialog binds the views, wires the three
 * buttons to one click listener and shows the file info, which also enters the uploading state.
 * After that, setProgress, updateUploadingState and updateFailedState change the views through
 * runWithActivity. Cancel in either state calls the cancel listener and dismisses.
 */
package material.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;

import app.dialog.OnCancelListener;
import app.dialog.OnConfirmListener;

import app.util.DelayedClickListener;

import app.editor.selection.BaseBottomSheetDialogFragment;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class UploadDialog extends BaseBottomSheetDialogFragment {
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = DelayedClickListener.wrap(v -> {
        switch (v.getId()) {
            case R.id.crvg_material_cancel_normal:
            case R.id.crvg_material_cancel_failed:
                OnCancelListener onCancelListener = this.cancelListener;
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
                dismiss();
                break;
            case R.id.crvg_material_retry_failed:
                OnConfirmListener confirmListener = this.retryListener;
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                break;
        }
    });
    public TextView titleView;
    public TextView nameView;
    public TextView sizeView;
    public ProgressBar progressBar;
    public View normalCancelButton;
    public View failedPanel;
    public View failedCancelButton;
    /**
     * Both listeners are set only by the two-argument constructor. With the no-argument one,
     * cancel just dismisses and retry does nothing.
     */
    public OnConfirmListener retryListener;
    public OnCancelListener cancelListener;
    public View retryButton;
    /**
     * Stored by setFile and shown once in onCreateDialog. setFile after the sheet is created does
     * not update the labels.
     */
    public String fileName;
    public long fileSize;

    public UploadDialog() {
    }

    public UploadDialog(OnConfirmListener retryListener, OnCancelListener cancelListener) {
        this.retryListener = retryListener;
        this.cancelListener = cancelListener;
    }

    public void updateUploadingState() {
        if (this.titleView == null) {
            return;
        }
        // The view work runs through runWithActivity, whose callback receives the Activity that
        // the drawable lookup needs.
        runWithActivity(this::showUploading);
    }

    private void showUploading(Activity activity) {
        this.titleView.setText(R.string.str_material_status_file_uploading);
        // This swaps back from the failure drawable that showFailed sets.
        this.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.layer_audio_import_pb_bg));
        showNormalState(true);
    }

    private void updateProgress(int progress, Activity activity) {
        this.progressBar.setProgress(progress);
    }

    public final void setClickListeners(View... clickViews) {
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(this.clickListener);
            }
        }
    }

    @Override
    public String getPageName() {
        return "MaterialUploadBottomDialog";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_material_upload_style);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cust_material_upload_view, null, false);
        dialog.setContentView(root);
        this.titleView = root.findViewById(R.id.tv_dialog_title);
        this.nameView = root.findViewById(R.id.tv_material_file_upload_item_name);
        this.sizeView = root.findViewById(R.id.tv_material_file_upload_item_size);
        this.progressBar = root.findViewById(R.id.pb_material_file_upload_item);
        this.normalCancelButton = root.findViewById(R.id.crvg_material_cancel_normal);
        this.failedPanel = root.findViewById(R.id.ll_material_upload_failed);
        this.failedCancelButton = root.findViewById(R.id.crvg_material_cancel_failed);
        this.retryButton = root.findViewById(R.id.crvg_material_retry_failed);
        setClickListeners(this.normalCancelButton, this.failedCancelButton, this.retryButton);
        // This must follow the lookups, because showFileInfo writes nameView and sizeView without
        // a null check. It also puts the sheet into the uploading state.
        showFileInfo(this.fileName, this.fileSize);
        ViewGroup parent = (ViewGroup) root.getParent();
        ScreenUtils.getScreenHeight();
        BarUtils.getStatusBarHeight();
        BarUtils.getNavBarHeight();
        CommonUtils.dpToPx(262f);
        // The sheet height follows its content
        int height = (WindowManager.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.height = height;
        parent.setLayoutParams(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expanding on start shows the whole wrap-content sheet at once rather than at a partial
        // height.
        BottomSheetBehavior<View> behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public final void showFileInfo(String name, long size) {
        this.nameView.setText(name);
        // CommonUtils.formatFileSize turns the long size into display text.
        this.sizeView.setText(CommonUtils.formatFileSize(size));
        // A fresh sheet therefore opens uploading, with the normal cancel button shown and the
        // failed panel hidden.
        updateUploadingState();
    }

    public void updateFailedState() {
        // titleView is null before onCreateDialog. A failure reported that early is dropped and
        // not shown later.
        if (this.titleView == null) {
            return;
        }
        runWithActivity(this::showFailed);
    }

    private void showFailed(Activity activity) {
        showNormalState(false);
        this.titleView.setText(R.string.str_material_status_file_failed);
        // The bar is filled to 100 so the failure drawable spans the whole bar.
        this.progressBar.setProgressDrawable(activity.getDrawable(R.drawable.layer_audio_import_pb_fail));
        this.progressBar.setProgress(100);
    }

    public final void showNormalState(boolean isShow) {
        // The two panels exclude each other: true shows only the normal cancel button, false only
        // the failed panel with its cancel and retry.
        if (this.failedPanel == null) {
            return;
        }
        if (isShow) {
            this.normalCancelButton.setVisibility(View.VISIBLE);
            this.failedPanel.setVisibility(View.GONE);
        } else {
            this.normalCancelButton.setVisibility(View.GONE);
            this.failedPanel.setVisibility(View.VISIBLE);
        }
    }

    public UploadDialog setFile(String name, long size) {
        this.fileName = name;
        this.fileSize = size;
        return this;
    }

    public void setProgress(int progress) {
        // Progress reported before the views exist is dropped. Later values go straight to
        // ProgressBar.setProgress, which keeps them inside the bar's range.
        if (this.progressBar == null) {
            return;
        }
        runWithActivity(activity -> updateProgress(progress, activity));
    }
}
