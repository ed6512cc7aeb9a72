package com.iflytek.sparkdoc.core.network;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.core.network.interceptor.TokenInjectInterceptor;

import j5.a_2;

import java.util.concurrent.TimeUnit;

import k5.c_2;

import r5.u_2;

import s5.h_2;

import w4.x_2;

public class HttpEngine {
    private static final String TAG = HttpEngine.class.getSimpleName();
    /**
     * Connection, read and write values are in milliseconds, but the builders below use their own
     * fixed values instead.
     */
    public static long TIMEOUT_CONN = 15000; // 建连超时, 用于限制建立socket连接(三次握手完成)阶段超时时间
    public static long TIMEOUT_READ = 5000; // 读超时 ,用于限制读服务器响应数据阶段超时时间
    /**
     * SSE timeouts are applied in minutes, not milliseconds.
     */
    public static long TIMEOUT_SSE_CONN = 2; // 建连超时, 用于限制建立socket连接(三次握手完成)阶段超时时间
    public static long TIMEOUT_SSE_READ = 1; // 读超时 ,用于限制读服务器响应数据阶段超时时间
    public static long TIMEOUT_SSE_WRITE = 1;
    public static long TIMEOUT_WRITE = 5000; // 写超时， 用于限制往服务器写数据时超时时间

    public static String baseUrl;
    /**
     * Logs full request and response bodies for every client built on the common builder.
     */
    public static a_2 httpLoggingInterceptor =
        new a_2(message -> LogUtil.d(TAG, "httpLoggingInterceptor: " + message))
            .c(a_2.a_3.BODY);
    public static x_2 okHttpClient;
    public static x_2 okHttpClientNoToken;
    public static x_2 okHttpSSEClient;
    public static k5.a_2.a_3 eventSourceFactory;

    public static u_2 retrofit;

    /**
     * Double-checked lazy init of the client that adds the token interceptor; the field is not
     * volatile.
     */
    public static x_2 get() {
        if (okHttpClient == null) {
            synchronized (HttpEngine.class) {
                if (okHttpClient == null) {
                    okHttpClient = newTokenInjectHttpClientBuilder().c();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * Unlike the other getters this is not synchronized, so concurrent first calls may build more
     * than one client.
     */
    public static k5.a_2.a_3 getEventSourceFactory() {
        if (okHttpSSEClient == null) {
            okHttpSSEClient = newCommonOkHttpClientBuilder()
                .d(TIMEOUT_SSE_CONN, TimeUnit.MINUTES)
                .H(TIMEOUT_SSE_READ, TimeUnit.MINUTES)
                .J(TIMEOUT_SSE_WRITE, TimeUnit.MINUTES)
                .c();
        }
        if (eventSourceFactory == null) {
            eventSourceFactory = c_2.a(okHttpSSEClient);
        }
        return eventSourceFactory;
    }


    public static x_2 getNoToken() {
        if (okHttpClientNoToken == null) {
            synchronized (HttpEngine.class) {
                if (okHttpClientNoToken == null) {
                    okHttpClientNoToken = newCommonOkHttpClientBuilder()
                        .c();
                }
            }
        }
        return okHttpClientNoToken;
    }

    public static u_2 getRetrofit() {
        return getRetrofit(baseUrl);
    }

    /**
     * 通用client builder
     */
    public static x_2.a_2 newBaseOkHttpClientBuilder() {
        return new x_2.a_2()
            .d(15L, TimeUnit.SECONDS)
            .H(15L, TimeUnit.SECONDS)
            .J(15L, TimeUnit.SECONDS)
            .I(true);
    }

    public static x_2.a_2 newCommonOkHttpClientBuilder() {
        return newBaseOkHttpClientBuilder()
            .a(httpLoggingInterceptor);
    }

    public static x_2.a_2 newFileOkHttpClientBuilder() {
        return new x_2.a_2()
            .d(100, TimeUnit.SECONDS)
            .J(150, TimeUnit.SECONDS)
            .H(150, TimeUnit.SECONDS);
    }

    public static x_2.a_2 newTokenInjectHttpClientBuilder() {
        return newCommonOkHttpClientBuilder()
            .a(new TokenInjectInterceptor());
    }

    /**
     * The Retrofit instance is built once; a later call with a different url still returns the
     * first instance.
     */
    private static u_2 getRetrofit(String url) {
        if (okHttpClient == null) {
            okHttpClient = get();
        }
        if (retrofit == null) {
            retrofit = new u_2.b_2()
                .c(url)
                .g(okHttpClient)
                .b(t5.a_2.f())
                .a(h_2.d())
                .e();
        }
        return retrofit;
    }
}
