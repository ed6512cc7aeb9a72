/*
 * Keeps one process-wide back-press flag in a lazily built singleton, and clearParams sets the
 * flag back to false.
 */
package com.iflytek.sparkdoc.core.constants.binder;

public class MainBinder {
    private boolean backPressed = false;
    public static MainBinder getInstance(){
        return MainBinderHolder.getInstance();
    }
    public void clearParams(){
        backPressed = false;
    }
    public boolean getBackPressed() {
        return backPressed;
    }

    public void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    /**
     * The instance is created when this nested class is first initialized, which happens on the
     * first call to its getInstance.
     */
    public static class MainBinderHolder {
        static private final MainBinder instance = new MainBinder();
        private MainBinderHolder(){}
        public static MainBinder getInstance(){
            return instance;
        }
    }
}
