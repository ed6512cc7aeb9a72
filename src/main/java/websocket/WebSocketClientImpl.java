/*
 * Adapts the Java-WebSocket client to a SocketListener. Library callbacks are forwarded to the
 * listener when one is set, so a manager can detach a client by nulling its listener. A connected
 * flag is set in onOpen and cleared in close, and isReady combines it with the library's own open
 * state. Errors are turned into a RecordException with code 9998.
 */
package websocket;

import app.exception.RecordException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Arrays;
import java.util.Locale;

import app.log.Logger2;

import kotlin.text.StringsKt;

public final class WebSocketClientImpl extends WebSocketClient {
    public static final ClientLogger logger = new ClientLogger();
    public boolean connected;
    public SocketListener listener;

    public static final class ClientLogger {
        public ClientLogger() {
        }

        /**
         * Every entry goes to the error log under a fixed tag, whatever the event.
         */
        public final void write(Object... objects) {
            Logger2.error("WebSocketClientImpl", Arrays.toString(objects));
        }

        public static final void log(ClientLogger clientLogger, Object... objects) {
            clientLogger.write(objects);
        }
    }

    public WebSocketClientImpl(URI uri, SocketListener socketListener) {
        super(uri);
        this.listener = socketListener;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        boolean hasListener = this.listener != null;
        ClientLogger.log(logger, "onClose", "code:" + code, "reason:" + reason, "remote:" + remote, "socketListener:" + hasListener);
        // The listener is copied to a local so that the null check and the call use the same
        // reference.
        SocketListener socketListener = this.listener;
        if (socketListener != null) {
            socketListener.onClosed(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception exc) {
        String message;
        ClientLogger.log(logger, "onError", "ex:" + exc);
        String detail = exc.getMessage();
        // A null exception message becomes empty, so it is never matched as a timeout.
        if (detail == null) {
            detail = "";
        }
        SocketListener socketListener = this.listener;
        if (socketListener != null) {
            Locale locale = Locale.getDefault();
            String lowerCase = detail.toLowerCase(locale);
            // Matching happens after lowercasing, so a message such as Read Timeout picks the
            // timeout text and anything else picks the general connection-error text.
            if (StringsKt.contains(lowerCase, "timeout", false)) {
                message = "服务连接超时！";
            } else {
                message = "服务连接异常！";
            }
            socketListener.onError(new RecordException(9998, message), exc);
        }
    }

    @Override
    public void onMessage(String message) {
        SocketListener socketListener = this.listener;
        if (socketListener != null) {
            socketListener.onMessage(message);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        this.connected = true;
        SocketListener socketListener = this.listener;
        if (socketListener != null) {
            socketListener.onConnected();
        }
    }

    @Override
    public void close() {
        super.close();
        this.connected = false;
    }

    public final boolean isReady() {
        return super.isOpen() && this.connected;
    }
}
