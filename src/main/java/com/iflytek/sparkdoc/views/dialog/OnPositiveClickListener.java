package com.iflytek.sparkdoc.views.dialog;

import android.app.Dialog;

/**
 * Callback for a confirm action, given its dialog; NoteShowTipDialog calls it.
 */
public interface OnPositiveClickListener {
    void onClick(Dialog dialog);
}
