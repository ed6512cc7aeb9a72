package com.iflytek.sparkdoc.core.network;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;

import java.io.IOException;

import l5.e_2;
import l5.g_2;
import l5.j_2;
import l5.o_2;
import l5.y_2;

import w4.d0_2;
import w4.v_2;

public class ProgressResponseBody extends d0_2 {
    public static final String TAG = ProgressResponseBody.class.getName();
    private d0_2 responseBody;
    private g_2 bufferedSource;
    private ProgressRepoListener mListener;

    public ProgressResponseBody(d0_2 responseBody, ProgressRepoListener listener) {
        this.responseBody = responseBody;
        this.mListener = listener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public v_2 contentType() {
        return responseBody.contentType();
    }

    @Override
    public g_2 source() {
        if (bufferedSource == null) {
            bufferedSource = o_2.b(source(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * Counts bytes read, ignoring -1 at end of stream, and reports progress until the total first
     * equals the content length; after that the listener is not called again. Runs on the reading
     * thread, not the main thread.
     */
    private y_2 source(y_2 source) {
        return new j_2(source) {

            private long contentLength = 0L;
            public long totalBytesRead = 0L;
            public boolean loadOne = false;

            @Override
            public long read(e_2 sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                LogUtil.i(TAG, "ProgressResponseBody|read:" + byteCount);
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                LogUtil.i(TAG, "ProgressResponseBody|current:" + totalBytesRead + ",total:" + contentLength);
                if (contentLength == 0) {
                    contentLength = ProgressResponseBody.this.contentLength();
                }
                if (getListener(ProgressResponseBody.this) != null) {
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
