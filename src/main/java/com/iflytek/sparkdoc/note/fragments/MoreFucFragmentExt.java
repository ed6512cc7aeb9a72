/*
 * Adds content to the note editor from a grid of tool items: images from the album or camera, file
 * and audio attachments, links, dividers, quotes, annotations and code blocks. A grid click is
 * routed by the item view's id, which equals its adapter position, to either a direct editor call
 * or a picker activity. Picker results come back through onActivityResult and are checked before
 * being inserted. Images are compressed off the main thread, then placed into the editor, copied
 * into the note's image directory and uploaded. Attachments and audio are copied into the note's
 * directory and uploaded, and each upload callback updates the editor's progress state.
 */
package com.iflytek.sparkdoc.note.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sdk.IFlyDocSDK.model.Format;
import com.iflytek.sdk.IFlyDocSDK.model.Link;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseNoteToolbarFragment;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;
import com.iflytek.sparkdoc.core.constants.pojo.AttachmentInfo;
import app.exception.ApiException;
import app.session.FileManager;
import app.net.UploadCallback;
import com.iflytek.sparkdoc.fileexplore.FileSelectorActivity;
import com.iflytek.sparkdoc.photo.PhotoSelectorActivity;
import com.iflytek.sparkdoc.utils.EditorHelper;
import com.iflytek.sparkdoc.utils.MaterialUtil;
import app.util.PermissionUtils;
import app.util.ToastUtils;
import app.repo.CsspFileRepo;
import com.iflytek.sparkdoc.views.dialog.LinkBuilder;

import top.zibin.luban.Luban;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ClickUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import io.reactivex.schedulers.Schedulers;

public class MoreFucFragmentExt extends BaseNoteToolbarFragment {

    private static final String TAG = MoreFucFragmentExt.class.getSimpleName();

    /**
     * Each POSITION_ value is the index of an item in the grid. onBindViewHolder sets the item
     * view's id to its adapter position, and the click listener switches on that id, so the order
     * of the more_fuc_item_name and more_fuc_item_drawable arrays must match these values.
     */
    public static final int POSITION_ADD_ANNOTATE = 6;
    public static final int POSITION_ADD_CODE_BLOCK = 7;
    private static final int POSITION_OPEN_ALBUM = 0;
    private static final int POSITION_TAKE_PHOTO = 1;
    private static final int POSITION_ADD_ATTACHMENT = 2; //附件
    private static final int POSITION_ADD_LINK = 3; //超链接
    private static final int POSITION_ADD_DIVIDE_LINE = 4; //分割线
    private static final int POSITION_ADD_QUOTE = 5; //引用

    /**
     * Each request code links one startActivityForResult call in the click listener to its branch
     * in onActivityResult.
     */
    private static final int REQUEST_CODE_ALBUM = 100;
    private static final int REQUEST_CODE_CAMERA = 101;
    private static final int REQUEST_CODE_ATTACHMENT = 102;
    private static final int SPAN_COUNT = 4;

    private RecyclerView mRv_more;
    private MoreFucAdapter mMoreFucAdapter;
    private String[] mItemNameArray;
    /**
     * Read in parallel with mItemNameArray by position, so it needs at least as many entries as
     * there are names.
     */
    private TypedArray mItemDrawableArray;
    /**
     * Set just before the camera intent is started and read again when the camera result arrives;
     * the photo is written to this path through EXTRA_OUTPUT.
     */
    private File mCameraFile;

    public MoreFucFragmentExt() {
        // Required empty public constructor
    }

