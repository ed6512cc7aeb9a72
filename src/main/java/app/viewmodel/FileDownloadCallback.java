package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.net.UploadCallback;

import app.exception.ApiException;

import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * 文件下载回调
 * Download callback for an export; the export event gets the file path on completion or null on
 * error. Built with a LiveData instead, it is a plain download's callback: true once the file is
 * there, false otherwise.
 */
public class FileDownloadCallback extends UploadCallback {
    public final ExportCallback exportCallback;
    public final File file;

    private final MutableLiveData<Boolean> liveData;
    /** 目标文件 */
    private final File targetFile;
    /** 是否请求成功 */
    private boolean success;

    public FileDownloadCallback(ExportCallback exportCallback, File file) {
        this.exportCallback = exportCallback;
        this.file = file;
        this.liveData = null;
        this.targetFile = file;
    }

    /**
     * @param liveData   下载监听
     * @param targetFile 目标文件
     */
    public FileDownloadCallback(MutableLiveData<Boolean> liveData, File targetFile) {
        this.exportCallback = null;
        this.file = targetFile;
        this.liveData = liveData;
        this.targetFile = targetFile;

    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (liveData != null && !success) {
            //未成功，返回false
            liveData.postValue(false);
        }
    }

    @Override
    public boolean onError(ApiException apiException) {
        if (exportCallback == null) {
            Intrinsics.checkNotNullParameter(apiException, "e");
            // Removes any partial file left by a failed download, so callers never find a truncated
            // file at the target path.
            try {
                if (targetFile.exists()) {
                    targetFile.delete();
                }
            } catch (Exception ex) {
                // 忽略异常
            }
            return true;
        }
        exportCallback.event.postValue(null);
        showErrorMessage("下载失败");
        exportCallback.viewModel.showContent();
        return true;
    }

    @Override
    public void onSuccess(Object data) {
    }

    @Override
    public void handleResult(Object data) {
        // Only a BaseDto reporting success counts; any other payload type leaves success false,
        // and onFinish then posts false.
        if (data instanceof BaseDto && ((BaseDto<?>) data).isSuccess()) {
            success = true;
        }
    }

    @Override
    public void onProgressUpdate(long currentBytes, long totalBytes, boolean done) {
        if (exportCallback == null) {
            // Completion is reported from progress, not from handleResult, so true can be posted
            // while success is still false; onFinish may then post false as well.
            if (done) {
                liveData.postValue(true);
            }
            return;
        }
        // The path is delivered only when done is true, and posted through the view model
        // so the LiveData is set on its thread.
        if(done) {
            MutableLiveData<String> liveData = exportCallback.event;
            MeetViewModel meetViewModel = exportCallback.viewModel;
            FileDownloadCallback self = this;
            MeetViewModel.postDelayedFromCallback(meetViewModel, () -> {
                self.notifyDownloadFinished(liveData, self.file);
            }, 0L);
        }
    }

    private void notifyDownloadFinished(MutableLiveData<String> liveData, File file) {
        exportCallback.viewModel.showContent();
        liveData.setValue(file.getAbsolutePath());
    }
}
