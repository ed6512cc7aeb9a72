/*
 * Streams recorded audio to a speech-recognition web socket as JSON frames. appendAudio queues
 * buffers in pendingBuffers. Once the socket reports onConnected, an 80 ms timer moves up to
 * chunkSize buffers into sentBuffers, joins them and sends them as one frame. The first frame
 * carries the common and business parameters and moves status to continue. finishStream stops the
 * timer and sends what is left as the last frame. Socket events reach the SocketListener set with
 * setCallback through CommonUtils.runAsync. After release the socket manager is null, so start,
 * sending and isActive do nothing or return false.
 */
package speech.engine;

import io.reactivex.disposables.Disposable;

import app.exception.RecordException;
import app.network.BaseDefaultObserver;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;

import app.repository.BaseRepository;

import iat.IatWebSocketClientManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;

import websocket.LogSocketListener;
import websocket.SocketListener;

public final class IatRecognizer {

    public static final Companion companion = new Companion();

    public static final class Companion {
    }

    /**
     * The lists are synchronized because appendAudio, the RxJava interval timer (which emits on a
     * computation thread) and finishStream can reach them from different threads.
     */
    public final List<byte[]> pendingBuffers = Collections.synchronizedList(new LinkedList<>());
    /**
     * Holds the buffers joined into a single timer frame; it is cleared after each send.
     */
    public final List<byte[]> sentBuffers = Collections.synchronizedList(new LinkedList<>());
    /**
     * The largest number of queued buffers joined into one timer frame.
     */
    public final int chunkSize = 10;
    public IatWebSocketClientManager recognizer = new IatWebSocketClientManager();
    /**
     * Set in the timer's onSubscribe, so disposeSubscription can stop the timer.
     */
    public Disposable flushTimer;
    public SocketListener callback;
    /**
     * Moves from first to continue after the first sendFrame, and to last in finishStream; start
     * and clearBuffers reset it to first.
     */
    public FrameStatus status = FrameStatus.STATUS_FIRST_FRAME;
    public String accent = "mandarin";
    public String language = "zh_cn";

    /**
     * Status is reset and a new listener is installed before connecting, so the next frame carries
     * the parameters and onConnected starts the timer.
     */
    public final void start(String iatUrl) {
        status = FrameStatus.STATUS_FIRST_FRAME;
        if (recognizer != null) recognizer.setListener(createEngineListener());

        iatUrl = toIatUrl(iatUrl == null ? "" : iatUrl);
        if (recognizer != null) recognizer.connect(iatUrl);
    }

    public final void startWith(String url) {
        start(url);
    }

    /**
     * Only queues the buffer; nothing is sent until the timer runs after onConnected.
     */
    public final void appendAudio(byte[] buffer) {
        pendingBuffers.add(buffer);
    }

    public final void finishStream() {
        // The timer is stopped first so it cannot send alongside the final flush. If the socket is
        // not open, the queued buffers are kept.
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

    /**
     * Keeps the socket manager, so start can connect again afterwards.
     */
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
        BaseRepository.dispose(flushTimer);
    }

    /**
     * Resetting status makes the next frame carry the parameters again.
     */
    public final void clearBuffers() {
        pendingBuffers.clear();
        sentBuffers.clear();
        status = FrameStatus.STATUS_FIRST_FRAME;
    }