    /**
     * Prefers the DISPLAY_NAME column for content URIs and falls back to the last path segment,
     * then keeps only the final name part; returns null when no usable name is found.
     */
    private String getFileName(Uri uri) {
        String result = null;
        // Only content URIs are queried; other schemes go straight to the path-segment fallback.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        // File.getName strips any directories, so "docs/a.pdf" becomes "a.pdf", and names that are
        // empty, "." or ".." are rejected as null.
        if (result != null) {
            result = new File(result).getName();
            if (result.isEmpty() || ".".equals(result) || "..".equals(result)) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Dispatches one size-checked attachment by kind: a PNG or JPG image goes through the image
     * pipeline, audio becomes an audio node, and anything else becomes an attachment node. Image
     * types other than PNG or JPG end here without an insert.
     */
    private void insertAttachment(AttachmentInfo attachmentInfo) {

        String sourceFileName = attachmentInfo.getFileName();
        String destFileName = sourceFileName;

        // The display name prefers the real name given by the picker and falls back to the file
        // name held in the info.
        if (StringUtils.isEmpty(attachmentInfo.getFileRealName())) {
            destFileName = sourceFileName;
        } else {
            destFileName = attachmentInfo.getFileRealName();
        }

        String sourcePath = attachmentInfo.getPath();
        int size = attachmentInfo.getSize();


        if (attachmentInfo.isImage()) {
            ImageUtils.ImageType imageType = ImageUtils.getImageType(sourcePath);
            if (imageType == ImageUtils.ImageType.TYPE_PNG || imageType == ImageUtils.ImageType.TYPE_JPG) {
                insetImageToEditor(sourcePath, true);
                return;
            }
        } else if (attachmentInfo.isAudio()) {
            String objectId = EditorHelper.getObjectId("audio", attachmentInfo.getIdWithSuffix());
            // The audio copy is stored under the source file name, while the editor node shows
            // destFileName.
            String targetPath = FileManager.getAudioOrAttachmentPath(mFid, objectId, sourceFileName, "audio");
            if (!TextUtils.equals(sourcePath, targetPath)) {
                FileUtils.copy(sourcePath, targetPath);
            }

            // The node is inserted before the upload starts, so the upload callbacks have an
            // existing node to update.
            insertAudio(objectId, destFileName, size);

            // Audio is uploaded from the original source path, not from the copy.
            uploadAudioStatus(objectId, sourcePath, destFileName, size);

        } else {
            // The placeholder is inserted first, then the file is copied under destFileName, and
            // uploadAttachment rebuilds the same target path to find the file to upload.
            String objectId = EditorHelper.getObjectId("attachment", attachmentInfo.getIdWithSuffix());

            //update attachment UI
            insertAttachmentPlaceholder(objectId, destFileName, size);

            //copy attachment file to app dir
            String targetPath = FileManager.getAttachmentPath(mFid, objectId, destFileName);
            if (!TextUtils.equals(sourcePath, targetPath)) {
                FileUtils.copy(sourcePath, targetPath);
            }

            // update attachment upload status
            uploadAttachment(mFid, objectId, destFileName, size + "");
        }

    }

    /**
     * Asks the editor for its current image list (a JSON array string) and refuses the whole batch
     * when it would push the note past 60 images.
     */
    private void insertImageToEditorPre(List<PhotoModel> photos, boolean isOriginal, boolean isImagePreview) {
        mEditorView.getImageList(images -> {
            try {
                JSONArray jsonArray = new JSONArray(images);
                // With 58 images already in the note, adding 3 gives 61 > 60, so only the tip is
                // shown and none of the 3 is inserted.
                if (jsonArray.length() + photos.size() > 60) {
                    showTips(getString(R.string.pic_max_size));
                } else {
                    insetImageToEditor(photos, isOriginal, isImagePreview);
                }
            } catch (JSONException e) {
                insetImageToEditor(photos, isOriginal, isImagePreview);
            }
        });
    }

    /**
     * The debouncing listener drops rapid repeat clicks. The view id it receives is the adapter
     * position set in onBindViewHolder.
     */
    private ClickUtils.OnDebouncingClickListener mOnDebouncingClickListener = new ClickUtils.OnDebouncingClickListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onDebouncingClick(View view) {
            switch (view.getId()) {
                case POSITION_OPEN_ALBUM: {
                    // Album, camera, attachment and annotation all check the network first, then
                    // permission where one is needed; without a network only the error toast is
                    // shown.
                    NetworkUtils.isAvailableAsync(available -> {
                        if (available) {
                            PermissionUtils.requestStoragePermission(getActivity(), () -> {
                                Intent it = new Intent();
                                it.setClass(getActivity(), PhotoSelectorActivity.class);
                                startActivityForResult(it, REQUEST_CODE_ALBUM);
                            });
                        } else {
                            ToastUtils.show(R.string.net_error);
                        }
                    });
                }
                break;
                case POSITION_TAKE_PHOTO: {
                    NetworkUtils.isAvailableAsync(available -> {
                        if (available) {
                            PermissionUtils.requestCameraPermission(getActivity(), () -> {
                                Intent iaCaMera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The 14-digit second-resolution timestamp names the photo, so two
                                // shots within the same second would use the same file name.
                                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
                                String fileName = timeStamp + ".jpg";
                                mCameraFile = new File(FileManager.getPicturesDir(), fileName);
                                Uri uri;
                                if (Build.VERSION.SDK_INT >= 24) {
                                    uri = FileProvider.getUriForFile(getActivity(), "com.iflytek.sparkdoc.fileprovider", mCameraFile);
                                    iaCaMera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    uri = Uri.fromFile(mCameraFile);
                                }
                                iaCaMera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(iaCaMera, REQUEST_CODE_CAMERA);
                            });
                        } else {
                            ToastUtils.show(R.string.net_error);
                        }
                    });
                }
                break;
                case POSITION_ADD_ATTACHMENT: {
                    NetworkUtils.isAvailableAsync(available -> {
                        if (available) {
                            PermissionUtils.requestStoragePermission(getActivity(), () -> {
                                // 外部存储读写权限
                                Intent intent = new Intent(getActivity(), FileSelectorActivity.class);
                                intent.putExtra("from_type",1);
                                startActivityForResult(intent, REQUEST_CODE_ATTACHMENT);
                            });
                        } else {
                            ToastUtils.show(R.string.net_error);
                        }
                    });
                }
                break;
                case POSITION_ADD_LINK: {
                    // The callback passes the built link to the editor's JS bridge; returning true
                    // is the value the builder receives from the callback.
                    new LinkBuilder(getActivity(), new Link())
                            .setCallback(
                                    link -> {
                                        mEditorView.getmJsAccessEntrace().callJs(link);
                                        return true;
                                    }
                            )
                            .show();
                }
                break;
                case POSITION_ADD_DIVIDE_LINE: {
                    mEditorView.insertDivide();
                }
                break;
                //引用
                case POSITION_ADD_QUOTE: {
                    mEditorView.setBlockQuote();
                }
                break;
                //批注
                case POSITION_ADD_ANNOTATE:
                    // Blocks an annotation only when a format is known and its line has no text;
                    // when mFormat is null the request goes ahead.
                    if (mFormat != null && mFormat.textLength <= 0) {
                        ToastUtils.show("当前行无内容，不能插入批注！");
                        return;
                    }
                    NetworkUtils.isAvailableAsync(available -> {
                        if (available) {
                            // The owner of the LiveData handles the annotation flow; nothing
                            // happens here if it is not set.
                            if (mOnClickLiveData != null)
                                mOnClickLiveData.setValue(POSITION_ADD_ANNOTATE);
                        } else {
                            ToastUtils.show(R.string.net_error);
                        }
                    });
                    break;
                // Notifies the LiveData observer, if any, and then applies the code block directly
                // in the editor.
                case POSITION_ADD_CODE_BLOCK:
                    if (mOnClickLiveData != null)
                        mOnClickLiveData.setValue(POSITION_ADD_CODE_BLOCK);

                    mEditorView.setCodeBlock();
                    break;
            }
        }
    };

    /**
     * Binds each grid cell from the two resource arrays. Clicks are handled by the shared
     * debouncing listener, not by the adapter.
     */
    public class MoreFucAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private MoreFucAdapter() {
        }

        @Override
        public int getItemCount() {
            // The item count follows the names array, so mItemNameArray must be loaded before the
            // adapter is attached (done in onViewCreated).
            return mItemNameArray.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ImageView iv_icon = viewHolder.itemView.findViewById(R.id.iv_icon);
            TextView tv_title = viewHolder.itemView.findViewById(R.id.tv_title);
            iv_icon.setImageDrawable(mItemDrawableArray.getDrawable(position));
            tv_title.setText(mItemNameArray[position]);
            // The id stores the position the click listener switches on; it is reset on every bind
            // because recycled views move between positions.
            viewHolder.itemView.setId(position);
            viewHolder.itemView.setOnClickListener(mOnDebouncingClickListener);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_more_fuc_item, viewGroup, false);
            // An empty anonymous holder is enough, since the views are looked up with findViewById
            // at bind time.
            return new RecyclerView.ViewHolder(itemView) {
            };
        }
    }

    /**
     * No arguments are passed; the empty bundle only gives the fragment a non-null arguments
     * object.
     */
    public static MoreFucFragmentExt newInstance() {
        Bundle args = new Bundle();
        MoreFucFragmentExt fragment = new MoreFucFragmentExt();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * names is parallel to paths by index and may be null. A file that fails the size checks is
     * skipped with a tip, and the remaining files are still processed.
     */
    private void onAttachFilesSelect(String[] paths, String[] names) {
        for (int i = 0; i < paths.length; i++) {
            AttachmentInfo attachmentInfo = AttachmentInfo.createInfo(paths[i]);
            if (names != null && names[i] != null) {
                attachmentInfo.setFileRealName(names[i]);
            }

            // A 0-byte file is rejected as empty, and a 150 MiB file exceeds 104857600 bytes (100
            // MiB) and is rejected as too large.
            if (attachmentInfo.getSize() <= 0) {
                showTips(getString(R.string.attachment_empty));
                continue;
            } else if (attachmentInfo.getSize() > 104857600) {
                showTips(getString(R.string.attachment_over_size));
                continue;
            }

            insertAttachment(attachmentInfo);
        }
    }

    /**
     * Uploads the audio source file and reflects its progress in the editor node; updates are
     * skipped once the activity is gone or finishing.
     */
    private void uploadAudioStatus(final String objectId, final String path, final String destFileName, final int size) {
        File file = new File(path);
        CsspFileRepo.uploadFileWithChain(mFid, objectId, file, new UploadCallback() {

            @Override
            public boolean onFail(ApiException e) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    updateAudioStatus(objectId, destFileName, size, getUploadStatus(-1), 0);
                }
                logDebug(e.getMessage());
                return super.onFail(e);
            }

            @Override
            public void onProgressUpdate(long progress, long total, boolean done) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A progress of 512 out of 2048 bytes gives 512*100/2048 = 25; the multiplication
                // happens in long before the cast.
                int progressInt = (int) (progress * 100 / total);
                updateAudioStatus(objectId, destFileName, size, getUploadStatus(progressInt), progressInt);

                if (done) {
                    audioObjectId2src(objectId, "file://" + path);
                }
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    public void insetImageToEditor(String imagePath, boolean isOriginal) {
        List<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(imagePath));
        insertImageToEditorPre(photos, isOriginal, false);
    }


    /**
     * Caches the editor's current format, which the annotation click uses to check whether the
     * line has text.
     */
    @Override
    public void notifyFormatChanged(Format format) {
        mFormat = format;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // The photo selector returns the list of photos and whether to keep originals as
            // extras.
            boolean isOriginal = data.getExtras().getBoolean("isOriginal");
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
            insertImageToEditorPre(photos, isOriginal, false);
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // Asks the media scanner to index the new photo so it appears in the gallery.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(mCameraFile));
            getActivity().sendBroadcast(intent);
            // 拍照
            insetImageToEditor(mCameraFile.getAbsolutePath(), true);
        } else if (requestCode == REQUEST_CODE_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            String[] paths = null;
            String[] names = null;
            // Total size of the selection; -1 when the picker does not supply it, which never
            // triggers the large-size prompt.
            long totalSize = data.getLongExtra("_totalSize", -1);
            // A multi-select result arrives as "_paths". Otherwise a single "_path" is used, with
            // its display name taken from the data URI.
            paths = data.getStringArrayExtra("_paths");

            // 文件名字
            if (paths == null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String fileName = getFileName(uri);
                    if (!StringUtils.isEmpty(fileName)) {
                        names = new String[]{fileName};
                    }
                }

                // Without a path, a tip is shown and nothing is inserted, even if a name was
                // found.
                String path = data.getStringExtra("_path");
                if (TextUtils.isEmpty(path)) {
                    showTips(getString(R.string.tip_path_is_null));
                    return;
                }
                paths = new String[]{path};
            }

            //一次选择发送的总文件大小大于指定值，提示？
            if (totalSize > 209715200L) {
                // When the selection exceeds 209715200 bytes (200 MiB), the user must confirm
                // first. The arrays are copied into final locals so the dialog lambda can capture
                // them.
                String[] finalPaths = paths;
                String[] finalNames = names;
                MaterialUtil.createMaterialDialogBuilder(getActivity())
                        .content(R.string.attachment_size_big)
                        .positiveText(R.string.go_on)
                        .onPositive((dialog, which) -> onAttachFilesSelect(finalPaths, finalNames))
                        .negativeText(R.string.cancel)
                        .show();
            } else {
                onAttachFilesSelect(paths, names);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_more_fuc_ext, container, false);
        mRv_more = layout.findViewById(R.id.rv_more);
        return layout;
    }

    /**
     * The resource arrays are loaded before the adapter is created, because getItemCount and
     * onBindViewHolder read them.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mItemNameArray = getResources().getStringArray(R.array.more_fuc_item_name);
        mItemDrawableArray = getResources().obtainTypedArray(R.array.more_fuc_item_drawable);
        mRv_more.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT));
        mMoreFucAdapter = new MoreFucAdapter();
        mRv_more.setAdapter(mMoreFucAdapter);
    }

    /**
     * Uploads the attachment copy stored in the note's directory and reports progress in the
     * placeholder node.
     */
    public void uploadAttachment(final String fid, final String objectId, final String uploadFileName, final String size) {

        String targetPath = FileManager.getAttachmentPath(fid, objectId, uploadFileName);
        File file = new File(targetPath);
        CsspFileRepo.uploadFileWithChain(mFid, objectId, file, new UploadCallback() {

            @Override
            public boolean onFail(ApiException e) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return false;
                }
                updateAttachmentStatus(objectId, uploadFileName, size, getUploadStatus(-1), 0);
                logDebug(e.getMessage());
                return true;
            }

            @Override
            public void onProgressUpdate(long progress, long total, boolean done) {
                // When the activity is gone, progress updates are ignored; otherwise the
                // placeholder gets the status for the current percentage.
                int progressInt = (int) (progress * 100 / total);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                updateAttachmentStatus(objectId, uploadFileName, size, getUploadStatus(progressInt), progressInt);
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    /**
     * Uploads the saved image for the object id and keeps the editor node's status and dimensions
     * up to date. Width and height come from the original size, or from the thumbnail size when
     * that is null.
     */
    public void uploadImage(final String fid, final String objectId, final int[] oriSize, final int[] thumbnailSize, final String size) {

        String originalPath = FileManager.getImagePath(fid, objectId);
        String loadFileName = EditorHelper.getFileNameByObjectId(objectId);
        String loadFilePath = EditorHelper.getEditorLoadPath(FileManager.getThumbPath(fid) + File.separator + loadFileName);
        // update image upload status
        File file = new File(originalPath);
        int width = 0;
        int height = 0;
        if (oriSize != null) {
            width = oriSize[0];
            height = oriSize[1];
        } else if (thumbnailSize != null) {
            width = thumbnailSize[0];
            height = thumbnailSize[1];
        }
        // width and height are reassigned above, so one-element array copies give the anonymous
        // callback values it can capture.
        final int[] thW = {width};
        final int[] thH = {height};
        CsspFileRepo.uploadFileWithChain(mFid, objectId, file, new UploadCallback() {

            @Override
            public boolean onFail(ApiException e) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    updateImageStatus(objectId, getUploadStatus(-1), 0, thW[0], thH[0]);
                }
                logDebug(e.getMessage());
                return super.onFail(e);
            }

            @Override
            public void onProgressUpdate(long progress, long total, boolean done) {
                int progressInt = (int) (progress * 100 / total);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                updateImageStatus(objectId, getUploadStatus(progressInt), progressInt, thW[0], thH[0]);

                // When the upload is done, the image node's object id is swapped for the
                // thumbnail's editor load path.
                if (done) {
                    imageObjectId2src(objectId, loadFilePath);
                }
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }


    /**
     * Compresses each photo on an IO thread, then, on the main thread, names it, places the
     * thumbnail, inserts the node unless in preview mode, saves the file to the note's image
     * directory and starts its upload.
     */
    public void insetImageToEditor(List<PhotoModel> photos, boolean isOriginal, boolean isImagePreview) {
        // The outer emitter walks the list in order and stops early if the subscription is
        // disposed.
        Observable.<PhotoModel>create(emitter -> {
            for (PhotoModel photo : photos) {
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onNext(photo);
            }
            if (emitter.isDisposed()) {
                return;
            }
            emitter.onComplete();
        }).flatMap(
                photoModel -> Observable.<PhotoModel>create(emitter -> {
                    // Luban writes a compressed copy into the note's thumb directory, but files
                    // under 200 KB are returned uncompressed at their original path. An exception
                    // here is routed to the error handler and ends the stream for the remaining
                    // photos.
                    File maxSizeFile = Luban.with(getContext()).ignoreBy(200).setTargetDir(FileManager.getThumbPath(mFid))
                            .load(photoModel.getOriginalPath()).get().get(0);
                    photoModel.setThumbnailPath(maxSizeFile.getAbsolutePath());

                    if (emitter.isDisposed()) {
                        return;
                    }
                    emitter.onNext(photoModel);
                })
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(photoModel -> {

            // From here on the code runs on the main thread, once for each compressed photo.
            final String originalPath = photoModel.getOriginalPath();
            final String smallPhotoPath = photoModel.getThumbnailPath();

            String fileName;
            String suffix;

            // In preview mode the original name is kept; otherwise the name is a random UUID plus
            // the original suffix, giving the object id its uniqueness.
            if (isImagePreview) {
                // keep image name
                fileName = FileUtils.getFileName(originalPath);
            } else {
                // For "/x/IMG_1.jpg" the suffix is ".jpg", giving a name like "<uuid>.jpg"; with
                // no dot the suffix is empty.
                int index = originalPath.lastIndexOf(".");
                suffix = (index == -1) ? "" : originalPath.substring(index);
                fileName = UUID.randomUUID().toString() + suffix;
            }
            final String objectId = EditorHelper.getObjectId("image", fileName);
            String smallImageCopyPath = FileManager.getThumbPath(mFid) + File.separator + fileName;

            boolean success;
            // When Luban skipped compression, the original is copied into the thumb directory;
            // otherwise the compressed file, already in that directory, is renamed to fileName.
            if (TextUtils.equals(originalPath, smallPhotoPath)) {
                success = FileUtils.copy(originalPath, smallImageCopyPath);
            } else {
                success = FileUtils.rename(smallPhotoPath, fileName);
            }

            // If placing the thumbnail fails, only this photo is dropped; the remaining photos
            // still arrive.
            if (!success) {
                logDebug("copy or rename thumbnail error!");
                return;
            }

            String loadPath = smallImageCopyPath;

            // isOriginal decides which file counts as the image's content: the untouched original
            // or the thumbnail copy.
            if (isOriginal) {
                loadPath = originalPath;
            }
            // The editor always shows the thumbnail, whatever isOriginal says.
            String loadFilePath = EditorHelper.getEditorLoadPath(smallImageCopyPath);

            int[] oriSize = ImageUtils.getSize(loadPath);
            int[] thumbnailSize = ImageUtils.getSize(smallImageCopyPath);
            int width = 0;
            int height = 0;

            // The reported size is the byte length of whichever file was chosen as loadPath.
            final String size = "" + FileUtils.getFileLength(loadPath);

            if (oriSize != null) {
                width = oriSize[0];
                height = oriSize[1];
            } else if (thumbnailSize != null) {
                width = thumbnailSize[0];
                height = thumbnailSize[1];
            }

            // 图片预览
            if (!isImagePreview) {
                // Preview mode skips the node insert but still saves and uploads the image.
                mEditorView.insertImage(objectId, loadFilePath, width, height);
            }

            // The chosen file is saved into the note's image directory under the same fileName
            // used for the thumbnail.
            String oriFileSavePath = FileManager.getImageDirPath(mFid) + File.separator + fileName;

            //copy 图片处理
            if (!TextUtils.equals(loadPath, oriFileSavePath)) {
                FileUtils.copy(loadPath, oriFileSavePath);
            }

            // uploadImage reads the file from FileManager.getImagePath for this object id.
            uploadImage(mFid, objectId, oriSize, thumbnailSize, size);

        }, throwable -> {
            // Errors, including compression failures, are only logged, and the user gets no
            // message.
            logDebug("insertImage error: " + throwable.getMessage());
        });
    }

}
