package x9;

/**
 * Source that hands values to a g_2 observer.
 */
public interface h_2<T> {
    void a(g_2<? super T> observer);
}
