package com.iflytek.sparkdoc.function.ppt.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * One PPT template picture (a cover or a page of the template); the template list, the AI PPT
 * screen and the template detail show it.
 */
public final class PPTTemplateItemView extends AppCompatImageView {

    public PPTTemplateItemView(Context context) {
        this(context, null);
    }

    public PPTTemplateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Crop fills the whole view. adjustViewBounds lets a wrap_content side follow the
        // picture's aspect ratio.
        setScaleType(ScaleType.CENTER_CROP);
        setAdjustViewBounds(true);
    }

    /**
     * Shows the picture at the given address; a null or empty address leaves the view blank.
     */
    public final void setTemplatePic(String pic) {
        if (pic == null || pic.isEmpty()) {
            // The pending Glide request is cleared first, so an earlier load cannot fill the view
            // after it has been blanked.
            Glide.with(this).clear(this);
            setImageDrawable(null);
            return;
        }
        Glide.with(this).load(pic).into(this);
    }
}
