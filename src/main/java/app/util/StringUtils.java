package app.util;

/**
 * String checks and the escaping used when text is put into a script for the web editor.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        // "  " is not empty but is blank.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** True for null, "" and text made only of whitespace. */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isWhitespace does not count the no-break space U+00A0, so text of only
            // that is not blank.
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /** Null stays null. */
    public static String trim(String str) {
        // String.trim removes only characters up to U+0020, so a no-break space stays.
        return str == null ? null : str.trim();
    }

    /** "true" in any case is true; anything else, null included, is false. */
    public static boolean isTrueValue(String value) {
        return "true".equalsIgnoreCase(value);
    }

    /** A request without a token (no one signed in) is not sent. */
    public static boolean isIgnoredToken(String token) {
        return isBlank(token);
    }

    /**
     * Escapes text for a JavaScript string literal written between quotes in a script, e.g.
     * "f('%s')": backslashes, both quote marks, line breaks and tabs.
     */
    public static String escape(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length() + 16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Each character is handled once, so nothing is escaped twice: it's becomes it\'s.
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                // Older JavaScript ends a string literal at these two line separators, so they are
                // escaped as well.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * An argument put into a script by BaseActivity.execJsWithCallback. Its callers (the meeting
     * recording screen) escape their text for the script themselves, so it is taken as it is;
     * escaping it again would hand the page backslashes.
     */
    public static String quote(String str) {
        return str;
    }
}
