/* Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper, not served by
 * the registry): CropImage.activity(uri) builds the options and starts CropImageActivity for a
 * result (request code 203); getActivityResult(data) reads the cropped picture's Uri back. Only the
 * members the app calls. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE";
    static final String EXTRA_BUTTON = "CROP_IMAGE_EXTRA_BUTTON";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_FIXED = "CROP_IMAGE_EXTRA_FIXED";
    static final String EXTRA_WIDTH = "CROP_IMAGE_EXTRA_WIDTH";
    static final String EXTRA_HEIGHT = "CROP_IMAGE_EXTRA_HEIGHT";
    static final String EXTRA_SIZE_OPTIONS = "CROP_IMAGE_EXTRA_SIZE_OPTIONS";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop result carried by the activity's result intent, or one with no Uri. */
    public static ActivityResult getActivityResult(Intent data) {
        // A null intent gives here an ActivityResult whose getUri() is null, whereas the library's
        // getActivityResult returns null itself for a null intent.
        Uri uri = data == null ? null : (Uri) data.getParcelableExtra(EXTRA_RESULT);
        return new ActivityResult(uri);
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private CharSequence title = "";
        private CharSequence buttonTitle = "Crop";
        private boolean fixAspectRatio;
        private int aspectX = 1;
        private int aspectY = 1;
        private int requestedWidth;
        private int requestedHeight;
        private CropImageView.RequestSizeOptions sizeOptions = CropImageView.RequestSizeOptions.NONE;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * The guidelines are ignored in this stub; the library keeps them in the crop options, and
         * the crop screen draws them.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            if (aspectRatioX <= 0 || aspectRatioY <= 0) {
                throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
            }
            this.aspectX = aspectRatioX;
            this.aspectY = aspectRatioY;
            this.fixAspectRatio = true;
            return this;
        }

        /**
         * The shape is ignored in this stub; in the library it sets the shape of the crop window,
         * such as an oval.
         */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            this.buttonTitle = title;
            return this;
        }

        /**
         * Ignored in this stub; in the library it shows or hides the rotate actions in the crop
         * screen's menu.
         */
        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions options) {
            this.requestedWidth = width;
            this.requestedHeight = height;
            this.sizeOptions = options;
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_BUTTON, buttonTitle);
            intent.putExtra(EXTRA_FIXED, fixAspectRatio);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_WIDTH, requestedWidth);
            intent.putExtra(EXTRA_HEIGHT, requestedHeight);
            intent.putExtra(EXTRA_SIZE_OPTIONS, sizeOptions.name());
            return intent;
        }

        /** Starts the crop screen; its result comes back to the fragment's onActivityResult. */
        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
