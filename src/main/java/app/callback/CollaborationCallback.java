/*
 * Listener for lifecycle events plus error and message strings; only onStateChanged has an empty
 * default.
 */
package app.callback;

public interface CollaborationCallback {
    void onInit();

    void onStart();

    void onStop();

    void onError(String error);

    void onMessage(String message);

    void onFinish();

    default void onStateChanged(boolean state) {
    }

    void onCancel();
}
