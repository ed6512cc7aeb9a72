/*
 * Turns any Throwable into an ApiException with a numeric code and a fixed user-facing message
 * chosen by the throwable's type. An existing ApiException is returned unchanged and is not
 * logged. Every other throwable is logged first, then tested against parsing, connection, socket,
 * timeout and host/TLS families in that order. Anything left gets code 9999.
 */
package app.exception;

import android.net.ParseException;
import android.util.MalformedJsonException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.json.JSONException;

import app.log.Logger2;

public class ExceptionMapper {

    public static ApiException toApiException(Throwable e) {
        boolean isApiException = e instanceof ApiException;
        if (!isApiException) {
            Logger2.error(
                    "handleException",
                    "出错啦",
                    e
            );
        }

        if (isApiException) {
            return (ApiException) e;
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException || e instanceof MalformedJsonException) {

            ApiException ex = new ApiException(
                    e,
                    9995
            );
            ex.setMessage("解析数据异常，请稍后再试");
            return ex;
        } else if (e instanceof ConnectException) {

            ApiException ex = new ApiException(
                    e,
                    9998
            );
            ex.setMessage("网络连接异常，请检查您的网络连接");
            return ex;
        } else if (e instanceof SocketException) {

            ApiException ex = new ApiException(
                    e,
                    1048592
            );
            ex.setMessage("网络套接字异常，请检查您的网络连接");
            return ex;
        } else if (e instanceof SocketTimeoutException) {
            ApiException ex = new ApiException(
                    e,
                    9997
            );
            ex.setMessage("网络连接超时，请稍后再试");
            return ex;
        } else if (e instanceof UnknownHostException || e instanceof SSLException) {

            ApiException ex = new ApiException(
                    e,
                    9996
            );
            ex.setMessage("网络异常，请检查您的网络连接");
            return ex;
        } else {
            // Only unmatched types also get their stack trace printed, on top of the log call
            // above.
            if (e != null) {
                e.printStackTrace();
            }
            ApiException ex = new ApiException(
                    e,
                    9999
            );
            ex.setMessage("网络异常，请稍后再试");

            return ex;
        }
    }

}
