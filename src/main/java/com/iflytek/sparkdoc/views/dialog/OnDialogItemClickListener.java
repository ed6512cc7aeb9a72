package com.iflytek.sparkdoc.views.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Callback given the dialog and the view of a clicked item.
 */
public interface OnDialogItemClickListener {
    void onItemClick(Dialog dialog, View view);
}
