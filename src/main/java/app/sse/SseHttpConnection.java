/*
 * Runs streaming POST requests and feeds their server-sent events to an SseEventListener. send
 * builds the request with the access token in its params and subscribes, on the RxJava io
 * scheduler, to an Observable that reads the response line by line; plain payloads become success
 * BaseDto items, while error or coded payloads end the stream. The subscriber maps start, items,
 * errors and completion onto the listener's onOpen, onEvent, onFailure and onClosed. The single
 * instance holds the current listener, the subscription and a volatile cancelled flag that the
 * read loop polls, so cancel stops reading and, when asked, notifies the listener.
 */
package app.sse;

import com.iflytek.sparkdoc.core.constants.dto.req.TraditionUrlRequestDto;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.disposables.Disposable;

import app.repository.BaseRepository;
import app.exception.ApiException;
import app.log.Logger2;
import app.net.HttpClient;
import app.net.token.TokenRefreshInterceptor;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import app.session.UserManager;
import app.util.HttpRequestUtils;

import app.callback.ApiCallback;

import app.util.JsonUtils;
import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

import io.reactivex.schedulers.Schedulers;

public class SseHttpConnection {

    /**
     * Subscription of the running request, disposed by release.
     */
    public Disposable disposable;

    /**
     * Listener of the current request; release calls its onClosed when asked and then drops it, so
     * a second release does not notify again.
     */
    public SseEventListener listener;

    /**
     * Polled by the read loop and by onSuccess; set by cancel and cleared only in the next
     * request's onStart.
     */
    public volatile boolean cancelled = false;

    public static void logInfo(Object... texts) {
        Logger2.info("SSEHttpConnection", Arrays.toString(texts));
    }

    /**
     * Used when an item arrives after cancel, so the listener is still told the stream closed.
     */
    public final void releaseAndClose() {
        release(true);
    }

    public void cancel(boolean notify) {
        this.cancelled = true;
        release(notify);
    }