    /**
     * Takes two passes: one to size the result and one to copy. Example: chunks of 3 and 5 bytes
     * give an 8-byte array with the second chunk at offset 3. An empty list gives a zero-length
     * array.
     */
    public final byte[] concatBytes(List<byte[]> chunks) {
        int length = 0;
        for (byte[] b : chunks) length += b.length;
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] b : chunks) {
            ArraysKt.copyInto(b, result, offset, 0, b.length);
            offset += b.length;
        }
        return result;
    }

    /**
     * The business block reads language and accent from the fields when it is called.
     */
    public final Map<String, Object> buildParams(Map<String, ? extends Object> data) {
        Map<String, Object> common = MapsKt.mapOf(TuplesKt.to("app_id", "YOUR_APP_ID"));
        Map<String, Object> business = MapsKt.mutableMapOf(
                TuplesKt.to("language", language),
                TuplesKt.to("accent", accent),
                TuplesKt.to("domain", "iat"),
                TuplesKt.to("vinfo", 1),
                TuplesKt.to("vad_eos", 2000)
        );
        return MapsKt.mapOf(
                TuplesKt.to("common", common),
                TuplesKt.to("business", business),
                TuplesKt.to("data", data)
        );
    }

    public final void runOnMain(Runnable r) {
        CommonUtils.runAsync(r);
    }

    public final boolean isActive() {
        return recognizer != null && recognizer.isOpen();
    }

    /**
     * On each value handed to onSuccess, the loop moves at most chunkSize buffers and stops early
     * when the queue runs dry. Example: with 3 queued, it moves 3, counts remaining down from 10
     * to 7, breaks and sends them as one frame. With none queued it still sends a frame with
     * zero-length audio.
     */
    public final void startFlushTimer() {
        io.reactivex.Observable.interval(80, TimeUnit.MILLISECONDS)
                .subscribe(
                        new BaseDefaultObserver<Long>() {
                            private int remaining = chunkSize;

                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                                IatRecognizer.this.flushTimer = d;
                            }

                            @Override
                            public void onSuccess(Long t) {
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

    /**
     * The data block carries the current status, 16 kHz L16 raw format and Base64 audio. Only the
     * first frame is wrapped by buildParams; later frames are just {"data": ...}. Returns false
     * when the manager is null or the send fails.
     */
    public final boolean sendFrame(byte[] buffer) {
        Map<String, Object> data = MapsKt.mutableMapOf(
                TuplesKt.to("status", status.getValue()),
                TuplesKt.to("format", "audio/L16;rate=16000"),
                TuplesKt.to("encoding", "raw"),
                TuplesKt.to("audio", CommonUtils.base64Encode(buffer))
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
        // With nothing buffered, an empty-audio frame still carries the current status, such as
        // last. Only the non-empty path runs clearBuffers, which resets status to first.
        if (pendingBuffers.isEmpty() && sentBuffers.isEmpty()) {
            sendFrame(new byte[0]);
            return;
        }
        if (!pendingBuffers.isEmpty()) sendFrame(concatBytes(pendingBuffers));
        if (!sentBuffers.isEmpty()) sendFrame(concatBytes(sentBuffers));
        clearBuffers();
    }

    /**
     * onConnected starts the timer directly and then posts the event. Each posted task reads
     * callback when it runs, so it reaches whatever callback is set at that moment.
     */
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
            public void onConnect() {
                runOnMain(() -> {
                    if (callback != null) callback.onConnect();
                });
            }

            @Override
            public void onClosed(int code, String reason, boolean remote) {
                runOnMain(() -> {
                    if (callback != null) callback.onClosed(code, reason, remote);
                });
            }

            @Override
            public void onConnected() {
                startFlushTimer();
                runOnMain(() -> {
                    if (callback != null) callback.onConnected();
                });
            }

            @Override
            public void onActiveClose() {
                runOnMain(() -> {
                    if (callback != null) callback.onActiveClose();
                });
            }
        };
    }

    /**
     * The fields are compared by reference against the literals. The URL is returned unchanged for
     * the defaults, mandarin and zh_cn. The niche host replaces the standard one (case-sensitive,
     * every occurrence) for zh_cn with another accent, or for the mandarin accent with a language
     * other than zh_cn or en_us.
     */
    public final String toIatUrl(String base) {
        String finalBase = base;
        if ((accent != "mandarin" || language == "zh_cn" || language == "en_us") && (language != "zh_cn" || accent == "mandarin")) {
            return finalBase;
        }

        String updated = StringsKt.replace(finalBase, "iat-api.xfyun.cn/v2/iat", "iat-niche-api.xfyun.cn/v2/iat", false);
        return updated;
    }
}
