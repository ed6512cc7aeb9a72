/*
 * Shows a grid of photos from one album or from the recent-photos view, lets the user number
 * photos as a selection, and returns that selection to the caller as an activity result. onCreate
 * reads the album name and origin from the launching intent, loads photos through AlbumLoader via
 * switchAlbum, and attaches a PhotoAdapter that reports preview, selection and camera events back
 * to this activity. Selection order lives in each PhotoModel's number, where 0 means unselected;
 * selectedPhotos is rebuilt from those numbers and sorted with NumberComparator. onActivityResult
 * handles three request codes: 100 for a camera capture, 222 for the album chooser and 200 for the
 * preview screen.
 */
package com.iflytek.sparkdoc.function.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.model.NumberComparator;
import com.iflytek.sparkdoc.core.constants.model.PhotoBinder;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;

import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import utils.FileUtils;
import app.util.ToastUtils;

public class PhotoSelectorActivity extends BaseImplActivity
        implements PhotoAdapter.OnPreviewListener, PhotoAdapter.OnSelectListener, View.OnClickListener, PhotoAdapter.OnCameraListener {
    /**
     * Set by switchAlbum: it can be true only while the recent-photos view is shown. It is passed
     * to the adapter and to the preview screen.
     */
    public boolean cameraPosition;
    public GridView photoGrid;
    public PhotoAdapter photoAdapter;
    public TextView titleView;
    public TextView previewButton;
    public TextView sureButton;

    public String albumName;
    public String originActivity;
    public ArrayList<PhotoModel> allPhotos = new ArrayList<>();
    /**
     * Created empty in onCreate. A preview result carrying numberList replaces this list outright
     * rather than refilling it.
     */
    public ArrayList<PhotoModel> selectedPhotos;
    public ArrayList<PhotoModel> cameraPhotos;
    public AlbumLoader photoLoader;
    public File cameraFile;
    public boolean isOriginal = false;
    /**
     * Static, so every instance shares the last value read from the string resource in onCreate. A
     * title equal to it means all photos are loaded, and pressing back finishes instead of
     * reopening the album chooser.
     */
    public static String recentPhotosName;

    /**
     * Serves as the PhotoLoadCallback: it hands the loaded list to the adapter and scrolls the
     * grid back to the top.
     */
    private void updatePhotoList(ArrayList<PhotoModel> photos) {
        photoAdapter.setPhotos(photos);
        photoGrid.smoothScrollToPosition(0);
    }

    @SuppressLint("StringFormatMatches")
    public void updateSelectedCount(int count) {
        // The resource string holds a format placeholder, so a count of 3 is written into the
        // confirm button's label.
        String result = getString(R.string.photoselector_sure);
        sureButton.setText(String.format(result, count));
    }

    /**
     * Depends on bindTitleBar having run first, because updateTitle writes to titleView. Any title
     * other than the recent-photos name loads that album and forces cameraPosition to false,
     * whatever isCamera says.
     */
    public final void switchAlbum(String title, boolean isCamera) {
        updateTitle(title);
        PhotoLoadCallback callback = this::updatePhotoList;
        if (title.equals(recentPhotosName)) {
            cameraPosition = isCamera;
            photoLoader.loadAllPhotos(callback);
        } else {
            cameraPosition = false;
            photoLoader.loadAlbum(title, callback);
        }
    }

    public final void updateTitle(String title) {
        // An empty or null title falls back to the recent-photos name.
        if (StringUtils.isEmpty(title)) {
            title = recentPhotosName;
        }
        titleView.setText(title);
    }

    @Override
    public void onPreviewRequested(int startIndex, ArrayList<PhotoModel> photos) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", startIndex);
        bundle.putBoolean("isCameraPosition", cameraPosition);
        ArrayList<PhotoModel> photoModels = new ArrayList<>();
        // The serialized modelsList is always empty. The photos reach the preview screen through
        // the PhotoBinder singleton instead, which onDestroy clears.
        bundle.putSerializable("modelsList", photoModels);
        PhotoBinder.getInstance().setModel(photos);
        bundle.putBoolean("isOriginal", isOriginal);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, PhotoPreviewActivity.class);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onCameraRequested() {
        // The file is created with request code 100, the code onActivityResult checks for a
        // finished capture. The stored cameraFile is read there.
        cameraFile = FileUtils.createCameraFile(this, null, 100);
    }

    @Override
    public void onSelectionChanged(PhotoModel model, TextView indicator, boolean selected, int position) {
        selectedPhotos.clear();
        for (int i = 0; i < allPhotos.size(); i++) {
            if (allPhotos.get(i).getNumber() != 0) {
                selectedPhotos.add(allPhotos.get(i));
            }
        }
        Collections.sort(selectedPhotos, new NumberComparator());
        updateSelectedCount(selectedPhotos.size());
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        if (reqCode == 100 && resCode == RESULT_OK) {
            if (cameraFile != null) {
                cameraPhotos.clear();
                File file = cameraFile;
                // The media scanner broadcast registers the new image file, so it can show up in
                // photo listings.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + file.getAbsolutePath())));
                long originalSize = file.length();
                // A number of 0 marks the captured photo as unselected.
                PhotoModel photo = new PhotoModel(file.getAbsolutePath(), originalSize, 0);

                cameraPhotos.add(photo);
                Bundle bundle = new Bundle();
                bundle.putSerializable("camera", cameraPhotos);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this, PhotoPreviewActivity.class);
                // Its result returns under code 200 and is handled by the preview branch below.
                startActivityForResult(intent, 200);
            }
        } else if (reqCode == 222 && resCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            if (bundle.containsKey("albumName")) {
                albumName = bundle.getString("albumName", "");
                // isCamera comes from the jumpName extra of the original launch intent, not from
                // the chooser's result.
                switchAlbum(albumName, StringUtils.isTrueValue(getIntent().getStringExtra("jumpName")));
                // The adapter is rebuilt so that the new cameraPosition and the sheet mode take
                // effect on the grid.
                photoAdapter = new PhotoAdapter(this, allPhotos, this, this, this, false);
                photoAdapter.setCameraPosition(cameraPosition);
                if ("sheet".equals(originActivity)) {
                    photoAdapter.setMode(1);
                }
                photoGrid.setAdapter(photoAdapter);
            } else if (bundle.containsKey("back")) {
                this.closeWithResult();
            }
        } else if (reqCode == 200 && resCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // isOriginal is taken from the preview even when neither the photos key nor the
            // numberList key is present.
            isOriginal = bundle.getBoolean("isOriginal");
            if (bundle.containsKey("photos")) {
                Intent intent = new Intent();
                // The preview's confirmed extras are forwarded unchanged as this screen's result.
                intent.putExtras(data.getExtras());
                setResult(RESULT_OK, intent);
                this.closeWithResult();
            } else if (bundle.containsKey("numberList")) {
                selectedPhotos.clear();
                for (int i = 0; i < allPhotos.size(); i++) {
                    allPhotos.get(i).setNumber(0);
                }
                selectedPhotos = (ArrayList<PhotoModel>) bundle.getSerializable("numberList");
                for (int i = 0; i < selectedPhotos.size(); i++) {
                    String originpics = selectedPhotos.get(i).getOriginalPath();
                    for (int j = 0; j < allPhotos.size(); j++) {
                        if (allPhotos.get(j).getOriginalPath().equals(originpics)) {
                            allPhotos.get(j).setNumber(selectedPhotos.get(i).getNumber());
                        }
                    }
                }
                photoAdapter.notifyDataSetChanged();
                updateSelectedCount(selectedPhotos.size());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the recent-photos view back simply finishes. Elsewhere it reopens the album chooser
        // under code 222 and resets the selection count.
        if (TextUtils.equals(this.albumName, recentPhotosName)) {
            this.finish();
        } else {
            startActivityForResult(new Intent(this, AlbumSelectorActivity.class), 222);
            selectedPhotos.clear();
            updateSelectedCount(selectedPhotos.size());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_photo_sure) {
            this.confirmSelection();
        } else if (v.getId() == R.id.tv_preview_ar) {
            // Preview needs at least one selected photo.
            if (selectedPhotos.isEmpty()) {
                ToastUtils.show(R.string.photoselector_min_img_limit);
            } else {
                this.openPreview();
            }
        } else if (v.getId() == R.id.title_left) {
            // Opens the album list and clears the selection, its count and the grid's numbers.
            startActivityForResult(new Intent(this, AlbumSelectorActivity.class), 222);
            selectedPhotos.clear();
            for (int i = 0; i < allPhotos.size(); i++) {
                allPhotos.get(i).setNumber(0);
            }
            photoAdapter.notifyDataSetChanged();
            updateSelectedCount(selectedPhotos.size());
        } else if (v.getId() == R.id.title_right) {
            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            this.closeWithResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // beforeOnCreate runs before super.onCreate.
        beforeOnCreate();

        super.onCreate(savedInstanceState);
        String inAlbumName = getIntent().getStringExtra("albumName");
        String jumpName = getIntent().getStringExtra("jumpName");
        originActivity = getIntent().getStringExtra("oriActivity");
        // This must be set before the album-name fallback and before switchAlbum, both of which
        // compare against it.
        recentPhotosName = getString(R.string.photoselector_recent_photos);
        if (StringUtils.isEmpty(inAlbumName)) {
            albumName = recentPhotosName;
        } else {
            albumName = inAlbumName;
        }
        this.setContentView(R.layout.activity_photoselector);
        View contentView = getWindow().getDecorView();
        // The title bar is bound before switchAlbum, which sets the title text.
        this.bindTitleBar(contentView);
        this.selectedPhotos = new ArrayList<>();
        this.cameraPhotos = new ArrayList<>();
        this.photoLoader = new AlbumLoader(this);
        this.switchAlbum(this.albumName, StringUtils.isTrueValue(jumpName));
        this.photoGrid = findViewById(R.id.gv_photos_ar);
        this.previewButton = findViewById(R.id.tv_preview_ar);
        this.sureButton = findViewById(R.id.tv_photo_sure);
        this.updateSelectedCount(selectedPhotos.size());
        this.sureButton.setOnClickListener(this);
        this.previewButton.setOnClickListener(this);
        this.photoAdapter = new PhotoAdapter(this, this.allPhotos, this, this, this, false);
        this.photoAdapter.setCameraPosition(cameraPosition);
        // An origin of "sheet" switches the adapter to mode 1. The album-chooser branch repeats
        // this check.
        if ("sheet".equals(this.originActivity)) {
            this.photoAdapter.setMode(1);
        }
        this.photoGrid.setAdapter(this.photoAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.selectedPhotos.clear();
        this.allPhotos.clear();
        // This clears the shared PhotoBinder list filled by onPreviewRequested.
        PhotoBinder.getInstance().clearModels();
        this.cameraPhotos.clear();
    }

    public final void bindTitleBar(View contentView) {
        contentView.findViewById(R.id.title_left).setOnClickListener(this);
        contentView.findViewById(R.id.title_right).setOnClickListener(this);
        titleView = contentView.findViewById(R.id.tv_title);
    }

    public void confirmSelection() {
        // The result is sorted so the caller receives photos in selection-number order, along with
        // the isOriginal flag.
        if (!selectedPhotos.isEmpty()) {
            Collections.sort(selectedPhotos, new NumberComparator());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", selectedPhotos);
            bundle.putBoolean("isOriginal", isOriginal);
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            this.closeWithResult();
        } else {
            ToastUtils.show(R.string.photoselector_min_img_limit);
        }
    }

    public void openPreview() {
        // Opens the preview with only the selected photos under request code 200. Its result is
        // handled by the code-200 branch.
        Collections.sort(selectedPhotos, new NumberComparator());
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", selectedPhotos);
        bundle.putBoolean("isCameraPosition", cameraPosition);
        bundle.putBoolean("isOriginal", isOriginal);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, PhotoPreviewActivity.class);
        startActivityForResult(intent, 200);
    }

    public void closeWithResult() {
        // This only finishes the activity, so any result has to be set with setResult before it is
        // called.
        this.finish();
    }

    /**
     * switchAlbum passes updatePhotoList as the implementation, and AlbumLoader calls it with the
     * loaded photos.
     */
    public interface PhotoLoadCallback {
        void onPhotosLoaded(ArrayList<PhotoModel> photos);
    }
}
