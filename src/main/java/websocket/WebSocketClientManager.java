/*
 * Owns at most one WebSocketClientImpl at a time, along with the SocketListener handed to each new
 * one. connect builds the final URL, detaches and closes any previous client, then starts a new
 * client with the current listener. For events to arrive, setListener must therefore come before
 * connect. Sends succeed only while the client reports isReady, and release detaches and drops
 * both.
 */
package websocket;

import app.util.CommonUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import app.log.Logger2;

public final class WebSocketClientManager {
    public static final ManagerLogger logger = new ManagerLogger();
    public WebSocketClientImpl client;
    public SocketListener listener;

    public static final class ManagerLogger {
        public ManagerLogger() {
        }
    }

    public final boolean isConnected() {
        return hasOpenClient();
    }

    public void connect(String urlStr, Map<String, ? extends Object> map) {
        String url = urlStr;
        try {
            // If encoding throws or returns null, the raw URL is used.
            String rebuilt = CommonUtils.encodeUrlQuery(urlStr);
            if (rebuilt != null) {
                url = rebuilt;
            }
        } catch (Exception ignored) {
        }
        boolean noParams = true;
        if (map != null && !map.isEmpty()) {
            noParams = false;
        }
        if (!noParams) {
            Iterator<? extends Map.Entry<String, ? extends Object>> it = map.entrySet().iterator();
            // Parameters are appended unencoded as key=value joined by &, in the map's iteration
            // order, so {a=1, b=2} gives url?a=1&b=2; a null value throws here.
            StringBuilder builder = new StringBuilder(url + "?");
            while (it.hasNext()) {
                Map.Entry<String, ? extends Object> next = it.next();
                String key = next.getKey();
                String value = next.getValue().toString();
                builder.append(key);
                builder.append("=");
                builder.append(value);
                builder.append(it.hasNext() ? "&" : "");
            }
            url = builder.toString();
        }
        log("conn_url:" + url);
        if (this.client != null) {
            // Detached first so that the old socket's close callback does not reach the shared
            // listener.
            this.client.listener = null;
        }
        disconnect();
        WebSocketClientImpl newClient = new WebSocketClientImpl(URI.create(url), this.listener);
        this.client = newClient;
        // The handshake proceeds without blocking, and isConnected stays false until onOpen runs.
        newClient.connect();
    }

    public void disconnect() {
        WebSocketClientImpl client = this.client;
        if (client != null) {
            client.close();
        }
    }

    public boolean hasOpenClient() {
        WebSocketClientImpl client = this.client;
        return client != null && client.isReady();
    }

    public final void log(Object... objects) {
        Logger2.info("WebSocketClientManager", Arrays.toString(objects));
    }

    public void release() {
        // Drops the listener, then closes and drops the client; its late messages reach no one.
        this.listener = null;
        if (this.client != null) {
            this.client.listener = null;
            this.client.close();
            this.client = null;
        }
    }

    public boolean sendText(String data) {
        // Returns false without sending when the client is not ready; true only means the data was
        // handed to the socket.
        if (!isConnected()) {
            return false;
        }
        org.java_websocket.client.WebSocketClient socket = this.client;
        if (socket != null) {
            socket.send(data);
        }
        return true;
    }

    public boolean sendBytes(byte[] data) {
        if (!isConnected()) {
            return false;
        }
        org.java_websocket.client.WebSocketClient socket = this.client;
        if (socket != null) {
            socket.send(data);
        }
        return true;
    }

    /**
     * Only clients created by later connect calls pick this up, while a running client keeps its
     * own listener.
     */
    public void setListener(SocketListener socketListener) {
        this.listener = socketListener;
    }
}
