/*
 * Listens to Glide loads of the GIF status icon without acting on them. Both callbacks return
 * false, so Glide still does its own handling: it sets the loaded GIF on the target, or runs its
 * failure handling.
 */
package app.intelligent;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class IconLoadListener implements RequestListener<GifDrawable> {

    @Override
    public boolean onLoadFailed(GlideException loadFailure, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
