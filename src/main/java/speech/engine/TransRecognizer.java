/*
 * Wraps a TransWebSocketClientManager for one file id. startDelayed installs a listener, passes
 * the delay as the reset duration and connects with fid. writeAudio forwards buffers, while
 * pauseEngine, stop and abort pause or end the session. The started flag and the socket's open
 * state together give isRecording. Socket events are reposted through CommonUtils.runAsync to the
 * SocketListener set with setCallback.
 */
package speech.engine;

import app.exception.RecordException;
import app.trans.websocket.TransWebSocketClientManager;
import app.util.CommonUtils;

import websocket.LogSocketListener;
import websocket.SocketListener;

public final class TransRecognizer {
    public static final Companion companion = new Companion();
    public String fid;
    public TransWebSocketClientManager engine;
    public SocketListener callback;
    public boolean started;

    /**
     * The engine is created once per instance and never replaced, so a later start reuses it.
     */
    public TransRecognizer(String fid) {
        this.fid = fid;
        this.engine = new TransWebSocketClientManager();
    }

    /**
     * Affects only the next connect.
     */
    public final void setFid(String fid) {
        this.fid = fid;
    }

    public final void setCallback(SocketListener callback) {
        this.callback = callback;
    }

    public final void startDelayedWith(long delayMs) {
        startDelayed(delayMs);
    }

    public final void startDelayed(long delayMs) {
        startInternal(delayMs);
    }

    /**
     * Sends the whole buffer to the engine and returns 0 in every case.
     */
    public final int writeAudio(byte[] buffer, int offset, int length) {
        engine.sendAudio(buffer);
        return 0;
    }

    /**
     * started is cleared first, so isRecording is false even when the socket is closed; the pause
     * tag is sent only while the socket is open.
     */
    public final void pauseEngine() {
        started = false;
        if (isEngineActive()) engine.sendPauseTag();
    }

    /**
     * The engine is released only while the socket is open.
     */
    public final void stop() {
        started = false;
        if (isEngineActive()) engine.release();
    }

    /**
     * Cancels without checking whether the engine is active.
     */
    public final void abort() {
        engine.cancel();
    }

    public final void startInternal(long delayMs) {
        // started is set before connecting, so isRecording becomes true as soon as the socket
        // opens. Each start installs a new listener.
        started = true;
        engine.setListener(createListener());
        engine.setResetDuration(delayMs);
        engine.connect(fid);
    }

    public final boolean isEngineActive() {
        return engine.isOpen();
    }

    public final boolean isRecording() {
        return isEngineActive() && started;
    }

    public final void postOnMain(Runnable r) {
        CommonUtils.runAsync(r);
    }

    /**
     * Each event is posted unchanged, and callback is read when the task runs.
     */
    public final SocketListener createListener() {
        return new LogSocketListener("TransEngineManager") {

            @Override
            public void onMessage(String result) {
                postOnMain(() -> {
                    if (callback != null)
                        callback.onMessage(result);
                });
            }

            @Override
            public void onError(RecordException error, Exception exception) {
                postOnMain(() -> {
                    if (callback != null)
                        callback.onError(error, exception);
                });
            }

            @Override
            public void onConnect() {
                postOnMain(() -> {
                    if (callback != null)
                        callback.onConnect();
                });
            }

            @Override
            public void onClosed(int code, String reason, boolean remote) {
                postOnMain(() -> {
                    if (callback != null)
                        callback.onClosed(code, reason, remote);
                });
            }

            @Override
            public void onConnected() {
                postOnMain(() -> {
                    if (callback != null)
                        callback.onConnected();
                });
            }

            @Override
            public void onActiveClose() {
                postOnMain(() -> {
                    if (callback != null)
                        callback.onActiveClose();
                });
            }
        };
    }

    public static final class Companion {
    }
}
