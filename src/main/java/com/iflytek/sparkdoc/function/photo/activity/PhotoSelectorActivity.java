/*
 * Lets the user pick photos from one album at a time and returns them to the activity that started
 * it. onCreate reads the album name and flags from the launching intent and loads photos into the
 * shared photos list through PhotoSelectorPresenter. PhotoAdapter reports taps back through the
 * listener interfaces. A photo counts as selected while its number is non-zero; selectedPhotos is
 * rebuilt from those numbers. Album switching, camera capture and preview run as child activities
 * with request codes 222, 100 and 200. Their results arrive in onActivityResult, which either
 * updates the selection or passes on a final result and finishes.
 */
package com.iflytek.sparkdoc.function.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.binder.PhotoBinder;
import com.iflytek.sparkdoc.core.constants.vo.PhotoModelVo;

import app.util.ImageUtils;

import app.photo.PhotoAdapter;

import app.util.StringUtils;
import app.util.ToastUtils;

import photo.select.PhotoNumberComparator;
import photo.select.PhotoSelectorPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * PhotoSelectorActivity shows the title bar, the menu elements and the
 * photo select grid for the current album.
 */

public class PhotoSelectorActivity extends BaseImplActivity implements PhotoAdapter.PhotoPreviewListener,
        PhotoAdapter.SelectionListener, View.OnClickListener, PhotoAdapter.CameraCallback {

  public GridView gridView;
  public TextView sureButton;
  public TextView previewButton;
  public TextView titleView;

  public ArrayList<PhotoModelVo> photos = new ArrayList<>();
  /**
   * Holds the photos whose number is non-zero, kept sorted with PhotoNumberComparator; it is
   * replaced wholesale when the preview returns a numberList.
   */
  public ArrayList<PhotoModelVo> selectedPhotos;
  public ArrayList<PhotoModelVo> cameraPhotos;
  /**
   * Whether the adapter offers the camera entry; only loadAlbum sets it, and it is true only for
   * the recent-photos album with the jump flag set.
   */
  public boolean isCameraPosition;
  /**
   * Sent to the preview and to the final result, and read back from every preview result, so the
   * choice survives a round trip through the preview.
   */
  public boolean isOriginal = false;
  public String albumName;
  /**
   * When this is "sheet", every adapter built here is limited to one selection.
   */
  public String oriActivity;
  /**
   * Static and refreshed from resources on each onCreate; the recent-photos album is recognised by
   * comparing names against it.
   */
  public static String recentPhotosName;

  public PhotoAdapter photoAdapter;
  public PhotoSelectorPresenter albumLoader;

  /**
   * File of the photo being captured by the camera; it is scanned and shown
   * in the preview once the camera returns.
   */
  public File cameraFile;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    disableBaseLayout();
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    final String name = intent.getStringExtra("albumName");
    final String isJump = intent.getStringExtra("jumpName");
    oriActivity = intent.getStringExtra("oriActivity");

    // Must be set before the album name is resolved, because a null or empty name falls back to
    // this value.
    recentPhotosName = getString(R.string.photoselector_recent_photos);

    if (StringUtils.isEmpty(name)) {
      albumName = recentPhotosName;
    } else {
      albumName = name;
    }

    setContentView(R.layout.activity_photoselector);
    initTitleBar(getWindow().getDecorView());

    selectedPhotos = new ArrayList<>();
    cameraPhotos = new ArrayList<>();
    albumLoader = new PhotoSelectorPresenter(this);
    // Runs before the adapter is built because it sets isCameraPosition, which setCameraEnabled
    // reads a few lines below.
    loadAlbum(albumName, StringUtils.isTrueValue(isJump));

    gridView = (GridView) findViewById(R.id.gv_photos_ar);
    previewButton = (TextView) findViewById(R.id.tv_preview_ar);
    sureButton = (TextView) findViewById(R.id.tv_photo_sure);

    // Starts the button text at a count of zero, since the selection was just created empty.
    updateSureText(selectedPhotos.size());
    sureButton.setOnClickListener(this);
    previewButton.setOnClickListener(this);

    photoAdapter = new PhotoAdapter(this, photos, this, this, this, false);
    photoAdapter.setCameraEnabled(isCameraPosition);
    if ("sheet".equals(oriActivity)) {
      photoAdapter.setMaxCount(1);
    }
    gridView.setAdapter(photoAdapter);
  }

  public final void initTitleBar(View titleBar) {
    View ivTitleLeft = titleBar.findViewById(R.id.title_left);
    View ivTitleRight = titleBar.findViewById(R.id.title_right);
    ivTitleLeft.setOnClickListener(this);
    ivTitleRight.setOnClickListener(this);
    titleView = (TextView) titleBar.findViewById(R.id.tv_title);
  }

  /**
   * Receives the presenter's photos for the current album and scrolls back to the top so the new
   * album starts at its first photo.
   */
  private void refreshPhotos(ArrayList<PhotoModelVo> photos) {
    photoAdapter.updatePhotos(photos);
    gridView.smoothScrollToPosition(0);
  }

  public final void setTitleText(String albumName) {
    // A null or empty name shows the recent-photos title, matching the fallback in onCreate.
    String actualAlbumName = StringUtils.isEmpty(albumName) ? recentPhotosName : albumName;
    titleView.setText(actualAlbumName);
  }

  /**
   * With at least one photo, returns the sorted selection under "photos" together with isOriginal
   * as RESULT_OK and finishes; with none, it shows the minimum-selection toast and stays open.
   */
  public void submitSelection() {
    if (!selectedPhotos.isEmpty()) {
      Collections.sort(selectedPhotos, new PhotoNumberComparator());
      Intent data = new Intent();
      Bundle bundle = new Bundle();
      bundle.putSerializable("photos", selectedPhotos);
      bundle.putBoolean("isOriginal", isOriginal);
      data.putExtras(bundle);
      setResult(Activity.RESULT_OK, data);
      exitActivity();
    } else {
      ToastUtils.showCenterRes(R.string.photoselector_min_img_limit);
    }
  }

  /**
   * Sorts the selection and opens the preview on the selected photos only; its result comes back
   * with request code 200.
   */
  public void openPreview() {
    Collections.sort(selectedPhotos, new PhotoNumberComparator());
    Bundle bundle = new Bundle();
    bundle.putSerializable("photos", selectedPhotos);
    bundle.putBoolean("isCameraPosition", isCameraPosition);
    bundle.putBoolean("isOriginal", isOriginal);
    Intent openPreview = new Intent();
    openPreview.putExtras(bundle);
    openPreview.setClass(PhotoSelectorActivity.this, PhotoPreviewActivity.class);
    startActivityForResult(openPreview, 200);
  }

  @Override
  public void onBackPressed() {
    // From the recent-photos album, back closes the screen. From any other album, it opens the
    // album list (result 222) and empties the selection, but the photos keep their numbers.
    if (TextUtils.equals(albumName, recentPhotosName)) {
      finish();
    } else {
      Intent openMenu = new Intent(PhotoSelectorActivity.this, AlbumSelectorActivity.class);
      startActivityForResult(openMenu, 222);

      selectedPhotos.clear();
      updateSureText(selectedPhotos.size());
    }
  }

  public void exitActivity() {
    finish();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_photo_sure) {
      submitSelection();
    } else if (v.getId() == R.id.tv_preview_ar) {
      // 预览
      if (!selectedPhotos.isEmpty()) {
        openPreview();
      } else {
        ToastUtils.showCenterRes(R.string.photoselector_min_img_limit);
      }
    } else if (v.getId() == R.id.title_left) {
      // Switching albums starts the selection over: every photo's number is reset to 0, so
      // onSelectionChanged would find none selected.
      Intent openMenu = new Intent(PhotoSelectorActivity.this, AlbumSelectorActivity.class);
      startActivityForResult(openMenu, 222);

      selectedPhotos.clear();
      for (int i = 0; i < photos.size(); i++) {
        photos.get(i).setNumber(0);
      }
      photoAdapter.notifyDataSetChanged();
      updateSureText(selectedPhotos.size());
    } else if (v.getId() == R.id.title_right) {
      exitActivity();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    hideKeyboard();
    // PhotoBinder is a shared singleton filled by onPhotoPreview, so its models are cleared here
    // with the local lists.
    selectedPhotos.clear();
    photos.clear();
    PhotoBinder.getInstance().clearModels();
    cameraPhotos.clear();
  }

  @SuppressLint("StringFormatMatches")
  public void updateSureText(int count) {
    String sureText = PhotoSelectorActivity.this.getString(R.string.photoselector_sure);
    // The sure text is a format string that takes the selected count, e.g. 3 photos fills it with
    // 3.
    sureButton.setText(String.format(sureText, count));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

      // Camera image may be null, make sure its not
      if (cameraFile != null) {
        // Clear old data
        cameraPhotos.clear();

        // Build photo model
        File file = cameraFile;
        // Asks the media scanner to index the captured file so it appears in the gallery.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.getAbsolutePath()));
        sendBroadcast(scanFileIntent);
        // The variable called time actually holds file.length(), the file size in bytes, and is
        // passed as the model's second argument.
        long time = file.length();
        PhotoModelVo photoModel = new PhotoModelVo(file.getAbsolutePath(), time, 0);
        cameraPhotos.add(photoModel);

        // Set data and open preview window
        Bundle bundle = new Bundle();
        // The captured photo goes to the preview under "camera" instead of "photos", and the
        // preview's answer comes back as request 200.
        bundle.putSerializable("camera", cameraPhotos);
        Intent openPreview = new Intent();
        openPreview.putExtras(bundle);
        openPreview.setClass(this, PhotoPreviewActivity.class);
        startActivityForResult(openPreview, 200);
      }
    } else if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
      Bundle bundle = data.getExtras();
      if (bundle == null) {
        return;
      }
      if (bundle.containsKey("albumName")) {
        // A new album name reloads the photos. The adapter is rebuilt over the same photos list
        // and gets the camera flag and the "sheet" limit again, because loadAlbum may have changed
        // isCameraPosition.
        this.albumName = bundle.getString("albumName", "");
        this.loadAlbum(albumName, StringUtils.isTrueValue(getIntent().getStringExtra("jumpName")));
        // 重新实例化
        this.photoAdapter = new PhotoAdapter(this, this.photos, this,
                this, this, false);
        photoAdapter.setCameraEnabled(isCameraPosition);

        if ("sheet".equals(oriActivity)) {
          photoAdapter.setMaxCount(1);
        }
        this.gridView.setAdapter(this.photoAdapter);
      } else if (bundle.containsKey("back")) {
        exitActivity();
      }
    } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
      // 序号处理
      Bundle dataBundle = data.getExtras();
      if (dataBundle == null) {
        return;
      }
      isOriginal = dataBundle.getBoolean("isOriginal");
      // A "photos" extra means the user confirmed in the preview. All of the preview's extras
      // become this activity's result unchanged, and the activity finishes.
      if (dataBundle.containsKey("photos")) {
        Intent resultData = new Intent();
        resultData.putExtras(data.getExtras());
        setResult(Activity.RESULT_OK, resultData);
        exitActivity();
      } else if (dataBundle.containsKey("numberList")) {
        // Numbers are cleared on every photo first, so photos dropped in the preview end up
        // unselected.
        selectedPhotos.clear();
        for (int i = 0; i < photos.size(); i++) {
          PhotoModelVo photo = photos.get(i);
          photo.setNumber(0);
        }
        selectedPhotos = (ArrayList<PhotoModelVo>) dataBundle.getSerializable("numberList");
        // Copies each returned number onto the photos with the same original path. For example, if
        // A comes back as 2 and B as 1, then A gets 2, B gets 1, and an unreturned C stays at 0.
        for (int i = 0; i < selectedPhotos.size(); i++) {
          String selectedPath = selectedPhotos.get(i).getOriginalPath();
          for (int j = 0; j < photos.size(); j++) {
            String selectedListPath = photos.get(j).getOriginalPath();
            if (selectedListPath.equals(selectedPath)) {
              photos.get(j).setNumber(selectedPhotos.get(i).getNumber());
            }
          }
        }

        photoAdapter.notifyDataSetChanged();
        updateSureText(selectedPhotos.size());
      }
    }
  }

  public final void loadAlbum(String albumName, boolean isCameraPosition) {
    setTitleText(albumName);
    // The method reference turns refreshPhotos into the PhotosCallback that the presenter calls
    // with the loaded photos.
    PhotosCallback callback = PhotoSelectorActivity.this::refreshPhotos;
    // Only the recent-photos album loads every photo and may show the camera entry; a named album
    // loads just its own photos and never shows it.
    if (albumName.equals(recentPhotosName)) {
      this.isCameraPosition = isCameraPosition;
      albumLoader.fetchAllPhotos(callback);
    } else {
      this.isCameraPosition = false;
      albumLoader.fetchPhotos(albumName, callback);
    }
  }

  @Override
  public void onCameraTapped() {
    // Open the camera and let user capture image
    cameraFile = ImageUtils.requestCameraCapture(this, null, 100);
  }

  @Override
  public void onPhotoPreview(int position, ArrayList<PhotoModelVo> photos) {
    // The tapped album photos reach the preview through the PhotoBinder singleton rather than the
    // bundle, and "modelsList" is sent as an empty list; position says which photo to open first.
    Bundle bundle = new Bundle();
    bundle.putInt("position", position);
    bundle.putBoolean("isCameraPosition", isCameraPosition);
    bundle.putSerializable("modelsList", new ArrayList<PhotoModelVo>());
    PhotoBinder.getInstance().setModel(photos);
    bundle.putBoolean("isOriginal", isOriginal);
    Intent openPager = new Intent();
    openPager.putExtras(bundle);
    openPager.setClass(PhotoSelectorActivity.this, PhotoPreviewActivity.class);
    startActivityForResult(openPager, 200);
  }

  @Override
  public void onSelectionChanged(PhotoModelVo model, TextView number, boolean isNew,
                                 int insertIndex) {
    // Ignores its arguments and rebuilds the whole selection from the non-zero numbers in photos,
    // sorted, then updates the button count.
    selectedPhotos.clear();
    for (int i = 0; i < photos.size(); i++) {
      if (photos.get(i).getNumber() != 0) {
        selectedPhotos.add(photos.get(i));
      }
    }
    Collections.sort(selectedPhotos, new PhotoNumberComparator());
    updateSureText(selectedPhotos.size());
  }

  /**
   * Single-method callback that the presenter uses to hand back an album's photos.
   */
  public interface PhotosCallback {
    void onPhotos(ArrayList<PhotoModelVo> photos);
  }

}
