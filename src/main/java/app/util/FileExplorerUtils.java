/*
 * Classifies files for the file browser. Static tables map extensions to drawable icons,
 * FileFilters select documents and audio by size and extension, a comparator orders files by name,
 * and openFilePicker launches the system content picker. The filters and getFileIcon read
 * extension strings in different shapes: documentExtensions and audioExtensions hold dotted,
 * comma-terminated entries, while iconByExtension keys are bare extensions.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;


import com.iflytek.sparkdoc.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import kotlin.text.StringsKt;

import app.log.Logger2;

public class FileExplorerUtils {

    public static FileNameComparator fileComparator = new FileNameComparator();
    /**
     * Each entry is a dot, the extension and a trailing comma, so searching for "." + ext + ","
     * matches whole extensions only. For example, ".doc," is not found inside ".docx,".
     */
    public static String documentExtensions = ".xls,.xlsx,.ppt,.pptx,.pot,.pps,.potx,.ppsx,.htm,.html,.txt,.doc,.docx,.docm,.rtf,.pdf,.xps,.zip,.7z,.rar,";
    public static String audioExtensions = ".amr,.snd,.mid,.midi,.kar,.xmf,.mxmf,.mpga,.mpega,.mp2,.mp3,.m4a,.m3u,.sid,.aif,.aiff,.aifc,.gsm,.m3u,.wma," +
            ".wax,.rm,.ram,.ra,.pls,.sd2,.wav,.qcp,.ogg,.opus,";

    /**
     * Splits on commas and maps each piece to icon. A repeated extension, such as m3u here, just
     * overwrites its entry with the same value.
     */
    public static void registerExtensions(String extensions, int icon) {
        for (String ext : extensions.split(",")) {
            iconByExtension.put(ext, icon);
        }
    }

    /**
     * Static initializers run in source order, so this map must be declared before the static
     * block that fills it. Otherwise registerExtensions would meet a null map.
     */
    public static final HashMap<String, Integer> iconByExtension = new HashMap<>();

    static {
        // 文件类型和图标映射关系
        registerExtensions("doc,dot,docx,dotx", R.drawable.ic_doc_word);
        registerExtensions("zip,rar,taz,iso,gzip", R.drawable.ic_doc_zip);
        registerExtensions("pdf", R.drawable.ic_doc_pdf);
        registerExtensions("xls,xlsx,xlt,xltx", R.drawable.ic_doc_excel);
        registerExtensions("ppt,pptx,pot,pps,potx,ppsx", R.drawable.ic_doc_ppt);
        registerExtensions("amr,snd,mid,midi,kar,xmf,mxmf,mpga,mpega,mp2,mp3,m4a,m3u,sid,aif,aiff,aifc,gsm,m3u," +
                "wma,wax,rm,ram,ra,pls,sd2,wav,qcp,ogg,opus", R.drawable.ic_doc_audio);
        registerExtensions("bmp,gif,cur,ico,ief,jpeg,jpg,jpe,pcx,png,svg,svgz,tiff,tif,djvu,djv,wbmp,ras,cdr," +
                "pat,cdt,cpt,ico,art,jng,bmp,psd,pnm,pbm,pgm,ppm,rgb,xbm,xpm,xwd", R.drawable.ic_doc_image);
        registerExtensions("ics,icz,csv,css,htm,html,323,uls,mml,txt,asc,text,diff,po,rtx,rtf,ts,phps,tsv,xml," +
                "bib,boo,hpp,hxx,hh,cpp,cxx,h,htc,csh,c,d,hs,java,lhs,moc,p,pas,gcd,etx,tcl,tex,ltx,sty,cls,vcs," +
                "vcf", R.drawable.ic_doc_text);
        registerExtensions("3gpp,3gp,3g2,dl,dif,dv,fli,m4v,mpeg,mpg,mpe,mp4,qt,mov,mxu,webm,lsf,lsx,mng,asf,asx," +
                "wm,wmv,wmx,wvx,avi,movie,flv,f4v,rmvb,mkv,vob", R.drawable.ic_doc_video);
    }

    public static void logDebug(Object... msg) {
        Logger2.log("FileExplorerUtils", Arrays.toString(msg));
    }

    /**
     * Accepts non-empty files up to 1073741824 bytes (1 GiB) whose derived extension is in
     * documentExtensions. It still rejects txt files under 512000 bytes (500 KiB).
     */
    public static final FileFilter documentFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // 非空文件且不超过1G
            if (pathname.length() == 0 || pathname.length() > 1024 * 1024 * 1024)
                return false;
            String fileExt = CommonUtils.formatText(pathname.getPath()).toLowerCase().trim();
            if (fileExt == "")
                return false;
            if ("txt".equals(fileExt) && pathname.length() < 1024 * 500)
                return false;
            return documentExtensions.indexOf("." + fileExt + ",") >= 0;
        }
    };

    /**
     * Accepts only files larger than 512000 bytes and no larger than 1 GiB whose derived extension
     * appears in audioExtensions.
     */
    public static final FileFilter audioFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // 大于500K且不超过1G
            if (pathname.length() > 1024 * 500 && pathname.length() <= 1024 * 1024 * 1024) {
                String fileExt = CommonUtils.formatText(pathname.getPath()).toLowerCase().trim();
                return audioExtensions.indexOf("." + fileExt + ",") >= 0;
            }
            return false;
        }
    };

    /**
     * Accepts files longer than one byte whose lowercased, trimmed extension text exactly matches
     * an entry of FileUtils.AUDIO_EXTENSIONS.
     */
    public static final FileFilter openableFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String fileExt = CommonUtils.formatText(pathname.getPath()).toLowerCase().trim();
            return fileExt != "" && pathname.length() > 1 &&
                    Arrays.asList(FileUtils.AUDIO_EXTENSIONS).contains(fileExt);
        }
    };

    /**
     * The lookup is exact and case-sensitive against bare keys such as "pdf". Blank input or an
     * unregistered extension falls back to the generic icon.
     */
    public static int getFileIcon(String fileExt) {
        if (StringUtils.isBlank(fileExt)) {
            return R.drawable.ic_doc_other;
        }
        Integer icon = iconByExtension.get(fileExt);
        if (icon == null) {
            icon = R.drawable.ic_doc_other;
        }
        return icon;
    }

    public static class FileNameComparator implements Comparator<File> {

        @Override
        public int compare(File obj1, File obj2) {
            // A null first argument sorts first, even when both are null. Otherwise names are
            // compared case-insensitively; removing an empty suffix leaves each full name,
            // extension included, unchanged.
            if (obj1 == null || obj2 == null) {
                return (obj1 == null) ? -1 : 1;
            } else {
                return StringsKt.removeSuffix(obj1.getName(), "")
                        .compareToIgnoreCase(StringsKt.removeSuffix(obj2.getName(), ""));
            }
        }
    }

    /**
     * @param choiceMode : 0只选择音频类型，其他值选择任意类型
     */
    public static void openFilePicker(Activity activity, int choiceMode, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (choiceMode == 0) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extra = "";
            for (String extension : FileUtils.AUDIO_EXTENSIONS) {
                if (mimeTypeMap.hasExtension(extension)) {
                    extra += mimeTypeMap.getMimeTypeFromExtension(extension) + ";";
                }
            }
            FileExplorerUtils.logDebug("EXTRA_MIME_TYPES:" + extra);
            intent.setType("audio/*");
            String[] extras = extra.split(";");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, extras);
        } else {
            intent.setType("*/*");
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picker starts only if some activity can handle the intent; otherwise the call does
        // nothing. Any result reaches the activity under requestCode.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
