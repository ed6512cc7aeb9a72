/*
 * Derives names from MIME type strings. getMimeSubtype returns the text after the first slash for
 * a few type prefixes. buildAttachmentPath appends that subtype to FileManager's image directory,
 * for image types only. extractMimeCore cuts the text from the first slash up to the last dot.
 */
package app.util;

import android.text.TextUtils;

import app.session.FileManager;

import java.io.File;

public class AttachmentNames {

    public static String getMimeSubtype(String mimeType) {
        if (TextUtils.isEmpty(mimeType))
            return "";

        if (mimeType.startsWith("image") || mimeType.startsWith("shorthand") || mimeType.startsWith("attachment")) {
            // For "image/png" the slash is at 5, so index 6 yields "png". With no slash, index is
            // 0 and the whole string, such as "audio", is returned. "image/" gives null.
            int index = mimeType.indexOf("/") + 1;
            if (index > mimeType.length() - 1)
                return null;
            return mimeType.substring(index);
        } else if (mimeType.startsWith("trans")) {
            int index = mimeType.indexOf("/") + 1;
            if (index > mimeType.length() - 1)
                return null;
            return mimeType.substring(index);
        } else if (mimeType.startsWith("audio")) {
            int index = mimeType.indexOf("/") + 1;
            if (index > mimeType.length() - 1)
                return null;
            return mimeType.substring(index);
        }
        return null;
    }

    public static String buildAttachmentPath(String docId, String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.startsWith("image")) {
                return FileManager.getImageDirPath(docId) + File.separator + getMimeSubtype(mimeType);
            }
        }
        return null;
    }

    public static String extractMimeCore(String mimeType) {
        if (TextUtils.isEmpty(mimeType))
            return "";
        // For "image/photo.png" the span runs from the slash to the dot and returns "/photo", with
        // the slash included.
        int mimeCoreIndex = mimeType.indexOf("/");
        int dotIndex = mimeType.lastIndexOf(".");
        dotIndex = dotIndex == -1 ? mimeType.length() - 1 : dotIndex;
        return mimeType.substring(mimeCoreIndex, dotIndex);
    }
}
