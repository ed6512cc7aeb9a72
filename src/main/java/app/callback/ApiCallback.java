package app.callback;

import android.os.Handler;
import android.os.Looper;

import app.exception.ApiException;
import app.log.Logger2;
import app.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * Callback of one network request: start, result, error, end.
 *
 * <p>The callers name each step in several ways (setDisposable/onSubscribe, onStart/onRequest/start,
 * onSuccess/onNext/success/handleResult, onFailure/onError/onFail/handleError,
 * onFinally/onFinish/onComplete). Whichever name a request calls, the overrides under the other
 * names of that step run too, each once. An error that no override takes (returns true for) and
 * that shouldInterceptError lets through is shown to the user.
 */
public abstract class ApiCallback<T> {

    /** Runs a task on the main thread. */
    public final Executor mainExecutor = command -> new Handler(Looper.getMainLooper()).post(command);

    public Disposable disposable;

    /**
     * Each flag is set while one step dispatches. A call back into that step under another name
     * returns at once, so each override runs once.
     */
    private boolean inSubscribe;
    private boolean inStart;
    private boolean inSuccess;
    private boolean inError;
    private boolean inEnd;

    /** A callback that does nothing of its own. */
    public static <T> ApiCallback<T> get() {
        return Empty.create();
    }

    public static <T> ApiCallback<T> empty() {
        return Empty.create();
    }

    public void setDisposable(Disposable disposable) {
        dispatchSubscribe(0, disposable);
    }

    public void onSubscribe(Disposable disposable) {
        dispatchSubscribe(1, disposable);
    }

    private void dispatchSubscribe(int from, Disposable d) {
        // Stored even on a reentrant call, so cancel() always sees the latest disposable.
        disposable = d;
        if (inSubscribe) {
            return;
        }
        inSubscribe = true;
        try {
            // from marks the name that was called; every other name of the step is called.
            if (from != 0) setDisposable(d);
            if (from != 1) onSubscribe(d);
        } finally {
            inSubscribe = false;
        }
    }

    /** Stops the request. */
    public void cancel() {
        // A second cancel, or one after the request ended, does nothing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    // ---- start

    public void onStart() {
        dispatchStart(0);
    }

    public void onRequest() {
        dispatchStart(1);
    }

    public void start() {
        dispatchStart(2);
    }

    private void dispatchStart(int from) {
        if (inStart) {
            return;
        }
        inStart = true;
        try {
            if (from != 0) onStart();
            if (from != 1) onRequest();
            if (from != 2) start();
        } finally {
            inStart = false;
        }
    }

    // ---- result

    public void onSuccess(T data) {
        dispatchSuccess(0, data);
    }

    public void onNext(T data) {
        dispatchSuccess(1, data);
    }

    public void success(T data) {
        dispatchSuccess(2, data);
    }

    public void handleResult(T data) {
        dispatchSuccess(3, data);
    }

    private void dispatchSuccess(int from, T data) {
        if (inSuccess) {
            return;
        }
        inSuccess = true;
        try {
            if (from != 0) onSuccess(data);
            if (from != 1) onNext(data);
            if (from != 2) success(data);
            if (from != 3) handleResult(data);
        } finally {
            inSuccess = false;
        }
    }

    // ---- error: true means the error was taken care of

    /** True keeps the error from every handler and from the user. */
    public boolean shouldInterceptError(ApiException e) {
        return false;
    }

    public boolean onFailure(ApiException e) {
        return dispatchError(0, e);
    }

    public boolean onError(ApiException e) {
        return dispatchError(1, e);
    }

    public boolean onFail(ApiException e) {
        return dispatchError(2, e);
    }

    public boolean handleError(ApiException e) {
        return dispatchError(3, e);
    }

    private boolean dispatchError(int from, ApiException e) {
        if (inError) {
            // A reentrant call reports false, so the || chain below moves on to the next name when
            // a name is not overridden.
            return false;
        }
        inError = true;
        try {
            // An intercepted error reaches no handler and no toast, and counts as handled.
            if (shouldInterceptError(e)) {
                return true;
            }
            // The order is handleError, onFailure, onError, onFail. The first that returns true
            // stops the rest.
            boolean handled = (from != 3 && handleError(e))
                    || (from != 0 && onFailure(e))
                    || (from != 1 && onError(e))
                    || (from != 2 && onFail(e));
            if (!handled) {
                // Only an error that nobody handled is shown to the user.
                showErrorMessage(e.getMessage());
            }
            return handled;
        } finally {
            inError = false;
        }
    }

    // ---- end, after a result or an error

    public void onFinally() {
        dispatchEnd(0);
    }

    public void onFinish() {
        dispatchEnd(1);
    }

    public void onComplete() {
        dispatchEnd(2);
    }

    private void dispatchEnd(int from) {
        if (inEnd) {
            return;
        }
        inEnd = true;
        try {
            if (from != 0) onFinally();
            if (from != 1) onFinish();
            if (from != 2) onComplete();
        } finally {
            inEnd = false;
        }
    }

    // ---- helpers

    public void showErrorMessage(String message) {
        ToastUtils.show(message);
    }

    /** Reads a response body in the server's {code, message, data} form. */
    public Object parseResponse(String response) {
        // The data is left as raw JSON for the caller to map to its own type.
        return new Gson().fromJson(response, new TypeToken<BaseDto<JsonElement>>() { }.getType());
    }

    public void logDebug(Object... args) {
        Logger2.debug("ApiCallback【" + getClass().getSimpleName() + "】", Arrays.toString(args));
    }

    /** The callback used where a caller passes none. */
    public static class Empty<T> extends ApiCallback<T> {
        /**
         * A new instance each time, since each callback holds its own disposable and flags.
         */
        public static <T> Empty<T> create() {
            return new Empty<>();
        }
    }
}
