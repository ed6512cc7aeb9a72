/*
 * Shows a bottom sheet with save, share and cancel entries that all use one handler. It passes the
 * tapped view to the caller's listener, which can tell the entries apart by id, and then dismisses
 * the sheet.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseBottomSheetDialogFragment;

/**
 * 对话框-下载更多
 */
public class DownloadMoreDialog extends BaseBottomSheetDialogFragment {

    /**
     * Kept from onCreateDialog so the click handler can close the sheet. It is null before the
     * dialog is created.
     */
    private Dialog dialog;

    /**
     * 外部回调
     */
    private View.OnClickListener mListener;

    public static DownloadMoreDialog newInstance() {
        Bundle args = new Bundle();
        DownloadMoreDialog fragment = new DownloadMoreDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 框内点击
     */
    private final View.OnClickListener viewClick = view->{
        // The listener is optional. Without one, any tap, save and share included, only dismisses.
        if (mListener != null) {
            mListener.onClick(view);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_more_view, null, false);
        dialog.setContentView(view);
        view.findViewById(R.id.tv_save).setOnClickListener(viewClick);
        view.findViewById(R.id.tv_share).setOnClickListener(viewClick);
        view.findViewById(R.id.tv_cancel).setOnClickListener(viewClick);
        // The container around the view is set to WRAP_CONTENT so the sheet fits its three
        // entries.
        ViewGroup parent=((ViewGroup)view.getParent());
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        parent.setLayoutParams(layoutParams);
        return dialog;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
