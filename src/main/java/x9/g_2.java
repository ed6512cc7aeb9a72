package x9;

/**
 * Callback receiving a disposable, one success value or an error.
 */
public interface g_2<T> {
    void a();

    void c(io.reactivex.disposables.Disposable disposable);

    void onError(Throwable exception);

    void onSuccess(T data);
}
