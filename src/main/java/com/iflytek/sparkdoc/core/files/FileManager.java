/*
 * Builds and creates the app's on-disk layout: an external files root cached in APP_DATA_PATH, a
 * folder per user id under it, a folder per document under that, and a type subfolder such as
 * image, thumb, audio or attachment. The path getters build on one another
 * (getAppExternalFilePath, then getUserDir, then getDocResourcesDir, then the path helpers) and
 * create any missing folder as a side effect, so even a read-only lookup can touch disk. The class
 * also copies images into the public camera folder and asks the media scanner to index them. It
 * produces non-clashing file names, and walks a document's audio and attachment folders to clear
 * their download records.
 */
package com.iflytek.sparkdoc.core.files;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.blankj.utilcode.util.b_2;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.core.constants.pojo.ExtendInfo;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.EditorHelper;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.utils.Utils;

import java.io.File;

import k1.a_2;

import o1.i_2;
import o1.j_2;

/**
 * 文件管理类
 */
public class FileManager {
    private final static String TAG = FileManager.class.getSimpleName();

    public static File APP_DATA_PATH;

    public static final String DB_FILE_NAME = "iflydocs_db.realm";

    /**
     * Copies only when the target does not exist yet, and shows a toast for each outcome. After a
     * successful copy it asks MediaScannerConnection to index the file. If that call throws, it
     * sends the scan broadcast intent instead, and any failure there is ignored. An empty source
     * or target returns at once with no toast.
     */
    public static void copyImageFile(Context context, String path, String filePath) {
        if (StringUtils.isEmpty(filePath) || StringUtils.isEmpty(path)) {
            return;
        }
        File f = new File(filePath);
        if (!f.exists()) {
            boolean isSuc = Utils.copyFile(path, filePath);
            if (isSuc) {
                ToastUtils.show("成功保存至相册");
                try {
                    MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
                } catch (Exception e) {
                    try {
                        Intent scanFileIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
                        context.sendBroadcast(scanFileIntent);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                ToastUtils.show("保存失败");
            }
        } else {
            ToastUtils.show("相册中已存在");
        }
    }

    /**
     * 创建图片保存路径
     *
     * @return String
     */
    public static String createSaveImagePath(String type, String docId) {
        String dir = null;
        if (Utils.isSdcardMounted()) {
            dir = Environment.getExternalStorageDirectory().toString()
                + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // With a docId the result is a file path rather than the directory: the part of docId
            // after its last slash, plus the extension Utils.getExtension gives for type, prefixed
            // with DEMO_. For example, docId "a/b12" with extension "png" gives
            // .../DCIM/Camera/DEMO_b12.png. Without a docId, the Camera directory itself is
            // returned.
            if (!StringUtils.isEmpty(docId)) {
                String fileName = docId.substring(docId.lastIndexOf("/") + 1) + "." + Utils.getExtension(type);
                dir = dir + File.separator + "DEMO_" + fileName;
            }
            return dir;
        }
        // When no card is mounted, dir is still null here, so callers get null after the toast.
        ToastUtils.show("请插入sd卡");
        return dir;
    }

    /**
     * Walks each child folder of fileDir/type and builds an objectId from type, the child folder's
     * name and the extension of the first file inside it. For example, audio/123 holding x.mp3
     * gives "audio/123.mp3". A folder that is empty or has no dotted file name gives an objectId
     * with no extension. Each result is passed with uid and parentfid to the call at the end of
     * the loop.
     */
    public static void deleteDownloadRecord(long uid, String parentfid, File fileDir, String type) {
        File parentFile = new File(fileDir, type);
        if (parentFile.exists() && parentFile.isDirectory()) {
            String[] parentList = parentFile.list();
            ExtendInfo info = new ExtendInfo();
            if (parentList != null && parentList.length > 0) {
                for (String s : parentList) {
                    String extension = "";
                    File ff = new File(parentFile, s);
                    String[] cList = ff.list();
                    String name = "";
                    if (cList != null && cList.length != 0) {
                        // File.list gives no fixed order, so when a folder holds several files the
                        // extension comes from whichever is listed first.
                        name = cList[0];
                    }
                    int suffixIndex = name.lastIndexOf(".");
                    if (suffixIndex != -1) {
                        extension = name.substring(suffixIndex);
                    }
                    // The same ExtendInfo is reused on every pass, and all three fields are
                    // overwritten before each call.
                    info.fid = parentfid;
                    info.objectId = type + "/" + s + extension;
                    info.uid = uid;
                    l1.a_2.a(a_2.class, "str=?", j_2.f(info));
                }
            }
        }
    }

    /**
     * Runs only if the current user's folder for fid exists as a directory. Only the audio and
     * attachment subfolders are walked; image and thumb folders are not touched here.
     */
    public static void deleteEditorResByFid(String fid) {
        long uid = UserManager.get().getCurUid();
        File editorResDir = getUserDir(uid + "");
        File deleteForderByFid = new File(editorResDir, fid);
        if (deleteForderByFid.exists()
            && deleteForderByFid.isDirectory()) {
            deleteDownloadRecord(uid, fid, deleteForderByFid, "audio");
            deleteDownloadRecord(uid, fid, deleteForderByFid, "attachment");

            LogUtil.e(TAG,
                "[delete res]     " + fid + " | " + i_2
                    .i(deleteForderByFid) + " | "
                    + deleteForderByFid.getAbsolutePath());
        }
    }

    /**
     * 获取本应用缓存目录
     */
    public static String getAppCachePathStr() {
        return Utils.getApp().getCacheDir().getAbsolutePath();
    }

    /**
     * 获取contentResolver
     */
    public static ContentResolver getAppContentResolver() {
        return Utils.getApp().getContentResolver();
    }

    /**
     * 获取本应用缓存目录 /sdcard/Android/data/包名/cache/
     */
    public static String getAppExternalCachePathStr() {
        return Utils.getApp().getExternalCacheDir().
            getAbsolutePath();
    }

    /**
     * 获取应用外部存储公用文件路径
     */
    public static File getAppExternalFilePath() {
        // Recomputed when the cached root is null or no longer on disk, so a folder removed at
        // runtime, for example by clearing app data, is rebuilt on the next call.
        if (null == APP_DATA_PATH || !APP_DATA_PATH.exists()) {
            APP_DATA_PATH = Utils.getApp().getExternalFilesDir("");
            LogUtil.i(TAG, "externalCacheDir:" + APP_DATA_PATH.getAbsolutePath());
            if (!APP_DATA_PATH.exists()) {
                APP_DATA_PATH.mkdirs();
            }
        }
        return APP_DATA_PATH;
    }

    public static String getAttachmentPath(String fid, String objectId, String fileName) {
        return getAudioOrAttachmentPath(fid, objectId, fileName, "attachment");
    }

    /**
     * @param type     根据音频或者附件 得到本地地址
     */
    public static String getAudioOrAttachmentPath(String fid, String objectId, String fileName,
        String type) {
        // Any type other than these two yields null, and no folder is created.
        if (!"attachment".equals(type) && !"audio"
            .equals(type)) {
            return null;
        }
        File editorTypeFile = FileManager.getDocResourcesDir(fid, type);
        // The file lives at <root>/<uid>/<fid>/<type>/<uuid>/fileName, where the uuid comes from
        // objectId. The uuid folder is created here so the caller can write the file directly.
        String uuid = EditorHelper.getUUIDByObjectId(objectId);
        File editorResFile = new File(
            editorTypeFile.getAbsoluteFile() + File.separator + uuid);
        if (!editorResFile.exists()) {
            editorResFile.mkdirs();
        }
        String localPath = editorResFile.getAbsolutePath() + File.separator + fileName;
        return localPath;
    }

    /**
     * 获取相册目录
     */
    public static File getCameraDir() {
        return Utils.getApp()
            .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * The database file sits at the root of the external files folder, shared by all users rather
     * than kept in a user folder.
     */
    public static File getDbPath() {
        File file = new File(getAppExternalFilePath(), DB_FILE_NAME);
        return file;
    }

    /**
     * 根据文档id获取资源存放文件夹
     */
    public static File getDocResourcesDir(String docId, String type) {
        // Resolves <root>/<current uid>/<docId>/<type> and creates it if missing. Callers
        // therefore always get an existing directory unless mkdirs fails.
        File userDir = getUserDir("" + UserManager.get().getCurUid());
        File file = new File(userDir, docId + File.separator + type);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A .nomedia marker is created only in image and thumb folders. If creating it fails, the
        // error is printed and the folder is still returned.
        if ("image".equals(type) || "thumb"
            .equals(type)) {
            //设置.nomedia隐藏文件，避免照片上传至相册
            File nomedia = new File(file, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public static String getEditorResDirPath(String fid, String type) {
        File dir = getDocResourcesDir(fid, type);
        return dir.getAbsolutePath();
    }

    public static String getExportFileName(String name, String postfix) {
        if (StringUtils.isEmpty(name)) {
            // A null or empty name falls back to the default title. The postfix is joined with a
            // dot, so ("report", "pdf") gives "report.pdf".
            name = "无标题";
        }
        return name + "." + postfix;
    }

    public static File getExternalPublicDir(String type) {
        // Returns null from Android Q on, so callers must handle a missing public folder there.
        // Below Q, it creates and returns a nested folder under the given type in external
        // storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        File sdFile = new File(Environment.getExternalStorageDirectory(), type);
        File bearSoundFile = new File(sdFile, b_2.a());
        if (!bearSoundFile.exists()) {
            bearSoundFile.mkdirs();
        }
        return bearSoundFile;
    }

    /**
     * Returns a two-item array: the thumbnail path first, then the original image path, both for
     * the same file name. Building these paths creates both folders as a side effect.
     */
    public static String[] getImageSource(String imgObjectId, String fid) {
        String imgName = EditorHelper.getFileNameByObjectId(imgObjectId);
        String thumbPath = getThumbnailDirPath(fid);
        String oriPath = getOriImageDirPath(fid);
        return new String[]{thumbPath + File.separator + imgName,
            oriPath + File.separator + imgName};
    }

    /**
     * 获取原图目录
     */
    public static String getOriImageDirPath(String docId) {
        return getEditorResDirPath(docId, "image");
    }

    public static String getOriImagePath(String fid, String objectId) {
        String imgName = EditorHelper.getFileNameByObjectId(objectId);
        String oriPath = getOriImageDirPath(fid);
        return oriPath + File.separator + imgName;
    }

    public static String getPublicToastFilePath(String type, String name) {
        // Only builds a string; unlike getExternalPublicDir, it creates no folder and does not
        // check the Android version.
        return "/sdcard/" + type + "/" + b_2.a() + "/" + name;
    }

    public static String getRelativeDirPath(String type) {
        return type + File.separator + b_2.a();
    }

    /**
     * Appends (1), (2), ... before the extension until no file of that name exists in path, e.g.
     * "a.txt" becomes "a(1).txt" then "a(2).txt". A name without a dot gets the counter at the
     * end. Slashes become dashes before the check as well, so the returned name is the one found
     * free.
     */
    public static String getRepeatFileName(String name, File path) {
        name = name.replace("/", "-").trim();
        if (path.exists()) {
            int index = name.lastIndexOf(".");
            if (index < 0) {
                index = name.length();
            }
            // The split is at the last dot, so "a.b.txt" becomes "a.b(1).txt", and ".nomedia"
            // becomes "(1).nomedia". When path does not exist, no counter is added and only the
            // slash replacement applies.
            String nameSuffix = name.substring(0, index);
            String postSuffix = name.substring(index);
            int i = 0;
            File file = new File(path, name);
            while (file.exists()) {
                name = nameSuffix + "(" + (++i) + ")" + postSuffix;
                file = new File(path, name);
            }
        }
        return name.replace("/", "-").trim();
    }

    /**
     * 获取缩略图目录
     */
    public static String getThumbnailDirPath(String docId) {
        return getEditorResDirPath(docId, "thumb");
    }

    /**
     * The folder is named by the uid string and is created on first use.
     */
    public static File getUserDir(String uid) {
        File file = new File(getAppExternalFilePath(), uid);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
