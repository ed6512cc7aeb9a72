/*
 * Shows file attachments: it picks an icon by extension, downloads a missing note attachment from
 * cloud storage behind a progress dialog, then opens the file with another app or falls back to a
 * share chooser. The click handler checks the local path first. On a cellular network it asks
 * before a large download, and otherwise it downloads straight away. Download state lives in
 * static fields: the progress dialog, and a flag that is set when a download starts and cleared by
 * its first finished progress report, which then dismisses the dialog and opens the file.
 */
package com.iflytek.sparkdoc.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.R;
import app.exception.ApiException;
import com.iflytek.sparkdoc.core.network.ProgressRepoListener;
import com.iflytek.sparkdoc.viewmodels.repos.CsspFileRepo;

import java.io.File;
import java.util.List;

/**
 * 附件操作相关
 */

public class AttachmentUtil {

    /**
     * Byte limits: 200 × 1024 × 1024 = 209,715,200 and 100 × 1024 × 1024 = 104,857,600.
     */
    public static final int SIZE_BIG = 200 * 1024 * 1024;// 200MB
    public static final int SIZE_MAX = 100 * 1024 * 1024; // 100MB

    private static BroadcastReceiver mProgressReceiver;
    /**
     * The progress dialog of the current download; downloadAttachment creates it, dismissDialog
     * sets it back to null, and the progress callback reads it.
     */
    private static MaterialDialog mProgressDialog;
    public static MaterialDialog getProgressDialog() {
        return mProgressDialog;
    }
    /**
     * Set to true when a download starts; the first progress report with done set clears it, so
     * the completion step runs once. Being static, it is shared by all downloads.
     */
    private static boolean mSystemDialogBo = false;
    public static boolean isSystemDialogBo() {
        return mSystemDialogBo;
    }

    public static void setSystemDialogBo(boolean systemDialogBo) {
        mSystemDialogBo = systemDialogBo;
    }

    /**
     * Expects the extension with its leading dot and compares it ignoring case, so ".PDF" gets the
     * pdf icon; an empty, null or unknown extension gets the generic icon.
     */
    public static void applyAttachmentIcon(ImageView iv, String extension) {
        if (!TextUtils.isEmpty(extension)) {
            if (".pdf".equalsIgnoreCase(extension)) {
                iv.setImageResource(R.drawable.ic_attachment_pdf);
            } else if (".zip".equalsIgnoreCase(extension) ||
                    ".rar".equalsIgnoreCase(extension)) {
                iv.setImageResource(R.drawable.ic_attachment_zip);
            } else if (".mp3".equalsIgnoreCase(extension) ||
                    ".wma".equalsIgnoreCase(extension)) {
                iv.setImageResource(R.drawable.ic_attachment_audio);
            } else if (".mp4".equalsIgnoreCase(extension) ||
                    ".avi".equalsIgnoreCase(extension) ||
                    ".mov".equalsIgnoreCase(extension)) {
                iv.setImageResource(R.drawable.ic_attachment_video);
            } else if (".txt".equalsIgnoreCase(extension) ||
                    ".doc".equalsIgnoreCase(extension) ||
                    ".docx".equalsIgnoreCase(extension)) {
                iv.setImageResource(R.drawable.ic_attachment_doc);
            } else {
                iv.setImageResource(R.drawable.ic_attachment);
            }
        } else {
            iv.setImageResource(R.drawable.ic_attachment);
        }
    }

