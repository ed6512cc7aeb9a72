/*
 * Drives one transcription websocket session through a single WebSocketClientManager. connect
 * notifies the listener, reads the access token and asks asynchronously for a unique id.
 * connectInner then packs fid, a fixed client tag, the token, the id and resetDuration into a
 * parameter map and opens the wss URL. Audio bytes go out through sendAudio until an end tag has
 * been sent. End and pause tags are JSON text messages that call listener.onActiveClose when sent.
 * setListener and setResetDuration must come before connect for their values to take effect on
 * that connection.
 */
package app.trans.websocket;

import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.constants.dto.resp.TransConnDataDto;

import app.util.CommonUtils;
import app.util.HttpRequestUtils;

import websocket.SocketListener;
import websocket.WebSocketClientManager;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.session.UserTokenStore;

import app.log.Logger2;

public final class TransWebSocketClientManager {
    public final WebSocketClientManager client = new WebSocketClientManager();
    /**
     * Set only by a successful sendEndTag, and nothing in this class resets it. Once set,
     * sendAudio drops all later audio on this instance.
     */
    public boolean endSent;
    public SocketListener listener;
    /**
     * Sent as a string in the connection parameters, for example 0 becomes "0". It is read only
     * when connectInner runs.
     */
    public long resetDuration;

    public static final Companion companion = new Companion(null);

    public final void connect(final String fid) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fid, "fid");
        SocketListener listener = this.listener;
        if (listener != null) {
            // onConnect fires at the start of the attempt, before the token or id is known and
            // before the socket opens.
            listener.onConnect();
        }
        String token = UserTokenStore.getInstance().getAccessToken();
        // The token is read now, but the connection happens in the unique-id callback, which runs
        // connectWithToken with that captured token.
        CommonUtils.getUniqueId(eid -> connectWithToken(this, fid, token, eid));
    }

    /**
     * Throws if the token or the id is null, so no connection is attempted without both.
     */
    public static final void connectWithToken(TransWebSocketClientManager this$0, String fid, String token, String eid) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(token);
        kotlin.jvm.internal.Intrinsics.checkNotNull(eid);
        this$0.connectInner(fid, token, eid);
    }

    public void sendRequest(String url, Map<String, ? extends Object> params) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(params, "params");
        this.client.connect(url, params);
    }

    public final void connectInner(String fid, String token, String eid) {
        TransConnDataDto transConnDataDto = new TransConnDataDto();
        transConnDataDto.fid = fid;
        transConnDataDto.client = "IFLYNOTE_ANDROID";
        transConnDataDto.token = token;
        transConnDataDto.eid = eid;
        transConnDataDto.resetDuration = "" + resetDuration;
        Companion.logDebug(companion, "connectInner|TransConnData:" + transConnDataDto);
        String transUrl = getTransUrl();
        // The DTO's fields become the parameter map that is passed with the URL to client.connect.
        Map<String, Object> voToMap = HttpRequestUtils.voToMap(transConnDataDto);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(voToMap, "convertVo2Params(...)");
        sendRequest(transUrl, voToMap);
    }

    public final String getTransUrl() {
        return UrlBSHost.URL_WSS + "/trans/trans";
    }

    public boolean isOpen() {
        return this.client.hasOpenClient();
    }

    public void release() {
        // The listener is cleared first, so a later successful end tag calls no listener.
        this.listener = null;
        this.client.release();
    }

    /**
     * Drops the session without an end or pause tag: the socket is closed and the next connect
     * opens a new one.
     */
    public void cancel() {
        this.client.disconnect();
    }

    public boolean sendText(String data) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(data, "data");
        return this.client.sendText(data);
    }

    public boolean sendBytes(byte[] data) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(data, "data");
        this.client.sendBytes(data);
        return false;
    }

    public final boolean sendAudio(byte[] bytes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bytes, "bytes");
        try {
            // After the end tag, audio is refused with false. An exception from sending is logged
            // and also returns false.
            if (!this.endSent) {
                return sendBytes(bytes);
            }
            return false;
        } catch (Exception e) {
            Companion.logInfo(companion, "sendAudioByte error", e.getMessage());
            return false;
        }
    }

    public final boolean sendEndTag() {
        JSONObject json = new JSONObject();
        try {
            // Sends {"end":true}. endSent is set only if the send succeeds, so after a failed end
            // tag audio can still be sent.
            json.put("end", true);
            String jSONObject = json.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
            boolean sendSuccess = sendText(jSONObject);
            Companion.logInfo(companion, "sendEndTagCmd|" + sendSuccess);
            if (sendSuccess) {
                this.endSent = true;
                SocketListener listener = this.listener;
                if (listener != null) {
                    listener.onActiveClose();
                }
            }
            return sendSuccess;
        } catch (JSONException e) {
            return false;
        }
    }

    public final boolean sendPauseTag() {
        JSONObject json = new JSONObject();
        try {
            // Sends {"pause":true}. Unlike the end tag it leaves endSent alone, so audio can
            // continue afterwards. A successful send requires a listener to be set, since it is
            // asserted non-null.
            json.put("pause", true);
            String jSONObject = json.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
            boolean sendSuccess = sendText(jSONObject);
            Companion.logInfo(companion, "sendPauseTagCmd|" + sendSuccess);
            if (sendSuccess) {
                SocketListener listener = this.listener;
                kotlin.jvm.internal.Intrinsics.checkNotNull(listener);
                listener.onActiveClose();
            }
            return sendSuccess;
        } catch (JSONException e) {
            return false;
        }
    }

    public final void setResetDuration(long duration) {
        this.resetDuration = duration;
    }

    public void setListener(SocketListener listener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
        // The same listener receives the socket callbacks from the client and the onConnect and
        // onActiveClose calls from this class.
        this.client.setListener(listener);
    }

    /**
     * Logging helpers under this class's tag. Messages are rendered with Arrays.toString, so
     * logInfo(c, "sendAudioByte error", "x") logs "[sendAudioByte error, x]".
     */
    public static final class Companion {

        public Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public static final void logInfo(Companion companion, Object... msg) {
            companion.printInfo(msg);
        }

        public static final void logDebug(Companion companion, Object... msg) {
            companion.printDebug(msg);
        }

        public final void printInfo(Object... msg) {
            Logger2.info("TransWebSocketClientManager", Arrays.toString(msg));
        }

        public final void printDebug(Object... msg) {
            Logger2.debug("TransWebSocketClientManager", Arrays.toString(msg));
        }
    }

}
