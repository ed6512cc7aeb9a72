/*
 * Streams a POST request over HttpURLConnection through a single shared instance and relays each
 * server-sent line to an SSEEventListener. getSSEConnection opens the connection, writes the JSON
 * body with token and client headers, and then reads lines, removing "data:". Lines lacking code
 * or message are emitted as events, code 0 is skipped, and any other code is emitted as an
 * ApiException. postHttp attaches an observer whose onStart, onNext, onComplete and onError map to
 * the listener's onOpen, onEvent, onClosed and onFailure, and it logs the user out when the error
 * carries a token-expired code. stopHttp sets a cancel flag checked by the read loop and the
 * observer, then closes the reader and connection.
 */
package com.iflytek.sparkdoc.content_gen;

import android.annotation.SuppressLint;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.NetUtils;
import com.iflytek.sparkdoc.utils.Utils;

import f3.g_2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import u3.a_2;

public class SSEHttpConnection {

    /**
     * Created lazily by getmInstance. The one instance holds the cancel flag, current connection
     * and reader, so starting a request overwrites these fields for any request still running.
     */
    private static SSEHttpConnection mInstance;
    /**
     * Volatile so that a write from stopHttp becomes visible to the read loop and observer
     * callbacks, whichever thread runs them.
     */
    private volatile boolean mIsCancel = false;
    /**
     * True from onStart until completion, an error or stopHttp. stopHttp closes resources only
     * while it is set.
     */
    private volatile boolean mIsStart = false;
    /**
     * Kept as fields so stopHttp can close the stream and disconnect from outside the read loop.
     */
    private HttpURLConnection curUrlConnection;
    private BufferedReader reader = null;
    private HashMap<String,String> cacheMap = new HashMap<>();

    private SSEHttpConnection(){

    }

    public String TAG(){
        return "SSEHttpConnection【"+getClass().getSimpleName() +"】";
    }

    public void logDebug(String ...x){
        LogUtil.d(TAG(), Arrays.toString(x));
    }

