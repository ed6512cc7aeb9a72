/*
 * Receives OkHttp server-sent events for one generation request, merges each event's JSON fields
 * into an SseResponseResult, and hands the finished result to an SSEResponseResultInterface. Each
 * event that carries content is passed to ContentMidProcess together with an observer. That
 * observer forwards each produced paragraph to the mid-result callback with a 200 ms pause, and
 * onEvent blocks on a CountDownLatch until it completes or fails, so content chunks are handled
 * one after another. onOpen resets the accumulated state and classifies the HTTP status, onFailure
 * reconnects with a growing delay up to SSE_RETRY_COUNT times, and onClosed post-processes the
 * paragraph list before delivering the result. stopSSE sets a cancel flag that makes onEvent,
 * onFailure, onClosed and the observer return early.
 */
package com.iflytek.sparkdoc.content_gen;

import android.util.ArraySet;

import com.iflytek.sdk.IFlyDocSDK.utils.InnerHandler;
import app.util.JsonUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.core.constants.pojo.SseCallMidElementResult;
import com.iflytek.sparkdoc.core.constants.pojo.SseResponseResult;
import app.exception.ApiException;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.utils.NetUtils;
import com.iflytek.sparkdoc.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import com.blankj.utilcode.util.GsonUtils;

import okhttp3.Response;
import io.reactivex.observers.DisposableObserver;

/**
 * SSE请求 回调处理
 */
public class SSEEventSourceListener extends EventSourceListener {

    /**
     * Maximum number of reconnects retrySseCall makes. processMidCallbackResult also marks an
     * empty chunk as a reset only while mRetry differs from this value.
     */
    public static final int SSE_RETRY_COUNT = 3;

    /*
     * content_type
     */
    public static final String EVENT_STREAM_CONTENT_TYPE = "text/event-stream";

    // 输入模型名称
    public static final String KEY_MODEL = "model";
    // 输入id
    public static final String KEY_CHATID = "chatId";
    // 输入prompt
    public static final String KEY_MESSAGES = "messages";
    public static final String KEY_SID = "sid";
    public static final String KEY_CONTENT = "content";
    // 外部调用方法
    public static final String KEY_FUNCTION_CALL = "function_call";

    /**
     * The source currently calling back. onOpen and onEvent replace it when a different source
     * calls, such as one created by a retry, and stopSSE cancels it.
     */
    private EventSource mEventSource;

    /**
     * Reconnect attempts made so far. Only retrySseCall increments it, and reset leaves it
     * unchanged.
     */
    public int mRetry = 0;

    /**
     * Set by stopSSE and cleared by reset, which runs from both onOpen and onClosed.
     */
    public boolean mIsCancel = false;
    public InnerHandler handler  = InnerHandler.getInstance();

    /**
     * Accumulator for one connection. reset replaces it with a fresh instance, so it is only
     * non-null after onOpen or onClosed has run reset.
     */
    public SseResponseResult mResult = null;
    private StringBuilder cacheText = new StringBuilder();

    private SSEResponseResultInterface mSSEResponseResultInterfce;
    private SSEResponseMidResultInterface mSseResponseMidResultInterface;

    /**
     * Gate that makes onEvent wait for the observer of the current chunk. onEvent swaps in a new
     * latch once the old one reaches zero, and the observer counts down whichever latch getLock
     * returns at that moment.
     */
    private CountDownLatch lock = new CountDownLatch(1);
    /**
     * Source of the paragraph list that processAfterContent reads at close time. reset and stopSSE
     * also reset and stop it.
     */
    private final ContentMidProcess contentMidProcess = ContentMidProcess.getContentProcessInstance();
    private final ArraySet<String> cacheIds = new ArraySet<>();

    public String TAG(){
        return "SSEEventSourceListener【"+getClass().getSimpleName() +"】";
    }

    public EventSource getEventSource() {
        return mEventSource;
    }

    public CountDownLatch getLock() {
        return lock;
    }

    public void logDebug(String ...x){
        LogUtil.d(TAG(), Arrays.toString(x));
    }

    /**
     * SSE结束调用方法
     *
     * @param eventSource eventSource
     */
    @Override
    public void onClosed(EventSource eventSource) {

        logDebug("onClosed",Thread.currentThread().getName());
        // After stopSSE, nothing is delivered and state is not reset.
        if(mIsCancel){
            return;
        }
        // Must run before the callback, because it writes resultTextAndParams into mResult.
        processAfterContent();
        if(mSSEResponseResultInterfce != null) {
            logDebug("response result",mResult.toString());
            mSSEResponseResultInterfce.onResponseResult(mResult);
        }

        // Runs after delivery, so the next connection starts with an empty result and paragraph
        // list. The delivered object is not touched again, because reset allocates a new one.
        reset();
    }

