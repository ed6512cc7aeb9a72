/*
 * Transformation that returns every resource unchanged and writes nothing into the cache key
 * digest; one shared instance serves all types.
 */
package app.image;

import android.content.Context;

import java.security.MessageDigest;

import imageload.Transformation;

import imageengine.Resource;

public final class IdentityTransformation<T> implements Transformation<T> {
    /**
     * The unchecked cast works for any T because transform only hands back its input.
     */
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) IDENTITY;
    }

    public static final Transformation<?> IDENTITY = new IdentityTransformation<>();

    @Override
    public Resource<T> transform(
            Context context, Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }
}
