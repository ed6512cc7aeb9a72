package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend stand-in (see StubServer): a route path such as {@code /api/fs/{fid}/rename};
 * {@code {name}} takes one segment, a trailing {@code {name*}} the rest of the path.
 */
final class PathPattern {

    private final String[] segments;

    PathPattern(String path) {
        this.segments = split(path);
    }

    private static String[] split(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/", -1);
    }

    /** The path parameters when the raw path matches, else null. */
    Map<String, String> match(String rawPath) {
        String[] actual = split(rawPath.replaceAll("/{2,}", "/"));
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < segments.length; i++) {
            String seg = segments[i];
            boolean param = seg.startsWith("{") && seg.endsWith("}");
            if (param && seg.endsWith("*}") && i == segments.length - 1) {
                if (i >= actual.length) {
                    return null;
                }
                StringBuilder rest = new StringBuilder();
                for (int j = i; j < actual.length; j++) {
                    rest.append(j > i ? "/" : "").append(decode(actual[j]));
                }
                params.put(seg.substring(1, seg.length() - 2), rest.toString());
                return params;
            }
            if (i >= actual.length) {
                return null;
            }
            if (param) {
                params.put(seg.substring(1, seg.length() - 1), decode(actual[i]));
            } else if (!seg.equals(actual[i])) {
                return null;
            }
        }
        return actual.length == segments.length ? params : null;
    }

    static String decode(String s) {
        // Plus is escaped before decoding so it stays a literal plus; URLDecoder on its own turns
        // it into a space, as in form data.
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
