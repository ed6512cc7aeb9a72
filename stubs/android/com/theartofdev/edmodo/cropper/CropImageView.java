/* Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper, not served by
 * the registry): the option types the app's CropImage.activity(...) builder takes. Only the
 * members the app calls. */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    /**
     * Cannot be created, unlike the library's CropImageView view.
     */
    private CropImageView() {
    }

    /** Whether the crop window shows guide lines (drawn by no view here; kept for the builder). */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** The shape of the crop window; the result is always the rectangle around it. */
    public enum CropShape {
        RECTANGLE, OVAL
    }

    /** How the requested output size is applied to the cropped picture. */
    public enum RequestSizeOptions {
        NONE, SAMPLING, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT
    }
}
