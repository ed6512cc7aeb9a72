/*
 * Wraps a ResponseBody to report download progress. source() wraps the delegate's source once in a
 * counting ForwardingSource and caches the buffered result, so every read passes through one
 * counter. Progress is reported straight to the listener on the thread doing the reading, not
 * posted to a handler. Content type and length come from the wrapped body.
 */
package com.iflytek.sparkdoc.core.network;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

public class ProgressResponseBody extends ResponseBody {
    public static final String TAG = ProgressResponseBody.class.getName();
    private ResponseBody responseBody;
    private BufferedSource bufferedSource;
    private ProgressRepoListener mListener;

    public ProgressResponseBody(ResponseBody responseBody, ProgressRepoListener listener) {
        this.responseBody = responseBody;
        this.mListener = listener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {

            private long contentLength = 0L;
            public long totalBytesRead = 0L;
            public boolean loadOne = false;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                LogUtil.i(TAG, "ProgressResponseBody|read:" + byteCount);
                // A read of -1 marks the end of the stream and adds nothing to the total.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                LogUtil.i(TAG, "ProgressResponseBody|current:" + totalBytesRead + ",total:" + contentLength);
                // The length is cached on the first read where it is nonzero.
                if (contentLength == 0) {
                    contentLength = ProgressResponseBody.this.contentLength();
                }
                if (getListener(ProgressResponseBody.this) != null) {
                    // The loadOne latch stops reports once the total reaches the length, so the
                    // done report fires only once. For example, a 500-byte body read as 300 and
                    // 200 bytes, then -1, reports (300, 500, false) and (500, 500, true), and
                    // makes no call for the final -1 read.
                    if (!loadOne) {
                        getListener(ProgressResponseBody.this).changeProgress(totalBytesRead, contentLength,
                            totalBytesRead == contentLength);
                    }
                    if (totalBytesRead == contentLength) {
                        loadOne = true;
                    }
                }
                return bytesRead;
            }
        };
    }

    public static ProgressRepoListener getListener(ProgressResponseBody body) {
        return body.mListener;
    }
}
