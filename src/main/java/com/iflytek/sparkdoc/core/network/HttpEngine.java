/*
 * Holds process-wide OkHttp clients and one Retrofit instance; each is created lazily on first use
 * and then reused. Builders are layered: the base sets 15-second timeouts and retry on connection
 * failure, the common layer adds body-level logging, and the token layer adds
 * AuthHeaderInterceptor. get() uses the token layer and getNoToken() the common layer. The
 * server-sent-events factory wraps a common client with minute-scale timeouts. getRetrofit binds
 * to the token client and to baseUrl, so baseUrl must be set before the first call.
 */
package com.iflytek.sparkdoc.core.network;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import app.net.token.AuthHeaderInterceptor;

import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.sse.EventSources;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.sse.EventSource;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpEngine {
    private static final String TAG = HttpEngine.class.getSimpleName();
    public static long TIMEOUT_CONN = 15000; // 建连超时, 用于限制建立socket连接(三次握手完成)阶段超时时间
    public static long TIMEOUT_READ = 5000; // 读超时 ,用于限制读服务器响应数据阶段超时时间
    /**
     * The three SSE values are applied with TimeUnit.MINUTES, giving 2 minutes to connect and 1
     * minute each to read and write.
     */
    public static long TIMEOUT_SSE_CONN = 2; // 建连超时, 用于限制建立socket连接(三次握手完成)阶段超时时间
    public static long TIMEOUT_SSE_READ = 1; // 读超时 ,用于限制读服务器响应数据阶段超时时间
    public static long TIMEOUT_SSE_WRITE = 1;
    public static long TIMEOUT_WRITE = 5000; // 写超时， 用于限制往服务器写数据时超时时间

    public static String baseUrl;
    /**
     * BODY level logs full headers and bodies through LogUtil.d for every client built from the
     * common layer.
     */
    public static HttpLoggingInterceptor httpLoggingInterceptor =
        new HttpLoggingInterceptor(message -> LogUtil.d(TAG, "httpLoggingInterceptor: " + message))
            .setLevel(HttpLoggingInterceptor.Level.BODY);
    public static OkHttpClient okHttpClient;
    public static OkHttpClient okHttpClientNoToken;
    public static OkHttpClient okHttpSSEClient;
    public static EventSource.Factory eventSourceFactory;

    public static Retrofit retrofit;

    /**
     * Built under the class lock, with a second null check, so that concurrent first callers end
     * up sharing one client.
     */
    public static OkHttpClient get() {
        if (okHttpClient == null) {
            synchronized (HttpEngine.class) {
                if (okHttpClient == null) {
                    okHttpClient = newTokenInjectHttpClientBuilder().build();
                }
            }
        }
        return okHttpClient;
    }

    public static EventSource.Factory getEventSourceFactory() {
        // The SSE client and the factory wrapping it are each built once and then cached. Later
        // calls return the same factory.
        if (okHttpSSEClient == null) {
            okHttpSSEClient = newCommonOkHttpClientBuilder()
                .connectTimeout(TIMEOUT_SSE_CONN, TimeUnit.MINUTES)
                .readTimeout(TIMEOUT_SSE_READ, TimeUnit.MINUTES)
                .writeTimeout(TIMEOUT_SSE_WRITE, TimeUnit.MINUTES)
                .build();
        }
        if (eventSourceFactory == null) {
            eventSourceFactory = EventSources.createFactory(okHttpSSEClient);
        }
        return eventSourceFactory;
    }


    public static OkHttpClient getNoToken() {
        if (okHttpClientNoToken == null) {
            synchronized (HttpEngine.class) {
                if (okHttpClientNoToken == null) {
                    okHttpClientNoToken = newCommonOkHttpClientBuilder()
                        .build();
                }
            }
        }
        return okHttpClientNoToken;
    }

    public static Retrofit getRetrofit() {
        return getRetrofit(baseUrl);
    }

    /**
     * 通用client builder
     */
    public static OkHttpClient.Builder newBaseOkHttpClientBuilder() {
        // Sets 15-second connect, read and write timeouts and turns on retry after connection
        // failure. No interceptors are added at this layer.
        return new OkHttpClient.Builder()
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true);
    }

    public static OkHttpClient.Builder newCommonOkHttpClientBuilder() {
        return newBaseOkHttpClientBuilder()
            .addInterceptor(httpLoggingInterceptor);
    }

    public static OkHttpClient.Builder newFileOkHttpClientBuilder() {
        // Built from a fresh builder, not from the base, so it has no logging interceptor. It uses
        // 100 seconds to connect and 150 seconds to read and write.
        return new OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(150, TimeUnit.SECONDS)
            .readTimeout(150, TimeUnit.SECONDS);
    }

    public static OkHttpClient.Builder newTokenInjectHttpClientBuilder() {
        // Interceptors run in the order they are added, so the logging interceptor comes before
        // AuthHeaderInterceptor in the chain.
        return newCommonOkHttpClientBuilder()
            .addInterceptor(new AuthHeaderInterceptor());
    }

    private static Retrofit getRetrofit(String url) {
        if (okHttpClient == null) {
            okHttpClient = get();
        }
        // The url is used only when the instance is first built. Later calls return the cached
        // Retrofit whatever url is passed.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        }
        return retrofit;
    }
}
