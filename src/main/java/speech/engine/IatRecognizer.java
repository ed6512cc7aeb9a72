package speech.engine;

import aa.c_2;

import app.exception.RecordException;
import app.network.BaseDefaultObserver;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;

import base.BaseRepository;

import iat.IatWebSocketClientManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import nb.s_2;

import sa.n_2;

import ta.f0_2;
import ta.g0_2;
import ta.j_2;

import websocket.LogSocketListener;
import websocket.SocketListener;

public final class IatRecognizer {

    public static final Companion companion = new Companion();

    public static final class Companion {
    }

    public final List<byte[]> pendingBuffers = Collections.synchronizedList(new LinkedList<>());
    public final List<byte[]> sentBuffers = Collections.synchronizedList(new LinkedList<>());
    public final int chunkSize = 10;
    public IatWebSocketClientManager recognizer = new IatWebSocketClientManager();
    public c_2 client;
    public SocketListener callback;
    public FrameStatus status = FrameStatus.STATUS_FIRST_FRAME;
    public String accent = "mandarin";
    public String language = "zh_cn";

    public final void start(String iatUrl) {
        status = FrameStatus.STATUS_FIRST_FRAME;
        if (recognizer != null) recognizer.setListener(createEngineListener());

        iatUrl = toIatUrl(iatUrl == null ? "" : iatUrl);
        if (recognizer != null) recognizer.connect(iatUrl);
    }

    public final void startWith(String url) {
        start(url);
    }

    public final void appendAudio(byte[] buffer) {
        pendingBuffers.add(buffer);
    }

    public final void finishStream() {
        disposeSubscription();
        if (!isActive()) return;
        if (status == FrameStatus.STATUS_CONTINUE_FRAME) status = FrameStatus.STATUS_LAST_FRAME;
        if (status == FrameStatus.STATUS_LAST_FRAME) {
            flushRemaining();
        } else {
            flushRemaining();
            status = FrameStatus.STATUS_LAST_FRAME;
            flushRemaining();
        }
    }

    public final void stop(boolean clear) {
        disposeSubscription();
        if (clear) clearBuffers();
        if (recognizer != null) recognizer.close();
    }

    public final void release() {
        disposeSubscription();
        clearBuffers();
        if (recognizer != null) recognizer.release();
        recognizer = null;
    }

    public final void setCallback(SocketListener callback) {
        this.callback = callback;
    }

    public final void disposeSubscription() {
        BaseRepository.dispose(client);
    }

    public final void clearBuffers() {
        pendingBuffers.clear();
        sentBuffers.clear();
        status = FrameStatus.STATUS_FIRST_FRAME;
    }

    public final byte[] concatBytes(List<byte[]> chunks) {
        int length = 0;
        for (byte[] b : chunks) length += b.length;
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] b : chunks) {
            j_2.e(b, result, offset, 0, 0, 12, null);
            offset += b.length;
        }
        return result;
    }

    public final Map<String, Object> buildParams(Map<String, ? extends Object> data) {
        Map<String, Object> common = f0_2.e(n_2.a("app_id", "YOUR_APP_ID"));
        Map<String, Object> business = g0_2.i(
                n_2.a("language", language),
                n_2.a("accent", accent),
                n_2.a("domain", "iat"),
                n_2.a("vinfo", 1),
                n_2.a("vad_eos", 2000)
        );
        return g0_2.j(
                n_2.a("common", common),
                n_2.a("business", business),
                n_2.a("data", data)
        );
    }

    public final void runOnMain(Runnable r) {
        CommonUtils.runAsync(r);
    }

    public final boolean isActive() {
        return recognizer != null && recognizer.isOpen();
    }

    public final void startFlushTimer() {
        x9.i_2.D(80, TimeUnit.MILLISECONDS)
                .a(
                        new BaseDefaultObserver<Long>() {
                            private int remaining = chunkSize;

                            @Override
                            public void onSubscribe(c_2 d) {
                                super.onSubscribe(d);
                                IatRecognizer.this.client = d;
                            }

                            @Override
                            public void onNext(Long t) {
                                while (remaining > 0) {
                                    if (!pendingBuffers.isEmpty()) {
                                        byte[] frame = pendingBuffers.remove(0);
                                        sentBuffers.add(frame);
                                    }
                                    remaining--;
                                    if (pendingBuffers.isEmpty()) break;
                                }
                                sendFrame(concatBytes(sentBuffers));
                                sentBuffers.clear();
                                remaining = chunkSize;
                            }
                        }
                );
    }

    public final boolean sendFrame(byte[] buffer) {
        Map<String, Object> data = g0_2.i(
                n_2.a("status", status.getValue()),
                n_2.a("format", "audio/L16;rate=16000"),
                n_2.a("encoding", "raw"),
                n_2.a("audio", CommonUtils.base64Encode(buffer))
        );
        Map<String, Object> message = new LinkedHashMap<>();
        switch (status) {
            case STATUS_FIRST_FRAME:
                message = buildParams(data);
                status = FrameStatus.STATUS_CONTINUE_FRAME;
                break;
            case STATUS_CONTINUE_FRAME:
            case STATUS_LAST_FRAME:
                message.put("data", data);
                break;
        }
        String json = HttpRequestUtils.toJson(message);
        return recognizer != null && recognizer.send(json);
    }

    public final void flushRemaining() {
        if (pendingBuffers.isEmpty() && sentBuffers.isEmpty()) {
            sendFrame(new byte[0]);
            return;
        }
        if (!pendingBuffers.isEmpty()) sendFrame(concatBytes(pendingBuffers));
        if (!sentBuffers.isEmpty()) sendFrame(concatBytes(sentBuffers));
        clearBuffers();
    }

    public final SocketListener createEngineListener() {
        return new LogSocketListener("IatEngineManager") {

            @Override
            public void onMessage(String result) {
                runOnMain(() -> {
                    if (callback != null) callback.onMessage(result);
                });
            }

            @Override
            public void onError(RecordException error, Exception exception) {
                runOnMain(() -> {
                    if (callback != null) callback.onError(error, exception);
                });
            }

            @Override
            public void onStart() {
                runOnMain(() -> {
                    if (callback != null) callback.onStart();
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                runOnMain(() -> {
                    if (callback != null) callback.onClose(code, reason, remote);
                });
            }

            @Override
            public void onOpen() {
                startFlushTimer();
                runOnMain(() -> {
                    if (callback != null) callback.onOpen();
                });
            }

            @Override
            public void onEnd() {
                runOnMain(() -> {
                    if (callback != null) callback.onEnd();
                });
            }
        };
    }

    public final String toIatUrl(String base) {
        String finalBase = base;
        if ((accent != "mandarin" || language == "zh_cn" || language == "en_us") && (language != "zh_cn" || accent == "mandarin")) {
            return finalBase;
        }

        String updated = s_2.s(finalBase, "iat-api.xfyun.cn/v2/iat", "iat-niche-api.xfyun.cn/v2/iat", false, 4, null);
        return updated;
    }
}
