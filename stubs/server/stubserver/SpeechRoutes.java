package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend stand-in (see StubServer): the speech sockets. The meeting transcription
 * socket (URL_WSS + /trans/trans) takes a recording's PCM frames and {"pause":true} and answers
 * with the codes the app handles: 0 (the meeting's fid; the mp3 object id at the end), 200101
 * ready, 200102 write time left, 200103 segments, 200104 ended, 200105 paused, 400104 no write
 * time left, 400105 the account records on another device. Dictation: /api/auth/iat/sign hands
 * out signed socket URLs on this server, and that socket answers the dictation frames. What is
 * "heard" comes from the {@link SpeechListener} stand-in.
 */
public final class SpeechRoutes {

    /** A signed dictation URL stays valid this long. */
    static final long SIGN_LIFETIME = 5 * 60_000L;
    /** Write time left is reported again after each this much audio. */
    static final long REPORT_EVERY_MS = 10_000L;

    /** One transcription session: a socket between connect and end. */
    static final class TransSession {
        long uid;
        String eid;
        String fid;
        String sessionId;
        long offsetMs;
        long left;
        long reportedAt;
        SpeechListener listener;
        boolean ended;
    }

    /** One dictation session. */
    static final class IatSession {
        String sid;
        SpeechListener listener;
        int sn;
        long vadBos = 5000;
        long vadEos = 2000;
        boolean ended;
        final List<SpeechListener.Utterance> heard = new ArrayList<>();
    }

    private SpeechRoutes() {
    }

    /** uid -> the transcription socket recording for it now. */
    private static Map<String, WebSocket> live(Store st) {
        return st.table("transLive");
    }

    static void register(StubServer s) {
        s.ws("/api/trans/trans", new StubServer.WsHandler() {
            @Override
            public void onOpen(WebSocket conn, Map<String, String> query) {
                openTrans(s, conn, query);
            }

            @Override
            public void onBinary(WebSocket conn, ByteBuffer bytes) {
                TransSession t = StubServer.state(conn);
                if (t != null) {
                    byte[] b = new byte[bytes.remaining()];
                    bytes.get(b);
                    synchronized (t) {
                        if (!t.ended) {
                            hearTrans(s, conn, t, b);
                        }
                    }
                }
            }

            @Override
            public void onText(WebSocket conn, String text) {
                TransSession t = StubServer.state(conn);
                if (t == null || t.ended) {
                    return;
                }
                JsonObject o;
                try {
                    o = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException notJson) {
                    return;
                }
                if (SparkWriter.flag(o, "pause") || SparkWriter.flag(o, "end")) {
                    if (t.ended) {
                        return;
                    }
                    // The end of the recording: the rest is heard, the audio kept, the ids told.
                    String mp3 = endTrans(s, conn, t);
                    JsonObject data = new JsonObject();
                    data.addProperty("fid", t.fid);
                    data.addProperty("mp3ObjectId", mp3);
                    send(conn, 0, "success", data);
                    send(conn, 200104, "转写结束", null);
                    conn.close(1000, "end");
                }
            }

            @Override
            public void onClose(WebSocket conn) {
                TransSession t = StubServer.state(conn);
                if (t != null) {
                    endTrans(s, conn, t);
                }
            }
        });

        s.get("/api/auth/iat/sign", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            int n = Math.max(1, Math.min(r.intParam("number", 1), 10));
            List<JsonObject> out = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < n; i++) {
                String sign = UUID.randomUUID().toString().replace("-", "");
                r.store().<Long>table("iatSigns").put(sign, now + SIGN_LIFETIME);
                JsonObject o = new JsonObject();
                o.addProperty("wssUrl", s.wsBaseUrl() + "/iat/v2/iat?authorization=" + sign);
                o.addProperty("startTime", now);
                out.add(o);
            }
            return out;
        });
        s.ws("/api/iat/v2/iat", new StubServer.WsHandler() {
            @Override
            public void onOpen(WebSocket conn, Map<String, String> query) {
                Long expires;
                synchronized (s.store()) {
                    expires = s.store().<Long>table("iatSigns").remove(query.get("authorization"));
                }
                if (expires == null || expires < System.currentTimeMillis()) {
                    iatError(conn, 10313, "签名无效或已过期");
                    return;
                }
                IatSession i = new IatSession();
                i.sid = "iat" + s.store().nextId();
                StubServer.setState(conn, i);
            }

            @Override
            public void onText(WebSocket conn, String text) {
                IatSession i = StubServer.state(conn);
                if (i != null && !i.ended) {
                    hearIat(conn, i, text);
                }
            }
        });
    }

    // ---- transcription ----

    private static void openTrans(StubServer s, WebSocket conn, Map<String, String> query) {
        TransSession t = new TransSession();
        try {
            t.uid = AccountRoutes.uidForToken(s, query.get("token"));
        } catch (ApiError e) {
            send(conn, e.code(), e.getMessage(), null);
            conn.close(1008, "unauthorized");
            return;
        }
        t.eid = query.get("eid");
        t.offsetMs = parseLong(query.get("resetDuration"));
        t.sessionId = "ts" + s.store().nextId();
        String fid = query.get("fid");
        WebSocket other;
        synchronized (s.store()) {
            other = live(s.store()).get(String.valueOf(t.uid));
        }
        TransSession running = other == null || !other.isOpen() ? null : StubServer.state(other);
        if (running != null && !running.ended && running.eid != null && !running.eid.equals(t.eid)) {
            send(conn, 400105, "账号已在其他设备录音", null);
            conn.close(1000, "other device");
            return;
        }
        if (running != null && !running.ended) {
            // The same device starts again: the session before it is paused.
            endTrans(s, other, running);
            send(other, 200105, "转写暂停", null);
            other.close(1000, "paused");
        }
        t.left = MeetRoutes.writeTimeLeft(s, t.uid);
        if (t.left <= 0) {
            send(conn, 400104, "转写时长不足", null);
            conn.close(1000, "no write time");
            return;
        }
        if (fid == null || fid.isEmpty() || "null".equals(fid)) {
            try {
                fid = MeetRoutes.startRealtime(s, t.uid, t.eid, null);
            } catch (ApiError e) {
                send(conn, e.code(), e.getMessage(), null);
                conn.close(1000, "error");
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("fid", fid);
            send(conn, 0, "success", data);
        } else {
            MeetRoutes.Meeting m = MeetRoutes.meeting(s, fid);
            if (m == null || m.uid != t.uid) {
                send(conn, 404, "会议不存在", null);
                conn.close(1000, "no meeting");
                return;
            }
            if (m.eid != null && t.eid != null && !m.eid.equals(t.eid)) {
                send(conn, 400105, "该录音正在其他设备上进行", null);
                conn.close(1000, "other device");
                return;
            }
        }
        t.fid = fid;
        final String segmentFid = fid;
        t.listener = new SpeechListener(t.offsetMs, new SpeechListener.Sink() {
            @Override
            public void partial(SpeechListener.Utterance u) {
                send(conn, 200103, "success", segment(t, u, false));
            }

            @Override
            public void complete(SpeechListener.Utterance u) {
                JsonObject seg = segment(t, u, true);
                MeetRoutes.putSegment(s, segmentFid, seg);
                send(conn, 200103, "success", seg);
            }
        });
        synchronized (s.store()) {
            live(s.store()).put(String.valueOf(t.uid), conn);
        }
        StubServer.setState(conn, t);
        JsonObject ready = new JsonObject();
        ready.addProperty("sessionId", t.sessionId);
        send(conn, 200101, "可以开始发送音频", ready);
        JsonObject left = new JsonObject();
        left.addProperty("userSumDuration", t.left);
        send(conn, 200102, "剩余转写时长", left);
    }

    private static void hearTrans(StubServer s, WebSocket conn, TransSession t, byte[] pcm) {
        long room = t.left - t.listener.heardMs();
        int bytes = (int) Math.min(pcm.length, Math.max(0, room) * SpeechListener.SAMPLE_RATE / 1000 * 2);
        t.listener.feed(pcm, 0, bytes - bytes % 2);
        long heard = t.listener.heardMs();
        if (heard >= t.left) {
            endTrans(s, conn, t);
            send(conn, 400104, "转写时长不足", null);
            conn.close(1000, "no write time");
        } else if (heard - t.reportedAt >= REPORT_EVERY_MS) {
            t.reportedAt = heard;
            JsonObject left = new JsonObject();
            left.addProperty("userSumDuration", t.left - heard);
            send(conn, 200102, "剩余转写时长", left);
        }
    }

    /**
     * Ends a session: the last utterance is heard, the write time used is counted, and the
     * recording's audio (all sessions' PCM, and an MP3 of it) is kept with the meeting. Returns
     * the MP3's object id.
     */
    private static String endTrans(StubServer s, WebSocket conn, TransSession t) {
        synchronized (t) {
            if (!t.ended) {
                t.ended = true;
                keepAudio(s, conn, t);
            }
        }
        return "audio/" + t.fid + ".mp3";
    }

    private static void keepAudio(StubServer s, WebSocket conn, TransSession t) {
        t.listener.finish();
        byte[] heard = t.listener.audio();
        String pcmId = "audio/" + t.fid + ".pcm";
        String mp3Id = "audio/" + t.fid + ".mp3";
        byte[] all;
        synchronized (s.store()) {
            if (conn.equals(live(s.store()).get(String.valueOf(t.uid)))) {
                live(s.store()).remove(String.valueOf(t.uid));
            }
            // A session that heard nothing leaves the recording's audio as it stands (the app may
            // have uploaded its own MP3 of it since).
            if (heard.length == 0 && s.store().object(FileRoutes.privateKey(mp3Id)) != null) {
                MeetRoutes.paused(s, t.fid);
                return;
            }
            Store.StoredObject before = s.store().object(FileRoutes.privateKey(pcmId));
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            if (before != null) {
                b.writeBytes(before.bytes);
            }
            b.writeBytes(heard);
            all = b.toByteArray();
            s.store().putObject(FileRoutes.privateKey(pcmId), all, "audio/L16;rate=16000");
        }
        byte[] mp3 = SpeechListener.mp3(all);
        synchronized (s.store()) {
            s.store().putObject(FileRoutes.privateKey(mp3Id), mp3, "audio/mpeg");
        }
        if (t.listener.heardMs() > 0) {
            DocRoutes.Doc d = DocRoutes.doc(s, t.fid);
            MeetRoutes.useWriteTime(s, t.uid, d == null ? t.fid : d.name, t.listener.heardMs(), "realtime");
        }
        MeetRoutes.setAudio(s, t.fid, mp3Id, pcmId, Math.max(t.offsetMs + t.listener.heardMs(), all.length / 32L));
        MeetRoutes.paused(s, t.fid);
    }

    private static JsonObject segment(TransSession t, SpeechListener.Utterance u, boolean complete) {
        JsonObject o = new JsonObject();
        o.addProperty("ws", u.text());
        o.addProperty("complete", complete);
        if (complete) {
            o.addProperty("id", t.sessionId + "-" + u.index);
            o.addProperty("prl", u.speaker);
        }
        o.addProperty("sessionId", t.sessionId);
        o.addProperty("pg", u.startMs);
        o.addProperty("pd", u.endMs);
        o.add("ph", new JsonArray());
        return o;
    }

    private static void send(WebSocket conn, int code, String message, JsonObject data) {
        if (!conn.isOpen()) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        conn.send(StubServer.GSON.toJson(o));
    }

    private static long parseLong(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- dictation ----

    private static void hearIat(WebSocket conn, IatSession i, String text) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException notJson) {
            iatError(conn, 10160, "数据格式错误");
            return;
        }
        JsonObject data = SparkWriter.obj(frame, "data");
        if (data == null) {
            iatError(conn, 10160, "缺少 data");
            return;
        }
        int status = SparkWriter.num(data, "status", 1);
        if (i.listener == null) {
            JsonObject business = SparkWriter.obj(frame, "business");
            if (status != 0 || business == null || SparkWriter.obj(frame, "common") == null) {
                iatError(conn, 10160, "首帧须带 common 与 business");
                return;
            }
            i.vadBos = SparkWriter.num(business, "vad_bos", 5000);
            i.vadEos = SparkWriter.num(business, "vad_eos", 2000);
            i.listener = new SpeechListener(0, new SpeechListener.Sink() {
                @Override
                public void partial(SpeechListener.Utterance u) {
                }

                @Override
                public void complete(SpeechListener.Utterance u) {
                    i.heard.add(u);
                }
            });
        }
        String audio = SparkWriter.str(data, "audio");
        if (audio != null) {
            byte[] pcm;
            try {
                pcm = Base64.getDecoder().decode(audio);
            } catch (IllegalArgumentException e) {
                iatError(conn, 10160, "音频不是 base64");
                return;
            }
            i.listener.feed(pcm, 0, pcm.length);
        }
        boolean last = status == 2;
        if (last) {
            i.listener.finish();
        }
        for (SpeechListener.Utterance u : i.heard) {
            iatResult(conn, i, u, 1);
        }
        i.heard.clear();
        long now = i.listener.heardMs();
        // The end of speech (vad_eos after the last words, or vad_bos with no words at all) ends
        // the session as the last frame would.
        long voice = i.listener.lastVoiceMs();
        boolean silent = voice < 0 ? now >= i.vadBos : now - voice >= i.vadEos;
        if (last || silent) {
            i.ended = true;
            iatResult(conn, i, null, 2);
            conn.close(1000, "end");
        }
    }

    private static void iatResult(WebSocket conn, IatSession i, SpeechListener.Utterance u, int status) {
        JsonArray ws = new JsonArray();
        if (u != null) {
            JsonObject cw = new JsonObject();
            cw.addProperty("sc", 0);
            cw.addProperty("w", u.text());
            JsonArray cws = new JsonArray();
            cws.add(cw);
            JsonObject w = new JsonObject();
            w.addProperty("bg", u.startMs / 10);
            w.add("cw", cws);
            ws.add(w);
        }
        JsonObject result = new JsonObject();
        result.addProperty("sn", ++i.sn);
        result.addProperty("ls", status == 2);
        result.addProperty("bg", u == null ? 0 : u.startMs / 10);
        result.addProperty("ed", u == null ? 0 : u.endMs / 10);
        result.add("ws", ws);
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        data.add("result", result);
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "success");
        o.addProperty("sid", i.sid);
        o.add("data", data);
        if (conn.isOpen()) {
            conn.send(StubServer.GSON.toJson(o));
        }
    }

    private static void iatError(WebSocket conn, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (conn.isOpen()) {
            conn.send(StubServer.GSON.toJson(o));
            conn.close(1000, message);
        }
    }
}
