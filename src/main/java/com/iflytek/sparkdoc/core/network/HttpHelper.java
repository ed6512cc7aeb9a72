/*
 * Sends OkHttp requests and delivers each outcome to a BaseRepoCallback through the shared
 * InnerHandler, so callback methods run on that handler rather than on OkHttp's thread. A
 * successful body is read as a string, parsed by the callback's parseNetworkResponse, then passed
 * to onSuccessInner. Transport failures go through ExceptionEngine. Non-success status codes and
 * body read errors become ApiException. In every case shown, onCompleteInner runs right after the
 * success or failure call, in the same posted task.
 */
package com.iflytek.sparkdoc.core.network;

import com.iflytek.sdk.IFlyDocSDK.utils.InnerHandler;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import app.exception.ApiException;
import com.iflytek.sparkdoc.core.exception.ExceptionEngine;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class HttpHelper {
    private static final InnerHandler innerHandler = InnerHandler.getInstance();

    /**
     * Uses the client without the token interceptor. A null callback is replaced by
     * BaseRepoCallback.EMPTY, so results are still posted but go nowhere.
     */
    public static <T> Call enqueueCall(Request request,
        BaseRepoCallback<T> repoCallback) {
        return enqueueCall(HttpEngine.getNoToken().newCall(request),
            repoCallback == null ? BaseRepoCallback.EMPTY : repoCallback);
    }

    /**
     * Runs synchronously on the token client and returns the body text. A non-success response
     * throws an IOException whose message is the code and reason joined by "|", for example
     * "404|Not Found".
     */
    private static String excuteCall(Request request) throws IOException {
        Response execute = HttpEngine.get().newCall(request).execute();
        if (execute != null && execute.isSuccessful()) {
            String json = execute.body().string();
            return json;
        } else if (execute != null) {
            throw new IOException(execute.code() + "|" + execute.message());
        }
        throw new IOException("response is null");
    }

    public static <T> Call httpRequest(Request request,
        BaseRepoCallback<T> repoCallback) {
        // Unlike enqueueCall, a null callback is rejected here with IllegalArgumentException. The
        // request still goes through the no-token client.
        if (repoCallback != null) {
            return enqueueCall(request, repoCallback);
        }
        throw new IllegalArgumentException();
    }

    public static <T> Call enqueueCall(Call call,
        final BaseRepoCallback<T> repoCallback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failedCall, final IOException e) {
                LogUtil.e("HttpHelper|onFailure:", "", e);
                getInnerHandler().post(() -> {
                    repoCallback.onFailInner(ExceptionEngine.handleException(e));
                    repoCallback.onCompleteInner();
                });
            }

            @Override
            public void onResponse(Call respondedCall, Response response) {
                // http 请求错误无法返回 json, 自行解析 http error code 和 error
                if (response.isSuccessful()) {
                    // The body is read on OkHttp's thread before posting, so only the string
                    // crosses threads. Parsing happens inside the posted task, on the handler.
                    try {
                        final String json = response.body().string();
                        LogUtil.d("HttpHelper|onResponse:", json);
                        getInnerHandler().post(() -> {
                            repoCallback.onSuccessInner(
                                repoCallback.parseNetworkResponse(json));
                            repoCallback.onCompleteInner();
                        });
                    } catch (final IOException e) {
                        LogUtil.e("HttpHelper|onResponse: catchException", "", e);
                        e.printStackTrace();
                        getInnerHandler().post(() -> {
                            // A failure while reading the body is reported with the fixed code
                            // 900004.
                            repoCallback.onFailInner(
                                new ApiException(e, 900004));
                            repoCallback.onCompleteInner();
                        });
                    }
                } else {
                    LogUtil.e("HttpHelper|onResponse: else", "code " + response.code());
                    getInnerHandler().post(() -> {
                        // The HTTP status code and reason phrase become the ApiException's code
                        // and message.
                        repoCallback.onFailInner(
                            new ApiException(response.message(), response.code()));
                        repoCallback.onCompleteInner();
                    });
                }
            }
        });
        return call;
    }

    public static InnerHandler getInnerHandler() {
        return innerHandler;
    }
}
