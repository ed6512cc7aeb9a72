/*
 * Wraps another request body of the same base type to report upload progress. Content type and
 * length come from the wrapped body. writeTo passes the given sink through the counting wrapper in
 * sink(), and after each write a ProgressModel is posted to an InnerMainHandler, so the listener
 * is called on the main thread.
 */
package com.iflytek.sparkdoc.core.network;

import com.iflytek.sparkdoc.core.constants.model.ProgressModel;

import java.io.IOException;

import l5.e_2;
import l5.f_2;
import l5.i_2;
import l5.o_2;
import l5.w_2;

import w4.b0_2;
import w4.v_2;

public class ProgressRequestBody extends b0_2 {
    private static final String TAG = "ProgressRequestBody";
    private f_2 bufferedSink;
    private InnerMainHandler mainHandler;
    private b0_2 requestBody;
    private ProgressRepoListener mListener;

    public ProgressRequestBody(b0_2 requestBody, ProgressRepoListener listener) {
        this.requestBody = requestBody;
        this.mListener = listener;
        if (mainHandler == null) {
            mainHandler = new InnerMainHandler(mListener);
        }
    }

    private w_2 sink(f_2 sink) {
        return new i_2(sink) {
            public long bytesWritten = 0L;
            public long contentLength = 0L;

            @Override
            public void write(e_2 source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is fetched on the first write and cached; while it reads 0, it is
                // fetched again on each write. The done flag is true when the running count equals
                // the length. For example, a 1000-byte body written as 600 and then 400 bytes
                // posts (600, 1000, false) and then (1000, 1000, true).
                if (contentLength == 0) {
                    contentLength = ProgressRequestBody.this.contentLength();
                }
                bytesWritten += byteCount;
                getMainHandler(ProgressRequestBody.this).obtainMessage(InnerMainHandler.UPDATE,
                    new ProgressModel(bytesWritten, contentLength,
                        bytesWritten == contentLength)).sendToTarget();
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public v_2 contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(f_2 sink) throws IOException {
        // The wrapping sink is built on each writeTo, so a retry writes to its own sink and its
        // progress counts from zero.
        bufferedSink = o_2.a(sink(sink));
        requestBody.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    public static InnerMainHandler getMainHandler(ProgressRequestBody body) {
        return body.mainHandler;
    }
}
