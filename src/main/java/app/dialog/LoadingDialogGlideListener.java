/*
 * Observes the animated loading image request that the loading dialog starts, without changing how
 * Glide completes it.
 */
package app.dialog;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;

/**
 * Returns false from both callbacks so Glide keeps its default handling on success and failure.
 */
public final class LoadingDialogGlideListener implements RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable> {

    @Override
    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        // Returning true here would stop Glide from setting the animation on the dialog's
        // ImageView.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
        // Returning true here would skip the target's own failure handling.
        return false;
    }
}
