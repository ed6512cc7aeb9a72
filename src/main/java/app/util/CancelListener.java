package app.util;

/**
 * Called when a dialog is cancelled.
 */
public interface CancelListener {
    /**
     * No argument is passed; the listener must know its dialog.
     */
    void onCancel();
}
