/*
 * Fills the base preview's state from the intent extras in one of three modes, checked in this
 * order. "photos" previews the given photos with all of them preselected. "modelsList" previews
 * the shared PhotoBinder model, and photos with a nonzero number count as selected. "camera"
 * previews the given photos with no result flow, and hides the number badge and indicator. If none
 * of these keys is present, nothing is loaded.
 */
package com.iflytek.sparkdoc.function.photo.activity;

import android.os.Bundle;
import android.view.View;

import com.iflytek.sparkdoc.core.constants.binder.PhotoBinder;
import com.iflytek.sparkdoc.core.constants.vo.PhotoModelVo;

import java.util.ArrayList;

public class PhotoPreviewActivity extends BasePhotoPreviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, so all views exist when the mode setup touches them.
        initFromBundle(getIntent().getExtras());
    }

    public void initFromBundle(Bundle args) {
        // With no extras the preview stays empty.
        if (args == null) {
            return;
        }

        if (args.containsKey("photos")) {
            photos = (ArrayList<PhotoModelVo>) args.getSerializable("photos");
            // Every passed photo starts out selected, so backing out returns them all unless some
            // are deselected.
            selectedPhotos.addAll(photos);
            ocrButton.setVisibility(View.GONE);
            currentIndex = args.getInt("position", 0);
            cameraPosition = false;
            hasResult = true;
            updatePageInfo(currentIndex);
            setupPager();
        } else if (args.containsKey("modelsList")) {
            currentIndex = args.getInt("position");
            cameraPosition = args.getBoolean("isCameraPosition");
            ocrButton.setVisibility(View.GONE);
            hasResult = true;
            // Load photos from PhotoBinder and collect the selected ones
            photos = new ArrayList<>(PhotoBinder.getInstance().getModel());
            photos.stream().filter(PhotoPreviewActivity::isSelected).forEach(selectedPhotos::add);
            setupPager();
            updatePageInfo(currentIndex);
        } else if (args.containsKey("camera")) {
            hasResult = false;
            numberText.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            currentIndex = args.getInt("position", 0);
            photos = (ArrayList<PhotoModelVo>) args.getSerializable("camera");
            // All camera photos count as selected, though with hasResult false the page info shows
            // only the current photo.
            selectedPhotos.addAll(photos);
            updatePageInfo(currentIndex);
            setupPager();
        }
    }

    /**
     * A number of 0 means unselected; any other value is the photo's place in the selection order.
     */
    public static boolean isSelected(PhotoModelVo model) {
        return model.getNumber() != 0;
    }


}
