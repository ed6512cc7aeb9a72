/*
 * Callback with no arguments that signals some work has finished.
 */
package app.util;

public interface Callback2 {
    void onFinished();
}
