package com.iflytek.sdk.IFlyDocSDK.utils;

/**
 * The editor SDK's string helpers: empty checks and building the scripts it runs in the editor page.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** Fills the script's placeholders with the arguments as given (String.format). */
    public static String getJS(String js, Object... args) {
        return String.format(js, args);
    }

    /**
     * Escapes text for a JavaScript string literal between quotes: backslashes, both quote
     * marks, line breaks and tabs.
     */
    public static String stringTransfer2JS(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length() + 16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
