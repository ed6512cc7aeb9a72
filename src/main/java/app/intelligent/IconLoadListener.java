package app.intelligent;

import listener.GlideRequestListener;

import target.GlideTarget;

import source.LoadSource;

import failure.LoadFailure;

import gif.LoadedResource;

/**
 * Both callbacks return false and do nothing else, leaving load success and failure to the
 * request's default handling.
 */
public final class IconLoadListener implements GlideRequestListener<LoadedResource> {

    @Override
    public boolean onLoadFailed(LoadFailure loadFailure, Object obj, GlideTarget<LoadedResource> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(LoadedResource resource, Object obj, GlideTarget<LoadedResource> target, LoadSource dataSource, boolean isFirstResource) {
        return false;
    }
}
