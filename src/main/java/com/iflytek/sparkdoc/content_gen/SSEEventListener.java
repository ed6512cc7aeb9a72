/*
 * Handles one server-sent-event generation stream by turning the calls to its onOpen, onEvent,
 * onClosed and onFailure methods into callbacks on the registered interfaces. Each event body is
 * read as JSON for content and function_call. Audit function calls can end the stream early. Other
 * content is appended to mResult and forwarded as mid results, either as raw outline text or as
 * element items split by ContentMidProcess. On close, element mode reworks paragraph types before
 * mResult is delivered. Failures repost the stored url and body up to three times, with growing
 * delays.
 */
package com.iflytek.sparkdoc.content_gen;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import app.util.JsonUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.core.constants.pojo.SseCallMidElementResult;
import com.iflytek.sparkdoc.core.constants.pojo.SseCallMidElementResult.MidTextAndParam;
import com.iflytek.sparkdoc.core.constants.pojo.SseCallMidOutlineResult;
import com.iflytek.sparkdoc.core.constants.pojo.SseResponseResult;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class SSEEventListener {
    public String TAG() {
        return "SSEEventListener【" + getClass().getSimpleName() + "】";
    }

    public void logDebug(String... parts) {
        LogUtil.d(this.TAG(), Arrays.toString(parts));
    }

    public static final String EVENT_STREAM_CONTENT_TYPE = "text/event-stream";
    /**
     * Number of retries allowed after the first failure; with the delay rule in waitBeforeRetry
     * this gives waits of 2, 4 and 6 seconds.
     */
    public static final int SSE_RETRY_COUNT = 3;
    /**
     * Counts retries made; reset() leaves it untouched, so it keeps growing across streams handled
     * by the same listener.
     */
    public int mRetry = 0;

    /**
     * Kept so retrySseCall can repost the same request; setUrl and setBody fill them.
     */
    private String url;
    private String body;

    /**
     * Audit score from audit_output function calls; once above 10 the stream is stopped as
     * blocked.
     */
    private int blockCount = 0;
    /**
     * When true, onClosed replaces long DocumentDate text in the last three paragraphs with
     * Utils.getPatternMdhm output.
     */
    private boolean replaceTimeBo = true;
    /**
     * Chooses outline mode, where raw content is forwarded, or element mode, where content is
     * split by ContentMidProcess and post-processed on close.
     */
    private boolean outlineBo;
    /**
     * Set when an audit_input function call arrives; makes onEvent stop the stream.
     */
    private boolean inputBo = false;
    /**
     * Volatile, so a stopSSE from another thread is seen by the event thread; reset() clears it
     * again at open and close.
     */
    public volatile boolean mIsCancel = false;

    public static final String KEY_CONTENT = "content";
    public static final String KEY_FUNCTION_CALL = "function_call";

    public static final String KEY_CHATID = "chatId";
    public static final String KEY_SID = "sid";
    public static final String KEY_MODEL = "model";
    public static final String KEY_MESSAGES = "messages";

    /**
     * Shared singleton that accumulates paragraphs across events; reset() clears it at each open
     * and close.
     */
    private final ContentMidProcess contentMidProcess = ContentMidProcess.getContentProcessInstance();

    /**
     * Null until onOpen's reset() creates it; onEvent appends to it and onClosed delivers it.
     */
    public SseResponseResult mResult = null;

    private SSEResponseResultInterface mSSEResponseResultInterfce;
    private SSEResponseErrorInterface mSSEResponseErrorInterface;

    private SSEResponseMidOutlineResultInterface mSseResponseMidOutlineResultInterface;

    private SSEResponseMidElementResultInterface mSseResponseMidElementResultInterface;
    private SSEResponseStartInterface mSSEResponseStartInterface;

    private SSEResponseBlockInterface mSSEResponseBlockInterface;
    private SSEResponseInputInterface mSSEResponseInputInterface;

    /**
     * Only sets the flag: onEvent and the mid-result dispatch check it, and the HTTP connection is
     * stopped separately.
     */
    public void stopSSE() {
        mIsCancel = true;
    }

    /**
     * A failed retry throws out of retrySseCall (an ApiException once the retry budget is spent),
     * which becomes an error callback and a state reset; while offline nothing is reported.
     */
    public void onFailure(Throwable e) {
        logDebug("onFailure", Thread.currentThread().getName(), e.getMessage());
        try {
            retrySseCall(this, e);
        } catch (Exception e2) {
            e2.printStackTrace();
            if (mSSEResponseErrorInterface != null) {
                mSSEResponseErrorInterface.onResponseError(mResult, e2);
            }
            reset();
        }
    }

    private void reset() {
        inputBo = false;
        blockCount = 0;

        contentMidProcess.reset();
        mIsCancel = false;

        mResult = new SseResponseResult();
    }

    /**
     * Stops the current connection first, then sleeps count*2000 ms, so count 2 waits 4000 ms; an
     * interrupt ends the wait early and the retry still goes ahead.
     */
    private static void waitBeforeRetry(int count) {
        try {
            SSEHttpConnection.getmInstance().stopHttp();
            Thread.sleep(count * 2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void retrySseCall(SSEEventListener sseEventListener, Throwable e) {
        // Offline failures return without retrying or throwing, so no error callback is fired for
        // them.
        if (!Utils.isOnline()) return;
        // With SSE_RETRY_COUNT at 3, the fourth failure lands here and is raised as an
        // ApiException for onFailure to report.
        if (sseEventListener.mRetry >= SSE_RETRY_COUNT) {
            sseEventListener.reset();
            Log.e("retrySseCall: ", e.getMessage());
            throw new ApiException(e.getMessage(), 1048582);
        }
        sseEventListener.mRetry++;

        waitBeforeRetry(sseEventListener.mRetry);


        // Reposts with this same listener, so a successful retry passes through onOpen again and
        // starts from a fresh result.
        SSEHttpConnection.getmInstance().postHttp(sseEventListener.url, sseEventListener.body, sseEventListener);
    }

    public void onOpen() {
        logDebug("onOpen", Thread.currentThread().getName());
        if (mSSEResponseStartInterface != null) {
            mSSEResponseStartInterface.onResponseStart();
        }

        // Runs after the start callback and clears flags, the block count, ContentMidProcess and
        // mResult for the new stream.
        reset();
    }

    public void onEvent(String eventBody) {
        logDebug("onEvent", Thread.currentThread().getName(), eventBody);
        // Events arriving after stopSSE are dropped until the next reset.
        if (mIsCancel) return;
        if (StringUtils.isEmpty(eventBody)) return;
        try {
            String content = JsonUtils.getString(eventBody, KEY_CONTENT);
            String functionCall = JsonUtils.getString(eventBody, KEY_FUNCTION_CALL);

            // The input audit is checked before anything is accumulated, so a flagged prompt ends
            // the stream without its content reaching mResult or listeners.
            processFunctionCallInput(functionCall);
            if (inputBo) {
                if (mSSEResponseInputInterface != null) {
                    mSSEResponseInputInterface.onResponseInput();
                }
                this.stopSSE();
                SSEHttpConnection.getmInstance().stopHttp();
                return;
            }

            processFunctionCallOutput(functionCall, content);
            // For example, eleven events whose audit_output suggests block push blockCount to 11
            // and stop here; the content of the event that crosses the limit is not accumulated.
            if (blockCount > 10) {
                logDebug("output block", functionCall);
                if (mSSEResponseBlockInterface != null) {
                    mSSEResponseBlockInterface.onResponseBlock();
                }
                this.stopSSE();
                SSEHttpConnection.getmInstance().stopHttp();
                return;
            }

            processResult(eventBody, content, functionCall);


            if (content != null) {
                if (outlineBo) {
                    processMidCallbackResultOutline(content, functionCall);
                } else {
                    // 元素操作
                    processMidCallbackResultElement(content, functionCall);
                }
            }
        } catch (Exception e) {
            // Any parse or callback failure drops only this event, and later events are still
            // handled.
            e.printStackTrace();
        }
    }

    public void onClosed() {
        logDebug("onClosed", Thread.currentThread().getName());

        // 生成替换变量
        if (!outlineBo) {
            // Paragraph post-processing applies only to element mode, and it must run before
            // delivery because it writes mResult.resultTextAndParams.
            processAfterContent();
        }


        if (mSSEResponseResultInterfce != null) {
            logDebug("response result", mResult.toString());
            mSSEResponseResultInterfce.onResponseResult(mResult);
        }

        // Reset assigns a new mResult, so the object just handed to the listener is not written to
        // again.
        reset();
    }

    private void processMidCallbackResultOutline(String content, String functionCall) {
        SseCallMidOutlineResult sseCallMidOutlineResult = new SseCallMidOutlineResult();
        sseCallMidOutlineResult.functionCall = functionCall;

        // An empty chunk is marked as a reset request, except when mRetry equals SSE_RETRY_COUNT.
        if (content.length() == 0 && mRetry != SSE_RETRY_COUNT) {
            sseCallMidOutlineResult.reset = true;
        }

        sseCallMidOutlineResult.text = content;

        try {
            // Each mid result is paced by 100 ms on the event thread, and the cancel flag is
            // checked after the pause.
            Thread.sleep(100);
            if (mSseResponseMidOutlineResultInterface != null && !mIsCancel) {
                mSseResponseMidOutlineResultInterface.onResponseMidResult(sseCallMidOutlineResult);
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }


    private void processResult(String eventBody, String content, String functionCall) {
        if (content != null) {
            // Content is appended chunk by chunk; null is skipped because string concatenation
            // would otherwise append the word null.
            mResult.text += content;
        }
        if (StringUtils.isNotEmpty(functionCall)) {
            mResult.functionCalls.add(functionCall);
        }

        // Each metadata field keeps the last non-empty value seen in the stream.
        String chatId = JsonUtils.getString(eventBody, KEY_CHATID);
        if (StringUtils.isNotEmpty(chatId)) {
            mResult.chatId = chatId;
        }
        String sid = JsonUtils.getString(eventBody, KEY_SID);
        if (StringUtils.isNotEmpty(sid)) {
            mResult.sid = sid;
        }
        String model = JsonUtils.getString(eventBody, KEY_MODEL);
        if (StringUtils.isNotEmpty(model)) {
            mResult.model = model;
        }
        String messages = JsonUtils.getString(eventBody, KEY_MESSAGES);
        if (StringUtils.isNotEmpty(messages)) {
            mResult.messages = messages;

            // messages is a JSON array of JSON strings; the content of the first one is kept as
            // the user input.
            List<String> list = JsonUtils.parseArray(messages, String.class);
            if (list != null) {
                String msgStr = list.get(0);
                if (StringUtils.isNotEmpty(msgStr)) {
                    mResult.input = JsonUtils.getString(msgStr, KEY_CONTENT);
                }
            }
        }
    }

    private void processMidCallbackResultElement(String content, String functionCall) {
        SseCallMidElementResult sseCallMidResult = new SseCallMidElementResult();
        sseCallMidResult.functionCall = functionCall;

        if (content.length() == 0 && mRetry != SSE_RETRY_COUNT) {
            sseCallMidResult.reset = true;
        }

        // ContentMidProcess turns the chunk into zero or more finished items; an empty list means
        // nothing is forwarded for this chunk.
        List<MidTextAndParam> midTextAndParams = contentMidProcess.processMidResultThread3(content);

        logDebug("processMidCallbackResult", "" + mIsCancel, "" + midTextAndParams.size());
        if (midTextAndParams.size() > 0) {
            for (MidTextAndParam midTextAndParam : midTextAndParams) {
                // The same result object is reused, and only its textAndParam changes for each
                // item.
                sseCallMidResult.textAndParam = midTextAndParam;

                String text = midTextAndParam.text;
                try {
                    Thread.sleep(100);
                    if (mSseResponseMidElementResultInterface != null && !mIsCancel) {
                        mSseResponseMidElementResultInterface.onResponseMidResult(sseCallMidResult);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 生成替换变量
    private void processAfterContent() {
        List<MidTextAndParam> list = contentMidProcess.getParagraphList();
        if (list != null && list.size() > 0) {
            // The anyMatch check is computed once over the original types, before the date loop
            // changes any of them.
            int size = list.size();
            //以下是替换操作
            //如果发文机关已经存在了就不要再替换了

            boolean hasIssuingAuthority = list.stream().anyMatch(item -> item.type.equals("IssuingAuthority"));
            // Example with size 10: DocumentDate items at indexes 4 and 5 become MainText, those
            // at 7, 8 and 9 get the time replacement, and items 0 to 3 and 6 are left alone.
            for (int i = 0; i < size; i++) {
                MidTextAndParam item = list.get(i);

                // 替换时间
                if (i > 3 && i < size - 4 && item.type.equals("DocumentDate")) {
                    //不在最后四行的都改为正文
                    item.type = "MainText";
                }

                if (i > size - 4 && item.type.equals("DocumentDate")) {
                    // Only text longer than two characters is replaced, and only when
                    // replaceTimeBo is set.
                    if (item.text.length() > 2 && replaceTimeBo) {
                        item.text = Utils.getPatternMdhm("");
                    }
                }
            }
            //替换机关名称的操作
            for (int index = size - 1; size > 5 && index >= size - 4; index--) {
                // The loop scans the last four indexes from the end and runs only when size
                // exceeds 5, so index - 1 stays valid. The first MainText of 2 to 9 characters
                // that begins a new line, through its own leading newline or the previous
                // paragraph's trailing one, becomes IssuingAuthority, and the scan stops.
                MidTextAndParam item = list.get(index);
                MidTextAndParam pre = list.get(index - 1);

                if (!hasIssuingAuthority) {
                    if (item.type.equals("MainText") && item.text.length() < 10 && item.text.length() > 1) {
                        if ((pre != null && pre.text.endsWith("\n")) || item.text.startsWith("\n")) {
                            item.type = "IssuingAuthority";
                            break;
                        }
                    }
                }

            }

            //确保最后一段以换行结尾
            MidTextAndParam last = list.get(list.size() - 1);
            // Makes sure the final paragraph ends with a newline before the list is converted into
            // mResult.
            if (!last.text.endsWith("\n")) {
                last.text += "\n";
            }

            mResult.resultTextAndParams = JsonUtils.convertList(list);
        }
    }

    /**
     * Counts stars in pairs: each odd-numbered '*' adds one, even when the stars are not adjacent,
     * so the result is half the star count rounded up; for example, "a*b**c" has three stars and
     * returns 2.
     */
    private int countConsecutiveStarsPositions(String content) {
        if (StringUtils.isEmpty(content)) {
            return 0;
        }
        int count = 0;
        boolean starDetected = false;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if ('*' == c) {
                if (!starDetected) {
                    count++;
                    starDetected = true;
                    continue;
                } else {
                    starDetected = false;
                }
            }
        }
        return count;
    }

    /**
     * 处理输出的函数调用
     */
    private void processFunctionCallOutput(String functionCall, String content) {
        if (StringUtils.isEmpty(functionCall)) {
            return;
        }
        String name = JsonUtils.getString(functionCall, "name");
        String arguments = JsonUtils.getString(functionCall, "arguments");
        if ("audit_output".equals(name)) {
            String suggest = JsonUtils.getString(arguments, "suggest");
            if ("block".equals(suggest)) {
                // A block suggestion weighs 1; any other suggestion adds the star-pair count of
                // this event's content.
                blockCount += 1;
            } else {
                int i = countConsecutiveStarsPositions(content);
                blockCount += i;
            }
            collectViolate(arguments);
        }
    }

    /**
     * 处理输入的函数调用
     */
    private void processFunctionCallInput(String functionCall) {
        // Parse failures are swallowed, leaving inputBo unchanged.
        try {

            if (StringUtils.isEmpty(functionCall)) {
                return;
            }
            String name = JsonUtils.getString(functionCall, "name");
            String arguments = JsonUtils.getString(functionCall, "arguments");
            if ("audit_input".equals(name)) {
                inputBo = true;
                collectViolate(arguments);
            }

        } catch (Exception e) {

        }
    }


    /**
     * Gathers every word_list entry under detail.category_list into violateList, which is only
     * logged.
     */
    private void collectViolate(String arguments) {
        try {
            String detailStr = JsonUtils.getString(arguments, "detail");
            String categoryListStr = JsonUtils.getString(detailStr, "category_list");
            List<String> violateList = new ArrayList<>();
            if (StringUtils.isNotEmpty(categoryListStr)) {
                JsonArray categoryList = JsonUtils.toJsonArray(new JsonParser().parse(categoryListStr));
                if (categoryList != null && categoryList.size() > 0) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        JsonObject category = categoryList.get(i).getAsJsonObject();
                        JsonArray wordList = category.get("word_list").getAsJsonArray();
                        if (wordList != null) {
                            for (int j = 0; j < wordList.size(); j++) {
                                violateList.add(wordList.get(j).getAsString());

                            }
                        }
                    }
                }
            }
            List<String> passVio = new ArrayList<>();
            String extraParams = JsonUtils.getString(body, "extraParams");
            try {
                logDebug("collectViolate violate ", violateList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the accumulated result once per stream, from onClosed.
     */
    public interface SSEResponseResultInterface {
        void onResponseResult(SseResponseResult result);
    }

    /**
     * Receives the current mResult and the exception once retrying gives up.
     */
    public interface SSEResponseErrorInterface {
        void onResponseError(SseResponseResult result, Throwable e);
    }

    /**
     * Used in outline mode for each forwarded chunk.
     */
    public interface SSEResponseMidOutlineResultInterface {
        void onResponseMidResult(SseCallMidOutlineResult result);
    }

    /**
     * Used in element mode for each item ContentMidProcess produces.
     */
    public interface SSEResponseMidElementResultInterface {
        void onResponseMidResult(SseCallMidElementResult result);
    }

    public interface SSEResponseStartInterface {
        void onResponseStart();
    }

    /**
     * Fired when the output audit score passes 10, just before the stream is stopped.
     */
    public interface SSEResponseBlockInterface {
        void onResponseBlock();
    }

    /**
     * Fired when an audit_input call arrives, just before the stream is stopped.
     */
    public interface SSEResponseInputInterface {
        void onResponseInput();
    }

    /**
     * An equal non-empty url returns early; any other value, null included, is stored.
     */
    public void setUrl(String url) {
        if (StringUtils.isNotEmpty(url) && url.equals(this.url)) {
            return;
        }
        this.url = url;
    }

    public void setBody(String body) {
        if (StringUtils.isNotEmpty(body) && body.equals(this.body)) {
            return;
        }
        this.body = body;
    }

    public void setSSEResponseResult(SSEResponseResultInterface result) {
        this.mSSEResponseResultInterfce = result;
    }

    public void setSSEResponseErrorInterface(SSEResponseErrorInterface error) {
        this.mSSEResponseErrorInterface = error;
    }

    public void setSseResponseMidResultInterface(SSEResponseMidElementResultInterface result) {
        this.mSseResponseMidElementResultInterface = result;
    }

    public void setSSEResponseStartInterface(SSEResponseStartInterface result) {
        this.mSSEResponseStartInterface = result;
    }

    public void setmSSEResponseBlockInterface(SSEResponseBlockInterface mSSEResponseBlockInterface) {
        this.mSSEResponseBlockInterface = mSSEResponseBlockInterface;
    }

    public void setmSSEResponseInputInterface(SSEResponseInputInterface mSSEResponseInputInterface) {
        this.mSSEResponseInputInterface = mSSEResponseInputInterface;
    }

    public void setmSseResponseMidOutlineResultInterface(SSEResponseMidOutlineResultInterface mSseResponseMidOutlineResultInterface) {
        this.mSseResponseMidOutlineResultInterface = mSseResponseMidOutlineResultInterface;
    }

    /**
     * Read by onEvent and onClosed on every call, so changing it during a stream switches modes
     * for the remaining events.
     */
    public void setOutlineBo(boolean outlineBo) {
        this.outlineBo = outlineBo;
    }

    public void setReplaceTimeBo(boolean replaceTimeBo) {
        this.replaceTimeBo = replaceTimeBo;
    }
}
