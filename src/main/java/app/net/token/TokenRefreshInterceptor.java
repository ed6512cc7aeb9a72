/*
 * Sends each request with a Connection: close header, reads the body of each successful response
 * without consuming it, and checks its JSON code for an expired token. On expiry, it refreshes the
 * token through a blocking GET under a class-wide lock, stores the new values and replays the
 * original request with the new Authorization header. A static refreshing flag is set when the
 * refresh reply marks the account as disabled. The user is then logged out on another thread, and
 * while the flag stays set, later expiries skip the refresh until resetRefreshingFlag clears it.
 */
package app.net.token;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.core.network.dto.DtoRefreshToken;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.exception.ApiException;
import app.log.Logger2;
import app.net.HttpClient;
import app.session.UserManager;
import app.session.UserTokenStore;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.StringUtils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token刷新拦截器
 */
public final class TokenRefreshInterceptor implements Interceptor {

    /**
     * Set only from the refresh result; while true, refreshToken returns a failure without calling
     * the server.
     */
    public static boolean refreshing = false;
    /**
     * Holds the logic that the static methods delegate to.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {

        /**
         * 日志输出
         *
         * @param args： 参数
         */
        public void logDebug(Object... args) {
            // Joins all args into one bracketed list, e.g. ("a", 1) logs [a, 1].
            String logMessage = Arrays.toString(args);
            Logger2.log("TokenRefreshInterceptor", logMessage);
        }

        /**
         * 重置刷新标志
         */
        public void resetRefreshingFlag() {
            refreshing = false;
        }

        /**
         * Token是否到期
         *
         * @param baseDto：基础响应
         * @return boolean
         */
        public synchronized boolean isTokenExpired(BaseDto<?> baseDto) {
            int code = baseDto.getCode();
            // Expiry is decided by the response code alone.
            return HttpRequestUtils.isTokenExpired(code);
        }

