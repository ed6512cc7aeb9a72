package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;

import app.net.UploadCallback;

import app.exception.ApiException;

import java.io.File;

/**
 * Download callback for an export; the export event gets the file path on completion or null on
 * error.
 */
public class FileDownloadCallback extends UploadCallback {
    public final ExportCallback exportCallback;
    public final File file;

    public FileDownloadCallback(ExportCallback exportCallback, File file) {
        this.exportCallback = exportCallback;
        this.file = file;
    }

    @Override
    public boolean onError(ApiException apiException) {
        exportCallback.event.postValue(null);
        showError("下载失败");
        exportCallback.viewModel.showLoading();
        return true;
    }

    @Override
    public void onSuccess(Object obj) {
    }

    @Override
    public void onProgressUpdate(long currentBytes, long totalBytes, boolean speedBuffer) {
        // The path is delivered only when speedBuffer is true, and posted through the view model
        // so the LiveData is set on its thread.
        if(speedBuffer) {
            MutableLiveData<String> liveData = exportCallback.event;
            MeetViewModel meetViewModel = exportCallback.viewModel;
            FileDownloadCallback self = this;
            MeetViewModel.postDelayedFromCallback(meetViewModel, () -> {
                self.notifyDownloadFinished(liveData, self.file);
            }, 0L);
        }
    }

    private void notifyDownloadFinished(MutableLiveData<String> liveData, File file) {
        exportCallback.viewModel.showLoading();
        liveData.setValue(file.getAbsolutePath());
    }
}