    /**
     * Only a showing dialog is dismissed and cleared; a dialog that is built but hidden stays
     * referenced.
     */
    public static void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * 处理笔记文件附件点击事件
     * @param activity          上下文环境
     * @param fileObjectId      云存储附件ObjectId
     * @param containerName     容器名
     * @param fileSize          附件大小
     */
    public static void handleNoteAttachmentClick(final Activity activity, final String fileObjectId, final String containerName,
                                                 int fileSize, final String localPath) {
        // Any exception, such as a null id or path, is printed and the click is dropped.
        try {
            final File file = new File(localPath);
            // Takes the text after the last dot, without the dot: "attachment/a.pdf" gives "pdf",
            // and an id with no dot gives the whole id.
            final String extension = fileObjectId.substring(fileObjectId.lastIndexOf(".") + 1);
            if (file.exists()) {
                handleAttachment(activity, file, extension);
                return;
            }

            final int size = fileSize;
            // Asks first only for files over 1 MiB (1,048,576 bytes) on a cellular network;
            // otherwise the download starts at once.
            if (size > 1024 * 1024 && Utils.isCellularNet(activity)) {
                // A 3,145,728-byte file shows as "3.00MB".
                String content = String.format(activity.getString(R.string.attachment_download_tips),
                        (size > 0 ? String.format("%.2f", size / (float) (1024 * 1024)) + "MB" : ""));
                MaterialUtil.createMaterialDialogBuilder(activity)
                        .cancelable(true)
                        .title(R.string.tips)
                        .content(content)
                        .positiveText(R.string.download)
                        .onPositive((dialog, which) -> downloadAttachment(activity, fileObjectId, containerName, localPath))
                        .negativeText(R.string.cancel)
                        .show();
            } else {
                downloadAttachment(activity, fileObjectId, containerName, localPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void downloadAttachment(final Activity activity, final String fileObjectId, final String containerName, String localPath) {
        // The progress dialog has a 0–100 range and the user cannot cancel it, so it stays until
        // the download fails or finishes.
        mProgressDialog = MaterialUtil.createMaterialDialogBuilder(activity)
                .progress(false, 100, false)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(R.string.attachment_downloading)
                .build();
        mProgressDialog.show();
        // Must be set before the download starts so that the done report is handled.
        AttachmentUtil.setSystemDialogBo(true);
        final String extension = fileObjectId.substring(fileObjectId.lastIndexOf(".") + 1);

        final File file = new File(localPath);
         String csspPath = fileObjectId;
        // Bare names go under the attachment folder, so "a.pdf" becomes "attachment/a.pdf"; ids
        // that contain a slash are used as they are.
        if (!csspPath.contains("/")) {
            csspPath = CSSPUtil.FOLDER_ATTACHMENT + "/" + fileObjectId;
        }

        // A plain file at the parent path is deleted, since the target cannot be written under
        // something that is not a directory.
        if (file.getParentFile().exists() && !file.getParentFile().isDirectory()) {
            file.getParentFile().delete();
        }
        CsspFileRepo.csspFileDownload(csspPath, containerName, file, new ProgressRepoListener() {
            // Nothing happens here; opening the file is driven by the done progress report.
            @Override
             public void onSuccess(Object result) {
            }

            @Override
            public boolean onFail(ApiException e) {
                // The dialog and toast are handled through runOnUiThread, and skipped once the
                // activity is finishing.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(() -> {
                        dismissDialog();
                        Toast.makeText(activity, R.string.download_fail, Toast.LENGTH_SHORT).show();
                    });
                }
                return true;
            }

            @Override
            public void onProgress(long progress, long max, boolean done) {
                if (activity.isFinishing()) {
                    return;
                }

                LogUtil.d("CsspFileRepo", "csspFileDownload " + progress);
                if (getProgressDialog() != null) {
                    // Percent of bytes so far: 512 of 2,048 gives 51200 / 2048 = 25.
                    int pro = (int) (progress * 100 / max);
                    getProgressDialog().setProgress(pro);
                }

                // Runs once per download because of the flag; a later done report finds it false.
                if (done && isSystemDialogBo()) {
                    setSystemDialogBo(false);
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is closed when done; the file is opened only if it is there.
                            dismissDialog();
                            if (file.exists()) {
                                handleAttachment(activity, file, extension);
                            }
                        }
                    });
                }
            }
        });



    }

    /**
     * 处理附件
     * @param activity
     * @param file
     * @param extension
     */
    public static void handleAttachment(final Activity activity, final File file, String extension) {
        // An empty extension is taken from the file name instead.
        String extensionName = extension;
        if (TextUtils.isEmpty(extensionName)) {
            extensionName = Utils.getExtension(file.getName());
        }
        String mimeType = "";
        if (!TextUtils.isEmpty(extensionName)) {
            mimeType = Utils.getMimeType(extensionName);
            // Every text subtype, such as text/html, is narrowed to text/plain.
            if (mimeType != null && mimeType.startsWith("text")) {
                mimeType = "text/plain";
            }
        }

        // Opening is tried only with a known type. With no type, or when no app opens the file, it
        // goes to the share chooser, using text/plain if no type was found.
        if (TextUtils.isEmpty(mimeType) || !openFileBySystem(activity, file, mimeType)) {
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "text/plain";
            }
            shareFileBySystem(activity, file, mimeType);
        }
    }

    /**
     * open files by system action
     */
    public static boolean openFileBySystem(Context context, File file, String mimeType) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        try {
            Uri contentUri = Utils.getFileUri(context, file);
            intent.setDataAndType(contentUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // From Android N on, each app that can handle the view intent is explicitly granted
            // read and write access to the content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            context.startActivity(intent);
            // True means startActivity returned; any exception, such as no matching app, gives
            // false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * share file by system action
     */
    public static boolean shareFileBySystem(Context context, File file, String mimeType) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The file is sent as the stream extra, with read and write grant flags.
        intent.putExtra(Intent.EXTRA_STREAM, Utils.getFileUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType(mimeType);
        try {
            // A chooser titled with the file name; if it fails to start, the result is false.
            context.startActivity(Intent.createChooser(intent, file.getName()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
