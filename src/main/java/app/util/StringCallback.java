/*
 * Callback that delivers a single string result to its implementer.
 */
package app.util;

public interface StringCallback {
    public void onResult(String result);
}
