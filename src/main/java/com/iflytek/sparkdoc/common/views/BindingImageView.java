/*
 * An AppCompatImageView with static Glide helpers for loading mostly avatar images. Each helper
 * treats empty URLs and any URL containing "default" as missing, loads the built-in default avatar
 * in their place, and uses it again on load error. It applies a circle, bordered-circle or
 * rounded-corner transform and limits the decoded size to the view's layout size when both
 * dimensions are fixed. setImageUrl loads without any shaping.
 */
package com.iflytek.sparkdoc.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;

import app.image.transform.CircleBorderTransform;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.util.StringUtils;

public class BindingImageView extends AppCompatImageView {

    public BindingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("CheckResult")
    public static void loadBorderedImage(BindingImageView imageView, String url) {
        // Any URL containing "default" is blanked, so the local default avatar drawable is loaded
        // instead of fetching that URL.
        if (StringUtils.isNotEmpty(url) && url.contains("default")) {
            url = "";
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(StringUtils.isEmpty(url) ? R.drawable.ic_user_default : url)
                .error(R.drawable.ic_user_default);
        // Applies CircleBorderTransform with a width argument of 2f and a fixed border color.
        requestBuilder.transform(new CircleBorderTransform(2f, Color.parseColor("#ff6666")));
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Only positive sizes count, and the params can be null before the view is added.
        // MATCH_PARENT and WRAP_CONTENT are negative, so in those cases Glide sizes the image from
        // the view.
        if (lp != null && lp.width > 0 && lp.height > 0) {
            requestBuilder.override(lp.width, lp.height);
        }
        requestBuilder.into(imageView);
    }

    public static void loadImage(BindingImageView imageView, String url, boolean circle) {
        // A radius of 0 means no corner rounding.
        loadImageWithRadius(imageView, url, circle, 0);
    }

    @SuppressLint("CheckResult")
    public static void loadImageWithRadius(BindingImageView imageView, String url, boolean circle, int radius) {
        if (StringUtils.isNotEmpty(url) && url.contains("default")) {
            url = "";
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(StringUtils.isEmpty(url) ? R.drawable.ic_user_default : url)
                .error(R.drawable.ic_user_default);
        // circle takes priority over radius; radius is given in dp and converted to pixels before
        // rounding.
        if (circle) {
            requestBuilder.transform(new CircleCrop());
        } else if (radius > 0) {
            requestBuilder.transform(new RoundedCorners(CommonUtils.dpToPx(radius)));
        }

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp != null && lp.width > 0 && lp.height > 0) {
            requestBuilder.override(lp.width, lp.height);
        }
        requestBuilder.into(imageView);
    }

    public void setImageUrl(String imageUrl) {
        loadImage(this, imageUrl, false);
    }

}
