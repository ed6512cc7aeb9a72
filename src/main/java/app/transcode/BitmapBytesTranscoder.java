/*
 * Compresses a bitmap resource into a byte-array resource using the configured format and quality,
 * which default to JPEG at 100.
 */
package app.transcode;

import android.graphics.Bitmap;

import app.data.ByteArrayResource;

import java.io.ByteArrayOutputStream;

import options.Options;

import resource.Resource;

public class BitmapBytesTranscoder  implements ResourceTranscoder<Bitmap, byte[]> {
    public final Bitmap.CompressFormat format;
    public final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> bitmap, Options options) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The pixels are read before recycle below; after recycle the bitmap must not be touched.
        Bitmap value = bitmap.get();
        value.compress(this.format, this.quality, stream);
        // The input resource is recycled as soon as it is compressed, so callers must not reuse it
        // after transcode returns.
        bitmap.recycle();
        return new ByteArrayResource(stream.toByteArray());
    }
}
