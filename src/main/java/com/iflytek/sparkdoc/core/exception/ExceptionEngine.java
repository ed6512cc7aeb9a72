/*
 * Turns any throwable into an ApiException that carries a numeric code and a user-facing message,
 * so callers handle one type. An existing ApiException passes through unchanged. Parse errors,
 * refused connections, timeouts, and host or SSL failures each get their own code; anything else
 * gets 9999.
 */
package com.iflytek.sparkdoc.core.exception;

import android.net.ParseException;
import android.util.MalformedJsonException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.json.JSONException;

/**
 * 异常拦截分发处理引擎
 */

public class ExceptionEngine {

    public static ApiException handleException(Throwable throwable) {
        if(throwable instanceof ApiException){
            return (ApiException)throwable;
        }
        ApiException exception;

        // Gson, org.json and Android parse errors all share code 9995 and the generic retry
        // message.
        if (throwable instanceof JsonParseException
                || throwable instanceof JSONException
                || throwable instanceof ParseException
                || throwable instanceof MalformedJsonException) {
            /* 解析（json/gson）数据错误 */
            exception = new ApiException(throwable, 9995);
            exception.setMessage("网络异常，请稍后再试");

        } else if (throwable instanceof ConnectException) {
            /* 连接错误 */
            exception = new ApiException(throwable, 9998);
            exception.setMessage("网络异常，请稍后再试");
        } else if (throwable instanceof SocketTimeoutException) {
            /* 连接超时错误 */
            exception = new ApiException(throwable, 9997);
            exception.setMessage("网络连接超时，请稍后再试");

        } else if (throwable instanceof UnknownHostException ||
                throwable instanceof SSLException) {
            // Host lookup and SSL failures share code 9996, with a message asking the user to
            // check the network connection.
            exception = new ApiException(throwable, 9996);
            exception.setMessage("网络异常，请检查您的网络连接");
        } else {
            // Only unclassified errors print a stack trace; a null throwable skips the trace and
            // still becomes code 9999.
            if (throwable != null) {
                throwable.printStackTrace();
            }
            /* 未知错误 */
            exception = new ApiException(throwable, 9999);
            exception.setMessage("网络异常，请稍后再试");
        }
        return exception;
    }
}
