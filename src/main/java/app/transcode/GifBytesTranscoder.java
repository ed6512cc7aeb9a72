/*
 * Copies the buffer backing a GIF drawable into a byte-array resource; unlike the bitmap
 * transcoder, it does not recycle the input resource.
 */
package app.transcode;

import app.data.ByteArrayResource;

import util.ByteBufferUtil;

import java.nio.ByteBuffer;

import options.Options;

import resource.Resource;

import gif.GifDrawable;

public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    public GifBytesTranscoder() {
    }

    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> resource, Options options) {
        GifDrawable gifData = resource.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new ByteArrayResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
