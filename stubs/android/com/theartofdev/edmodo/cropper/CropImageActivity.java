/* Stand-in for Android-Image-Cropper's crop screen (the library is not served by the registry).
 * It shows the picture under a button titled as asked; the button crops the largest centred window
 * of the asked aspect ratio, scales it to fit the requested size, writes it as a JPEG in the cache
 * folder and returns its file Uri (RESULT_OK). Back returns RESULT_CANCELED; a picture that cannot
 * be read returns 204 (the library's error code). No crop-window gestures. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra(CropImage.EXTRA_TITLE);
        setTitle(title == null ? "" : title);
        source = load((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE));
        if (source == null) {
            setResult(CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button crop = new Button(this);
        CharSequence button = intent.getCharSequenceExtra(CropImage.EXTRA_BUTTON);
        crop.setText(button == null ? "Crop" : button);
        crop.setOnClickListener(v -> cropAndFinish());
        root.addView(crop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(this);
        image.setImageBitmap(source);
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private Bitmap load(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Crops, scales and saves the picture, then finishes with its Uri. */
    public void cropAndFinish() {
        Intent intent = getIntent();
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = w;
        int cropH = h;
        if (intent.getBooleanExtra(CropImage.EXTRA_FIXED, false)) {
            int ax = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
            int ay = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            // The widest window of ratio ax:ay that fits the picture.
            if ((long) w * ay > (long) h * ax) {
                cropW = Math.max(1, (int) ((long) h * ax / ay));
            } else {
                cropH = Math.max(1, (int) ((long) w * ay / ax));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        Bitmap result = resize(cropped, intent.getIntExtra(CropImage.EXTRA_WIDTH, 0),
                intent.getIntExtra(CropImage.EXTRA_HEIGHT, 0), intent.getStringExtra(CropImage.EXTRA_SIZE_OPTIONS));
        File out = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            setResult(CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out));
        setResult(RESULT_OK, data);
        finish();
    }

    private static Bitmap resize(Bitmap bitmap, int reqW, int reqH, String option) {
        // SAMPLING keeps the full size here, while the library decodes the picture sampled down
        // toward the requested size.
        if (reqW <= 0 || reqH <= 0 || option == null || "NONE".equals(option) || "SAMPLING".equals(option)) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if ("RESIZE_EXACT".equals(option)) {
            return Bitmap.createScaledBitmap(bitmap, reqW, reqH, true);
        }
        // RESIZE_FIT scales up or down to fit inside; RESIZE_INSIDE only scales down.
        float scale = Math.min(reqW / (float) w, reqH / (float) h);
        if ("RESIZE_INSIDE".equals(option) && scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}
