/*
 * Walks a directory tree breadth-first on a background thread and splits the files it finds into
 * two lists, each sorted newest first. doInBackground records the root in searchRoot before
 * searching, because directoryFilter needs it to measure each directory's depth. directoryFilter
 * decides which children join the queue, and primaryFilter and secondaryFilter then sort each file
 * into a list; both reject everything until their setters are called. Callers set the filters, the
 * callback and optionally the activity before execute. The callback gets onSearchStart before the
 * work and onSearchResult with both lists after it.
 */
package app.file.search;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.log.Logger2;

public class FileSearchTask extends AsyncTask<File, Long, List<FileItem>[]> {
    public SearchCallback callback;
    public File searchRoot;
    public Activity activity;

    public FileSearchTask(SearchCallback callback) {
        this.callback = callback;

    }

    /**
     * Only sets a flag; search checks it once per queued entry, so a directory listing already
     * under way finishes first.
     */
    public void requestCancel() {
        cancelled = true;
    }

    @Override
    public List<FileItem>[] doInBackground(File... files) {
        searchRoot = files[0];
        return search(files[0]);

    }

    @Override
    public void onPostExecute(List<FileItem>[] result) {
        super.onPostExecute(result);
        callback.onSearchResult(result);
    }

    @Override
    public void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        if (activity != null) {
            // Shows elapsed milliseconds and the number of matched files, e.g. "120ms|35", and
            // only when an activity has been set.
            Toast.makeText(activity, values[0] + "ms|" + values[1], Toast.LENGTH_SHORT).show();
        }
    }

    public static final FileFilter REJECT_ALL = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return false;
        }
    };

    /**
     * 排除dir中不需要搜索中的目录
     */
    public FileFilter directoryFilter = new FileFilter() {
        @Override
        public boolean accept(File dir) {//原则是文件全部返回
            if (dir.isFile()) {
                return true;
            }
            if (dir.isDirectory()) {
                if (dir.getName().startsWith(".")) {//隐藏文件夹
                    return false;
                }
                // Strips the root prefix to leave a path relative to the root, with its leading
                // separator.
                String path = dir.getAbsolutePath().replace(searchRoot.getAbsolutePath(), "");//只要限定的目录+递归可以去掉一些系统目录
                if (path.startsWith("Android/")) {
                    return false;
                }
                // Depth below the root: for root/a/b/c the relative path /a/b/c splits into four
                // parts, giving 3, which passes; one level deeper gives 4 and is rejected, so at
                // most three directory levels under the root are listed.
                int count = path.split(File.separator).length - 1;
                int maxDepth = 4;
                if (count >= maxDepth || count < 0) {
                    return false;
                }

                return true;
            }
            return false;
        }
    };
    public boolean cancelled = false;
    public FileFilter primaryFilter;
    /**
     * The chained assignment sets both filters to REJECT_ALL, so if neither is set every file is
     * dropped.
     */
    public FileFilter secondaryFilter = primaryFilter = REJECT_ALL;

    public final List<FileItem>[] search(File file) {


        List<File> pendingDirectories = new ArrayList<File>();
        List<FileItem> primaryDocuments = new ArrayList<FileItem>();
        List<FileItem> secondaryDocuments = new ArrayList<FileItem>();
        File topFile;
        pendingDirectories.add(file);

        long time = System.currentTimeMillis();
        while (pendingDirectories.size() > 0) {
            if (cancelled) {
                // Marks the AsyncTask as cancelled, so onCancelled runs instead of onPostExecute
                // and the callback never receives the lists built so far.
                cancel(true);
                break;
            }
            // Taking entries from the front makes the walk breadth-first, so shallower entries are
            // tested before deeper ones.
            topFile = pendingDirectories.remove(0);
            if (topFile == null) {//过滤讨厌的空指针
                continue;
            }
            if (topFile.isDirectory()) {
                File[] filesInTopDirectory = null;
                try {
                    // The root itself never passes through directoryFilter; only its descendants
                    // are filtered.
                    filesInTopDirectory = topFile.listFiles(directoryFilter);
                    if (filesInTopDirectory != null) {
                        pendingDirectories.addAll(Arrays.asList(filesInTopDirectory));
                    }
                } catch (Exception e) {
                    Logger2.error("FileSearcher", "topFile.listFiles error:" + topFile.getAbsolutePath(), e);
                }
            } else if (primaryFilter.accept(topFile)) {
                // A file accepted by both filters goes only to the primary list, because the
                // secondary check is skipped once the primary one matches.
                primaryDocuments.add(new FileItem(topFile));
            } else if (secondaryFilter.accept(topFile)) {
                secondaryDocuments.add(new FileItem(topFile));
            }
        }
        // Sends the elapsed time and the total match count to onProgressUpdate on the main thread.
        publishProgress(System.currentTimeMillis() - time, Long.valueOf(primaryDocuments.size() + secondaryDocuments.size()));

        Logger2.info("FileSearcher", "end search,cost " + (System.currentTimeMillis() - time) + " ms|" + (primaryDocuments.size() + secondaryDocuments.size()));
        //排序
        Collections.sort(primaryDocuments, BY_MODIFIED_TIME);
        Collections.sort(secondaryDocuments, BY_MODIFIED_TIME);
        // Index 0 holds the primary matches and index 1 the secondary matches.
        return new List[]{
                primaryDocuments, secondaryDocuments
        };
    }

    public void setSecondaryFilter(FileFilter fileFilter) {
        secondaryFilter = fileFilter;
    }

    public void setPrimaryFilter(FileFilter fileFilter) {
        this.primaryFilter = fileFilter;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        callback.onSearchStart();

    }

    public static Comparator BY_MODIFIED_TIME = new Comparator<FileItem>() {
        // Newer lastModified values sort first; equal times compare as 0, and because
        // Collections.sort is stable, such files keep the order in which they were found.
        public int compare(FileItem lhs, FileItem rhs) {
            return lhs.file.lastModified() == rhs.file.lastModified() ? 0
                    : (lhs.file.lastModified() > rhs.file.lastModified() ? -1 : 1);
        }
    };

    public static interface SearchCallback {

        void onSearchResult(List<FileItem>[] files);

        void onSearchStart();
    }
}
