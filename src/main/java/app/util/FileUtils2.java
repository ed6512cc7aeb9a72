/*
 * File-system helpers: several methods delegate directly to blankj's FileUtils, while stream
 * writing, directory creation and recursive deletion are done here with java.io.
 * splitNameAndExtension calls isValidFileName, which needs both hasValidExtension's shape check
 * and hasKnownExtension's lookup in knownExtensions. So a suffix counts as an extension only if it
 * is well-formed and listed. The class also sniffs AAC headers, picks upload chunk sizes, fills
 * sync fields on JSON packets and opens a file picker from a Fragment.
 */
package app.util;

import android.app.ActivityOptions;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import com.blankj.utilcode.util.FileUtils;

import app.log.Logger2;

public class FileUtils2 {
    /**
     * Returns false when the stream is null or the target cannot be created as a regular file.
     * When append is true existing content is kept; otherwise it is overwritten.
     */
    public static boolean writeStreamToFile(File file, InputStream inputStream, boolean append) {
        if (null == inputStream || !createFileIfAbsent(file)) {
            Log.e("FileIOUtils", "create file <" + file + "> failed.");
            return false;
        }
        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file, append), 512 * 1024)) {
            byte data[] = new byte[512 * 1024];
            int count;
            // Copies through a 512 KiB array until read returns -1. Try-with-resources closes the
            // output stream, and the finally block closes the input stream, where a close failure
            // also yields false.
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean writeStreamToPath(String path, InputStream inputStream) {
        File file = FileUtils2.toFile(path);
        return writeStreamToFile(file, inputStream, false);
    }

    /**
     * Adds only the non-null values, so callers can pass null to leave a field out. fid is written
     * under the key "id".
     */
    public static void addSyncProperties(JsonObject packet, Long uid, String fid, Integer state) {
        if (packet == null)
            return;
        if (uid != null) {
            packet.addProperty("uid", uid);
        }
        if (fid != null) {
            packet.addProperty("id", fid);
        }
        if (state != null) {
            packet.addProperty("syncState", state);
        }
    }

    public static boolean copyFile(File src, File dest) {
        return FileUtils.copy(src, dest);
    }

    public static boolean copyPath(String srcPath, String dstPath) {
        return FileUtils.copy(srcPath, dstPath);
    }

    public static boolean ensureDirectory(File file) {
        // An existing path counts only if it is a directory; otherwise mkdirs creates it along
        // with any missing parents.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * Succeeds for an existing regular file without touching it and fails for an existing
     * directory. Otherwise it creates any missing parent directories before creating the file.
     */
    public static boolean createFileIfAbsent(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return FileUtils.delete(file);
    }

    public static boolean deleteFileByPath(String filePath) {
        return FileUtils.delete(filePath);
    }

    /**
     * Deletes depth-first and returns true for a path that does not exist. A file that cannot be
     * deleted stops the walk with false. A subdirectory left non-empty makes its parent's final
     * delete fail, which also returns false.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        if (!file.delete())
                            return false;
                    }
                }
            }
            // 删除目录本身
            if (!dir.delete())
                return false;
        }
        return true;
    }

    public static void deleteFileIfExists(File file) {
        // Missing files are skipped silently. For existing ones the path is logged, and the delete
        // result is not reported.
        if (file == null || !file.exists())
            return;
        FileUtils2.logMessage("delete file ", file.getAbsolutePath());
        file.delete();
    }

    public static void deletePathIfExists(String path) {
        FileUtils2.deleteFileIfExists(new File(path));
    }

    /**
     * Returns "" unless the last path segment passes isValidFileName, and keeps the original case,
     * so "report.PDF" gives "PDF".
     */
    public static String getExtension(String path) {
        Pair<String, String> result = splitNameAndExtension(path);
        return result.second;
    }

    public static File toFile(String filePath) {
        return FileUtils.getFileByPath(filePath);
    }

    public static String getDocumentTitle(String type, String title) {
        // Fallback titles are chosen only when title is empty. A null or unrecognized type yields
        // an empty string.
        if (TextUtils.isEmpty(title)) {
            switch (type == null ? "" : type) {
                case "sheet":
                    return "表格文档";
                case "shorthand":
                    return "速记文档";
                case "note":
                    return "未命名文档";
            }
            return "";
        }
        return title;
    }

    public static long getFileSize(File file) {
        return FileUtils.getLength(file);
    }

    public static Pair<String, String> splitNameAndExtension(String path) {
        if (path == null || path.isEmpty()) {
            return new Pair<>("", "");
        }
        // With no separator, lastIndexOf gives -1, so the whole path is taken as the file name.
        int lastSlashIndex = path.lastIndexOf(File.separator);
        String title = path.substring(lastSlashIndex + 1);
        if (isValidFileName(title)) {
            // 尝试获取扩展名
            int lastDotIndex = title.lastIndexOf('.');
            // lastDotIndex > 0 keeps names that start with a dot intact: ".pdf" passes
            // isValidFileName yet returns (".pdf", ""). "a/notes.xyz" returns ("notes.xyz", "")
            // because xyz is not listed.
            if (lastDotIndex > 0 && lastDotIndex < title.length() - 1) {
                // 找到有效的扩展名
                String ext = title.substring(lastDotIndex + 1);
                String name = title.substring(0, lastDotIndex); // 这里包括从斜杠之后到点之前的部分作为文件名
                return new Pair<>(name, ext);
            }
        }
        // 没有扩展名或不合法的扩展名，返回空扩展名和完整的文件名
        return new Pair<>(title, "");
    }

    public static boolean isDocumentFile(File file) {
        return FileUtils.isFile(file);
    }

    public static boolean isPathValid(String path) {
        return FileUtils.isFileExists(path);
    }

    /**
     * Built at class load by SetUtils.toImmutableSet, which throws on any duplicate, so each entry
     * must appear once. Entries must be lowercase, because hasKnownExtension lowercases before the
     * lookup.
     */
    public static final Set<String> knownExtensions = SetUtils.toImmutableSet(new String[]{
            // 文档文件
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "csv", "xml", "md",
            // 图像文件
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", "ico",
            // 音视频文件
            "mp3", "wav", "ogg", "mp4", "avi", "mov", "wmv", "flv", "mkv", "mpg", "mpeg", "aac", "wma", "m4a",
            // 压缩文件
            "zip", "rar", "7z", "tar", "gz",
            // 可执行文件
            "exe", "apk", "dmg", "jar",
            // 代码文件
            "js", "html", "css", "php", "py", "java"
    });

    public static boolean hasKnownExtension(String title) {
        int lastDotIndex = title.lastIndexOf('.');
        if (lastDotIndex < 0) {
            return false; // 没有扩展名
        }
        // 获取点之后的子字符串作为扩展名
        String extension = title.substring(lastDotIndex + 1).toLowerCase();
        return knownExtensions.contains(extension);
    }

    /**
     * Requires a non-empty suffix after the last dot: a letter followed by up to nine letters or
     * digits, so 1 to 10 characters in all.
     */
    public static boolean hasValidExtension(String title) {
        int lastDotIndex = title.lastIndexOf('.');
        if (lastDotIndex < 0 || lastDotIndex == title.length() - 1) {
            return false; // 没有扩展名
        }

        String extension = title.substring(lastDotIndex + 1);

        // 检查扩展名的合法性
        return extension.matches("^[a-zA-Z][a-zA-Z0-9]{0,9}$");
    }

    public static boolean isValidFileName(String title) {
        if (!hasValidExtension(title)) {
            return false;
        }
        // 检查是否有已知的扩展名
        return hasKnownExtension(title);
    }

    /**
     * 生成uuid
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 分块大小
     *
     * @param fileSize（文件大小）
     */
    public static int chunkSize(long fileSize) {
        // Files under 209715200 bytes (200 MiB) use 20 MiB chunks; anything larger uses 30 MiB.
        return fileSize < (100 * 2) * (1024 * 1024) ? (20 * 1024 * 1024) : (30 * 1024 * 1024);
    }

    /**
     * 是否为aac文件
     */
    public static boolean isAacFile(String filePath) {
        if (!isPathValid(filePath)) {
            return false;
        }

        // 检查文件后缀是否为 .aac
        if (!filePath.toLowerCase().endsWith(".aac")) {
            return false;
        }
        // 读取文件头部进行进一步验证
        try (FileInputStream fis = new FileInputStream(filePath)) {
            byte[] signature = new byte[8];
            int bytesRead = fis.read(signature);

            // A single read that returns fewer than 8 bytes is treated as too short, so the file
            // is rejected.
            if (bytesRead != 8) {
                return false; // 文件太短，至少需要读取8个字节
            }
            String type = new String(new byte[]{signature[0], signature[1], signature[2], signature[3]});

            // ADIF 文件头部标识符: "ADIF"
            if ("ADIF".equals(type)) {
                return true;
            }

            // ADTS 文件头部同步字: 前12位为 0xFFF，layer 为 0
            if ((signature[0] & 0xFF) == 0xFF && (signature[1] & 0xF6) == 0xF0) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    public static void logMessage(Object... msg) {
        Logger2.log("FileUtils", Arrays.toString(msg));
    }

    public static void startFilePicker(Fragment fragment, int requestCode, String[] fileExt) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (fileExt != null && fileExt.length > 0) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            StringBuilder allExtBuilder = new StringBuilder();
            for (String extension : fileExt) {
                if (mimeTypeMap.hasExtension(extension)) {
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    allExtBuilder.append(mimeType).append(";");
                }
            }
            intent.setType("audio/*");
            String[] extras = allExtBuilder.toString().split(";");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, extras);
        } else {
            intent.setType("*/*");
        }
        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(fragment.requireContext(),
                R.anim.enter_from_right, R.anim.exit_from_left);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent,
                requestCode, activityOptions.toBundle());
    }

    public static boolean renameFile(String path, String newName) {
        return FileUtils.rename(path, newName);
    }
}
