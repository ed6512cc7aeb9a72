/*
 * Wraps a bitmap resource as a BitmapDrawable resource tied to the Resources given at
 * construction.
 */
package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import util.Preconditions;

import options.Options;

import resource.Resource;

import bitmap.BitmapDrawableResource;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    public final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // Rejects null Resources when the transcoder is built rather than on the first transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> resource, Options options) {
        return BitmapDrawableResource.obtain(this.resources, resource);
    }
}
