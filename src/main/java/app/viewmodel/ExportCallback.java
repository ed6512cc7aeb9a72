/*
 * Handles the reply to a meeting export request: on success it builds a file name from the export
 * flags and title, then downloads the returned URL into the meeting's export folder. The download
 * result goes to a FileDownloadCallback, which reports back through this object's event and view
 * model. onSuccess sets exportDone, and onFinish checks it: if it is still false, the event gets
 * null and an error message is shown.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.exception.ApiException;

import app.repo.CsspFileRepo;

import app.util.CommonUtils;

import app.callback.ApiCallback;

import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.util.StringUtils;

import app.session.FileManager;

import java.io.File;

public class ExportCallback extends ApiCallback<BaseDto<String>> {
    public final MutableLiveData<String> event;
    public final MeetViewModel viewModel;
    public final String meetId;
    public final boolean exportTrans;
    public final String title;
    public final boolean exportSummary;
    public final boolean exportAudio;
    public final String fileSuffix;

    public boolean exportDone = false;

    public ExportCallback(MeetViewModel viewModel, String meetId, boolean exportTrans, String title, boolean exportSummary, boolean exportAudio, String fileSuffix, MutableLiveData<String> event) {
        this.viewModel = viewModel;
        this.meetId = meetId;
        this.exportTrans = exportTrans;
        this.title = title;
        this.exportSummary = exportSummary;
        this.exportAudio = exportAudio;
        this.fileSuffix = fileSuffix;
        this.event = event;
    }

    @Override
    public boolean onError(ApiException apiException) {
        // Errors get no handling here; exportDone stays false, so onFinish reports the failure.
        return true;
    }

    @Override
    public void onSuccess(BaseDto<String> baseDto) {
        logDebug(new Object[]{"exportTransFs", baseDto.toString()});
        viewModel.postMessage("正在下载");
        // This is set before the download starts, so a later download failure is reported by
        // FileDownloadCallback rather than by onFinish.
        exportDone = true;
        String fileName;
        File baseDir = FileManager.getSubDir(meetId, "export");
        String url = baseDto.getData();
        // The flags are checked in order: transcript, then summary, then audio. For example, with
        // exportTrans and exportSummary both true and title "A", the name is "A-转写结果.docx". A
        // blank title, or no flag set, gives the fixed default name, which has no extension.
        if(exportTrans) {
            if(StringUtils.isNotEmpty(title)) {
                fileName = title + "-转写结果.docx";
            } else {
                fileName = "录音转写";
            }
        } else if(exportSummary) {
            if(StringUtils.isNotEmpty(title)) {
                fileName = title + "-内容纪要.docx";
            } else {
                fileName = "录音转写";
            }
        } else if(exportAudio) {
            String suffix = StringUtils.isNotEmpty(fileSuffix) ? CommonUtils.formatText(fileSuffix) : ".docx";
            if(StringUtils.isNotEmpty(title)) {
                fileName = title + "-音频." + suffix;
            } else {
                fileName = "录音转写";
            }
        } else {
            fileName = "录音转写";
        }
        File file = new File(baseDir, fileName);
        logDebug(new Object[]{"exportTransFs filePath:", file.getAbsolutePath()});
        CsspFileRepo repo = viewModel.getRepository(CsspFileRepo.class);
        // FileDownloadCallback posts the absolute path on the event when the download is done, or
        // null on error.
        repo.downloadHttpFileTo(file, url, new FileDownloadCallback(this, file));
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // onFinish runs at completion; exportDone false means onSuccess never ran, so the caller
        // receives null.
        if(!exportDone) {
            event.postValue(null);
            viewModel.showContent();
            showErrorMessage("导出失败");
        }
    }
}