        /**
         * 请求新的Token
         *
         * @return {@link BaseDto }<{@link DtoUserToken }>
         * @throws IOException IOException
         */
        public BaseDto<DtoUserToken> requestNewToken() throws IOException {
            // This default network-error result is returned when the HTTP status is not successful
            // or the body does not parse.
            BaseDto<DtoUserToken> result = BaseDto.fromApiException(new ApiException(9999, "网络异常，请稍后再试"));
            // The refresh token travels in the query string, and the call runs synchronously on
            // the calling thread.
            String urlPath = UrlBSConstant.URL_REFRESH_TOKEN + "?refreshToken=" + UserTokenStore.getInstance().getRefreshToken() + "&from=IFLYNOTE_ANDROID";
            Request request = new Request.Builder().url(urlPath).get().build();
            Response response = HttpClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                String responseString = responseBody.string();
                // The stored token object is updated in place, so its other fields are kept, and
                // then saved back.
                DtoUserToken oldToken = UserTokenStore.getInstance().getToken();
                TypeToken<BaseDto<DtoRefreshToken>> typeToken = new RefreshResponseType();
                BaseDto<DtoRefreshToken> refreshTokenDto = HttpRequestUtils.fromJson(responseString, typeToken.getType());
                if (refreshTokenDto != null) {
                    if (refreshTokenDto.isSuccess()) {
                        logDebug("refresh new token success");
                        DtoRefreshToken refreshToken = refreshTokenDto.getData();
                        oldToken.accessToken = refreshToken.accessToken;
                        oldToken.refreshToken = refreshToken.refreshToken;
                        oldToken.expireTime = refreshToken.expireTime;
                        oldToken.expiresIn = refreshToken.expiresIn;
                        UserTokenStore.getInstance().saveToken(oldToken);
                        result = BaseDto.success(oldToken);
                    } else {
                        // A refused refresh carries the server's message and code back;
                        // refreshToken uses that code to detect a disabled account.
                        result = BaseDto.fromApiException(new ApiException(refreshTokenDto.getMessage(), refreshTokenDto.getCode()));
                    }
                }
            }
            return result;
        }
    }

    /**
     * 请求新的Token
     */
    public static BaseDto<DtoUserToken> requestNewToken() throws IOException {
        return companion.requestNewToken();
    }

    /**
     * 重置刷新标志
     */
    public static void resetRefreshingFlag() {
        companion.resetRefreshingFlag();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        //调用下一个节点
        companion.logDebug("TokenRefreshInterceptor run");
        // Connection: close asks the server not to keep the connection open after this exchange.
        Request request = chain.request()
                .newBuilder()
                .addHeader("Connection", "close")
                .build();
        Response response = chain.proceed(request);
        if (response.isSuccessful()) {
            // The body is buffered and read from a copy, so the caller still receives the full
            // body.
            String string = readBodyString(response);
            // Empty or non-text bodies skip the expiry check and are returned as they are.
            if (StringUtils.isNotEmpty(string)) {
                BaseDto<?> baseDto = parseBaseDto(string);
                // token服务过期
                if (companion.isTokenExpired(baseDto)) {
                    companion.logDebug("token expired service");
                    BaseDto<?> refresh = refreshToken();
                    // Only a successful refresh replays the request; otherwise the expired-token
                    // response goes back to the caller.
                    if (refresh.isSuccess()) {
                        // Releases the first response before the replay.
                        response.close();
                        // The replay is built from the original request, so it lacks the
                        // Connection: close header added above.
                        response = chain.proceed(retryWithToken(chain));
                    }
                }
            }
        }
        return response;
    }

    /**
     * 刷新Token
     *
     * @return {@link BaseDto }<{@link ? }>
     * @throws IOException IOException
     */
    public BaseDto<?> refreshToken() throws IOException {
        BaseDto<?> baseDto = null;
        companion.logDebug("wait refresh new token");
        // The class lock serializes refreshes across all instances; callers that wait here each
        // run their own refresh afterwards unless the flag has been set.
        synchronized (TokenRefreshInterceptor.class) {
            if (!refreshing) {
                companion.logDebug("refresh new token");
                baseDto = companion.requestNewToken();
                // Any result other than a disabled account leaves the flag false.
                refreshing = HttpRequestUtils.isAccountDisabled(baseDto.getCode());
                if (refreshing) {
                    // Logout runs on another thread, so this request returns without waiting for
                    // it.
                    CommonUtils.runAsync(this::persistSession);
                }
            }
            // Reached when the flag was already set: returns code -8 without a network call.
            if (baseDto == null) {
                baseDto = BaseDto.fromApiException(new ApiException(-8, "token 刷新失败"));
            }
        }
        return baseDto;
    }

    /**
     * 使用新Token重新请求
     *
     * @param chain chain
     * @return {@link Request }
     */
    public Request retryWithToken(@NonNull Chain chain) {
        String token = UserTokenStore.getInstance().getAccessToken();
        companion.logDebug("new origin request,use new token");
        Request.Builder requestBuilder = chain.request().newBuilder();
        // header() replaces any existing Authorization value instead of adding a second one.
        return requestBuilder.header("Authorization", token).build();
    }

    /**
     * 解析基础响应
     *
     * @param string：原始值
     * @return {@link BaseDto }<{@link ? }>
     */
    public <T> BaseDto<T> parseBaseDto(String string) {
        // 900004 is the fallback code used when the body is not JSON or has no code field.
        int code = 900004;
        try {
            JSONObject json = new JSONObject(string);
            code = json.optInt("code",900004);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseDto<T> baseDto = BaseDto.create(code);
        return baseDto;
    }

    /**
     * 用户登出并回到主页
     */
    public synchronized void persistSession() {
        UserManager.getInstance().logoutAndGoMain(CommonUtils.getApplication());
    }

    /**
     * 读取响应体字符串
     *
     * @param response：响应
     * @return {@link String }
     */
    public String readBodyString(Response response) {
        ResponseBody peekBody = response.body();
        BufferedSource source = peekBody.source();
        try {
            // Buffers the whole body; if reading fails, null is returned and the response passes
            // on unchecked.
            source.request(Long.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        MediaType contentType = peekBody.contentType();
        Charset utf8Char = Charset.forName("UTF-8");
        if (contentType != null) {
            // Uses the declared charset, falling back to UTF-8.
            utf8Char = contentType.charset(utf8Char);
        }
        Buffer buffer = source.getBuffer();
        if (isTextBody(buffer)) {
            // Reading a clone leaves the buffered bytes in place for the downstream reader.
            Buffer clone = buffer.clone();
            return clone.readString(utf8Char);
        }
        return null;
    }

    /**
     * 是否为文本体
     *
     * @param buffer：缓冲区
     * @return boolean
     */
    public boolean isTextBody(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most the first 64 bytes, e.g. a 10-byte body copies all 10.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // Checks up to 16 code points; any control character other than whitespace marks the
            // body as binary.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) &&
                        !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }
}
