/*
 * Reports a bottom-sheet dialog together with an array of string-integer pairs.
 */
package app.util;

import android.util.Pair;

import app.editor.selection.BaseBottomSheetDialogFragment;

public interface ParamsCallback {
    public void onReport(BaseBottomSheetDialogFragment dialog, Pair<String,Integer>[] params);
}
