/*
 * Wraps a WebSocketClientManager for one connection: load checks the URL, notifies the listener
 * and starts connecting, and sendText writes only while the client reports an open socket. The
 * listener is held here and passed on to the client by setListener, and reset drops it so later
 * calls notify nobody. release resets, disconnects and nulls the client field, so no later call
 * reaches a client.
 */
package app.loader;

import websocket.SocketListener;
import websocket.WebSocketClientManager;

import app.exception.RecordException;

import kotlin.collections.MapsKt;

public final class UrlLoader {

    public WebSocketClientManager client;
    public SocketListener listener;

    public UrlLoader() {
        this.client = new WebSocketClientManager();
    }

    public final void release() {
        reset();
        if (client != null) {
            client.disconnect();
        }
        client = null;
    }


    /**
     * A call while already connected is ignored without any callback; a null or empty URL reports
     * error code 9998 instead of connecting.
     */
    public final void load(String url) {
        if (this.isConnected()) {
            return;
        }

        if (url == null || url.length() == 0) {
            RecordException error = new RecordException(9998, "url is null");
            SocketListener l = listener;
            if (l != null) {
                l.onError(error, error);
            }
            return;
        }
        
        SocketListener l = listener;
        // onConnect is called before connect is issued, not after it returns.
        if (l != null) l.onConnect();
        WebSocketClientManager current = client;
        if (current != null) current.connect(url, MapsKt.emptyMap());
    }

    public void cancel() {
        WebSocketClientManager client = this.client;
        if (client == null) return;
        client.disconnect();
    }

    public boolean isConnected() {
        WebSocketClientManager client = this.client;
        return client != null && client.hasOpenClient();
    }

    public void reset() {
        this.listener = null;
        if (this.client == null) return;
        this.client.release();
    }

    /**
     * Sends text over the open socket; false when not connected, text is empty, or the send
     * fails.
     */
    public boolean sendText(String text) {
        WebSocketClientManager client;
        if (!isConnected() || text == null || text.length() == 0) return false;
        client = this.client;
        return client != null && client.sendText(text);
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;

        if (client != null) {
            client.setListener(listener);
        }
    }



}