    /**
     * 收到服务器推送消息
     * @param eventSource eventSource
     * @param id id
     * @param type type
     * @param text textText
     */
    @Override
    public void onEvent(EventSource eventSource, String id, String type, String text) {

        logDebug("onEvent",Thread.currentThread().getName(),id,type,text);

        // A latch already counted down by the previous chunk's observer is replaced here, so the
        // await below blocks again for this event.
        if(lock!=null){

            if(lock.getCount()==0){
                lock = new CountDownLatch(1);
            }

        }
        // A retry creates a new EventSource with this same listener, so the stored reference
        // follows whichever source is calling.
        if(eventSource != mEventSource) {
            logDebug("onEvent","eventSource change");
            mEventSource = eventSource;
        }

        if(mIsCancel){
            return;
        }

        // Empty payloads neither update the result nor trigger the wait.
        if(StringUtils.isEmpty(text)) return;

        try {
            String content = JsonUtils.getString(text, KEY_CONTENT);
            String functionCall = JsonUtils.getString(text, KEY_FUNCTION_CALL);

            // Fields are merged before mid processing, so mResult.text already includes this chunk
            // while the thread waits.
            processResult(text, content, functionCall);
            if (content != null) {
                // 假的SSE内容中间过程调用
                processMidCallbackResult(content, functionCall);
                // Blocks the event thread until the observer's onComplete or onError counts down.
                // With the 200 ms pause per paragraph, a chunk that yields three paragraphs holds
                // the stream for at least 600 ms.
                lock.await();
            }
        }catch (Exception e){
            // A parsing failure or an interrupted await is printed, and the event is dropped
            // without stopping the stream.
            e.printStackTrace();
        }

    }

    /**
     * SSE通信失败时调用方法
     *
     *
     * @param t         t
     * @param response  response
     */
    @Override
    public void onFailure(EventSource eventSource, Throwable t, Response response) {
        logDebug("onFailure",Thread.currentThread().getName(),t != null ? t.getMessage() : String.valueOf(response));
        if(mIsCancel){
            return;
        }
        try {
            // Either opens a new source that reuses this request and listener, or throws once the
            // retry limit is reached. That throw leads to the fallback delivery below.
            retrySseCall(eventSource, this, t);
        } catch (Exception e) {
            e.printStackTrace();
            // When retrying is no longer possible, a result is still delivered: the partial one if
            // it exists, otherwise an empty one. It is captured before reset replaces mResult.
            SseResponseResult result = mResult != null ? mResult : new SseResponseResult();
            this.reset();
            if(mSSEResponseResultInterfce != null) {
                mSSEResponseResultInterfce.onResponseResult(result);
            }
        }
    }

