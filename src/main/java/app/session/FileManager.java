/*
 * Lays out the app's files under its external files directory: a cached base directory, then one
 * folder per account (the uid, or "0" when no login is needed), then folders per document or key
 * holding typed subfolders such as image, thumb, trans, audio and attachment. Almost every path
 * getter creates the missing directories as a side effect, so callers can write to the returned
 * path at once. Every per-account path is resolved through getBaseDir and the uid from
 * UserManager. Deleting a document's resources first registers each audio and attachment object as
 * a FileRecord and then removes the folder. Separate helpers copy files into the public gallery or
 * build camera paths.
 */
package app.session;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.iflytek.sparkdoc.core.constants.pojo.ExtendInfo;

import app.util.AttachmentNames;
import app.util.CommonUtils;
import app.util.FileUtils2;
import app.util.HttpRequestUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.db.DbTableRegistry;
import app.records.FileRecord;

import java.io.File;
import java.util.Arrays;

import app.log.Logger2;

/**
 * Static helpers only; the one shared state is the cached base directory.
 */
public class FileManager {

    /**
     * Cached by getBaseDir and re-resolved there whenever it is null or has been deleted.
     */
    public static File baseDir; // 应用文件存放目录


    /**
     * Returns a name not yet taken in dir by inserting a counter before the last dot. For example,
     * "a/b.txt" becomes "a-b.txt", then "a-b(1).txt", "a-b(2).txt" and so on while those exist. A
     * name without a dot gets the counter at its end, as in "notes(1)". If dir does not exist, no
     * probing happens and only the cleaned name comes back.
     */
    public static String uniqueFileName(String fullName, File dir) {
        fullName = fullName.replace("/", "-").trim();
        if (dir.exists()) {
            // The last dot is used, so "x.tar.gz" becomes "x.tar(1).gz".
            int mid = fullName.lastIndexOf(".");
            if (mid < 0) {
                mid = fullName.length();
            }
            String title = fullName.substring(0, mid);
            String suffix = fullName.substring(mid);
            int index = 0;
            while (true) {
                File file = new File(dir, fullName);
                if (file.exists()) {
                    index++;
                    fullName = title + "(" + index + ")" + suffix;
                } else {
                    break;
                }
            }
        }
        // Slashes are replaced and whitespace trimmed before the existence check as well, so the
        // returned name is the one found free.
        return fullName.replace("/", "-")
                .trim();
    }

    /**
     * 获取缩略图目录，按用户uid隔离
     */
    public static String getThumbPath(String userId) {
        return getSubDirPath(userId, "thumb");
    }

