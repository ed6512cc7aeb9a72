/*
 * A page view for the preview pager: it inflates a layout holding a SubsamplingScaleImageView and
 * shows a PhotoModel's original path in it. The overridden setOnClickListener stores the listener
 * instead of registering it, and the view's own click handler passes on only image clicks.
 */
package com.iflytek.sparkdoc.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;

public class PhotoPreview extends LinearLayout implements View.OnClickListener {

    private SubsamplingScaleImageView ivContent;
    private OnClickListener clickListener;

    /**
     * Both XML constructors ignore attrs and defStyle and delegate to the single-argument
     * constructor.
     */
    public PhotoPreview(Context context, AttributeSet attrs) {
        this(context);
    }

    public PhotoPreview(Context context, AttributeSet attrs, int defStyle) {
        this(context);

    }

    public PhotoPreview(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_photopreview, PhotoPreview.this,
                true);

        ivContent = (SubsamplingScaleImageView) findViewById(R.id.iv_content_vpp);
        ivContent.setOnClickListener(this);
    }

    /**
     * Stores the listener rather than attaching it to this layout, so only clicks on the image
     * reach it, with ivContent passed as the view.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }

    /**
     * 加载图片
     */
    public void loadImage(PhotoModel model) {
        // The model's original path is handed to ImageSource.uri as the image location.
        ivContent.setImage(ImageSource.uri(model.getOriginalPath()));
    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.iv_content_vpp){
            if(clickListener!=null)
                clickListener.onClick(ivContent);
        }
    }
}
