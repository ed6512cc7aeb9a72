/*
 * Declares one no-argument callback, onFinish, for signalling completion.
 */
package app.recorder;

public interface OnFinishListener {
    void onFinish();
}
