/*
 * Runs as an AsyncTask that walks a directory tree breadth-first from the root passed to execute
 * and sorts the files it finds into a document list and an audio list. FILTER_DIR limits which
 * directories are entered, while the two type filters decide which files are kept. Both lists are
 * sorted newest first and handed to the callback. The timing and count are shown as a toast if an
 * activity is set. destroy() stops the walk.
 */
package com.iflytek.sparkdoc.fileexplore;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSearcher extends AsyncTask<File, Long, List<FileItem>[]> {
  public static final String TAG = "FileSearcher";

  /**
   * Deepest accepted directory level below the root, exclusive.
   */
  private static final int DIR_LAYER_CLASS = 4;

  private static final int SIZE_OVERFLOW = 20;

  /**
   * 目标路径
   */
  private File mRootFile;

  private FileFilter mDocFileFilter;

  private FileFilter mAudioFileFilter;

  /**
   * Set by destroy(). The walk checks it once per queued entry.
   */
  private boolean mDestroyed = false;

  private FileResultCallback callback;

  /**
   * Optional. It is only used to show the progress toast.
   */
  public Activity activity;

  public interface FileResultCallback {
    void onPerExecute();

    void onPostExecute(List<FileItem>[] result);

    void onCancel();
  }

  /**
   *
   * @param callback 任务异步结束回调
   */
  public FileSearcher(FileResultCallback callback) {
    // Both default filters reject every file, so the setters must be called before execute or both
    // lists come back empty.
    mAudioFileFilter = mDocFileFilter = DEFAULT_FILE_FILTER;

    this.callback = callback;
  }

  /**
   * 文件类型过滤器
   *
   * @param mAudioFileFilter 音频文件
   */
  public void setAudioFileFilter(FileFilter mAudioFileFilter) {
    this.mAudioFileFilter = mAudioFileFilter;
  }

  /**
   * 文件类型过滤器
   *
   * @param mDocFileFilter 文档文件
   */
  public void setDocFileFilter(FileFilter mDocFileFilter) {
    this.mDocFileFilter = mDocFileFilter;
  }

  public static final FileFilter DEFAULT_FILE_FILTER = new FileFilter() {
    @Override
    public boolean accept(File pathname) {
      return false;
    }
  };

  /**
   * Newest first: a file modified at 200 sorts before one at 100, and equal times compare as 0.
   */
  public static Comparator COMPARATOR_DEFALUT = new Comparator<FileItem>() {

    @Override
    public int compare(FileItem a, FileItem b) {
      if (a.target.lastModified() == b.target.lastModified()) {
        return 0;
      } else {
        return (a.target.lastModified() > b.target.lastModified()) ? -1 : 1;
      }
    }

  };

  private FileFilter FILTER_DIR = new FileFilter() {
    @Override
    public boolean accept(File pathname) {
      // All files pass here; their type is decided later by the doc and audio filters.
      if(pathname.isFile()){
        return true;
      }
      if(pathname.isDirectory()){
        if (pathname.getName().startsWith(".")) {
          return false;
        } else {
          // Path relative to the root. For root /sdcard and dir /sdcard/a/b this gives "/a/b",
          // which splits into "", "a" and "b", so depth is 2. /sdcard/a/b/c/d gives depth 4 and is
          // rejected.
          String collectFileName = pathname.getAbsolutePath().replace(mRootFile.getAbsolutePath(), "");
          // 跳过Android目录
          if (collectFileName.equals(File.separator + "Android")) {
            return false;
          }
          // 优化，不支持选择过多层级的文件
          int deep = collectFileName.split(File.separator).length - 1;
          return deep < DIR_LAYER_CLASS && deep >= 0;
        }
      }
      return false;
    }
  };

  private List<FileItem>[] searchTarget(File file) {
    List<File> files = new ArrayList<>();
    List<FileItem> fileItemsDoc = new ArrayList<>();
    List<FileItem> fileItemsAudio = new ArrayList<>();

    File topFile = file;
    files.add(topFile);
    long start = System.currentTimeMillis();

    // The list works as a queue: remove(0) takes the oldest entry, so each level is visited before
    // deeper ones.
    while (files.size() > 0) {
      if(mDestroyed){
        // Once cancelled, AsyncTask does not call onPostExecute for this run.
        cancel(true);
        break;
      }
      File tempFile = files.remove(0);

      if (tempFile == null) {
        continue;
      }
      if (tempFile.isDirectory()) {
        File[] listFiles = null;
        try {
          listFiles = tempFile.listFiles(FILTER_DIR);
          if (listFiles != null) {
            files.addAll(Arrays.asList(listFiles));
          }
        } catch (Exception e) {
          // An unreadable directory is logged and skipped, and the walk continues.
          LogUtil.e(TAG, "topFile.listFiles error:" + tempFile.getAbsolutePath(), e);
        }
      } else {
        // The document filter is checked first, so a file both filters accept goes only into the
        // document list.
        if (mDocFileFilter.accept(tempFile)) {
          fileItemsDoc.add(new FileItem(tempFile));
        } else if (mAudioFileFilter.accept(tempFile)) {
          fileItemsAudio.add(new FileItem(tempFile));
        }
      }
    }

    long time = System.currentTimeMillis() - start;
    // Sends the elapsed milliseconds and the total found to onProgressUpdate.
    publishProgress(time, Long.valueOf(fileItemsDoc.size() + fileItemsAudio.size()));
    LogUtil.i(TAG, "end search,cost " + (System.currentTimeMillis() - start) + " ms|"
        + (fileItemsDoc.size() + fileItemsAudio.size()));
    Collections.sort(fileItemsDoc, COMPARATOR_DEFALUT);
    Collections.sort(fileItemsAudio, COMPARATOR_DEFALUT);
    // Index 0 holds documents and index 1 holds audio.
    return (List<FileItem>[]) new List[] {fileItemsDoc, fileItemsAudio};
  }


  public static File getRootFile(FileSearcher fileSearcher) {
    return fileSearcher.mRootFile;
  }

  public void destroy(){
    mDestroyed = true;
  }


  @Override
  public void onPreExecute() {
    super.onPreExecute();
    callback.onPerExecute();
  }

  @Override
  public List<FileItem>[] doInBackground(File... args) {
    // Only the first argument is used. It is stored so that FILTER_DIR can compute depths relative
    // to it.
    mRootFile = args[0];
    return searchTarget(mRootFile);
  }

  @Override
  public void onPostExecute(List<FileItem>[] result) {
    super.onPostExecute(result);
    callback.onPostExecute(result);
  }

  @Override
  public void onProgressUpdate(Long... values) {
    super.onProgressUpdate(values);
    if (activity != null) {
      // values[0] is the elapsed milliseconds and values[1] the number of files found.
      Toast.makeText(activity, values[0] + "ms|" + values[1], Toast.LENGTH_SHORT).show();
    }
  }
}
