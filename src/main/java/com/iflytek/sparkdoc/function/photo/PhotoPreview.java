/*
 * Single preview page that shows a photo's original file in a SubsamplingScaleImageView. Clicks on
 * the image are forwarded to the listener given to setOnClickListener, with the image view passed
 * as the clicked view.
 */
package com.iflytek.sparkdoc.function.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;
import com.iflytek.sparkdoc.function.photo.subscaleview.SubsamplingScaleImageView;

import scaleimage.ScaleImageSource;

public class PhotoPreview extends LinearLayout {

    public OnClickListener clickListener;
    public SubsamplingScaleImageView imageView;

    public PhotoPreview(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
        imageView = (SubsamplingScaleImageView) findViewById(R.id.iv_content_vpp);
        imageView.setOnClickListener(this::onImageClick);
    }

    private void onImageClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(imageView);
        }
    }

    public void setPhoto(PhotoModel photo) {
        String path = photo.getOriginalPath();
        imageView.setImage(ScaleImageSource.fromPath(path));
    }


    /**
     * Overridden to store the listener instead of attaching it to the layout, so only clicks on
     * the image reach it; passing null stops the forwarding.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Attributes and style are ignored; every constructor builds the same view.
     */
    public PhotoPreview(Context context, AttributeSet attrs, int defStyle) {
        this(context);
    }

    public PhotoPreview(Context context, AttributeSet attrs) {
        this(context);
    }

}
