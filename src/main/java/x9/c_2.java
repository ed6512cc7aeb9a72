package x9;

/**
 * Callback with a, e carrying each value, and error.
 */
public interface c_2<T> {
    void a();

    void e(T data);

    void onError(Throwable exception);
}
