/*
 * Converts a drawable resource to bytes by dispatching on its runtime type. A BitmapDrawable goes
 * to the bitmap transcoder and a GifDrawable to the GIF one. Any other drawable type yields null,
 * so callers must handle a null result.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import options.Options;

import resource.Resource;

import pool.BitmapPool;

import bitmap.BitmapResource;

import gif.GifDrawable;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    public final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
    public final ResourceTranscoder<GifDrawable, byte[]> gifDrawableBytesTranscoder;
    public final BitmapPool bitmapPool;

    public DrawableBytesTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder, ResourceTranscoder<GifDrawable, byte[]> gifDrawableBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapBytesTranscoder = bitmapBytesTranscoder;
        this.gifDrawableBytesTranscoder = gifDrawableBytesTranscoder;
    }

    /**
     * Unchecked double cast of the same resource object; it holds only because transcode checks
     * for GifDrawable before calling it.
     */
    @SuppressWarnings("unchecked")
    public static Resource<GifDrawable> castToGif(Resource<Drawable> resource) {
        return (Resource<GifDrawable>) (Resource) resource;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> resource, Options options) {
        Drawable drawable = resource.get();
        if (drawable instanceof BitmapDrawable) {
            // The drawable's bitmap is wrapped in a fresh BitmapResource with the pool. If the
            // bitmap transcoder is BitmapBytesTranscoder, its recycle call goes to this wrapper,
            // not to the original drawable resource.
            Resource<Bitmap> bitmap = BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool);
            return this.bitmapBytesTranscoder.transcode(bitmap, options);
        } else {
            return drawable instanceof GifDrawable ? this.gifDrawableBytesTranscoder.transcode(castToGif(resource), options) : null;
        }
    }
}
