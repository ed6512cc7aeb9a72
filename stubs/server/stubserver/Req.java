package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see StubServer): one HTTP request as a route sees it: path and
 * query parameters, headers, the body as bytes, JSON (Gson), form fields or multipart parts, and
 * the caller's account through the Authorization header.
 */
public final class Req {

    /** One part of a multipart body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private final StubServer server;
    private final HttpExchange ex;
    private final Map<String, String> pathParams;
    private final Map<String, String> query;
    private byte[] body;
    private JsonElement json;
    private Map<String, String> form;
    private List<Part> parts;
    private boolean streamed;

    Req(StubServer server, HttpExchange ex, Map<String, String> pathParams) {
        this.server = server;
        this.ex = ex;
        this.pathParams = pathParams;
        this.query = parseQuery(ex.getRequestURI().getRawQuery());
    }

    public StubServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    public String method() {
        return ex.getRequestMethod();
    }

    public String path() {
        return ex.getRequestURI().getPath();
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public Map<String, String> query() {
        return query;
    }

    /** Every value of a repeated query parameter (a=1&a=2), in order; empty when absent. */
    public List<String> queryAll(String name) {
        List<String> out = new ArrayList<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (k.equals(name)) {
                out.add(java.net.URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** The caller's user id from the Authorization token; ApiError (401xx) when none, expired or revoked. */
    public String userId() throws ApiError {
        return server.auth().userId(this);
    }

    // ---- parameters ----

    /**
     * A named value from, in order: the path, the query, a url-encoded form, a multipart text
     * part, a top-level primitive of a JSON object body.
     */
    public String param(String name) {
        String v = pathParams.get(name);
        if (v == null) {
            v = query.get(name);
        }
        if (v == null && isForm()) {
            v = form().get(name);
        }
        if (v == null && isMultipart()) {
            Part p = part(name);
            if (p != null && p.filename == null) {
                v = p.text();
            }
        }
        if (v == null && isJsonBody()) {
            JsonElement e = json();
            if (e != null && e.isJsonObject()) {
                JsonElement f = e.getAsJsonObject().get(name);
                if (f != null && f.isJsonPrimitive()) {
                    v = f.getAsString();
                }
            }
        }
        return v;
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public int intParam(String name, int fallback) {
        String v = param(name);
        if (v == null || v.isEmpty()) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public long longParam(String name, long fallback) {
        String v = param(name);
        if (v == null || v.isEmpty()) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A parameter the route cannot do without; ApiError 400 when absent. */
    public String required(String name) throws ApiError {
        String v = param(name);
        if (v == null || v.isEmpty()) {
            throw new ApiError(400, "missing " + name);
        }
        return v;
    }

    // ---- body ----

    public byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }
        return body;
    }

    public String bodyText() {
        try {
            return new String(body(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private String contentType() {
        String ct = header("Content-Type");
        return ct == null ? "" : ct.toLowerCase();
    }

    private boolean isForm() {
        return contentType().startsWith("application/x-www-form-urlencoded");
    }

    private boolean isMultipart() {
        return contentType().startsWith("multipart/");
    }

    private boolean isJsonBody() {
        return !isForm() && !isMultipart();
    }

    /** The body as JSON (JsonNull when empty or not JSON). */
    public JsonElement json() {
        if (json == null) {
            String text = bodyText().trim();
            try {
                json = text.isEmpty() ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(text);
            } catch (RuntimeException notJson) {
                json = com.google.gson.JsonNull.INSTANCE;
            }
        }
        return json;
    }

    /** The body as a JSON object, empty when the body is none. */
    public JsonObject jsonObject() {
        JsonElement e = json();
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The body read by Gson into a type of the server's own. */
    public <T> T as(Type type) {
        JsonElement e = json();
        return e.isJsonNull() ? null : StubServer.GSON.fromJson(e, type);
    }

    public Map<String, String> form() {
        if (form == null) {
            form = isForm() ? parseQuery(bodyText()) : new LinkedHashMap<>();
        }
        return form;
    }

    public List<Part> parts() {
        if (parts == null) {
            parts = isMultipart() ? parseMultipart() : Collections.emptyList();
        }
        return parts;
    }

    public Part part(String name) {
        for (Part p : parts()) {
            if (name.equals(p.name)) {
                return p;
            }
        }
        return null;
    }

    /** The first part that carries a file. */
    public Part filePart() {
        for (Part p : parts()) {
            if (p.filename != null) {
                return p;
            }
        }
        return null;
    }

    private List<Part> parseMultipart() {
        List<Part> out = new ArrayList<>();
        String ct = header("Content-Type");
        int b = ct.toLowerCase().indexOf("boundary=");
        if (b < 0) {
            return out;
        }
        String boundary = ct.substring(b + "boundary=".length());
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        boundary = boundary.trim().replace("\"", "");
        byte[] data;
        try {
            data = body();
        } catch (IOException e) {
            return out;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(data, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            byte[] bytes = java.util.Arrays.copyOfRange(data, headerEnd + 4, next);
            out.add(new Part(name, filename, type, bytes));
            pos = next + 2;
        }
        return out;
    }

    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.putIfAbsent(java.net.URLDecoder.decode(k, StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- streaming ----

    /**
     * Sends the headers of a streamed answer (chunked) and gives its body; for routes registered
     * with {@link StubServer#stream}. Write, flush, and close when done.
     */
    public OutputStream startStream(String contentType) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        streamed = true;
        return ex.getResponseBody();
    }

    boolean streamed() {
        return streamed;
    }
}
