/*
 * Callbacks for a socket connection; the connect, close and active-close events are optional, and
 * the other three must be implemented.
 */
package websocket;

import app.exception.RecordException;

public interface SocketListener {
    default void onActiveClose() {}

    default void onConnect() {}

    void onConnected();

    default void onClosed(int code, String reason, boolean remote) {}

    void onError(RecordException ret, Exception ex);

    void onMessage(String message);
}
