/*
 * Wraps one SubsamplingScaleImageView that displays a photo from its original file path. Every
 * constructor ends in the one-argument constructor, which inflates the layout and routes image
 * clicks through onImageClick. setOnClickListener is overridden to store the listener instead of
 * registering it on this layout, so clicks are reported with imageView as the view.
 */
package com.iflytek.sparkdoc.function.photo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.vo.PhotoModelVo;
import com.iflytek.sparkdoc.function.photo.subscaleview.SubsamplingScaleImageView;

import imaging.PhotoImageUtils;

/**
 * PhotoPreview class is responsible for rendering individual preview
 * elements in a SubsamplingScaleImageView.
 */

public class PhotoPreview extends LinearLayout {

  public View.OnClickListener clickListener;
  public SubsamplingScaleImageView imageView;

  public PhotoPreview(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
    imageView = (SubsamplingScaleImageView) findViewById(R.id.iv_content_vpp);
    imageView.setOnClickListener(view -> onImageClick(view));
  }

  /**
   * attrs and defStyleAttr are ignored.
   */
  public PhotoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context);
  }

  public PhotoPreview(Context context, AttributeSet attr) {
    this(context);
  }

  private void onImageClick(View view) {
    // Until a listener is set, taps on the image do nothing.
    if (clickListener != null) {
      clickListener.onClick(imageView);
    }
  }

  @Override
  public void setOnClickListener(View.OnClickListener clickListener) {

    this.clickListener = clickListener;
  }

  public void showPhoto(PhotoModelVo model) {
    // The image source is built from getOriginalPath by PhotoImageUtils.toImageSource.
    imageView.setImage(PhotoImageUtils.toImageSource(model.getOriginalPath()));
  }

}
