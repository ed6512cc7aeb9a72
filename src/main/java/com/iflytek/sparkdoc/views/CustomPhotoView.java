/*
 * Extends the photo view so that a double tap steps the zoom up through the attacher's scale
 * levels, zooming about the tapped point. The tap listener and scale levels given through the
 * overridden setters are stored in fields. init() re-applies them after the parent's setup,
 * together with the custom double-tap handler.
 */
package com.iflytek.sparkdoc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.DoubleTapDetector;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CustomPhotoView extends PhotoView {
    /**
     * Kept so that init() can hand the same listener to the attacher again.
     */
    private PhotoViewAttacher.OnViewTapListener mOnViewTapListener;
    /**
     * Zero means no levels were stored, and init() then leaves the attacher's own levels in place.
     */
    private float mMinimumScale = 0;
    private float mMediumScale = 0;
    private float mMaximumScale = 0;
    public CustomPhotoView(Context context) {
        this(context, null);
    }

    public CustomPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        // Init Attacher
        PhotoViewAttacher sAttacher = (PhotoViewAttacher) getIPhotoViewImplementation();
        setOnDoubleTapListener(new CustomOnDoubleTapListener(sAttacher));
        setOnViewTapListener(mOnViewTapListener);
        // The stored levels are pushed only when the maximum and medium values are non-zero.
        if (mMaximumScale != 0 && mMediumScale != 0  && mMaximumScale != 0) {
            setScaleLevels(mMinimumScale,mMediumScale,mMaximumScale);
        }
    }

    @Override
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        this.mOnViewTapListener = listener;
        super.setOnViewTapListener(listener);
    }

    @Override
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        // Stored before delegating so that a later init() can apply the same three levels.
        this.mMinimumScale = minimumScale;
        this.mMediumScale = mediumScale;
        this.mMaximumScale = maximumScale;
        super.setScaleLevels(minimumScale, mediumScale, maximumScale);
    }

    /**
     * Replaces the stock double-tap behaviour, and the constructor also passes the attacher to the
     * parent detector.
     */
    public static class CustomOnDoubleTapListener extends DoubleTapDetector {
        private final PhotoViewAttacher photoViewAttacher;

        public CustomOnDoubleTapListener(final PhotoViewAttacher photoViewAttacher) {
            super(photoViewAttacher);
            this.photoViewAttacher = photoViewAttacher;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent ev) {
            if (photoViewAttacher == null) return false;
            try {
                float scale = photoViewAttacher.getScale();
                final float x = ev.getX();
                final float y = ev.getY();
                // Example: with medium 1.75 and maximum 3, a scale of 1.0 goes to 1.75, while a
                // scale of 1.75 or 2.5 goes to 3. At the maximum a double tap sets the maximum
                // again, so it never zooms back out.
                if (scale < photoViewAttacher.getMediumScale()) {
                    photoViewAttacher.setScale(photoViewAttacher.getMediumScale(), x, y, true);
                } else {
                    photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(), x, y, true);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            // The tap counts as handled even when the scale call threw the caught exception.
            return true;
        }
    }
}