    public void postHttp(final String url, final String body, final SSEEventListener eventListener){

        // An empty url or body returns without any listener callback.
        if(StringUtils.isEmpty(url) || StringUtils.isEmpty(body)) {
            return;
        }

        getSSEConnection(url,body,"POST")
                .J(w3.a_2.c())
                .a(new a_2<String>() {
                    @Override
                    public void onError(Throwable e) {
                        // After stopHttp, a failure is reported to the listener as onClosed rather
                        // than onFailure.
                        if(SSEHttpConnection.this.mIsCancel){
                            cancel();
                            if(eventListener != null) {
                                eventListener.onClosed();
                            }
                            return;
                        }
                        if(eventListener != null) {
                            eventListener.onFailure(e);
                        }
                        SSEHttpConnection.this.mIsStart = false;
                        cancel();
                        // token过期
                        if(e instanceof ApiException){
                            ApiException apiEx = (ApiException)e;
                            if(NetUtils.isTokenExpired(apiEx.code)){
                                //退登
                                UserManager.get().logout(Utils.getApp());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        SSEHttpConnection.this.mIsStart = false;
                        if(eventListener != null) {
                            eventListener.onClosed();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The flag is set before the listener receives url and body and then
                        // onOpen.
                        if (!SSEHttpConnection.this.mIsStart) {
                            SSEHttpConnection.this.mIsStart = true;
                        }
                        if(eventListener != null) {
                            eventListener.setBody(body);
                            eventListener.setUrl(url);
                            eventListener.onOpen();
                        }
                    }

                    @Override
                    public void onNext(String event) {
                        // A line that arrives after stopHttp ends the stream with onClosed instead
                        // of being forwarded.
                        if(SSEHttpConnection.this.mIsCancel){
                            cancel();
                            if(eventListener != null) {
                                eventListener.onClosed();
                            }
                            return;
                        }
                        if(eventListener != null) {
                            eventListener.onEvent(event);
                        }
                    }

                });

    }

    @SuppressLint("CheckResult")
    public void stopHttp(){
        // The flag is set even when nothing is running. The next getSSEConnection call clears it
        // again through reset.
        mIsCancel = true;
        if(!mIsStart) return;
        // Cleared before closing, so a second stopHttp call returns at the guard above.
        mIsStart = false;
        g_2.v("")
            .x(w3.a_2.b())
            .F(value -> {
                // Errors from closing are only printed.
                try{
                    if (reader != null) {
                        reader.close();
                    }
                    if (curUrlConnection != null) {
                        curUrlConnection.disconnect();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            });
    }

    private g_2<String> getSSEConnection(String url, String body, String method){

        return g_2.v(url)
                .o(
                        (url1) -> g_2.d(
                                emitter -> {
                            // Clears any cancel flag left by an earlier stopHttp, so this new
                            // request can run.
                            reset();
                            try {
                                logDebug("getSSEConnection",Thread.currentThread().getName());
                                URL httpUrl = new URL(url1);

                                // 创建HttpUrlConnection对象
                                curUrlConnection = (HttpURLConnection) httpUrl.openConnection();

                                curUrlConnection.setRequestMethod(method);

                                // 设置连接超时等参数
                                curUrlConnection.setConnectTimeout(60000);
                                curUrlConnection.setReadTimeout(60000);

                                // 设置请求头
                                curUrlConnection.setRequestProperty("Accept", "text/event-stream");
                                curUrlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                                curUrlConnection.setRequestProperty("param", NetUtils.getCommonClient());

                                String token = UserManager.get().getAccessToken();
                                // With no token, an empty Authorization header is sent.
                                curUrlConnection.setRequestProperty("Authorization", StringUtils.isEmpty(token)?"":token);

                                // When cancelled, the body is not written, but the status is still
                                // requested below.
                                if(!mIsCancel){
                                    try(OutputStream outputStream = curUrlConnection.getOutputStream()) {
                                        if(StringUtils.isNotEmpty(body)) {
                                            logDebug("write param",
                                                    "url:"+url1,
                                                    "body:"+body);
                                            outputStream.write(body.getBytes(StandardCharsets.UTF_8));
                                        }
                                    }
                                }

                                // 获取响应
                                int responseCode = curUrlConnection.getResponseCode();
                                // 获取响应内容
                                if(!mIsCancel && responseCode >= 200 && responseCode <= 299) {
                                    // The reader is opened only for a 2xx status when not
                                    // cancelled.
                                    reader = new BufferedReader(new InputStreamReader(curUrlConnection.getInputStream()));
                                }
                                if (responseCode >= 200 && responseCode <= 299) {
                                    String line;
                                    boolean hasException = false;
                                    while (!mIsCancel && reader != null && (line = reader.readLine()) != null) {
                                        // When emitter.a() returns true, the reader and connection
                                        // are closed and reading stops. hasException stays
                                        // unchanged, so completion is still signalled after the
                                        // loop.
                                        if(emitter.a()){
                                            if(reader != null) {
                                                reader.close();
                                            }
                                            if(this.curUrlConnection != null){
                                                this.curUrlConnection.disconnect();
                                            }
                                            break;
                                        }
                                        // 处理每行数据
                                        if(line.startsWith("data:")){
                                            line = line.replace("data:","");
                                        }
                                        logDebug("reader content",Thread.currentThread().getName(),line);
                                        // 判断是否是错误返回

                                        try{
                                            // Examples: {"content":"x"} lacks code, so it is
                                            // emitted as an event. {"code":0,"message":"ok"} is
                                            // skipped. {"code":401,"message":"m"} becomes
                                            // ApiException("m", 401). Blank lines are ignored, and
                                            // non-JSON lines throw in JSONObject and are skipped
                                            // by the catch.
                                            if(StringUtils.isNotEmpty(line)){
                                                JSONObject obj = new JSONObject(line);
                                                if(!obj.has("code") || !obj.has("message")){
                                                    BaseRepository.onEmitterNext(emitter,line);
                                                    continue;
                                                }
                                                int code = obj.getInt("code");
                                                String message = obj.getString("message");
                                                if(code == 0){
                                                    continue;
                                                }
                                                // The loop keeps reading after an error line. The
                                                // flag only suppresses the completion signal
                                                // afterwards.
                                                hasException = true;
                                                BaseRepository.onEmitterError(emitter,
                                                        new ApiException(message, code));

                                            }

                                        }catch (Exception e){
                                            e.printStackTrace();
                                            continue;
                                        }

                                    }
                                    if(!hasException){
                                        BaseRepository.onEmitterComplete(emitter);
                                    }
                                }else if (responseCode >= 400 && responseCode < 500 && responseCode != 429) {
                                    BaseRepository.onEmitterError(emitter,new ApiException("致命错误 responseCode:"+responseCode, 1048579));
                                }else if(responseCode >= 500) {
                                    BaseRepository.onEmitterError(emitter,new ApiException("服务器错误 responseCode:"+responseCode, 1048580));
                                }else {
                                    BaseRepository.onEmitterError(emitter,new Exception("responseCode:"+responseCode));
                                }

                                // Runs after every status branch. A failure while closing is
                                // reported as an error, even if completion was already signalled.
                                try{
                                    if (reader != null) {
                                        reader.close();
                                    }
                                    if (this.curUrlConnection != null) {
                                        this.curUrlConnection.disconnect();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    BaseRepository.onEmitterError(emitter,e);
                                }

                            }catch (Exception e){
                                // Any exception from opening, writing or reading, including
                                // timeouts, ends the stream through onEmitterError.
                                e.printStackTrace();
                                BaseRepository.onEmitterError(emitter,e);
                            }

                        }));

    }

    public static SSEHttpConnection getmInstance(){
        // The check is repeated inside the class lock, so two threads racing on the first call do
        // not each create an instance.
        if (mInstance == null) {
            synchronized (SSEHttpConnection.class) {
                if (mInstance == null) {
                    mInstance = new SSEHttpConnection();
                }
            }
        }
        return mInstance;
    }

    private void reset(){
        // Clears only the cancel flag. The connection and reader fields are replaced when the next
        // request opens them.
        mIsCancel = false;
    }

}
