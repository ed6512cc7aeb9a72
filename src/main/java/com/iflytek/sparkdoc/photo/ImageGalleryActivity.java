/*
 * Full-screen gallery for the images of one document. The intent carries an EditorImage as JSON,
 * holding object ids and a start index, plus a file id. A ViewPager2 backed by PreviewAdapter
 * shows each id, loading a local original file when it exists and otherwise downloading it first,
 * and a tap on any image closes the gallery. The indicator shows position/total and is hidden when
 * there is at most one image. The download button asks for storage permission and then copies the
 * current image's file to a gallery path.
 */
package com.iflytek.sparkdoc.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.iflytek.sdk.IFlyDocSDK.model.EditorImage;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import app.exception.ApiException;
import app.session.FileManager;
import app.net.UploadCallback;
import com.iflytek.sparkdoc.utils.EditorHelper;
import app.util.PermissionUtils;
import app.repo.CsspFileRepo;
import com.iflytek.sparkdoc.common.views.CustomPhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageGalleryActivity extends BaseImplActivity {

    /**
     * Intent extra keys: the first holds the EditorImage JSON, the second the file id used to
     * locate and download images.
     */
    public static final String KEY_EDITOR_IMAGE = "key_editor_image";
    public static final String KEY_FID = "key_fid";

    private static final String TAG = "ImageGalleryActivity";

    private ViewPager2 viewPager;
    private TextView tvPagesIndicator;
    private ImageView ivDownload;

    private PreviewAdapter mPreviewAdapter;
    public String mEditorImageJson;
    public String mFid;

    /**
     * Object ids in page order. The adapter holds this same list, so it is cleared and refilled
     * before the adapter is created.
     */
    private List<String> mImageObjectIdList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getColor(android.R.color.black));
        setContentView(R.layout.activity_image_galley);

        Intent intent = getIntent();
        mEditorImageJson = intent.getStringExtra(KEY_EDITOR_IMAGE);
        mFid = intent.getStringExtra(KEY_FID);
        EditorImage editorImage = GsonUtils.fromJson(mEditorImageJson, EditorImage.class);

        mImageObjectIdList.clear();
        mImageObjectIdList.addAll(editorImage.data);
        viewPager = findViewById(R.id.view_pager);
        tvPagesIndicator = findViewById(R.id.tv_pages_indicator);
        if (mImageObjectIdList.size() <= 1) {
            tvPagesIndicator.setVisibility(View.GONE);
        } else {
            tvPagesIndicator.setVisibility(View.VISIBLE);
        }
        ivDownload = findViewById(R.id.iv_download);
        mPreviewAdapter = new PreviewAdapter(mImageObjectIdList);
        viewPager.setAdapter(mPreviewAdapter);

        // A negative index keeps the first page. The page switch is posted to the view's message
        // queue, while the indicator text is set at once so it is correct before the switch runs.
        if (editorImage.index >= 0){
            viewPager.post(() -> viewPager.setCurrentItem(editorImage.index,false));
            setIndicatorText(editorImage.index);
        }


        // The image is taken from the pager's current item. Inside the permission callback, the
        // second entry returned by getFilePaths is used as the source file, and the save is
        // skipped if the activity is already finishing.
        ivDownload.setOnClickListener(view -> {
            if (mImageObjectIdList.isEmpty()) {
                return;
            }
            int currentItem = viewPager.getCurrentItem();
            String objectId = mImageObjectIdList.get(currentItem);
            PermissionUtils.requestStoragePermission(this, () -> {
                String[] imagePathAndSource = FileManager.getFilePaths(objectId, mFid);
                String imagePath = imagePathAndSource[1];
                String targetPath = FileManager.createCameraPathWithName(objectId, imagePath);
                if (!isFinishing()) {
                    FileManager.saveToGallery(this, imagePath, targetPath);
                }
            });
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                setIndicatorText(position);
            }
        });
    }

    /**
     * Clamps position into the range 0 to size-1 before display. With 3 images, position 5 shows
     * "3/3"; an empty list shows "0/0".
     */
    public void setIndicatorText(int position) {
        if (position < 0) {
            position = 0;
        } else {
            if (position > mImageObjectIdList.size() - 1) {
                position = mImageObjectIdList.size() - 1;
            }
        }
        String text = ((mImageObjectIdList.isEmpty() ? 0 : position + 1) + "/" + mImageObjectIdList.size());
        tvPagesIndicator.setText(text);
    }

    public static class PhotoItemVH extends RecyclerView.ViewHolder {

        public CustomPhotoView imageView;

        public PhotoItemVH(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    public class PreviewAdapter extends RecyclerView.Adapter<PhotoItemVH> {

        /**
         * A single listener is shared by every page, and a tap anywhere on an image finishes the
         * activity.
         */
        private final PhotoViewAttacher.OnViewTapListener mOnViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ImageGalleryActivity.this.finish();
            }
        };

        private final List<String> dataSources;

        /**
         * Both the memory cache and the disk cache are skipped, so the file on disk is read on
         * each bind. A loading drawable shows meanwhile and an error drawable shows on failure.
         */
        private final RequestOptions mRequestOptions = RequestOptions.placeholderOf(R.drawable.ic_loading_image)
                              .error(R.drawable.ic_load_image_error)
                              .skipMemoryCache(true)
                              .diskCacheStrategy(DiskCacheStrategy.NONE);

        public PreviewAdapter(List<String> list) {
            this.dataSources = list;
        }

        @NonNull
        @Override
        public PhotoItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(ImageGalleryActivity.this)
                    .inflate(R.layout.layout_item_photo, parent, false);
            return new PhotoItemVH(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoItemVH holder, int position) {
            String objectId = dataSources.get(position);

            // The local original path is derived from the file id and the object id. If the file
            // exists it is loaded directly; otherwise it is downloaded into the same file and
            // loaded when the transfer reports done.
            final String tempPath = EditorHelper.getOriImagePathByObjectId(mFid, objectId);
            File tempFile = new File(tempPath);
            if (FileUtils.isFileExists(tempPath)) {
                com.bumptech.glide.Glide.with(ImageGalleryActivity.this)
                        .load(FileUtils.getFileByPath(tempPath))
                        .apply(mRequestOptions)
                        .into(holder.imageView);
            } else {
                CsspFileRepo.downloadFile(mFid, objectId, tempFile, new UploadCallback() {
                    @Override
                    public boolean onFail(ApiException e) {
                        logDebug(e.getMessage());
                        return super.onFail(e);
                    }

                    @Override
                    public void onProgressUpdate(long progress, long total, boolean done) {
                        final long process = progress * 100 / total;
                        // Progress that arrives after the activity starts finishing is dropped, so
                        // no load targets a closing screen.
                        if (ImageGalleryActivity.this.isFinishing()){
                            return;
                        }
                        // The transfer reports on its worker thread; the view is loaded on the
                        // main thread, only if the holder is still bound to this position.
                        if (done && holder.getAdapterPosition() == position){
                            runOnUiThread(() -> com.bumptech.glide.Glide.with(ImageGalleryActivity.this)
                                    .load(tempFile)
                                    .apply(mRequestOptions)
                                    .into(holder.imageView));
                        }

                    }

                    @Override
                    public void onSuccess(Object o) {

                    }
                });

            }

            // Zoom levels and the tap listener are set on every bind because holders are reused
            // across positions.
            holder.imageView.setScaleLevels(1.0f, 1.75f, 2.0f);
            holder.imageView.setOnViewTapListener(mOnViewTapListener);
        }

        @Override
        public int getItemCount() {
            return dataSources.size();
        }

        /**
         * Clears the holder's Glide request so a recycled view does not receive an image still
         * loading for its previous position.
         */
        @Override
        public void onViewRecycled(@NonNull PhotoItemVH holder) {
            super.onViewRecycled(holder);
            if (holder.imageView != null) {
                com.bumptech.glide.Glide.with(ImageGalleryActivity.this).clear(holder.imageView);
            }
        }
    }

}
