package app.util;

/**
 * Listener type taken by AppToolBar2.setOnBackListener (which does not call it).
 */
public interface OnBackListener {
}
