/*
 * Consumes streamed chat responses delivered by the shared SseHttpConnection and turns them into
 * caller callbacks. The connection drives it through onOpen, then onEvent for each payload line,
 * then onClosed or onFailure. onEvent merges each line into the current SseResponseResultDto,
 * watches audit function calls to cut the stream short, and paces text out line by line to the
 * content callback. Failures that arrive before any output are retried up to three times, with
 * growing waits, by resending the stored url and body. The result, counters and cancel flags are
 * per-request state cleared by reset, while the connection is one instance shared by every
 * listener.
 */
package app.sse;

import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.sparkdoc.core.constants.dto.resp.SseResponseResultDto;
import com.iflytek.sparkdoc.core.constants.pojo.SseCallMidElementInfo;

import app.exception.ApiException;
import app.exception.ExceptionMapper;
import app.log.Logger2;
import app.util.CommonUtils;

import app.util.JsonUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SseEventListener {
    public OtherTextCallback otherTextCallback;
    /**
     * Static, so every listener sends on and cancels the same connection; cancelling from one
     * listener stops whatever stream that connection is currently serving.
     */
    public static final SseHttpConnection connection = SseHttpConnection.getInstance();
    /**
     * Error codes that onFailure passes straight to the failure callback without retrying.
     */
    public static final Integer[] noRetryCodes = {41011, 400070};
    /**
     * Stored through setBody from the connection's onStart, so retrySseCall can resend the same
     * request.
     */
    public String body;
    public CompleteCallback completeCallback;
    public ContentCallback contentCallback;
    public Runnable closeAction;
    public boolean finished;
    public boolean flagged;
    public FailureCallback failureCallback;
    public OpenCallback openCallback;
    public String url;
    /**
     * Counts resends of the current request; reset(false) keeps it, so it survives the per-attempt
     * reset in onOpen, and only reset(true) or a reopen after abort sets it back to zero.
     */
    public int retryCount = 0;
    /**
     * Running total of asterisk runs seen in content alongside non-blocking output audits; once
     * above 20 onEvent cancels the stream as blocked.
     */
    public int sensitiveCount = 0;
    public int blockCount = 0;
    /**
     * Set by an audit_input function call; onEvent then cancels the stream with blockStop.
     */
    public volatile boolean inputBlocked = false;
    /**
     * Set by cancelStream and cancelSilently; once set, onEvent and onFailure ignore further input
     * until reset clears it.
     */
    public volatile boolean cancelled = false;
    /**
     * Set only by abort and not cleared by reset, so it stays set until onOpen runs for the next
     * attempt and blocks retries meanwhile.
     */
    public volatile boolean aborted = false;
    public volatile boolean running = true;
    /**
     * Handed to the complete callback to say the stream ended through an audit block; set by
     * cancelStream(true) or by a block suggestion in checkOutputAudit.
     */
    public volatile boolean blockStop = false;
    /**
     * Accumulated response for the current request; null until the first reset, which the normal
     * path of onOpen performs.
     */
    public SseResponseResultDto result = null;
    public boolean active;

    public interface ContentCallback {
        void onContent(String text);
    }

    public interface FailureCallback {
        void onFailure(SseResponseResultDto sseResponseResultDto, ApiException apiException);
    }

    public interface OpenCallback {
        void onOpen();
    }

    public interface CompleteCallback {
        void onComplete(SseResponseResultDto sseResponseResultDto, boolean blockStop, boolean showWording, boolean aborted);
    }

    public interface OtherTextCallback {
        void onOtherText(String text);
    }


    /**
     * Marks the listener aborted before cancelling, so the complete callback reached through the
     * connection's release sees aborted=true and later failures are not retried.
     */
    public void abort() {
        this.aborted = true;
        cancelStream(false);
    }

    /**
     * Stops the connection without asking it to call onClosed, so no complete callback fires;
     * blockStop is cleared after the cancel.
     */
    public void cancelSilently() {
        this.cancelled = true;
        connection.cancel(false);
        this.blockStop = false;
    }

    /**
     * blockStop is set before the cancel because cancel(true) calls onClosed on the connection's
     * listener synchronously, and onClosed hands blockStop to the complete callback before reset
     * clears it.
     */
    public final void cancelStream(boolean stopByBlock) {
        this.cancelled = true;
        this.blockStop = stopByBlock;
        connection.cancel(true);
    }

    /**
     * Reads detail.category_list from audit arguments and gathers the word_list strings of every
     * category into a list for the debug log; any exception is printed and swallowed so audit
     * handling never interrupts the stream.
     */
    public final void collectViolations(String arguments) {
        try {
            String detail = JsonUtils.getString(arguments, "detail");
            String categoryList = JsonUtils.getString(detail, "category_list");
            List<String> violations = new ArrayList<>();
            if (StringUtils.isNotEmpty(categoryList)) {
                JsonElement jsonElement = new JsonParser().parse(categoryList);
                JsonArray jsonArray = JsonUtils.toJsonArray(jsonElement);
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        JsonArray wordList = jsonObject.get("word_list").getAsJsonArray();
                        if (wordList != null) {
                            for (int j = 0; j < wordList.size(); j++) {
                                violations.add(wordList.get(j).getAsString());
                            }
                        }
                    }
                }
            }
            List<String> collectImages = new ArrayList<>();
            JsonUtils.getString(this.body, "extraParams");
            try {
                Object[] messageArr = {"collectViolate violate ", violations.toString()};
                logDebug(messageArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Counts runs of consecutive asterisks (ASCII or full-width) in the text.
    public final int countStars(String text) {
        if (StringUtils.isEmpty(text)) {
            return 0;
        }
        int count = 0;
        boolean prevStar = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // 42 is '*' and 65290 is the full-width asterisk; a run mixing both counts once, so
            // "a**b＊" gives 2.
            if (42 == c || 65290 == c) {
                if (!prevStar) {
                    count++;
                    prevStar = true;
                }
            } else if (prevStar) {
                prevStar = false;
            }
        }
        return count;
    }

    /**
     * Returns true when a resend was started, false when there is no network or the request was
     * aborted, and throws once three resends have failed. The wait before attempt n is n*2000 ms,
     * so 2 s, 4 s and 6 s; the thrown ApiException is caught by onFailure, which reports it and
     * resets.
     */
    public boolean retrySseCall(Throwable error) {
        Object[] messageArr = {"retrySseCall", error.getMessage()};
        logDebug(messageArr);
        if (!CommonUtils.checkNetwork()) {
            return false;
        }
        if (this.aborted) {
            return false;
        }
        if (this.retryCount < 3) {
            this.retryCount++;
            waitBeforeRetry(this.retryCount);
            // Resends through the shared connection; its onStart calls onOpen, which resets
            // per-attempt state but keeps retryCount.
            connection.send(this.url, this.body, this);
            return true;
        }
        // reset(true) clears retryCount so the next request starts with three fresh retries.
        reset(true);
        logDebug("retrySseCall: ", error.getMessage());
        throw new ApiException(error.getMessage(), 1048582);
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Called by the connection when the stream completes normally (showWording true) or when it is
     * released on cancel (showWording false). The result goes to the complete callback, then the
     * close action runs, then reset(false) swaps in a fresh result; the object already handed to
     * the callback is not cleared.
     */
    public void onClosed(boolean showWording) {
        logInfo("onClosed", Thread.currentThread().getName());
        if (this.completeCallback != null) {
            Object[] messageArr = {"response result", "mIsBlockStop:" + this.blockStop, this.result.toString()};
            logDebug(messageArr);
            this.completeCallback.onComplete(this.result, this.blockStop, showWording, this.aborted);
        }
        if (this.closeAction != null) {
            this.closeAction.run();
        }
        reset(false);
    }

    /**
     * Handles one payload line. The input audit is checked first so blocked input cancels before
     * anything is recorded, then the output audit, then metadata is merged, and only then is text
     * appended and streamed. Lines with non-null content add to text; lines without it go
     * unchanged to otherText and the other-text callback.
     */
    public void onEvent(String data) {
        Object[] messageArr = {"onEvent", Thread.currentThread().getName(), data};
        logInfo(messageArr);
        if (this.cancelled) {
            return;
        }
        if (!this.aborted) {
            if (StringUtils.isEmpty(data)) {
                return;
            }
            try {
                String content = JsonUtils.getString(data, "content");
                String functionCall = JsonUtils.getString(data, "function_call");
                handleFunctionCall(functionCall);
                if (this.inputBlocked) {
                    cancelStream(true);
                    return;
                }
                checkOutputAudit(functionCall, content);
                // sensitiveCount accumulates over the whole stream, so 21 asterisk runs spread
                // over several lines also trigger the cut.
                if (this.sensitiveCount > 20) {
                    logDebug(new Object[]{"output block", functionCall});
                    cancelStream(true);
                    return;
                }
                fillResult(data, functionCall);
                if (content != null) {
                    String streamText = content;
                    // Leading newlines are dropped only while no text has accumulated, so "\n\nHi"
                    // as the first content becomes "Hi"; later newlines are kept.
                    if (StringUtils.isEmpty(this.result.text)) {
                        streamText = content.replaceAll("^\\n+", "");
                    }
                    SseResponseResultDto sseResponseResultDto = this.result;
                    sseResponseResultDto.text = sseResponseResultDto.text + streamText;
                    streamContent(streamText, functionCall);
                } else {
                    SseResponseResultDto sseResponseResultDto2 = this.result;
                    sseResponseResultDto2.otherText = sseResponseResultDto2.otherText + data;
                    if (this.otherTextCallback != null) {
                        this.otherTextCallback.onOtherText(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A retry is considered only when nothing has been received yet (both text and otherText
     * empty) and the code is not in noRetryCodes; once partial output exists the error is reported
     * as it came.
     */
    public void onFailure(ApiException error) {
        Object[] messageArr = {"onFailure", Thread.currentThread().getName(), error.getMessage()};
        logInfo(messageArr);
        try {
            if (this.cancelled) {
                return;
            }
            if (!this.aborted) {
                if (StringUtils.isEmpty(this.result.otherText) && StringUtils.isEmpty(this.result.text)) {
                    if (CommonUtils.contains(noRetryCodes, error.getCode())) {
                        notifyFailure(error);
                        return;
                    } else if (retrySseCall(error)) {
                        return;
                    } else {
                        // retrySseCall returned false (no network or aborted), so the error is
                        // mapped by ExceptionMapper before reporting.
                        notifyFailure(ExceptionMapper.toApiException(error));
                        return;
                    }
                }
                notifyFailure(error);
            }
        } catch (Exception e) {
            // Reached, for instance, when retrySseCall throws after its third resend; the mapped
            // error is reported and reset(false) clears the per-attempt state.
            notifyFailure(ExceptionMapper.toApiException(e));
            reset(false);
        }
    }

    /**
     * Called from the connection's onStart. If the listener was aborted during a retry, this
     * attempt is aborted too and the retry state cleared instead of starting a fresh result;
     * otherwise aborted is cleared, the open callback runs and reset(false) starts an empty result
     * while keeping retryCount.
     */
    public void onOpen() {
        Object[] messageArr = {"onOpen", Thread.currentThread().getName()};
        logInfo(messageArr);
        if (this.aborted && this.retryCount > 0) {
            abort();
            this.retryCount = 0;
            this.aborted = false;
            return;
        }
        this.aborted = false;
        if (this.openCallback != null) {
            this.openCallback.onOpen();
        }
        reset(false);
    }

    /**
     * Only an audit_input call has an effect here: it sets inputBlocked, which onEvent checks
     * right after this returns. Parse errors are swallowed so a malformed function_call does not
     * stop the stream.
     */
    public final void handleFunctionCall(String functionCall) {
        try {
            if (StringUtils.isEmpty(functionCall)) {
                return;
            }
            String name = JsonUtils.getString(functionCall, "name");
            String arguments = JsonUtils.getString(functionCall, "arguments");
            if ("audit_input".equals(name)) {
                this.inputBlocked = true;
                collectViolations(arguments);
            }
        } catch (Exception e) {
        }
    }

    public static void logDebug(Object... texts) {
        Logger2.debug("SSEEventListener", Arrays.toString(texts));
    }

    public static void logInfo(Object... texts) {
        Logger2.info("SSEEventListener", Arrays.toString(texts));
    }

    /**
     * Handles audit_output calls: a block suggestion counts a block and sets blockStop without
     * cancelling; any other suggestion adds the asterisk runs in this line's content to
     * sensitiveCount, e.g. content "a**b*" adds 2.
     */
    public final void checkOutputAudit(String functionCall, String content) {
        if (StringUtils.isEmpty(functionCall)) {
            return;
        }
        String name = JsonUtils.getString(functionCall, "name");
        String arguments = JsonUtils.getString(functionCall, "arguments");
        if ("audit_output".equals(name)) {
            if ("block".equals(JsonUtils.getString(arguments, "suggest"))) {
                this.blockCount++;
                if (!this.blockStop) {
                    this.blockStop = true;
                }
            } else {
                int starCount = countStars(content);
                this.sensitiveCount += starCount;
            }
            collectViolations(arguments);
        }
    }

    /**
     * Merges metadata from one line into result: function calls are appended in arrival order,
     * while chatId, sid, model and messages overwrite earlier values only when non-empty, so a
     * later line lacking them keeps the earlier ones.
     */
    public final void fillResult(String data, String functionCall) {
        if (StringUtils.isNotEmpty(functionCall)) {
            this.result.functionCalls.add(functionCall);
        }
        String chatId = JsonUtils.getString(data, "chatId");
        if (StringUtils.isNotEmpty(chatId)) {
            this.result.chatId = chatId;
        }
        String sid = JsonUtils.getString(data, "sid");
        if (StringUtils.isNotEmpty(sid)) {
            this.result.sid = sid;
        }
        String model = JsonUtils.getString(data, "model");
        if (StringUtils.isNotEmpty(model)) {
            this.result.model = model;
        }
        String messages = JsonUtils.getString(data, "messages");
        if (StringUtils.isNotEmpty(messages)) {
            this.result.messages = messages;
            List<String> arr = JsonUtils.parseArray(messages, String.class);
            if (arr != null) {
                // result.input becomes the content field of the first element of the messages
                // array.
                String msg0 = arr.get(0);
                if (StringUtils.isNotEmpty(msg0)) {
                    this.result.input = JsonUtils.getString(msg0, "content");
                }
            }
        }
    }

    public final void notifyFailure(ApiException error) {
        if (this.failureCallback != null) {
            this.failureCallback.onFailure(this.result, error);
        }
    }

    /**
     * Clears per-request state; aborted, url, body and callbacks are kept, and retryCount is kept
     * unless resetRetry is true.
     */
    public final void reset(boolean resetRetry) {
        if (resetRetry) {
            this.retryCount = 0;
        }
        this.finished = false;
        this.inputBlocked = false;
        this.sensitiveCount = 0;
        this.blockCount = 0;
        this.cancelled = false;
        this.blockStop = false;
        this.result = new SseResponseResultDto();
    }

    public void setBody(String body) {
        if (StringUtils.isNotEmpty(body) && body.equals(this.body)) {
            return;
        }
        this.body = body;
    }

    public void setCloseAction(Runnable onClosed) {
        this.closeAction = onClosed;
    }

    public void setEnabled(boolean enable) {
        this.active = enable;
    }

    public void setOtherTextCallback(OtherTextCallback callback) {
        this.otherTextCallback = callback;
    }

    public void setFailureCallback(FailureCallback callback) {
        this.failureCallback = callback;
    }

    public void setCompleteCallback(CompleteCallback callback) {
        this.completeCallback = callback;
    }

    public void setOpenCallback(OpenCallback callback) {
        this.openCallback = callback;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setContentCallback(ContentCallback contentCallback) {
        this.contentCallback = contentCallback;
    }

    public void setUrl(String url) {
        if (StringUtils.isNotEmpty(url) && url.equals(this.url)) {
            return;
        }
        this.url = url;
    }


    /**
     * Paces text to the content callback with 100 ms pauses, blocking the calling thread. Runs of
     * newlines collapse to one; each non-final line sends its trimmed text, waits, then a newline,
     * and the final piece goes without a newline. E.g. "a\n\nb\n" gives pieces a, b and an empty
     * last piece, so callbacks a, "\n", b, "\n" and 500 ms of sleeping.
     */
    public final void streamContent(String content, String functionCall) {
        SseCallMidElementInfo info = new SseCallMidElementInfo();
        info.functionCall = functionCall;
        if (content.isEmpty() && this.retryCount != 3) {
            info.reset = true;
        }
        String safeText = content.replaceAll("\\n{2,}", "\n");
        // The -1 limit keeps a trailing empty piece, so text ending in a newline still emits that
        // newline through the non-final branch.
        String[] lines = safeText.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (i != lines.length - 1) {
                if (this.contentCallback != null) {
                    if (StringUtils.isNotEmpty(line)) {
                        this.contentCallback.onContent(line);
                        SystemClock.sleep(100L);
                        this.contentCallback.onContent("\n");
                    } else {
                        this.contentCallback.onContent("\n");
                    }
                }
            } else if (StringUtils.isNotEmpty(line) && this.contentCallback != null) {
                this.contentCallback.onContent(line);
            }
            // Sleeps after every piece even when no content callback is set.
            SystemClock.sleep(100L);
        }
    }

    /**
     * Cancels the shared connection without notifying, which stops a read loop still running, then
     * sleeps retryCount*2000 ms on the current thread; an interrupt ends the wait early and is
     * only printed.
     */
    public static void waitBeforeRetry(int retryCount) {
        try {
            connection.cancel(false);
            Thread.sleep(retryCount * 2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
