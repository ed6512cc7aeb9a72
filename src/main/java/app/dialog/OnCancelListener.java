package app.dialog;

/**
 * Called when a dialog's cancel button is tapped.
 */
public interface OnCancelListener {
    /**
     * No arguments are passed, so the listener only learns that cancel was tapped.
     */
    void onCancel();
}