    /**
     * Returns baseDir/dirName and creates it if it is missing.
     */
    public static File getBaseSubDir(String dirName) {
        File dir = new File(getBaseDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Account folder: "0" when login is not required, otherwise the current uid from UserManager,
     * which may itself be 0 for a guest.
     */
    public static File getUserDir(boolean needLogin) {
        String userId = "0";
        if (needLogin) {
            userId = UserManager.getInstance().getUid() + "";
        }
        return getBaseSubDir(userId);
    }

    public static void logDebug(Object... args) {
        Logger2.verbose("FileManager", Arrays.toString(args));
    }


    /**
     * 保存文件至相册目录
     *
     * @param path       源文件
     * @param targetPath 保存到相册的目标路径
     */
    public static void saveToGallery(Context context, String path, String targetPath) {
        if (StringUtils.isEmpty(targetPath) || StringUtils.isEmpty(path)) {
            return;
        }
        // An existing target is never overwritten; the user is only told it is already there.
        if (new File(targetPath).exists()) {
            ToastUtils.postCenter("相册中已存在");
        } else {
            if (CommonUtils.copyFile(path, targetPath)) {
                ToastUtils.postCenter("成功保存至相册");
                try {
                    // If the scanner call throws, the legacy scan broadcast is tried instead. A
                    // failure of that fallback is ignored, since the copy itself already
                    // succeeded.
                    MediaScannerConnection.scanFile(context, new String[]{targetPath}, null, null);//立即刷新相册
                } catch (Exception e1) {
                    try {
                        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + targetPath)));//利用广播通知相册刷新
                    } catch (Exception e2) {

                    }
                }
            } else {
                ToastUtils.postCenter("保存失败");
            }
        }
    }

    /**
     * Builds a path in DCIM/Camera on external storage and creates that folder. A current-millis
     * prefix keeps names apart, as in "<millis>_photo.jpg", and an empty name gives
     * "<millis>.PNG". Returns null after a toast when storage is not mounted.
     */
    public static String createCameraPath(String name) {
        if (CommonUtils.isExternalStorageMounted()) {
            String cameraDir = Environment.getExternalStorageDirectory().toString()
                    + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera";

            File file = new File(cameraDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            if (StringUtils.isNotEmpty(name)) {
                return cameraDir + File.separator + System.currentTimeMillis() + "_" + name;
            } else {
                return cameraDir + File.separator + System.currentTimeMillis() + ".PNG";
            }
        } else {
            ToastUtils.postCenter("请插入sd卡");
        }
        return null;
    }

    public static String createCameraPathWithName(String name, String suffix) {
        if (CommonUtils.isExternalStorageMounted()) {
            String cameraDir = Environment.getExternalStorageDirectory().toString()
                    + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera";

            File file = new File(cameraDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!StringUtils.isEmpty(suffix)) {
                // Takes the part of suffix after its last slash; with no slash, lastIndexOf gives
                // -1 and the whole suffix is used. It is followed by a dot and the formatted name.
                String newName = suffix.substring(suffix.lastIndexOf("/") + 1) + "." + CommonUtils.formatText(name);
                return cameraDir + File.separator + newName;
            } else {
                // An empty suffix gives the camera directory itself, not a file path.
                return cameraDir;
            }
        } else {
            ToastUtils.postCenter("请插入sd卡");
        }
        return null;
    }

    /**
     * Walks dbFileDir/dirName, where each child folder is one object. It registers an ExtendInfo
     * JSON for each folder, with objectId as dirName/folder plus the extension of the first file
     * inside. For example, folder "abc" holding "x.mp3" under "audio" gives "audio/abc.mp3"; an
     * empty folder gives "audio/abc". The same ExtendInfo instance is refilled and serialized on
     * every pass.
     */
    public static void saveFileRecords(long uid, String fid, File dbFileDir, String dirName) {
        File rootFile = new File(dbFileDir, dirName);
        if (rootFile.exists() && rootFile.isDirectory()) {
            String[] objectIdList = rootFile.list();
            ExtendInfo extendInfo = new ExtendInfo();
            if (null != objectIdList && objectIdList.length > 0) {
                for (int i = 0; i < objectIdList.length; i++) {
                    File file = new File(rootFile, objectIdList[i]);
                    String[] files = file.list();
                    String filePath = "";
                    // File.list order is not defined, so with several files the extension comes
                    // from whichever is listed first.
                    if (null != files && files.length != 0)
                        filePath = files[0];
                    int index = filePath.lastIndexOf(".");
                    String suffix = "";
                    if (index != -1)
                        suffix = filePath.substring(index);
                    String objectId = objectIdList[i];
                    extendInfo.fid = fid;
                    extendInfo.objectId = dirName + "/" + objectId + suffix;
                    extendInfo.uid = uid;
                    DbTableRegistry.register(FileRecord.class, "str=?", HttpRequestUtils.toJson(extendInfo));
                }
            }
        }
    }

    /**
     * Removes baseDir/<uid>/<fid> for the current user. Records must be saved before the recursive
     * delete, because saveFileRecords reads the very folders being deleted.
     */
    public static void deleteResource(String fid) {
        long uid = UserManager.getInstance().getUid();
        String userId = String.valueOf(uid);

        File dbUserFile = new File(getBaseSubDir(userId), fid);
        if (dbUserFile.exists() && dbUserFile.isDirectory()) {
            saveFileRecords(uid, fid, dbUserFile, "audio");
            saveFileRecords(uid, fid, dbUserFile, "attachment");
            boolean success = FileUtils2.deleteFile(dbUserFile);
            logDebug("[delete res]     " + fid + " | " + success + " | " + dbUserFile.getAbsolutePath());
        }
    }


    public static ContentResolver getContentResolver() {
        return CommonUtils.getApplication().getContentResolver();
    }

    public static String getExternalCacheDirPath() {
        return CommonUtils.getApplication().getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Resolves the app's external files root and creates it if absent. Every other path in this
     * class hangs off it.
     */
    public static File getBaseDir() {
        if (baseDir == null || !baseDir.exists()) {
            baseDir = CommonUtils.getApplication().getExternalFilesDir("");
            Logger2.info("FileManager", "externalCacheDir:" + baseDir.getAbsolutePath());
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
        }
        return baseDir;
    }

    public static File getPicturesDir() {
        return CommonUtils.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * The database file sits directly in the base directory, outside any account folder.
     */
    public static File getDbFile() {
        return new File(getBaseDir(), "iflydocs_db.realm");
    }

    public static File getSubDir(String userId, String dir) {
        return ensureSubDir(userId, dir, true);
    }

    /**
     * Gives baseDir/<account>/<userId>/<dir>, creating each level. The image and thumb folders
     * also get an empty .nomedia marker so media scanners skip them. A failure to create the
     * marker is only printed.
     */
    public static File ensureSubDir(String userId, String dir, boolean needLogin) {
        File dirFile = new File(getUserFolder(userId, needLogin), dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if ("image".equals(dir) || "thumb".equals(dir)) {
            File nomedia = new File(dirFile, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return dirFile;
    }

    /**
     * Gives baseDir/<logged-in uid>/dirName.
     */
    public static File getUserSubDir(String dirName) {
        return getUserFolder(dirName, true);
    }

    /**
     * The userId argument is a folder under the account folder from getUserDir, not the account
     * folder itself.
     */
    public static File getUserFolder(String userId, boolean needLogin) {
        File file = getUserDir(needLogin);
        File dirFile = new File(file, userId);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dirFile;
    }

    public static String getSubDirPath(String userId, String dir) {
        return getSubDir(userId, dir).getAbsolutePath();
    }

    /**
     * An empty name falls back to the default title, so ("", "png") gives "无标题.png".
     */
    public static String buildFileName(String name, String imgsuffix) {
        return (StringUtils.isEmpty(name) ? "无标题" : name) + "." + imgsuffix;
    }


    /**
     * Gets a public directory.
     * <p>
     * On Android Q and later, this method returns null.
     */
    public static File getLegacyPublicDir(String dirName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        // Below Android Q: <external root>/dirName/<app version>, created if missing.
        File rootDirectory = new File(Environment.getExternalStorageDirectory(), dirName);
        File file = new File(rootDirectory, CommonUtils.getAppVersion());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * App 内部文件存储目录
     */
    public static File getInternalFileDir(String name) {
        // The named child is only built as a path; it is not created.
        if (StringUtils.isNotEmpty(name)) {
            return new File(CommonUtils.getApplication().getFilesDir(), name);
        }
        return CommonUtils.getApplication().getFilesDir();
    }

    /**
     * 返回缩略图路径与文件路径
     */
    public static String[] getFilePaths(String mime, String objuid) {
        // Thumbnail and full image share one file name and differ only by their thumb and image
        // folders, both created by the getters.
        String filename = AttachmentNames.getMimeSubtype(mime);
        String thumb = FileManager.getThumbPath(objuid) + File.separator + filename;
        String file = FileManager.getImageDirPath(objuid) + File.separator + filename;
        return new String[]{thumb, file};
    }

    public static File getLogDir() {
        File dir = new File(getBaseDir(), "log");
        if (!dir.exists()) {
            // mkdir without parents is enough because getBaseDir has already ensured the base
            // directory exists.
            dir.mkdir();
        }
        return dir;
    }

    public static String getMediaAudioPath() {
        // Only builds the path; the media-audio folder is not created here.
        File file = new File(getExternalCacheDirPath(), "media-audio");
        return file.getAbsolutePath();
    }

    /**
     * 获取 trans 目录下的文件路径
     */
    public static String getTransPath(String key, String uid) {
        // Gives baseDir/<uid>/key/trans/<extractMimeCore(second arg)>/<getMimeSubtype(second
        // arg)>, creating the directory part.
        File transDir = getSubDir(key, "trans");
        String dirName = AttachmentNames.extractMimeCore(uid);
        File dir = new File(transDir.getAbsoluteFile() + File.separator + dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator + AttachmentNames.getMimeSubtype(uid);
    }

    /**
     * 获取图片目录，按用户uid隔离
     */
    public static String getImageDirPath(String userId) {
        return getSubDirPath(userId, "image");
    }

    /**
     * 获取图片存储路径
     *
     * @return 图片路径
     */
    public static String getImagePath(String uid, String uuid) {
        String filename = AttachmentNames.getMimeSubtype(uuid);
        final String imagePath = FileManager.getImageDirPath(uid);
        return imagePath + File.separator + filename;
    }


    public static String getSdcardPath(String filepath, String path) {
        // A fixed "/sdcard/" root plus the app version; nothing is checked or created.
        return "/sdcard/" + filepath + "/" + CommonUtils.getAppVersion() + "/" + path;
    }

    public static String getPathWithAppName(String path) {
        return path + File.separator + CommonUtils.getAppVersion();
    }

    public static String getAttachmentPath(String fid, String objectId, String fileName) {
        return getAudioOrAttachmentPath(fid, objectId, fileName, "attachment");
    }

    /**
     * The local file of a document's audio or attachment: the document's type folder, then a
     * folder named after the object id's uuid part, then the file name. Other types give null.
     */
    public static String getAudioOrAttachmentPath(String fid, String objectId, String fileName, String type) {
        if (!"attachment".equals(type) && !"audio".equals(type)) {
            return null;
        }
        // The full directory is baseDir/<logged-in uid>/<fid>/<type>/<uuid part>. It is created so
        // the returned file path can be written at once, and it matches the folders deleteResource
        // walks.
        File dir = new File(getSubDir(fid, type).getAbsolutePath() + File.separator + AttachmentNames.extractMimeCore(objectId));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator + fileName;
    }
}
