/*
 * Chooses an icon for an attachment by its file extension and opens files or URIs in another app
 * with ACTION_VIEW. openFile turns a File into a FileProvider URI through FileUtils and then
 * follows the same path as openUri.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.iflytek.sparkdoc.R;

import java.io.File;
import java.util.List;

public class AttachmentUtils {
    public static void setAttachmentIcon(ImageView imageView, String ext) {
        // The extension must include its leading dot and is compared ignoring case. So ".PDF" gets
        // the PDF icon, while "pdf" or an unknown extension gets the generic icon, as does a null
        // or empty one.
        if (!TextUtils.isEmpty(ext)){
            if (".pdf".equalsIgnoreCase(ext)) {
                imageView.setImageResource(R.drawable.ic_attachment_pdf);
            } else if (".zip".equalsIgnoreCase(ext) || ".rar".equalsIgnoreCase(ext)) {
                imageView.setImageResource(R.drawable.ic_attachment_zip);
            } else if (".mp3".equalsIgnoreCase(ext) || ".wma".equalsIgnoreCase(ext)) {
                imageView.setImageResource(R.drawable.ic_attachment_audio);
            } else if (".mp4".equalsIgnoreCase(ext) || ".avi".equalsIgnoreCase(ext)  || ".mov".equalsIgnoreCase(ext) ) {
                imageView.setImageResource(R.drawable.ic_attachment_video);
            } else if (".txt".equalsIgnoreCase(ext) || ".doc".equalsIgnoreCase(ext) || ".docx".equalsIgnoreCase(ext)) {
                imageView.setImageResource(R.drawable.ic_attachment_doc);
            } else {
                imageView.setImageResource(R.drawable.ic_attachment);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_attachment);
        }
    }

    public static boolean openUri(Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        /* 设置intent的Action属性 */
        intent.setAction(Intent.ACTION_VIEW);
        try {
            /* 设置intent的data和Type属性 */
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PackageManager packageManager = activity.getPackageManager();
            // Read and write access to the URI is granted explicitly to every package that can
            // handle the intent, in addition to the grant flags the intent itself carries.
            List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : infos) {
                activity.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openFile(Activity activity, File file, String mimeType) {
        Uri uri = FileUtils.getFileUri(activity, file);
        return openUri(activity, uri, mimeType);
    }
}
