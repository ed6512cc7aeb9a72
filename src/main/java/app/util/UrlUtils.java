package app.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the parameters of a URL's query string.
 */
public class UrlUtils {

    /**
     * "a=1&b=x%2Fy" gives {a=1, b=x/y}: names and values decoded, a name without "=" maps to "",
     * a repeated name keeps its last value. A null or empty query gives an empty map.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        // Split before decoding, so an encoded "%26" stays inside its value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Uri.decode leaves "+" as it is rather than making it a space. Only the first "="
            // splits a pair.
            params.put(Uri.decode(name), Uri.decode(value));
        }
        return params;
    }
}