    /**
     * SSE服务连接时调用此方法
     *
     * @param eventSource eventSource
     * @param response    response
     */
    @Override
    public void onOpen(EventSource eventSource, Response response) {
        logDebug("onOpen",Thread.currentThread().getName(),response.toString());
        if(eventSource != mEventSource) {
            logDebug("onOpen","eventSource change");
            mEventSource = eventSource;
        }

        // Clears the partial result and paragraph state from a previous connection or attempt, so
        // text streamed before a failure is not duplicated after reconnecting.
        this.reset();

        int responseCode = response.code();
        try {
            // 4xx other than 429 counts as fatal and 5xx as a server error. For example, 404
            // throws with code 1048579 and 503 with 1048580, while 2xx and 429 fall through. The
            // exception is caught below and only printed.
            if(responseCode >= 400 && responseCode < 500 && responseCode != 429) {
                throw new ApiException("致命错误 code:"+responseCode,
                        1048579);
            }else if(responseCode >= 500) {
                throw new ApiException("服务器错误 code:"+responseCode,
                        1048580);
            }

            // The body is parsed only when response.isSuccessful() is true. A BaseDto with a token-expired
            // code cancels the source.
            if(response.isSuccessful()){
                // The text parsed as BaseDto is response.message(), the status-line message. A
                // parse failure is printed and leaves dto null, which skips the check.
                String resp = response.message();
                BaseDto dto = null;
                try{
                    dto = JsonUtils.parseObject(resp, BaseDto.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(dto != null){

                    if(!dto.isSuccess()){
                        // Only a token-expired code cancels the source. Other unsuccessful codes
                        // are ignored.
                        if(NetUtils.isTokenExpired(dto.code)){
                            eventSource.cancel();
                            throw new ApiException("token异常 code:"+responseCode,
                                    1048581);
                        }
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Adjusts the paragraph types and texts that ContentMidProcess built, then stores the list as
     * JSON in mResult.resultTextAndParams. A null or empty list leaves that field unset.
     */
    private void processAfterContent(){

        List<SseCallMidElementResult.MidTextAndParam> paragraphList = contentMidProcess.getParagraphList();


        if(paragraphList == null || paragraphList.size()<=0){
            return;
        }

        int size = paragraphList.size();

        // Evaluated once, before any retagging, so a paragraph tagged IssuingAuthority by the loop
        // further down does not affect it.
        final boolean hasIssuanceAuthority = paragraphList.stream()
                .anyMatch(textAndParam -> textAndParam.type.equals("IssuingAuthority"));

        for (int i = 0; i < size; i++) {

            SseCallMidElementResult.MidTextAndParam paragraph = paragraphList.get(i);

            // Example with size 10: only indices 4 and 5 satisfy 3 < i < 6, so a DocumentDate
            // there becomes MainText. The first four and last four paragraphs keep their type.
            if(i>3 && i<size-4){
                if(paragraph.type.equals("DocumentDate")){
                    paragraph.type = "MainText";
                }
            }

            // With size 10 this selects indices 7, 8 and 9. A DocumentDate text longer than two
            // characters is replaced with the value of Utils.getPatternMdhm("").
            if(i>size-4){
                if(paragraph.type.equals("DocumentDate")){
                    final int length = paragraph.text.length();
                    if(length>2){
                        paragraph.text = Utils.getPatternMdhm("");
                    }
                }
            }
        }

        // Requiring size > 5 keeps get(i-1) in range at the lowest index, size-4. For example,
        // size 6 scans indices 5 down to 2 and reads predecessors 4 down to 1.
        if(size>5){
            for(int i=size-1; i>=size-4; i--){

                SseCallMidElementResult.MidTextAndParam paragraph = paragraphList.get(i);
                SseCallMidElementResult.MidTextAndParam lastParagraph = paragraphList.get(i-1);

                if(!hasIssuanceAuthority) {
                    // 末尾附近独立成行的短正文视为落款单位
                    final int length = paragraph.text.length();
                    if (paragraph.type.equals("MainText")) {
                        // A MainText of 2 to 9 characters that begins its own line (the previous
                        // paragraph ends with a newline, or it starts with one) becomes
                        // IssuingAuthority. The scan runs from the end backwards, and break tags
                        // at most one paragraph.
                        if (length < 10 && length > 1) {
                            if((lastParagraph!=null && lastParagraph.text.endsWith("\n"))
                                    || (paragraph.text.startsWith("\n"))){
                                paragraph.type = "IssuingAuthority";
                                break;
                            }
                        }
                    }
                }
            }
        }

        // 最后段落添加换行符
        SseCallMidElementResult.MidTextAndParam midTextAndParam = paragraphList.get(paragraphList.size() - 1);
        if(!midTextAndParam.text.endsWith("\n")){
            midTextAndParam.text = midTextAndParam.text + "\n";
        }

        // Serialized after all edits, so the final callback sees the adjusted types and texts.
        mResult.resultTextAndParams = GsonUtils.toJson(paragraphList);

    }

    /**
     * SSE中间结果回调
     * @param midText 中间回调文本
     * @param functionCall 函数调用方法
     */
    private void processMidCallbackResult(final String midText, final String functionCall){

        // One result object is reused for every paragraph of this chunk, and textAndParam is
        // overwritten before each callback. Receivers therefore see the current paragraph only
        // during the call.
        final SseCallMidElementResult sseCallbackMidResult = new SseCallMidElementResult();
        sseCallbackMidResult.functionCall = functionCall;
        // An empty chunk is flagged as a reset unless the retry count has reached the limit.
        if(midText.length()==0&&mRetry!=SSE_RETRY_COUNT){
            sseCallbackMidResult.reset = true;
        }
        DisposableObserver<List<SseCallMidElementResult.MidTextAndParam>> observer = new DisposableObserver<List<SseCallMidElementResult.MidTextAndParam>>() {

            @Override
            public void onError(Throwable e) {
                // Both terminal callbacks release the latch that onEvent waits on, so a processing
                // error does not leave the stream blocked.
                if(SSEEventSourceListener.this.getLock() != null) {
                    SSEEventSourceListener.this.getLock().countDown();
                }
            }

            @Override
            public void onComplete() {
                if(SSEEventSourceListener.this.getLock() != null) {
                    SSEEventSourceListener.this.getLock().countDown();
                }
            }

            @Override
            public void onNext(List<SseCallMidElementResult.MidTextAndParam> textAndParamList) {

                if(textAndParamList.size()>0){

                    for(SseCallMidElementResult.MidTextAndParam textAndParam:textAndParamList){

                        // Cancellation stops forwarding the remaining paragraphs partway through
                        // the list.
                        if(SSEEventSourceListener.this.mIsCancel){
                            return;
                        }
                        sseCallbackMidResult.textAndParam = textAndParam;
                        String text = textAndParam.text;
                        if (SSEEventSourceListener.this.mSseResponseMidResultInterface != null) {
                            SSEEventSourceListener.this.mSseResponseMidResultInterface.onResponseMidResult(sseCallbackMidResult);
                        }
                        try {
                            // Paces the mid-result output at 200 ms per paragraph, on the thread
                            // that calls onNext.
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };

        contentMidProcess.processMidResultThread2(midText,observer);

    }

    /**
     * 处理SSE结果
     * @param content
     */
    private void processResult(String text, String content, String functionCall){

        // 流式内容
        if (content != null) {
            mResult.text += content;
        }

        if(StringUtils.isNotEmpty(functionCall)){
            mResult.functionCalls.add(functionCall);
        }

        String tmp = JsonUtils.getString(text,KEY_CHATID);
        if(StringUtils.isNotEmpty(tmp)){
            mResult.chatId =  tmp;
        }

        tmp = JsonUtils.getString(text,KEY_SID);
        if(StringUtils.isNotEmpty(tmp)){
            mResult.sid = tmp;
        }

        tmp = JsonUtils.getString(text,KEY_MODEL);
        if(StringUtils.isNotEmpty(tmp)){
            mResult.model = tmp;
        }
        tmp = JsonUtils.getString(text,KEY_MESSAGES);
        if(StringUtils.isNotEmpty(tmp)){
            mResult.messages = tmp;
            // messages is read as a JSON array of strings, and the content field of its first
            // element becomes input. For example, ["{\"content\":\"hi\"}"] sets input to "hi".
            List<String> msgs = JsonUtils.parseArray(tmp,String.class);
            if(msgs != null){
                tmp = msgs.get(0);
                if(StringUtils.isNotEmpty(tmp)){
                    mResult.input = JsonUtils.getString(tmp,KEY_CONTENT);
                }
            }
        }

    }

    /**
     * reset
     */
    private void reset(){
        // Clears per-connection state only. mRetry and both callbacks are kept.
        cacheText = new StringBuilder();
        contentMidProcess.reset();
        mIsCancel = false;
        mResult = new SseResponseResult();
    }

    /**
     * Sse重试连接
     * @param eventSource eventSource
     * @param listener listener
     * @param e e
     */
    private static void retrySseCall(EventSource eventSource, SSEEventSourceListener listener, Throwable e) {
         // Backoff example: on the first failure count goes from 0 to 1 with a 2 s sleep, then 4
         // s, then 6 s. With mRetry at 3, the next failure throws ApiException 1048582. The sleep
         // blocks the calling thread.
         int count = listener.mRetry;
        if (count >= SSE_RETRY_COUNT) {
            throw new ApiException("sse 重试次数达到最大\n" +e.getMessage(), 1048582);
        }

        listener.mRetry = ++count;
        waitBeforeRetry(count);

        // The new source shares this listener's state, and its onOpen resets the partial result
        // before new events arrive.
        com.iflytek.sparkdoc.core.network.HttpEngine.getEventSourceFactory().newEventSource(eventSource.request(), listener);
    }

    private static void waitBeforeRetry(int count) {

        try {
            Thread.sleep(count * 2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制中间过程回调
     */
    public interface SSEResponseMidResultInterface{

        /**
         * 控制中间过程回调方法
         * @param result result
         */
        void onResponseMidResult(SseCallMidElementResult result);

    }

    /**
     * 控制最终内容返回
     */
    public interface SSEResponseResultInterface{

        /**
         * 控制最终结果返回方法
         * @param result response result
         */
        void onResponseResult(SseResponseResult result);

    }

    /**
     * 关闭Sse资源
     */
    public void stopSSE(){

        // Without a stored source nothing happens, not even setting the flag. The flag is set
        // before cancel, so the failure or close callbacks that may follow return early instead of
        // retrying or delivering.
        if (mEventSource != null) {
            mIsCancel = true;
            mEventSource.cancel();
            contentMidProcess.stopSSE();
        }

    }

    /**
     * 设置最终返回内容控制器
     * @param responseResultInterfce responseResultInterfce
     */
    public void setSSEResponseResult(SSEResponseResultInterface responseResultInterfce){
        mSSEResponseResultInterfce = responseResultInterfce;
    }

    /**
     * 初始化SSE返回-控制
     * @param interfaq interfaq
     */
    public void setSseResponseMidResultInterface(SSEResponseMidResultInterface interfaq) {
        this.mSseResponseMidResultInterface = interfaq;
    }

}
