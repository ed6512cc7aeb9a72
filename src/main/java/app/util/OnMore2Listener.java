package app.util;

/**
 * Listener type taken by AppToolBar2.setOnMore2Listener (which does not call it).
 */
public interface OnMore2Listener {
}
