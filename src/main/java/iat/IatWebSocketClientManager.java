package iat;

import websocket.SocketListener;
import websocket.WebSocketClientManager;

/**
 * The dictation socket: one connection to a signed URL (which already carries its query), text
 * frames out, the listener hears everything. A thin wrapper of WebSocketClientManager.
 */
public final class IatWebSocketClientManager {
    public final WebSocketClientManager client = new WebSocketClientManager();

    public void setListener(SocketListener listener) {
        client.setListener(listener);
    }

    public void connect(String url) {
        client.connect(url, null);
    }

    public boolean isOpen() {
        return client.hasOpenClient();
    }

    public boolean send(String text) {
        // Callers should check the result rather than assume the frame went out.
        return client.sendText(text);
    }

    /**
     * Only disconnects. The listener and client stay set, unlike with release.
     */
    public void close() {
        client.disconnect();
    }

    /**
     * Closes the socket, then drops the listener and the client.
     */
    public void release() {
        // Disconnect runs before release, while the listener is still attached.
        client.disconnect();
        client.release();
    }
}
