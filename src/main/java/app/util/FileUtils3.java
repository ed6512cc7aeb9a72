package app.util;

import android.content.Context;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Files picked through a Uri, and parameter lists of the web pages.
 */
public class FileUtils3 {

    /** The file a picked Uri stands for; a content Uri is copied to the cache first. Null if unreadable. */
    public static File uriToFile(Uri uri) {
        // A null Uri gives null without calling UriUtils.
        return uri == null ? null : UriUtils.uri2File(uri);
    }

    public static File getFileFromUri(Uri uri) {
        return uriToFile(uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        File file = uriToFile(uri);
        // Null when the Uri gives no file.
        return file == null ? null : file.getAbsolutePath();
    }

    public static Uri toUri(File file) {
        return Uri.fromFile(file);
    }

    /**
     * "a=1,b=2" with separator "," gives {a=1, b=2}; a part without "=" maps to "", a repeated
     * name keeps its last value.
     */
    public static Map<String, String> parseParams(String text, String separator) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        // Quoted, so a separator like "|" or "." is taken literally. Only the first "=" splits:
        // "a=b=c" gives a → "b=c"; " a = 1 , ," gives {a=1}.
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            String pair = part.trim();
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq).trim(), eq < 0 ? "" : pair.substring(eq + 1).trim());
        }
        return params;
    }
}
