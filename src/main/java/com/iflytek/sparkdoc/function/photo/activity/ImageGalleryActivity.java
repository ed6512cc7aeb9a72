/*
 * Full-screen gallery for the images of an editor image, read as JSON from the intent extra
 * "key_editor_image", with "key_fid" as the folder id. onCreate parses the URL list and start
 * index, fills a ViewPager2 through PhotoAdapter and keeps a "position/total" indicator in step
 * with page changes. Each page shows the attachment file if it is already on disk, and otherwise
 * downloads it first and then shows it. The download button copies the visible image to the
 * gallery after storage permission is granted. Tapping an image closes the activity.
 */
package com.iflytek.sparkdoc.function.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.repo.CsspFileRepo;

import com.bumptech.glide.Glide;
import com.iflytek.sdk.IFlyDocSDK.model.EditorImage;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.CustomPhotoView;

import e4.f_2;

import app.util.AttachmentNames;
import app.util.FileUtils2;
import util.PermissionUtils;

import app.exception.ApiException;
import app.net.UploadCallback;
import app.session.FileManager;
import app.util.JsonUtils;

import aa.c_2;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import o3.j_2;

public class ImageGalleryActivity extends BaseImplActivity {
    public PhotoAdapter adapter;
    public ViewPager2 viewPager;
    public TextView indicator;
    public TextView downloadButton;
    /**
     * The activity's own URL list; the adapter receives a copy through setUrls.
     */
    public final List<String> imageUrls = new ArrayList<>();
    public String editorImageJson;
    public String folderId;

    private void onBackClick(View view) {
        finish();
    }

    private void scrollToImage(EditorImage editorImage) {
        // Jumps without animation; onCreate posts this call so it runs after the pager has its
        // adapter and items.
        viewPager.setCurrentItem(editorImage.index, false);
    }

    private void downloadImage(String url) {
        String[] filePaths = FileManager.getFilePaths(url, folderId);
        // Only the second entry of the array from getFilePaths is used, as the saved file's name.
        String fileName = filePaths[1];
        String destinationPath = FileManager.createCameraPathWithName(url, fileName);
        // The save happens only while the activity is still active, since this runs from the
        // permission callback, which may arrive later.
        if (isActive()) {
            FileManager.saveToGallery(this, fileName, destinationPath);
        }
    }

    private void onDownloadClick(View view) {
        if (imageUrls.isEmpty()) {
            return;
        }
        int currentIndex = viewPager.getCurrentItem();
        // The URL is captured before the permission request, so the image saved is the one visible
        // at tap time even if the user swipes meanwhile.
        String url = imageUrls.get(currentIndex);
        PermissionUtils.requestStoragePermission(this, () -> {
            downloadImage(url);
        });
    }

    /**
     * Clamps position to the list bounds before display. With 5 URLs, position 7 becomes 4 and
     * shows "5/5". With no URLs the clamp gives -1, but the empty check shows "0/0".
     */
    public void updateIndicator(int position) {
        int totalPositions = imageUrls.size();

        if (position < 0) {
            position = 0;
        } else if (position > totalPositions - 1) {
            position = totalPositions - 1;
        }

        // Update the display text
        String text = ((!imageUrls.isEmpty()) ? position + 1 : 0) + "/" + totalPositions;
        indicator.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getColor(R.color.color_primary_white));
        setContentView(R.layout.activity_image_galley);

        Intent intent = getIntent();
        editorImageJson = intent.getStringExtra("key_editor_image");
        folderId = intent.getStringExtra("key_fid");
        // A missing or unparsable extra leaves imageUrls empty, so the gallery shows no pages.
        EditorImage editorImage = JsonUtils.parseObject(editorImageJson, EditorImage.class);

        imageUrls.clear();
        if (editorImage != null) {
            imageUrls.addAll(editorImage.data);
        }

        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.tv_photo_indicator);
        // The indicator is hidden when there are zero or one images.
        if (imageUrls.size() <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        downloadButton = findViewById(R.id.tv_download);

        findViewById(R.id.iv_photo_back).setOnClickListener(this::onBackClick);


        this.adapter = new PhotoAdapter(this, folderId);
        viewPager.setAdapter(this.adapter);
        // setUrls ignores an empty list, so the adapter then keeps its initial empty list.
        this.adapter.setUrls(imageUrls);

        // The indicator is set right away for the starting index, because the page callback is
        // registered only afterwards and the scroll runs later.
        if (editorImage != null && editorImage.index >= 0) {
            viewPager.post(() -> {
                scrollToImage(editorImage);
            });

            updateIndicator(editorImage.index);
        }

        downloadButton.setOnClickListener(this::onDownloadClick);


        // From here on, every page change, including the posted initial scroll, updates the
        // indicator.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanUp();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public CustomPhotoView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.imageView);
        }


    }

    /**
     * RecyclerView adapter for the pager, one page per URL. It resolves each URL to an attachment
     * path under folderId and loads the image with Glide, downloading the file first if it is
     * missing.
     */
    public static class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        public final List<String> urls = new ArrayList<>();
        public final PhotoViewAttacher.OnViewTapListener tapListener = this::onViewTap;
        public final f_2 options = f_2
                .o0(R.drawable.ic_loading_image)
                .k(R.drawable.ic_load_image_error)
                .f0(true)
                .h(j_2.b);
        public List<c_2> downloadTasks = new ArrayList<>();
        public String folderId;
        public Activity activity;

        public PhotoAdapter(Activity activity, String folderId) {
            super();
            this.folderId = folderId;
            this.activity = activity;
        }

        /**
         * A tap anywhere on a photo closes the gallery.
         */
        private void onViewTap(View view, float x, float y) {
            activity.finish();
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_item_photo, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            String url = urls.get(position);
            String path = AttachmentNames.buildAttachmentPath(this.folderId, url);
            File f = new File(path);
            if (f.exists()) {
                Glide.with(activity)
                        .load(FileUtils2.toFile(path))
                        .apply(options)
                        .into(holder.photoView);
            } else {
                CsspFileRepo.downloadFile(url, this.folderId, f, new UploadCallback() {

                    @Override
                    public boolean onFailure(ApiException e) {
                        this.onError(e.getMessage());
                        return super.onFailure(e);
                    }

                    @Override
                    public void onStart(c_2 d) {
                        super.onStart(d);
                    }

                    @Override
                    public void onProgressUpdate(long total, long progress, boolean done) {
                        // Progress after the activity starts finishing is ignored, so Glide is not
                        // started on a closing activity.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // The image is loaded only when the download is done and the holder is
                        // still bound to this position. A holder recycled for another page in the
                        // meantime would otherwise show the wrong image.
                        if (done && holder.getAdapterPosition() == position) {
                            Glide.with(activity)
                                    .load(f)
                                    .apply(options)
                                    .into(holder.photoView);
                        }
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
            }
            holder.photoView.b(1f, 1.75f, 2f);
            holder.photoView.setOnViewTapListener(this.tapListener);
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        @Override
        public void onViewRecycled(PhotoViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder.photoView != null) {
                Glide.with(activity).clear(holder.photoView);
            }
        }

        /**
         * An empty list is ignored and the previous URLs stay. A non-empty list replaces them and
         * redraws every page.
         */
        public void setUrls(List<String> urls) {
            if (urls.isEmpty()) {
                return;
            }
            this.urls.clear();
            this.urls.addAll(urls);
            this.notifyDataSetChanged();
        }
    }
}
