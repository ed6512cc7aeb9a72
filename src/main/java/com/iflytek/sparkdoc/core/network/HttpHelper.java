package com.iflytek.sparkdoc.core.network;

import com.iflytek.sdk.IFlyDocSDK.utils.InnerHandler;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.exception.ExceptionEngine;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;

import java.io.IOException;

import w4.a0_2;
import w4.c0_2;
import w4.e_2;
import w4.f_2;

public class HttpHelper {
    private static final InnerHandler innerHandler = InnerHandler.getInstance();

    /**
     * Uses the client without the token interceptor; a null callback is replaced by
     * BaseRepoCallback.EMPTY so the handlers below never see null.
     */
    public static <T> e_2 enqueueCall(a0_2 request,
        BaseRepoCallback<T> repoCallback) {
        return enqueueCall(HttpEngine.getNoToken().a(request),
            repoCallback == null ? BaseRepoCallback.EMPTY : repoCallback);
    }

    /**
     * Runs synchronously on the calling thread with the token client. A non-success response
     * throws an IOException holding its code and message.
     */
    private static String excuteCall(a0_2 request) throws IOException {
        c0_2 execute = HttpEngine.get().a(request).o();
        if (execute != null && execute.L()) {
            String json = execute.n().string();
            return json;
        } else if (execute != null) {
            throw new IOException(execute.q() + "|" + execute.M());
        }
        throw new IOException("response is null");
    }

    /**
     * Unlike enqueueCall, a null callback is rejected with an exception.
     */
    public static <T> e_2 httpRequest(a0_2 request,
        BaseRepoCallback<T> repoCallback) {
        if (repoCallback != null) {
            return enqueueCall(request, repoCallback);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Every outcome posts to the inner handler, failure, parse or read error, or non-success code,
     * and always calls onCompleteInner after the success or fail callback.
     */
    public static <T> e_2 enqueueCall(e_2 call,
        final BaseRepoCallback<T> repoCallback) {
        call.z(new f_2() {
            @Override
            public void onFailure(e_2 failedCall, final IOException e) {
                LogUtil.e("HttpHelper|onFailure:", "", e);
                getInnerHandler().post(() -> {
                    repoCallback.onFailInner(ExceptionEngine.handleException(e));
                    repoCallback.onCompleteInner();
                });
            }

            @Override
            public void onResponse(e_2 respondedCall, c0_2 response) {
                // http 请求错误无法返回 json, 自行解析 http error code 和 error
                if (response.L()) {
                    try {
                        // The body is read on the network thread; only parsing and callbacks run
                        // on the handler.
                        final String json = response.n().string();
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
                            repoCallback.onFailInner(
                                new ApiException(e, 900004));
                            repoCallback.onCompleteInner();
                        });
                    }
                } else {
                    LogUtil.e("HttpHelper|onResponse: else", "code " + response.q());
                    getInnerHandler().post(() -> {
                        repoCallback.onFailInner(
                            new ApiException(response.M(), response.q()));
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
