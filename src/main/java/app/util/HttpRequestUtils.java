/*
 * Builds JSON request bodies and common headers for OkHttp, classifies server error codes, and
 * reads server-sent event streams into RxJava emitters. sendStreamRequest wraps
 * performStreamRequest in an Observable on the io scheduler and forwards its items, error or
 * completion to an ApiCallback. performStreamRequest reads the response line by line and emits
 * each non-empty line as a successful BaseDto until the stream ends or an error line appears. On
 * an expired-token code it refreshes the token and sends the request again through
 * sendStreamRequest, relaying the retry's results into the first emitter.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sparkdoc.core.constants.dto.req.TraditionUrlRequestDto;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.exception.ApiException;
import app.net.HttpClient;
import app.net.token.TokenRefreshInterceptor;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import app.callback.ApiCallback;
import com.blankj.utilcode.util.GsonUtils;
import app.log.Logger2;
import app.repository.BaseRepository;
import io.reactivex.schedulers.Schedulers;

public class HttpRequestUtils {

    /**
     * 将Map转换为RequestBody（用于OkHttp请求）
     */
    public static RequestBody mapToRequestBody(Map map) {
        // The body is sent as application/json, with the map's values converted by org.json's
        // JSONObject.
        JSONObject jsonObject = new JSONObject(map);
        return RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());
    }

    /**
     * 将BaseVo转换为RequestBody（用于OkHttp请求）
     */
    public static RequestBody voToRequestBody(BaseVo baseVo) {
        return mapToRequestBody(voToMap(baseVo));
    }

    /**
     * 将BaseVo转换为Map（通过Gson序列化反序列化）
     */
    public static Map<String, Object> voToMap(BaseVo baseVo) {
        // Round-trips through Gson JSON. With Object as the value type, Gson reads JSON numbers
        // back as Double, so an int field 3 comes out as 3.0, and nested objects become maps.
        Gson gson = new Gson();
        Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
        String json = gson.toJson(baseVo);
        return gson.fromJson(json, mapType);
    }

    /**
     * 将String转换为RequestBody（JSON格式）
     */
    public static RequestBody stringToRequestBody(String content) {
        return RequestBody.create(MediaType.parse("application/json"), content);
    }

    /**
     * 通用JSON解析方法（泛型支持）
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return GsonUtils.fromJson(json, typeOfT);
    }

    public static String getApiVersion() {
        return "1.7";
    }

    /**
     * 获取公共参数的JSON字符串
     */
    public static String getEncodedParams() {
        // The common parameters travel as one JSON string in the param header that buildHeaders
        // sets.
        return toJson(buildCommonParams());
    }

    public static HashMap<String, Object> buildCommonParams() {
        HashMap<String, Object> commonParams = new HashMap<>();
        // 应用信息
        AppUtils.AppInfo appInfo = AppUtils.getCurrentAppInfo();
        // A null channel name falls back to sparkdoc. The chosen name is lower-cased, so a channel
        // named Huawei is sent as huawei in manufact.
        String channelName = ChannelInfo.helper.getChannelInfo().getChannelName();
        if (channelName == null) {
            channelName = "sparkdoc";
        }
        commonParams.put("client_id", "YOUR_CLIENT_ID");
        commonParams.put("client_v", appInfo.versionName);
        commonParams.put("manufact", channelName.toLowerCase());
        return commonParams;
    }

    /**
     * 构造OkHttp请求头（包含Authorization）
     */
    public static Headers buildHeaders(String authorization) {
        // Every request asks for Connection: close and carries the common parameters as JSON in
        // the param header.
        Headers.Builder builder = new Headers.Builder()
                .add("Content-Type", "application/json;charset=UTF-8")
                .add("Connection", "close")
                .add("param", getEncodedParams());
        // Authorization is added only for a non-empty value, so calls without a token can pass
        // null or an empty string.
        if (StringUtils.isNotEmpty(authorization)) {
            builder.add("Authorization", authorization);
        }
        return builder.build();
    }

    /**
     * 判断token是否过期
     */
    public static boolean isTokenExpired(int code) {
        // Codes 40102 and 40105 start the refresh-and-retry path in performStreamRequest; any
        // other code in an error frame there is reported as an error.
        return code == 40102 || code == 40105;
    }

    /**
     * 判断是否是账号异常
     */
    public static boolean isAccountDisabled(int code) {
        return code == 40103 || code == 40106;
    }

    /**
     * 判断是否需要重新登录
     */
    public static boolean isAuthError(int code) {
        // True for 40100 through 40106 and for -8, the union of the three groups.
        return isAccountDisabled(code) || isTokenExpired(code) || isInvalidRequest(code);
    }

    /**
     * 判断是否是无效请求
     */
    public static boolean isInvalidRequest(int code) {
        return code == 40104 || code == 40101 || code == 40100 || code == -8;
    }

    /**
     * 流式请求处理（SSE）
     *
     * @param params 请求参数
     */
    public static void performStreamRequest(TraditionUrlRequestDto params, ObservableEmitter emitter) throws Exception {
        // Any exception thrown while connecting or reading, including JSON parse failures and
        // failures from getInputStream, ends in emitError in the catch at the bottom.
        try {
            HttpURLConnection conn = HttpClient.openConnection(params);
            int respCode = conn.getResponseCode();

            InputStream is = conn.getInputStream();
            // The body is unwrapped by its Content-Encoding. gzip is checked first, deflate is
            // read with a default zlib-wrapped Inflater, and anything else is read as is.
            String contentEncoding = conn.getHeaderField("Content-Encoding");
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                is = new GZIPInputStream(is);
            } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
                is = new InflaterInputStream(is);
            }
            String line;
            boolean responseError = false;
            try (InputStreamReader isr = new InputStreamReader(is);
                 BufferedReader reader = new BufferedReader(isr)) {
                // The stream is read only for status 200 to 299.
                if (respCode > 199 && respCode < 300) {
                    while ((line = reader.readLine()) != null) {
                        // Only the first five characters are removed: data:{"a":1} becomes
                        // {"a":1}, while data: hi keeps its leading space as " hi".
                        if (line.startsWith("data:")) {
                            line = line.substring(5);
                        }
                        // Blank lines, including SSE event separators, are skipped. A line that
                        // was only data: also becomes empty and is skipped.
                        if (StringUtils.isNotEmpty(line)) {
                            logDebug("sendTraditionHttpStr", "line:" + line);
                            // A line counts as JSON when it starts with { after trimming. Other
                            // text lines go on and are emitted as plain strings.
                            boolean isJson = line.trim().startsWith("{");
                            // A top-level error field ends the stream with an ApiException
                            // carrying the error text. The loop stops, and completion is not sent.
                            String error = isJson ? JsonUtils.getString(line, "error") : null;
                            if (error != null) {
                                BaseRepository.emitError(emitter, new ApiException(error, 1048585));
                                responseError = true;
                                break;
                            } else {
                                // Non-JSON lines get an empty object, so they fail the
                                // code-and-message test and fall through to emitNext.
                                JSONObject jsonObject = isJson ? new JSONObject(line) : new JSONObject();
                                // A JSON line holding both code and message is an error frame: the
                                // loop stops after it, and responseError suppresses the normal
                                // completion. For example, {"code":40102,"message":"expired"}
                                // triggers a token refresh, while {"code":500,"message":"x"} is
                                // emitted as ApiException 500.
                                if (jsonObject.has("code") && jsonObject.has("message")) {
                                    int errorCode = jsonObject.getInt("code");
                                    String message = jsonObject.getString("message");
                                    responseError = true;
                                    if (isTokenExpired(errorCode)) {
                                        // token过期时刷新token后重新发起请求
                                        final com.iflytek.sparkdoc.core.network.dto.base.BaseDto<DtoUserToken> result = TokenRefreshInterceptor.requestNewToken();
                                        if (result.isSuccess()) {
                                            // The refreshed access token replaces Authorization in
                                            // the request's params before the same request object
                                            // is sent again.
                                            params.getParams().put("Authorization", result.getData().accessToken);
                                            // The retry runs on another io thread and may refresh
                                            // again if it meets another expired-token frame. The
                                            // subscriber sees the lines emitted before the error
                                            // frame, followed by the retry's lines.
                                            sendStreamRequest(params, new ApiCallback<BaseDto<String>>() {
                                                @Override
                                                public void onComplete() {
                                                    super.onComplete();
                                                    // The outer emitter completes when the retry ends,
                                                    // after the values it delivered; after an error it
                                                    // has already ended and this does nothing.
                                                    BaseRepository.emitComplete(emitter);
                                                }

                                                @Override
                                                public boolean onFailure(ApiException apiException) {
                                                    BaseRepository.emitError(emitter, apiException);
                                                    return true;
                                                }

                                                @Override
                                                public void onSuccess(BaseDto<String> response) {
                                                    if (response.isSuccess()) {
                                                        BaseRepository.emitNext(emitter, response);
                                                    } else {
                                                        BaseRepository.emitError(emitter, response.toApiException());
                                                    }
                                                }
                                            });
                                        } else {
                                            // A failed refresh ends the stream with the refresh
                                            // response's own error.
                                            BaseRepository.emitError(emitter, result.toApiException());
                                        }
                                    } else {
                                        BaseRepository.emitError(emitter, new ApiException(message, errorCode));
                                    }
                                    break;
                                }
                            }
                            // Each remaining non-empty line, JSON or not, is delivered as a
                            // successful BaseDto holding the text after any data: prefix.
                            BaseRepository.emitNext(emitter, com.iflytek.sparkdoc.core.network.dto.base.BaseDto.success(line));
                        }

                    }
                    // Completion is sent only when the stream ended without an error frame; in the
                    // retry case the callback above completes the emitter instead.
                    if (!responseError) {
                        BaseRepository.emitComplete(emitter);
                    }
                } else {
                    // A status outside 200 to 299 is reported with the HTTP status text and code.
                    BaseRepository.emitError(emitter, new ApiException(conn.getResponseMessage(), respCode));
                }
            }
        } catch (Exception e) {
            BaseRepository.emitError(emitter, e);
        }
    }

    public static void logDebug(Object... args) {
        // Arguments are joined as an array, so logDebug("a", 1) logs [a, 1] under the tag
        // HttpRRUtil.
        Logger2.debug("HttpRRUtil", Arrays.toString(args));
    }


    public static void sendStreamRequest(TraditionUrlRequestDto sseRequestDto, ApiCallback<BaseDto<String>> callback) {
        // A null callback is replaced by ApiCallback.empty(), so the stream still runs and its
        // results are dropped.
        if (callback == null) {
            callback = ApiCallback.empty();
        }
        // The blocking read runs on Schedulers.io. The observer from BaseRepository.toObserver
        // relays items, the error and completion to callback, and no observeOn is applied in this
        // method.
        Observable
                .<BaseDto<String>>create(em -> performStreamRequest(sseRequestDto, em))
                .subscribeOn(Schedulers.io())
                .subscribe(BaseRepository.toObserver(callback));
    }

    public static <T> String toJson(T data) {
        // getEncodedParams relies on this for the param header; toJsonString below does the same.
        return GsonUtils.toJson(data);
    }

    public static <T> String toJsonString(T data) {
        return GsonUtils.toJson(data);
    }

}
