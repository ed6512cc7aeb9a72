/*
 * Reports a PPT file download to a LiveData as the target File, or as null. A progress update with
 * done=true marks the download finished and schedules the file to be posted through
 * PptViewModel.runDelayed with zero delay. onFinish posts null only when no such update arrived.
 * Errors are absorbed by returning true, and handleResult ignores its payload because only
 * targetFile is reported.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import app.exception.ApiException;
import app.net.UploadCallback;

/**
 * PPT文件下载进度回调
 */
public final class PptFileDownloadCallback extends UploadCallback<Object> {

    private final MutableLiveData<File> liveData;
    /** 目标文件 */
    private final File targetFile;
    /** PptViewModel 实例 */
    private final PptViewModel viewModel;
    /** 是否下载成功 */
    private boolean downloaded;

    /**
     * @param liveData   下载监听
     * @param targetFile 目标文件
     * @param viewModel  PptViewModel 实例
     */
    public PptFileDownloadCallback(MutableLiveData<File> liveData, PptViewModel viewModel, File targetFile) {
        this.liveData = liveData;
        this.viewModel = viewModel;
        this.targetFile = targetFile;

    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (!downloaded) {
            //未保存，返回null
            liveData.setValue(null);
        }
    }

    @Override
    public boolean onError(ApiException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        return true;
    }

    @Override
    public void handleResult(Object data) {
    }

    /**
     * 就绪
     *
     * @param liveData 监听
     * @param file     下载文件
     */
    private static void postResult(MutableLiveData<File> liveData, File file) {
        liveData.setValue(file);
    }

    @Override
    public void onProgressUpdate(long progress, long total, boolean done) {
        if (done) {
            // Set before the post is scheduled, so an onFinish that runs before the delayed task
            // does not post null.
            downloaded = true;
            PptViewModel.runDelayed(viewModel, () -> postResult(liveData, targetFile), 0);
        }
    }


}
