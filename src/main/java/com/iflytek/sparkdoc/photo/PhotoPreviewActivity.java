/*
 * Fills the base screen's photos, selection and mode from the launch extras, choosing by which key
 * is present: "photos", "modelsList" or "camera". It also accepts a replacement list through
 * onPhotoLoaded, then redraws and rebinds the pager.
 */
package com.iflytek.sparkdoc.photo;

import android.os.Bundle;
import android.view.View;

import com.iflytek.sparkdoc.core.constants.model.PhotoBinder;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;

import java.util.ArrayList;

public class PhotoPreviewActivity extends BasePhotoPreviewActivity implements PhotoSelectorActivity.OnLocalReccentListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getIntent().getExtras());

    }

    public void init(Bundle b){

        // With no extras, photos stays unset and the pager is never bound.
        if(b==null){
            return;
        }

        // "photos": every given model counts as picked, preview mode is on, and the start position
        // defaults to 0.
        if (b.containsKey("photos")) {
            photos = (ArrayList<PhotoModel>) b.getSerializable("photos");
            for (int i = 0; i < photos.size(); i++) {
                selectPhotos.add(photos.get(i));
            }
            tvOCR.setVisibility(View.GONE);
            current = b.getInt("position", 0);
            isCameraPosition = false;
            isPriview = true;
            updatePercent(current);
            bindData();
        } else if (b.containsKey("modelsList")) {

            current = b.getInt("position");
            isCameraPosition = b.getBoolean("isCameraPosition");
            tvOCR.setVisibility(View.GONE);
            isPriview = true;
            photos = new ArrayList<PhotoModel>(PhotoBinder.getInstance().getModel());
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getNumber() != 0) {
                    selectPhotos.add(photos.get(i));
                }
            }
            bindData();
            updatePercent(current);
        } else if (b.containsKey("camera")) {
            isPriview = false;
            tvNumber.setVisibility(View.GONE);
            tvPercent.setVisibility(View.GONE);
            current = b.getInt("position", 0);
            photos = (ArrayList<PhotoModel>) b.getSerializable("camera");
            for (int i = 0; i < photos.size(); i++) {
                selectPhotos.add(photos.get(i));
            }
            updatePercent(current);
            bindData();
        }

    }

    @Override
    public void onPhotoLoaded(ArrayList<PhotoModel> list) {
        // Swaps in the new list and redraws at the existing current index, which must be valid for
        // the new list.
        photos = list;
        updatePercent(current);
        bindData();
    }

}
