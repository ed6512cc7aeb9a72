package app.network;

import app.exception.ApiException;
import app.exception.ExceptionMapper;
import app.log.Logger2;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

/**
 * Observer that maps every error to an ApiException and makes onFinally run once on either
 * terminal path.
 */
public abstract class BaseDefaultObserver<T> implements Observer<T> {
    public Disposable disposable;
    /**
     * 开始订阅时调用，校验通过后保存Disposable对象并调用{@link #onStart()}
     */
    @Override
    public void onSubscribe(Disposable d) {
        // The Disposable is kept and onStart runs only when EndConsumerHelper.validate accepts it, so a
        // repeated subscription does not start twice.
        if (EndConsumerHelper.validate(disposable, d, getClass())) {
            disposable = d;
            onStart();
        }
    }

    /**
     * 订阅开始时调用 - 可选择覆写
     */
    public void onStart() {

    }

    /**
     * 默认实现回调给{@link #onSuccess(Object)}处理
     */
    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    /**
     * 请求接口成功
     */
    public abstract void onSuccess(T t);

    /**
     * 接口失败/发生异常时调用
     */
    public void onFailure(ApiException e) {
    }

    /**
     * 请求结束时调用
     * 在{@link #onError(Throwable)}和{@link #onComplete()}中都会执行
     */
    public void onFinally() {

    }

    @Override
    public void onError(Throwable e) {
        Logger2.error("BaseDefaultObserver ", e.getMessage());
        // Subclasses get only the mapped ApiException in onFailure, never the raw Throwable.
        ApiException apiException = ExceptionMapper.toApiException(e);
        onFailure(apiException);
        // onFailure runs before onFinally, so cleanup there sees the failure already handled.
        onFinally();
    }

    /**
     * 请求完成时调用，默认调用{@link #onFinally()}
     */
    @Override
    public void onComplete() {
        onFinally();
    }
}
