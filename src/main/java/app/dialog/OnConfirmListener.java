package app.dialog;

/**
 * Called when a dialog's confirm button is tapped.
 */
public interface OnConfirmListener {
    /**
     * No arguments are passed, so the listener only learns that confirm was tapped.
     */
    void onConfirm();
}
