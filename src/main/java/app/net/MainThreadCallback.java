/*
 * Posts each upload callback event through mainExecutor to an abstract hook. Subclasses implement
 * onStart, onCancel, onSuccess, onError and onProgressChanged instead of the raw events.
 */
package app.net;

import app.exception.ApiException;

public abstract class MainThreadCallback<BaseDto> extends UploadCallback<BaseDto> {

    @Override
    public void start() {
        mainExecutor.execute(this::onStart);
    }

    /**
     * Returns true at once, before onError has run, and the value onError returns is discarded.
     */
    @Override
    public boolean handleError(final ApiException exception) {
        mainExecutor.execute(() -> notifyError(exception));
        return true;
    }

    /**
     * super.cancel runs on the calling thread first; onCancel is posted after it.
     */
    @Override
    public void cancel() {
        super.cancel();
        mainExecutor.execute(this::onCancel);
    }

    @Override
    public void success(final BaseDto data) {
        mainExecutor.execute(() -> notifySuccess(data));
    }


    @Override
    public void onProgressUpdate(long current, long total, boolean done) {
        mainExecutor.execute(() -> notifyProgress(current, total, done));
    }

    public abstract void onStart();

    public abstract void onCancel();

    public abstract void onSuccess(BaseDto data);

    public abstract boolean onError(ApiException exception);

    public abstract void onProgressChanged(long current, long total, boolean done);

    private void notifyError(ApiException exception) {
        onError(exception);
    }

    private void notifySuccess(BaseDto data) {
        onSuccess(data);
    }

    private void notifyProgress(long current, long total, boolean done) {
        onProgressChanged(current, total, done);
    }
}
