package app.viewmodel2;

import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import app.exception.ApiException;
import app.net.UploadCallback;

/**
 * 文件下载回调
 */
public final class FileDownloadCallback extends UploadCallback<Object> {

    private final MutableLiveData<Boolean> liveData;
    /** 目标文件 */
    private final File targetFile;
    /** 是否请求成功 */
    private boolean success;

    /**
     * @param liveData   下载监听
     * @param targetFile 目标文件
     */
    public FileDownloadCallback(MutableLiveData<Boolean> liveData, File targetFile) {
        this.liveData = liveData;
        this.targetFile = targetFile;

    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (!success) {
            //未成功，返回false
            liveData.postValue(false);
        }
    }

    @Override
    public boolean onError(ApiException e) {
        Intrinsics.checkNotNullParameter(e, "e");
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

    @Override
    public void handleResult(Object data) {
        // Only a BaseDto reporting success counts; any other payload type leaves success false,
        // and onFinish then posts false.
        if (data instanceof BaseDto && ((BaseDto<?>) data).isSuccess()) {
            success = true;
        }
    }

    @Override
    public void onProgressUpdate(long progress, long total, boolean done) {
        // Completion is reported from progress, not from handleResult, so true can be posted while
        // success is still false; onFinish may then post false as well.
        if (done) {
            liveData.postValue(true);
        }
    }

}
