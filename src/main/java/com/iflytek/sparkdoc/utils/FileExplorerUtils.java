/*
 * Holds the constants, filters and helpers used to pick files to attach or to import as audio.
 * Three FileFilters accept files by size limits and by lowercase extension. FILE_ICON_MAP is
 * filled once in the static block and maps an extension to a drawable. openSystemFileSelector
 * launches the system picker, and sortList orders a listing with the shared FileComparator.
 */
package com.iflytek.sparkdoc.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

public class FileExplorerUtils {
    public static final String TAG = "FileExplorerUtils";
    public static final String ACTION_INSERT = "insert";
    public static final String KEY_BROWSER_FILES = "browser_files";

    public static final String KEY_SELECT_ACTION = "select_action";
    public static final int REQUEST_CODE_SELECT_FILE = 90;

    public static final int TYPE_IR = 0;
    public static final int TYPE_ATTACHMENT = 1;
    public static final int MAX_SELECT_COUNT = 10;
    /**
     * 1024 * 1024 * 1024 bytes, so 1 GiB is the largest single file either attachment filter
     * accepts.
     */
    public static final long MAX_ATTACH_SIZE = 1024 * 1024 * 1024L;
    /**
     * 50 MiB. The L suffix makes the product a long.
     */
    public static final long MAX_MULT_SEL_ATTACH_SIZE = 50 * 1024 * 1024L;
    /**
     * 500 * 1024 = 512000 bytes.
     */
    public static final long MIN_AUDIO_SIZE = 500 * 1024L;
    public static final long MIN_TXT_SIZE = 500 * 1024L;
    /**
     * A single shared, stateless instance, used by sortList.
     */
    public static FileComparator comparator = new FileComparator();

    /**
     * Every entry ends with a comma, including the last one, because the filters search for "." +
     * ext + ",". The trailing comma stops a prefix from matching.
     */
    public static String SUFFIX_ATTACHMENTS = ".xls,.xlsx,.ppt,.pptx,.pot,.pps,.potx,.ppsx,.htm,.html,.txt,.doc,.docx,.docm,.rtf,.pdf,.xps,.zip,.7z,.rar,";
    public static String SUFFIX_AUDIOS = ".amr,.snd,.mid,.midi,.kar,.xmf,.mxmf,.mpga,.mpega,.mp2,.mp3,.m4a,.m3u,.sid,.aif,.aiff,.aifc,.gsm,.m3u,.wma,.wax,.rm,.ram,.ra,.pls,.sd2,.wav,.qcp,.ogg,.opus,";
    public static final String TAG_PATH = "_path";
    public static final String TAG_PATHS = "_paths";
    public static final String TAG_TOTAL_SIZE = "_totalSize";
    public static final String TAG_FILTERS = "_filters";

