/*
 * An AppCompatImageView whose static setImageUrl loads a user image with Glide. It falls back to
 * the ic_user_default drawable and can apply a circular or rounded-corner crop.
 */
package com.iflytek.sparkdoc.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.utils.Utils;

import transform.RoundedCornersTransform;

/**
 * 自定义ImageView: 自动设置图片
 */

public class BindingImageView extends AppCompatImageView {

    public BindingImageView(Context context) {
        this(context, null);
    }

    public BindingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void setImageUrl(BindingImageView imageView, String url, boolean isCircular) {
        setImageUrl(imageView, url, isCircular,0);
    }

    public void setImageUrl(String url) {
        setImageUrl(this, url, false);
    }

    public static void setImageUrl(BindingImageView imageView, String url, boolean isCircular, int radii) {
        // A null or empty URL, or one containing default, loads ic_user_default from resources.
        if (StringUtils.isNotEmpty(url) && url.contains("default")) {
            url = "";
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView)
                .load(StringUtils.isEmpty(url) ? R.drawable.ic_user_default : url);
        // Circular takes precedence over radii. radii is in dp and converted to pixels; 0 or less
        // applies no transform.
        if (isCircular) {
            requestBuilder.transform(new CircleCrop());
        } else if (radii > 0) {
            requestBuilder.transform(new RoundedCornersTransform(Utils.dp2px(radii), 0));
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Only explicit positive layout sizes are passed to Glide's override; MATCH_PARENT and
        // WRAP_CONTENT are negative and skip it.
        if (layoutParams != null && layoutParams.width > 0 && layoutParams.height > 0) {
            requestBuilder.override(layoutParams.width, layoutParams.height);
        }
        requestBuilder.into(imageView);
    }

}
