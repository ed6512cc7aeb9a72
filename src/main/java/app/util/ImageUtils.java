/*
 * Loads images with Glide into files, views and avatars, and starts camera or picker flows that
 * report back through onActivityResult. loadImageFile preloads a URL into a file and reports that
 * file with its size to a callback. loadImageWithSize shows a bitmap and passes its aspect ratio
 * to RadiusImage views, and loadAvatar shows a circular avatar with a default drawable. The camera
 * helpers name a target file, hand its Uri from FileUtils.getFileUri to the system camera, and
 * return the file or Uri, which the caller must keep to find the photo once the result arrives.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.RadiusImage;

import com.bumptech.glide.request.transition.Transition;
import app.session.FileManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.io.File;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * 下载或加载图片文件，并通过回调返回结果
     *
     * @param fileUrl  图片文件的URL
     * @param callback 回调接口，用于处理加载成功和失败的情况
     */
    public static void loadImageFile(String fileUrl, ImageLoadCallback callback) {
        // Uses the application context, so the request is not tied to any screen's lifecycle and
        // is not cancelled when a screen closes.
        Glide.with(AppContext.getApplication())
                .asFile()
                .load(fileUrl)
                .listener(new RequestListener<File>() {
                    // 加载失败时回调
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // 通知调用方加载失败
                        if (callback != null) {
                            callback.onImageLoadFailed(e);
                        }
                        // Returning false lets Glide go on with its normal failure handling; the
                        // callback has already been told.
                        return false;
                    }

                    // 加载成功时回调
                    @Override
                    public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // 获取图片尺寸
                        int[] result = app.util.ResourceUtils.getImageSize(file);
                        // 通知调用方加载成功
                        if (callback != null) {
                            callback.onImageLoaded(file, result[0], result[1]);
                        }
                        // 返回false，让Glide继续处理
                        return false;
                    }
                })
                .preload(); // 预加载，不显示到UI
    }

    /**
     * 图片文件加载回调接口
     */
    public interface ImageLoadCallback {
        /**
         * 图片加载完成，已转换为本地File
         * @param imageFile 本地图片文件
         */
        void onImageLoaded(File imageFile, int imageWidth, int imageHeight);

        /**
         * 图片加载失败
         * @param e 加载异常
         */
        void onImageLoadFailed(Exception e);
    }

    /**
     * Passes 0, which loadImageWithSize treats as no placeholder.
     */
    public static void loadImage(Activity activity, Object source, ImageView imageView){
        loadImageWithSize(activity, source, imageView, 0);
    }

    /**
     * 使用glide加载图片，加载完之后根据图片实际大小设置图片框的宽高比例
     *
     * @param source 资源
     */
    public static void loadImageWithSize(Activity activity, Object source, ImageView imageView, int placeHolderId) {

        RequestBuilder<Bitmap> requestBuilder = Glide.with(activity)
                .asBitmap()
                .load(source);
        if (placeHolderId != 0) {
            requestBuilder = requestBuilder.placeholder(placeHolderId);
        }
        // A CustomTarget is used instead of into(imageView) so the bitmap's size can be read
        // before the bitmap is shown.
        requestBuilder.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                int imageWidth = resource.getWidth();
                int imageHeight = resource.getHeight();
                if (imageView instanceof RadiusImage) {
                    // The ratio is width over height; for example, a 1200 by 800 bitmap gives 1.5.
                    double ratio = (double) imageWidth / imageHeight;
                    ((RadiusImage) imageView).setImageRatio(ratio);
                }
                // The bitmap is applied only while the activity is still alive; a result that
                // arrives after the activity closes is not shown.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    imageView.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    // An error drawable is shown only if Glide supplies one, and its ratio is
                    // taken from its intrinsic size in the same way as for a bitmap.
                    if (errorDrawable != null) {
                        int imageWidth = errorDrawable.getIntrinsicWidth();
                        int imageHeight = errorDrawable.getIntrinsicHeight();
                        if (imageView instanceof RadiusImage) {
                            double ratio = (double) imageWidth / imageHeight;
                            ((RadiusImage) imageView).setImageRatio(ratio);
                        }
                        imageView.setImageDrawable(errorDrawable);
                    }
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    /**
     * 启动系统相机拍摄照片
     *
     * @param activity      当前Activity上下文
     * @param imageFile     拍摄照片保存的目标文件
     * @param requestCodeId 请求码，用于在onActivityResult中识别回调
     */
    public static void startCamera(Activity activity, File imageFile, int requestCodeId) {
        // Activity正在结束时不启动相机
        if (!activity.isFinishing()) {
            // 创建打开系统相机的Intent
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定相机拍摄照片的保存路径（通过FileProvider获取Uri）
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(activity, imageFile));
            // 启动系统相机Activity，等待返回结果
            activity.startActivityForResult(intent, requestCodeId);
        }
    }

    /**
     * 请求相机拍照权限并启动相机（如果权限已授予）
     *
     * @param activity      当前Activity上下文
     * @param targetFile    拍摄照片保存的目标文件（可传null，会自动生成）
     * @param requestCodeId 请求码，用于在onActivityResult中识别回调
     * @return 拍摄照片保存的文件（如果targetFile为null则返回新创建的文件）
     */
    public static File requestCameraCapture(Activity activity, File targetFile, int requestCodeId) {
        File imageFile = targetFile;
        // With no target file, a new one is named from the current time to the second plus .jpg,
        // in DCIM/Camera under external storage, and the folder is created if it is missing.
        if (imageFile == null) {
            String fileName = DateTimeUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
            String downloadDirectoryName = Environment.DIRECTORY_DCIM + File.separator + "Camera";
            final File downloadDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + downloadDirectoryName);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            imageFile = new File(downloadDir, fileName);
        }
        // A separate copy is needed because imageFile is reassigned above, and a lambda can only
        // capture effectively final variables.
        File finalImageFile = imageFile;
        // The camera opens only from the permission callback, while the file is returned at once;
        // the caller keeps it to read the photo when onActivityResult arrives.
        PermissionUtils.requestCameraPermission(activity, () -> {
            startCamera(activity, finalImageFile, requestCodeId);
        });
        return finalImageFile;
    }

    public static void pickImage(Fragment fragment, int requestCode) {
        // The picker is offered only the jpg and png extensions.
        String[] types = new String[]{"jpg", "png"};
        FileUtils2.startFilePicker(fragment, requestCode, types);
    }

    public static void loadAvatar(ImageView imageView, String imageUrl) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new CircleCrop());
        String finalImageUrl = imageUrl;
        if (StringUtils.isNotEmpty(imageUrl)) {
            // Any URL containing default anywhere is treated like an empty URL, so the local
            // ic_user_default drawable is loaded instead of fetching it.
            if (imageUrl.contains("default")) {
                finalImageUrl = "";
            }
        }
        RequestBuilder<Drawable> builder = Glide.with(imageView.getContext())
                .load(StringUtils.isEmpty(finalImageUrl) ? R.drawable.ic_user_default : finalImageUrl);

        // 尝试获取 ImageView 的宽高
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Only fixed positive layout sizes are used as an override; MATCH_PARENT and WRAP_CONTENT
        // are negative, so those views let Glide measure.
        if (params != null && params.width > 0 && params.height > 0) {
            builder.override(params.width, params.height);
        }

        // The same default drawable shows while loading and after a failure, and the options add a
        // centre crop followed by a circle crop.
        builder.error(R.drawable.ic_user_default);
        builder.placeholder(R.drawable.ic_user_default);
        builder.apply(options);
        builder.into(imageView);
    }

    /**
     * 启动系统相机拍摄照片
     *
     * @param fragment    Fragment
     * @param requestCode 请求码
     */
    public static Uri launchCameraForUri(Fragment fragment, int requestCode) {
        final Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo file is named by the current time in milliseconds and placed inside
        // FileManager's pictures directory.
        File documentFile = new File(FileManager.getPicturesDir(), System.currentTimeMillis() + ".jpeg");
        Uri imageUri = FileUtils.getFileUri(fragment.requireContext(), documentFile);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(fragment.requireContext(),
                R.anim.enter_from_right, R.anim.exit_from_left);
        // Launching through the fragment returns the result to the fragment's onActivityResult
        // with requestCode, using the same slide animation as ActivityTransitionUtils.
        fragment.startActivityForResult(cameraIntent, requestCode, options.toBundle());
        // The Uri is returned because, with EXTRA_OUTPUT set, the camera writes the full image to
        // that Uri, and the caller needs it to open the photo in onActivityResult.
        return imageUri;
    }
}
