package app.log;

/**
 * Start-up settings of the app's log (see {@link Logger2}).
 */
public final class LogConfig {

    private LogConfig() {
    }

    /**
     * Until this is called with true, logOpen stays false and nothing is logged.
     */
    public static void setEnabled(boolean enabled) {
        Logger2.setLogOpen(enabled);
    }

    public static void setTag(String tag) {
        Logger2.setTag(tag);
    }
}
