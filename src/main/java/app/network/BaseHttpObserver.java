/*
 * Adapts an RxJava Observer of BaseDto responses to an ApiCallback, so callers only implement the
 * callback. onSubscribe stores the Disposable and hands it to the callback before calling onStart.
 * onNext checks the response code for a disabled account and otherwise delivers success while the
 * subscription is live. onError maps the throwable to an ApiException. Both terminal paths end in
 * onFinally.
 */
package app.network;

import androidx.annotation.NonNull;

import app.callback.ApiCallback;
import app.exception.ApiException;
import app.exception.ExceptionMapper;
import app.log.Logger2;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import app.session.UserManager;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.ToastUtils;

import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.Arrays;

public class BaseHttpObserver<T> implements Observer<BaseDto<T>> {

    public Disposable disposable;
    public ApiCallback<BaseDto<T>> callback;
    public ApiCallback<BaseDto<T>> wrappedCallback;

    public BaseHttpObserver(ApiCallback<BaseDto<T>> callback) {
        this.callback = callback;
        // A null callback is replaced by an empty one, so every later call can go through
        // wrappedCallback without null checks, while callback keeps the raw value.
        wrappedCallback = callback == null ? ApiCallback.Empty.create() : callback;
    }

    public final String getLogTag(){
        return "BaseHttpObserver【" + this.getClass().getSimpleName() + "】";
    }

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
        setDisposable(disposable);
        wrappedCallback.setDisposable(disposable);
        wrappedCallback.onStart();
    }

    public final Disposable getDisposable() {
        return disposable;
    }

    @Override
    public void onNext(@NonNull BaseDto<T> baseDto) {
        handleResult(baseDto);
    }

    @Override
    public void onError(@NonNull Throwable t) {
        logDebug("onError",t.toString());
        // The error is skipped only when it is an InterruptedException arriving after the
        // subscription was disposed; onFinally still runs in either case.
        if(!(t instanceof InterruptedException) || !getDisposable().isDisposed()) {
            ApiException apiException = ExceptionMapper.toApiException(t);
            handleError(apiException);
        }
        wrappedCallback.onFinally();
    }

    @Override
    public void onComplete() {
        wrappedCallback.onFinally();
    }

    public final void handleResult(BaseDto<T> baseDto) {
        // A disabled-account code short-circuits the result: the user gets a toast, is logged out
        // and sent to main, and onSuccess is never called.
        if (handleTokenInvalid(baseDto.getCode())) {
            return;
        }
        // The success callback is suppressed once the subscription has been disposed, so results
        // do not reach a caller that has already cancelled.
        if(!getDisposable().isDisposed()) {
            wrappedCallback.onSuccess(baseDto);
        }
    }

    public final void handleError(ApiException exception) {
        wrappedCallback.onFailure(exception);
    }

    /**
     * 设置Disposable。
     *
     * @param disposable Disposable对象
     */
    public final void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public final boolean handleTokenInvalid(int errCode) {
        if (HttpRequestUtils.isAccountDisabled(errCode)) {
            ToastUtils.postCenter("登录信息失效");
            UserManager.getInstance().logoutAndGoMain(CommonUtils.getApplication());
            return true;
        }
        return false;
    }

    public final void logDebug(Object... msg) {
        Logger2.debug(getLogTag(), Arrays.toString(msg));
    }

}
