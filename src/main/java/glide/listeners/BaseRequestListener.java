/*
 * Gives RequestListener an empty onRequestEvent, so subclasses override it only when needed.
 */
package glide.listeners;

import android.content.Context;

import com.bumptech.glide.i_2;

/**
 * 空实现，供子类按需覆盖
 */
public abstract class BaseRequestListener implements RequestListener {

    @Override
    public void onRequestEvent(Context context, com.bumptech.glide.b_2 request, i_2 imageLoadEvent) {

    }

}
