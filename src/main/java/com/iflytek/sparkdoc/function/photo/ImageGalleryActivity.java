/*
 * Full-screen gallery for a document's images, opened with a document id and a JSON EditorImage
 * that holds image URLs and a start index. onCreate parses the JSON into imageUrls, hands the list
 * to PhotoPagerAdapter and scrolls to the start page, while a page callback keeps the "n/total"
 * indicator in step. Each page shows a locally cached file when one exists, and otherwise
 * downloads the image to that path first. The download button saves the current page's image after
 * a permission step, and tapping an image or the back button closes the screen.
 */
package com.iflytek.sparkdoc.function.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.iflytek.sdk.IFlyDocSDK.model.EditorImage;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.CustomPhotoView;

import callback.DownloadCallback;

import download.FileDownloader;

import error.RequestException;

import f2.j_2;

import filesave.ImageSaveUtils;

import imageload.ImageModels;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import json.JsonUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

import utils.FilePathUtils;
import utils.PermissionUtils;

/**
 * 图片预览
 */
public class ImageGalleryActivity extends BaseImplActivity {

    public String imageKey;
    /**
     * Document id, used together with each URL to build the local cache path, the download request
     * and the saved name.
     */
    public String fid;

    public PhotoPagerAdapter adapter;
    public ViewPager2 viewPager;
    public TextView indicatorText;
    public TextView downloadText;

    public final List<String> imageUrls = new ArrayList<>();


    private void downloadImage(final String imageUrl) {
        // Only the second element of the parsed URL is used, as the saved file's name.
        final String[] urlMsg = ImageSaveUtils.parseUrl(imageUrl, fid);
        final String imageName = urlMsg[1];
        final String savePath = ImageSaveUtils.getSavePath(imageUrl, imageName);
        // The save is skipped when isActivityAlive reports false, because this runs from the
        // permission step, which may finish after the user has left.
        if (!isActivityAlive()) {
            return;
        }
        ImageSaveUtils.save(this, imageName, savePath);
    }

    private void onDownloadClick(View view) {
        // There is nothing to save before any URLs are loaded.
        if (imageUrls.isEmpty()) {
            return;
        }
        // The URL is captured now, so the image saved is the page shown at the click, even if the
        // user swipes during the permission step.
        final int currentIndex = viewPager.getCurrentItem();
        final String imageUrl = imageUrls.get(currentIndex);
        PermissionUtils.runWithPermission(
                this,
                () -> downloadImage(imageUrl));
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        transparentStatusBar();
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getColor(R.color.color_primary_white));

        setContentView(R.layout.activity_image_galley);

        Intent intent = getIntent();
        imageKey = intent.getStringExtra("key_editor_image");
        fid = intent.getStringExtra("key_fid");
        // current.data is the URL list and current.index is the page to open; a negative index
        // leaves the pager on the first page.
        EditorImage current = JsonUtils.fromJson(imageKey, EditorImage.class);
        imageUrls.clear();
        imageUrls.addAll(current.data);

        viewPager = findViewById(R.id.view_pager);
        indicatorText = findViewById(R.id.tv_photo_indicator);
        // A single image needs no position indicator.
        if (imageUrls.size() <= 1) {
            indicatorText.setVisibility(View.GONE);
        } else {
            indicatorText.setVisibility(View.VISIBLE);
        }
        downloadText = findViewById(R.id.tv_download);
        View backView = findViewById(R.id.iv_photo_back);
        backView.setOnClickListener(this::onBackClick);
        adapter = new PhotoPagerAdapter(this, fid);
        viewPager.setAdapter(adapter);

        // setUrls ignores an empty list, so a gallery with no URLs stays empty.
        adapter.setUrls(imageUrls);

        if (current.index >= 0) {
            // The jump is posted so that it runs after the pager is laid out; the indicator is set
            // at once, so it is correct before the first page callback arrives.
            viewPager.post(() -> scrollToImage(current));
            updateIndicator(current.index);
        }

