/*
 * Preview screen that loads its photos from the launching intent's extras and picks one of three
 * modes by which key is present. "photos" previews an already picked list with all of it selected.
 * "modelsList" shows every model held by PhotoBinder, with the already numbered ones preselected.
 * "camera" shows just-taken photos outside select mode, with the number badge and the indicator
 * hidden; with none of these keys, or with no extras at all, no photos are loaded.
 */
package com.iflytek.sparkdoc.function.photo;

import android.os.Bundle;
import android.view.View;

import com.iflytek.sparkdoc.core.constants.model.PhotoBinder;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;

import java.util.ArrayList;

public class PhotoPreviewActivity extends BasePhotoPreviewActivity {

    /**
     * Checks whether the picture has been selected.
     *
     * @param photo the selection PhotoModel to check.
     * @return result of checking.
     */
    public static boolean isSelected(PhotoModel photo) {
        return photo.getNumber() != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the views already exist when the extras are applied.
        loadFromExtras(getIntent().getExtras());
    }

    public void loadFromExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        if (extras.containsKey("photos")) {//直接传递到预览界面
            // All the passed photos are treated as picked, in list order.
            photos = (ArrayList<PhotoModel>) extras.getSerializable("photos");
            selectedPhotos.addAll(photos);
            ocrText.setVisibility(View.GONE);
            currentPosition = extras.getInt("position", 0);
            fromCamera = false;
            selectMode = true;
            updatePageInfo(currentPosition);
            initPager();
        } else if (extras.containsKey("modelsList")) {//图片编辑选择
            currentPosition = extras.getInt("position");
            fromCamera = extras.getBoolean("isCameraPosition");
            ocrText.setVisibility(View.GONE);
            selectMode = true;
            PhotoBinder manager = PhotoBinder.getInstance();
            // The pager gets its own copy of the shared list, though the PhotoModel objects in it
            // are the same ones.
            photos = new ArrayList<>(manager.getModel());
            photos.stream().filter(PhotoPreviewActivity::isSelected).forEach(selectedPhotos::add);
            initPager();
            updatePageInfo(currentPosition);
        } else if (extras.containsKey("camera")) {//拍照后预览
            selectMode = false;
            numberText.setVisibility(View.GONE);
            indicatorText.setVisibility(View.GONE);
            currentPosition = extras.getInt("position", 0);
            photos = (ArrayList<PhotoModel>) extras.getSerializable("camera");
            selectedPhotos.addAll(photos);
            updatePageInfo(currentPosition);
            initPager();
        }
    }

}
