package com.iflytek.sdk.IFlyDocSDK.utils;

/**
 * The editor SDK's string helpers: empty checks and building the scripts it runs in the editor page.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * null and "" both count as empty. Whitespace does not.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** Fills the script's placeholders with the arguments as given (String.format). */
    public static String getJS(String js, Object... args) {
        // The arguments are not escaped. Pass text through stringTransfer2JS first when it lands
        // inside a quoted literal. A literal % in the script must be written %%.
        return String.format(js, args);
    }

    /**
     * Escapes text for a JavaScript string literal between quotes: backslashes, both quote
     * marks, line breaks and tabs.
     */
    public static String stringTransfer2JS(String text) {
        return app.util.StringUtils.escape(text);
    }
}