        downloadText.setOnClickListener(this::onDownloadClick);
        viewPager.g(
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        updateIndicator(position);
                    }
                });
    }

    private void scrollToImage(EditorImage current) {
        // Jumps without smooth scrolling, so the pages in between are not shown.
        viewPager.setCurrentItem(current.index, false);
    }

    public void updateIndicator(int position) {
        // Clamps the position to the list: with 3 images, 5 shows "3/3", -1 shows "1/3", and an
        // empty list shows "0/0".
        int count = imageUrls.size();
        if (position < 0) {
            position = 0;
        } else {
            int max = count - 1;
            if (position > max) {
                position = max;
            }
        }
        position += 1;
        if (imageUrls.isEmpty()){
            position = 0;
        }
        String contentText = position + "/" + count;
        indicatorText.setText(contentText);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public CustomPhotoView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * Binds one URL per page; the URL list changes only through setUrls.
     */
    public static class PhotoPagerAdapter
            extends RecyclerView.Adapter<PhotoViewHolder> {

        public Activity activity;
        public String fid;
        public final RequestOptions options;

        public final List<String> urls = new ArrayList<>();

        public PhotoPagerAdapter(Activity activity, String fid) {
            this.fid = fid;
            this.activity = activity;

            options =
                    RequestOptions
                            .l0(R.drawable.ic_loading_image)
                            .j(R.drawable.ic_load_image_error)
                            .d0(true)
                            .g(j_2.b);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            final String url = urls.get(position);
            // Cached copies live at the path built from fid and url; a hit loads straight from
            // disk and skips the download.
            final String localPath = FilePathUtils.getLocalPath(fid, url);
            final File file = new File(localPath);
            if (file.exists()) {
                Glide.with(activity).load(ImageModels.fromPath(localPath)).apply(options).into(holder.photoView);
            } else {
                // On a miss the image is downloaded to that same path, so later binds find it
                // cached; onSuccess does nothing, and the image is loaded from onProgress once
                // finished is true.
                FileDownloader.download(
                        fid,
                        url,
                        file,
                        new DownloadCallback() {
                            @Override
                            public void onSuccess(Object o) {

                            }

                            @Override
                            public boolean onError(RequestException error) {
                                showErrorMessage(error.getMessage());
                                return super.onError(error);
                            }

                            @Override
                            public void onProgress(long percent, long downloaded, boolean finished) {
                                // Progress may still arrive after the screen has closed, and no
                                // image is loaded then.
                                if (activity.isFinishing()) {
                                    return;
                                }
                                if (finished) {
                                    // The holder is captured, so the image is only loaded if it
                                    // is still bound to this position.
                                    if (holder.getAdapterPosition() != position) {
                                        return;
                                    }
                                    Glide.with(activity)
                                            .load(file)
                                            .apply(options)
                                            .into(holder.photoView);
                                }
                            }
                        });
            }

            // Sets the zoom levels 1.0, 1.75 and 2, and makes a tap on the image close the
            // gallery.
            holder.photoView.setScaleLevels(1.0f, 1.75f, 2);
            holder.photoView.setOnViewTapListener(tapListener);
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(activity).inflate(R.layout.layout_item_photo, parent, false);
            return new PhotoViewHolder(itemView);
        }

        @Override
        public void onViewRecycled(PhotoViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder.photoView != null) {
                // Cancels any pending Glide load so that it cannot land on this view after the
                // view is reused for another page.
                Glide.with(activity).clear(holder.photoView);
            }
        }

        public void setUrls(List<String> urls) {
            // An empty list is ignored and the current URLs are kept; otherwise the list is copied
            // and every page is rebound.
            if (urls.isEmpty()) {
                return;
            }
            this.urls.clear();
            this.urls.addAll(urls);
            notifyDataSetChanged();
        }

        private void onViewTap(View view, float x, float y) {
            // A tap on any image finishes the hosting activity.
            activity.finish();
        }

        public final PhotoViewAttacher.OnViewTapListener tapListener = this::onViewTap;
    }

}
