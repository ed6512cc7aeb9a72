/*
 * Delivers upload progress to a ProgressRepoListener on the main thread. An UPDATE message carries
 * a ProgressModel whose current, total and done values are passed to changeProgress. Other message
 * codes are ignored, and nothing happens when the listener is null.
 */
package com.iflytek.sparkdoc.core.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.sparkdoc.core.constants.model.ProgressModel;

class InnerMainHandler extends Handler {
    public static final int UPDATE = 1;
    private ProgressRepoListener mListener;

    public InnerMainHandler(ProgressRepoListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE:
                ProgressModel model = (ProgressModel) msg.obj;
                if (null != mListener) {
                    mListener.changeProgress(model.getCurrent(), model.getTotal(), model.isDone());
                }
                break;
        }
    }
}