    public static final FileFilter ATTACHMENT_DOC_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.length() == 0) return false;
            if (pathname.length() > MAX_ATTACH_SIZE) return false;
            String suffix = Utils.getExtension(pathname.getPath()).toLowerCase().trim();
            if (suffix == "") return false;
            // Text files under 512000 bytes are rejected, while other document types only need to
            // be non-empty.
            if ("txt".equals(suffix) && pathname.length() < MIN_TXT_SIZE) return false;
            // Example: for report.pdf, ".pdf," is found and the file is accepted. For x.pp, ".pp,"
            // is not in the list (".ppt," does not contain it), so the file is rejected.
            int index = SUFFIX_ATTACHMENTS.indexOf("." + suffix + ",");
            return index >= 0;
        }
    };

    public static final FileFilter ATTACHMENT_AUDIO_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Uses <= so a file of exactly 512000 bytes is still rejected, unlike the < test for
            // text files.
            if (pathname.length() <= MIN_AUDIO_SIZE) return false;
            if (pathname.length() > MAX_ATTACH_SIZE) return false;
            String suffix = Utils.getExtension(pathname.getPath()).toLowerCase().trim();
            int index = SUFFIX_AUDIOS.indexOf("." + suffix + ",");
            return index >= 0;
        }
    };

    public final static FileFilter IR_AUDIO_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String suffix = Utils.getExtension(pathname.getPath()).toLowerCase().trim();
            if (suffix == "") return false;
            // Files of zero or one byte are rejected. There is no upper size limit here.
            if (pathname.length() <= 1) return false;
            // The lowercase extension must equal an entry of IrUtils.suffixMatchs exactly.
            return Arrays.asList(IrUtils.suffixMatchs).contains(suffix);
        }
    };

    public static final HashMap<String, Integer> FILE_ICON_MAP = new HashMap<>();

    /**
     * Splits on commas without trimming, so the lists must not contain spaces. When an extension
     * appears more than once, the later put replaces the earlier icon.
     */
    public static void addToMap(String exts, int res) {
        for (String s : exts.split(",")) {
            FILE_ICON_MAP.put(s, res);
        }
    }

    static {
        addToMap("doc,dot,docx,dotx", R.drawable.ic_doc_word);
        addToMap("zip,rar,taz,iso,gzip", R.drawable.ic_doc_zip);
        addToMap("pdf", R.drawable.ic_doc_pdf);
        addToMap("xls,xlsx,xlt,xltx", R.drawable.ic_doc_excel);
        addToMap("ppt,pptx,pot,pps,potx,ppsx", R.drawable.ic_doc_ppt);
        addToMap("amr,snd,mid,midi,kar,xmf,mxmf,mpga,mpega,mp2,mp3,m4a,m3u,sid,aif,aiff,aifc,gsm,m3u,wma,wax,rm,ram,ra,pls,sd2,wav,qcp,ogg,opus", R.drawable.ic_doc_audio);
        addToMap("bmp,gif,cur,ico,ief,jpeg,jpg,jpe,pcx,png,svg,svgz,tiff,tif,djvu,djv,wbmp,ras,cdr,pat,cdt,cpt,ico,art,jng,bmp,psd,pnm,pbm,pgm,ppm,rgb,xbm,xpm,xwd", R.drawable.ic_doc_image);
        addToMap("ics,icz,csv,css,htm,html,323,uls,mml,txt,asc,text,diff,po,rtx,rtf,ts,phps,tsv,xml,bib,boo,hpp,hxx,hh,cpp,cxx,h,htc,csh,c,d,hs,java,lhs,moc,p,pas,gcd,etx,tcl,tex,ltx,sty,cls,vcs,vcf", R.drawable.ic_doc_text);
        addToMap("3gpp,3gp,3g2,dl,dif,dv,fli,m4v,mpeg,mpg,mpe,mp4,qt,mov,mxu,webm,lsf,lsx,mng,asf,asx,wm,wmv,wmx,wvx,avi,movie,flv,f4v,rmvb,mkv,vob", R.drawable.ic_doc_video);
    }

    /**
     * The lookup is exact and case-sensitive, and all keys are lowercase, so "PDF" falls through
     * to ic_doc_other. So do null, empty and unknown extensions.
     */
    public static int getFileIcon(String ext) {
        Integer iconResId = null;
        if (!StringUtils.isEmpty(ext)) {
            iconResId = FILE_ICON_MAP.get(ext);
        }
        return null == iconResId ? R.drawable.ic_doc_other : iconResId;
    }

    public static void openSystemFileSelector(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // TYPE_IR limits the picker to audio and builds the EXTRA_MIME_TYPES array from the
        // extensions that MimeTypeMap knows. Unknown ones are skipped. Any other type allows every
        // file type.
        if (type == TYPE_IR) {
            String mimeTypes = "";
            MimeTypeMap mimeType = MimeTypeMap.getSingleton();
            for (String s : IrUtils.suffixMatchs) {
                if (mimeType.hasExtension(s)) {
                    mimeTypes += mimeType.getMimeTypeFromExtension(s) + ";";
                }
            }
            LogUtil.d(TAG, "EXTRA_MIME_TYPES:" + mimeTypes);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.split(";"));
        } else {
            intent.setType("*/*");
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // When no activity can handle the intent, nothing starts and no result comes back for
        // requestCode.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns a new list with plain files first and directories after them, each group sorted by
     * name ignoring case. Example: [b/, A.txt, a/, c.doc] becomes [A.txt, c.doc, a/, b/]. The
     * input list is not changed.
     */
    public static List<File> sortList(List<File> list) {
        List<File> listFile = new ArrayList<>();
        List<File> listFolder = new ArrayList<>();
        for (File file : list) {
            if (file.isDirectory()) {
                listFolder.add(file);
            } else {
                listFile.add(file);
            }
        }
        Collections.sort(listFile, comparator);
        Collections.sort(listFolder, comparator);
        List<File> listSorted = new ArrayList<>();
        listSorted.addAll(listFile);
        listSorted.addAll(listFolder);
        return listSorted;
    }

    /**
     * Compares file names ignoring case. A null file sorts before a non-null one.
     */
    public static class FileComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            if (f1 == null || f2 == null) {
                return f1 == null ? -1 : 1;
            } else {
                return StringsKt.removeSuffix(f1.getName(), "").compareToIgnoreCase(
                        StringsKt.removeSuffix(f2.getName(), ""));
            }
        }
    }
}
