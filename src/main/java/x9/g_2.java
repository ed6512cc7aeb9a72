package x9;

/**
 * Callback receiving a disposable, one success value or an error.
 */
public interface g_2<T> {
    void a();

    void c(aa.c_2 disposable);

    void onError(Throwable exception);

    void onSuccess(T data);
}