    /**
     * A null listener skips notification; the subscription is disposed and cleared only if it is
     * still live.
     */
    public final void release(boolean notify) {
        if (this.listener != null) {
            if (notify) {
                this.listener.onClosed(false);
            }
            this.listener = null;
        }
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
            this.disposable = null;
        }
    }

    public final void clearCancelled() {
        this.cancelled = false;
    }

    /**
     * An empty url or body sends nothing and leaves the current listener unchanged. Otherwise the
     * listener is stored for release, the request is described as a POST with header and param
     * maps, and execute starts it asynchronously.
     */
    public void send(final String url, final String body, final SseEventListener eventListener) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(body)) {
            return;
        }
        this.listener = eventListener;
        TraditionUrlRequestDto traditionUrlRequestDto = TraditionUrlRequestDto.create();
        traditionUrlRequestDto.setUrl(url);
        traditionUrlRequestDto.setMethod("POST");
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Connection-Timeout", "300000");
        headerMap.put("Read-Timeout", "60000");
        traditionUrlRequestDto.setHeaders(headerMap);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("param", HttpRequestUtils.getEncodedParams());
        paramsMap.put("Clientversion", HttpRequestUtils.getApiVersion());
        // The access token travels in params under Authorization; the token-refresh path in
        // performRequest overwrites this entry.
        paramsMap.put("Authorization", UserManager.getInstance().getAccessToken());
        traditionUrlRequestDto.setParams(paramsMap);
        traditionUrlRequestDto.setBody(body);
        execute(traditionUrlRequestDto, new ApiCallback<BaseDto<String>>() {
            // Set by onError so that onComplete skips onClosed once a failure has been reported.
            public boolean failed = false;

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                SseHttpConnection.this.disposable = d;
                this.failed = false;
            }

            @Override
            public boolean onError(ApiException error) {
                this.failed = true;
                if (eventListener != null) {
                    eventListener.onFailure(error);
                    return true;
                }
                return true;
            }

            @Override
            public void onSuccess(BaseDto<String> resp) {
                // Items that still arrive after cancel close the listener through releaseAndClose
                // instead of being delivered; unsuccessful items are dropped.
                if (SseHttpConnection.this.cancelled) {
                    SseHttpConnection.this.releaseAndClose();
                } else if (eventListener != null && resp.isSuccess()) {
                    eventListener.onEvent(resp.getData());
                }
            }

            @Override
            public void onComplete() {
                if (eventListener != null && !this.failed) {
                    eventListener.onClosed(true);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Clears a flag left by an earlier cancel, such as the one waitBeforeRetry makes
                // before each resend, so it no longer applies to this request; the listener then
                // gets url and body for later retries and onOpen.
                SseHttpConnection.this.clearCancelled();
                if (eventListener != null) {
                    eventListener.setBody(body);
                    eventListener.setUrl(url);
                    eventListener.onOpen();
                }
            }
        });
    }

    /**
     * The JVM creates INSTANCE once, when this holder class is first initialized through
     * getInstance.
     */
    public static class InstanceHolder {
        public static final SseHttpConnection INSTANCE = new SseHttpConnection();

        public static SseHttpConnection get() {
            return INSTANCE;
        }
    }

    public static SseHttpConnection getInstance() {
        return InstanceHolder.get();
    }

    public SseHttpConnection() {
    }

    /**
     * A null callback is replaced with ApiCallback.empty(). Subscribing runs performRequest on an
     * io-scheduler thread, so the call returns at once, and the observer from
     * BaseRepository.toObserver forwards events to the callback.
     */
    public final void execute(final TraditionUrlRequestDto requestDto, ApiCallback<BaseDto<String>> callback) {
        ApiCallback<BaseDto<String>> cb = callback;
        if (callback == null) {
            cb = ApiCallback.empty();
        }
        Observable.<BaseDto<String>>create(emitter -> performRequest(requestDto, emitter)).subscribeOn(Schedulers.io()).subscribe(BaseRepository.toObserver(cb));
    }

    /**
     * Emits success items for payload lines and ends with complete, or with an error for a non-2xx
     * status, an error field, a coded message or any thrown exception. Bodies are unwrapped by
     * Content-Encoding, gzip or deflate, before reading.
     */
    private void performRequest(final TraditionUrlRequestDto requestDto, final ObservableEmitter<BaseDto<String>> emitter) throws Exception {
        try {
            HttpURLConnection connection = HttpClient.openConnection(requestDto);

            int responseCode = connection.getResponseCode();
            InputStream inputStream = connection.getInputStream();
            String contentEncoding = connection.getHeaderField("Content-Encoding");
            if (contentEncoding != null) {
                if (contentEncoding.contains("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                } else if (contentEncoding.contains("deflate")) {
                    inputStream = new InflaterInputStream(inputStream);
                }
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                // Any status outside 200–299 is reported with the status message and the status
                // code as the ApiException code, and nothing is read.
                if (responseCode <= 199 || responseCode >= 300) {
                    String errorMessage = connection.getResponseMessage();
                    BaseRepository.emitError(emitter, new ApiException(errorMessage, responseCode));
                    return;
                }
                // Set when an error or a coded message ends the stream; the emitter is then not completed.
                boolean stoppedByError = false;
                String line;
                // cancelled is checked before each read, so cancel takes effect only after the
                // current blocking readLine returns.
                while (!cancelled && (line = reader.readLine()) != null) {
                    // Only the "data:" prefix is removed; a space after it stays in the payload,
                    // and lines with no field prefix are treated as payload as they are.
                    if (line.startsWith("data:")) {
                        line = line.substring("data:".length());
                    } else if (line.startsWith(":") || line.startsWith("event:") || line.startsWith("id:")
                            || line.startsWith("retry:")) {
                        // Comment and other event-stream field lines carry no payload.
                        continue;
                    }
                    // Blank lines, which separate events in the stream, are skipped.
                    if (!StringUtils.isNotEmpty(line)) {
                        continue;
                    }
                    logInfo("sendTraditionHttpConnection", "line:" + line);
                    // A non-null error field ends the stream with an ApiException carrying that
                    // text and code 1048585.
                    String error = JsonUtils.getString(line, "error");
                    if (error != null) {
                        ApiException ex = new ApiException(error, 1048585);
                        BaseRepository.emitError(emitter, ex);
                    } else {

                        // A line that is not a JSON object makes this constructor throw, and the
                        // outer catch ends the stream with that exception.
                        JSONObject jsonObj = new JSONObject(line);
                        if (jsonObj.has("code") && jsonObj.has("message")) {
                            int code = jsonObj.getInt("code");
                            String msg = jsonObj.getString("message");
                            // On an expired token a new token is fetched on this thread, written
                            // into the request params and the whole request re-executed; its
                            // items, errors and completion are forwarded into this emitter, and
                            // this loop then stops without completing, leaving completion to the
                            // nested request.
                            if (HttpRequestUtils.isTokenExpired(code)) {
                                BaseDto<DtoUserToken> refresh = TokenRefreshInterceptor.requestNewToken();
                                if (refresh.isSuccess()) {
                                    String accessToken = refresh.getData().accessToken;
                                    requestDto.getParams().put("Authorization", accessToken);
                                    execute(requestDto, new ApiCallback<BaseDto<String>>() {
                                        @Override
                                        public void onComplete() {
                                            super.onComplete();
                                            BaseRepository.emitComplete(emitter);
                                        }

                                        @Override
                                        public void onSuccess(BaseDto<String> response) {
                                            if (response.isSuccess()) {
                                                BaseRepository.emitNext(emitter, response);
                                            } else {
                                                BaseRepository.emitError(emitter, response.toApiException());
                                            }
                                        }

                                        @Override
                                        public boolean onError(ApiException error2) {
                                            BaseRepository.emitError(emitter, error2);
                                            return true;
                                        }
                                    });
                                } else {
                                    BaseRepository.emitError(emitter, refresh.toApiException());
                                }
                            } else {
                                BaseRepository.emitError(emitter, new ApiException(msg, code));
                            }
                        } else {
                            // A payload without code and message is passed on as a success item
                            // and reading continues.
                            BaseDto<String> resp = BaseDto.success(line);
                            BaseRepository.emitNext(emitter, resp);
                            continue;
                        }
                    }
                    // Every path reaching here emitted an error or handed off to a refreshed
                    // request, so reading stops and this emitter is not completed.
                    stoppedByError = true;
                    break;
                }
                // Reached at end of stream or after cancel stopped the loop; both complete the
                // emitter.
                if (!stoppedByError) {
                    BaseRepository.emitComplete(emitter);
                }
            }
        } catch (Exception e) {
            // Covers connection, decompression and JSON failures, including an exception thrown by
            // getInputStream.
            BaseRepository.emitError(emitter, e);
        }
    }
}
