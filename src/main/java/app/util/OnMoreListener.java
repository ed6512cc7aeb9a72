package app.util;

/**
 * Called when the tool bar's "more" button is tapped.
 */
public interface OnMoreListener {
    /**
     * No argument is passed; the tapped view is not given.
     */
    void onMore();
}
