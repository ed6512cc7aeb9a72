/*
 * Groups file helpers: FileProvider URIs for sharing app files, MIME guessing from names, saving a
 * stream into the public Downloads area, and launching a share chooser. saveToDownloads and
 * copyStream work together. The save picks a destination by Android version, copyStream moves the
 * bytes and closes both streams, and a failed copy removes the partial destination.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.session.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class FileUtils {
    /**
     * Listed without a leading dot and in lower case, unlike the dotted extensions AttachmentUtils
     * compares.
     */
    public static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "m4a", "opus"};

    public static Uri getFileUri(Context context, File file) {
        // The authority must match a FileProvider declared in the manifest. The file must also lie
        // under one of that provider's configured paths, or FileProvider throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, "com.iflytek.sparkdoc.fileprovider", file);
    }

    public static String guessMimeType(String fileName) {
        // Uses the JDK file-name table, so an unknown extension gives null.
        return URLConnection.getFileNameMap().getContentTypeFor(fileName);
    }

    public static Uri saveToDownloads(String fileName, InputStream inputStream) {
        Uri downloadUri = null;
        // Before Android 10 the file is written straight into the public Downloads directory and
        // replaces any existing file of that name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File file = new File(FileManager.getLegacyPublicDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            try (OutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
                copyStream(inputStream, output);
            } catch (Exception e) {
                file.delete();
                return null;
            }
            // A URI is returned only if the write succeeded.
            downloadUri = Uri.fromFile(file);
        } else {
            ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.DownloadColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.DownloadColumns.RELATIVE_PATH, FileManager.getPathWithAppName(Environment.DIRECTORY_DOWNLOADS));
            // From Android 10 a MediaStore Downloads entry is created instead. If insert returns
            // null, null is returned without reading the stream.
            downloadUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            if (downloadUri != null) {
                try (OutputStream output = contentResolver.openOutputStream(downloadUri)) {
                    copyStream(inputStream, output);
                } catch (Exception e) {
                    contentResolver.delete(downloadUri, null, null);
                    downloadUri = null;
                }
            }
        }
        return downloadUri;
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
        // Both streams are closed here, including the caller's. A read or write error is rethrown
        // unchecked; an error on closing, once everything is written and flushed, is ignored.
        boolean copied = false;
        try (BufferedInputStream input = new BufferedInputStream(inputStream); BufferedOutputStream output = new BufferedOutputStream(outputStream)) {
            int len;
            byte buffer[] = new byte[1024];
            // Data moves in 1024-byte chunks, each flushed at once. read returns -1 at the end of
            // the stream, which ends the loop.
            while ((len = input.read(buffer)) >= 0) {
                output.write(buffer, 0, len);
                output.flush();
            }
            copied = true;
        } catch (Exception e) {
            // copied becomes true only after the loop. So only a failure while closing, after the
            // last flush, reaches this point with it set.
            if (!copied) {
                throw new RuntimeException(e);
            }
        }
    }

    public static boolean shareFile(Context context, File file, String mimeType) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType(mimeType);
        try {
            // The chooser is titled with the file name. If it fails to start, the error is printed
            // and the method returns false.
            context.startActivity(Intent.createChooser(intent, file.getName()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
