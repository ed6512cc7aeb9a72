package app.util;

/**
 * Listener type taken by AppToolBar2.setOnExitListener (which does not call it).
 */
public interface OnExitListener {
}
