/*
 * Handles upload progress on the main looper and routes it to the UploadCallback by message type.
 * what 1 carries a ProgressbarInfo for updateProgress, and what 2 carries a ProgressbarInfo2 for
 * the percentage onProgress. Other codes and a null callback are ignored.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.sparkdoc.core.constants.pojo.ProgressbarInfo;
import com.iflytek.sparkdoc.core.constants.pojo.ProgressbarInfo2;

public class ProgressHandler extends Handler {

    public UploadCallback callback;

    public ProgressHandler(UploadCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ProgressbarInfo info = (ProgressbarInfo) msg.obj;
                if (null != callback) {
                    callback.updateProgress(info.getCurrent(), info.getTotal(), info.isDone());
                }
                break;
            case 2:
                ProgressbarInfo2 info2 = (ProgressbarInfo2) msg.obj;
                if (null != callback) {
                    callback.onProgress(info2.getCurrent(), info2.isDone());
                }
                break;
        }
    }
}
