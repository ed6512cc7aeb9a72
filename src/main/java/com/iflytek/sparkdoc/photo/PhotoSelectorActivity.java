/*
 * Shows a grid of local photos, either the recent set or one named album, and returns the photos
 * the user numbered by tapping them. PhotoSelectorDomain loads the photos on a background thread
 * and hands them to reccentListener, which passes them to the current adapter and scrolls to the
 * top. The adapter writes a selection number onto each PhotoModel, and onCheckedChanged rebuilds
 * `selected` from the non-zero numbers in modelList. Preview, camera and album-chooser screens
 * report back through onActivityResult, keyed by the request codes below. RECCENT_PHOTO must be
 * assigned in onCreate before any album name is compared with it.
 */
package com.iflytek.sparkdoc.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.model.AlbumModel;
import com.iflytek.sparkdoc.core.constants.model.NumberComparator;
import com.iflytek.sparkdoc.core.constants.model.PhotoBinder;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;
import app.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoSelectorActivity extends BaseImplActivity implements
        PhotoSelectorsAdapter.onItemClickListener, PhotoSelectorsAdapter.onPhotoItemCheckedListener,
        View.OnClickListener, PhotoSelectorsAdapter.onCameraItemClickListener {

    private static final String TAG = PhotoSelectorActivity.class.getSimpleName();
    /**
     * Null until onCreate assigns it, and shared by every instance because it is static.
     * onBackPressed compares it through TextUtils.equals, which also accepts null.
     */
    public static String RECCENT_PHOTO = null;
    public static final String PICTURE_FILE = "temp.jpg";
    private TextView mTitle;
    public static final int REQUEST_PHOTO = 0;
    public static final int REQUEST_PREVIEW = 200;
    private static final int REQUEST_CAMERA = 100;
    public static final int SINGLE_IMAGE = 1;
    public static final String KEY_MAX = "key_max";
    private static final int REQUEST_ALBUM = 222;
    /**
     * The adapter reads this only when it is constructed, so a change takes effect only when a new
     * adapter is built. It is also sent to the preview as "isCameraPosition".
     */
    public boolean isShowCamera;// is camera item show or not
    /**
     * Set when the camera is started and read back when REQUEST_CAMERA returns. It stays null if
     * the capture was never requested.
     */
    private File mCameraFile;
    private String albumInformation;
    private GridView gvPhotos;
    private TextView tvPreview;
    public TextView tvNumber;
    /**
     * Holds the models whose number is non-zero. It is sorted with NumberComparator before being
     * sent anywhere, so tap order is kept.
     */
    public ArrayList<PhotoModel> selected;
    /**
     * Given to every adapter built here. The adapter and this activity both read and write the
     * selection numbers on its entries.
     */
    private ArrayList<PhotoModel> modelList = new ArrayList<PhotoModel>();
    /**
     * Cleared before each capture is added, so it holds at most the latest camera photo.
     */
    private ArrayList<PhotoModel> cameraData;
    private PhotoSelectorsAdapter photoAdapter;
    /**
     * Travels both ways with the preview screen and is returned with the final result.
     */
    public boolean isOriginal = false;
    private PhotoSelectorDomain photoSelectorDomain;
    /**
     * When this is "sheet", every adapter built here is limited to a single selection.
     */
    private String oriActivity;

    public interface OnLocalAlbumListener {
        void onAlbumLoaded(List<AlbumModel> allVideosAlbums);
    }

    public interface OnLocalReccentListener {
        void onPhotoLoaded(ArrayList<PhotoModel> latest);
    }

    /**
     * Asks a crop activity for a 1:1 crop, scaled to 128x128 and returned in the result's "data"
     * extra instead of being written to a file.
     */
    public static Intent getCropImageIntent(Bitmap bitmap) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.putExtra("data", bitmap);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * The crop result comes back under REQUEST_PREVIEW, so onActivityResult handles it in the same
     * branch as preview results.
     */
    public void doCropPhoto(Bitmap bitmap) {

        Intent intent = getCropImageIntent(bitmap);

        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * Used as the adapter's screenWidth. The adapter divides it by 4 for cell height, so 1080 px
     * gives 270 px cells.
     */
    public static int getWidthPixels(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        return widthPixels;
    }

    /**
     * Takes the decor view, so it only works after setContentView has inflated the title ids.
     * mTitle must be set here before updateTitleName is called.
     */
    private void initHeaderView(View header) {
        header.findViewById(R.id.title_left).setOnClickListener(this);
        header.findViewById(R.id.title_right).setOnClickListener(this);

        mTitle = (TextView) header.findViewById(R.id.tv_title);
    }

    private void updateTitleName() {
        mTitle.setText(albumInformation);
    }

    /**
     * With nothing selected it only shows a toast and leaves the result unset. Otherwise it
     * returns the sorted photos and isOriginal and finishes.
     */
    public void ok() {
        if (selected.size() > 0) {
            Collections.sort(selected, new NumberComparator());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", selected);
            bundle.putBoolean("isOriginal", isOriginal);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            reset();
        } else {
            Toast.makeText(PhotoSelectorActivity.this, getResources().getString(R.string.photoselector_min_img_limit), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle;
        // The camera file is put through preview first. The user's answer comes back later through
        // the REQUEST_PREVIEW branch.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {//照相 完成
            File file = mCameraFile;
            if (file != null) {
                cameraData.clear();
                // Asks the media scanner to index the new file, so later MediaStore album queries
                // can include it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                long size = file.length();
                PhotoModel photoModel = new PhotoModel(file.getAbsolutePath(), size, 0);
                cameraData.add(photoModel);//add camera photo
                bundle = new Bundle();
                bundle.putSerializable("camera", cameraData);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(PhotoSelectorActivity.this, PhotoPreviewActivity.class);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        } else if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // The album chooser returns either an "albumName" to show or a "back" key, which
            // closes this screen too.
            if (bundle.containsKey("albumName")) {
                String albumName = bundle.getString("albumName");
                albumInformation = albumName;
                if (albumName.equals(RECCENT_PHOTO)) {
                    photoSelectorDomain.getReccent(reccentListener);
                    // In the recent set the camera cell appears only when this screen was started
                    // with a non-empty "jumpName". Named albums never show it.
                    isShowCamera = !StringUtils.isEmpty(getIntent().getStringExtra("jumpName"));
                } else {
                    photoSelectorDomain.getAlbum(albumName, reccentListener);
                    isShowCamera = false;
                }
                updateTitleName();

                // A new adapter is needed because isShowCamera is fixed at construction. The load
                // started above replies through a Handler, after this method returns, and
                // reccentListener reads the photoAdapter field at that moment, so the photos reach
                // this new adapter.
                photoAdapter = new PhotoSelectorsAdapter(this, modelList, getWidthPixels(this), this, this, this, this, isShowCamera);
                if ("sheet".equals(oriActivity)) {
                    photoAdapter.setMaxCount(1);
                }
                gvPhotos.setAdapter(photoAdapter);
            } else if (bundle.containsKey("back")) {
                finish();
            }
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
            bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // Read on every preview result, even when neither key below is present.
            isOriginal = bundle.getBoolean("isOriginal");
            // "photos" means the user confirmed inside the preview. Its extras become this
            // screen's result unchanged and the screen finishes.
            if (bundle.containsKey("photos")) {
                Intent intent = new Intent();
                intent.putExtras(data.getExtras());
                setResult(RESULT_OK, intent);
                reset();
            } else if (bundle.containsKey("numberList")) {
                selected.clear();
                for (int index = 0; index < modelList.size(); index++) {
                    modelList.get(index).setNumber(0);
                }
                // From here `selected` refers to the list from the result, not the list that was
                // just cleared.
                selected = (ArrayList<PhotoModel>) bundle.getSerializable("numberList");
                for (int index = 0; index < selected.size(); index++) {
                    String path = selected.get(index).getOriginalPath();
                    for (int innernumber = 0; innernumber < modelList.size(); innernumber++) {
                        if (modelList.get(innernumber).getOriginalPath().equals(path)) {
                            modelList.get(innernumber).setNumber(selected.get(index).getNumber());
                        }
                    }
                }
                photoAdapter.notifyDataSetChanged();
                sureView(selected.size());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // From the recent set, back closes the screen. From a named album it reopens the album
        // chooser and empties the selection count.
        if (TextUtils.equals(albumInformation, RECCENT_PHOTO)) {
            finish();
        } else {
            startActivityForResult(new Intent(PhotoSelectorActivity.this, AlbumSelectorActivity.class), REQUEST_ALBUM);
            selected.clear();
            sureView(selected.size());
        }
    }

    @Override
    public void onCameraItemClick() {
        // Keeps the target file so the REQUEST_CAMERA result can find the captured image.
        mCameraFile = ImageUtils.requestCameraCapture(this, null, REQUEST_CAMERA);
    }

    @Override
    public void onCheckedChanged(PhotoModel imgModel, TextView textView, boolean toSelect, int currentNumber) {
        selected.clear();
        for (int index = 0; index < modelList.size(); index++) {
            if (modelList.get(index).getNumber() != 0) {
                selected.add(modelList.get(index));
            }
        }
        Collections.sort(selected, new NumberComparator());
        sureView(selected.size());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_photo_sure) {
            ok();
        } else if (v.getId() == R.id.tv_preview_ar) {
            if (selected.size() > 0) {
                priview();
            } else {
                Toast.makeText(PhotoSelectorActivity.this, "至少选择1张图片", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.title_left) { //跳转至相册列表
            startActivityForResult(new Intent(PhotoSelectorActivity.this, AlbumSelectorActivity.class), REQUEST_ALBUM);
            selected.clear();
            for (int index = 0; index < modelList.size(); index++) {
                modelList.get(index).setNumber(0);
            }
            photoAdapter.notifyDataSetChanged();
            sureView(selected.size());
        } else if (v.getId() == R.id.title_right) {    //关闭页面
            reset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // disable head view
        disableBaseLayout();

        super.onCreate(savedInstanceState);
        String albumName = getIntent().getStringExtra("albumName");//从相册列表页面传递的当前需要显示的相册名
        String jumpFrom = getIntent().getStringExtra("jumpName");//非空时显示相机item
        oriActivity = getIntent().getStringExtra("oriActivity");
        // Must run before albumInformation is set or compared below.
        RECCENT_PHOTO = "最近照片";
        // An empty or missing album name means the recent set.
        if (StringUtils.isEmpty(albumName)) {
            albumInformation = RECCENT_PHOTO;
            isShowCamera = true;
        } else {
            albumInformation = albumName;
            isShowCamera = false;
        }
        setContentView(R.layout.activity_photoselector);
        initHeaderView(getWindow().getDecorView());
        updateTitleName();

        // These lists are created before the load starts. The load result is posted to a Handler,
        // so it arrives only after onCreate returns and photoAdapter is set.
        selected = new ArrayList<PhotoModel>();
        cameraData = new ArrayList<PhotoModel>();
        photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
        // Decides isShowCamera again. For the recent set this replaces the `true` set above with
        // whether "jumpName" is non-empty.
        if (albumInformation.equals(RECCENT_PHOTO)) {
            photoSelectorDomain.getReccent(reccentListener);
            if (StringUtils.isEmpty(jumpFrom)) {
                isShowCamera = false;
            } else {
                isShowCamera = true;
            }
        } else {
            photoSelectorDomain.getAlbum(albumInformation, reccentListener);
            isShowCamera = false;
        }
        gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
        tvPreview = (TextView) findViewById(R.id.tv_preview_ar);
        tvNumber = (TextView) findViewById(R.id.tv_photo_sure);
        // tvNumber must be bound first, since sureView writes into it.
        sureView(selected.size());
        tvNumber.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        updateView();

        photoAdapter = new PhotoSelectorsAdapter(this, modelList, getWidthPixels(this), this, this, this, this, isShowCamera);
        if ("sheet".equals(oriActivity)) {
            photoAdapter.setMaxCount(1);
        }
        gvPhotos.setAdapter(photoAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selected.clear();
        modelList.clear();
        PhotoBinder.getInstance().clearModels();
        cameraData.clear();
    }

    @Override
    public void onItemClick(int position, ArrayList<PhotoModel> photos) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("isCameraPosition", isShowCamera);
        bundle.putSerializable("modelsList", new ArrayList<PhotoModel>());
        PhotoBinder.getInstance().setModel(photos);
        bundle.putBoolean("isOriginal", isOriginal);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(PhotoSelectorActivity.this, PhotoPreviewActivity.class);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * priview imges
     */
    public void priview() {
        // Sorting first makes the preview show the photos in the order they were numbered.
        Collections.sort(selected, new NumberComparator());
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", selected);
        bundle.putBoolean("isCameraPosition", isShowCamera);
        bundle.putBoolean("isOriginal", isOriginal);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(PhotoSelectorActivity.this, PhotoPreviewActivity.class);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    public void reset() {
        finish();
    }

    /**
     * Runs on the thread that created the domain's Handler, which is the main thread here. It uses
     * the static accessors below to reach the adapter and grid.
     */
    private OnLocalReccentListener reccentListener = new OnLocalReccentListener() {
        @Override
        public void onPhotoLoaded(ArrayList<PhotoModel> latest) {
            PhotoSelectorActivity.getPhotoAdapter(PhotoSelectorActivity.this).update(latest);
            PhotoSelectorActivity.getGridView(PhotoSelectorActivity.this).smoothScrollToPosition(0);
        }
    };

    /**
     * Appends the count in parentheses to the confirm label; 3 selected gives the label followed
     * by "(3)".
     */
    public void sureView(int num) {
        tvNumber.setText(getResources().getString(R.string.photoselector_sure) + "(" + num + ")");
    }

    private static GridView getGridView(PhotoSelectorActivity activity) {
        return activity.gvPhotos;
    }

    private static PhotoSelectorsAdapter getPhotoAdapter(PhotoSelectorActivity activity) {
        return activity.photoAdapter;
    }

    /**
     * Has no body. onCreate calls it after the bottom bar is bound.
     */
    public void updateView() {
    }

}
