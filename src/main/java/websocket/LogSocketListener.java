/*
 * SocketListener that only logs each callback under the tag given at construction. onConnected,
 * onClosed and onError go to the error log, and the rest go to the info log. Each entry is the
 * array form of its arguments, so onMessage("hi") logs [onMessage, hi].
 */
package websocket;

import app.exception.RecordException;

import java.util.Arrays;

import app.log.Logger2;

public class LogSocketListener implements SocketListener {
    public final String tag;

    public LogSocketListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void onActiveClose() {
        logInfo("onActiveClose");
    }

    @Override
    public void onConnect() {
        logInfo("onConnect");
    }

    @Override
    public void onConnected() {
        logError("onConnected");
    }

    @Override
    public void onClosed(int code, String reason, boolean remote) {
        // All three close details are folded into one string argument.
        logError("onClosed", "code:" + code + ", reason:" + reason + ", remote:" + remote);
    }

    @Override
    public void onError(RecordException recordException, Exception exc) {
        logError("onError", "ret:" + recordException + ", ex:" + exc);
    }

    @Override
    public void onMessage(String data) {
        logInfo("onMessage", data);
    }

    public final void logInfo(Object... objects) {
        Logger2.info(this.tag, Arrays.toString(objects));
    }

    public final void logError(Object... objects) {
        Logger2.error(this.tag, Arrays.toString(objects));
    }
}
