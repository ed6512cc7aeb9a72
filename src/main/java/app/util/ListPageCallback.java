package app.util;

/**
 * A paged list asks for its next page (see ui.LoadMoreScrollHelper).
 */
public interface ListPageCallback {
    /**
     * The implementer loads and appends the next page itself.
     */
    void onLoadMore();
}
