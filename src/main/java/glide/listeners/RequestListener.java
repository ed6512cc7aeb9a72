/*
 * Deprecated callback that receives a Context, a request and an image-load event.
 */
package glide.listeners;

import android.content.Context;

import com.bumptech.glide.i_2;

@Deprecated
public interface RequestListener {

    void onRequestEvent(Context context, com.bumptech.glide.b_2 request, i_2 imageLoadEvent);
}
