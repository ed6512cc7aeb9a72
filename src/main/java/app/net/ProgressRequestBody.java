/*
 * Streams a file as an OkHttp request body in 10 KiB chunks. After each chunk it posts a
 * percentage to ProgressHandler as message 2, which calls the callback's onProgress on the main
 * looper.
 */
package app.net;

import android.os.Message;

import com.iflytek.sparkdoc.core.constants.pojo.ProgressbarInfo2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    public final File file;
    public final MediaType contentType;
    public final UploadCallback callback;
    public boolean finished = false;
    public final ProgressHandler handler;

    public ProgressRequestBody(File file, MediaType contentType, UploadCallback callback) {
        this.file = file;
        this.contentType = contentType;
        this.callback = callback;
        this.handler = new ProgressHandler(callback);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final byte[] buf = new byte[10 * 1024];
        FileInputStream fileStream = new FileInputStream(file);
        try (BufferedInputStream bis = new BufferedInputStream(fileStream)) {
            long total = contentLength();
            long sum = 0L;
            int len;
            while ((len = bis.read(buf)) != -1) {
                sum += (long) len;
                // The percentage of bytes written, capped at 95 so this body never reports 100:
                // 960 of 1000 bytes gives 96, which is clipped to 95. An empty file never enters
                // the loop, so total is never zero here. The done flag is true on the chunk where
                // sum reaches total.
                int progress = (int) (sum * 100L / total);
                if (progress > 95) {
                    progress = 95;
                }
                sink.write(buf, 0, len);
                if (callback != null && !finished) {
                    Message.obtain(handler, 2, new ProgressbarInfo2(progress, sum == total))
                            .sendToTarget();
                }
            }
        }
        // Set only after the whole file has been written, so a second writeTo on the same body
        // posts no progress messages.
        finished = true;
    }
}
