/*
 * Adds transfer progress to a BaseRepoCallback. changeProgress stores the done flag and then
 * forwards all three values to the subclass's onProgress. The done flag and uploadTotal can also
 * be set directly; nothing in this class reads uploadTotal.
 */
package com.iflytek.sparkdoc.core.network;

import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;

public abstract class ProgressRepoListener<BaseDto> extends BaseRepoCallback<BaseDto> {
    private long uploadTotal;
    private boolean mIsDone = false;

    public void changeProgress(long current, long total, boolean isDone) {
        mIsDone = isDone;
        onProgress(current, total, isDone);
    }

    public long getUploadTotal() {
        return uploadTotal;
    }

    public boolean isDone() {
        return mIsDone;
    }

    public abstract void onProgress(long current, long total, boolean done);

    public void setIsDone(boolean isDone) {
        mIsDone = isDone;
    }

    public void setUploadTotal(long uploadTotal) {
        this.uploadTotal = uploadTotal;
    }
}
