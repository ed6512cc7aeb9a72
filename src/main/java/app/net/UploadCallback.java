package app.net;

import app.callback.ApiCallback;

/**
 * Base for upload listeners; done records the last flag passed to updateProgress.
 */
public abstract class UploadCallback<BaseDto> extends ApiCallback<BaseDto> {
    public boolean done;

    public void updateProgress(long current, long total, boolean done) {
        this.done = done;
        onProgressUpdate(current, total, done);
    }

    /**
     * Percentage variant used by ProgressRequestBody and the uploads; unless overridden it reaches
     * onProgressUpdate as progress of 100.
     */
    public void onProgress(int progress, boolean done) {
        updateProgress(progress, 100, done);
    }

    public abstract void onProgressUpdate(long current, long total, boolean done);

    public boolean isDone() {
        return done;
    }

}
