/*
 * Extends the PhotoView library view so that a double tap always zooms up, to the medium or the
 * maximum scale. The overridden setters record their arguments in fields, and init() reads those
 * fields back after the base initialisation has run.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Re-installs its listeners and the last pivot and zoom whenever init() runs.
 */
public class CustomPhotoView extends PhotoView {

    public PhotoViewAttacher.OnViewTapListener viewTapListener;
    
    public float pivotX;

    public float pivotY;

    public float zoomScale;

    public CustomPhotoView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CustomPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        // Runs super.init() first, then installs the double-tap and stored view-tap listeners again.
        super.init();
        // The cast assumes the implementation is a PhotoViewAttacher; a new listener is built on
        // every init().
        DoubleTapListener doubleTapListener=new DoubleTapListener((PhotoViewAttacher) getIPhotoViewImplementation());
        setOnDoubleTapListener(doubleTapListener);
        setOnViewTapListener(viewTapListener);

        if(zoomScale!=0&&pivotY!=0&&zoomScale!=0){
            // This goes through the override below, so the same values are stored again before
            // they reach the base class.
            setScaleLevels(pivotX,pivotY,zoomScale);
        }
    }

    @Override
    public void setScaleLevels(float pivotX, float pivotY, float zoomScale){
        // Stores the values so init() can replay them later.
        this.pivotX=pivotX;
        this.pivotY=pivotY;
        this.zoomScale=zoomScale;
        super.setScaleLevels(pivotX,pivotY,zoomScale);
    }


    @Override
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener viewTapListener) {
        // Kept so init() can re-apply the same listener, which may be null.
        this.viewTapListener=viewTapListener;
        super.setOnViewTapListener(viewTapListener);
    }

    public static class DoubleTapListener extends DefaultOnDoubleTapListener {
        public final PhotoViewAttacher attacher;

        public DoubleTapListener(PhotoViewAttacher attacher) {
            super(attacher);
            this.attacher=attacher;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Without an attacher the double tap is reported as not handled.
            if (attacher == null)
                return false;

            try {
                float scale = attacher.getScale();
                float x = event.getX();
                float y = event.getY();

                // toggle between the two scale levels
                if (scale < attacher.getMediumScale()) {
                    // With scale 1.0 and medium 1.75, a double tap animates to 1.75 around the tap
                    // point; from 1.75 or above it goes to the maximum, and no branch zooms back
                    // out.
                    attacher.setScale(attacher.getMediumScale(), x, y,true);
                } else {
                    attacher.setScale(attacher.getMaximumScale(), x, y,true);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // ignored
            }

            // Returns true even when the exception was swallowed, so the tap still counts as
            // handled.
            return true;
        }
    }
}
